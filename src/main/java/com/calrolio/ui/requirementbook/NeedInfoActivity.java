/*
 * Edits one requirement-book record's loan need: amount, term, city, date of use, two rates, and
 * three choices picked from bottom option dialogs (purpose, repayment source, urgency). Setup
 * binds the views, builds the date picker and loads the option lists. It then fetches the stored
 * record by the intent's common_id, and fillForm copies that record into the views. Each later
 * change (a dialog pick, a city result or a date set) writes into a view tag, selectedCity or
 * borrowTime and calls fillForm(null) to redraw the date, city and text colours. Saving checks
 * amount and term, posts every field under the key constants and closes the screen after the
 * server's message is dismissed.
 */
package com.calrolio.ui.requirementbook;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.jzxiang.pickerview.TimePickerDialog;
import com.calrolio.MyApplication;
import com.calrolio.R;
import com.calrolio.helper.area.AreaDao;
import com.calrolio.util.area.model.CityInfo;
import com.calrolio.net.ActivitySubscriber;
import com.calrolio.net.RequestParams;
import com.calrolio.net.ResponseHelper;
import com.calrolio.ui.requirementbook.base.BaseRequirementBookInfo;
import com.calrolio.ui.requirementbook.base.OptionConfig;
import com.calrolio.util.AppUtils;
import com.calrolio.util.EditTextHelper;
import com.calrolio.util.TimeUtil;
import com.calrolio.view.BottomOptionDialog;
import com.calrolio.view.LoadingDialog;
import com.calrino.rx.RxSchedulers;

import okhttp3.RequestBody;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Description : 需求信息
 */
