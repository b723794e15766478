/*
 * Settings screen whose rows open the change-password, public-settings and bank-card screens. The
 * logout button shows only while a session exists, and this is rechecked on every resume. Logout
 * asks for confirmation before AppUpdater.logout runs. Success shows the server's message and
 * closes this screen; failure shows the error.
 */
package com.calrolio.ui.account;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calrolio.R;
import com.calrolio.base.BaseActivity;
import com.calrolio.ui.MainActivity;
import com.calrolio.ui.user.AppUpdater;
import com.calrolio.ui.user.UserSession;
import com.calrolio.view.LoadingDialog;

import org.json.JSONObject;

/**
 * 设置页面: change password, public settings, my bank card, and log out.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept as a field because onResume changes its visibility each time the screen returns to the
     * front.
     */
    private View logoutButton;

    @Override
    public void configureLayout() {
        layoutId = R.layout.activity_setting;
        hasTitleBar = true;
    }

    @Override
    protected void initViewsAndData() {
        ((TextView) findView(R.id.titlebar_center_tv)).setText("设置");
        findView(R.id.titlebar_left_img).setOnClickListener(this);
        findView(R.id.act_setting_password).setOnClickListener(this);
        findView(R.id.act_setting_public).setOnClickListener(this);
        findView(R.id.act_setting_bank).setOnClickListener(this);
        logoutButton = findView(R.id.act_setting_logout_btn);
        logoutButton.setOnClickListener(this);

        // Passed to AppUpdater.logout together with the callback.
        loadingDialog = LoadingDialog.createDefault(getContext());
    }

    @Override
    protected void onResume() {
        // onResume also runs after the sub-screens close, so a session change made elsewhere shows
        // in the button.
        super.onResume();
        // Logging out needs a session, so the button shows only while logged in.
        logoutButton.setVisibility(UserSession.isLoggedIn() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_img:
                finish();
                break;
            case R.id.act_setting_password:
                startActivity(new Intent(getContext(), SettingChangePasswordActivity.class));
                break;
            case R.id.act_setting_public:
                startActivity(new Intent(getContext(), SettingPublicActivity.class));
                break;
            case R.id.act_setting_bank:
                startActivity(new Intent(getContext(), MyBankActivity.class));
                break;
            case R.id.act_setting_logout_btn:
                // The logout request starts only from the dialog's confirm button; cancel does
                // nothing here.
                showConfirmDialog("确定要退出登录吗?", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logout();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 退出登录: on success the session is cleared and every screen but the main one is closed.
     */
    private void logout() {
        // MainActivity's class name is passed as the screen to keep when the others are closed.
        AppUpdater.logout(getContext(), MainActivity.class.getName(), new AppUpdater.LogoutCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Falls back to "已退出登录" when the response has no resultInfo.
                showToast(jsonObject.optString("resultInfo", "已退出登录"));
                finish();
            }

            @Override
            public void onFailure(String error) {
                // The page stays open on failure, so the user can try again.
                showToast(error);
            }
        }, loadingDialog);
    }
}
