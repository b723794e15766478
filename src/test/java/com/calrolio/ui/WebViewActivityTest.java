package com.calrolio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.calrolio.R;
import com.calrolio.ui.account.BindCardActivity;
import com.calrolio.ui.account.FeedbackActivity;
import com.calrolio.ui.account.WithdrawActivity;
import com.calrolio.ui.user.LoginActivity;
import com.calrolio.ui.user.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private static final String PAGE = "http://www.loanportal.example/h5/invite.html";

    private WebViewActivity page;
    private WebView webView;

    private void open(Intent intent) {
        page = Robolectric.buildActivity(WebViewActivity.class, intent.putExtra("url", PAGE)).setup().get();
        webView = page.findViewById(R.id.act_base_webview);
    }

    /** The page follows a link, as the WebView asks its client; true when the app took the link over. */
    private boolean follow(String link) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        return client.shouldOverrideUrlLoading(webView, link);
    }

    private ShadowActivity.IntentForResult nextStarted() {
        return shadowOf(page).getNextStartedActivityForResult();
    }

    @Test
    public void pageLoadsWithTheTokenCookieAndItsAppLinksOpenScreensThenReloadIt() {
        UserSession.saveToken("t0k3n");
        open(new Intent().putExtra("title", "邀请好友").putExtra("isFixedTitle", true));
        ShadowWebView web = shadowOf(webView);
        assertEquals(PAGE, web.getLastLoadedUrl());
        assertEquals("token=t0k3n", CookieManager.getInstance().getCookie("http://www.loanportal.example"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        assertEquals("邀请好友", ((TextView) page.findViewById(R.id.titlebar_center_tv)).getText().toString());

        assertTrue(follow("http://www.loanportal.example/goto/withdraw"));
        ShadowActivity.IntentForResult withdraw = nextStarted();
        assertEquals(WithdrawActivity.class.getName(), withdraw.intent.getComponent().getClassName());
        assertEquals(1115, withdraw.requestCode);
        shadowOf(page).receiveResult(withdraw.intent, Activity.RESULT_OK, new Intent());
        assertEquals(1, web.getReloadInvocations());

        assertTrue(follow("http://www.loanportal.example/goto/login"));
        assertEquals(LoginActivity.class.getName(), nextStarted().intent.getComponent().getClassName());
        assertEquals(PAGE, web.getLastLoadedUrl());

        // a page of another site gets no token
        web.getWebViewClient().onPageStarted(webView, "https://www.bank.example/apply", null);
        assertFalse(String.valueOf(CookieManager.getInstance().getCookie("https://www.bank.example")).contains("t0k3n"));
    }

    @Test
    public void phoneQqAndBindCardLinksHandOffOrExplain() {
        open(new Intent());
        assertTrue(follow("tel:010-8888-6666"));
        Intent dial = nextStarted().intent;
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:01088886666", dial.getDataString());
        assertTrue(follow("http://www.loanportal.example/goto/call?phone_num=400-800-1234"));
        dial = nextStarted().intent;
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());

        assertTrue(follow("http://www.loanportal.example/goto/open_qq?qq_num=12345"));
        assertEquals("当前手机未安装QQ", ShadowToast.getTextOfLatestToast());
        assertTrue(follow("http://www.loanportal.example/goto/feedback"));
        assertEquals(FeedbackActivity.class.getName(), nextStarted().intent.getComponent().getClassName());

        assertTrue(follow("http://www.loanportal.example/goto/bindCard"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("前去绑卡", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult bind = nextStarted();
        assertEquals(BindCardActivity.class.getName(), bind.intent.getComponent().getClassName());
        assertEquals(1115, bind.requestCode);
    }

    @Test
    public void backWithoutHistoryEndsAPageThatMayNotGoBackAsCancelled() {
        open(new Intent().putExtra(WebViewActivity.EXTRA_CAN_GO_BACK, false));
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
    }
}
