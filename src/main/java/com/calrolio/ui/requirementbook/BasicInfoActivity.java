/*
 * Shows and edits a user's basic-information form, loading saved values from the server and
 * posting edited ones back. initViewsAndData binds the views, reads the common id from the intent,
 * fills the shared province/city/district lists, builds two region pickers and then requests saved
 * data. The response goes to showBasicInfo, which fills the fields, turns region codes into names
 * and presets the pickers. Choice fields keep their shown label as text and their submitted value
 * as the view tag, while region fields keep their codes in string fields. Each dialog or picker
 * choice calls showBasicInfo(null) to recolor the labels, and the save button posts everything and
 * closes the screen after the result dialog.
 */
package com.calrolio.ui.requirementbook;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.calrolio.MyApplication;
import com.calrolio.R;
import com.calrolio.util.AppUtils;
import com.calrolio.util.EditTextHelper;
import com.calrolio.helper.area.AreaDao;
import com.calrolio.util.area.model.CityInfo;
import com.calrolio.net.ActivitySubscriber;
import com.calrolio.net.RequestParams;
import com.calrolio.net.ResponseHelper;
import com.calrolio.ui.requirementbook.base.BaseRequirementBookInfo;
import com.calrolio.ui.requirementbook.base.OptionConfig;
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
 * 需求登记册 - 基本信息
 */

public class BasicInfoActivity extends BaseRequirementBookInfo implements View.OnClickListener {
    //基本信息:姓名
    public static final String KEY_REAL_NAME = "real_name";
    //基本信息:年龄
    public static final String KEY_AGE = "age";
    //基本信息:性别
    public static final String KEY_GENDER = "gender";
    //基本信息:学历
    public static final String KEY_EDUCATION = "education";
    //基本信息:婚姻
    public static final String KEY_MARRIAGE = "marriage";
    //基本信息:居住时长
    public static final String KEY_LIVE_DURATION = "live_duration";
    //基本信息:身份证
    public static final String KEY_IDCARD = "idcard";
    //基本信息:身份
    public static final String KEY_IDENTITY_TYPE = "identity_type";
    //基本信息:手机
    public static final String KEY_MOBILE = "mobile";

    //基本信息:证件所在地(省)
    public static final String KEY_REGISTER_PROVINCE = "register_province";
    //基本信息:证件所在地(市)
    public static final String KEY_REGISTER_CITY = "register_city";
    //基本信息:证件所在地(区)
    public static final String KEY_REGISTER_AREA = "register_area";

    //基本信息:居住地(省)
    public static final String KEY_PROVINCE = "province";
    //基本信息:居住地(市)
    public static final String KEY_CITY = "city";
    //基本信息:居住地(区)
    public static final String KEY_AREA = "area";


    /**
     * Free-text inputs are submitted from their current text through getViewText.
     */
    private EditText nameEdit; //姓名
    private EditText ageEdit; //年龄
    /**
     * Set from the loaded gender text and read back with getSelectedText when submitting.
     */
    private SwitchButton genderSwitch; //性别
    /**
     * Choice labels show the option name or the "请选择" placeholder, and their tag holds the option
     * value that submitBasicInfo sends.
     */
    private TextView educationText; //学历

    private TextView marriageText; //婚姻
    private TextView liveText; //居住地
    private TextView liveDurationText; //居住时长
    private TextView registerText; //户籍
    private EditText idCardEdit; //身份证号
    private TextView identityText; //身份
    private EditText phoneEdit; //手机号码

    /**
     * Both pickers are built over the same provinces, cities and areas lists. cities.get(p) holds
     * the cities of province p, and areas.get(p).get(c) holds the districts of city c in province
     * p.
     */
    private OptionPicker<CityInfo> registerPicker;
    private OptionPicker<CityInfo> livePicker; //居住地

