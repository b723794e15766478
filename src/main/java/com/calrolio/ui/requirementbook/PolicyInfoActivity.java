/*
 * Android screen for viewing and editing the policy section of a record. It reads a record id from
 * the intent, loads the four option lists from OptionConfig, and then asks the server for the
 * saved values. fillPolicyInfo copies those values into switches, edit fields and option texts. It
 * runs again after every picker choice to refresh section visibility and text colors. Each option
 * text shows the option name and keeps the option value as its tag, and submitPolicy sends the
 * tags. Detail fields are sent only while policySwitch has its left side selected; otherwise the
 * request carries just the id and the switch index.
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
import com.calrolio.view.SwitchButton;
import com.calrino.rx.RxSchedulers;

import okhttp3.RequestBody;

import java.util.List;

import org.json.JSONObject;

/**
 * 保单信息
 */
public class PolicyInfoActivity extends BaseRequirementBookInfo implements View.OnClickListener {

    /**
     * 保单信息
     */
    public static final String KEY_POLICY_INFO = "policy_info";
    /**
     * 保单类型
     */
    public static final String KEY_POLICY_TYPE = "policy_type";
    /**
     * 中断
     */
    public static final String KEY_POLICY_INTERRUPT = "policy_interrupt";
    /**
     * 缴费类型
     */
    public static final String KEY_POLICY_PAYMENT_TYPE = "policy_payment_type";
    /**
     * 有效期限
     */
    public static final String KEY_POLICY_VALIDITY_TIME = "policy_validity_time";
    /**
     * 缴费期限
     */
    public static final String KEY_POLICY_PAYMENT_PERIOD = "policy_payment_period";
    /**
     * 月缴保费
     */
    public static final String KEY_POLICY_MONTHLY_PAYMENT_MONEY = "policy_monthly_payment_money";
    /**
     * 保费已缴足
     */
    public static final String KEY_POLICY_PAYMENT_FULL = "policy_payment_full";
    /**
     * 投保人
     */
    public static final String KEY_POLICY_APPLICANT = "policy_applicant";
    /**
     * 保险公司
     */
    public static final String KEY_POLICY_COMPANY = "policy_company";

    /**
     * Its selected index is always submitted under KEY_POLICY_INFO. A left selection both shows
     * hiddenLayout and adds the detail fields to the save request.
     */
    private SwitchButton policySwitch;
    /**
     * Container for every detail field. Its visibility follows policySwitch, both in the switch
     * listener and in fillPolicyInfo.
     */
    private LinearLayout hiddenLayout;

    /**
     * The four option TextViews (type, payment type, applicant, company) hold the chosen name as
     * text and the chosen value as tag, and the tag is what gets submitted.
     */
    private TextView typeText;
    private SwitchButton interruptSwitch;
    private TextView paymentTypeText;
    private EditText durationEdit;
    private EditText serialPeriodEdit;
    private EditText amountEdit;
    private SwitchButton fullPaymentSwitch;
    private TextView applicantText;
    private TextView companyText;

    /**
     * Filled by loadData from OptionConfig. They back the picker dialogs and are also handed to
     * bindOptionView when a loaded record is applied.
     */
    private List<BottomOptionDialog.OptionItem> typeOptions;
    private List<BottomOptionDialog.OptionItem> paymentTypeOptions;
    private List<BottomOptionDialog.OptionItem> applicantOptions;
    private List<BottomOptionDialog.OptionItem> companyOptions;

    @Override
    public void configureLayout() {
        layoutId = R.layout.activity_policy_info;
        hasTitleBar = true;
    }

