/*
 * Shows a company's profile form and saves it back to the server. It has thirteen fields picked
 * from bottom option dialogs, one switch and four free-text inputs. initViewsAndData binds the
 * views, loads each option list from OptionConfig by its key, then fetches the saved record for
 * extraValue and passes its data object to fillForm. fillForm shows each option value's label and
 * keeps the raw value in the view's tag. Picking an option writes its name to the text and its
 * value to the tag, then calls fillForm(null) only to recolour the option views. Saving posts the
 * tags, the switch text and the input texts under the same keys.
 */
package com.calrolio.ui.requirementbook;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.calrolio.MyApplication;
import com.calrolio.R;
import com.calrolio.net.ActivitySubscriber;
import com.calrolio.net.RequestParams;
import com.calrolio.net.ResponseHelper;
import com.calrolio.ui.requirementbook.base.BaseRequirementBookInfo;
import com.calrolio.ui.requirementbook.base.OptionConfig;
import com.calrolio.util.EditTextHelper;
import com.calrolio.util.KeyboardAdjuster;
import com.calrolio.view.BottomOptionDialog;
import com.calrolio.view.LoadingDialog;
import com.calrolio.view.SwitchButton;
import com.calrino.rx.RxSchedulers;

import okhttp3.RequestBody;

import java.util.List;

import org.json.JSONObject;

/**
 * 企业信息页面
 */
public class EnterpriseInfoActivity extends BaseRequirementBookInfo implements View.OnClickListener {
    /**
     * Each key names the same field in the load response and in the save request, and for option
     * fields it also names the OptionConfig list. LEGAL_REPRESENTATIVE, ANNUAL_TURNOVER,
     * ENTERPRISE_NAME, ENTERPRISE_DETAILED_ADDRESS and ENTERPRISE_SIZE have no option list here,
     * so they are filled from the switch or a text input instead.
     */
    public static final String SHARES = "shares";
    public static final String LEGAL_REPRESENTATIVE = "legal_representative";
    /**
     * PLACE_BUSINESS is the option picked through the addressValue row; the typed street address
     * goes under ENTERPRISE_DETAILED_ADDRESS from companyAddressEdit, so the two address keys come
     * from different views.
     */
    public static final String PLACE_BUSINESS = "place_business";
    public static final String BUSINESS_LICENSE_YEARS = "business_license_years";
    public static final String REGISTERED_CAPITAL = "registered_capital";
    public static final String INDUSTRY = "industry";
    public static final String ENTERPRISE_NATURE = "enterprise_nature";
    public static final String ASSET_LIABILITY_RATIO = "asset_liability_ratio";
    /**
     * MONTHS_PUBLIC_WATER pairs with the watercourse1 views and list, and MONTHS_PRIVATE_WATER
     * with the watercourse2 ones; swapping either pairing would send each value under the other
     * key.
     */
    public static final String MONTHS_PUBLIC_WATER = "months_public_water";
    public static final String MONTHS_PRIVATE_WATER = "months_private_water";
    public static final String ANNUAL_TURNOVER = "annual_turnover";
    public static final String YEAR_NET_PROFIT = "year_net_profit";
    public static final String ANNUAL_INVOICE_AMOUNT = "annual_invoice_amount";
    public static final String YEAR_OPERATING_INCOME = "year_operating_income";
    public static final String ENTERPRISE_NAME = "enterprise_name";
    public static final String ENTERPRISE_DETAILED_ADDRESS = "enterprise_detailed_address";
    public static final String ENTERPRISE_TYPE = "enterprise_type";
    public static final String ENTERPRISE_SIZE = "enterprise_size";

