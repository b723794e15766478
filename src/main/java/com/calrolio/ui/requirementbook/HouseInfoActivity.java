/*
 * Shows and edits a property section of a requirement form. initViewsAndData wires every row,
 * loads the option lists with loadData, then loadHouseInfo fetches the stored record by common_id
 * and fillForm copies it into the widgets. Choice rows open a bottom dialog that writes the picked
 * name as the row's text and its value as the row's tag, then call fillForm(null) to recompute
 * which sections are shown. submitHouseInfo reads those tags, texts and switch states back into a
 * request and finishes the activity once the save is confirmed.
 */
package com.calrolio.ui.requirementbook;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.calrolio.view.PreImeEditText;
import com.calrolio.view.SwitchButton;
import com.calrino.rx.RxSchedulers;

import okhttp3.RequestBody;

import java.util.List;

import org.json.JSONObject;

/**
 * 房产信息
 */

public class HouseInfoActivity extends BaseRequirementBookInfo implements View.OnClickListener {

    /**
     * Each key serves two purposes: fillForm reads it from the server response, and
     * submitHouseInfo writes it into the save request. The two sides therefore have to stay in
     * step.
     */
    public static final String KEY_HOUSE_INFO = "house_info";
    public static final String KEY_HOUSE_LOCATION = "house_location";
    public static final String KEY_HOUSE_ADDRESS = "house_address";
    public static final String KEY_HOUSE_CLASS = "house_class";
    public static final String KEY_HOUSE_NATURE = "house_nature";
    public static final String KEY_HOUSE_CERTIFICATES = "house_certificates";
    public static final String KEY_HOUSE_ACREAGE = "house_acreage";
    public static final String KEY_HOUSE_AGE = "house_age";
    public static final String KEY_HOUSE_VALUATION = "house_valuation";
    public static final String KEY_HOUSE_PRICE = "house_price";
    public static final String KEY_HOUSE_STATUS = "house_status";
    public static final String KEY_HOUSE_MONTHLY_REPAYMENT = "house_monthly_repayment";
    public static final String KEY_HOUSE_MORTGAGE_MONTH_HAS = "house_mortgage_month_has";
    public static final String KEY_HOUSE_LOAN_BALANCE = "house_loan_balance";
    public static final String KEY_HOUSE_HAVE_PUBLIC_OWNER = "house_have_public_owner";
    public static final String KEY_HOUSE_PUBLIC_OWNER_CONTAIN = "house_public_owner_contain";
    public static final String KEY_HOUSE_ALL_OWNER_SIGN = "house_all_owner_sign";
    public static final String KEY_HOUSE_HAVE_SPARE_ROOM = "house_have_spare_room";

    /**
     * These views are looked up once in initViewsAndData. Each choice row stores the option's
     * display name as its text and the option's value as its tag, and the request is built from
     * the tags.
     */
    private SwitchButton houseSwitch;
    private LinearLayout houseHiddenLayout;
    private TextView locationValueTv;
    private EditText addressEdt;
    private TextView classValueTv;
    private TextView natureValueTv;
    private SwitchButton certificatesSwitch;
    private TextView acreageValueTv;
    private PreImeEditText ageEdt;
    private TextView valuationValueTv;
    private PreImeEditText priceEdt;
    private TextView statusValueTv;
    private LinearLayout stateHiddenLayout;
    private TextView repaymentValueTv;
    private TextView monthsValueTv;
    private EditText loanBalanceEdt;
    private SwitchButton publicOwnerSwitch;
    private LinearLayout publicHiddenLayout;
    private SwitchButton publicOwnerContainSwitch;
    private SwitchButton allOwnerSignSwitch;
    private SwitchButton spareRoomSwitch;

    private ScrollView scrollView;

    /**
     * loadData fills these lists. Both fillForm, when mapping stored values, and the choice
     * dialogs read them.
     */
    private List<BottomOptionDialog.OptionItem> locationOptions;
    private List<BottomOptionDialog.OptionItem> classOptions;
    private List<BottomOptionDialog.OptionItem> natureOptions;
    private List<BottomOptionDialog.OptionItem> acreageOptions;
    private List<BottomOptionDialog.OptionItem> valuationOptions;
    private List<BottomOptionDialog.OptionItem> statusOptions;
    private List<BottomOptionDialog.OptionItem> repaymentOptions;
    private List<BottomOptionDialog.OptionItem> monthsOptions;

    /**
     * Supplies the layout resource and asks for a title bar by setting fields of the base class
     * rather than inflating anything here.
     */
    @Override
    public void configureLayout() {
        layoutId = R.layout.activity_house_info;
        hasTitleBar = true;
    }

