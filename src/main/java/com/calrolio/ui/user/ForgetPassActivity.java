/*
 * Resets a forgotten password through three calls to the server. First an image captcha is fetched
 * and shown, then an SMS code is requested with the phone number and that captcha. Finally the
 * reset is submitted with all inputs plus the key returned by the SMS request. smsKey is the state
 * shared between requestSmsCode and submitReset, so a reset carries a real key only after an SMS
 * request has succeeded. A successful reset shows the server's result text, and the dialog's click
 * listener closes the screen.
 */
package com.calrolio.ui.user;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.calrolio.MyApplication;
import com.calrolio.R;
import com.calrolio.net.ActivitySubscriber;
import com.calrolio.net.RequestParams;
import com.calrolio.net.ResponseHelper;
import com.calrolio.util.CountdownHelper;
import com.calrolio.util.EditTextHelper;
import com.calrolio.util.codec.Base64Util;
import com.calrolio.base.BaseActivity;
import com.calrino.rx.BaseSubscriber;
import com.calrino.rx.RxSchedulers;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 忘记密码
 */

public class ForgetPassActivity extends BaseActivity implements View.OnClickListener{

    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText imgCodeEdit;
    private EditText passwordEdit;
    private ImageView imgCodeView;
    private TextView getCodeButton;


    /**
     * Key from the latest successful SMS request. It stays empty until then, and each new success
     * overwrites it.
     */
    private String smsKey="";

    @Override
    public void configureLayout() {
        layoutId = R.layout.activity_forget_pass;
        hasTitleBar = true;
    }

