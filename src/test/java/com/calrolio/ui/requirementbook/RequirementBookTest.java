/*
 * Drives the requirement book tab end to end under Robolectric, with a stub loan server behind it.
 * Each test first saves the basic and demand sections through BookForms helpers and opens
 * MainActivity on the book tab. It then checks what the tab shows and follows clicks into section
 * forms, the preview, product recommendations and the loan detail screens. Several tests share
 * publish, which waits for the reply dialog that replaces the previously latest one and then
 * confirms it. Deliveries are checked twice: on the server through StubServer.deliveries, and on
 * the My loans screen through pendingOrder.
 */
package com.calrolio.ui.requirementbook;

import static com.calrolio.ui.requirementbook.BookForms.PHONE;
import static com.calrolio.ui.requirementbook.BookForms.awaitMessage;
import static com.calrolio.ui.requirementbook.BookForms.confirm;
import static com.calrolio.ui.requirementbook.BookForms.saveBasic;
import static com.calrolio.ui.requirementbook.BookForms.saveDemand;
import static com.calrolio.ui.requirementbook.BookForms.text;
import static com.calrolio.ui.requirementbook.BookForms.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.calrolio.Await;
import com.calrolio.MyApplication;
import com.calrolio.R;
import com.calrolio.net.RequestParams;
import com.calrolio.ui.account.myloan.OrderActivity;
import com.calrolio.ui.MainActivity;
import com.calrolio.ui.loan.LoanCompanyDetailActivity;
import com.calrolio.ui.loan.LoanFragment;
import com.calrolio.ui.loan.LoanManagerDetailActivity;
import com.calrolio.ui.requirementbook.previews.PreviewsActivity;
import com.calrino.util.SharedPreferencesUtils;

import java.util.Collections;

import loanserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The requirement book tab: the book and its sections, preview, publishing, recommendations and delivery. */
@RunWith(RobolectricTestRunner.class)
public class RequirementBookTest {

    /**
     * Runs before every test, so each one starts from the signed-in state that
     * BookForms.signedInWithOptions sets up.
     */
    @Before
    public void signedIn() throws Exception {
        BookForms.signedInWithOptions();
    }

    /** The main screen on the book tab, once the book is shown. */
    private static MainActivity bookTab() throws Exception {
        // setup() takes the activity through create, start and resume, so the tab button exists
        // and can be clicked at once.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_find).performClick();
        // Both conditions must hold: the grid has cells, and the latest dialog is closed. Only
        // then do later reads see the loaded book rather than a tab still behind a dialog.
        Await.until(() -> ((GridView) main.findViewById(R.id.requirement_book_gridview)).getCount() > 0
                && !ShadowDialog.getLatestDialog().isShowing());
        return main;
    }

    private static int statusColor(MainActivity main, int cell) {
        GridView grid = main.findViewById(R.id.requirement_book_gridview);
        // The cell view is built fresh from the adapter with no view to reuse, rather than taken
        // from the grid's children. This works even for cells that were never laid out.
        View view = grid.getAdapter().getView(cell, null, grid);
        // The text color of a cell's status label is how these tests tell a done section (hint
        // color) from an open one (green).
        return ((TextView) view.findViewById(R.id.grid_status_tv)).getCurrentTextColor();
    }

    /** 待接单 as My loans shows it, once it shows this amount. */
    private static View pendingOrder(String amount) throws Exception {
        final View screen = Robolectric.buildActivity(OrderActivity.class).setup().get().getWindow().getDecorView();
        // Waits for the amount text because the order list fills in after its request returns.
        Await.until(() -> viewWithText(screen, amount) != null);
        // Measuring at 480 wide by up to 2000 high and then laying out gives the content a real
        // size, so the caller's second text search can find rows next to the amount.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        screen.layout(0, 0, 480, 2000);
        return screen;
    }

    /** Publishes from the book tab and closes the reply. */
    private static String publish(MainActivity main) throws Exception {
        // The dialog that was latest before the click is kept, so awaitMessage can tell the new
        // reply dialog from an older one.
        Dialog before = ShadowDialog.getLatestDialog();
        main.findViewById(R.id.requirement_book_release_btn).performClick();
        String reply = awaitMessage(before);
        confirm();
        return reply;
    }