    /**
     * Filled by loadData from OptionConfig using the same keys as the JSON fields. They feed the
     * selection dialogs and also map a saved value to its label.
     */
    private List<BottomOptionDialog.OptionItem> educationOptions;
    private List<BottomOptionDialog.OptionItem> marriageOptions;
    private List<BottomOptionDialog.OptionItem> liveDurationOptions;
    private List<BottomOptionDialog.OptionItem> identityOptions;


    // picker中的省列表
    public ArrayList<CityInfo> provinces = new ArrayList<>();

    // picker中的市的列表
    public ArrayList<ArrayList<CityInfo>> cities = new ArrayList<>();
    // picker中的地区列表
    public ArrayList<ArrayList<ArrayList<CityInfo>>> areas = new ArrayList<>();


    //证件所在地(省)
    private String registerProvince;
    //证件所在地(市)
    private String registerCity;
    //证件所在地(区)
    private String registerArea;

    //居住地(省)
    private String province;
    //居住地(市)
    private String city;
    //居住地(区)
    private String area;


    @Override
    public void configureLayout() {
        // Only sets the layout resource and asks for a title bar; the views are looked up later in
        // initViewsAndData.
        layoutId = R.layout.activity_basic_info;
        hasTitleBar = true;
    }

    @Override
    protected void initViewsAndData() {
        // The steps below run in order. Views are bound, then extraValue is read, then option
        // lists and pickers are built, and only then is the request started. The request body
        // needs extraValue, and the response handler indexes the region lists and option lists.
        setImmersive(false);
        TextView titleText = (TextView) findView(R.id.titlebar_center_tv);
        titleText.setText("基本信息");
        // The back image is routed to onClick, which finishes the activity.
        findView(R.id.titlebar_left_img).setOnClickListener(this);

        nameEdit = (EditText) findView(R.id.act_basic_name_edt);
        ageEdit = (EditText) findView(R.id.act_basic_age_edt);
        genderSwitch = (SwitchButton) findView(R.id.act_basic_sex_sb);

        findView(R.id.act_basic_education).setOnClickListener(this);
        educationText = (TextView) findView(R.id.act_basic_education_value_tv);

        findView(R.id.act_basic_marriage).setOnClickListener(this);
        marriageText = (TextView) findView(R.id.act_basic_marriage_value_tv);

        findView(R.id.act_basic_live).setOnClickListener(this);
        liveText = (TextView) findView(R.id.act_basic_live_value_tv);

        findView(R.id.act_basic_live_duration).setOnClickListener(this);
        liveDurationText = (TextView) findView(R.id.act_basic_live_duration_value_tv);

        findView(R.id.act_basic_koseki).setOnClickListener(this);
        registerText = (TextView) findView(R.id.act_basic_koseki_value_tv);


        idCardEdit = (EditText) findView(R.id.act_basic_id_card_edt);
        //键盘弹出时平移窗口
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        //输入字符时显示清除按钮,清除按钮的逻辑事件处理
        EditTextHelper.bindClearButton(idCardEdit, findView(R.id.act_basic_id_card_clear_iv));


        phoneEdit = (EditText) findView(R.id.act_basic_phone_edt);

        findView(R.id.act_basic_identity).setOnClickListener(this);
        identityText = (TextView) findView(R.id.act_basic_identity_value_tv);


        findView(R.id.act_basic_save_btn).setOnClickListener(this);


        //读取页面传入的值
        extraValue = readIntentExtra();


        //初始化picker选择器
        initPickers();
        //加载基本信息
        loadBasicInfo();

    }



    @Override
    public void loadData() {
        // Each key selects one option list. initPickers calls this first, so the lists exist
        // before showBasicInfo maps saved values to labels.
        educationOptions = OptionConfig.getOptions(KEY_EDUCATION); //学历
        marriageOptions = OptionConfig.getOptions(KEY_MARRIAGE); //婚姻
        liveDurationOptions = OptionConfig.getOptions(KEY_LIVE_DURATION); //居住时长
        identityOptions = OptionConfig.getOptions(KEY_IDENTITY_TYPE); //身份
    }



