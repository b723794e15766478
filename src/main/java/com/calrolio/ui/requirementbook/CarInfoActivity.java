/*
 * Lets the user view, edit and save the car-asset part of a requirement record. initViewsAndData
 * binds the views and reads the record id into extraValue. loadData then builds the option lists
 * and the province/city picker, and loadCarInfo fetches the saved record. fillForm is the one
 * place that syncs the form: with server JSON it writes the field values, and with null, which
 * every picker or dialog choice passes, it only recomputes section visibility, the region label,
 * the picker's start position and text colours. Each option text view shows the option name as its
 * text and keeps the option value as its tag; submitCarInfo sends those tags and then closes the
 * screen from a message dialog.
 */
package com.calrolio.ui.requirementbook;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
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
import com.calrolio.util.KeyboardAdjuster;
import com.calrolio.view.BottomOptionDialog;
import com.calrolio.view.LoadingDialog;
import com.calrolio.view.SwitchButton;
import com.calrolio.view.pickerview.OptionPicker;
import com.calrino.rx.RxSchedulers;

import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CarInfoActivity extends BaseRequirementBookInfo implements View.OnClickListener {
	/**
	 * These keys are read from the server JSON in fillForm and written to the save request in
	 * submitCarInfo. The mileage, age, status, monthly repayment and months-paid keys are also
	 * passed to OptionConfig.getOptions to load their choice lists.
	 */
	public static final String carInfoKey = "car_info";
	public static final String carSecondHandKey = "car_second_hand";
	public static final String carProvinceKey = "car_province";
	public static final String carCityKey = "car_city";
	public static final String carMileageKey = "car_mileage";
	public static final String carAgeKey = "car_age";
	public static final String carPriceKey = "car_price";
	public static final String carStatusKey = "car_status";
	public static final String carMonthlyRepaymentKey = "car_monthly_repayment";
	public static final String carMortgageMonthHasKey = "car_mortgage_month_has";
	public static final String carLoanBalanceKey = "car_loan_balance";

	private SwitchButton carSwitch;			//有无车
	private SwitchButton secondHandSwitch;	//是否二手车
	private LinearLayout carDetailLayout;	//汽车详情布局
	private TextView belongingTv;			//车辆所属地
	private TextView mileageTv;				//行驶里程
	private TextView ageTv;					//车龄
	private EditText priceEdt;				//车辆评估价
	private TextView statusTv;				//抵押/按揭状态
	private LinearLayout loanLayout;		//抵押/按揭布局
	private TextView monthlyRepaymentTv;	//月还款额
	private TextView mortgageMonthsTv;		//抵押/按揭月数
	private EditText loanBalanceEdt;		//贷款结清金额

	private List<BottomOptionDialog.OptionItem> mileageOptions;	//行驶里程
	private List<BottomOptionDialog.OptionItem> ageOptions;		//车龄选项
	private List<BottomOptionDialog.OptionItem> statusOptions;		//抵押状态
	private List<BottomOptionDialog.OptionItem> monthlyRepaymentOptions;	//月还款额
	private List<BottomOptionDialog.OptionItem> mortgageMonthOptions;		//抵押/按揭已还月数

	private OptionPicker<CityInfo> optionPicker;	//省市选择器
	/**
	 * The two lists run in parallel: cities.get(i) holds the cities of provinces.get(i), and the
	 * picker's first two indexes address them the same way.
	 */
	public ArrayList<CityInfo> provinces = new ArrayList<>();
	public ArrayList<ArrayList<CityInfo>> cities = new ArrayList<>();
	/**
	 * Area codes are stored as strings, and "" means nothing is chosen. The picker sets them, or
	 * fillForm sets them from JSON, where "0" also becomes "".
	 */
	private String provinceCode = ""; //选择的省份
	private String cityCode = ""; //选择的城市

	@Override
	public void configureLayout() {
		this.layoutId = R.layout.activity_car_info;
		this.hasTitleBar = true;
	}

	@Override
	protected void initViewsAndData() {
		KeyboardAdjuster.install(this);
		setImmersive(false);
		TextView center = (TextView) findView(R.id.titlebar_center_tv);
		center.setText("车产信息");
		findView(R.id.titlebar_left_img).setOnClickListener(this);

		//添加车产开关
		carSwitch = (SwitchButton) findView(R.id.act_car_car_sb);
		carDetailLayout = (LinearLayout) findView(R.id.act_car_hidden);
		// Shows or hides the detail section right away, without calling fillForm. fillForm applies
		// the same rule on load from isLeftSelected.
		carSwitch.setSwitchListener(new SwitchButton.SwitchListener() {
			@Override
			public void onSwitched(boolean isSelected) {
				if (isSelected){
					carDetailLayout.setVisibility(View.VISIBLE);
				} else{
					carDetailLayout.setVisibility(View.GONE);
				}
			}
		});
		//是否为二手车开关
		secondHandSwitch = (SwitchButton) findView(R.id.act_car_used_sb);

		//车辆所属地
		findView(R.id.act_car_belonging).setOnClickListener(this);
		belongingTv = (TextView) findView(R.id.act_car_belonging_value_tv);

		//行驶里程
		findView(R.id.act_car_mileage).setOnClickListener(this);
		mileageTv = (TextView) findView(R.id.act_car_mileage_value_tv);

		//车龄选择
		findView(R.id.act_car_age).setOnClickListener(this);
		ageTv = (TextView) findView(R.id.act_car_age_value_tv);

		//车辆评估价
		findView(R.id.act_car_price).setOnClickListener(this);
		priceEdt = (EditText) findView(R.id.act_car_price_edt);
		// Both amount fields get the same decimal-input and clear-button binding, so they are
		// submitted as whatever text they hold.
		EditTextHelper.bindDecimalInput(priceEdt);
		EditTextHelper.bindClearButton(priceEdt, findView(R.id.act_car_price_clear_iv));

		//抵押/按揭状态
		findView(R.id.act_car_state).setOnClickListener(this);
		statusTv = (TextView) findView(R.id.act_car_state_value_tv);

		//增加抵押/按揭信息栏
		loanLayout = (LinearLayout) findView(R.id.act_car_hidden1);

		//车辆抵押/按揭月还款额
		findView(R.id.act_car_hidden1_payment).setOnClickListener(this);
		monthlyRepaymentTv = (TextView) findView(R.id.act_car_hidden1_payment_value_tv);

		//车辆抵押/按揭月数
		findView(R.id.act_car_hidden1_months).setOnClickListener(this);
		mortgageMonthsTv = (TextView) findView(R.id.act_car_hidden1_months_value_tv);

		//贷款结清金额
		loanBalanceEdt = (EditText) findView(R.id.act_car_hidden1_balance_edt);
		EditTextHelper.bindDecimalInput(loanBalanceEdt);
		EditTextHelper.bindClearButton(loanBalanceEdt, findView(R.id.act_car_hidden1_balance_clear_iv));

		//提交按钮
		findView(R.id.act_car_save_btn).setOnClickListener(this);

		// The loadingDialog field is the one the save request uses.
		loadingDialog = LoadingDialog.createDefault(getContext());
		// extraValue must be read before loadCarInfo sends it as common_id. loadData must run
		// before loadCarInfo because fillForm needs the option lists, provinces, cities and
		// optionPicker.
		extraValue = readIntentExtra();
		loadData();
		loadCarInfo();
	}

	@Override
	public void loadData() {
		mileageOptions = OptionConfig.getOptions(carMileageKey);
		ageOptions = OptionConfig.getOptions(carAgeKey);
		statusOptions = OptionConfig.getOptions(carStatusKey);
		monthlyRepaymentOptions = OptionConfig.getOptions(carMonthlyRepaymentKey);
		mortgageMonthOptions = OptionConfig.getOptions(carMortgageMonthHasKey);

		// Copies the province list and its city groups from the application object. Their
		// positions must line up for the index lookups in fillForm and in the picker callback.
		provinces.addAll(MyApplication.getInstance().getItems());
		cities.addAll(MyApplication.getInstance().getGroups());

		optionPicker = new OptionPicker<>(this);
		optionPicker.setPicker(provinces, cities, true);
		optionPicker.setTitle("选择工作所在地");
		optionPicker.setCyclic(false, false, false);
		// Starts on the first province and its first city until fillForm moves the selection to
		// the saved codes.
		optionPicker.setSelectOptions(0, 0 , 0);
		optionPicker.setOnOptionsSelectListener(new OptionPicker.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int options2, int options3) {
				// This label is set here, but fillForm(null) below rebuilds it from the stored
				// codes through buildRegionName.
				String selectResult = provinces.get(options1) + "," + cities.get(options1).get(options2);
				belongingTv.setText(selectResult);
				// The codes are stored before fillForm(null) runs, because fillForm derives the
				// label and the picker position only from provinceCode and cityCode.
				provinceCode = provinces.get(options1).getCode() + "";
				cityCode= cities.get(options1).get(options2).getCode() + "";
				fillForm(null);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.act_car_belonging://车辆所属地
				AppUtils.hideKeyboard(getContext());
				optionPicker.show();
				break;
			case R.id.act_car_mileage://行驶里程
				// Every option dialog follows the same pattern: the chosen name goes to the view's
				// text, the value goes to its tag for submission, and fillForm(null) refreshes the
				// dependent state. The view's current text is passed along with the options.
				showOptionDialog(mileageOptions, getViewText(mileageTv), "选择车辆行驶里程", new BottomOptionDialog.OnOptionSelectListener() {
					@Override
					public void onOptionSelected(BottomOptionDialog.OptionItem opt) {
						mileageTv.setText(opt.getName());
						mileageTv.setTag(opt.getValue());
						fillForm(null);
					}
				});
				break;
			case R.id.act_car_age://车龄
				showOptionDialog(ageOptions, getViewText(ageTv), "选择车龄", new BottomOptionDialog.OnOptionSelectListener() {
					@Override
					public void onOptionSelected(BottomOptionDialog.OptionItem opt) {
						ageTv.setText(opt.getName());
						ageTv.setTag(opt.getValue());
						fillForm(null);
					}
				});
				break;
			case R.id.act_car_state://抵押状态
				// The status value picked here decides, through fillForm, whether the loan section
				// is shown.
				showOptionDialog(statusOptions, getViewText(statusTv), "选择车辆抵押/按揭情况", new BottomOptionDialog.OnOptionSelectListener() {
					@Override
					public void onOptionSelected(BottomOptionDialog.OptionItem opt) {
						statusTv.setText(opt.getName());
						statusTv.setTag(opt.getValue());
						fillForm(null);
					}
				});
				break;
			case R.id.act_car_hidden1_payment://月还款额
				showOptionDialog(monthlyRepaymentOptions, getViewText(monthlyRepaymentTv), "选择车辆抵押/按揭月还款额", new BottomOptionDialog.OnOptionSelectListener() {
					@Override
					public void onOptionSelected(BottomOptionDialog.OptionItem opt) {
						monthlyRepaymentTv.setText(opt.getName());
						monthlyRepaymentTv.setTag(opt.getValue());
						fillForm(null);
					}
				});
				break;
			case R.id.act_car_hidden1_months://抵押/按揭月数
				showOptionDialog(mortgageMonthOptions, getViewText(mortgageMonthsTv), "选择车辆抵押/按揭已还月数", new BottomOptionDialog.OnOptionSelectListener() {
					@Override
					public void onOptionSelected(BottomOptionDialog.OptionItem opt) {
						mortgageMonthsTv.setText(opt.getName());
						mortgageMonthsTv.setTag(opt.getValue());
						fillForm(null);
					}
				});
				break;
			case R.id.act_car_save_btn://提交按钮
				submitCarInfo();
				break;
			case R.id.titlebar_left_img:
				finish();
				break;
			default:
				break;
		}
	}

	//获取车辆详细信息
	private void loadCarInfo(){
		// This request uses its own local dialog, not the field used by submitCarInfo.
		final LoadingDialog loadingDialog = LoadingDialog.createDefault(getContext());
		RequestBody requestBody = new RequestParams()
				.put("common_id", extraValue)
				.toRequestBody();
		addDisposable(MyApplication.getApi().getCarInfo(requestBody)
				.compose(RxSchedulers.io_main(getContext(), loadingDialog))
				.subscribeWith(new ActivitySubscriber(getContext(), loadingDialog) {
					@Override
					protected void onHandleSuccess(Object data) {
						handleResponseBody((String) data);
					}

					protected void handleResponseBody(String data) {
						Logger.d("车产信息页面 onHandleSuccess：" + data);
						// When handleResponse returns true the method stops, so the form is filled
						// only in the other case.
						if (ResponseHelper.handleResponse(CarInfoActivity.this.getContext(), data)) {
							return;
						}
						JSONObject dataObj = ResponseHelper.getData(data);
						fillForm(dataObj);
					}
				})
		);
	}

	//填充信息
	private void fillForm(JSONObject json) {
		// A null or empty object skips straight to the shared refresh below, which is how the
		// selection callbacks reuse this method.
		if (json != null && json.length() != 0) {
			// A missing car_info becomes 0.
			carSwitch.setSelect(json.optInt(carInfoKey, 0));
			secondHandSwitch.selectByText(json.optString(carSecondHandKey), false);
			priceEdt.setText(getJsonString(json, carPriceKey));
			loanBalanceEdt.setText(getJsonString(json, carLoanBalanceKey));

			provinceCode = json.optString(carProvinceKey, "");
			// An empty code or "0" means no area is saved, so it is normalised to "".
			if (TextUtils.isEmpty(provinceCode) || "0".equals(provinceCode)) {
				provinceCode = "";
			}
			cityCode = json.optString(carCityKey, "");
			if (TextUtils.isEmpty(cityCode) || "0".equals(cityCode)) {
				cityCode = "";
			}

			bindOptionView(json, carMileageKey, mileageOptions, mileageTv);
			bindOptionView(json, carAgeKey, ageOptions, ageTv);
			bindOptionView(json, carStatusKey, statusOptions, statusTv);
			bindOptionView(json, carMonthlyRepaymentKey, monthlyRepaymentOptions, monthlyRepaymentTv);
			bindOptionView(json, carMortgageMonthHasKey, mortgageMonthOptions, mortgageMonthsTv);
		}

		// The detail section follows the switch here as well, covering the state after loading
		// from the server.
		if (carSwitch.isLeftSelected()){
			carDetailLayout.setVisibility(View.VISIBLE);
		}else{
			carDetailLayout.setVisibility(View.GONE);
		}

		//抵押/按揭状态为1或2时显示贷款信息
		if (tagMatches(statusTv, "1", "2")){
			loanLayout.setVisibility(View.VISIBLE);
		} else{
			loanLayout.setVisibility(View.GONE);
		}

		// If both names cannot be resolved, both codes are cleared, so the save request sends
		// empty codes instead of a half-valid pair.
		String regionValue = buildRegionName(provinceCode, cityCode);
		if (TextUtils.isEmpty(regionValue)) {
			provinceCode = "";
			cityCode = "";
			belongingTv.setText("请选择");
		} else {
			belongingTv.setText(regionValue);
		}
		// The city index is looked up inside the matched province's list. For example, if the
		// province matches entry 3, the city code is searched in cities.get(3).
		int provinceIndex = OptionConfig.indexOfCity(provinces, provinceCode);
		int cityIndex = OptionConfig.indexOfCity(cities.get(provinceIndex), cityCode);
		if (optionPicker != null) {
			optionPicker.setSelectOptions(provinceIndex, cityIndex);
		}

		// Each option view's colour is recomputed from its current text after every refresh.
		updateTextColor(belongingTv);
		updateTextColor(mileageTv);
		updateTextColor(ageTv);
		updateTextColor(statusTv);
		updateTextColor(monthlyRepaymentTv);
		updateTextColor(mortgageMonthsTv);
	}

	/**
	 * Opens a new AreaDao for each call and closes it after the two lookups. It returns
	 * "name,name" only when both names are non-empty: province "A" and city "B" give "A,B", and
	 * any other case gives "".
	 */
	private String buildRegionName(String provinceValue, String cityValue) {
		Logger.d("provinceValue:" + provinceValue + ",cityValue:" + cityValue);
		AreaDao areaDao = new AreaDao();
		String provinceName = areaDao.findById(provinceValue).getName();
		String cityName = areaDao.findById(cityValue).getName();
		areaDao.close();
		Logger.d("provinceName:" + provinceName + ",cityName:" + cityName);
		if (!TextUtils.isEmpty(provinceName) && !TextUtils.isEmpty(cityName)) {
			return provinceName + "," + cityName;
		}
		return "";
	}

	//提交车产信息
	private void submitCarInfo(){
		// The record id and the car switch index are always sent.
		RequestParams params = new RequestParams()
				.put(RequirementBookFragment.COMMON_ID_KEY, extraValue)
				.put(carInfoKey, carSwitch.getSelectedIndex());
		//有车产才需要填写下面信息
		if (carSwitch.getSelectedIndex() != 0){
			// The option fields send their tags, which hold option values, while the price sends
			// the edit text as typed.
			params.put(carSecondHandKey, secondHandSwitch.getSelectedText())
					.put(carProvinceKey, provinceCode)
					.put(carCityKey, cityCode)
					.put(carMileageKey, mileageTv.getTag())
					.put(carAgeKey, ageTv.getTag())
					.put(carPriceKey, getViewText(priceEdt))
					.put(carStatusKey, statusTv.getTag());
			// The loan fields are added only under the same status test that shows loanLayout, so
			// hidden values are never sent.
			if (tagMatches(statusTv, "1", "2")){
				params.put(carMonthlyRepaymentKey, monthlyRepaymentTv.getTag())
						.put(carMortgageMonthHasKey, mortgageMonthsTv.getTag())
						.put(carLoanBalanceKey, getViewText(loanBalanceEdt));
			}
		}
		RequestBody reqBody = params.toRequestBody();
		// The save request runs with the loadingDialog field created in initViewsAndData.
		addDisposable(MyApplication.getApi().saveCarInfo(reqBody)
				.compose(RxSchedulers.io_main(getContext(), loadingDialog))
				.subscribeWith(new ActivitySubscriber(getContext(), loadingDialog) {
					@Override
					protected void onHandleSuccess(Object data) {
						handleResponseBody((String) data);
					}

					protected void handleResponseBody(String data) {
						Logger.d("提交车产信息 onHandleSuccess：" + data);
						// A response handled here returns early, so no success dialog is shown and
						// the screen stays open.
						if (ResponseHelper.handleResponse(CarInfoActivity.this.getContext(), data)) {
							return;
						}
						JSONObject dataObj = ResponseHelper.getData(data);
						// Shows the server's resultInfo, or a default success text when it is
						// missing. Tapping the dialog closes the screen.
						showMessageDialog(dataObj.optString("resultInfo", "保存成功!"), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();//停止当前界面
							}
						}, false);
					}
				})
		);
	}
}
