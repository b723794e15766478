/*
 * Edits the credit-and-liability section of a requirement book record: it loads the record's saved
 * answers from the server, shows them in option pickers and text fields, and posts every field
 * back when save is pressed. initViewsAndData wires the views, reads the record id from the
 * intent, and fills the option lists through loadData before it starts the load, because the
 * loaded values are matched against those lists. fillCreditInfo is the one place that writes
 * loaded data and recomputes which follow-up sections are visible. Each picker calls it with null
 * after a choice, so only the visibility and colour pass runs. Option fields keep the chosen name
 * as their text and the chosen value as their view tag, and the tag is what gets submitted.
 */
package com.calrolio.ui.requirementbook;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.calrolio.MyApplication;
import com.calrolio.R;
import com.calrolio.net.ActivitySubscriber;
import com.calrolio.net.RequestParams;
import com.calrolio.net.ResponseHelper;
import com.calrolio.util.EditTextHelper;
import com.calrolio.util.KeyboardAdjuster;
import com.calrolio.ui.requirementbook.base.BaseRequirementBookInfo;
import com.calrolio.ui.requirementbook.base.OptionConfig;
import com.calrolio.view.BottomOptionDialog;
import com.calrolio.view.LoadingDialog;
import com.calrino.rx.RxSchedulers;

import okhttp3.RequestBody;

import java.util.List;

import org.json.JSONObject;

/**
 * 信用与负债
 */
public class CreditInfoActivity extends BaseRequirementBookInfo implements View.OnClickListener{


    /**
     * Each key names a field in more than one role: it is the JSON field read from the load
     * response and the request parameter in the save request. For option fields it is also the
     * OptionConfig key for that field's list of choices.
     */
    public static final String PERSONAL_CREDIT_INFO = "personal_credit_info";
    public static final String EXCEED_INFO = "exceed_info";
    public static final String CREDIT_CARD_LIMIT = "credit_card_limit";
    public static final String MAXIMUM = "maximum";
    public static final String CREDIT_CARD_NUM = "credit_card_num";
    public static final String BANK_NAME = "bank_name";
    public static final String QUOTA_USED = "quota_used";
    public static final String PERSONAL_DEBT = "personal_debt";
    public static final String MONTHLY_AVERAGE_PAYMENT = "monthly_average_payment";
    public static final String LOAN_OUTSTANDING_BALANCE = "loan_outstanding_balance";
    public static final String ENTERPRISE_CREDIT = "enterprise_credit";
    public static final String ENTERPRISE_OVERDUE_NUM = "enterprise_overdue_num";
    public static final String ENTERPRISE_OVERDUE_MAX_TIME = "enterprise_overdue_max_time";
    public static final String ENTERPRISE_BUSINESS_ARREARS = "enterprise_business_arrears";
    public static final String ENTERPRISE_BUSINESS_ARREARS_MONEY = "enterprise_business_arrears_money";

    /**
     * Personal credit picker and its follow-up row; the picker's tag decides whether the
     * overdue-total row is shown.
     */
    private TextView personalInfoValue;
    private LinearLayout overdueLayout;
    private EditText overdueTotalEdit;

    /**
     * Credit card total limit picker and the detail rows it reveals: maximum single-card limit,
     * card count, bank name and used amount.
     */
    private TextView creditLimitValue;
    private LinearLayout amountHiddenLayout;
    private TextView maximumValue;
    private EditText cardCountEdit;
    private EditText bankNameEdit;
    private TextView usedAmountValue;

    /**
     * Personal debt picker; its tag decides whether the monthly payment and outstanding balance
     * rows are shown.
     */
    private TextView personalArrearsValue;
    private LinearLayout personalArrearsHidden;
    private TextView monthlyPaymentValue;
    private EditText balanceEdit;

    /**
     * Enterprise credit block, gated at two levels: the outer layout follows identityType, and the
     * inner hidden layout follows the picker's tag.
     */
    private LinearLayout enterpriseCreditLayout;
    private TextView enterpriseCreditValue;
    private LinearLayout enterpriseCreditHidden;
    private EditText enterpriseOverdueNumEdit;
    private EditText enterpriseOverdueTimeEdit;

    /**
     * Enterprise arrears block, gated the same two ways as the enterprise credit block.
     */
    private LinearLayout enterpriseArrearsLayout;
    private TextView enterpriseArrearsValue;
    private LinearLayout enterpriseArrearsHidden;
    private TextView enterpriseArrearsMoneyValue;

