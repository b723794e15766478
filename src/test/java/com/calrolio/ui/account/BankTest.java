package com.calrolio.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrolio.Await;
import com.calrolio.R;
import com.calrolio.view.BottomOptionDialog;
import com.google.gson.JsonObject;

import loanserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The bank card and withdrawals. */
@RunWith(RobolectricTestRunner.class)
public class BankTest {

    @Before
    public void signIn() throws Exception {
        StubServer.start();
        StubServer.reset();
        Screens.signIn();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static JsonObject card() {
        return StubServer.account(Screens.MOBILE).getAsJsonArray("cards").get(0).getAsJsonObject();
    }

    @Test
    public void changingTheCardFromMyBankPicksAnotherBankAndSendsTheNumberWithoutSpaces() throws Exception {
        MyBankActivity myBank = Robolectric.buildActivity(MyBankActivity.class).setup().get();
        Await.until(() -> "张三".equals(text(myBank, R.id.act_my_bank_username_tv)));
        assertEquals("中国工商银行", text(myBank, R.id.act_my_bank_bankname_tv));
        assertEquals("6222020200001234567", text(myBank, R.id.act_my_bank_card_num_tv));

        myBank.findViewById(R.id.act_my_bank_card_change_btn).performClick();
        BindCardActivity bind = Screens.next(myBank, BindCardActivity.class);
        assertEquals("修改银行卡", text(bind, R.id.titlebar_center_tv));
        assertEquals("6222020200001234567", text(bind, R.id.act_bind_card_num_edt));
        Screens.awaitLoaded();

        bind.findViewById(R.id.act_bind_card_bank).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        BottomOptionDialog options = (BottomOptionDialog) bind.getSupportFragmentManager().findFragmentByTag("optionDialogFragment");
        ListView list = options.getView().findViewById(R.id.option_dialog_list_lv);
        list.performItemClick(null, 2, 2);
        assertEquals("招商银行", text(bind, R.id.bank_name_tv));
        ((EditText) bind.findViewById(R.id.act_bind_card_num_edt)).setText("6225880123456789");
        assertEquals("6225 8801 2345 6789", text(bind, R.id.act_bind_card_num_edt));
        bind.findViewById(R.id.submit_btn).performClick();

        assertEquals("银行卡修改成功!", Screens.awaitDialog());
        assertEquals("CMB", card().get("bank_type").getAsString());
        assertEquals("6225880123456789", card().get("bank_num").getAsString());
        Screens.confirmDialog();
        assertTrue(bind.isFinishing());
    }

    @Test
    public void bindingACardAsksForTheName() throws Exception {
        BindCardActivity bind = Robolectric.buildActivity(BindCardActivity.class).setup().get();
        assertEquals("绑定银行卡", text(bind, R.id.titlebar_center_tv));
        Screens.awaitLoaded();
        bind.findViewById(R.id.submit_btn).performClick();
        assertEquals("请输入姓名!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withdrawingLowersTheBalanceAndTheWithdrawalShowsInTheLog() throws Exception {
        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        Await.until(() -> "1280.50".equals(text(withdraw, R.id.balance_tv)));
        assertEquals("6222020200001234567", text(withdraw, R.id.bank_num_tv));

        EditText amount = withdraw.findViewById(R.id.recharge_num_edt);
        // an amount edited in its middle takes each digit where the cursor stands
        amount.setText("1000.5");
        amount.setSelection(5);
        amount.getText().insert(amount.getSelectionEnd(), "2");
        amount.getText().insert(amount.getSelectionEnd(), "0");
        assertEquals("1000.205", amount.getText().toString());
        amount.setText("200");
        withdraw.findViewById(R.id.recharge_btn).performClick();
        assertEquals("提现申请已提交,请等待审核!", Screens.awaitDialog());
        assertEquals(1080.5, StubServer.account(Screens.MOBILE).get("money").getAsDouble(), 0.001);

        withdraw.findViewById(R.id.titlebar_right_tv).performClick();
        WithdrawLogActivity log = Screens.next(withdraw, WithdrawLogActivity.class);
        RecyclerView rows = log.findViewById(R.id.act_withdraw_log_list);
        Await.until(() -> rows.getAdapter().getItemCount() > 2); // the refresh header, a row, the footer
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        TextView money = rows.findViewById(R.id.item_withdraw_log_money_tv);
        assertEquals("200.0元", money.getText().toString());
        assertEquals("审核中", ((TextView) rows.findViewById(R.id.item_withdraw_log_status_tv)).getText().toString());
    }

    @Test
    public void withdrawAllSendsTheWholeBalance() throws Exception {
        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        Await.until(() -> "1280.50".equals(text(withdraw, R.id.balance_tv)));

        withdraw.findViewById(R.id.recharge_all_tv).performClick();
        assertEquals("提现申请已提交,请等待审核!", Screens.awaitDialog());
        assertEquals(0, StubServer.account(Screens.MOBILE).get("money").getAsDouble(), 0.001);
    }
}
