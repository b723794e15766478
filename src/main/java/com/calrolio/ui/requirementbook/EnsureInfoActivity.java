/*
 * Shows and edits the guarantee information of one requirement-book record, whose id comes from
 * the launching intent as extraValue. Setup wires the views, loads the advantage options, then
 * requests the saved record; the response goes through applyGuaranteeInfo, which sets the switch,
 * binds the chosen option and shows or hides the detail container. The save button posts the
 * switch index and, when that index is not 0, the tag of the selected advantage. A success reply
 * shows a message whose confirm button closes the screen.
 */
package com.calrolio.ui.requirementbook;

import android.view.View;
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
import com.calrolio.view.BottomOptionDialog;
import com.calrolio.view.LoadingDialog;
import com.calrolio.view.SwitchButton;
import com.calrino.rx.RxSchedulers;

import okhttp3.RequestBody;

import java.util.List;

import org.json.JSONObject;

/**
 * 类描述：担保信息
 */
public class EnsureInfoActivity extends BaseRequirementBookInfo implements View.OnClickListener {

    /**
     * These keys name both the fields read from the load response in applyGuaranteeInfo and the
     * parameters sent on save.
     */
    public static final String KEY_GUARANTEE_INFO = "guarantee_info";
    public static final String KEY_GUARANTEE_ADVANTAGE = "guarantee_advantage";

    private SwitchButton switchEnsure;
    private LinearLayout hiddenContainer;

    /**
     * The chosen option's display name is kept as this view's text and its value as its tag, and
     * the tag is what gets submitted.
     */
    private TextView advantageValueView;

    // 选项数据源
    private List<BottomOptionDialog.OptionItem> advantageOptions;

    @Override
    public void configureLayout() {
        layoutId = R.layout.activity_ensure_info;
        hasTitleBar = true;
    }

    @Override
    protected void initViewsAndData() {
        setImmersive(false);
        ((TextView) findView(R.id.titlebar_center_tv)).setText("担保信息");

        findView(R.id.titlebar_left_img).setOnClickListener(this);

        // The switch's selected index is sent as the guarantee flag, and it also decides whether
        // the detail container is visible.
        switchEnsure = (SwitchButton) findView(R.id.act_ensure_ensure_sb);
        hiddenContainer = (LinearLayout) findView(R.id.act_ensure_hidden);

        // Toggling the switch by hand shows the detail container when selected and hides it
        // otherwise, with no request sent.
        switchEnsure.setSwitchListener(new SwitchButton.SwitchListener() {
            @Override
            public void onSwitched(boolean isSelected) {
                if (isSelected)
                    hiddenContainer.setVisibility(View.VISIBLE);
                else
                    hiddenContainer.setVisibility(View.GONE);
            }
        });

        findView(R.id.act_ensure_advantage).setOnClickListener(this);

        advantageValueView = (TextView) findView(R.id.act_ensure_advantage_value_tv);

        findView(R.id.act_ensure_save_btn).setOnClickListener(this);

        // Saving shows this field dialog while its request runs.
        loadingDialog = LoadingDialog.createDefault(getContext());

        // extraValue must be read before loadGuaranteeInfo, since it is sent there as the record
        // id.
        extraValue = readIntentExtra();

        // Options are loaded before the request so that bindOptionView has a list to match the
        // returned value against.
        loadData();

        loadGuaranteeInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_img:
                finish();
                break;
            case R.id.act_ensure_advantage:
                // The current text is passed so that the dialog can mark the present choice.
                showOptionDialog(advantageOptions, getViewText(advantageValueView), "选择担保人优势", new BottomOptionDialog.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelected(BottomOptionDialog.OptionItem item) {
                        advantageValueView.setText(item.getName());
                        advantageValueView.setTag(item.getValue());

                        // Passing null skips the data branch, so this only refreshes container
                        // visibility and text colour after the new choice.
                        applyGuaranteeInfo(null);
                    }
                });
                break;
            case R.id.act_ensure_save_btn:
                submitGuaranteeInfo();
                break;
        }
    }

    @Override
    public void loadData() {
        advantageOptions = OptionConfig.getOptions("guarantee_advantage");
    }

    // 获取担保信息
    private void loadGuaranteeInfo() {
        // This local dialog shadows the field, so loading uses its own dialog while saving uses
        // the one created in initViewsAndData.
        LoadingDialog loadingDialog = LoadingDialog.createDefault(getContext());
        // The load request names the id with the literal "common_id", while save uses
        // RequirementBookFragment.COMMON_ID_KEY.
        RequestBody body = new RequestParams().put("common_id", extraValue).toRequestBody();

        addDisposable(MyApplication.getApi().getGuaranteeInfo(body).compose(RxSchedulers.io_main(getContext(), loadingDialog))
                .subscribeWith(new ActivitySubscriber(getContext(), loadingDialog) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        handleLoadResponse((String) o);
                    }

                    protected void handleLoadResponse(String s) {
                        Logger.d("担保信息页面 onHandleSuccess：" + s);
                        // When handleResponse returns true, the page is left as it is and no data
                        // is applied.
                        if (ResponseHelper.handleResponse(EnsureInfoActivity.this.getContext(), s))
                            return;

                        JSONObject data = ResponseHelper.getData(s);
                        applyGuaranteeInfo(data);
                    }
                }));
    }

    // 提交担保信息
    private void submitGuaranteeInfo() {
        RequestParams params = new RequestParams()
                .put(RequirementBookFragment.COMMON_ID_KEY, extraValue)
                .put(KEY_GUARANTEE_INFO, switchEnsure.getSelectedIndex());

        // With index 0 only the id and the 0 flag are sent; any other index also sends the
        // advantage tag, which may be null if nothing was chosen.
        if (switchEnsure.getSelectedIndex() != 0)
            params.put(KEY_GUARANTEE_ADVANTAGE, advantageValueView.getTag());

        RequestBody body = params.toRequestBody();
        addDisposable(MyApplication.getApi().saveGuaranteeInfo(body).compose(RxSchedulers.io_main(getContext(), loadingDialog))
                .subscribeWith(new ActivitySubscriber(getContext(), loadingDialog) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        handleSubmitResponse((String) o);
                    }

                    protected void handleSubmitResponse(String s) {
                        Logger.d("提交担保信息 onHandleSuccess：" + s);
                        if (ResponseHelper.handleResponse(EnsureInfoActivity.this.getContext(), s))
                            return;

                        JSONObject data = ResponseHelper.getData(s);
                        // The text shown comes from resultInfo, or "保存成功!" when that key is
                        // absent, and confirming the dialog finishes the activity.
                        showMessageDialog(data.optString("resultInfo", "保存成功!"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EnsureInfoActivity.this.finish();
                            }
                        }, false);
                    }
                }));
    }

    // 刷新页面
    private void applyGuaranteeInfo(JSONObject data) {
        // A null or empty object, such as {}, leaves the switch and the option view as they are.
        if (data != null && data.length() != 0) {
            // A missing guarantee_info value selects index 0.
            switchEnsure.setSelect(data.optInt(KEY_GUARANTEE_INFO, 0));
            bindOptionView(data, KEY_GUARANTEE_ADVANTAGE, advantageOptions, advantageValueView);
        }

        // Visibility is recomputed from isLeftSelected on every call, including calls made after
        // an option is picked.
        if (switchEnsure.isLeftSelected()) {
            hiddenContainer.setVisibility(View.VISIBLE);
        } else {
            hiddenContainer.setVisibility(View.GONE);
        }

        // The value's text colour is refreshed after each update.
        updateTextColor(advantageValueView);
    }
}