    /**
     * Choice lists filled by loadData from OptionConfig. Each list is passed to its picker dialog
     * and to bindOptionView when loaded data is shown, so they must be set before either happens.
     */
    private List<BottomOptionDialog.OptionItem> creditLimitOptions;
    private List<BottomOptionDialog.OptionItem> maximumOptions;
    private List<BottomOptionDialog.OptionItem> quotaUsedOptions;
    private List<BottomOptionDialog.OptionItem> monthlyPaymentOptions;

    /**
     * These two lists back the pickers that gate the personal overdue row and the personal debt
     * rows.
     */
    private List<BottomOptionDialog.OptionItem> personalInfoOptions;
    private List<BottomOptionDialog.OptionItem> personalDebtOptions;


    /**
     * Lists for the three enterprise pickers; they stay in use even while identityType hides their
     * blocks.
     */
    private List<BottomOptionDialog.OptionItem> enterpriseCreditOptions;
    private List<BottomOptionDialog.OptionItem> enterpriseArrearsOptions;
    private List<BottomOptionDialog.OptionItem> enterpriseArrearsMoneyOptions;

    /**
     * Starts at "0", so both enterprise blocks stay hidden until a load response with data sets
     * it. A response without identity_type sets it to "", which also hides them. Picker changes
     * never touch it.
     */
    private String identityType = "0";//身份类型，为3或4时显示企业信用与企业欠款

    @Override
    public void configureLayout() {
        layoutId = R.layout.activity_credit_info;
        hasTitleBar = true;
    }

    @Override
    protected void initViewsAndData() {
        KeyboardAdjuster.install(this);
        setImmersive(false);
        ((TextView)findView(R.id.titlebar_center_tv)).setText("信用与负债");
        findView(R.id.titlebar_left_img).setOnClickListener(this);

        findView(R.id.act_credit_personal_info_visiable).setOnClickListener(this);
        personalInfoValue = findView(R.id.act_credit_personal_info_visiable_value_tv);

        overdueLayout = findView(R.id.act_credit_overdue);
        overdueTotalEdit = findView(R.id.act_credit_overdue_total_edt);
        // Count and text fields only get a clear button here. The loan balance further down is the
        // one field on this screen that is also bound for decimal input.
        EditTextHelper.bindClearButton(overdueTotalEdit,findView(R.id.act_credit_overdue_total_clear_iv));

        //******************信用卡与准贷记卡***********************
        findView(R.id.act_credit_amount_visiable).setOnClickListener(this);
        creditLimitValue = findView(R.id.act_credit_amount_visiable_value_tv);
        amountHiddenLayout = findView(R.id.act_credit_amount_hidden);

        findView(R.id.act_credit_amount_hidden_max).setOnClickListener(this);
        maximumValue = findView(R.id.act_credit_amount_hidden_max_value_tv);
        cardCountEdit = findView(R.id.act_credit_amount_hidden_count_edt);
        EditTextHelper.bindClearButton(cardCountEdit,findView(R.id.act_credit_amount_hidden_count_clear_iv));
        bankNameEdit = findView(R.id.act_credit_amount_hidden_bank_edt);
        EditTextHelper.bindClearButton(bankNameEdit,findView(R.id.act_credit_amount_hidden_bank_clear_iv));
        findView(R.id.act_credit_amount_hidden_used_amount).setOnClickListener(this);
        usedAmountValue = findView(R.id.act_credit_amount_hidden_used_amount_value_tv);

        findView(R.id.act_credit_personal_arrears).setOnClickListener(this);
        personalArrearsValue = findView(R.id.act_credit_personal_arrears_value_tv);
        personalArrearsHidden = findView(R.id.act_credit_personal_arrears_hidden);
        findView(R.id.act_credit_arrears1_area_monthly_payment).setOnClickListener(this);
        monthlyPaymentValue = findView(R.id.act_credit_arrears1_area_monthly_payment_value_tv);
        balanceEdit = findView(R.id.act_credit_arrears1_area_balance_edt);
        // Decimal input is bound before the clear button, in the same order the device screen uses
        // for its price fields.
        EditTextHelper.bindDecimalInput(balanceEdit);
        EditTextHelper.bindClearButton(balanceEdit,findView(R.id.act_credit_arrears1_area_balance_clear_iv));

        enterpriseCreditLayout = findView(R.id.act_credit_enterprise_credit);
        findView(R.id.act_credit_enterprise_credit_visiable).setOnClickListener(this);
        enterpriseCreditValue = findView(R.id.act_credit_enterprise_credit_visiable_value_tv);
        enterpriseCreditHidden = findView(R.id.act_credit_enterprise_credit_hidden);
        enterpriseOverdueNumEdit = findView(R.id.act_credit_enterprise_credit_hidden_count_edt);
        EditTextHelper.bindClearButton(enterpriseOverdueNumEdit,findView(R.id.act_credit_enterprise_credit_hidden_count_clear_iv));
        enterpriseOverdueTimeEdit = findView(R.id.act_credit_enterprise_credit_hidden_time_edt);
        EditTextHelper.bindClearButton(enterpriseOverdueTimeEdit,findView(R.id.act_credit_enterprise_credit_hidden_time_clear_iv));

        enterpriseArrearsLayout = findView(R.id.act_credit_enterprise_arrears);
        findView(R.id.act_credit_enterprise_arrears_visiable).setOnClickListener(this);
        enterpriseArrearsValue = findView(R.id.act_credit_arrears2_value_tv);
        enterpriseArrearsHidden = findView(R.id.act_credit_enterprise_arrears_hidden);
        findView(R.id.act_credit_enterprise_arrears_hidden_balance).setOnClickListener(this);
        enterpriseArrearsMoneyValue = findView(R.id.act_credit_enterprise_arrears_hidden_balance_value_tv);

        findView(R.id.act_credit_save_btn).setOnClickListener(this);

        // This dialog is used only by the save request; the load builds its own dialog.
        progressDialog = LoadingDialog.createDefault(getContext());
        // The record id that both requests carry; it must be set before loadCreditInfo builds its
        // request.
        extraValue = readIntentExtra();

        // Order matters: loadData sets the option lists before the request is sent, so they exist
        // when fillCreditInfo passes them to bindOptionView.
        loadData();
        loadCreditInfo();
    }