    /**
     * With identity 0 and a 20 / 12 demand, the tab shows nine cells. Cell 1 already has the done
     * color, and cell 4 (the house section) is still green until its form is saved.
     */
    @Test
    public void theBookTabShowsTheBookAndItsDoneSectionsAndOpensEachSection() throws Exception {
        saveBasic("", 0);
        saveDemand("", "20", "12");
        MainActivity main = bookTab();
        assertEquals("上班族", text(main, R.id.requirement_book_identity_tv));
        assertEquals("20", text(main, R.id.requirement_book_amount_tv));
        assertEquals("12", text(main, R.id.requirement_book_duration_tv));
        assertEquals(PHONE, text(main, R.id.requirement_book_name_tv));
        assertEquals(9, ((GridView) main.findViewById(R.id.requirement_book_gridview)).getCount());
        int done = main.getResources().getColor(R.color.black_font_hint_color);
        assertEquals(done, statusColor(main, 1));
        assertEquals(main.getResources().getColor(R.color.colorGreen), statusColor(main, 4));

        GridView grid = main.findViewById(R.id.requirement_book_gridview);
        // Clicks position 4 with id 4. The tab must start HouseInfoActivity for a result and pass
        // "1" under COMMON_ID_KEY.
        grid.performItemClick(null, 4, 4);
        ShadowActivity.IntentForResult house = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(HouseInfoActivity.class.getName(), house.intent.getComponent().getClassName());
        assertEquals("1", house.intent.getStringExtra(RequirementBookFragment.COMMON_ID_KEY));
        // The form is built from the very intent the tab sent, so it sees the same extras.
        HouseInfoActivity form = Robolectric.buildActivity(HouseInfoActivity.class, house.intent).setup().get();
        BookForms.idleUntilNoLoading();
        BookForms.saveAndClose(form, R.id.act_house_save_btn);
        // The result comes back as RESULT_CANCELED even though the form saved. The cell must still
        // turn to the done color, so the tab's refresh cannot depend on RESULT_OK.
        shadowOf(main).receiveResult(house.intent, Activity.RESULT_CANCELED, null);
        // Polled rather than asserted, because the new status arrives from the server after the
        // result is handled.
        Await.until(() -> statusColor(main, 4) == done);
    }

    @Test
    public void publishingReleasesTheBookAndTheHomePageSeesIt() throws Exception {
        saveBasic("", 0);
        saveDemand("", "20", "12");
        MainActivity main = bookTab();
        assertEquals("", text(main, R.id.requirement_book_release_date_tv));
        // Before publishing, the stored requirement_book_status must reach 0 and the release date
        // label must be empty.
        Await.until(() -> SharedPreferencesUtils.getInt(main, "requirement_book_status", -1) == 0);

        assertEquals("发布成功!", publish(main));
        Await.until(() -> !text(main, R.id.requirement_book_release_date_tv).isEmpty());
        // Tab 0 is the home page. After switching to it, the stored status is expected to move to
        // 1, which is how the home page sees the published book.
        main.selectTab(0);
        Await.until(() -> SharedPreferencesUtils.getInt(main, "requirement_book_status", -1) == 1);
    }

