/*
 * Shows the VIP page with a back button and an upgrade button. Tapping upgrade posts a request
 * through the app's API. The reply is either reported by ResponseHelper or shown in a one-button
 * dialog.
 */
package com.calrolio.ui.account;

import android.view.View;
import android.widget.TextView;

import com.calrolio.MyApplication;
import com.calrolio.R;
import com.calrolio.base.BaseActivity;
import com.calrolio.net.ActivitySubscriber;
import com.calrolio.net.RequestParams;
import com.calrolio.net.ResponseHelper;
import com.calrolio.view.LoadingDialog;
import com.calrino.rx.RxSchedulers;
import com.orhanobut.logger.Logger;

import io.reactivex.disposables.Disposable;

import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * 我的VIP页面: upgrading is a purchase the server confirms; the page shows the server's answer.
 */
public class MyVipActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void configureLayout() {
        layoutId = R.layout.activity_my_vip;
        hasTitleBar = true;
    }

    @Override
    protected void initViewsAndData() {
        ((TextView) findView(R.id.titlebar_center_tv)).setText("我的VIP");
        findView(R.id.titlebar_left_img).setOnClickListener(this);
        findView(R.id.act_my_vip_upgrade_btn).setOnClickListener(this);

        // Created before any click, so upgradeVip can hand the same dialog to both the scheduler
        // transformer and the subscriber.
        loadingDialog = LoadingDialog.createWithMessage(getContext(), "");
    }

    @Override
    public void onClick(View v) {
        // Clicks are routed by view id; any id other than the two registered buttons falls to
        // default and does nothing.
        switch (v.getId()) {
            case R.id.titlebar_left_img:
                finish();
                break;
            case R.id.act_my_vip_upgrade_btn:
                upgradeVip();
                break;
            default:
                break;
        }
    }

    /**
     * 升级VIP
     */
    private void upgradeVip() {
        // No parameters are set here; the body is whatever RequestParams builds by default.
        RequestBody reqBody = new RequestParams().toRequestBody();
        Disposable disposable = MyApplication.getApi().upgradeVip(reqBody)
                .compose(RxSchedulers.<String>io_main(getContext(), loadingDialog))
                .subscribeWith(new ActivitySubscriber<String>(getContext(), loadingDialog) {
                    @Override
                    protected void onHandleSuccess(String response) {
                        Logger.d("升级VIP onHandleSuccess：" + response);
                        // A refusal (e.g. not paid) is shown by ResponseHelper with the server's message.
                        if (!ResponseHelper.handleResponse(getContext(), response)) {
                            // Reached only when handleResponse returns false. The message is the
                            // data's resultInfo, or "升级成功!" when that key is missing.
                            JSONObject data = ResponseHelper.getData(response);
                            showMessageDialog(data.optString("resultInfo", "升级成功!"), null);
                        }
                    }
                });

        // The subscription is handed to the base activity rather than kept in a field.
        addDisposable(disposable);
    }
}