    private void loadCreditInfo() {

        // A fresh dialog for this load, handed to both the scheduler transform and the subscriber.
        LoadingDialog loadingDialog = LoadingDialog.createDefault(getContext());
        // The load request keys the record as "common_id", while the save request uses
        // RequirementBookFragment.COMMON_ID_KEY. Both carry extraValue, read from the intent in
        // initViewsAndData.
        RequestBody requestBody = new RequestParams().put("common_id",extraValue).toRequestBody();
        // The subscription is registered through addDisposable. The request runs through
        // RxSchedulers.io_main with the loading dialog, and a successful result reaches
        // handleResponse through onHandleSuccess.
        addDisposable(
                MyApplication.getApi().getCreditInfo(requestBody)
                        .compose(RxSchedulers.<String>io_main(getContext(),loadingDialog))
                        .subscribeWith(new ActivitySubscriber<String>(
                                getContext(),
                                loadingDialog
                        ){
                            @Override
                            protected void onHandleSuccess(String result) {
                                handleResponse(result);
                            }

                            // Logs the raw response, then applies it only if the shared helper
                            // leaves it unhandled.
                            protected void handleResponse(String result) {
                                Logger.d("信用与负债页面 onHandleSuccess："+result);
                                // The data object is read and applied only when
                                // ResponseHelper.handleResponse returns false; otherwise the form
                                // is left unchanged.
                                if(!ResponseHelper.handleResponse(CreditInfoActivity.this.getContext(),result)){
                                    JSONObject data = ResponseHelper.getData(result);
                                    fillCreditInfo(data);
                                }
                            }
                        }));
    }