    /**
     * Filled by loadData, one per option key. Each list serves twice: fillForm uses it to turn a
     * loaded value into its label, and onClick uses it as the choices of that field's picker. Both
     * paths therefore show labels from the same list.
     */
    private List<BottomOptionDialog.OptionItem> shareOptions;
    private List<BottomOptionDialog.OptionItem> placeOptions;
    private List<BottomOptionDialog.OptionItem> licenseOptions;
    private List<BottomOptionDialog.OptionItem> capitalOptions;
    private List<BottomOptionDialog.OptionItem> industryOptions;
    private List<BottomOptionDialog.OptionItem> natureOptions;
    private List<BottomOptionDialog.OptionItem> liabilityOptions;
    private List<BottomOptionDialog.OptionItem> watercourse1Options;
    private List<BottomOptionDialog.OptionItem> watercourse2Options;
    private List<BottomOptionDialog.OptionItem> profitOptions;
    private List<BottomOptionDialog.OptionItem> invoiceOptions;
    private List<BottomOptionDialog.OptionItem> incomeOptions;
    private List<BottomOptionDialog.OptionItem> typeOptions;

    /**
     * For each option TextView the text is the label the user sees and the tag is the option value
     * that submitEnterpriseInfo sends. fillForm and the picker listeners always set the two
     * together, so changing one without the other would send a value that no longer matches the
     * label.
     */
    private TextView shareValue;
    /**
     * Sent as its selected text, and restored in fillForm by matching that same text.
     */
    private SwitchButton representativeSwitch;
    private TextView addressValue;
    private TextView licenseValue;
    private TextView registerMoneyValue;
    private TextView industryValue;
    private TextView natureValue;
    private TextView liabilityValue;
    private TextView watercourse1Value;
    private TextView watercourse2Value;
    /**
     * Free-text inputs sent as their current text. fillForm turns a loaded "0" into an empty field
     * for each of them.
     */
    private EditText turnoverEdit;
    private TextView profitValue;
    private TextView invoiceValue;
    private TextView incomeValue;
    private EditText nameEdit;
    private EditText companyAddressEdit;
    private TextView typeValue;
    private EditText scaleEdit;


    /**
     * Only assigns the inherited layoutId and hasTitleBar fields. The layout must hold every id
     * that initViewsAndData looks up, because each findView result is cast and used without a null
     * check.
     */
    @Override
    public void configureLayout() {
        layoutId = R.layout.activity_enterprise_info;
        hasTitleBar = true;
    }