    //初始化picker选择器
    private void initPickers() {
        // The region lists are copied from the application instance, so both pickers and the index
        // lookups in showBasicInfo read the same data.
        loadData();
        provinces.addAll(MyApplication.getInstance().getItems()); //获取picker中的省列表
        cities.addAll(MyApplication.getInstance().getGroups());
        areas.addAll(MyApplication.getInstance().getNestedGroups());

        registerPicker = new OptionPicker<>(this); //户籍
        registerPicker.setPicker(provinces, cities, areas, true);
        registerPicker.setTitle("选择户籍所在地");
        registerPicker.setCyclic(false, false, false);
        // Starts on the first province, city and district until saved data moves the selection.
        registerPicker.setSelectOptions(0, 0, 0);
        registerPicker.setOnOptionsSelectListener(new OptionPicker.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int optionsFir, int optionsSec, int optionsThir) {
                // The picker reports three indices into the nested lists. The label joins the
                // three entries' string forms with commas, while the codes, not the names, are
                // kept for submission.
                String address = provinces.get(optionsFir)+ ","
                        + cities.get(optionsFir).get(optionsSec) + ","
                        + areas.get(optionsFir).get(optionsSec).get(optionsThir);

                registerText.setText(address);
                registerProvince = provinces.get(optionsFir).getCode() + "";
                registerCity = cities.get(optionsFir).get(optionsSec).getCode() + "";
                registerArea = areas.get(optionsFir).get(optionsSec).get(optionsThir).getCode() + "";

                // Passing null skips the data-filling block and only recolors the labels, so the
                // new region appears in the title color.
                showBasicInfo(null);
            }
        });


        livePicker = new OptionPicker<>(this);  //居住地
        livePicker.setPicker(provinces, cities, areas, true);
        livePicker.setTitle("选择居住地");
        livePicker.setCyclic(false, false, false);
        livePicker.setSelectOptions(0, 0, 0);
        livePicker.setOnOptionsSelectListener(new OptionPicker.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int optionsFir, int optionsSec, int optionsThir) {
                // Same steps as the register picker, but writes the residence label and the
                // province, city and area codes.
                String address = provinces.get(optionsFir)+ ","
                        + cities.get(optionsFir).get(optionsSec) + ","
                        + areas.get(optionsFir).get(optionsSec).get(optionsThir);

                liveText.setText(address);
                province = provinces.get(optionsFir).getCode() + "";
                city = cities.get(optionsFir).get(optionsSec).getCode() + "";
                area = areas.get(optionsFir).get(optionsSec).get(optionsThir).getCode() + "";

                showBasicInfo(null);
            }
        });

    }


    /**
     * Looks up each code's name through a new AreaDao, which is closed before returning. With
     * names A, B and C the result is "A,B,C". If any name is empty the result is an empty string,
     * which callers treat as no saved region.
     */
    private String getRegionName(String provinceCode, String cityCode, String areaCode) {
        String result = "";
        Logger.d("provinceValue:" + provinceCode + ",cityValue:" + cityCode + ",areaValue:" + areaCode);
        String provinceValue = "";
        String cityValue = "";
        String areaValue = "";
        AreaDao areaDao = new AreaDao();

        provinceValue = areaDao.findById(provinceCode).getName();
        cityValue = areaDao.findById(cityCode).getName();
        areaValue = areaDao.findById(areaCode).getName();
        areaDao.close();
        Logger.d("provinceName:" + provinceValue + ",cityName:" + cityValue + ",areaName:" + areaValue);
        if (!TextUtils.isEmpty(provinceValue) && !TextUtils.isEmpty(cityValue) && !TextUtils.isEmpty(areaValue)) {
            result = provinceValue + "," + cityValue + "," + areaValue;
        }
        return result;
    }

    /**
     * 加载基本信息
     */
    private void loadBasicInfo() {
        LoadingDialog loadingDialog = LoadingDialog.createDefault(getContext());
        // The load request sends only the common id read from the intent.
        RequestBody requestBody = new RequestParams()
                .put("common_id", extraValue)
                .toRequestBody();
        addDisposable(MyApplication.getApi().getBasicInfo(requestBody)
                .compose(RxSchedulers.<String>io_main(getContext(), loadingDialog))
                .subscribeWith(new ActivitySubscriber<String>(getContext(), loadingDialog) {

                    @Override
                    protected void onHandleSuccess(String responseStr) {
                        Logger.d("基本信息页面 onHandleSuccess：" + responseStr);
                        // When handleResponse returns true the response is not read further, so no
                        // field is filled.
                        if (ResponseHelper.handleResponse(BasicInfoActivity.this.getContext(), responseStr)) {
                            return;
                        }
                        // A null or empty data object skips the filling block in showBasicInfo but
                        // still refreshes the label colors.
                        JSONObject jsonObject = ResponseHelper.getData(responseStr);
                        showBasicInfo(jsonObject);
                    }
                }));
    }


    /**
     * 显示数据
     */
    private void showBasicInfo(JSONObject data) {
        // Every selection callback passes null, so this block only runs for server data; the color
        // refresh below it runs in both cases.
        if (data != null && data.length() != 0) {
            //姓名
            nameEdit.setText(data.optString(KEY_REAL_NAME));
            //年龄
            ageEdit.setText(data.optString(KEY_AGE));
            //性别
            String sex = data.optString(KEY_GENDER, "男");
            // A missing gender falls back to the default string above before the switch is set.
            genderSwitch.setSelect(sex);

            //学历
            bindOptionView(data, KEY_EDUCATION, educationOptions, educationText);
            //婚姻
            bindOptionView(data, KEY_MARRIAGE, marriageOptions, marriageText);
            //居住时长
            String liveDurationStr = data.optString(KEY_LIVE_DURATION, "请选择");
            // A missing duration falls back to the placeholder text. The tag is set only for a
            // real selection, so the placeholder is never stored as a value.
            liveDurationText.setText(OptionConfig.getOptionLabel(liveDurationOptions, liveDurationStr));
            if (!isUnselected(liveDurationStr)) {
                liveDurationText.setTag(liveDurationStr);
            }
            //身份证号
            idCardEdit.setText(data.optString(KEY_IDCARD));

            //身份类型
            bindOptionView(data, KEY_IDENTITY_TYPE, identityOptions, identityText);

            //手机
            phoneEdit.setText(data.optString(KEY_MOBILE, "手机号获取失败"));


            //证件所在地(省)
            registerProvince = data.optString(KEY_REGISTER_PROVINCE);
            //证件所在地(市)
            registerCity = data.optString(KEY_REGISTER_CITY);
            //证件所在地(区)
            registerArea = data.optString(KEY_REGISTER_AREA);

            // If any of the three names cannot be resolved, the codes are cleared. The form then
            // shows the placeholder and submits empty codes rather than unmatched ones.
            String addressStr = getRegionName(registerProvince, registerCity, registerArea);
            if (TextUtils.isEmpty(addressStr)) {
                registerProvince = "";
                registerCity = "";
                registerArea = "";
                registerText.setText("请选择");
            } else {
                registerText.setText(addressStr);
            }


            // Indices are found province first, because the city list is picked by the province
            // index and the district list by both. The result presets the picker on the saved
            // region.
            int optionsFir = OptionConfig.indexOfCity(provinces, registerProvince);
            int optionsSec = OptionConfig.indexOfCity(cities.get(optionsFir), registerCity);
            int optionsThir = OptionConfig.indexOfCity(areas.get(optionsFir).get(optionsSec), registerArea);
            if (registerPicker != null) {
                registerPicker.setSelectOptions(optionsFir, optionsSec, optionsThir);
            }


            //居住地(省)
            province = data.optString(KEY_PROVINCE);
            //居住地(市)
            city = data.optString(KEY_CITY);
            //居住地(区)
            area = data.optString(KEY_AREA);



            // Same resolution as for the register region, applied to the residence codes.
            String liveregionValueStr = getRegionName(province, city, area);
            if (TextUtils.isEmpty(liveregionValueStr)) {
                province = "";
                city = "";
                area = "";
                liveText.setText("请选择");
            } else {
                liveText.setText(liveregionValueStr);
            }


            // Reuses the index variables to preset the residence picker, in the same province,
            // city, district order.
            optionsFir = OptionConfig.indexOfCity(provinces, province);
            optionsSec = OptionConfig.indexOfCity(cities.get(optionsFir), city);
            optionsThir = OptionConfig.indexOfCity(areas.get(optionsFir).get(optionsSec), area);
            if (livePicker != null) {
                livePicker.setSelectOptions(optionsFir, optionsSec, optionsThir);
            }


        }


        //设置view的颜色
        if (!"请选择".equals(educationText.getText().toString())) {
            // A label gets the title color when it shows anything but the placeholder, and the
            // hint color otherwise. The same check repeats for each choice label below, on every
            // call, including the null refresh calls.
            educationText.setTextColor(ContextCompat.getColor(getContext(), R.color.black_font_title_color));
        } else {
            educationText.setTextColor(ContextCompat.getColor(getContext(), R.color.black_font_hint_color));
        }

        if (!"请选择".equals(marriageText.getText().toString())) {
            marriageText.setTextColor(ContextCompat.getColor(getContext(), R.color.black_font_title_color));
        } else {
            marriageText.setTextColor(ContextCompat.getColor(getContext(), R.color.black_font_hint_color));
        }

        if (!"请选择".equals(liveText.getText().toString())) {
            liveText.setTextColor(ContextCompat.getColor(getContext(), R.color.black_font_title_color));
        } else {
            liveText.setTextColor(ContextCompat.getColor(getContext(), R.color.black_font_hint_color));
        }

        if (!"请选择".equals(liveDurationText.getText().toString())) {
            liveDurationText.setTextColor(ContextCompat.getColor(getContext(), R.color.black_font_title_color));
        } else {
            liveDurationText.setTextColor(ContextCompat.getColor(getContext(), R.color.black_font_hint_color));
        }

        if (!"请选择".equals(registerText.getText().toString())) {
            registerText.setTextColor(ContextCompat.getColor(getContext(), R.color.black_font_title_color));
        } else {
            registerText.setTextColor(ContextCompat.getColor(getContext(), R.color.black_font_hint_color));
        }

        if (!"请选择".equals(identityText.getText().toString())) {
            identityText.setTextColor(ContextCompat.getColor(getContext(), R.color.black_font_title_color));
        } else {
            identityText.setTextColor(ContextCompat.getColor(getContext(), R.color.black_font_hint_color));
        }
    }






    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_left_img:
                finish();
                break;
            case R.id.act_basic_education:
                // The options and the current label text go to showOptionDialog. A choice stores
                // its name as text and its value as tag, then recolors through
                // showBasicInfo(null). The marriage, duration and identity cases below follow the
                // same pattern.
                showOptionDialog(educationOptions, getViewText(educationText), "选择您的学历", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem optionItem) {
                        educationText.setText(optionItem.getName());
                        // The tag, not the text, is what submitBasicInfo sends.
                        educationText.setTag(optionItem.getValue());

                        showBasicInfo(null);
                    }
                });
                break;
            case R.id.act_basic_marriage:
                showOptionDialog(marriageOptions, getViewText(marriageText), "选择您的婚姻状况", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem optionItem) {
                        marriageText.setText(optionItem.getName());
                        marriageText.setTag(optionItem.getValue());

                        showBasicInfo(null);
                    }
                });
                break;
            case R.id.act_basic_live_duration:
                showOptionDialog(liveDurationOptions, getViewText(liveDurationText), "选择您的居住时长", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem optionItem) {
                        liveDurationText.setText(optionItem.getName());
                        liveDurationText.setTag(optionItem.getValue());

                        showBasicInfo(null);
                    }
                });
                break;
            case R.id.act_basic_identity:
                showOptionDialog(identityOptions, getViewText(identityText), "选择您的身份", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem optionItem) {
                        identityText.setText(optionItem.getName());
                        identityText.setTag(optionItem.getValue());

                        showBasicInfo(null);

                    }
                });
                break;
            case R.id.act_basic_koseki: //户籍
                // Hides the soft keyboard before the picker opens.
                AppUtils.hideKeyboard(getContext());
                // registerPicker is created in initPickers during initViewsAndData, so it exists before
                // any click.
                registerPicker.show();
                break;
            case R.id.act_basic_live:
              AppUtils.hideKeyboard(getContext());
                livePicker.show();
                break;
            case R.id.act_basic_save_btn:
                submitBasicInfo();
                break;


        }
    }


    /**
     * 提交基本信息
     */
    private void submitBasicInfo() {
        String identityStr = getViewText(identityText);
        // Identity is the only field checked before sending. It needs a non-empty label that is
        // not the placeholder, and a tag, so a label without a value also fails. Other choice tags
        // may still be null when never chosen.
        if (TextUtils.isEmpty(identityStr) || "请选择".equals(identityStr) || identityText.getTag() == null) {
            showToast("请先选择您的身份!");
            return;
        }


        // Choice fields send their tags, region fields their stored codes, and text fields their
        // current text.
        RequestBody requestBody = new RequestParams()
                .put(RequirementBookFragment.COMMON_ID_KEY, extraValue)
                .put(KEY_REAL_NAME, getViewText(nameEdit))
                .put(KEY_GENDER, genderSwitch.getSelectedText())
                .put(KEY_AGE, getViewText(ageEdit))
                .put(KEY_EDUCATION, educationText.getTag())
                .put(KEY_MARRIAGE, marriageText.getTag())
                .put(KEY_LIVE_DURATION, liveDurationText.getTag())
                .put(KEY_IDENTITY_TYPE, identityText.getTag())


                .put(KEY_REGISTER_PROVINCE, registerProvince)
                .put(KEY_REGISTER_CITY, registerCity)
                .put(KEY_REGISTER_AREA, registerArea)

                .put(KEY_PROVINCE, province)
                .put(KEY_CITY, city)
                .put(KEY_AREA, area)

                .put(KEY_MOBILE, getViewText(phoneEdit))
                .put(KEY_IDCARD, getViewText(idCardEdit))

                .toRequestBody();

        addDisposable(MyApplication.getApi().saveBasicInfo(requestBody)
                .compose(RxSchedulers.<String>io_main(getContext(), loadingDialog))
                .subscribeWith(new ActivitySubscriber<String>(getContext(), loadingDialog) {

                    @Override
                    protected void onHandleSuccess(String responseStr) {
                        Logger.d("提交基本信息 onHandleSuccess：" + responseStr);
                        // As when loading, a true result from handleResponse stops here, so
                        // neither the dialog nor finish happens.
                        if (ResponseHelper.handleResponse(BasicInfoActivity.this.getContext(), responseStr)) {
                            return;
                        }

                        JSONObject jsonObject = ResponseHelper.getData(responseStr);
                        // Shows the server's resultInfo text when present, otherwise a default
                        // success message. Closing the dialog finishes the activity.
                        String desc = jsonObject.optString("resultInfo", "保存成功!");
                        BasicInfoActivity.this.showMessageDialog(desc, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        }, false);
                    }
                }));
    }
}