    @Override
    protected void initViewsAndData() {
        // The view lookups below assume the layout from configureLayout is already in place.
        setImmersive(false);
        KeyboardAdjuster.install(this);

        ((TextView)findView(R.id.titlebar_center_tv)).setText("房产信息");
        findView(R.id.titlebar_left_img).setOnClickListener(this);

        scrollView = (ScrollView) findView(R.id.scrollView);

        houseSwitch = (SwitchButton) findView(R.id.act_house_house_sb);
        houseHiddenLayout = (LinearLayout) findView(R.id.act_house_house_hidden);
        // Shows the whole detail block only while the property switch is on. fillForm applies the
        // same rule when data arrives or a choice changes.
        houseSwitch.setSwitchListener(new SwitchButton.SwitchListener() {
            @Override
            public void onSwitched(boolean value) {
                if (value) {
                    houseHiddenLayout.setVisibility(View.VISIBLE);
                } else {
                    houseHiddenLayout.setVisibility(View.GONE);
                }
            }
        });

        findView(R.id.act_house_location).setOnClickListener(this);
        locationValueTv = (TextView) findView(R.id.act_house_location_value_tv);
        addressEdt = (EditText) findView(R.id.act_house_address_edt);
        // Ties the address field to its clear icon. The age, price and loan balance fields get the
        // same binding further down.
        EditTextHelper.bindClearButton(addressEdt, findView(R.id.act_house_address_clear_iv));

        findView(R.id.act_house_type).setOnClickListener(this);
        classValueTv = (TextView) findView(R.id.act_house_type_value_tv);
        findView(R.id.act_house_nature).setOnClickListener(this);
        natureValueTv = (TextView) findView(R.id.act_house_nature_value_tv);
        certificatesSwitch = (SwitchButton) findView(R.id.act_house_card_sb);

        findView(R.id.act_house_area).setOnClickListener(this);
        acreageValueTv = (TextView) findView(R.id.act_house_area_value_tv);
        ageEdt = (PreImeEditText) findView(R.id.act_house_age_edt);
        EditTextHelper.bindClearButton(ageEdt, findView(R.id.act_house_age_clear_iv));

        findView(R.id.act_house_valuation).setOnClickListener(this);
        valuationValueTv = (TextView) findView(R.id.act_house_valuation_value_tv);
        priceEdt = (PreImeEditText) findView(R.id.act_house_price_edt);
        // When the back key reaches the price field before the soft keyboard handles it, focus is
        // dropped from that field.
        priceEdt.setBackListener(new PreImeEditText.BackListener() {
            @Override
            public void onBack(TextView view) {
                if(view == priceEdt)
                    priceEdt.clearFocus();
            }
        });
        // The price and loan balance fields are both restricted through bindDecimalInput, whereas
        // the age field is not.
        EditTextHelper.bindDecimalInput(priceEdt);
        EditTextHelper.bindClearButton(priceEdt, findView(R.id.act_house_price_clear_iv));

        findView(R.id.act_house_state).setOnClickListener(this);
        statusValueTv = (TextView) findView(R.id.act_house_state_value_tv);
        // This block holds the monthly repayment, months paid and loan balance rows. It is visible
        // only for the two status values checked in fillForm.
        stateHiddenLayout = (LinearLayout) findView(R.id.act_house_state_hidden);
        findView(R.id.act_house_state_hidden_payment).setOnClickListener(this);
        repaymentValueTv = (TextView) findView(R.id.act_house_state_hidden_payment_value_tv);
        findView(R.id.act_house_state_hidden_months).setOnClickListener(this);
        monthsValueTv = (TextView) findView(R.id.act_house_state_hidden_months_value_tv);
        loanBalanceEdt = (EditText) findView(R.id.act_house_state_hidden_balance_edt);
        EditTextHelper.bindDecimalInput(loanBalanceEdt);
        EditTextHelper.bindClearButton(loanBalanceEdt, findView(R.id.act_house_state_hidden_balance_clear_iv));

        publicOwnerSwitch = (SwitchButton) findView(R.id.act_house_public_sb);
        publicHiddenLayout = (LinearLayout) findView(R.id.act_house_public_hidden);
        // Turning the co-owner switch off also resets both sub-switches to unselected, so that
        // turning it on again starts from a blank state.
        publicOwnerSwitch.setSwitchListener(new SwitchButton.SwitchListener() {
            @Override
            public void onSwitched(boolean value) {
                if (value) {
                    publicHiddenLayout.setVisibility(View.VISIBLE);
                } else {
                    publicHiddenLayout.setVisibility(View.GONE);
                    publicOwnerContainSwitch.setSelect(false);
                    allOwnerSignSwitch.setSelect(false);
                }
            }
        });
        publicOwnerContainSwitch = (SwitchButton) findView(R.id.act_house_public_hidden_contain_sb);
        allOwnerSignSwitch = (SwitchButton) findView(R.id.act_house_public_hidden_signature_sb);
        spareRoomSwitch = (SwitchButton) findView(R.id.act_house_reserve_sb);

        findView(R.id.act_house_save_btn).setOnClickListener(this);

        // This dialog is kept in a field because submitHouseInfo uses it, while loadHouseInfo
        // builds its own.
        loadingDialog = LoadingDialog.createDefault(getContext());

        // The value read from the intent identifies the record. It is sent as common_id both when
        // loading and when saving.
        extraValue = readIntentExtra();

        // The option lists must exist before loadHouseInfo's response reaches fillForm, because
        // fillForm passes them to bindOptionView.
        loadData();

        loadHouseInfo();
    }

