/*
 * Edits the equipment section of a requirement book record: it loads the saved answers, lets the
 * user say whether there is equipment, enter its age, worth and price, set the invoice switch and
 * pick a mortgage state, then saves. The main switch controls the detail layout in two places: its
 * listener for user toggles, and fillDeviceInfo, which reapplies visibility after a load or a
 * state choice. On save the switch's selected index is always sent, and the detail fields are sent
 * only when that index is not 0. The option list is loaded before the request so that
 * bindOptionView can match the loaded state.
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
import com.calrolio.ui.requirementbook.base.BaseRequirementBookInfo;
import com.calrolio.ui.requirementbook.base.OptionConfig;
import com.calrolio.view.BottomOptionDialog;
import com.calrolio.view.SwitchButton;
import com.calrolio.view.LoadingDialog;
import com.calrino.rx.RxSchedulers;

import okhttp3.RequestBody;

import java.util.List;

import org.json.JSONObject;

public class DeviceInfoActivity extends BaseRequirementBookInfo implements View.OnClickListener {

    /**
     * Keys shared by the load response and the save request; EQUIPMENT_STATUS is also the
     * OptionConfig key for the state choices.
     */
    public static final String EQUIPMENT_INFO = "equipment_info";
    public static final String EQUIPMENT_LIFE = "equipment_life";
    public static final String EQUIPMENT_WORTH = "equipment_worth";
    public static final String EQUIPMENT_PRICE = "equipment_price";
    public static final String EQUIPMENT_INVOICE = "equipment_invoice";
    public static final String EQUIPMENT_STATUS = "equipment_status";

    /**
     * Its selected index is saved as equipment_info and restored with setSelect, so the stored
     * number is the switch position.
     */
    private SwitchButton deviceSwitch;
    private LinearLayout deviceHiddenLayout;
    private EditText ageEdit;
    private EditText worthEdit;
    private EditText priceEdit;
    /**
     * Stored by text, not by index: saved with getSelectedText and restored with selectByText.
     */
    private SwitchButton invoiceSwitch;
    private TextView stateValue;

    /**
     * Filled by loadData before the load; used by the state picker and by bindOptionView.
     */
    private List<BottomOptionDialog.OptionItem> stateOptions;

    @Override
    public void configureLayout() {
        layoutId = R.layout.activity_device_info;
        hasTitleBar = true;
    }

    @Override
    protected void initViewsAndData() {
        setImmersive(false);
        ((TextView)findView(R.id.titlebar_center_tv)).setText("设备信息");
        findView(R.id.titlebar_left_img).setOnClickListener(this);

        deviceSwitch = findView(R.id.act_device_device_sb);
        deviceHiddenLayout = findView(R.id.act_device_hidden);
        // Handles user toggles only; fillDeviceInfo sets the same layout's visibility itself after
        // loading.
        deviceSwitch.setSwitchListener(new SwitchButton.SwitchListener() {
            @Override
            public void onSwitched(boolean isSelected) {
                if(isSelected){
                    deviceHiddenLayout.setVisibility(View.VISIBLE);
                }else{
                    deviceHiddenLayout.setVisibility(View.GONE);
                }
            }
        });
        ageEdit = findView(R.id.act_device_age_edt);
        EditTextHelper.bindClearButton(ageEdit,findView(R.id.act_device_age_clear_iv));
        worthEdit = findView(R.id.act_device_price1_edt);
        // Worth and price accept decimal input; age only gets a clear button.
        EditTextHelper.bindDecimalInput(worthEdit);
        EditTextHelper.bindClearButton(worthEdit,findView(R.id.act_device_price1_clear_iv));
        priceEdit = findView(R.id.act_device_price2_edt);
        EditTextHelper.bindDecimalInput(priceEdit);
        EditTextHelper.bindClearButton(priceEdit,findView(R.id.act_device_price2_clear_iv));
        invoiceSwitch = findView(R.id.act_device_invoice_sb);
        findView(R.id.act_device_state).setOnClickListener(this);
        stateValue = findView(R.id.act_device_state_value_tv);

        findView(R.id.act_device_save_btn).setOnClickListener(this);

        progressDialog = LoadingDialog.createDefault(getContext());
        // Must be set before loadDeviceInfo builds its request, and it is reused on save.
        extraValue = readIntentExtra();

        // The list comes first so that the response can be matched against stateOptions.
        loadData();
        loadDeviceInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.titlebar_left_img:
                finish();
                break;

            case R.id.act_device_state:
                showOptionDialog(stateOptions, getViewText(stateValue), "选择设备抵押状态", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem item) {
                        stateValue.setText(item.getName());
                        stateValue.setTag(item.getValue());
                        // Null skips the data block, so only the visibility and colour pass runs
                        // again.
                        fillDeviceInfo(null);
                    }
                });
                break;

            case R.id.act_device_save_btn:
                submitDeviceInfo();
                break;
        }
    }

    @Override
    public void loadData() {
        stateOptions = OptionConfig.getOptions(EQUIPMENT_STATUS);
    }

    private void loadDeviceInfo() {

        // A separate dialog for the load; saves use progressDialog.
        LoadingDialog loadingDialog = LoadingDialog.createDefault(getContext());
        // The load keys the record as "common_id", while save uses RequirementBookFragment.COMMON_ID_KEY
        // with the same extraValue.
        RequestBody requestBody = new RequestParams().put("common_id",extraValue).toRequestBody();
        addDisposable(
                MyApplication.getApi().getEquipmentInfo(requestBody)
                        .compose(RxSchedulers.<String>io_main(getContext(),loadingDialog))
                        .subscribeWith(new ActivitySubscriber<String>(
                                getContext(),
                                loadingDialog
                        ){
                            @Override
                            protected void onHandleSuccess(String result) {
                                handleResponse(result);
                            }

                            protected void handleResponse(String result) {
                                Logger.d("设备信息页面 onHandleSuccess："+result);
                                // Data is applied only when ResponseHelper.handleResponse returns
                                // false.
                                if(!ResponseHelper.handleResponse(DeviceInfoActivity.this.getContext(),result)){
                                    JSONObject data = ResponseHelper.getData(result);
                                    fillDeviceInfo(data);
                                }
                            }
                        }));
    }

    private void submitDeviceInfo() {
        RequestParams requestParams = new RequestParams()
                .put(RequirementBookFragment.COMMON_ID_KEY,extraValue)
                .put(EQUIPMENT_INFO,deviceSwitch.getSelectedIndex());
        // Details are added only when the index is not 0. With index 0 the request carries just
        // the id and equipment_info = 0, and the detail fields keep their text without sending it.
        if(!(deviceSwitch.getSelectedIndex()==0)){
            requestParams.put(EQUIPMENT_LIFE,getViewText(ageEdit))
            .put(EQUIPMENT_WORTH,getViewText(worthEdit))
            .put(EQUIPMENT_PRICE,getViewText(priceEdit))
            .put(EQUIPMENT_INVOICE,invoiceSwitch.getSelectedText())
            .put(EQUIPMENT_STATUS,stateValue.getTag());
        }
        RequestBody requestBody = requestParams.toRequestBody();
        addDisposable(
                MyApplication.getApi().saveEquipmentInfo(requestBody)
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
                                Logger.d("提交设备信息 onHandleSuccess："+result);
                                if(!ResponseHelper.handleResponse(DeviceInfoActivity.this.getContext(),result)){
                                    JSONObject data = ResponseHelper.getData(result);
                                    // Shows resultInfo, or the default "保存成功!", and finishes the
                                    // screen when the dialog's button listener fires.
                                    DeviceInfoActivity.this.showMessageDialog(data.optString("resultInfo", "保存成功!"),new View.OnClickListener(){
                                        @Override
                                        public void onClick(View v) {
                                            DeviceInfoActivity.this.finish();
                                        }
                                    },false);
                                }
                            }
                        }));
    }

    /**
     * Writes loaded data, then sets the detail layout from isLeftSelected and refreshes the state
     * text colour; with null data only those last two steps run.
     */
    private void fillDeviceInfo(JSONObject data) {
        if(data!=null&&data.length()!=0){
            // A missing equipment_info defaults to 0.
            deviceSwitch.setSelect(data.optInt(EQUIPMENT_INFO,0));
            invoiceSwitch.selectByText(data.optString(EQUIPMENT_INVOICE),false);
            ageEdit.setText(getJsonString(data,EQUIPMENT_LIFE));
            worthEdit.setText(getJsonString(data,EQUIPMENT_WORTH));
            priceEdit.setText(getJsonString(data,EQUIPMENT_PRICE));

            bindOptionView(data,EQUIPMENT_STATUS,stateOptions,stateValue);
        }

        // Visibility is recomputed here straight from the switch, not left to its listener, so it
        // is set after a load.
        if(deviceSwitch.isLeftSelected()){
            deviceHiddenLayout.setVisibility(View.VISIBLE);
        }else{
            deviceHiddenLayout.setVisibility(View.GONE);
        }

        updateTextColor(stateValue);
    }
}