public class NeedInfoActivity extends BaseRequirementBookInfo implements View.OnClickListener
,com.jzxiang.pickerview.listener.OnDateSetListener {

    //借款用途
    public static final String BORROW_USE_KEY = "borrow_use";
    //还款来源
    public static final String BORROW_PAYMENT_KEY = "borrow_payment";
    //需求紧急度
    public static final String DEMAND_URGENCY_KEY = "demand_urgency";

    //借款金额
    public static final String BORROW_MONEY_KEY = "borrow_money";
    //借款期限
    public static final String BORROW_TERM_KEY = "borrow_term";
    //贷款城市
    public static final String BORROW_CITY_KEY = "borrow_city";
    //用款时间
    public static final String BORROW_TIME_KEY = "borrow_time";
    //利率
    public static final String BORROW_RATE_KEY = "borrow_rate";
    //利率
    public static final String BORROW_INTEREST_RATE_KEY = "borrow_interest_rate";

    /**
     * Option lists for the three choice rows, filled by loadData from OptionConfig; they feed the
     * dialogs and turn stored values back into labels in fillForm.
     */
    private List<BottomOptionDialog.OptionItem> puposeOptions;
    private List<BottomOptionDialog.OptionItem> sourceOptions;
    private List<BottomOptionDialog.OptionItem> emergencyOptions;


    /**
     * amountEdit and both rate fields accept decimal input, while durationEdit only gets a clear
     * button.
     */
    private EditText amountEdit,durationEdit,rate1Edit,rate2Edit;

    /**
     * Starts as an empty CityInfo and is never replaced, only filled in from the server record or
     * from the location picker result.
     */
    private CityInfo selectedCity = new CityInfo();
    /**
     * Chosen date of use as whole seconds since the epoch, in decimal text; an empty string means
     * no date, and fillForm multiplies it by 1000 to display it.
     */
    private String borrowTime = "";

    /**
     * Each choice row keeps the shown label as its text and the option value as its tag; only the
     * tag is sent on save, and the text "请选择" marks an empty row for colouring.
     */
    private TextView cityValueView,dateValueView,puposeValueView,sourceValueView,emergencyValueView;
    /**
     * Built once in initViewsAndData and shown again on each tap of the date row.
     */
    private TimePickerDialog datePickerDialog;


    @Override
    public void configureLayout() {
        layoutId = R.layout.activity_need_info;
        hasTitleBar = true;
    }

    @Override
    protected void initViewsAndData() {
        setImmersive(false);
        TextView titleName = findView(R.id.titlebar_center_tv);
        titleName.setText("需求信息");
        findView(R.id.titlebar_left_img).setOnClickListener(this);
        amountEdit = findView(R.id.act_need_amount_edt);
        EditTextHelper.bindDecimalInput(amountEdit);
        EditTextHelper.bindClearButton(amountEdit, findView(R.id.act_need_amount_clear_iv));

        durationEdit = findView(R.id.act_need_duration_edt);
        EditTextHelper.bindClearButton(durationEdit, findView(R.id.act_need_duration_clear_iv));

        rate1Edit = findView(R.id.act_need_rate1_edt);
        EditTextHelper.bindClearButton(rate1Edit, findView(R.id.act_need_rate1_clear_iv));
        EditTextHelper.bindDecimalInput(rate1Edit);

        rate2Edit = findView(R.id.act_need_rate2_edt);
        EditTextHelper.bindClearButton(rate2Edit, findView(R.id.act_need_rate2_clear_iv));
        EditTextHelper.bindDecimalInput(rate2Edit);



        cityValueView = findView(R.id.act_need_city_value_tv);
        findView(R.id.act_need_city).setOnClickListener(this);

        dateValueView = findView(R.id.act_need_date_value_tv);
        findView(R.id.act_need_date).setOnClickListener(this);

        // The last day of December. The time of day stays the current one.
        Calendar cal = Calendar.getInstance();
        //设置为当年12月
        cal.set(cal.get(Calendar.YEAR), Calendar.DECEMBER ,31);
        //当前往后推3年
        cal.add(Calendar.YEAR, 3);
        // Example: called in year Y, max is Dec 31 of Y+3, in milliseconds.
        long max = cal.getTimeInMillis();//结束的最大日期

        // This activity is passed in; its onDateSet(TimePickerDialog, long) below stores the picked time.
        datePickerDialog = new TimePickerDialog.Builder()
                .setCallBack(this)
                .setCancelStringId("取消")
                .setSureStringId("确定")
                .setTitleStringId("选择用款时间")
                .setYearText("年")
                .setMonthText("月")
                .setDayText("日")
                .setCyclic(false)
                .setMinMillseconds(System.currentTimeMillis())
                .setMaxMillseconds(max)
                .setCurrentMillseconds(System.currentTimeMillis())
                .setThemeColor(getResources().getColor(R.color.timepicker_dialog_bg))
                .setType(com.jzxiang.pickerview.data.Type.YEAR_MONTH_DAY)
                .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.timepicker_toolbar_bg))
                .setWheelItemTextSize(12)
                .build();

        puposeValueView = findView(R.id.act_need_purpose_value_tv);
        findView(R.id.act_need_purpose).setOnClickListener(this);

        sourceValueView = findView(R.id.act_need_source_value_tv);
        findView(R.id.act_need_source).setOnClickListener(this);

        emergencyValueView = findView(R.id.act_need_emergency_value_tv);
        findView(R.id.act_need_emergency).setOnClickListener(this);

        findView(R.id.act_need_save_btn).setOnClickListener(this);

        // progressDialog serves the save request, while loading the record makes its own dialog;
        // extraValue is the common_id used by both the load and the save.
        progressDialog = LoadingDialog.createDefault(getContext());
        extraValue = readIntentExtra();

        // The option lists must be loaded before the record arrives, because fillForm maps stored
        // option values to labels through them.
        loadData();
        loadNeedInfo();
    }

    private void loadNeedInfo(){
        final LoadingDialog loadingDialog = LoadingDialog.createDefault(getContext());
        RequestBody params = new RequestParams()
                .put("common_id",extraValue)
                .toRequestBody();

        // The subscription is registered with addDisposable; if ResponseHelper.handleResponse
        // reports the response as handled, the form stays as it is, otherwise the response's data
        // object fills the form.
        addDisposable(MyApplication.getApi().getNeedInfo(params)
                .compose(RxSchedulers.io_main(getContext(), loadingDialog))
                .subscribeWith(new ActivitySubscriber<String>(getContext(),loadingDialog) {
                    @Override
                    protected void onHandleSuccess(String responseData) {
                        Logger.d("需求信息页面 onHandleSuccess："+responseData);
                        if (ResponseHelper.handleResponse(NeedInfoActivity.this.getContext(), responseData)){
                            return;
                        }
                        JSONObject data = ResponseHelper.getData(responseData);
                        fillForm(data);
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.titlebar_left_img:
                finish();
                break;
            case R.id.act_need_city: //跳转地区页面
                AppUtils.hideKeyboard(getContext());
                Intent changeDistrict = new Intent(getContext(), SelectLocationActivity.class);
                // Request code 1201 is the one onActivityResult checks for the picked city.
                startActivityForResult(changeDistrict, 1201);
                break;
            case R.id.act_need_date:
                AppUtils.hideKeyboard(getContext());
                //时间选择器
                datePickerDialog.show(getSupportFragmentManager(), "year_month_day");
                // The picker offers only year, month and day between now and the max set above;
                // the choice arrives in onDateSet.
                break;
            case R.id.act_need_purpose: //选择借款用途
                showOptionDialog(puposeOptions,getViewText(puposeValueView),"选择您的贷款用途",new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem item) {
                        puposeValueView.setText(item.getName());
                        // The tag carries the option value that submitNeedInfo posts; the text is
                        // only the label.
                        puposeValueView.setTag(item.getValue());
                        // With null data fillForm skips the record copy and only redraws date,
                        // city and colours, so the new label switches from hint to title colour.
                        fillForm(null);
                    }
                });
                break;
            case R.id.act_need_source: //选择还款来源
                showOptionDialog(sourceOptions,getViewText(sourceValueView),"选择您的还款来源",new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem item) {
                        sourceValueView.setText(item.getName());
                        sourceValueView.setTag(item.getValue());
                        fillForm(null);
                    }
                });
                break;
            case R.id.act_need_emergency: //选择紧急度
                showOptionDialog(emergencyOptions,getViewText(emergencyValueView),"选择您的需求紧急度",new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem item) {
                        emergencyValueView.setText(item.getName());
                        emergencyValueView.setTag(item.getValue());
                        fillForm(null);
                    }
                });
                break;
            case R.id.act_need_save_btn:
                submitNeedInfo();
                break;
        }
    }

    /**
     * Rejects an empty or zero amount or term with a toast before any request; city, date, rates
     * and choices are optional and go out as they stand. Only the exact text "0" counts as zero,
     * so any other text is posted unchanged.
     */
    private void submitNeedInfo(){
        String amount = getViewText(amountEdit);
        if (TextUtils.isEmpty(amount)){
            showToast("贷款金额不能为空!");
            return;
        }
        if ("0".equals(amount)){
            showToast("贷款金额不能为0!");
            return;
        }
        String duration = getViewText(durationEdit);
        if (TextUtils.isEmpty(duration)){
            showToast("贷款期限不能为空!");
            return;
        }
        if ("0".equals(duration)){
            showToast("贷款期限不能为0!");
            return;
        }

        RequestBody params = new RequestParams()
                .put(RequirementBookFragment.COMMON_ID_KEY,extraValue)
                .put(BORROW_MONEY_KEY,amount)
                .put(BORROW_TERM_KEY,duration)
                .put(BORROW_CITY_KEY,selectedCity.getCode())
                .put(BORROW_TIME_KEY,borrowTime)
                .put(BORROW_INTEREST_RATE_KEY,getViewText(rate1Edit))
                .put(BORROW_RATE_KEY,getViewText(rate2Edit))
                .put(BORROW_USE_KEY,puposeValueView.getTag())
                .put(BORROW_PAYMENT_KEY,sourceValueView.getTag())
                .put(DEMAND_URGENCY_KEY,emergencyValueView.getTag())
                .toRequestBody();
        addDisposable(MyApplication.getApi().saveNeedInfo(params)
                .compose(RxSchedulers.io_main(getContext(), progressDialog))
                .subscribeWith(new ActivitySubscriber<String>(getContext(),progressDialog) {
                    @Override
                    protected void onHandleSuccess(String responseData) {
                        Logger.d("提交基本信息 onHandleSuccess："+responseData);
                        if (ResponseHelper.handleResponse(NeedInfoActivity.this.getContext(), responseData)){
                            return;
                        }
                        JSONObject data = ResponseHelper.getData(responseData);

                        // The server's resultInfo text is shown, or "保存成功!" if it has none; the
                        // screen closes only when the user dismisses the dialog.
                        NeedInfoActivity.this.showMessageDialog(data.optString("resultInfo", "保存成功!"), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                NeedInfoActivity.this.finish();
                            }
                        },false);
                    }
                }));

    }

    /**
     * Copies a non-empty record into the views. Then, even for null or empty data, it redraws the
     * date and city labels from borrowTime and selectedCity and colours all five value rows.
     */
    private void fillForm(JSONObject data){
        if (data!=null && data.length()!=0){

            amountEdit.setText(data.optString(BORROW_MONEY_KEY));

            durationEdit.setText(data.optString(BORROW_TERM_KEY));

            // optInt falls back to 0 when the key is missing or is not a number, and 0 leaves the
            // current city untouched.
            int cityId = data.optInt(BORROW_CITY_KEY,0);
            if (cityId != 0){
                AreaDao areaDao = new AreaDao();
                // The id is turned into a name through the local area table, and the DAO is closed
                // right after the lookup.
                String name = areaDao.getNameById(cityId);
                selectedCity.setName(name);
                selectedCity.setId(""+cityId);

                areaDao.close();
            }

            String borrowTimeStr = data.optString(BORROW_TIME_KEY,"");
            // A stored "0" means no date, so borrowTime keeps its previous value.
            if (!TextUtils.isEmpty(borrowTimeStr) && !"0".equals(borrowTimeStr)){
                borrowTime = borrowTimeStr;
            }

            String rate1 = data.optString(BORROW_INTEREST_RATE_KEY);
            // A zero rate of "0.00" is treated as unset, leaving the field empty so its hint
            // shows.
            if (!TextUtils.isEmpty(rate1) && !"0.00".equals(rate1)){
                rate1Edit.setText(rate1);
            }

            String rate2 = data.optString(BORROW_RATE_KEY);
            if (!TextUtils.isEmpty(rate2) && !"0.00".equals(rate2)){
                rate2Edit.setText(rate2);
            }

            // A missing key defaults to the placeholder "请选择"; the value is shown through its
            // label from the purpose list.
            String purpose = data.optString(BORROW_USE_KEY, "请选择");
            puposeValueView.setText(OptionConfig.getOptionLabel(puposeOptions, purpose));

            // The tag is set only for a real selection, so an unset value keeps whatever tag the
            // row already has.
            if (!isUnselected(purpose)){
                puposeValueView.setTag(purpose);
            }

            String source = data.optString(BORROW_PAYMENT_KEY, "请选择");
            sourceValueView.setText(OptionConfig.getOptionLabel(sourceOptions, source));
            if (!isUnselected(source)){
                sourceValueView.setTag(source);
            }

            //需求紧急度
            String emergency = data.optString(DEMAND_URGENCY_KEY, "请选择");
            emergencyValueView.setText(OptionConfig.getOptionLabel(emergencyOptions, emergency));
            if (!isUnselected(emergency)){
                emergencyValueView.setTag(emergency);
            }



        }
        // borrowTime holds seconds; for example "1700000000" becomes 1700000000000 milliseconds
        // before it is formatted as year-month-day.
        if (!"".equals(borrowTime) && !"0".equals(borrowTime)){
            try {
                long time = Long.parseLong(borrowTime) * 1000L;
                dateValueView.setText(TimeUtil.formatTime(time,"yyyy-MM-dd"));
            } catch (Exception e){
                Logger.d("需求信息 时间戳转换 Exception:"+e.getMessage());
                borrowTime = "";
                dateValueView.setText("请选择");
            }
        }
        // The city row shows its name when one is known, else the placeholder.
        if (selectedCity != null && !TextUtils.isEmpty(selectedCity.getName())){
            cityValueView.setText(selectedCity.getName());
        } else {
            cityValueView.setText("请选择");
        }

        // Each row is coloured by comparing its text with the placeholder: title colour when
        // filled, hint colour while it still reads "请选择".
        if (!"请选择".equals(cityValueView.getText().toString())){
            cityValueView.setTextColor(ContextCompat.getColor(getContext(),R.color.black_font_title_color));
        } else {
            cityValueView.setTextColor(ContextCompat.getColor(getContext(),R.color.black_font_hint_color));
        }
        if (!"请选择".equals(dateValueView.getText().toString())){
            dateValueView.setTextColor(ContextCompat.getColor(getContext(),R.color.black_font_title_color));
        } else {
            dateValueView.setTextColor(ContextCompat.getColor(getContext(),R.color.black_font_hint_color));
        }
        if (!"请选择".equals(puposeValueView.getText().toString())){
            puposeValueView.setTextColor(ContextCompat.getColor(getContext(),R.color.black_font_title_color));
        } else {
            puposeValueView.setTextColor(ContextCompat.getColor(getContext(),R.color.black_font_hint_color));
        }
        if (!"请选择".equals(sourceValueView.getText().toString())){
            sourceValueView.setTextColor(ContextCompat.getColor(getContext(),R.color.black_font_title_color));
        } else {
            sourceValueView.setTextColor(ContextCompat.getColor(getContext(),R.color.black_font_hint_color));
        }
        if (!"请选择".equals(emergencyValueView.getText().toString())){
            emergencyValueView.setTextColor(ContextCompat.getColor(getContext(),R.color.black_font_title_color));
        } else {
            emergencyValueView.setTextColor(ContextCompat.getColor(getContext(),R.color.black_font_hint_color));
        }
    }

    @Override
    public void loadData() {
        // The same keys name the option groups in OptionConfig and the request fields.
        puposeOptions = OptionConfig.getOptions(BORROW_USE_KEY);
        sourceOptions = OptionConfig.getOptions(BORROW_PAYMENT_KEY);
        emergencyOptions = OptionConfig.getOptions(DEMAND_URGENCY_KEY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.d("NeedInfoActivity onActivityResult");

        // Only the city request that returned RESULT_OK is handled; a cancelled picker leaves the
        // city as it was.
        if (requestCode == 1201 && resultCode == RESULT_OK){
            if (data != null){
                String name = data.getStringExtra("city_name");
                String id = data.getStringExtra("city_id");
                // An empty id keeps the previous city, but the form is still redrawn.
                if (!TextUtils.isEmpty(id)){
                    selectedCity.setName(name);
                    selectedCity.setId("" + id);
                }
                fillForm(null);
            }
        }
     }

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        // Integer division drops the milliseconds, so 1700000000123 becomes "1700000000"; fillForm
        // multiplies it back by 1000 to display it.
        borrowTime = ""+millseconds/1000L;
        fillForm(null);
    }
}