    @Override
    protected void initViewsAndData() {
        KeyboardAdjuster.install(this);
        setImmersive(false);
        ((TextView) findView(R.id.titlebar_center_tv)).setText("保单信息");
        findView(R.id.titlebar_left_img).setOnClickListener(this);

        policySwitch = (SwitchButton) findView(R.id.act_policy_policy_sb);
        hiddenLayout = (LinearLayout) findView(R.id.act_policy_hidden);
        policySwitch.setSwitchListener(new SwitchButton.SwitchListener() {
            @Override
            public void onSwitched(boolean selected) {
                // Reacts to a user toggle right away; fillPolicyInfo applies the same visible/gone
                // rule from isLeftSelected after data loads or a picker choice.
                if (selected)
                    hiddenLayout.setVisibility(View.VISIBLE);
                else
                    hiddenLayout.setVisibility(View.GONE);
            }
        });


        findView(R.id.act_policy_type1).setOnClickListener(this);
        typeText = (TextView) findView(R.id.act_policy_type1_value_tv);
        interruptSwitch = (SwitchButton) findView(R.id.act_policy_interrupt_sb);

        findView(R.id.act_policy_type2).setOnClickListener(this);
        paymentTypeText = (TextView) findView(R.id.act_policy_type2_value_tv);
        durationEdit = (EditText) findView(R.id.act_policy_duration_edt);
        // Each text field gets a clear icon; the amount field also gets EditTextHelper's decimal
        // binding before its clear button.
        EditTextHelper.bindClearButton(durationEdit, findView(R.id.act_policy_duration_clear_iv));
        serialPeriodEdit = (EditText) findView(R.id.act_policy_appserialperiod_edt);
        EditTextHelper.bindClearButton(serialPeriodEdit, findView(R.id.act_policy_appserialperiod_clear_iv));
        amountEdit = (EditText) findView(R.id.act_policy_amount_edt);
        EditTextHelper.bindDecimalInput(amountEdit);
        EditTextHelper.bindClearButton(amountEdit, findView(R.id.act_policy_amount_clear_iv));
        fullPaymentSwitch = (SwitchButton) findView(R.id.act_policy_enough_sb);

        findView(R.id.act_policy_applicant).setOnClickListener(this);
        applicantText = (TextView) findView(R.id.act_policy_applicant_value_tv);
        findView(R.id.act_policy_company).setOnClickListener(this);
        companyText = (TextView) findView(R.id.act_policy_company_value_tv);
        findView(R.id.act_policy_save_btn).setOnClickListener(this);

        // This dialog is shared by the save request. Loading uses its own dialog created in
        // loadPolicyInfo.
        progressDialog = LoadingDialog.createDefault(getContext());
        // extraValue is the record id for both requests. Loading sends it under the literal key
        // "common_id", and saving sends it under RequirementBookFragment.COMMON_ID_KEY.
        extraValue = readIntentExtra();
        // The option lists must exist before loadPolicyInfo, whose result fillPolicyInfo passes to
        // bindOptionView with these lists.
        loadData();
        // Runs asynchronously, so the view is built with empty fields first and filled when the
        // response arrives on the main thread.
        loadPolicyInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_img:
                finish();
                break;
            case R.id.act_policy_save_btn://提交保单信息
                submitPolicy();
                break;
            case R.id.act_policy_type1:
                // The currently shown name is passed along with the list and title. The listener
                // stores the picked name and value before refreshing the page.
                showOptionDialog(typeOptions, getViewText(typeText), "选择保单类型", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem optionItem) {
                        typeText.setText(optionItem.getName());
                        typeText.setTag(optionItem.getValue());
                        // Passing null skips copying from JSON, so only the section visibility and
                        // the updateTextColor refresh of the four option texts run after a pick.
                        fillPolicyInfo(null);
                    }
                });
                break;
            // Same pattern as the policy type picker, for payment type; the applicant and company
            // cases below repeat it with their own lists and texts.
            case R.id.act_policy_type2:
                showOptionDialog(paymentTypeOptions, getViewText(paymentTypeText), "选择缴费类型", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem optionItem) {
                        paymentTypeText.setText(optionItem.getName());
                        paymentTypeText.setTag(optionItem.getValue());
                        fillPolicyInfo(null);
                    }
                });
                break;
            case R.id.act_policy_applicant:
                showOptionDialog(applicantOptions, getViewText(applicantText), "选择投保人", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem optionItem) {
                        applicantText.setText(optionItem.getName());
                        applicantText.setTag(optionItem.getValue());
                        fillPolicyInfo(null);
                    }
                });
                break;
            case R.id.act_policy_company:
                showOptionDialog(companyOptions, getViewText(companyText), "选择保险公司", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem optionItem) {
                        companyText.setText(optionItem.getName());
                        companyText.setTag(optionItem.getValue());
                        fillPolicyInfo(null);
                    }
                });
                break;
        }

    }

    @Override
    public void loadData() {
        // Only reads configured lists by key, with no network call, so it can run synchronously
        // before loadPolicyInfo.
        typeOptions = OptionConfig.getOptions(KEY_POLICY_TYPE);
        paymentTypeOptions = OptionConfig.getOptions(KEY_POLICY_PAYMENT_TYPE);
        applicantOptions = OptionConfig.getOptions(KEY_POLICY_APPLICANT);
        companyOptions = OptionConfig.getOptions(KEY_POLICY_COMPANY);
    }

    private void submitPolicy() {
        // Id and switch index are sent in every case, including when the detail section is hidden.
        RequestParams params = new RequestParams()
                .put(RequirementBookFragment.COMMON_ID_KEY, extraValue)
                .put(KEY_POLICY_INFO, policySwitch.getSelectedIndex());
        if (policySwitch.isLeftSelected()) {
            // Option fields send the tag (the option value), not the displayed name; a tag never
            // set by a pick or by bindOptionView is null.
            params.put(KEY_POLICY_TYPE, typeText.getTag())
                    .put(KEY_POLICY_INTERRUPT, interruptSwitch.getSelectedText())
                    .put(KEY_POLICY_PAYMENT_TYPE, paymentTypeText.getTag())
                    .put(KEY_POLICY_VALIDITY_TIME, getViewText(durationEdit))
                    .put(KEY_POLICY_PAYMENT_PERIOD, getViewText(serialPeriodEdit))
                    .put(KEY_POLICY_MONTHLY_PAYMENT_MONEY, getViewText(amountEdit))
                    .put(KEY_POLICY_PAYMENT_FULL, fullPaymentSwitch.getSelectedText())
                    .put(KEY_POLICY_APPLICANT, applicantText.getTag())
                    .put(KEY_POLICY_COMPANY, companyText.getTag());
        }

        RequestBody body = params.toRequestBody();
        // The subscription is registered through addDisposable, and the shared progressDialog is
        // passed both to the scheduler transform and to the subscriber.
        addDisposable(
                MyApplication.getApi().savePolicyInfo(body)
                        .compose(RxSchedulers.io_main(getContext(), progressDialog))
                        .subscribeWith(new ActivitySubscriber(getContext(), progressDialog) {
                            @Override
                            protected void onHandleSuccess(Object o) {
                                handleSuccess((String) o);
                            }

                            protected void handleSuccess(String response) {
                                Logger.d("提交保单信息 onHandleSuccess：" + response);
                                // A true result from handleResponse ends processing here, so the
                                // page stays open; only a false result reads the data and shows
                                // the confirmation.
                                if (!ResponseHelper.handleResponse(PolicyInfoActivity.this.getContext(), response)) {
                                    JSONObject resultObject = ResponseHelper.getData(response);
                                    // Falls back to "保存成功!" when the server data has no resultInfo
                                    // key.
                                    String returnInfo = resultObject.optString("resultInfo", "保存成功!");
                                    // Dismissing the message closes the page, so a successful save
                                    // always returns to the previous screen.
                                    PolicyInfoActivity.this.showMessageDialog(returnInfo, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            PolicyInfoActivity.this.finish();
                                        }
                                    }, false);
                                }
                            }
                        })
        );
    }

    private void loadPolicyInfo() {
        // A separate dialog from progressDialog, so the load and a save each drive their own
        // indicator.
        LoadingDialog loadingDialog = LoadingDialog.createDefault(getContext());
        RequestBody body = new RequestParams().put("common_id", extraValue).toRequestBody();
        addDisposable(MyApplication.getApi().getPolicyInfo(body)
                .compose(RxSchedulers.io_main(getContext(), loadingDialog))
                .subscribeWith(new ActivitySubscriber(getContext(), loadingDialog) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        handleSuccess((String) o);
                    }

                    protected void handleSuccess(String response) {
                        Logger.d("保单信息页面 onHandleSuccess：" + response);
                        // Only when handleResponse returns false is the data object passed on.
                        // With a true result the fields stay as built in initViewsAndData.
                        if (!ResponseHelper.handleResponse(PolicyInfoActivity.this.getContext(), response)) {
                            JSONObject resultObject = ResponseHelper.getData(response);
                            PolicyInfoActivity.this.fillPolicyInfo(resultObject);
                        }
                    }
                }));
    }

    /**
     * Serves both the loaded record and picker refreshes. A null or empty detail skips the copy
     * block, and the visibility and color steps still run.
     */
    private void fillPolicyInfo(JSONObject detail) {
        if (detail != null && detail.length() != 0) {
            // A missing KEY_POLICY_INFO gives 0, so setSelect(0) is applied. The switch's state
            // then decides hiddenLayout visibility at the end of this method.
            policySwitch.setSelect(detail.optInt(KEY_POLICY_INFO, 0));
            // optString returns an empty string for a missing key, which is what selectByText then
            // receives for that switch.
            interruptSwitch.selectByText(detail.optString(KEY_POLICY_INTERRUPT), false);
            fullPaymentSwitch.selectByText(detail.optString(KEY_POLICY_PAYMENT_FULL), true);
            // Edit fields are overwritten on every non-empty load, replacing anything typed before
            // the response arrived.
            durationEdit.setText(getJsonString(detail, KEY_POLICY_VALIDITY_TIME));
            serialPeriodEdit.setText(getJsonString(detail, KEY_POLICY_PAYMENT_PERIOD));
            amountEdit.setText(getJsonString(detail, KEY_POLICY_MONTHLY_PAYMENT_MONEY));
            // Each option text is paired with its own list so the stored value can be related to
            // an entry in that list.
            bindOptionView(detail, KEY_POLICY_TYPE, typeOptions, typeText);
            bindOptionView(detail, KEY_POLICY_PAYMENT_TYPE, paymentTypeOptions, paymentTypeText);
            bindOptionView(detail, KEY_POLICY_APPLICANT, applicantOptions, applicantText);
            bindOptionView(detail, KEY_POLICY_COMPANY, companyOptions, companyText);
        }
        // Checked after setSelect, so the section matches the loaded or current switch state even
        // though setting the switch in code may not call the listener.
        if (policySwitch.isLeftSelected())
            hiddenLayout.setVisibility(View.VISIBLE);
        else
            hiddenLayout.setVisibility(View.GONE);

        // Run on every call, so text colors are refreshed after a picker choice as well as after
        // loading.
        updateTextColor(typeText);
        updateTextColor(paymentTypeText);
        updateTextColor(applicantText);
        updateTextColor(companyText);
    }
}