    /**
     * Applies loaded data, then recomputes every dependent section and refreshes the option text
     * colours. It is called once with the server data after loading, and with null after each
     * picker choice. With null the data block is skipped, and the visibility pass reads the tags
     * already stored on the views.
     */
    private void fillCreditInfo(JSONObject data) {
        // A null or empty object leaves every field and identityType as they were, so the
        // visibility checks below still run on the current state.
        if(data!=null&&data.length()!=0){
            bindOptionView(data,PERSONAL_CREDIT_INFO,personalInfoOptions,personalInfoValue);
            // Free-text fields are set straight from the JSON through getJsonString, while option
            // fields go through bindOptionView with their lists.
            overdueTotalEdit.setText(getJsonString(data,EXCEED_INFO));

            bindOptionView(data,CREDIT_CARD_LIMIT,creditLimitOptions,creditLimitValue);
            bindOptionView(data,MAXIMUM,maximumOptions,maximumValue);
            cardCountEdit.setText(getJsonString(data,CREDIT_CARD_NUM));
            bankNameEdit.setText(getJsonString(data,BANK_NAME));
            bindOptionView(data,QUOTA_USED,quotaUsedOptions,usedAmountValue);


            bindOptionView(data,PERSONAL_DEBT,personalDebtOptions,personalArrearsValue);
            bindOptionView(data,MONTHLY_AVERAGE_PAYMENT,monthlyPaymentOptions,monthlyPaymentValue);
            balanceEdit.setText(getJsonString(data,LOAN_OUTSTANDING_BALANCE));
            // Read with an empty default, so a missing identity_type hides both enterprise blocks.
            identityType = data.optString("identity_type","");

            bindOptionView(data,ENTERPRISE_CREDIT,enterpriseCreditOptions,enterpriseCreditValue);
            enterpriseOverdueNumEdit.setText(getJsonString(data,ENTERPRISE_OVERDUE_NUM));
            enterpriseOverdueTimeEdit.setText(getJsonString(data,ENTERPRISE_OVERDUE_MAX_TIME));

            bindOptionView(data,ENTERPRISE_BUSINESS_ARREARS,enterpriseArrearsOptions,enterpriseArrearsValue);
            bindOptionView(data,ENTERPRISE_BUSINESS_ARREARS_MONEY,enterpriseArrearsMoneyOptions,enterpriseArrearsMoneyValue);
        }

        //***************个人信息情况*************
        if(tagMatches(personalInfoValue,"4","5","6","7")){
            // Overdue total is shown when tagMatches finds the personal credit tag among "4" to
            // "7". For example, a tag of "5" shows the row and "2" hides it. A hidden row keeps
            // its text, and that text is still sent on save.
            overdueLayout.setVisibility(View.VISIBLE);
        }else{
            overdueLayout.setVisibility(View.GONE);
        }



        // Card detail rows depend on the total limit tag matching one of "2" through "9"; an
        // option whose value is "1" hides them.
        if(tagMatches(creditLimitValue,"2","3","4","5","6","7","8","9")){
            amountHiddenLayout.setVisibility(View.VISIBLE);
        }else{
            amountHiddenLayout.setVisibility(View.GONE);
        }


        // Monthly payment and balance rows depend on the personal debt tag matching one of "2"
        // through "6".
        if(tagMatches(personalArrearsValue,"2","3","4","5","6")){
            personalArrearsHidden.setVisibility(View.VISIBLE);
        }else{
            personalArrearsHidden.setVisibility(View.GONE);
        }



        // Both enterprise blocks switch together on identityType alone, so they change only after
        // a load with data, never after a picker choice.
        if("3".equals(identityType)||"4".equals(identityType)){
            enterpriseArrearsLayout.setVisibility(View.VISIBLE);
            enterpriseCreditLayout.setVisibility(View.VISIBLE);
        }else{
            enterpriseArrearsLayout.setVisibility(View.GONE);
            enterpriseCreditLayout.setVisibility(View.GONE);
        }



        // Within the enterprise credit block, the overdue count and longest overdue time rows
        // depend on a tag of "4" to "7", the same set as the personal overdue row.
        if(tagMatches(enterpriseCreditValue,"4","5","6","7")){
            enterpriseCreditHidden.setVisibility(View.VISIBLE);
        }else{
            enterpriseCreditHidden.setVisibility(View.GONE);
        }

        // The enterprise arrears balance row depends on a tag of "2" to "6", the same set as the
        // personal debt rule.
        if(tagMatches(enterpriseArrearsValue,"2","3","4","5","6")){
            enterpriseArrearsHidden.setVisibility(View.VISIBLE);
        }else{
            enterpriseArrearsHidden.setVisibility(View.GONE);
        }

        // Runs for all nine option views after every change, including views whose section is
        // currently hidden.
        updateTextColor(personalInfoValue);
        updateTextColor(creditLimitValue);
        updateTextColor(maximumValue);
        updateTextColor(usedAmountValue);
        updateTextColor(personalArrearsValue);
        updateTextColor(monthlyPaymentValue);
        updateTextColor(enterpriseCreditValue);
        updateTextColor(enterpriseArrearsValue);
        updateTextColor(enterpriseArrearsMoneyValue);
    }