    /**
     * Order matters here. Views must be bound before fillForm writes to them, and loadData must
     * fill the option lists before the response from loadEnterpriseInfo is handled, because
     * fillForm looks labels up in those lists.
     */
    @Override
    protected void initViewsAndData() {
        setImmersive(false);
        KeyboardAdjuster.install(this);
        ((TextView) findView(R.id.titlebar_center_tv)).setText("企业信息");
        // The back arrow is routed through onClick, which finishes the activity.
        findView(R.id.titlebar_left_img).setOnClickListener(this);

        // Each option row's container takes the click, while the paired _value_tv view holds the
        // label and tag; onClick switches on the container ids, so a new row needs both a listener
        // here and a case there.
        findView(R.id.act_enterprise_share).setOnClickListener(this);
        shareValue = (TextView) findView(R.id.act_enterprise_share_value_tv);
        representativeSwitch = (SwitchButton) findView(R.id.act_enterprise_representative_sb);
        findView(R.id.act_enterprise_address).setOnClickListener(this);
        addressValue = (TextView) findView(R.id.act_enterprise_address_value_tv);
        findView(R.id.act_enterprise_license).setOnClickListener(this);
        licenseValue = (TextView) findView(R.id.act_enterprise_license_value_tv);
        findView(R.id.act_enterprise_register_money).setOnClickListener(this);
        registerMoneyValue = (TextView) findView(R.id.act_enterprise_register_money_value_tv);
        findView(R.id.act_enterprise_industry).setOnClickListener(this);
        industryValue = (TextView) findView(R.id.act_enterprise_industry_value_tv);
        findView(R.id.act_enterprise_nature).setOnClickListener(this);
        natureValue = (TextView) findView(R.id.act_enterprise_nature_value_tv);
        findView(R.id.act_enterprise_liability).setOnClickListener(this);
        liabilityValue = (TextView) findView(R.id.act_enterprise_liability_value_tv);
        findView(R.id.act_enterprise_watercourse1).setOnClickListener(this);
        watercourse1Value = (TextView) findView(R.id.act_enterprise_watercourse1_value_tv);
        findView(R.id.act_enterprise_watercourse2).setOnClickListener(this);
        watercourse2Value = (TextView) findView(R.id.act_enterprise_watercourse2_value_tv);
        turnoverEdit = (EditText) findView(R.id.act_enterprise_turnover_edt);
        // Only the turnover input gets the decimal binding; the name, address and scale inputs get
        // just a clear button.
        EditTextHelper.bindDecimalInput(turnoverEdit);
        EditTextHelper.bindClearButton(turnoverEdit, findView(R.id.act_enterprise_turnover_clear_iv));
        findView(R.id.act_enterprise_profit).setOnClickListener(this);
        profitValue = (TextView) findView(R.id.act_enterprise_profit_value_tv);
        findView(R.id.act_enterprise_invoice).setOnClickListener(this);
        invoiceValue = (TextView) findView(R.id.act_enterprise_invoice_value_tv);
        findView(R.id.act_enterprise_income).setOnClickListener(this);
        incomeValue = (TextView) findView(R.id.act_enterprise_income_value_tv);
        nameEdit = (EditText) findView(R.id.act_enterprise_name_edt);
        EditTextHelper.bindClearButton(nameEdit, findView(R.id.act_enterprise_name_clear_iv));
        companyAddressEdit = (EditText) findView(R.id.act_enterprise_company_address_edt);
        EditTextHelper.bindClearButton(companyAddressEdit, findView(R.id.act_enterprise_company_address_clear_iv));
        findView(R.id.act_enterprise_type).setOnClickListener(this);
        typeValue = (TextView) findView(R.id.act_enterprise_type_value_tv);
        scaleEdit = (EditText) findView(R.id.act_enterprise_scale_edt);
        EditTextHelper.bindClearButton(scaleEdit, findView(R.id.act_enterprise_scale_clear_iv));
        findView(R.id.act_enterprise_save_btn).setOnClickListener(this);

        // Used by the save request only; loadEnterpriseInfo creates a dialog of its own.
        loadingDialog = LoadingDialog.createDefault(getContext());
        // extraValue identifies the record for both the load request and the save request.
        extraValue = readIntentExtra();
        loadData();
        // Called last so that every view and option list exists when the response is handled.
        loadEnterpriseInfo();
    }

    /**
     * Fetches one list per option key into the fields that fillForm and the pickers read, so it
     * has to run before either of them.
     */
    @Override
    public void loadData() {
        shareOptions = OptionConfig.getOptions(SHARES);
        placeOptions = OptionConfig.getOptions(PLACE_BUSINESS);
        licenseOptions = OptionConfig.getOptions(BUSINESS_LICENSE_YEARS);
        capitalOptions = OptionConfig.getOptions(REGISTERED_CAPITAL);
        industryOptions = OptionConfig.getOptions(INDUSTRY);
        natureOptions = OptionConfig.getOptions(ENTERPRISE_NATURE);
        liabilityOptions = OptionConfig.getOptions(ASSET_LIABILITY_RATIO);
        watercourse1Options = OptionConfig.getOptions(MONTHS_PUBLIC_WATER);
        watercourse2Options = OptionConfig.getOptions(MONTHS_PRIVATE_WATER);
        profitOptions = OptionConfig.getOptions(YEAR_NET_PROFIT);
        invoiceOptions = OptionConfig.getOptions(ANNUAL_INVOICE_AMOUNT);
        incomeOptions = OptionConfig.getOptions(YEAR_OPERATING_INCOME);
        typeOptions = OptionConfig.getOptions(ENTERPRISE_TYPE);
    }

