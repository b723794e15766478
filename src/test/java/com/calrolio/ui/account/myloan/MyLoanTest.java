/*
 * Drives the my-loan screens against a stub loan server under Robolectric: each stage's list, the
 * pending order with its matches, and the action each stage offers. Every test starts from a reset
 * server and a signed-in user. It opens a stage screen through a fresh MyLoanActivity's button,
 * waits for its rows with rows, and reads row views with text. An action that changes a loan is
 * checked twice: by the dialog message shown, and by the loan's fields read back from the server's
 * account data with loan.
 */
package com.calrolio.ui.account.myloan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calrolio.Await;
import com.calrolio.R;
import com.calrolio.ui.account.Screens;
import com.calrolio.ui.loan.LoanCompanyDetailActivity;
import com.calrolio.ui.loan.LoanManagerDetailActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import loanserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My loans: the list of each stage, the pending order, and what each stage lets the user do. */
@RunWith(RobolectricTestRunner.class)
public class MyLoanTest {

    /**
     * Reset comes before sign-in, so the seeded loans the tests look up by id start in the same
     * state whatever an earlier test changed.
     */
    @Before
    public void signIn() throws Exception {
        StubServer.start();
        StubServer.reset();
        Screens.signIn();
    }

    /** The server's loan with this id. */
    private static JsonObject loan(String id) {
        // Scans the loans array of the signed-in phone's account. Gson's getAsString turns a
        // numeric id into its text too, so "101" matches either form.
        for (JsonElement e : StubServer.account(Screens.MOBILE).getAsJsonArray("loans")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        // A missing id fails the test here rather than handing a null to the caller.
        throw new AssertionError("no loan " + id);
    }

    /** Waits for a list to hold rows (besides its refresh header and load-more footer) and lays them out. */
    private static RecyclerView rows(Activity screen, int listId) throws Exception {
        RecyclerView list = screen.findViewById(listId);
        // The count includes the refresh header and the load-more footer, so more than 2 means at
        // least one loan row has arrived; one loan gives a count of 3.
        Await.until(() -> list.getAdapter().getItemCount() > 2);
        // Rows become child views only after layout, and findViewById on the list cannot reach
        // them before that.
        layOut(list);
        return list;
    }

    private static void layOut(View view) {
        // The list is exactly 480 px wide and at most 2000 px tall, then placed at that size, so
        // several rows are laid out as children.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 480, 2000);
    }

    /**
     * findViewById returns the first match, so on a laid-out list this reads the first row's view
     * with that id.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the screen from MyLoanActivity's button. */
    private static <T extends Activity> T open(int button, Class<T> type) {
        // Each call builds its own MyLoanActivity. Screens.next turns the intent started by the
        // click into the target screen of the given type.
        MyLoanActivity myLoan = Robolectric.buildActivity(MyLoanActivity.class).setup().get();
        myLoan.findViewById(button).performClick();
        return Screens.next(myLoan, type);
    }

    @Test
    public void eachStageListShowsTheLoansInThatStage() throws Exception {
        DockingActivity docking = open(R.id.my_loan_docking, DockingActivity.class);
        RecyclerView list = rows(docking, R.id.act_docking_list);
        // Only the first row of each list is checked; these values come from the stub server's
        // seeded loan for the docking stage.
        assertEquals("李经理", text(list, R.id.item_docking_name));
        assertEquals("闪电信用贷", text(list, R.id.item_docking_product_name));
        assertEquals("10万", text(list, R.id.item_docking_product_amount));
        assertEquals("12个月", text(list, R.id.item_docking_product_duration));
        assertEquals("13911110001", text(list, R.id.item_docking_phone));

        // The other stages check only the manager name in their first row, each opened through a
        // fresh MyLoanActivity.
        assertEquals("王经理", text(rows(open(R.id.my_loan_approval, ApprovalsActivity.class), R.id.act_approvals_list), R.id.item_approvals_name));
        assertEquals("赵经理", text(rows(open(R.id.my_loan_lending, LendingActivity.class), R.id.act_lending_list), R.id.item_lending_name));
        assertEquals("孙经理", text(rows(open(R.id.my_loan_completed, CompletedActivity.class), R.id.act_completed_list), R.id.item_completed_name));
        RecyclerView refused = rows(open(R.id.my_loan_refuse, RefuseActivity.class), R.id.act_refuse_list);
        assertEquals("周经理", text(refused, R.id.item_refuse_name));
        // The refusal reason is compared with its label and both spaces exactly as the row shows
        // it.
        assertEquals("拒绝说明:  征信查询次数过多", text(refused, R.id.item_refuse_content));
    }

    @Test
    public void pendingOrderShowsTheLoanAndItsMatchesWhichOpenTheirDetails() throws Exception {
        OrderActivity order = open(R.id.my_loan_order, OrderActivity.class);
        // The amount is the signal that the order has loaded; the other fields are read only after
        // it matches.
        Await.until(() -> "20万".equals(text(order.getWindow().getDecorView(), R.id.act_order_amount)));
        assertEquals("12个月", text(order.getWindow().getDecorView(), R.id.act_order_duration));
        assertEquals("2026-12-01 10:00:00", text(order.getWindow().getDecorView(), R.id.act_order_time));

        RecyclerView institutions = order.findViewById(R.id.act_order_list1);
        RecyclerView managers = order.findViewById(R.id.act_order_list2);
        // Compared directly, with no header or footer allowance as in rows: two institution items
        // are expected.
        assertEquals(2, institutions.getAdapter().getItemCount());
        // Both lists need layout before getChildAt returns rows.
        layOut(institutions);
        layOut(managers);
        assertEquals("闪电信用贷", text(institutions.getChildAt(0), R.id.item_order_tv2));

        // The second institution opens company detail for product "2". The manager row below
        // passes its id "20001" under the same KEY_PRODUCT_ID extra.
        institutions.getChildAt(1).findViewById(R.id.order_item).performClick();
        // getNextStartedActivity takes the intent off the queue, so the later call sees only the
        // manager's intent.
        Intent company = shadowOf(order).getNextStartedActivity();
        assertEquals(LoanCompanyDetailActivity.class.getName(), company.getComponent().getClassName());
        assertEquals("2", company.getStringExtra("KEY_PRODUCT_ID"));
        assertEquals("王经理", text(managers.getChildAt(0), R.id.item_order_tv2));
        managers.getChildAt(0).findViewById(R.id.order_item).performClick();
        Intent manager = shadowOf(order).getNextStartedActivity();
        assertEquals(LoanManagerDetailActivity.class.getName(), manager.getComponent().getClassName());
        assertEquals("20001", manager.getStringExtra("KEY_PRODUCT_ID"));
    }

    @Test
    public void givingUpThePendingOrderCancelsIt() throws Exception {
        OrderActivity order = open(R.id.my_loan_order, OrderActivity.class);
        // The order must finish loading before the give-up tap, so the cancel acts on loan 101.
        Screens.awaitLoaded();
        order.findViewById(R.id.act_order_operation).performClick();
        assertEquals("取消成功", Screens.awaitDialog());
        // A cancelled loan is stored with status -1. It is checked while the success dialog is up,
        // so the request has already finished.
        assertEquals(-1, loan("101").get("status").getAsInt());
        // Confirming the success dialog is what finishes the order screen.
        Screens.confirmDialog();
        assertTrue(order.isFinishing());
    }

    @Test
    public void cancellingADockingOrApprovalLoanTakesItOffItsList() throws Exception {
        DockingActivity docking = open(R.id.my_loan_docking, DockingActivity.class);
        // Cancels the first docking row, loan 102. After the dialog is confirmed, the docking list
        // is expected to be empty.
        rows(docking, R.id.act_docking_list).findViewById(R.id.item_docking_btn).performClick();
        assertEquals("取消成功", Screens.awaitDialog());
        assertEquals(-1, loan("102").get("status").getAsInt());
        Screens.confirmDialog();
        View empty = docking.findViewById(R.id.list_nodata);
        // The reload runs after confirmation, so the empty view's visibility is polled rather than
        // read once.
        Await.until(() -> empty.getVisibility() == View.VISIBLE);

        ApprovalsActivity approvals = open(R.id.my_loan_approval, ApprovalsActivity.class);
        rows(approvals, R.id.act_approvals_list).findViewById(R.id.item_approvals_btn).performClick();
        assertEquals("取消成功", Screens.awaitDialog());
        assertEquals(-1, loan("103").get("status").getAsInt());
    }

    @Test
    public void confirmingALendingLoanCompletesItAndOpensItToRating() throws Exception {
        LendingActivity lending = open(R.id.my_loan_lending, LendingActivity.class);
        rows(lending, R.id.act_lending_list).findViewById(R.id.item_lending_btn).performClick();
        assertEquals("已确认完成借款!", Screens.awaitDialog());
        // Confirming completion moves loan 104 to status 4 and sets isAppraise to 1.
        assertEquals(4, loan("104").get("status").getAsInt());
        assertEquals(1, loan("104").get("isAppraise").getAsInt());
        Screens.confirmDialog();
        View empty = lending.findViewById(R.id.list_nodata);
        Await.until(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void ratingACompletedLoanSendsTheStarsAndTheRowThenShowsItRated() throws Exception {
        CompletedActivity completed = open(R.id.my_loan_completed, CompletedActivity.class);
        // Before rating, the completed row's button offers 评价经理.
        TextView rate = rows(completed, R.id.act_completed_list).findViewById(R.id.item_completed_btn);
        assertEquals("评价经理", rate.getText().toString());
        rate.performClick();
        Intent scoreIntent = shadowOf(completed).getNextStartedActivity();
        // The score screen is built from the intent the row started, so it gets that row's extras,
        // such as the manager name it shows.
        ScoreActivity score = Robolectric.buildActivity(ScoreActivity.class, scoreIntent).setup().get();
        assertEquals("孙经理", text(score.getWindow().getDecorView(), R.id.act_score_name));

        ((ViewGroup) score.findViewById(R.id.act_score_star1)).getChildAt(2).performClick(); // three stars overall
        ((EditText) score.findViewById(R.id.act_score_content_edt)).setText("服务周到");
        // Expects an overall score of 3 from the third star tapped. The service score, left
        // untouched, arrives as 5.
        score.findViewById(R.id.act_score_submit).performClick();
        assertEquals("评价成功!", Screens.awaitDialog());
        JsonObject appraisal = loan("105").getAsJsonObject("appraisal");
        assertEquals(3, appraisal.get("overallScore").getAsInt());
        assertEquals(5, appraisal.get("serviceScore").getAsInt());
        assertEquals("服务周到", appraisal.get("info").getAsString());
        Screens.confirmDialog();
        assertTrue(score.isFinishing());

        // The result comes back as cancelled with no data. The row is still expected to turn to
        // 已评价, so that state comes from reloaded server data rather than from the result.
        shadowOf(completed).receiveResult(scoreIntent, Activity.RESULT_CANCELED, null);
        // Lays out again on each poll, because reloaded rows become children only after layout.
        Await.until(() -> {
            RecyclerView list = completed.findViewById(R.id.act_completed_list);
            layOut(list);
            TextView button = list.findViewById(R.id.item_completed_btn);
            return button != null && "已评价".equals(button.getText().toString());
        });
        RecyclerView list = completed.findViewById(R.id.act_completed_list);
        // A rated row's button can no longer be clicked.
        assertFalse(list.findViewById(R.id.item_completed_btn).isClickable());
    }
}
