/*
 * Drives MainActivity's home tab and the city picker, card zone and cash zone it opens, against a
 * stub server on a 2000dp-tall screen. Each test resets the server and builds MainActivity with
 * main, or with signedInMain where a session is needed. It taps a view and inspects the intent
 * that was started. Robolectric does not launch started screens, so each target screen is built
 * separately and its result is handed back with receiveResult. A tap that needs a login raises a
 * dialog, which tapDialog answers.
 */
package com.calrolio.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrolio.Await;
import com.calrolio.R;
import com.calrolio.ViewText;
import com.calrolio.ui.MainActivity;
import com.calrolio.ui.WebViewActivity;
import com.calrolio.ui.loan.LoanCompanyDetailActivity;
import com.calrolio.ui.user.LoginActivity;
import com.calrolio.ui.user.UserSession;
import com.calrino.util.SharedPreferencesUtils;
import com.github.jdsjlzx.recyclerview.LRecyclerView;

import loanserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** A tall screen, so that every row of a list is laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class HomeTest {

    /**
     * No session is created here; tests that need one save a token themselves.
     */
    @Before
    public void server() throws Exception {
        StubServer.start();
        StubServer.reset();
    }

    /**
     * Returns the next intent started for a result, with its request code, and removes it from the
     * queue.
     */
    private static ShadowActivity.IntentForResult nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Checks which screen was started and returns its "url" extra, the link a web screen is given.
     */
    private static String started(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("url");
    }

    /** Taps the button of the dialog on screen: BUTTON_POSITIVE is the right-hand one. */
    private static void tapDialog(String message, int which) {
        // Checks that the newest dialog is up and shows the message, taps the button, then idles
        // the main looper so the click's posted work runs before the test goes on.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(ViewText.shown(dialog.getWindow().getDecorView(), message));
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen, past its request for the phone permission. */
    private static MainActivity main() {
        // setup runs create, start and resume. Intents started during startup are cleared so
        // nextStarted sees only those caused by the test's taps.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    private static MainActivity signedInMain() {
        // The token is saved before the screen is built, so the home screen starts with a session.
        UserSession.saveToken(StubServer.tokenFor("13800138000"));
        return main();
    }

    @Test
    public void homeShowsApplicantsAndRecommendedProductsAndAChosenCityNarrowsThem() throws Exception {
        final MainActivity main = main();
        final View home = main.findViewById(R.id.fragment_home_scrollview);
        // The applicant count appearing is the sign that home data has loaded; the product fields
        // are read only after it.
        Await.until(() -> ViewText.shown(home, "2376人"));
        assertEquals("全国", ((TextView) main.findViewById(R.id.home_position_tv)).getText().toString());
        assertTrue(ViewText.shown(home, "安居房产抵押贷"));
        assertTrue(ViewText.shown(home, "0.98%"));
        assertTrue(ViewText.shown(home, "1-20万"));
        assertTrue(ViewText.shown(home, "1280人申请/1天放款"));
        final SwipeRefreshLayout swipe = main.findViewById(R.id.fragment_home_swipe);
        // The swipe gesture is not simulated: refreshing is set, and the layout's own listener is
        // taken from its mListener field by reflection and called. The wait passes once the
        // screen's refresh handling turns refreshing off.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        Await.until(() -> !swipe.isRefreshing());

        // Opening the city picker starts SelectCityActivity for a result. The picker is built
        // separately, and its result intent is kept to feed back to main.
        main.findViewById(R.id.home_position).performClick();
        ShadowActivity.IntentForResult choose = nextStarted(main);
        assertEquals(SelectCityActivity.class.getName(), choose.intent.getComponent().getClassName());
        final SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
        final View list = select.findViewById(R.id.rv_city_list);
        Await.until(() -> ViewText.shown(list, "广州"));
        ViewText.click(list, "广州");
        // Tapping 广州 finishes the picker, and its result carries city id 440100.
        assertTrue(select.isFinishing());
        Intent chosen = shadowOf(select).getResultIntent();
        assertEquals("440100", chosen.getStringExtra(SelectCityActivity.KEY_CITY_ID));

        // The result is returned with the intent of the original request. Home reloads for the
        // city, which the disappearance of 安居房产抵押贷 signals.
        shadowOf(main).receiveResult(choose.intent, Activity.RESULT_OK, chosen);
        Await.until(() -> !ViewText.shown(home, "安居房产抵押贷"));
        assertEquals("广州", ((TextView) main.findViewById(R.id.home_position_tv)).getText().toString());
        assertTrue(ViewText.shown(home, "车主周转贷"));

        ViewText.click(home, "车主周转贷");
        ShadowActivity.IntentForResult detail = nextStarted(main);
        assertEquals(LoanCompanyDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        // 车主周转贷 opens company detail for product "3".
        assertEquals("3", detail.intent.getStringExtra("KEY_PRODUCT_ID"));

        // back to 全国: the reloaded rows open the products they show
        main.findViewById(R.id.home_position).performClick();
        // Picking 全国 again reloads the nationwide rows; tapping 车主周转贷 in them must still open
        // product 3.
        choose = nextStarted(main);
        SelectCityActivity again = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
        final View cities = again.findViewById(R.id.rv_city_list);
        Await.until(() -> ViewText.shown(cities, "全国"));
        ViewText.click(cities, "全国");
        shadowOf(main).receiveResult(choose.intent, Activity.RESULT_OK, shadowOf(again).getResultIntent());
        Await.until(() -> ViewText.shown(home, "安居房产抵押贷"));
        ViewText.click(home, "车主周转贷");
        assertEquals("3", nextStarted(main).intent.getStringExtra("KEY_PRODUCT_ID"));
    }

    @Test
    public void bannersOpenTheirLinkOrAskForALogin() throws Exception {
        MainActivity main = main();
        // The banner's first child is expected to be its ViewPager; the wait needs at least two
        // pages as children.
        final ViewPager pages = (ViewPager) ((ViewGroup) main.findViewById(R.id.home_banner)).getChildAt(0);
        Await.until(() -> pages.getAdapter() != null && pages.getChildCount() >= 2);

        pages.getChildAt(0).performClick();
        // The first banner opens its link in the web screen. The second needs a login and asks for
        // one.
        assertEquals("http://www.loanportal.example/h5/newcomer.html", started(main, WebViewActivity.class));
        pages.getChildAt(1).performClick();
        // Answering yes opens LoginActivity. The default given to getIntExtra is PAGE_TYPE_FINISH,
        // so a missing extra fails the check for PAGE_TYPE_GOTO_MAIN.
        tapDialog("您需要先登录", DialogInterface.BUTTON_POSITIVE);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(LoginActivity.PAGE_TYPE_GOTO_MAIN, login.getIntExtra("goto_forward_page", LoginActivity.PAGE_TYPE_FINISH));
    }

    @Test
    public void loanShortcutAsksForALoginThenForTheRequirementBook() throws Exception {
        final MainActivity main = main();
        // Signed out, the loan shortcut starts the login screen for a result.
        main.findViewById(R.id.home_tab_loan).performClick();
        ShadowActivity.IntentForResult login = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

        // Stands for a successful login: a token is saved, then RESULT_OK comes back. The wait
        // then needs requirement_book_status to be stored as 0; -1 is only the default for a
        // missing key.
        UserSession.saveToken(StubServer.tokenFor("13800138000"));
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        Await.until(() -> SharedPreferencesUtils.getInt(main, "requirement_book_status", -1) == 0);
        main.findViewById(R.id.home_tab_loan).performClick();
        // With that status stored, the shortcut asks for the requirement book, and answering yes
        // switches the main pager to page 2.
        tapDialog("请先填写需求书并发布，让你的贷款更快一步！", DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, main.viewPager.getCurrentItem());
    }

    @Test
    public void cardZoneListsCardsByPageAndATapOpensTheCardAndCountsTheApplication() throws Exception {
        MainActivity main = signedInMain();
        main.findViewById(R.id.home_tab_card).performClick();
        assertEquals(ApplyCardListActivity.class.getName(), nextStarted(main).intent.getComponent().getClassName());

        ApplyCardListActivity cards = Robolectric.buildActivity(ApplyCardListActivity.class).setup().get();
        final LRecyclerView list = cards.findViewById(R.id.card_list);
        Await.until(() -> ViewText.shown(list, "车主信用卡"));
        assertTrue(ViewText.shown(list, "2315人申请"));
        assertFalse(ViewText.shown(list, "网购联名卡"));
        // Reporting an idle scroll state makes the list load its next page. The first call brings
        // 网购联名卡; the second reaches the end message.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        Await.until(() -> ViewText.shown(list, "网购联名卡"));
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        Await.until(() -> ViewText.shown(list, "已经全部为你呈现了"));
        // The adapter count less the header and footer leaves 4 cards across both pages.
        assertEquals(4, list.getAdapter().getItemCount() - 2);

        // Tapping a card opens its link, and the server's application count for card 1 rises from
        // 2315 to 2316. The row shows the new count only after a refresh.
        ViewText.click(list, "青春信用卡");
        assertEquals("http://www.loanportal.example/h5/card/1.html", started(cards, WebViewActivity.class));
        Await.until(() -> StubServer.applications("cards", "1") == 2316);
        list.refresh();
        Await.until(() -> ViewText.shown(list, "2316人申请"));
    }

    @Test
    public void cashZoneListsLoansAndCountsATapWhenTheListComesBack() throws Exception {
        MainActivity main = signedInMain();
        main.findViewById(R.id.home_tab_ad).performClick();
        assertEquals(CashLoanListActivity.class.getName(), nextStarted(main).intent.getComponent().getClassName());

        ActivityController<CashLoanListActivity> controller = Robolectric.buildActivity(CashLoanListActivity.class).setup();
        final LRecyclerView list = controller.get().findViewById(R.id.cash_list);
        Await.until(() -> ViewText.shown(list, "极速小额贷"));
        assertTrue(ViewText.shown(list, "授信额度:500 - 5000"));
        assertTrue(ViewText.shown(list, "1523人申请"));

        ViewText.click(list, "极速小额贷");
        assertEquals("http://www.loanportal.example/h5/cash/1.html", started(controller.get(), WebViewActivity.class));
        Await.until(() -> StubServer.applications("cashLoans", "1") == 1524);
        // Pausing and resuming the cash screen is what reloads its list, so the row shows 1524
        // after the tap was counted.
        controller.pause().resume();
        Await.until(() -> ViewText.shown(list, "1524人申请"));
    }
}