    /**
     * Fetches the saved record for extraValue and hands its data object to fillForm, which fills
     * the form once the response is back.
     */
    private void loadEnterpriseInfo() {
        // A new dialog, separate from loadingDialog, passed both to the scheduler transform and to
        // the subscriber.
        LoadingDialog dialog = LoadingDialog.createDefault(getContext());
        // The id is sent here under "common_id", but under RequirementBookFragment.COMMON_ID_KEY when
        // saving. Both carry the same extraValue.
        RequestBody requestBody = new RequestParams()
                .put("common_id", this.extraValue)
                .toRequestBody();
        addDisposable(MyApplication.getApi().getEnterpriseInfo(requestBody)
                .compose(RxSchedulers.io_main(getContext(), dialog))
                .subscribeWith(new ActivitySubscriber(getContext(), dialog) {
                    @Override
                    protected void onHandleSuccess(Object result) {
                        // The subscriber hands the result over as an Object, and it is cast to the
                        // response string that handleResponse parses.
                        handleResponse((String) result);
                    }

                    protected void handleResponse(String result) {
                        Logger.d("企业信息页面 onHandleSuccess：" + result);
                        // fillForm runs only when ResponseHelper.handleResponse returns false; on
                        // true the form keeps what the layout shows. A null or empty data object
                        // is still passed on, and fillForm then only recolours the option views.
                        if (!ResponseHelper.handleResponse(EnterpriseInfoActivity.this.getContext(), result)) {
                            JSONObject data = ResponseHelper.getData(result);
                            EnterpriseInfoActivity.this.fillForm(data);
                        }
                    }

                }));
    }

