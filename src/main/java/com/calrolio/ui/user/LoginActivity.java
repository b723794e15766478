/*
 * Logs a user in with phone and password, then picks the next screen from Intent extras supplied
 * by the caller. readIntentExtras fills the forward and back page types and main-page indexes.
 * handleForwardPage uses them after a login and handleBackPage uses them on back. A login posts
 * the credentials and stores the account, uid and token from the reply. It then refreshes user
 * data through AppUpdater and moves on only when that refresh succeeds. Registration is started
 * for result, and a successful return goes straight to the main page.
 */
package com.calrolio.ui.user;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.calrolio.MyApplication;
import com.calrolio.R;
import com.calrolio.net.ActivitySubscriber;
import com.calrolio.net.RequestParams;
import com.calrolio.net.ResponseHelper;
import com.calrolio.util.AppUtils;
import com.calrolio.util.EditTextHelper;
import com.calrolio.base.BaseActivity;
import com.calrolio.ui.MainActivity;
import com.calrolio.view.LoadingDialog;
import com.calrino.rx.RxSchedulers;

import okhttp3.RequestBody;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Extra keys read by readIntentExtras. PAGE_TYPE_FINISH closes this screen and
     * PAGE_TYPE_GOTO_MAIN opens MainActivity; any other int behaves like finish.
     */
    public final static String GOTO_FORWARD_PAGE_KEY = "goto_forward_page";
    public final static String GOTO_BACK_PAGE_KEY = "goto_back_page";
    public final static String FORWARD_MAIN_INDEX_KEY = "forward_mian_index";
    public final static String BACK_MAIN_INDEX_KEY = "back_mian_index";
    public final static int PAGE_TYPE_FINISH = 0;
    public final static int PAGE_TYPE_GOTO_MAIN = 1;

    private EditText phoneEdit;
    private EditText passwordEdit;

    /**
     * These values are overwritten in readIntentExtras, where an absent forward index becomes 3
     * rather than the 0 declared here.
     */
    private int forwardPageType = 0;
    private int backPageType = 0;
    private int forwardMainIndex = 0;
    private int backMainIndex = 0;


    @Override
    public void configureLayout() {
        layoutId = R.layout.activity_login;
        hasTitleBar = true;
    }

    @Override
    public void initViewsAndData() {
        bindViews();
        // Extras are read after the views are bound and before any login or back press can use
        // them.
        readIntentExtras();
        fillSavedPhone();
    }

    public void bindViews() {
        TextView tv = findView(R.id.titlebar_center_tv);
        tv.setText("登录");
        findView(R.id.titlebar_left_img).setOnClickListener(this);
        TextView titleRight = findView(R.id.titlebar_right_tv);
        titleRight.setText("忘记密码");
        titleRight.setOnClickListener(this);

        int focusColor = ContextCompat.getColor(getContext(), R.color.theme_yellow_start);
        int normalColor = ContextCompat.getColor(getContext(), R.color.divider_line);

        phoneEdit=findView(R.id.login_phone_edt);
        EditTextHelper.setFocusHighlight(focusColor, normalColor, phoneEdit,  findView(R.id.login_phone_line));
        EditTextHelper.bindClearButton(phoneEdit, findView(R.id.login_phone_clear));

        passwordEdit = findView(R.id.login_password_edt);
        EditTextHelper.setFocusHighlight(focusColor, normalColor, passwordEdit, findView(R.id.login_password_line));
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Logger.d("登录页面 点击右下角 actionId:"+actionId);
                // Done, or a null action such as Enter on a hardware keyboard, hides the keyboard
                // and logs in with the current field texts.
                if(   EditorInfo.IME_ACTION_DONE == actionId
                    ||actionId == EditorInfo.IME_NULL){
                    AppUtils.hideKeyboard(getContext());
                    login(getInputText(phoneEdit),getInputText(passwordEdit));
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

        EditTextHelper.bindPasswordToggle(passwordEdit,
                                          findView(R.id.login_password_eye),
                                          R.drawable.ic_eye_opened,
                R.drawable.ic_eye_closed);
        findView(R.id.btn_login_login).setOnClickListener(this);
        findView(R.id.btn_login_reg).setOnClickListener(this);

        loadingDialog = LoadingDialog.createDefault(getContext());
    }

    public void readIntentExtras(){
        forwardPageType=getIntent().getIntExtra(GOTO_FORWARD_PAGE_KEY,PAGE_TYPE_FINISH);
        backPageType=getIntent().getIntExtra(GOTO_BACK_PAGE_KEY,PAGE_TYPE_FINISH);
        backMainIndex=getIntent().getIntExtra(BACK_MAIN_INDEX_KEY,0);
        forwardMainIndex=getIntent().getIntExtra(FORWARD_MAIN_INDEX_KEY,3);
    }

    /**
     * 自动填上用户的手机号
     */
    private void fillSavedPhone() {
        String phone = AppUpdater.getSavedPhone();
        phoneEdit.setText(phone);
        phoneEdit.setSelection(phoneEdit.getText().length());
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    public void onClick(View v) {
        // One Intent is prepared, and only the branches that start an activity give it a target.
        Intent intent = new Intent();

        switch (v.getId()){
            case R.id.titlebar_left_img: //返回
                onBackPressed();
                break;
            case R.id.titlebar_right_tv:
                intent.setClass(this,ForgetPassActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_login_reg: //注册
                intent.setClass(this,RegisterActivity.class);
                // Request code 1001 is the one onActivityResult checks for a finished
                // registration.
                startActivityForResult(intent,1001);
                break;
            case R.id.btn_login_login: //登录
                login(getInputText(phoneEdit),getInputText(passwordEdit));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is routed through handleBackPage, so the caller's back page type decides between
        // finishing and opening the main page.
        handleBackPage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("LoginActivity onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 1001 counts, and any other result leaves this screen open.
        // The main page opens with the forward index even when the forward type is finish.
        if(requestCode==1001 && resultCode==RESULT_OK) { //注册成功返回来的
            //注册成功后都跳到主页去
            this.gotoMainPage(forwardMainIndex);
        }
    }

    private void gotoMainPage(int initIndex){
        Logger.d("LoginActivity gotoMainPage");
        Intent intent = new Intent(this,MainActivity.class);
        // The index travels to MainActivity under MAIN_INIT_INDEX, and finishing removes the login
        // screen from the back stack.
        intent.putExtra("MAIN_INIT_INDEX",initIndex);
        startActivity(intent);
        finish();
    }

    private void handleForwardPage(){
        Logger.d("LoginActivity dealForwardPage goto_forward_page:"+forwardPageType);
        // RESULT_OK is set before every branch, so a caller that started this screen for result
        // sees success even when it is replaced by MainActivity. For example, type 1 with index 3
        // opens MainActivity at index 3.
        setResult(RESULT_OK);

        switch (forwardPageType){
            case PAGE_TYPE_FINISH:
                finish();
                break;
            case PAGE_TYPE_GOTO_MAIN:
                gotoMainPage(forwardMainIndex);
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the screen pauses.
        AppUtils.hideKeyboard(getContext());
    }

    /**
     * No result is set on this path, so a caller waiting for a result receives the platform
     * default, RESULT_CANCELED.
     */
    private void handleBackPage(){
        switch (backPageType){
            case PAGE_TYPE_FINISH:
                finish();
                break;
            case PAGE_TYPE_GOTO_MAIN:
                gotoMainPage(backMainIndex);
                break;
            default:
                finish();
        }
    }


    private void login(String phone,String password) {
        // An empty phone or password returns silently, without a toast.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            return;
        }

        //清除掉token，登录继续用
        UserSession.clearToken();

        RequestBody requestBody = new RequestParams()
                .put("mobile", phone)
                .put("password",
                        password)
                .toRequestBody();
        addDisposable(MyApplication.getApi().login(requestBody)
                .compose(RxSchedulers.io_main(getContext(), loadingDialog))
                .subscribeWith(new ActivitySubscriber(getContext(), loadingDialog) {
                    @Override
                    protected void onHandleSuccess(Object t) {
                        onSuccess((String) t);
                    }

                    protected void onSuccess(String response) {
                        // the response carries the token, so it is not written to the log
                        Logger.d("登录 onHandleSuccess");
                        boolean hasError = ResponseHelper.handleResponse(getContext(), response);
                        if (!hasError) {
                            //获取用户uid,token,phone
                            JSONObject object = ResponseHelper.getData(response);
                            // Account, uid and token are saved only after handleResponse reports
                            // no error; an absent uid or token field is saved as an empty string.
                            AppUpdater.saveAccount(phone,password);
                            String uid = object.optString("uid");
                            AppUpdater.saveUid(uid);

                            String token = object.optString("token");
                            UserSession.saveToken(token);

                            // Navigation waits for the user-data refresh. On failure the error is
                            // shown and the user stays on the login screen, with the new token
                            // already stored.
                            AppUpdater.refreshUserData(new AppUpdater.BalanceCallback() {
                                @Override
                                public void onSuccess() {
                                    handleForwardPage();
                                }

                                @Override
                                public void onFailure(String errorMsg) {
                                    showToast("用户信息获取失败!" +errorMsg);
                                }
                            },null);

                        }
                    }
                }));
    }
}