    /**
     * Identity 2 makes the identity label read "企业主" and grows the grid from nine to twelve cells.
     * In this layout, position 6 opens the equipment form DeviceInfoActivity.
     */
    @Test
    public void anEnterpriseBookHasTwelveSections() throws Exception {
        saveBasic("", 2);
        MainActivity main = bookTab();
        assertEquals("企业主", text(main, R.id.requirement_book_identity_tv));
        GridView grid = main.findViewById(R.id.requirement_book_gridview);
        assertEquals(12, grid.getCount());
        grid.performItemClick(null, 6, 6);
        assertEquals(DeviceInfoActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void thePreviewShowsTheBookReadablyAndPublishesIt() throws Exception {
        saveBasic("", 0);
        saveDemand("", "20", "12");
        MainActivity main = bookTab();
        main.findViewById(R.id.requirement_book_preview_tv).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        final PreviewsActivity preview = Robolectric.buildActivity(PreviewsActivity.class, intent).setup().get();
        // The preview's first page loads asynchronously, so the test waits for the identity text
        // before checking that the phone number is also shown.
        Await.until(() -> viewWithText(page(preview, 0), "上班族") != null);
        assertNotNull(viewWithText(page(preview, 0), PHONE));

        // The fourth tab button brings up page index 3. Its text "无房产" appears because no house
        // section was saved.
        preview.findViewById(R.id.act_previews_tab4).performClick();
        Await.until(() -> viewWithText(page(preview, 3), "无房产") != null);

        page(preview, 3).findViewById(R.id.frag_previews_release_btn).performClick();
        Await.until(() -> viewWithText(page(preview, 3), "发布成功!") != null);
        // Clicking the success text on the page must finish the whole preview activity.
        viewWithText(page(preview, 3), "发布成功!").performClick();
        assertTrue(preview.isFinishing());
    }

    /**
     * Assumes the fragment manager lists the preview's fragments in page order. getView() is
     * non-null only once that fragment's view has been created.
     */
    private static View page(PreviewsActivity preview, int index) {
        Fragment fragment = preview.getSupportFragmentManager().getFragments().get(index);
        return fragment.getView();
    }

    /**
     * A published book with a 5 / 12 demand gets a recommendation list that includes two named
     * products but leaves out a third. Delivering requires at least one product to be selected.
     */
    @Test
    public void recommendedProductsFitTheDemandAndTheChosenOnesGetTheBook() throws Exception {
        saveBasic("", 0);
        saveDemand("", "5", "12");
        MainActivity main = bookTab();
        publish(main);
        main.findViewById(R.id.requirement_book_recommend_tv).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        RecommendActivity recommend = Robolectric.buildActivity(RecommendActivity.class, intent).setup().get();
        RecyclerView list = recommend.findViewById(R.id.recommend_list);
        Await.until(() -> viewWithText(list, "闪电信用贷") != null);
        assertNotNull(viewWithText(list, "车主周转贷"));
        assertTrue(viewWithText(list, "安居房产抵押贷") == null);

        recommend.findViewById(R.id.recommend_apply_btn).performClick();
        // Applying with nothing selected only shows a toast, and no dialog opens.
        assertEquals("至少要选择一个产品才能投递!", ShadowToast.getTextOfLatestToast());
        Dialog before = ShadowDialog.getLatestDialog();
        // The selection is made by tapping that row's select control, found by the product name.
        BookForms.tapRow(list, "车主周转贷", R.id.item_recommend_list_select);
        recommend.findViewById(R.id.recommend_apply_btn).performClick();
        assertEquals("投递成功!", awaitMessage(before));
        confirm();
        assertTrue(recommend.isFinishing());
        // After delivery, the server records exactly one delivery for the phone number.
        assertEquals(Collections.singletonList("2:3"), StubServer.deliveries(PHONE));
        // The pending order shown in My loans is found by its "20万" amount text and must name the
        // chosen product.
        assertNotNull(viewWithText(pendingOrder("20万"), "车主周转贷"));
    }

    @Test
    public void aLoanManagerGetsThePublishedBook() throws Exception {
        saveBasic("", 0);
        saveDemand("", "5", "12");
        publish(bookTab());
        // blockingFirst makes the cancel finish before the manager screen opens, so the delivery
        // below starts with no pending order.
        MyApplication.getApi().cancelLoan(new RequestParams().toRequestBody()).blockingFirst(); // no pending order left
        // The manager detail screen reads which entry to load from the KEY_PRODUCT_ID extra.
        Intent intent = new Intent().putExtra(LoanFragment.KEY_PRODUCT_ID, "20001");
        LoanManagerDetailActivity manager = Robolectric.buildActivity(LoanManagerDetailActivity.class, intent).setup().get();
        BookForms.idleUntilNoLoading();
        manager.findViewById(R.id.loan_detail_btn).performClick();
        // The toast is polled because the delivery request completes asynchronously.
        Await.until(() -> "投递成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Collections.singletonList("1:20001"), StubServer.deliveries(PHONE));
        assertNotNull(viewWithText(pendingOrder("5万"), "王经理"));
    }

    /**
     * The product screen enforces a minimum amount. Typing 5 shows "金额不得低于10万" and rewrites the
     * field to "10", and nothing is delivered. Typing 50 with 24 then delivers exactly once.
     */
    @Test
    public void aLoanProductGetsThePublishedBookForAnAmountItLends() throws Exception {
        saveBasic("", 0);
        saveDemand("", "50", "24");
        publish(bookTab());
        Intent intent = new Intent().putExtra(LoanFragment.KEY_PRODUCT_ID, "2");
        LoanCompanyDetailActivity product = Robolectric.buildActivity(LoanCompanyDetailActivity.class, intent).setup().get();
        BookForms.idleUntilNoLoading();
        // A non-empty name shows that the product detail has loaded before the fields are typed
        // into.
        assertFalse(text(product, R.id.company_detail_name_tv).isEmpty());
        BookForms.type(product, R.id.company_detail_amount_edt, "5");
        product.findViewById(R.id.loan_detail_btn).performClick();
        assertEquals("金额不得低于10万", ShadowToast.getTextOfLatestToast());
        assertEquals("10", text(product, R.id.company_detail_amount_edt));

        BookForms.type(product, R.id.company_detail_amount_edt, "50");
        BookForms.type(product, R.id.company_detail_duration_edt, "24");
        product.findViewById(R.id.loan_detail_btn).performClick();
        Await.until(() -> "投递成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Collections.singletonList("2:2"), StubServer.deliveries(PHONE));
    }
}
