package com.calrolio.ui.requirementbook;

import android.text.TextUtils;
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
import com.calrolio.ui.requirementbook.base.BaseRequirementBookInfo;
import com.calrolio.ui.requirementbook.base.OptionConfig;
import com.calrolio.util.AppUtils;
import com.calrolio.util.EditTextHelper;
import com.calrolio.util.KeyboardAdjuster;
import com.calrolio.helper.area.AreaDao;
import com.calrolio.util.area.model.CityInfo;
import com.calrolio.view.BottomOptionDialog;
import com.calrolio.view.LoadingDialog;
import com.calrolio.view.SwitchButton;
import com.calrolio.view.pickerview.OptionPicker;
import com.calrino.rx.RxSchedulers;

import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 职业信息相关模块
 */
public class ProfessionalInfoActivity extends BaseRequirementBookInfo implements View.OnClickListener {

    /**
     * Request field names. fillForm reads the response with the same literal names, so renaming
     * one side needs the other changed too.
     */
    public final static String KEY_MONTHLY_INCOME = "monthly_income";//月收入
    public final static String KEY_INCOME_TYPE = "income_type";//收入发放类型
    public final static String KEY_MONTHLY_PUNCH_WAGE = "monthly_punch_wage";//月打卡工资
    public final static String KEY_INCOME_CERTIFICATE = "income_certificate";//收入是否有单位证明
    public final static String KEY_WORKING_HOURS = "working_hours";//工作时长
    public final static String KEY_WORK_PROVINCE = "work_province";//工作地点省
    public final static String KEY_WORK_CITY = "work_city";//工作地点市
    public final static String KEY_COMPANY_TYPE = "company_type";//公司类型
    public final static String KEY_WORK_POSITION = "work_position";//当前职位
    public final static String KEY_FORMAL_ESTABLISHMENT = "formal_establishment";//是否在职并已解除试用期
    public final static String KEY_SOCIAL_SECURITY_INFO = "social_security_info";//社保公积金情况
    public final static String KEY_SOCIAL_SECURITY_TIME = "social_security_time";//社保连续缴纳时间
    public final static String KEY_SOCIAL_SECURITY_MONEY = "social_security_money";//社保月缴纳金额
    public final static String KEY_ACCUMULATION_FUND_TIME = "accumulation_fund_time";//公积金连续缴纳时间
    public final static String KEY_ACCUMULATION_FUND_MONEY = "accumulation_fund_money";//公积金月缴纳金额
    public final static String KEY_COMPANY_NAME = "company_name";//公司名称

    private EditText incomeEdit;//月收入
    private LinearLayout incomeTypeLayout;
    private TextView incomeTypeText;
    private EditText wageEdit;//月打卡工资
    private SwitchButton proveSwitch;//收入证明
    private TextView workingHoursText;//工作时长
    private TextView workPlaceText;//工作地点
    private TextView companyTypeText;//公司类型
    private TextView jobText;//当前职位
    private SwitchButton formalSwitch;//是否在职并已解除试用期
    private TextView socialSecurityText;//社保公积金情况
    private LinearLayout socialSecurityLayout1;//第一行
    private TextView successive1Text;//社保连续缴纳时间
    private EditText monthPay1Edit;//社保月缴纳金额
    private LinearLayout socialSecurityLayout2;//第二行
    private TextView successive2Text;//公积金连续缴纳时间
    private EditText monthPay2Edit;//公积金月缴纳金额
    private EditText companyEdit;//公司名称

    private List<BottomOptionDialog.OptionItem> incomeTypeOptions;
    private List<BottomOptionDialog.OptionItem> workingHoursOptions;
    private List<BottomOptionDialog.OptionItem> companyTypeOptions;
    private List<BottomOptionDialog.OptionItem> jobOptions;
    private List<BottomOptionDialog.OptionItem> socialSecurityOptions;
    private List<BottomOptionDialog.OptionItem> socialSecurityTimeOptions;
    private List<BottomOptionDialog.OptionItem> accumulationFundTimeOptions;
    private OptionPicker<CityInfo> optionPicker;
    /**
     * cities.get(i) holds the cities of provinces.get(i), and the two lists must stay in step.
     */
    public ArrayList<CityInfo> provinces = new ArrayList<>();
    public ArrayList<ArrayList<CityInfo>> cities = new ArrayList<>();
    /**
     * Area codes of the chosen place as strings. "" means none chosen and is sent as it is.
     */
    private String workProvince = "", workCity = "";


