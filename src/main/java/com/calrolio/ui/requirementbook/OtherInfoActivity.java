/*
 * Edits a single choice, the other assets held, for the requirement-book record named by the
 * intent's common_id. Setup loads the option list, then fetches the stored record and fills the
 * row from it. Picking an option in the bottom dialog writes the label as the row's text and the
 * value as its tag. Saving posts only that tag and closes the screen once the server's message is
 * dismissed.
 */
package com.calrolio.ui.requirementbook;

import android.view.View;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.calrolio.MyApplication;
import com.calrolio.R;
import com.calrolio.net.ActivitySubscriber;
import com.calrolio.net.RequestParams;
import com.calrolio.net.ResponseHelper;
import com.calrolio.ui.requirementbook.base.BaseRequirementBookInfo;
import com.calrolio.ui.requirementbook.base.OptionConfig;
import com.calrolio.view.BottomOptionDialog;
import com.calrolio.view.LoadingDialog;
import com.calrino.rx.RxSchedulers;

import okhttp3.RequestBody;

import java.util.List;

import org.json.JSONObject;

public class OtherInfoActivity extends BaseRequirementBookInfo implements View.OnClickListener {

    public static final String OTHER_ASSETS_KEY = "other_assets";

    /**
     * Option list for the single row, loaded by loadData and used both by the dialog and when
     * binding the stored value.
     */
    private List<BottomOptionDialog.OptionItem> otherOptions;

    /**
     * Shows the chosen label; its tag holds the option value that submitOtherInfo posts.
     */
    private TextView otherValueView;

    @Override
    public void configureLayout() {
        layoutId = R.layout.activity_other_info;
        hasTitleBar = true;
    }

    @Override
    protected void initViewsAndData() {
        setImmersive(false);
        TextView titleName = findView(R.id.titlebar_center_tv);
        titleName.setText("其他资产");

        findView(R.id.titlebar_left_img).setOnClickListener(this);
        findView(R.id.act_other_other).setOnClickListener(this);

        otherValueView = findView(R.id.act_other_other_value_tv);

        findView(R.id.act_other_save_btn).setOnClickListener(this);

        // progressDialog is used by the save, and extraValue is the common_id for both requests.
        progressDialog = LoadingDialog.createDefault(getContext());
        extraValue = readIntentExtra();

        // Options load before the request so that fillForm can map the stored value through them.
        loadData();
        loadOtherInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.titlebar_left_img:
                finish();
                break;
            case R.id.act_other_other:
                showOptionDialog(otherOptions,getViewText(otherValueView),"选择名下其他资产情况",new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem item) {
                        otherValueView.setText(item.getName());
                        otherValueView.setTag(item.getValue());
                        // With null data fillForm skips binding and only recolours the row.
                        fillForm(null);
                    }
                });
                break;
            case R.id.act_other_save_btn:
                submitOtherInfo();
                break;
        }
    }

    @Override
    public void loadData() {
        // Same text as OTHER_ASSETS_KEY, used here as the option group name.
        otherOptions = OptionConfig.getOptions("other_assets");
    }

    private void loadOtherInfo(){
        //common_id
        final LoadingDialog loadingDialog = LoadingDialog.createDefault(getContext());
        RequestBody params = new RequestParams()
                .put("common_id",extraValue)
                .toRequestBody();

        // If ResponseHelper.handleResponse reports the response as handled, nothing is filled;
        // otherwise its data object goes to fillForm.
        addDisposable(MyApplication.getApi().getOtherAssetsInfo(params)
                .compose(RxSchedulers.io_main(getContext(), loadingDialog))
                .subscribeWith(new ActivitySubscriber<String>(getContext(),loadingDialog) {
                    @Override
                    protected void onHandleSuccess(String responseData) {
                        Logger.d("其他资产页面 onHandleSuccess："+responseData);
                        if (ResponseHelper.handleResponse(OtherInfoActivity.this.getContext(), responseData)){
                            return;
                        }
                        JSONObject data = ResponseHelper.getData(responseData);
                        fillForm(data);
                    }
                }));
    }

    private void submitOtherInfo(){
        // Nothing is checked before sending; the row's tag is posted as it stands.
        RequestBody params = new RequestParams()
                .put(RequirementBookFragment.COMMON_ID_KEY,extraValue)
                .put(OTHER_ASSETS_KEY,otherValueView.getTag())
                .toRequestBody();

        addDisposable(MyApplication.getApi().saveOtherAssetsInfo(params)
                .compose(RxSchedulers.io_main(getContext(), progressDialog))
                .subscribeWith(new ActivitySubscriber<String>(getContext(),progressDialog) {
                    @Override
                    protected void onHandleSuccess(String responseData) {
                        Logger.d("提交其他资产 onHandleSuccess："+responseData);
                        if (ResponseHelper.handleResponse(OtherInfoActivity.this.getContext(), responseData)){
                            return;
                        }
                        JSONObject data = ResponseHelper.getData(responseData);
                        // Shows the server's resultInfo, or "保存成功!" when it is absent, and
                        // finishes the screen once the dialog is dismissed.
                        OtherInfoActivity.this.showMessageDialog(data.optString("resultInfo", "保存成功!"), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                OtherInfoActivity.this.finish();
                            }
                        },false);
                    }
                }));

    }

    //填充表单
    private void fillForm(JSONObject data){
        // A null or empty record skips binding, while the colour update runs in every case.
        if (data != null && data.length()!=0){
            bindOptionView(data,OTHER_ASSETS_KEY,otherOptions,otherValueView);
        }
        updateTextColor(otherValueView);
    }
}