    @Override
    public void loadData() {
        // Runs before the load request is made; the lists are fetched once here and then reused by
        // every dialog while the screen is open.
        personalInfoOptions = OptionConfig.getOptions(PERSONAL_CREDIT_INFO);
        creditLimitOptions = OptionConfig.getOptions(CREDIT_CARD_LIMIT);
        maximumOptions = OptionConfig.getOptions(MAXIMUM);
        quotaUsedOptions = OptionConfig.getOptions(QUOTA_USED);
        personalDebtOptions = OptionConfig.getOptions(PERSONAL_DEBT);
        monthlyPaymentOptions = OptionConfig.getOptions(MONTHLY_AVERAGE_PAYMENT);
        enterpriseCreditOptions = OptionConfig.getOptions(ENTERPRISE_CREDIT);
        enterpriseArrearsOptions = OptionConfig.getOptions(ENTERPRISE_BUSINESS_ARREARS);
        enterpriseArrearsMoneyOptions = OptionConfig.getOptions(ENTERPRISE_BUSINESS_ARREARS_MONEY);
    }

    @Override
    public void onClick(View v) {
        // Every picker case follows one pattern. It opens the dialog with the field's list and its
        // displayed text, stores the chosen name as text and the value as tag, then calls
        // fillCreditInfo(null) so that sections depending on that tag appear or disappear at once.
        switch (v.getId()){
            case R.id.titlebar_left_img:
                finish();
                break;

            case R.id.act_credit_save_btn:
                submitCreditInfo();
                break;

            case R.id.act_credit_amount_hidden_max://单张信用卡最高额度
                showOptionDialog(maximumOptions, getViewText(maximumValue), "选择单张信用卡最高额度", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem item) {
                        maximumValue.setText(item.getName());
                        maximumValue.setTag(item.getValue());
                        // Maximum limit gates no section, but the call still refreshes the text
                        // colours.
                        fillCreditInfo(null);
                    }
                });
                break;

