/*
 * Stand-in for the app's backend, controller http://www.loanapp.example/member/capital/...: the
 * user's bank card (bankCardInfo, bindingBankCard) and withdrawals (withdrawalsApply, which lowers
 * the balance, and withdrawalsLog).
 */
package loanserver;

import com.google.gson.JsonObject;

import java.math.BigDecimal;

final class CapitalApi {
    static final int PER_PAGE = 10;

    private final State state;

    CapitalApi(State state) {
        this.state = state;
    }

    void register(Routes routes) {
        routes.addForUser("member/capital/bankCardInfo", this::bankCardInfo);
        routes.addForUser("member/capital/bindingBankCard", this::bindingBankCard);
        routes.addForUser("member/capital/withdrawalsApply", this::withdrawalsApply);
        routes.addForUser("member/capital/withdrawalsLog", this::withdrawalsLog);
    }

    /** {} -> {real_name, bank_type_name, bank_type_value, bank_num}, all "" without a card. */
    private Reply bankCardInfo(Request req, State.User user) {
        JsonObject card = user.bankCards.isEmpty() ? new JsonObject() : user.bankCards.get(0);
        JsonObject data = new JsonObject();
        data.addProperty("real_name", text(card, "real_name"));
        data.addProperty("bank_type_name", text(card, "bank_type_name"));
        data.addProperty("bank_type_value", text(card, "bank_type"));
        data.addProperty("bank_num", text(card, "bank_num"));
        return Reply.ok(data);
    }

    /** {bank_type (a key of getBankList), bank_num (digits), real_name} -> {resultInfo}; replaces the card. */
    private Reply bindingBankCard(Request req, State.User user) {
        String bankName = state.accounts.bankName(req.param("bank_type"));
        String number = req.param("bank_num");
        if (req.param("real_name").trim().isEmpty()) {
            return Reply.fail(Reply.FAILED, "请输入姓名");
        }
        if (bankName == null) {
            return Reply.fail(Reply.FAILED, "请选择银行卡类型");
        }
        if (!number.matches("\\d{12,19}")) {
            return Reply.fail(Reply.FAILED, "银行卡号格式错误");
        }
        JsonObject card = new JsonObject();
        card.addProperty("bank_type", req.param("bank_type"));
        card.addProperty("bank_type_name", bankName);
        card.addProperty("bank_num", number);
        card.addProperty("real_name", req.param("real_name").trim());
        boolean change = !user.bankCards.isEmpty();
        user.bankCards.clear();
        user.bankCards.add(card);
        return IndexApi.result(change ? "银行卡修改成功!" : "银行卡绑定成功!");
    }

    /**
     * {w_money (yuan, at most two decimals)} -> {resultInfo}: needs a bound card and enough balance;
     * the amount leaves the balance and the withdrawal enters the log as pending (apply_status 0).
     */
    private Reply withdrawalsApply(Request req, State.User user) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(req.param("w_money"));
        } catch (NumberFormatException e) {
            return Reply.fail(Reply.FAILED, "提现金额格式错误");
        }
        if (amount.signum() <= 0 || amount.scale() > 2) {
            return Reply.fail(Reply.FAILED, "提现金额格式错误");
        }
        if (user.bankCards.isEmpty()) {
            return Reply.fail(Reply.FAILED, "请先绑定银行卡");
        }
        BigDecimal balance = BigDecimal.valueOf(user.money);
        if (amount.compareTo(balance) > 0) {
            return Reply.fail(Reply.FAILED, "余额不足");
        }
        user.money = balance.subtract(amount).doubleValue();
        JsonObject entry = new JsonObject();
        entry.addProperty("w_money", amount.doubleValue());
        entry.addProperty("add_time", Accounts.now());
        entry.addProperty("apply_status", 0);
        entry.addProperty("status_name", "审核中");
        state.accounts.of(user).withdrawals.add(0, entry);
        return IndexApi.result("提现申请已提交,请等待审核!");
    }

    /** Query {page} -> a page of the withdrawals, newest first. */
    private Reply withdrawalsLog(Request req, State.User user) {
        return Reply.ok(Reply.page(state.accounts.of(user).withdrawals, req.param("page"), PER_PAGE));
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }
}
