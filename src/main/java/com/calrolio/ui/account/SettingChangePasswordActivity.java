/*
 * Checks the three password fields locally and, only if every check passes, posts the old, new and
 * confirmation passwords to changePassword. The checks run in order and stop at the first failure
 * with a toast: old password present, new password present and at least six characters long,
 * confirmation present and equal to the new password. When handleResponse does not consume the
 * reply, the server message is shown in a dialog whose button closes the screen. The new password
 * is also stored through AppUpdater.savePassword.
 */
package com.calrolio.ui.account;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.disposables.Disposable;

import com.orhanobut.logger.Logger;
import com.calrolio.MyApplication;
import com.calrolio.R;
import com.calrolio.base.BaseActivity;
import com.calrolio.net.RequestParams;
import com.calrolio.net.ResponseHelper;
import com.calrolio.ui.user.AppUpdater;
import com.calrolio.util.EditTextHelper;
import com.calrino.rx.BaseSubscriber;
import com.calrino.rx.RxSchedulers;

import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * 修改密码页面
 */
public class SettingChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;

    @Override
    public void configureLayout() {
        layoutId = R.layout.activity_setting_change_password;
        hasTitleBar = true;
    }

    @Override
    protected void initViewsAndData() {
        ((TextView) findView(R.id.titlebar_center_tv)).setText("修改密码");
        findView(R.id.titlebar_left_img).setOnClickListener(this);
        findView(R.id.act_change_password_confirm_btn).setOnClickListener(this);

        this.oldPasswordEdit = (EditText) findView(R.id.act_change_password_old_password_edt);
        // Each field is paired with its own eye ImageView and the opened and closed drawables.
        EditTextHelper.bindPasswordToggle(oldPasswordEdit, (ImageView) findView(R.id.act_change_password_old_password_eye),
                R.drawable.ic_eye_opened, R.drawable.ic_eye_closed);

        this.newPasswordEdit = (EditText) findView(R.id.act_change_password_new_password_edt);
        EditTextHelper.bindPasswordToggle(newPasswordEdit, (ImageView) findView(R.id.act_change_password_new_password_eye),
                R.drawable.ic_eye_opened, R.drawable.ic_eye_closed);

        this.confirmPasswordEdit = (EditText) findView(R.id.act_change_password_confirm_password_edt);
        EditTextHelper.bindPasswordToggle(confirmPasswordEdit, (ImageView) findView(R.id.act_change_password_confirm_password_eye),
                R.drawable.ic_eye_opened, R.drawable.ic_eye_closed);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_img:
                finish();
                break;
            case R.id.act_change_password_confirm_btn:
                submitPasswordChange();
                break;
        }
    }

    private void submitPasswordChange() {
        // newPassword below is final because the anonymous subscriber reads it after the reply
        // arrives.
        final String oldPassword = getInputText(oldPasswordEdit);
        if (TextUtils.isEmpty(oldPassword)) {
            showToast("旧密码不能为空!");
            return;
        }

        final String newPassword = getInputText(newPasswordEdit);
        if (TextUtils.isEmpty(newPassword)) {
            showToast("新密码不能为空!");
            return;
        } else if (newPassword.length() < 6) {
            showToast("密码长度至少6位");
            return;
        }

        String confirmPassword = getInputText(confirmPasswordEdit);
        if (TextUtils.isEmpty(confirmPassword)) {
            // An empty confirmation reuses the new-password toast text.
            showToast("新密码不能为空!");
            return;
        } else if (!newPassword.equals(confirmPassword)) {
            showToast("两次输入的新密码不一致!");
            return;
        }

        // The confirmation is sent as well, although it already equals newPassword at this point.
        RequestBody reqBody = new RequestParams()
                .put("oldpassword", oldPassword)
                .put("password", newPassword)
                .put("repassword", confirmPassword)
                .toRequestBody();
        Disposable disposable = MyApplication.getApi().changePassword(reqBody)
                .compose(RxSchedulers.io_main(getContext()))
                .subscribeWith(new BaseSubscriber<String>(getContext()) {
                    @Override
                    protected void onHandleSuccess(String s) {
                        handleChangeResponse(s);
                    }

                    protected void handleChangeResponse(String response) {
                        Logger.d("修改密码 onHandleSuccess：" + response);
                        if (!ResponseHelper.handleResponse(getContext(), response)) {
                            JSONObject json = ResponseHelper.getData(response);
                            String msg = json.optString("resultInfo");
                            // The activity closes only when the dialog's button is clicked.
                            showMessageDialog(msg, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                            // This runs right after the dialog is shown, not when it is dismissed,
                            // so the stored password is updated even if the button is never
                            // tapped.
                            AppUpdater.savePassword(newPassword);
                        }
                    }
                });

        addDisposable(disposable);
    }

}
