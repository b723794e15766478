/*
 * Checks the user session: loading the account after a token is saved, logging out from the
 * settings screen, and swapping a token for a fresh one. Helpers call the server with the stored
 * token, run the user-data refresh and wait for its callback, and wait for a showing AlertDialog.
 * Before each test the server is started and reset.
 */
package com.calrolio.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.calrolio.Await;
import com.calrolio.MyApplication;
import com.calrolio.R;
import com.calrolio.net.RequestParams;
import com.calrolio.net.ResponseHelper;
import com.calrolio.ui.account.SettingActivity;

import loanserver.StubServer;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private static final String PHONE = "13800138000";

    @Before
    public void server() throws Exception {
        StubServer.start();
        StubServer.reset();
    }

    /** The reply of a call that needs a session, made with the stored token. */
    private static String userInfoReply() {
        return MyApplication.getApi().getUserInfo(new RequestParams().toRequestBody()).blockingFirst();
    }

    /** Refreshes the user's data; returns "ok" or the failure message. */
    private static String refreshUserData() throws Exception {
        // An AtomicReference holds the outcome so the wait's lambda can read it; null means no
        // callback has run yet.
        final AtomicReference<String> result = new AtomicReference<>();
        AppUpdater.refreshUserData(new AppUpdater.BalanceCallback() {
            @Override
            public void onSuccess() {
                result.set("ok");
            }

            @Override
            public void onFailure(String error) {
                result.set(error);
            }
        }, null);
        // Waits until either callback has set a value.
        Await.until(() -> result.get() != null);
        return result.get();
    }

    private static AlertDialog awaitDialog() throws Exception {
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void refreshingTheUserDataLoadsTheAccountFromTheServer() throws Exception {
        UserSession.saveToken(StubServer.tokenFor(PHONE));
        assertEquals("ok", refreshUserData());

        AppUpdater user = MyApplication.currentUser;
        assertEquals(PHONE, user.getName());
        assertEquals(1280.5, user.getBalance(), 0.001);
        assertEquals("http://www.sample-lender.example/images/head/10001.png", user.getHeadUrl());
        assertTrue(user.isHasBank());
    }

    @Test
    public void logOutFromTheSettingsEndsTheSessionOnBothSides() throws Exception {
        // The token is kept so it can be put back after logout and shown to be refused by the
        // server.
        String token = StubServer.tokenFor(PHONE);
        UserSession.saveToken(token);
        AppUpdater.saveAccount(PHONE, "123456");
        final SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View logout = settings.findViewById(R.id.act_setting_logout_btn);
        assertEquals(View.VISIBLE, logout.getVisibility());

        logout.performClick();
        // Confirms the logout through the dialog's positive button.
        awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until(settings::isFinishing);
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        assertFalse(UserSession.isLoggedIn());
        // Logout empties the saved phone and password as well as the token, and drops the current
        // user.
        assertEquals("", AppUpdater.getSavedPhone());
        assertEquals("", AppUpdater.getSavedPassword());
        assertNull(MyApplication.currentUser);

        // Restoring the old token locally shows the server also ended the session, since it
        // answers with the login-53 code.
        UserSession.saveToken(token);
        assertEquals(ResponseHelper.CODE_LOGIN_53, ResponseHelper.getCode(userInfoReply()));
    }

    @Test
    public void refreshingTheTokenSwapsTheSessionForANewOne() {
        String old = StubServer.tokenFor(PHONE);
        // The token store is asked directly to refresh the old token; the result must be non-empty
        // and different.
        String fresh = UserSession.getTokenStore().refreshToken(old);

        assertFalse(fresh.isEmpty());
        assertNotEquals(old, fresh);
        UserSession.saveToken(fresh);
        assertTrue(ResponseHelper.isSuccess(userInfoReply()));
        // Put back, the old token gets the login-53 code, so a refresh also ends the old session
        // on the server.
        UserSession.saveToken(old);
        assertEquals(ResponseHelper.CODE_LOGIN_53, ResponseHelper.getCode(userInfoReply()));
    }
}