    @Override
    public void configureLayout() {
        layoutId = R.layout.activity_professional_info;
        hasTitleBar = true;
    }

    @Override
    protected void initViewsAndData() {
        setImmersive(false);
        KeyboardAdjuster.install(this);
        ((TextView) findView(R.id.titlebar_center_tv)).setText("职业信息");
        findView(R.id.titlebar_left_img).setOnClickListener(this);

        incomeEdit = (EditText) findView(R.id.act_professional_income_edt);
        EditTextHelper.bindClearButton(incomeEdit, findView(R.id.act_professional_income_clear_iv));
        EditTextHelper.bindDecimalInput(incomeEdit);
        findView(R.id.act_professional_type1).setOnClickListener(this);
        incomeTypeText = (TextView) findView(R.id.act_professional_type1_value_tv);
        incomeTypeLayout = (LinearLayout) findView(R.id.act_professional_type1_value);
        wageEdit = (EditText) findView(R.id.act_professional_wage_edt);
        EditTextHelper.bindClearButton(wageEdit, findView(R.id.act_professional_wage_clear_iv));
        EditTextHelper.bindDecimalInput(wageEdit);
        proveSwitch = (SwitchButton) findView(R.id.act_professional_prove_sb);
        findView(R.id.act_professional_workingtime).setOnClickListener(this);
        workingHoursText = (TextView) findView(R.id.act_professional_workingtime_value_tv);
        findView(R.id.act_professional_workingplace).setOnClickListener(this);
        workPlaceText = (TextView) findView(R.id.act_professional_workingplace_value_tv);
        findView(R.id.act_professional_companytype).setOnClickListener(this);
        companyTypeText = (TextView) findView(R.id.act_professional_companytype_value_tv);
        findView(R.id.act_professional_job).setOnClickListener(this);
        jobText = (TextView) findView(R.id.act_professional_job_value_tv);
        formalSwitch = (SwitchButton) findView(R.id.act_professional_formal_sb);
        findView(R.id.act_professional_socialsecurity).setOnClickListener(this);
        socialSecurityText = (TextView) findView(R.id.act_professional_socialsecurity_value_tv);
        socialSecurityLayout1 = (LinearLayout) findView(R.id.act_professional_socialsecurity_value1);
        socialSecurityLayout2 = (LinearLayout) findView(R.id.act_professional_socialsecurity_value2);
        findView(R.id.act_professional_successive1).setOnClickListener(this);
        successive1Text = (TextView) findView(R.id.act_professional_successive1_value_tv);
        monthPay1Edit = (EditText) findView(R.id.act_professional_monthpay1_edt);
        EditTextHelper.bindClearButton(monthPay1Edit, findView(R.id.act_professional_monthpay1_clear_iv));
        EditTextHelper.bindDecimalInput(monthPay1Edit);
        findView(R.id.act_professional_successive2).setOnClickListener(this);
        successive2Text = (TextView) findView(R.id.act_professional_successive2_value_tv);
        monthPay2Edit = (EditText) findView(R.id.act_professional_monthpay2_edt);
        EditTextHelper.bindClearButton(monthPay2Edit, findView(R.id.act_professional_monthpay2_clear_iv));
        EditTextHelper.bindDecimalInput(monthPay2Edit);
        companyEdit = (EditText) findView(R.id.act_professional_company_edt);
        EditTextHelper.bindClearButton(companyEdit, findView(R.id.act_professional_company_clear_iv));
        findView(R.id.act_professional_save_btn).setOnClickListener(this);

        // Order matters here. extraValue must be read before loadProfessionalInfo sends it as
        // common_id. loadData must build the option and area lists before fillForm reads them.
        // This dialog serves the save request.
        loadingDialog = LoadingDialog.createDefault(getContext());
        this.extraValue = readIntentExtra();
        loadData();
        loadProfessionalInfo();
    }

