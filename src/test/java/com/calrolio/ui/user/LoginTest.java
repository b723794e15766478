/*
 * Drives the login screen: a correct login, a wrong password, and a respCode 54 reply that clears
 * the saved password but keeps the saved phone. Before each test the server is started and reset.
 */
package com.calrolio.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.calrolio.Await;
import com.calrolio.MyApplication;
import com.calrolio.R;
import com.calrolio.ui.MainActivity;

import loanserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void server() throws Exception {
        StubServer.start();
        StubServer.reset();
    }

    /**
     * Fills in phone and password and taps login; the outcome arrives later, so callers wait on
     * it.
     */
    private LoginActivity logIn(Intent intent, String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.login_phone_edt)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password_edt)).setText(password);
        login.findViewById(R.id.btn_login_login).performClick();
        return login;
    }

    @Test
    public void logInLoadsTheUserAndOpensTheAccountTab() throws Exception {
        // With this extra, the finished login starts main, which the test expects to open at tab
        // index 3.
        Intent intent = new Intent().putExtra(LoginActivity.GOTO_FORWARD_PAGE_KEY, LoginActivity.PAGE_TYPE_GOTO_MAIN);
        final LoginActivity login = logIn(intent, "13800138000", "123456");

        Await.until(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(3, main.getIntExtra(MainActivity.EXTRA_MAIN_INIT_INDEX, 0));
        assertEquals("13800138000", MyApplication.currentUser.getName());
        // The 0.001 delta allows for floating-point rounding of the balance.
        assertEquals(1280.5, MyApplication.currentUser.getBalance(), 0.001);
        assertEquals("10001", UserSession.getUserId());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndKeepsTheFormerSessionOut() throws Exception {
        // A token is stored first, so the test shows that a failed login leaves the user logged
        // out even with an earlier token present.
        UserSession.saveToken(StubServer.tokenFor("13800138000"));
        final LoginActivity login = logIn(new Intent(), "13800138000", "654321");

        // The dialog can exist before its message view does, so the wait checks for both.
        Await.until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("手机号或密码错误", message.getText().toString());
        assertFalse(login.isFinishing());
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void theSavedPhoneIsFilledInAndOutlivesAnExpiredLoginButNotTheSavedPassword() {
        AppUpdater.saveAccount("13800138000", "123456");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800138000", ((EditText) login.findViewById(R.id.login_phone_edt)).getText().toString());

        // The reply goes straight to the response handler, which must report it handled.
        // Afterwards the saved password is empty, while a fresh screen still shows the saved
        // phone.
        assertTrue(com.calrolio.net.ResponseHelper.handleResponse(login, "{\"respCode\":\"54\",\"respMsg\":\"\"}"));
        assertEquals("", AppUpdater.getSavedPassword());
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800138000", ((EditText) login.findViewById(R.id.login_phone_edt)).getText().toString());
    }
}
