package com.calrolio.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import com.calrolio.Await;
import com.calrolio.R;
import com.calrolio.ui.MainActivity;
import com.calrolio.ui.WebViewActivity;
import com.calrolio.ui.account.myloan.MyLoanActivity;
import com.calrolio.ui.user.LoginActivity;
import com.calrolio.ui.user.UserSession;

import java.lang.reflect.Field;

import loanserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {
    private MainActivity main;

    @Before
    public void openAccountTab() throws Exception {
        StubServer.start();
        StubServer.reset();
        Screens.signIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_my).performClick();
        Await.until(() -> Screens.MOBILE.equals(
                ((TextView) main.findViewById(R.id.fragment_account_name)).getText().toString()));
    }

    private Intent clickAndGetStarted(int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void pullToRefreshAfterTheSessionEndedElsewhereShowsWhyAndLeadsToLoginAndTheSpinnerStops() throws Exception {
        StubServer.tokenFor(Screens.MOBILE); // a login on another device ends this session
        SwipeRefreshLayout swipe = main.findViewById(R.id.fragment_account_swipe);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();

        assertEquals("登录已失效,请重新登录", Screens.awaitDialog());
        assertFalse(swipe.isRefreshing());
        Screens.confirmDialog();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // back from the login screen without logging in: the tab reloads, and must not spin forever
        shadowOf(main).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void aboutOpensTheAboutPage() {
        Intent web = clickAndGetStarted(R.id.account_about);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.lender.example/member/html/about", web.getStringExtra("url"));
    }

    @Test
    public void inviteOpensTheInvitationPageOfThisSession() {
        Intent web = clickAndGetStarted(R.id.account_invite);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.lender.example/member/index/myInvitation?token=" + UserSession.getToken(),
                web.getStringExtra("url"));
    }

    @Test
    public void serviceHotlineHandsTheNumberToTheDialer() {
        Intent dial = clickAndGetStarted(R.id.account_service_phone_label_tv);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());
    }

    @Test
    public void rowsOpenSettingsVipFeedbackMyLoansAndTheAvatarScreen() {
        assertEquals(SettingActivity.class.getName(), clickAndGetStarted(R.id.account_setting).getComponent().getClassName());
        assertEquals(MyVipActivity.class.getName(), clickAndGetStarted(R.id.account_vip).getComponent().getClassName());
        assertEquals(FeedbackActivity.class.getName(), clickAndGetStarted(R.id.account_feedback).getComponent().getClassName());
        assertEquals(MyLoanActivity.class.getName(), clickAndGetStarted(R.id.account_my_loan).getComponent().getClassName());
        assertEquals(SettingChangeHeadActivity.class.getName(),
                clickAndGetStarted(R.id.fragment_account_userhead).getComponent().getClassName());
    }

    @Test
    public void requirementBookRowSwitchesToTheBookTab() {
        main.findViewById(R.id.account_requirement_book).performClick();
        assertEquals(2, main.viewPager.getCurrentItem());
    }
}
