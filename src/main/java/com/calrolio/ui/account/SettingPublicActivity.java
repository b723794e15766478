/*
 * Shows and edits five on/off disclosure flags kept on the server, one per CheckBox, each under a
 * fixed key. Every onResume fetches the current values with getSettingsInfo and overwrites the
 * checkboxes. Tapping a row flips its checkbox. Confirm sends all five flags as 1 or 0 through
 * saveSettings, then shows the server message in a dialog whose button closes the screen. Both
 * requests use the same loading dialog.
 */
package com.calrolio.ui.account;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import io.reactivex.disposables.Disposable;

import com.orhanobut.logger.Logger;
import com.calrolio.MyApplication;
import com.calrolio.R;
import com.calrolio.base.BaseActivity;
import com.calrolio.net.ActivitySubscriber;
import com.calrolio.net.RequestParams;
import com.calrolio.net.ResponseHelper;
import com.calrolio.view.LoadingDialog;
import com.calrino.rx.RxSchedulers;

import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * 公开设置页面
 */
public class SettingPublicActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These keys are used both to read the JSON reply and to build the save request, so renaming
     * one changes both directions.
     */
    private static final String BANK_KEY = "bank";
    private static final String SMALL_LOAN_KEY = "small_loan";
    private static final String NONGOVERNMENTAL_KEY = "nongovernmental";
    private static final String P2P_KEY = "P2P";
    private static final String OTHER_KEY = "other";
    /**
     * Each checkbox pairs with one key, following the order 1 to 5 of the row and checkbox ids.
     */
    private CheckBox bankCheckBox;
    private CheckBox smallLoanCheckBox;
    private CheckBox nongovernmentalCheckBox;
    private CheckBox p2pCheckBox;
    private CheckBox otherCheckBox;

    @Override
    public void configureLayout() {
        layoutId = R.layout.activity_setting_public;
        hasTitleBar = true;
    }

    @Override
    protected void initViewsAndData() {
        ((TextView) findView(R.id.titlebar_center_tv)).setText("公开设置");
        findView(R.id.titlebar_left_img).setOnClickListener(this);
        findView(R.id.act_setting_public1).setOnClickListener(this);
        findView(R.id.act_setting_public2).setOnClickListener(this);
        findView(R.id.act_setting_public3).setOnClickListener(this);
        findView(R.id.act_setting_public4).setOnClickListener(this);
        findView(R.id.act_setting_public5).setOnClickListener(this);
        findView(R.id.act_setting_public_confirm_btn).setOnClickListener(this);
        findView(R.id.act_setting_public_cancel_btn).setOnClickListener(this);

        bankCheckBox = (CheckBox) findView(R.id.act_setting_public1_checkbox);
        smallLoanCheckBox = (CheckBox) findView(R.id.act_setting_public2_checkbox);
        nongovernmentalCheckBox = (CheckBox) findView(R.id.act_setting_public3_checkbox);
        p2pCheckBox = (CheckBox) findView(R.id.act_setting_public4_checkbox);
        otherCheckBox = (CheckBox) findView(R.id.act_setting_public5_checkbox);

        loadingDialog = LoadingDialog.createWithMessage(getContext(), "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume, not only on create, also reloads after returning from
        // another screen. It overwrites any toggles that have not been saved yet.
        loadPublicSettings();
    }

    private void loadPublicSettings() {
        // An empty parameter set is sent; the reply's data object carries the five flags.
        RequestBody reqBody = new RequestParams().toRequestBody();
        Disposable disposable = MyApplication.getApi().getSettingsInfo(reqBody)
                .compose(RxSchedulers.io_main(getContext(), loadingDialog))
                .subscribeWith(new ActivitySubscriber<String>(getContext(), loadingDialog) {
                    @Override
                    protected void onHandleSuccess(String s) {
                        handleLoadResponse(s);
                    }

                    protected void handleLoadResponse(String response) {
                        Logger.d("公开信息页面 onHandleSuccess：" + response);
                        if (!ResponseHelper.handleResponse(getContext(), response)) {
                            JSONObject json = ResponseHelper.getData(response);
                            applySettings(json);
                        }
                    }
                });

        addDisposable(disposable);
    }

    private void applySettings(JSONObject json) {
        // A missing key or a 0 leaves the box unchecked, and a non-numeric value also falls back
        // to 0. Any other integer, for example 1 or 2, checks it.
        bankCheckBox.setChecked(json.optInt(BANK_KEY, 0) != 0);
        smallLoanCheckBox.setChecked(json.optInt(SMALL_LOAN_KEY, 0) != 0);
        nongovernmentalCheckBox.setChecked(json.optInt(NONGOVERNMENTAL_KEY, 0) != 0);
        p2pCheckBox.setChecked(json.optInt(P2P_KEY, 0) != 0);
        otherCheckBox.setChecked(json.optInt(OTHER_KEY, 0) != 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_img:
                finish();
                break;
            case R.id.act_setting_public1:
                // The whole row is clickable, and each row case inverts its own checkbox.
                bankCheckBox.setChecked(!bankCheckBox.isChecked());
                break;
            case R.id.act_setting_public2:
                smallLoanCheckBox.setChecked(!smallLoanCheckBox.isChecked());
                break;
            case R.id.act_setting_public3:
                nongovernmentalCheckBox.setChecked(!nongovernmentalCheckBox.isChecked());
                break;
            case R.id.act_setting_public4:
                p2pCheckBox.setChecked(!p2pCheckBox.isChecked());
                break;
            case R.id.act_setting_public5:
                otherCheckBox.setChecked(!otherCheckBox.isChecked());
                break;
            case R.id.act_setting_public_cancel_btn:
                finish();
                break;
            case R.id.act_setting_public_confirm_btn:
                savePublicSettings();
                break;
        }
    }

    private void savePublicSettings() {
        // Unchecked flags are sent too. For example, with only bank checked the body holds bank=1
        // and 0 for the other four.
        RequestBody reqBody = new RequestParams()
                .put(BANK_KEY, bankCheckBox.isChecked() ? 1 : 0)
                .put(SMALL_LOAN_KEY, smallLoanCheckBox.isChecked() ? 1 : 0)
                .put(NONGOVERNMENTAL_KEY, nongovernmentalCheckBox.isChecked() ? 1 : 0)
                .put(P2P_KEY, p2pCheckBox.isChecked() ? 1 : 0)
                .put(OTHER_KEY, otherCheckBox.isChecked() ? 1 : 0)
                .toRequestBody();
        Disposable disposable = MyApplication.getApi().saveSettings(reqBody)
                .compose(RxSchedulers.io_main(getContext(), loadingDialog))
                .subscribeWith(new ActivitySubscriber<String>(getContext(), loadingDialog) {
                    @Override
                    protected void onHandleSuccess(String s) {
                        handleSaveResponse(s);
                    }

                    protected void handleSaveResponse(String response) {
                        Logger.d("提交公开信息 onHandleSuccess：" + response);
                        if (!ResponseHelper.handleResponse(getContext(), response)) {
                            JSONObject json = ResponseHelper.getData(response);
                            // A missing resultInfo falls back to the default success text. finish
                            // runs only from the dialog's button.
                            showMessageDialog(json.optString("resultInfo", "保存成功!"), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            }, false);
                        }
                    }
                });

        addDisposable(disposable);
    }
}
