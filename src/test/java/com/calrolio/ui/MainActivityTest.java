package com.calrolio.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.calrolio.Await;
import com.calrolio.R;
import com.calrolio.ui.user.LoginActivity;
import com.calrolio.ui.user.UserSession;

import loanserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void server() throws Exception {
        StubServer.start();
        StubServer.reset();
    }

    @Test
    public void accountTabWhileLoggedOutOpensLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_my).performClick();

        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(201, login.requestCode);
        assertEquals(0, main.viewPager.getCurrentItem());
    }

    @Test
    public void accountTabWithAStoredTokenShowsTheAccountFromTheServer() throws Exception {
        UserSession.saveToken(StubServer.tokenFor("13800138000"));
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_my).performClick();

        assertEquals(3, main.viewPager.getCurrentItem());
        Await.until(() -> "13800138000".equals(
                ((TextView) main.findViewById(R.id.fragment_account_name)).getText().toString()));
    }
}