    private void loadProfessionalInfo() {
        // This is a separate dialog instance, not the field used when saving.
        LoadingDialog loadingDialog = LoadingDialog.createDefault(getContext());
        RequestBody requestBody = new RequestParams().put("common_id", extraValue).toRequestBody();
        addDisposable(MyApplication.getApi().getPersonalInfo(requestBody)
                .compose(RxSchedulers.<String>io_main(getContext(), loadingDialog))
                .subscribeWith(new ActivitySubscriber<String>(getContext(), loadingDialog) {
                    @Override
                    protected void onHandleSuccess(String s) {
                        Logger.d("职业信息页面 onHandleSuccess：" + s);
                        // When handleResponse returns true the form is left unchanged.
                        if (ResponseHelper.handleResponse(ProfessionalInfoActivity.this.getContext(), s)) {
                            return;
                        }
                        JSONObject data = ResponseHelper.getData(s);
                        ProfessionalInfoActivity.this.fillForm(data);
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_img:
                finish();
                break;
            case R.id.act_professional_type1://收入发放类型
                showOptionDialog(this.incomeTypeOptions, getViewText(this.incomeTypeText), "选择收入发放类型", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem item) {
                        incomeTypeText.setText(item.getName());
                        incomeTypeText.setTag(item.getValue());

                        // Re-derives visibility and colors, because the income type decides
                        // whether the wage row is shown.
                        fillForm(null);
                    }
                });
                break;
            case R.id.act_professional_workingplace://工作地点
                AppUtils.getNonSystemPackages(getContext());
                // The picker keeps its last selection, so reopening it starts at the stored or
                // last chosen place.
                optionPicker.show();
                break;
            case R.id.act_professional_workingtime://工作时长
                showOptionDialog(this.workingHoursOptions, getViewText(this.workingHoursText), "选择现单位工作时间", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem item) {
                        workingHoursText.setText(item.getName());
                        workingHoursText.setTag(item.getValue());

                        fillForm(null);
                    }
                });
                break;
            case R.id.act_professional_companytype://公司类型
                showOptionDialog(this.companyTypeOptions, getViewText(this.companyTypeText), "选择就职公司类型", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem item) {
                        companyTypeText.setText(item.getName());
                        companyTypeText.setTag(item.getValue());

                        fillForm(null);
                    }
                });
                break;
            case R.id.act_professional_job://当前职位
                showOptionDialog(this.jobOptions, getViewText(this.jobText), "选择当前职位", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem item) {

                        jobText.setText(item.getName());
                        jobText.setTag(item.getValue());

                        fillForm(null);
                    }
                });
                break;
            case R.id.act_professional_socialsecurity://社保公积金情况
                showOptionDialog(this.socialSecurityOptions, getViewText(this.socialSecurityText), "选择社保公积金情况", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem item) {
                        socialSecurityText.setText(item.getName());
                        socialSecurityText.setTag(item.getValue());

                        // The social security choice decides which payment rows are visible, and
                        // fillForm(null) applies that at once.
                        fillForm(null);
                    }
                });
                break;
            case R.id.act_professional_successive1://社保连续缴纳时间
                showOptionDialog(this.socialSecurityTimeOptions, getViewText(this.successive1Text), "选择社保连续缴纳时间", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem item) {
                        successive1Text.setText(item.getName());
                        successive1Text.setTag(item.getValue());

                        fillForm(null);
                    }
                });
                break;
            case R.id.act_professional_successive2://公积金连续缴纳时间
                showOptionDialog(this.accumulationFundTimeOptions, getViewText(this.successive2Text), "选择公积金连续缴纳时间", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem item) {
                        successive2Text.setText(item.getName());
                        successive2Text.setTag(item.getValue());

                        fillForm(null);
                    }
                });
                break;
            case R.id.act_professional_save_btn:
                submitProfessionalInfo();
                break;
        }
    }

    private void submitProfessionalInfo() {
        RequestParams requestParams = new RequestParams()
                .put(RequirementBookFragment.COMMON_ID_KEY, this.extraValue)
                .put(KEY_MONTHLY_INCOME, getViewText(this.incomeEdit))
                .put(KEY_INCOME_TYPE, this.incomeTypeText.getTag());
        // This mirrors the visibility rule in fillForm, so the wage is sent only while its row is
        // shown.
        if ("1".equals(this.incomeTypeText.getTag()) || "2".equals(this.incomeTypeText.getTag())) {
            requestParams.put(KEY_MONTHLY_PUNCH_WAGE, getViewText(this.wageEdit));
        }
        requestParams.put(KEY_INCOME_CERTIFICATE, this.proveSwitch.getSelectedText())
                .put(KEY_WORKING_HOURS, this.workingHoursText.getTag())
                .put(KEY_WORK_PROVINCE, workProvince)
                .put(KEY_WORK_CITY, workCity)
                .put(KEY_COMPANY_TYPE, this.companyTypeText.getTag())
                .put(KEY_WORK_POSITION, this.jobText.getTag());
        requestParams.put(KEY_FORMAL_ESTABLISHMENT, this.formalSwitch.getSelectedText())
                .put(KEY_SOCIAL_SECURITY_INFO, this.socialSecurityText.getTag());
        // This uses the same mapping as the rows in fillForm. "2" sends both payment pairs, "3"
        // only social security and "4" only the housing fund. Other values send none of them, even
        // if the hidden fields still hold text.
        String tag = (String) this.socialSecurityText.getTag();
        if ("2".equals(tag)) {
            requestParams.put(KEY_SOCIAL_SECURITY_TIME, this.successive1Text.getTag());
            requestParams.put(KEY_SOCIAL_SECURITY_MONEY, getViewText(this.monthPay1Edit));
            requestParams.put(KEY_ACCUMULATION_FUND_TIME, this.successive2Text.getTag());
            requestParams.put(KEY_ACCUMULATION_FUND_MONEY, getViewText(this.monthPay2Edit));
        } else if ("3".equals(tag)) {
            requestParams.put(KEY_SOCIAL_SECURITY_TIME, this.successive1Text.getTag());
            requestParams.put(KEY_SOCIAL_SECURITY_MONEY, getViewText(this.monthPay1Edit));
        } else if ("4".equals(tag)) {
            requestParams.put(KEY_ACCUMULATION_FUND_TIME, this.successive2Text.getTag());
            requestParams.put(KEY_ACCUMULATION_FUND_MONEY, getViewText(this.monthPay2Edit));
        }
        requestParams.put(KEY_COMPANY_NAME, getViewText(this.companyEdit));
        RequestBody requestBody = requestParams.toRequestBody();
        addDisposable(MyApplication.getApi().savePersonalInfo(requestBody)
                .compose(RxSchedulers.<String>io_main(getContext(), this.loadingDialog))
                .subscribeWith(new ActivitySubscriber<String>(getContext(), this.loadingDialog) {
                    @Override
                    protected void onHandleSuccess(String s) {
                        Logger.d("提交职业信息 onHandleSuccess：" + s);
                        // When handleResponse returns true, no tip is shown and the activity stays
                        // open.
                        if (ResponseHelper.handleResponse(ProfessionalInfoActivity.this.getContext(), s)) {
                            return;
                        }
                        JSONObject data = ResponseHelper.getData(s);
                        // The server's resultInfo is shown when present, otherwise the default
                        // text. Clicking the tip finishes the activity.
                        ProfessionalInfoActivity.this.showMessageDialog(data.optString("resultInfo", "保存成功!"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ProfessionalInfoActivity.this.finish();
                            }
                        }, false);
                    }
                }));
    }

    /**
     * With data, every field is filled from the server response. With null, only visibility and
     * colors are re-derived from the current state.
     */
    private void fillForm(JSONObject data) {
        if (data != null) {
            String monthly_income = data.optString("monthly_income", "");
            // The server gives an unset amount as "0". It is shown as an empty field instead of a
            // zero, and saving then sends "".
            if ("0".equals(monthly_income)) {
                monthly_income = "";
            }
            incomeEdit.setText(monthly_income);
            // A missing key falls back to the placeholder label. When isUnselected reports the
            // value as unselected, the tag is left as it was, which is null on the first load.
            String income_type = data.optString("income_type", "请选择");
            incomeTypeText.setText(OptionConfig.getOptionLabel(incomeTypeOptions, income_type));
            if (!isUnselected(income_type)) {
                incomeTypeText.setTag(income_type);
            }
            String monthly_punch_wage = data.optString("monthly_punch_wage", "");
            if ("0".equals(monthly_punch_wage)) {
                monthly_punch_wage = "";
            }
            wageEdit.setText(monthly_punch_wage);
            proveSwitch.selectByText(data.optString("income_certificate"), false);
            String working_hours = data.optString("working_hours", "请选择");
            workingHoursText.setText(OptionConfig.getOptionLabel(workingHoursOptions, working_hours));
            if (!isUnselected(working_hours)) {
                workingHoursText.setTag(working_hours);
            }

            // These are area codes. An empty value and "0" both mean no place has been chosen.
            workProvince = data.optString("work_province", "");
            if (TextUtils.isEmpty(workProvince) || "0".equals(workProvince)) {
                workProvince = "";
            }
            workCity = data.optString("work_city", "");
            if (TextUtils.isEmpty(workCity) || "0".equals(workCity)) {
                workCity = "";
            }
            // buildRegionName needs a name for both codes. If it returns "", both codes are
            // dropped so a half-known place is neither shown nor submitted.
            String regionName = buildRegionName(workProvince, workCity);
            if (TextUtils.isEmpty(regionName)) {
                workProvince = "";
                workCity = "";
                workPlaceText.setText("请选择");
            } else {
                workPlaceText.setText(regionName);
            }
            int provinceIndex = OptionConfig.indexOfCity(provinces, workProvince);
            // cities runs parallel to provinces, so the city is looked up in the list at the
            // province's index.
            int cityIndex = OptionConfig.indexOfCity(cities.get(provinceIndex), workCity);
            if (optionPicker != null) {
                optionPicker.setSelectOptions(provinceIndex, cityIndex);
            }

            String company_type = data.optString("company_type", "请选择");
            companyTypeText.setText(OptionConfig.getOptionLabel(companyTypeOptions, company_type));
            if (!isUnselected(company_type)) {
                companyTypeText.setTag(company_type);
            }
            String work_position = data.optString("work_position", "请选择");
            jobText.setText(OptionConfig.getOptionLabel(jobOptions, work_position));
            if (!isUnselected(work_position)) {
                jobText.setTag(work_position);
            }
            formalSwitch.selectByText(data.optString("formal_establishment"), true);
            String social_security_info = data.optString("social_security_info", "请选择");
            socialSecurityText.setText(OptionConfig.getOptionLabel(socialSecurityOptions, social_security_info));
            if (!isUnselected(social_security_info)) {
                socialSecurityText.setTag(social_security_info);
            }
            String social_security_time = data.optString("social_security_time", "请选择");
            successive1Text.setText(OptionConfig.getOptionLabel(socialSecurityTimeOptions, social_security_time));
            if (!isUnselected(social_security_time)) {
                successive1Text.setTag(social_security_time);
            }
            String social_security_money = data.optString("social_security_money", "");
            if ("0".equals(social_security_money)) {
                social_security_money = "";
            }
            monthPay1Edit.setText(social_security_money);
            String accumulation_fund_time = data.optString("accumulation_fund_time", "请选择");
            successive2Text.setText(OptionConfig.getOptionLabel(accumulationFundTimeOptions, accumulation_fund_time));
            if (!isUnselected(accumulation_fund_time)) {
                successive2Text.setTag(accumulation_fund_time);
            }
            String accumulation_fund_money = data.optString("accumulation_fund_money", "");
            if ("0".equals(accumulation_fund_money)) {
                accumulation_fund_money = "";
            }
            monthPay2Edit.setText(accumulation_fund_money);
            String company_name = data.optString("company_name", "");
            if ("0".equals(company_name)) {
                company_name = "";
            }
            companyEdit.setText(company_name);
        }

        // Everything below runs on every call, including fillForm(null) after each picker choice.
        // Row visibility and text colors therefore follow the current tags, not the server data.
        // Tags hold option values and texts hold labels.
        String tag = (String) incomeTypeText.getTag();
        // Income types "1" and "2" are the only ones that show the punch wage row.
        // submitProfessionalInfo sends the wage for the same two values, so change both places
        // together.
        if ("1".equals(tag) || "2".equals(tag)) {
            incomeTypeLayout.setVisibility(View.VISIBLE);
        } else {
            incomeTypeLayout.setVisibility(View.GONE);
        }
        String socialSecurityTag = (String) socialSecurityText.getTag();
        // "2" shows both payment rows, "3" only the social security row and "4" only the housing
        // fund row. Any other value, including no tag, hides both. submitProfessionalInfo sends
        // the matching fields for the same values.
        if ("2".equals(socialSecurityTag)) {
            socialSecurityLayout1.setVisibility(View.VISIBLE);
            socialSecurityLayout2.setVisibility(View.VISIBLE);
        } else if ("3".equals(socialSecurityTag)) {
            socialSecurityLayout1.setVisibility(View.VISIBLE);
            socialSecurityLayout2.setVisibility(View.GONE);
        } else if ("4".equals(socialSecurityTag)) {
            socialSecurityLayout1.setVisibility(View.GONE);
            socialSecurityLayout2.setVisibility(View.VISIBLE);
        } else {
            socialSecurityLayout1.setVisibility(View.GONE);
            socialSecurityLayout2.setVisibility(View.GONE);
        }

        updateTextColor(incomeTypeText);
        updateTextColor(workingHoursText);
        updateTextColor(workPlaceText);
        updateTextColor(companyTypeText);
        updateTextColor(jobText);
        updateTextColor(socialSecurityText);
        updateTextColor(successive1Text);
        updateTextColor(successive2Text);
    }

    /**
     * Returns the "province,city" names for two area codes, or "" when either name is empty.
     */
    private String buildRegionName(String provinceValue, String cityValue) {
        Logger.d("provinceValue:" + provinceValue + ",cityValue:" + cityValue);
        AreaDao areaDao = new AreaDao();
        String provinceName = areaDao.findById(provinceValue).getName();
        String cityName = areaDao.findById(cityValue).getName();
        // One DAO serves both lookups and is closed only after the second query.
        areaDao.close();
        Logger.d("provinceName:" + provinceName + ",cityName:" + cityName);
        // Both names are required. For example, names "A" and "B" give "A,B", while an empty city
        // name gives "".
        if (!TextUtils.isEmpty(provinceName) && !TextUtils.isEmpty(cityName)) {
            return provinceName + "," + cityName;
        }
        return "";
    }

    @Override
    public void loadData() {
        incomeTypeOptions = OptionConfig.getOptions("income_type");
        workingHoursOptions = OptionConfig.getOptions("working_hours");
        companyTypeOptions = OptionConfig.getOptions("company_type");
        jobOptions = OptionConfig.getOptions("work_position");
        socialSecurityOptions = OptionConfig.getOptions("social_security_info");
        socialSecurityTimeOptions = OptionConfig.getOptions("social_security_time");
        accumulationFundTimeOptions = OptionConfig.getOptions("accumulation_fund_time");
        // addAll appends, so a second loadData call would duplicate every province and city. It
        // runs once, from initViewsAndData.
        this.provinces.addAll(MyApplication.getInstance().getItems());
        this.cities.addAll(MyApplication.getInstance().getGroups());
        optionPicker = new OptionPicker<>(this);
        // This must run after provinces and cities are filled, because the picker is built from
        // both lists.
        optionPicker.setPicker(this.provinces, this.cities, true);
        optionPicker.setTitle("选择工作所在地");
        optionPicker.setCyclic(false, false, false);
        // The first province and city stay selected until fillForm moves the selection to the
        // stored place.
        optionPicker.setSelectOptions(0, 0, 0);
        optionPicker.setOnOptionsSelectListener(new OptionPicker.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // options1 indexes provinces and option2 the city list of that province. options3
                // is unused because only provinces and cities are given to the picker.
                String tx = ProfessionalInfoActivity.this.provinces.get(options1) + ","
                        + ProfessionalInfoActivity.this.cities.get(options1).get(option2);
                workPlaceText.setText(tx);

                // Codes are kept as strings, in the same form fillForm stores and
                // submitProfessionalInfo sends.
                workProvince = "" + ProfessionalInfoActivity.this.provinces.get(options1).getCode();
                workCity = "" + ProfessionalInfoActivity.this.cities.get(options1).get(option2).getCode();
                // Null data skips the server fields and only refreshes visibility and colors,
                // which here recolors the place text.
                fillForm(null);
            }
        });
    }


}