    /**
     * Collects every field into one request body keyed by the class constants and posts it. It
     * then shows the server's message and closes the page once the user confirms.
     */
    private void submitEnterpriseInfo() {
        // Option fields send the view's tag, not its label, so a field that was neither loaded nor
        // picked sends whatever tag the view already had. The switch sends its selected text, and
        // the inputs send their text as typed.
        RequestBody requestBody = new RequestParams()
                .put(RequirementBookFragment.COMMON_ID_KEY, this.extraValue)
                .put(SHARES, shareValue.getTag())
                .put(LEGAL_REPRESENTATIVE, representativeSwitch.getSelectedText())
                .put(PLACE_BUSINESS, addressValue.getTag())
                .put(BUSINESS_LICENSE_YEARS, licenseValue.getTag())
                .put(REGISTERED_CAPITAL, registerMoneyValue.getTag())
                .put(INDUSTRY, industryValue.getTag())
                .put(ENTERPRISE_NATURE, natureValue.getTag())
                .put(ASSET_LIABILITY_RATIO, liabilityValue.getTag())
                .put(MONTHS_PUBLIC_WATER, watercourse1Value.getTag())
                .put(MONTHS_PRIVATE_WATER, watercourse2Value.getTag())
                .put(ANNUAL_TURNOVER, getViewText(turnoverEdit))
                .put(YEAR_NET_PROFIT, profitValue.getTag())
                .put(ANNUAL_INVOICE_AMOUNT, invoiceValue.getTag())
                .put(YEAR_OPERATING_INCOME, incomeValue.getTag())
                .put(ENTERPRISE_NAME, getViewText(nameEdit))
                .put(ENTERPRISE_DETAILED_ADDRESS, getViewText(companyAddressEdit))
                .put(ENTERPRISE_TYPE, typeValue.getTag())
                .put(ENTERPRISE_SIZE, getViewText(scaleEdit))
                .toRequestBody();
        // Uses loadingDialog, which is created in initViewsAndData, so this request depends on
        // initViewsAndData having run.
        addDisposable(MyApplication.getApi().saveEnterpriseInfo(requestBody)
                .compose(RxSchedulers.io_main(getContext(), loadingDialog))
                .subscribeWith(new ActivitySubscriber(getContext(), loadingDialog) {
                    @Override
                    protected void onHandleSuccess(Object result) {
                        handleResponse((String) result);
                    }

                    protected void handleResponse(String result) {
                        Logger.d("提交企业信息 onHandleSuccess：" + result);
                        if (!ResponseHelper.handleResponse(EnterpriseInfoActivity.this.getContext(), result)) {
                            JSONObject data = ResponseHelper.getData(result);
                            // The server's resultInfo is shown, with the default success text when
                            // the key is absent.
                            EnterpriseInfoActivity.this.showMessageDialog(data.optString("resultInfo", "保存成功!"),
                                    new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The page closes only when the dialog's button is clicked,
                                    // not as soon as the response arrives.
                                    EnterpriseInfoActivity.this.finish();
                                }
                            }, false);
                        }
                    }

                }));
    }

    /**
     * Called with server data after a load and with null after each pick. Null or an empty object
     * skips straight to the recolouring and leaves every field's text and tag as they are.
     */
    private void fillForm(JSONObject data) {
        if (data != null && data.length() != 0) {
            // A missing key yields the placeholder text, which goes through the same label lookup
            // and isUnselected check as any other value. The tag is updated only for values that
            // isUnselected does not flag, so an empty value leaves the view's previous tag in
            // place.
            String shareValueStr = data.optString(SHARES, "请选择");
            // The label comes from the matching list, so shareOptions must already be loaded; the
            // raw value is kept apart in the tag for saving.
            shareValue.setText(OptionConfig.getOptionLabel(shareOptions, shareValueStr));
            if (!isUnselected(shareValueStr))
                shareValue.setTag(shareValueStr);

            // The switch is restored by text. A missing key yields an empty string here, not the
            // placeholder used by the option fields.
            representativeSwitch.selectByText(data.optString(LEGAL_REPRESENTATIVE), true);

            String placeValue = data.optString(PLACE_BUSINESS, "请选择");
            addressValue.setText(OptionConfig.getOptionLabel(placeOptions, placeValue));
            if (!isUnselected(placeValue))
                addressValue.setTag(placeValue);

            String licenseValueStr = data.optString(BUSINESS_LICENSE_YEARS, "请选择");
            licenseValue.setText(OptionConfig.getOptionLabel(licenseOptions, licenseValueStr));
            if (!isUnselected(licenseValueStr))
                licenseValue.setTag(licenseValueStr);

            String registerValueStr = data.optString(REGISTERED_CAPITAL, "请选择");
            registerMoneyValue.setText(OptionConfig.getOptionLabel(capitalOptions, registerValueStr));
            if (!isUnselected(registerValueStr))
                registerMoneyValue.setTag(registerValueStr);

            String industryValueStr = data.optString(INDUSTRY, "请选择");
            industryValue.setText(OptionConfig.getOptionLabel(industryOptions, industryValueStr));
            if (!isUnselected(industryValueStr))
                industryValue.setTag(industryValueStr);

            String natureValueStr = data.optString(ENTERPRISE_NATURE, "请选择");
            natureValue.setText(OptionConfig.getOptionLabel(natureOptions, natureValueStr));
            if (!isUnselected(natureValueStr))
                natureValue.setTag(natureValueStr);

            String liabilityValueStr = data.optString(ASSET_LIABILITY_RATIO, "请选择");
            liabilityValue.setText(OptionConfig.getOptionLabel(liabilityOptions, liabilityValueStr));
            if (!isUnselected(liabilityValueStr))
                liabilityValue.setTag(liabilityValueStr);

            String watercourse1ValueStr = data.optString(MONTHS_PUBLIC_WATER, "请选择");
            watercourse1Value.setText(OptionConfig.getOptionLabel(watercourse1Options, watercourse1ValueStr));
            if (!isUnselected(watercourse1ValueStr))
                watercourse1Value.setTag(watercourse1ValueStr);

            String watercourse2ValueStr = data.optString(MONTHS_PRIVATE_WATER, "请选择");
            watercourse2Value.setText(OptionConfig.getOptionLabel(watercourse2Options, watercourse2ValueStr));
            if (!isUnselected(watercourse2ValueStr))
                watercourse2Value.setTag(watercourse2ValueStr);

            // Text inputs default to an empty string rather than the placeholder, since they show
            // typed text and carry no tag.
            String turnoverValueStr = data.optString(ANNUAL_TURNOVER, "");
            // A stored "0" is shown as an empty field. For example "0" becomes "", while "0.0" or
            // "12.5" fail the equals check and are shown as they are.
            turnoverValueStr = "0".equals(turnoverValueStr) ? "" : turnoverValueStr;
            turnoverEdit.setText(turnoverValueStr);

            String profitValueStr = data.optString(YEAR_NET_PROFIT, "请选择");
            profitValue.setText(OptionConfig.getOptionLabel(profitOptions, profitValueStr));
            if (!isUnselected(profitValueStr))
                profitValue.setTag(profitValueStr);

            String invoiceValueStr = data.optString(ANNUAL_INVOICE_AMOUNT, "请选择");
            invoiceValue.setText(OptionConfig.getOptionLabel(invoiceOptions, invoiceValueStr));
            if (!isUnselected(invoiceValueStr))
                invoiceValue.setTag(invoiceValueStr);

            String incomeValueStr = data.optString(YEAR_OPERATING_INCOME, "请选择");
            incomeValue.setText(OptionConfig.getOptionLabel(incomeOptions, incomeValueStr));
            if (!isUnselected(incomeValueStr))
                incomeValue.setTag(incomeValueStr);

            // The same "0" rule applies to the name, so a name stored as exactly "0" loads as
            // blank.
            String nameValueStr = data.optString(ENTERPRISE_NAME, "");
            nameValueStr = "0".equals(nameValueStr) ? "" : nameValueStr;
            nameEdit.setText(nameValueStr);

            // The detailed address follows the same rule; it is separate from the PLACE_BUSINESS
            // option shown in addressValue.
            String addressValueStr = data.optString(ENTERPRISE_DETAILED_ADDRESS, "");
            addressValueStr = "0".equals(addressValueStr) ? "" : addressValueStr;
            companyAddressEdit.setText(addressValueStr);

            String typeValueStr = data.optString(ENTERPRISE_TYPE, "请选择");
            typeValue.setText(OptionConfig.getOptionLabel(typeOptions, typeValueStr));
            if (!isUnselected(typeValueStr))
                typeValue.setTag(typeValueStr);

            // The scale input follows the same rule, and its text is sent back under
            // ENTERPRISE_SIZE.
            String scaleValueStr = data.optString(ENTERPRISE_SIZE, "");
            scaleValueStr = "0".equals(scaleValueStr) ? "" : scaleValueStr;
            scaleEdit.setText(scaleValueStr);
        }

        // Runs on every call, including fillForm(null), so each pick refreshes the colour of all
        // thirteen option views. The switch and the four inputs are not recoloured here.
        updateTextColor(shareValue);
        updateTextColor(addressValue);
        updateTextColor(licenseValue);
        updateTextColor(registerMoneyValue);
        updateTextColor(industryValue);
        updateTextColor(natureValue);
        updateTextColor(liabilityValue);
        updateTextColor(watercourse1Value);
        updateTextColor(watercourse2Value);
        updateTextColor(profitValue);
        updateTextColor(invoiceValue);
        updateTextColor(incomeValue);
        updateTextColor(typeValue);
    }

    /**
     * Each option case opens its picker with the field's list, the label currently shown and a
     * title. The listener stores the chosen name as text and value as tag, then calls
     * fillForm(null) only for the colours.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_img:
                finish();
                break;
            case R.id.act_enterprise_share:
                // The shown label, not the tag, is passed as the current choice.
                showOptionDialog(shareOptions, getViewText(shareValue), "选择您的持股比例", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem option) {
                        shareValue.setText(option.getName());
                        // The tag, not the text, is what submitEnterpriseInfo sends for this
                        // field.
                        shareValue.setTag(option.getValue());
                        // Passing null skips all copying from data in fillForm, so only the
                        // updateTextColor calls run.
                        fillForm(null);
                    }
                });
                break;
            // This row picks the business place saved under PLACE_BUSINESS; it does not touch
            // companyAddressEdit.
            case R.id.act_enterprise_address:
                showOptionDialog(placeOptions, getViewText(addressValue), "选择您的企业经营地", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem option) {
                        addressValue.setText(option.getName());
                        addressValue.setTag(option.getValue());
                        fillForm(null);
                    }
                });
                break;
            case R.id.act_enterprise_license:
                showOptionDialog(licenseOptions, getViewText(licenseValue), "选择您的营业执照年限", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem option) {
                        licenseValue.setText(option.getName());
                        licenseValue.setTag(option.getValue());
                        fillForm(null);
                    }
                });
                break;
            case R.id.act_enterprise_register_money:
                showOptionDialog(capitalOptions, getViewText(registerMoneyValue), "选择公司的注册资金", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem option) {
                        registerMoneyValue.setText(option.getName());
                        registerMoneyValue.setTag(option.getValue());
                        fillForm(null);
                    }
                });
                break;
            case R.id.act_enterprise_industry:
                showOptionDialog(industryOptions, getViewText(industryValue), "选择公司所属行业", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem option) {
                        industryValue.setText(option.getName());
                        industryValue.setTag(option.getValue());
                        fillForm(null);
                    }
                });
                break;
            case R.id.act_enterprise_nature:
                showOptionDialog(natureOptions, getViewText(natureValue), "选择企业性质", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem option) {
                        natureValue.setText(option.getName());
                        natureValue.setTag(option.getValue());
                        fillForm(null);
                    }
                });
                break;
            case R.id.act_enterprise_liability:
                showOptionDialog(liabilityOptions, getViewText(liabilityValue), "选择资产负债率", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem option) {
                        liabilityValue.setText(option.getName());
                        liabilityValue.setTag(option.getValue());
                        fillForm(null);
                    }
                });
                break;
            // Public monthly flow, saved under MONTHS_PUBLIC_WATER.
            case R.id.act_enterprise_watercourse1:
                showOptionDialog(watercourse1Options, getViewText(watercourse1Value), "选择月对公流水", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem option) {
                        watercourse1Value.setText(option.getName());
                        watercourse1Value.setTag(option.getValue());
                        fillForm(null);
                    }
                });
                break;
            // Private monthly flow, saved under MONTHS_PRIVATE_WATER.
            case R.id.act_enterprise_watercourse2:
                showOptionDialog(watercourse2Options, getViewText(watercourse2Value), "选择月对私流水", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem option) {
                        watercourse2Value.setText(option.getName());
                        watercourse2Value.setTag(option.getValue());
                        fillForm(null);
                    }
                });
                break;
            case R.id.act_enterprise_profit:
                showOptionDialog(profitOptions, getViewText(profitValue), "选择年净利润", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem option) {
                        profitValue.setText(option.getName());
                        profitValue.setTag(option.getValue());
                        fillForm(null);
                    }
                });
                break;
            case R.id.act_enterprise_invoice:
                showOptionDialog(invoiceOptions, getViewText(invoiceValue), "选择全年开票额", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem option) {
                        invoiceValue.setText(option.getName());
                        invoiceValue.setTag(option.getValue());
                        fillForm(null);
                    }
                });
                break;
            case R.id.act_enterprise_income:
                showOptionDialog(incomeOptions, getViewText(incomeValue), "选择年营业收入", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem option) {
                        incomeValue.setText(option.getName());
                        incomeValue.setTag(option.getValue());
                        fillForm(null);
                    }
                });
                break;
            case R.id.act_enterprise_type:
                showOptionDialog(typeOptions, getViewText(typeValue), "选择企业类型", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem option) {
                        typeValue.setText(option.getName());
                        typeValue.setTag(option.getValue());
                        fillForm(null);
                    }
                });
                break;
            // Saving reads the views as they are at the moment of the click. No field is checked
            // here before the request body is built.
            case R.id.act_enterprise_save_btn:
                submitEnterpriseInfo();
                break;
        }

    }
}