    @Override
    public void initViewsAndData() {
        bindViews();
        // Prefills the phone number saved by AppUpdater and moves the cursor to its end.
        String phone = AppUpdater.getSavedPhone();
        phoneEdit.setText(phone);
        phoneEdit.setSelection(phoneEdit.getText().length());

        // A captcha is fetched at once, because both the SMS request and the reset need its text.
        loadCaptchaImage(imgCodeView);
    }
    public void bindViews() {
        TextView tv = findView(R.id.titlebar_center_tv);
        tv.setText("忘记密码");
        findView(R.id.titlebar_left_img).setOnClickListener(this);


        // Focus and normal colours shared by all four inputs, each passed with that field's
        // underline view.
        int focusColor = ContextCompat.getColor(getContext(), R.color.theme_yellow_start);
        int normalColor = ContextCompat.getColor(getContext(), R.color.divider_line);

        phoneEdit = findView(R.id.forget_phone_edt);
        EditTextHelper.setFocusHighlight(focusColor, normalColor, phoneEdit, findView(R.id.forget_phone_line));
        EditTextHelper.bindClearButton(phoneEdit, findView(R.id.forget_phone_clear));

        getCodeButton = findView(R.id.forget_verfication_code_get);
        getCodeButton.setOnClickListener(this);

        codeEdit = findView(R.id.forget_verfication_code_edt);
        EditTextHelper.setFocusHighlight(focusColor, normalColor, codeEdit, findView(R.id.forget_verfication_code_line));

        imgCodeView = findView(R.id.forget_verfication_img_get);
        imgCodeView.setOnClickListener(this);
        imgCodeEdit = findView(R.id.forget_verfication_img_edt);
        EditTextHelper.setFocusHighlight(focusColor, normalColor, imgCodeEdit, findView(R.id.forget_verfication_img_line));

        passwordEdit = findView(R.id.forget_password_edt);
        EditTextHelper.setFocusHighlight(focusColor, normalColor, passwordEdit, findView(R.id.forget_password_line));
        EditTextHelper.bindPasswordToggle(passwordEdit,
                findView(R.id.forget_password_eye),
                R.drawable.ic_eye_opened,
                R.drawable.ic_eye_closed);

        findView(R.id.btn_forget_confirm).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.titlebar_left_img: //返回
                onBackPressed();
                break;
            case R.id.forget_verfication_img_get: //获取图形验证码
                // Tapping the image replaces it with a newly fetched captcha.
                loadCaptchaImage(imgCodeView);
                break;
            case R.id.forget_verfication_code_get: //获取短信验证码
                requestSmsCode();
                break;
            case R.id.btn_forget_confirm: //确认
                submitReset();
                break;
        }
    }

    private void submitReset(){
        // Fields are checked in the order phone, captcha, SMS code, new password. Checking stops
        // at the first empty one, so one tap shows at most one toast.
        String mobile = getInputText(phoneEdit);
        if (TextUtils.isEmpty(mobile)) {
            showToast("手机号不能为空!");
            return;
        }

        String captcha = getInputText(imgCodeEdit);
        if (TextUtils.isEmpty(captcha)) {
            showToast("图形验证码不能为空!");
            return;
        }

        String smsCode = getInputText(codeEdit);
        if (TextUtils.isEmpty(smsCode)) {
            showToast("短信验证码不能为空!");
            return;
        }

        String password = getInputText(passwordEdit);
        if (TextUtils.isEmpty(password)) {
            showToast("新密码不能为空!");
            return;
        }

        // smsKey ties this reset to the SMS request that produced the code; if no request
        // succeeded in this activity, it is sent as an empty string.
        RequestBody requestBody = new RequestParams()
                .put("mobile", mobile)
                .put("password",password)
                .put("img_code", captcha)
                .put("sms_code", smsCode)
                .put("sms_code_key", smsKey) //刚返回的key
                .put("type","2") //2找回密码
                .toRequestBody();

        // The subscription is registered with addDisposable, and the success value is cast to a
        // String holding the raw JSON.
        addDisposable(MyApplication.getApi().resetPassword(requestBody)
                .compose(RxSchedulers.io_main(getContext()))
                .subscribeWith(new ActivitySubscriber(getContext()) {
                    @Override
                    protected void onHandleSuccess(Object t) {
                        onSuccess((String) t);
                    }

                    protected void onSuccess(String response) {
                        Logger.d("忘记密码 onHandleSuccess:" + response);
                        // handleResponse returns true for an error response; only false leads on
                        // to reading the data object.
                        boolean hasError = ResponseHelper.handleResponse(getContext(), response);
                        if (!hasError) {
                            JSONObject object = ResponseHelper.getData(response);
                            // optString yields empty text when resultInfo is absent, so the dialog
                            // may show nothing; clicking it finishes the activity either way.
                            showMessageDialog(object.optString("resultInfo"), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                        }
                    }
                }));
    }

    /**
     * 向服务器请求发送验证码
     */
    private void requestSmsCode(){
        String mobile = getInputText(phoneEdit);
        // An empty phone number returns without a toast, unlike the captcha check below.
        if (TextUtils.isEmpty(mobile)) {
            return;
        }

        String captcha = getInputText(imgCodeEdit);
        if (TextUtils.isEmpty(captcha)) {
            showToast("请先输入图形验证码!");
            return;
        }

        // Only the phone, captcha text and type are sent here; the key in the reply is what later
        // links the SMS code to the reset.
        RequestBody requestBody = new RequestParams()
                .put("mobile", mobile)
                .put("img_code", captcha)
                .put("type","2") //2找回密码
                .toRequestBody();

        addDisposable(MyApplication.getApi().sendPhoneCode(requestBody)
                .compose(RxSchedulers.io_main(getContext()))
                .subscribeWith(new ActivitySubscriber(getContext()) {
                    @Override
                    protected void onHandleSuccess(Object t) {
                        onSuccess((String) t);
                    }

                    protected void onSuccess(String response) {
                        Logger.d("发送验证码 onHandleSuccess:" + response);
                        boolean hasError = ResponseHelper.handleResponse(getContext(), response);
                        if (!hasError) {
                            showToast("验证码已发送!");
                            //开始倒计时
                            CountdownHelper.startCountdown(getCodeButton, 60, "获取验证码");

                            JSONObject object = ResponseHelper.getData(response);
                            // An absent key field leaves smsKey as an empty string.
                            smsKey = object.optString("key");
                        }
                    }
                }));
    }


    private void loadCaptchaImage(final ImageView imageView) {
        // Unlike the other calls, this one uses BaseSubscriber, and its success value is a raw
        // ResponseBody whose text is read here.
        addDisposable(MyApplication.getApi().getCaptcha()
                .compose(RxSchedulers.io_main(getContext()))
                .subscribeWith(new BaseSubscriber(getContext()) {
                    @Override
                    protected void onHandleSuccess(Object t) {
                        handleCaptcha((ResponseBody) t);
                    }

                    protected void handleCaptcha(ResponseBody response){
                        try {
                            // string() reads the whole body in one go, and the data object's data
                            // field holds the image as Base64 text.
                            JSONObject json = ResponseHelper.getData(response.string());
                            String base64 = json.optString("data","");
                            Logger.d("response：" + base64);

                            byte[] imgBytes = Base64Util.decode(base64);
                            // decodeByteArray returns null for bytes that are not a decodable
                            // image, and the previous captcha then stays in place.
                            Bitmap bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
                            Logger.d("Bitmap == null?" + (bitmap==null));

                            if(bitmap!=null){
                                imageView.setImageBitmap(bitmap);
                            }
                        }catch (Exception e){
                            // Any failure while reading, parsing or decoding is only printed,
                            // leaving the view unchanged.
                            e.printStackTrace();
                        }
                    }
                }));
    }
}
