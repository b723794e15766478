/*
 * Checks the loan tab of MainActivity against a stub server: the paged product list and its
 * filters, product detail with its repayment figures, the managers tab with a manager's profile,
 * and the filter popup after the main screen is rebuilt. loanTab switches a fresh main screen to
 * the tab and waits for the first page. open checks the start-for-result intent and builds the
 * screen it names. filter taps a tab and then an option in the popup held by
 * FilterPopupHelper.popupWindow. That static field outlives a single screen, and one test checks
 * that it is replaced when MainActivity is rebuilt.
 */
package com.calrolio.ui.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calrolio.Await;
import com.calrolio.MyApplication;
import com.calrolio.R;
import com.calrolio.ViewText;
import com.calrolio.ui.MainActivity;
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
import org.robolectric.shadows.ShadowToast;

import widget.popup.CustomPopupWindow;

/** A tall screen, so that every row of a list is laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class LoanTest {

    @Before
    public void server() throws Exception {
        StubServer.start();
        StubServer.reset();
    }

    /** The main screen on its loan tab, once the first page of products is shown. */
    private static MainActivity loanTab() throws Exception {
        // Each call builds a new main screen; the wait on 闪电信用贷 marks the first product page as
        // shown.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_finance).performClick();
        final View list = main.findViewById(R.id.loan_company_list);
        Await.until(() -> ViewText.shown(list, "闪电信用贷"));
        return main;
    }

    private static <T extends Activity> T open(Activity from, Class<T> expected, String id) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        // When a fragment starts a screen for a result, the support library packs the fragment's
        // index into the high 16 bits of the request code. Masking with 0xffff leaves the
        // fragment's own code, 1200.
        assertEquals(1200, started.requestCode & 0xffff);
        assertEquals(id, started.intent.getStringExtra("KEY_PRODUCT_ID"));
        // Builds the target with the started intent, so it receives the product id checked above.
        return Robolectric.buildActivity(expected, started.intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void filter(MainActivity main, int tab, int option) {
        main.findViewById(tab).performClick();
        // The popup is reached through the helper's static field, which holds the one the tab
        // click just showed.
        FilterPopupHelper.popupWindow.getContentView().findViewById(option).performClick();
    }

    @Test
    public void productsComeByPageAndFilterByTypeAndAmount() throws Exception {
        MainActivity main = loanTab();
        final LRecyclerView list = main.findViewById(R.id.loan_company_list);
        assertTrue(ViewText.shown(list, "车主周转贷"));
        assertFalse(ViewText.shown(list, "小微企业经营贷"));
        // An idle scroll state loads page 2, which holds 小微企业经营贷.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        Await.until(() -> ViewText.shown(list, "小微企业经营贷"));

        // The third type option leaves only 安居房产抵押贷, with 抵押贷 as its type label. Three non-product
        // items are set aside from the adapter count, leaving one product.
        filter(main, R.id.loan_company_tab2, R.id.condition_type3_tv);
        Await.until(() -> !ViewText.shown(list, "闪电信用贷"));
        assertTrue(ViewText.shown(list, "安居房产抵押贷"));
        assertTrue(ViewText.shown(list, "抵押贷"));
        assertEquals(1, list.getAdapter().getItemCount() - 3);

        // Tapping the same option again clears the type filter, and the list returns to all types.
        filter(main, R.id.loan_company_tab2, R.id.condition_type3_tv);
        Await.until(() -> ViewText.shown(list, "闪电信用贷"));
        main.findViewById(R.id.loan_company_tab1).performClick();
        View amount = FilterPopupHelper.popupWindow.getContentView();
        ((EditText) amount.findViewById(R.id.condition_amount7_edt)).setText("100");
        amount.findViewById(R.id.condition_amount7_tv).performClick();
        Await.until(() -> ViewText.shown(list, "安居房产抵押贷") && !ViewText.shown(list, "车主周转贷"));
        assertTrue(ViewText.shown(list, "小微企业经营贷"));
        assertFalse(ViewText.shown(list, "闪电信用贷"));
    }

    @Test
    public void aMainScreenBuiltAgainLoadsItsProductsWithAFilterPopupOfItsOwn() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.main_finance).performClick();
        final View list = controller.get().findViewById(R.id.loan_company_list);
        Await.until(() -> ViewText.shown(list, "闪电信用贷"));
        controller.get().findViewById(R.id.loan_company_tab2).performClick();
        // Keeps the popup shown for the first screen to compare with the rebuilt one.
        CustomPopupWindow first = FilterPopupHelper.popupWindow;

        // recreate destroys the screen and builds a new one. After the tab is reopened, the static
        // field must hold a different popup than the first screen's.
        MainActivity rebuilt = controller.recreate().get();
        rebuilt.findViewById(R.id.main_finance).performClick();
        final View shown = rebuilt.findViewById(R.id.loan_company_list);
        Await.until(() -> ViewText.shown(shown, "闪电信用贷"));
        rebuilt.findViewById(R.id.loan_company_tab2).performClick();
        assertNotSame(first, FilterPopupHelper.popupWindow);
    }

    @Test
    public void productDetailShowsTheProductAndItsCalculatorKeepsTheAmountWithinBounds() throws Exception {
        MainActivity main = loanTab();
        ViewText.click(main.findViewById(R.id.loan_company_list), "闪电信用贷");
        final LoanCompanyDetailActivity detail = open(main, LoanCompanyDetailActivity.class, "1");
        Await.until(() -> "闪电信用贷".equals(text(detail, R.id.company_detail_name_tv)));
        View tags = detail.findViewById(R.id.company_detail_tag_fb);
        assertTrue(ViewText.shown(tags, "无抵押"));
        assertTrue(ViewText.shown(tags, "放款快"));
        assertEquals("1-20万", text(detail, R.id.company_detail_amount_tv));
        assertEquals("3-24个月", text(detail, R.id.company_detail_duration_tv));
        assertEquals("0.98%", text(detail, R.id.loan_detail_month_rate_value_tv));
        // The figures match 10万 over 12 months at 0.98% a month: 100000 × 0.0098 × 12 = 11760.00
        // interest, and (100000 + 11760) / 12 = 9313.33 a month.
        assertEquals("11760.00", text(detail, R.id.company_detail_interest_tv));
        assertEquals("9313.33", text(detail, R.id.company_detail_month_tv));

        ((EditText) detail.findViewById(R.id.company_detail_amount_edt)).setText("30");
        // 30 is above the 20万 maximum, so a toast appears, the field is reset to 20, and the
        // figures are redone: 200000 × 0.0098 × 12 = 23520.00, and (200000 + 23520) / 12 =
        // 18626.67.
        assertEquals("最大不能超过20", ShadowToast.getTextOfLatestToast());
        assertEquals("20", text(detail, R.id.company_detail_amount_edt));
        assertEquals("23520.00", text(detail, R.id.company_detail_interest_tv));
        assertEquals("18626.67", text(detail, R.id.company_detail_month_tv));
    }

    @Test
    public void managersTabListsTheManagersOfTheCityAndOpensAProfileWithItsProducts() throws Exception {
        // The city is set to 440100 before the main screen is built, so the managers list shows
        // 李经理 but not 王经理.
        SharedPreferencesUtils.setString(MyApplication.getInstance(), "city_id", "440100");
        MainActivity main = loanTab();
        main.findViewById(R.id.loan_tab2).performClick();
        final View list = main.findViewById(R.id.loan_manager_list);
        Await.until(() -> ViewText.shown(list, "李经理"));
        // The selected tab's title takes the theme_yellow_start color.
        assertEquals(ContextCompat.getColor(main, R.color.theme_yellow_start),
                ((TextView) main.findViewById(R.id.loan_tab2_title_tv)).getCurrentTextColor());
        assertFalse(ViewText.shown(list, "王经理"));
        assertTrue(ViewText.shown(list, "成功受理98笔贷款"));
        assertTrue(ViewText.shown(list, "小微企业经营贷"));

        ViewText.click(list, "李经理");
        // The manager's id, 20002, travels in the same KEY_PRODUCT_ID extra that products use.
        final LoanManagerDetailActivity detail = open(main, LoanManagerDetailActivity.class, "20002");
        final View products = detail.findViewById(R.id.manager_detail_product_lv);
        Await.until(() -> ViewText.shown(products, "车主周转贷"));
        assertEquals("捷信贷款咨询", text(detail, R.id.manager_detail_company_tv));
        assertEquals("210人申请", text(detail, R.id.manager_detail_appy_num_tv));
        assertTrue(ViewText.shown(products, "3-50万"));
        assertTrue(ViewText.shown(products, "企业贷"));

        // A second main screen built after this test's own must also show and load its products
        // page; loanTab's wait checks that.
        loanTab(); // a second main screen shows its products page and loads it
    }
}