            case R.id.act_credit_amount_hidden_used_amount://信用卡已用额度
                showOptionDialog(quotaUsedOptions, getViewText(usedAmountValue), "选择信用卡已用额度", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem item) {
                        usedAmountValue.setText(item.getName());
                        usedAmountValue.setTag(item.getValue());
                        fillCreditInfo(null);
                    }
                });
                break;

            case R.id.act_credit_amount_visiable://信用卡与准贷记卡
                showOptionDialog(creditLimitOptions, getViewText(creditLimitValue), "选择信用卡总额度", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem item) {
                        creditLimitValue.setText(item.getName());
                        creditLimitValue.setTag(item.getValue());
                        // For example, choosing a total limit whose value is "3" sets the tag to
                        // "3", and the rerun then reveals the card detail rows.
                        fillCreditInfo(null);
                    }
                });
                break;


            case R.id.act_credit_arrears1_area_monthly_payment://个人月均还款额
                showOptionDialog(monthlyPaymentOptions, getViewText(monthlyPaymentValue), "选择个人月均还款额", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem item) {
                        monthlyPaymentValue.setText(item.getName());
                        monthlyPaymentValue.setTag(item.getValue());
                        // Monthly payment gates nothing; the rerun only refreshes the colours.
                        fillCreditInfo(null);
                    }
                });
                break;

            case R.id.act_credit_enterprise_arrears_hidden_balance://：企业欠款余额
                showOptionDialog(enterpriseArrearsMoneyOptions, getViewText(enterpriseArrearsMoneyValue), "选择企业欠款余额", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem item) {
                        enterpriseArrearsMoneyValue.setText(item.getName());
                        enterpriseArrearsMoneyValue.setTag(item.getValue());
                        fillCreditInfo(null);
                    }
                });
                break;

            case R.id.act_credit_enterprise_arrears_visiable://：企业欠款情况
                showOptionDialog(enterpriseArrearsOptions, getViewText(enterpriseArrearsValue), "选择企业欠款情况", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem item) {
                        enterpriseArrearsValue.setText(item.getName());
                        enterpriseArrearsValue.setTag(item.getValue());
                        // The enterprise arrears tag takes effect right away, but the outer block
                        // stays as identityType left it.
                        fillCreditInfo(null);
                    }
                });
                break;

            case R.id.act_credit_enterprise_credit_visiable:
                showOptionDialog(enterpriseCreditOptions, getViewText(enterpriseCreditValue), "选择企业信用情况", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem item) {
                        enterpriseCreditValue.setText(item.getName());
                        enterpriseCreditValue.setTag(item.getValue());
                        fillCreditInfo(null);
                    }
                });
                break;


            case R.id.act_credit_personal_arrears://个人欠款情况
                showOptionDialog(personalDebtOptions, getViewText(personalArrearsValue), "选择个人欠款情况", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem item) {
                        personalArrearsValue.setText(item.getName());
                        personalArrearsValue.setTag(item.getValue());
                        fillCreditInfo(null);
                    }
                });
                break;


            case R.id.act_credit_personal_info_visiable://个人信用情况
                showOptionDialog(personalInfoOptions, getViewText(personalInfoValue), "选择个人信用情况", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem item) {
                        personalInfoValue.setText(item.getName());
                        personalInfoValue.setTag(item.getValue());
                        fillCreditInfo(null);
                    }
                });
                break;

        }

    }

    private void submitCreditInfo() {
        // Sends every field whatever its visibility: pickers contribute their tags and text fields
        // their current text, so a hidden section's last values are sent too. Here the record id
        // is keyed by RequirementBookFragment.COMMON_ID_KEY.
        RequestBody requestBody = new RequestParams()
                .put(RequirementBookFragment.COMMON_ID_KEY,extraValue)
                .put(PERSONAL_CREDIT_INFO,personalInfoValue.getTag())
                .put(EXCEED_INFO,getEditTextValue(overdueTotalEdit))
                .put(CREDIT_CARD_LIMIT,creditLimitValue.getTag())
                .put(MAXIMUM,maximumValue.getTag())
                .put(CREDIT_CARD_NUM,getViewText(cardCountEdit))
                .put(BANK_NAME,getViewText(bankNameEdit))
                .put(QUOTA_USED,usedAmountValue.getTag())
                .put(PERSONAL_DEBT,personalArrearsValue.getTag())
                .put(MONTHLY_AVERAGE_PAYMENT,monthlyPaymentValue.getTag())
                .put(LOAN_OUTSTANDING_BALANCE,getViewText(balanceEdit))
                .put(ENTERPRISE_CREDIT,enterpriseCreditValue.getTag())
                .put(ENTERPRISE_OVERDUE_NUM,getViewText(enterpriseOverdueNumEdit))
                .put(ENTERPRISE_OVERDUE_MAX_TIME,getViewText(enterpriseOverdueTimeEdit))
                .put(ENTERPRISE_BUSINESS_ARREARS,enterpriseArrearsValue.getTag())
                .put(ENTERPRISE_BUSINESS_ARREARS_MONEY,enterpriseArrearsMoneyValue.getTag())
                .toRequestBody();
        // Uses the screen's shared progressDialog; on success the response is parsed only when
        // ResponseHelper.handleResponse returns false.
        addDisposable(
                MyApplication.getApi().saveCreditInfo(requestBody)
                        .compose(RxSchedulers.<String>io_main(getContext(),progressDialog))
                        .subscribeWith(new ActivitySubscriber<String>(
                                getContext(),
                                progressDialog
                        ){
                            @Override
                            protected void onHandleSuccess(String result) {
                                handleResponse(result);
                            }

                            protected void handleResponse(String result) {
                                Logger.d("提交信用信息 onHandleSuccess："+result);
                                if(!ResponseHelper.handleResponse(CreditInfoActivity.this.getContext(),result)){
                                    JSONObject data = ResponseHelper.getData(result);
                                    // Shows the server's resultInfo, or "保存成功!" when that field is
                                    // absent, and closes the screen when the dialog's button
                                    // listener fires.
                                    CreditInfoActivity.this.showMessageDialog(data.optString("resultInfo", "保存成功!"),new View.OnClickListener(){
                                        @Override
                                        public void onClick(View v) {
                                            CreditInfoActivity.this.finish();
                                        }
                                    },false);
                                }
                            }
                        })
                );
    }
}
