/*
 * Registration screen. Setup loads a captcha image; the user enters a phone number and the captcha
 * text, then asks for an SMS code, and sendSmsCode stores the returned key in smsCodeKey and
 * starts a 60-second countdown on the button. register checks the inputs and the agreement box,
 * then posts everything, including smsCodeKey. On success it saves the account, uid and token and
 * shows a dialog whose button finishes the activity with RESULT_OK. Every request is registered
 * through addDisposable, and the two POST requests share one loading dialog.
 */
package com.calrolio.ui.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.calrolio.MyApplication;
import com.calrolio.R;
import com.calrolio.net.ActivitySubscriber;
import com.calrolio.net.RequestParams;
import com.calrolio.net.ResponseHelper;
import com.calrolio.util.AppUtils;
import com.calrolio.util.CountdownHelper;
import com.calrolio.util.EditTextHelper;
import com.calrolio.util.codec.Base64Util;
import com.calrolio.base.BaseActivity;
import com.calrolio.ui.WebViewActivity;
import com.calrolio.view.LoadingDialog;
import com.calrino.rx.BaseSubscriber;
import com.calrino.rx.RxSchedulers;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneEdit, captchaEdit, passwordEdit, codeEdit;// 输入手机号,图形验证码,密码,短信验证码
    private ImageView captchaImage;// 显示图形验证码
    private TextView sendCodeButton;// 获取验证码
    private CheckBox agreementCheck;// 注册协议同意
    /**
     * Stays "" until a code has been sent, so a register call made before that sends an empty
     * sms_code_key.
     */
    private String smsCodeKey = "";// 短信验证码key值

    @Override
    public void configureLayout() {
        // Sets the layoutId and hasTitleBar fields inherited from BaseActivity.
        layoutId = R.layout.activity_register;
        hasTitleBar = true;
    }

    @Override
    public void initViewsAndData() {
        setupViews();
    }

    public void setupViews() {
        ((TextView) findView(R.id.titlebar_center_tv)).setText("注册");
        findView(R.id.titlebar_left_img).setOnClickListener(this);
        TextView loginButton = (TextView) findView(R.id.titlebar_right_tv);
        loginButton.setText("登录");
        loginButton.setOnClickListener(this);
        int themeStart = ContextCompat.getColor(getContext(), R.color.theme_yellow_start);
        int divider = ContextCompat.getColor(getContext(), R.color.divider_line);
        phoneEdit = (EditText) findView(R.id.register_phone_edt);
        // Each input gets an underline view that switches between the theme colour and the divider
        // colour as focus changes.
        EditTextHelper.setFocusHighlight(themeStart, divider, phoneEdit, findView(R.id.register_phone_line));
        EditTextHelper.bindClearButton(phoneEdit, findView(R.id.register_phone_clear));
        passwordEdit = (EditText) findView(R.id.register_password_edt);
        EditTextHelper.setFocusHighlight(themeStart, divider, passwordEdit, findView(R.id.register_password_line));
        EditTextHelper.bindPasswordToggle(passwordEdit, (ImageView) findView(R.id.register_password_eye),
                R.drawable.ic_eye_opened, R.drawable.ic_eye_closed);
        captchaImage = (ImageView) findView(R.id.register_verfication_img_get);
        captchaImage.setOnClickListener(this);
        captchaEdit = (EditText) findView(R.id.register_verfication_img_edt);
        EditTextHelper.setFocusHighlight(themeStart, divider, captchaEdit, findView(R.id.register_verfication_img_line));
        // The captcha request uses no dialog, so it can run before loadingDialog exists.
        loadCaptcha(captchaImage);
        sendCodeButton = (TextView) findView(R.id.register_verfication_code_get);
        sendCodeButton.setOnClickListener(this);
        codeEdit = (EditText) findView(R.id.register_verfication_code_edt);
        EditTextHelper.setFocusHighlight(themeStart, divider, codeEdit, findView(R.id.register_verfication_code_line));
        agreementCheck = (CheckBox) findView(R.id.register_agreement_checkbox);
        findView(R.id.register_agreement_tv).setOnClickListener(this);
        // Must be created before any click can reach sendSmsCode or register, which both pass
        // loadingDialog to their requests.
        loadingDialog = LoadingDialog.createDefault(getContext());
        findView(R.id.btn_register_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the login branch uses this intent.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.titlebar_right_tv:// 登陆
                // Opens the login screen without finishing this one.
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.titlebar_left_img:// 返回
                onBackPressed();
                break;
            case R.id.btn_register_register:// 注册
                register();
                break;
            case R.id.register_verfication_img_get:// 加载图形验证码
                loadCaptcha(captchaImage);
                break;
            case R.id.register_verfication_code_get:// 发送短信验证码
                sendSmsCode();
                break;
            case R.id.register_agreement_tv:// 注册协议
                openAgreement();
                break;
        }
    }

    /**
     * Opens the registration agreement in WebViewActivity, passing the page address and title as
     * the "url" and "title" extras.
     */
    private void openAgreement() {
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        String url = "https://www.sample-lender.example/member/html/server";
        intent.putExtra("url", url);
        intent.putExtra("title", "注册服务协议");
        startActivity(intent);
    }

    /**
     * 注册
     */
    private void register() {
        // The fields are checked in this order: phone, captcha, password, SMS code, then the
        // agreement box; the first one that fails stops the method.
        final String phoneStr = getInputText(phoneEdit);
        if (TextUtils.isEmpty(phoneStr)) {
            showToast("请先输入手机号!");
            return;
        }
        String imageCode = getInputText(captchaEdit);
        if (TextUtils.isEmpty(imageCode)) {
            showToast("请先输入图形验证码!");
            return;
        }
        final String passwordStr = getInputText(passwordEdit);
        if (TextUtils.isEmpty(passwordStr)) {
            showToast("请先输入密码!");
            return;
        }
        String codeStr = getInputText(codeEdit);
        if (TextUtils.isEmpty(codeStr)) {
            return;
        }
        if (!agreementCheck.isChecked()) {
            showToast("请先同意注册协议!");
            return;
        }
        // type "1" matches the value sent by sendSmsCode, and channel comes from
        // AppUtils.getChannel.
        RequestBody body = new RequestParams().put("mobile", phoneStr).put("password", passwordStr).put("img_code", imageCode).put("sms_code", codeStr).put("channel", AppUtils.getChannel(getContext())).put("sms_code_key", smsCodeKey).put("type", "1").toRequestBody();
        addDisposable(MyApplication.getApi().reg(body).compose(RxSchedulers.io_main(getContext(), loadingDialog)).subscribeWith(new ActivitySubscriber(getContext(), loadingDialog) {
            @Override
            protected void onHandleSuccess(Object o) {
                onRegisterSuccess((String) o);
            }

            protected void onRegisterSuccess(String response) {
                // 响应中含有token,不写入日志
                Logger.d("注册onHandleSuccess");
                // A false return from handleResponse is taken as success; only then is the data
                // object read.
                if (!ResponseHelper.handleResponse(RegisterActivity.this.getContext(), response)) {
                    JSONObject jsonObject = ResponseHelper.getData(response);
                    String message = jsonObject.optString("resultInfo");
                    // The dialog only decides when the screen closes; the saves below run as soon
                    // as the dialog is shown, not when it is clicked.
                    RegisterActivity.this.showMessageDialog(message, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                    // The password is stored as its SHA-256 through savePassword; an empty uid or
                    // token is logged and not saved.
                    AppUpdater.saveAccount(phoneStr, passwordStr);
                    AppUpdater.saveUid(jsonObject.optString("uid"));
                    UserSession.saveToken(jsonObject.optString("token"));
                }
            }
        }));
    }

    /**
     * 发送短信验证码
     */
    private void sendSmsCode() {
        // Only the phone and captcha are required here; the password and agreement are checked
        // later in register.
        String mobile = getInputText(phoneEdit);
        if (TextUtils.isEmpty(mobile)) {
            showToast("请先输入手机号!");
            return;
        }
        String imageCode = getInputText(captchaEdit);
        if (TextUtils.isEmpty(imageCode)) {
            showToast("请先输入图形验证码!");
            return;
        }
        RequestBody body = new RequestParams().put("mobile", mobile).put("img_code", imageCode).put("type", "1").toRequestBody();
        addDisposable(MyApplication.getApi().sendPhoneCode(body).compose(RxSchedulers.io_main(getContext(), loadingDialog)).subscribeWith(new ActivitySubscriber(getContext(), loadingDialog) {
            @Override
            protected void onHandleSuccess(Object o) {
                onSmsSent((String) o);
            }

            protected void onSmsSent(String response) {
                Logger.d("发送验证码 onHandleSuccess:" + response);
                if (!ResponseHelper.handleResponse(RegisterActivity.this.getContext(), response)) {
                    RegisterActivity.this.showToast("验证码已发送!");
                    // The button and its label are handed to CountdownHelper with a 60-second
                    // count.
                    CountdownHelper.startCountdown(RegisterActivity.this.sendCodeButton, 60, "获取验证码");
                    JSONObject json = ResponseHelper.getData(response);
                    // Replaced on every successful send, so register uses the key from the most
                    // recent code.
                    RegisterActivity.this.smsCodeKey = json.optString("key");
                }
            }
        }));
    }

    /**
     * 加载图形验证码
     */
    private void loadCaptcha(final ImageView imageView) {
        // Called once from setupViews and again on each tap of the image; no loading dialog is
        // shown.
        addDisposable(MyApplication.getApi().getCaptcha().compose(RxSchedulers.io_main(getContext())).subscribeWith(new BaseSubscriber(getContext()) {
            @Override
            protected void onHandleSuccess(Object o) {
                onCaptchaSuccess((ResponseBody) o);
            }

            protected void onCaptchaSuccess(ResponseBody response) {
                try {
                    // ResponseBody.string() consumes the body, so it can be read only once.
                    JSONObject jsonObject = ResponseHelper.getData(response.string());
                    String b64 = jsonObject.optString("data", "");
                    Logger.d("response：" + b64);
                    byte[] bitmapArray = Base64Util.decode(b64);
                    // If decoding fails, bitmap is null and the previous captcha image stays; any
                    // exception is printed and also leaves the image unchanged.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
                    Logger.d("Bitmap == null?" + (bitmap == null));
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));
    }
}