    /**
     * Posts common_id and runs the query through RxSchedulers.io_main with a dialog of its own.
     * The subscription is registered with addDisposable.
     */
    private void loadHouseInfo() {
        LoadingDialog dialog = LoadingDialog.createDefault(getContext());
        RequestBody body = new RequestParams().put("common_id", extraValue).toRequestBody();
        addDisposable(MyApplication.getApi()
                .queryHouseInfo(body)
                .compose(RxSchedulers.io_main(getContext(),dialog))
                .subscribeWith(new ActivitySubscriber(getContext(), dialog) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        handleHouseInfo((String) o);
                    }

                    protected void handleHouseInfo(String o) {
                        Logger.d("房产信息页面 onHandleSuccess：" + o);
                        // When handleResponse returns true, it has dealt with the response itself,
                        // and the form keeps its current contents.
                        if (ResponseHelper.handleResponse(HouseInfoActivity.this.getContext(), o)) {
                            return;
                        }
                        JSONObject data = ResponseHelper.getData(o);
                        HouseInfoActivity.this.fillForm(data);
                    }
                }));
    }

    /**
     * Has two roles. With a non-empty object it first copies server values into the widgets, and
     * with null or empty data it skips that step. In both cases it recomputes section visibility
     * and row text colors from the widgets' current state.
     */
    private void fillForm(JSONObject data) {
        if (data != null && data.length() != 0) {
            // A missing property flag falls back to index 0.
            houseSwitch.setSelect(data.optInt(KEY_HOUSE_INFO, 0));
            certificatesSwitch.selectByText(data.optString(KEY_HOUSE_CERTIFICATES), false);
            publicOwnerSwitch.selectByText(data.optString(KEY_HOUSE_HAVE_PUBLIC_OWNER), false);
            publicOwnerContainSwitch.selectByText(data.optString(KEY_HOUSE_PUBLIC_OWNER_CONTAIN), false);
            allOwnerSignSwitch.selectByText(data.optString(KEY_HOUSE_ALL_OWNER_SIGN), false);
            spareRoomSwitch.selectByText(data.optString(KEY_HOUSE_HAVE_SPARE_ROOM), false);

            // Free-text fields are filled directly from the response by key, using getJsonString.
            addressEdt.setText(getJsonString(data, KEY_HOUSE_ADDRESS));
            ageEdt.setText(getJsonString(data, KEY_HOUSE_AGE));
            priceEdt.setText(getJsonString(data, KEY_HOUSE_PRICE));
            loanBalanceEdt.setText(getJsonString(data, KEY_HOUSE_LOAN_BALANCE));

            // Each choice row receives its stored value together with its option list and its text
            // view. Its tag is what submitHouseInfo sends back.
            bindOptionView(data, KEY_HOUSE_LOCATION, locationOptions, locationValueTv);
            bindOptionView(data, KEY_HOUSE_CLASS, classOptions, classValueTv);
            bindOptionView(data, KEY_HOUSE_NATURE, natureOptions, natureValueTv);
            bindOptionView(data, KEY_HOUSE_ACREAGE, acreageOptions, acreageValueTv);
            bindOptionView(data, KEY_HOUSE_VALUATION, valuationOptions, valuationValueTv);
            bindOptionView(data, KEY_HOUSE_STATUS, statusOptions, statusValueTv);
            bindOptionView(data, KEY_HOUSE_MONTHLY_REPAYMENT, repaymentOptions, repaymentValueTv);
            bindOptionView(data, KEY_HOUSE_MORTGAGE_MONTH_HAS, monthsOptions, monthsValueTv);
        }

        // Visibility is derived from the widgets rather than from data, which is why choice
        // dialogs can call fillForm(null) just to refresh it.
        if (houseSwitch.isLeftSelected()) {
            houseHiddenLayout.setVisibility(View.VISIBLE);
        } else {
            houseHiddenLayout.setVisibility(View.GONE);
        }

        // The loan rows appear only when the status tag matches "1" or "2". For example, a status
        // picked with value "1" shows them, and any other value hides them.
        if (tagMatches(statusValueTv, "1", "2")) {
            stateHiddenLayout.setVisibility(View.VISIBLE);
        } else {
            stateHiddenLayout.setVisibility(View.GONE);
        }

        // Index 0 on the co-owner switch hides the block and clears both sub-switches, just as its
        // switch listener does.
        if (publicOwnerSwitch.getSelectedIndex() != 0) {
            publicHiddenLayout.setVisibility(View.VISIBLE);
        } else {
            //清除
            publicOwnerContainSwitch.setSelect(false);
            allOwnerSignSwitch.setSelect(false);
            publicHiddenLayout.setVisibility(View.GONE);
        }

        // Runs for every choice row after any change, including rows still on their placeholder.
        updateTextColor(locationValueTv);
        updateTextColor(classValueTv);
        updateTextColor(natureValueTv);
        updateTextColor(acreageValueTv);
        updateTextColor(valuationValueTv);
        updateTextColor(statusValueTv);
        updateTextColor(repaymentValueTv);
        updateTextColor(monthsValueTv);
    }

    /**
     * Collects the form into a RequestParams and posts it using the shared loadingDialog.
     */
    private void submitHouseInfo() {
        RequestParams rp = new RequestParams()
                .put(RequirementBookFragment.COMMON_ID_KEY, extraValue)
                .put(KEY_HOUSE_INFO, houseSwitch.getSelectedIndex());

        // With the property switch at index 0, only the common id and that index are sent, and
        // every detail field is left out.
        if(houseSwitch.getSelectedIndex() != 0){
            rp.put(KEY_HOUSE_LOCATION, locationValueTv.getTag())
                    .put(KEY_HOUSE_ADDRESS, getViewText(addressEdt))
                    .put(KEY_HOUSE_CLASS, classValueTv.getTag())
                    .put(KEY_HOUSE_NATURE, natureValueTv.getTag())
                    .put(KEY_HOUSE_CERTIFICATES, certificatesSwitch.getSelectedText())
                    .put(KEY_HOUSE_ACREAGE, acreageValueTv.getTag())
                    .put(KEY_HOUSE_AGE, getViewText(ageEdt))
                    .put(KEY_HOUSE_VALUATION, valuationValueTv.getTag())
                    .put(KEY_HOUSE_PRICE, getViewText(priceEdt))
                    .put(KEY_HOUSE_STATUS, statusValueTv.getTag());

            // The loan fields are added under the same status test that controls their visibility,
            // so hidden loan values are never sent.
            if (tagMatches(statusValueTv, "1", "2")) {
                rp.put(KEY_HOUSE_MONTHLY_REPAYMENT, repaymentValueTv.getTag())
                        .put(KEY_HOUSE_MORTGAGE_MONTH_HAS, monthsValueTv.getTag())
                        .put(KEY_HOUSE_LOAN_BALANCE, getViewText(loanBalanceEdt));
            }

            rp.put(KEY_HOUSE_HAVE_PUBLIC_OWNER, publicOwnerSwitch.getSelectedText());
            // The two co-owner answers are sent only when the co-owner switch is not at index 0.
            // The co-owner answer itself is always included.
            if (publicOwnerSwitch.getSelectedIndex() != 0) {
                rp.put(KEY_HOUSE_PUBLIC_OWNER_CONTAIN, publicOwnerContainSwitch.getSelectedText())
                        .put(KEY_HOUSE_ALL_OWNER_SIGN, allOwnerSignSwitch.getSelectedText());
            }

            rp.put(KEY_HOUSE_HAVE_SPARE_ROOM, spareRoomSwitch.getSelectedText());
        }

        // The body is built only after every conditional put has been made.
        RequestBody body = rp.toRequestBody();

        addDisposable(MyApplication.getApi()
                .saveHouseInfo(body)
                .compose(RxSchedulers.io_main(getContext(),loadingDialog))
                .subscribeWith(new ActivitySubscriber(getContext(), loadingDialog) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        handleSaveResult((String) o);
                    }

                    protected void handleSaveResult(String o) {
                        Logger.d("提交房产信息 onHandleSuccess：" + o);
                        // When handleResponse returns true, no message is shown and the activity
                        // stays open.
                        if (ResponseHelper.handleResponse(HouseInfoActivity.this.getContext(), o)) {
                            return;
                        }
                        JSONObject data = ResponseHelper.getData(o);
                        // Shows the server's resultInfo, or "保存成功!" when that field is absent.
                        // Pressing the dialog's button closes the activity.
                        HouseInfoActivity.this.showMessageDialog(data.optString("resultInfo", "保存成功!"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HouseInfoActivity.this.finish();
                            }
                        }, false);
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        // The back icon closes the activity, each choice row opens its option dialog with the
        // current text as the preselected entry, and the save button submits the form.
        switch (v.getId()) {
            case R.id.titlebar_left_img:
                finish();
                break;

            case R.id.act_house_location:
                showOptionDialog(locationOptions, getViewText(locationValueTv), "选择房产位置", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem item) {
                        locationValueTv.setText(item.getName());
                        locationValueTv.setTag(item.getValue());
                        // After storing the name and value, fillForm(null) re-runs visibility and
                        // colors without reloading any data.
                        fillForm(null);
                    }
                });
                break;

            case R.id.act_house_type:
                showOptionDialog(classOptions, getViewText(classValueTv), "选择房产类别", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem item) {
                        classValueTv.setText(item.getName());
                        classValueTv.setTag(item.getValue());
                        fillForm(null);
                    }
                });
                break;

            case R.id.act_house_nature:
                showOptionDialog(natureOptions, getViewText(natureValueTv), "选择房产性质", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem item) {
                        natureValueTv.setText(item.getName());
                        natureValueTv.setTag(item.getValue());
                        fillForm(null);
                    }
                });
                break;

            case R.id.act_house_area:
                showOptionDialog(acreageOptions, getViewText(acreageValueTv), "选择房产面积", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem item) {
                        acreageValueTv.setText(item.getName());
                        acreageValueTv.setTag(item.getValue());
                        fillForm(null);
                    }
                });
                break;

            case R.id.act_house_valuation:
                showOptionDialog(valuationOptions, getViewText(valuationValueTv), "选择房产估值", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem item) {
                        valuationValueTv.setText(item.getName());
                        valuationValueTv.setTag(item.getValue());
                        fillForm(null);
                    }
                });
                break;

            case R.id.act_house_state:
                showOptionDialog(statusOptions, getViewText(statusValueTv), "选择房产抵押/按揭状态", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem item) {
                        statusValueTv.setText(item.getName());
                        statusValueTv.setTag(item.getValue());
                        // Refreshing here is what shows or hides the loan block when the status
                        // changes.
                        fillForm(null);
                    }
                });
                break;

            case R.id.act_house_state_hidden_payment:
                showOptionDialog(repaymentOptions, getViewText(repaymentValueTv), "选择房产抵押/按揭月还款额", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem item) {
                        repaymentValueTv.setText(item.getName());
                        repaymentValueTv.setTag(item.getValue());
                        fillForm(null);
                    }
                });
                break;

            case R.id.act_house_state_hidden_months:
                showOptionDialog(monthsOptions, getViewText(monthsValueTv), "选择房产抵押/按揭已还月数", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem item) {
                        monthsValueTv.setText(item.getName());
                        monthsValueTv.setTag(item.getValue());
                        fillForm(null);
                    }
                });
                break;

            case R.id.act_house_save_btn:
                // No validation happens before submitting. Whatever the widgets hold at this point
                // is sent.
                submitHouseInfo();
                break;

            default:
                break;
        }
    }

    /**
     * Each lookup uses the same string as the matching KEY_ constant. The repayment and months
     * lists are loaded even while their rows are hidden.
     */
    @Override
    public void loadData() {
        locationOptions = OptionConfig.getOptions("house_location");
        classOptions = OptionConfig.getOptions("house_class");
        natureOptions = OptionConfig.getOptions("house_nature");
        acreageOptions = OptionConfig.getOptions("house_acreage");
        valuationOptions = OptionConfig.getOptions("house_valuation");
        statusOptions = OptionConfig.getOptions("house_status");
        repaymentOptions = OptionConfig.getOptions("house_monthly_repayment");
        monthsOptions = OptionConfig.getOptions("house_mortgage_month_has");
    }
}
