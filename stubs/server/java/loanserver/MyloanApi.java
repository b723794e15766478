/*
 * Stand-in for the app's backend, controller http://www.loanapp.example/member/Myloan/...: the
 * user's loans and their course: pending order (0) -> docking (1) -> approval (2) -> lending (3) ->
 * completed (4), or refused (5); a loan up to approval may be cancelled (-1), a lending one confirmed
 * complete, a completed one rated once.
 */
package loanserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class MyloanApi {
    private final State state;

    MyloanApi(State state) {
        this.state = state;
    }

    void register(Routes routes) {
        routes.addForUser("member/Myloan/myLoanList", this::myLoanList);
        routes.addForUser("member/Myloan/pendingOrdersList", this::pendingOrdersList);
        routes.addForUser("member/Myloan/cancelLoan", this::cancelLoan);
        routes.addForUser("member/Myloan/completeLoan", this::completeLoan);
        routes.addForUser("member/Myloan/demmandbookAppraise", this::appraise);
    }

    /**
     * Query {status (1-5), page} -> a page of the loans in that status: {id, m_name, p_name,
     * borrow_money, borrow_term, mobile, buy_time, back_info (refused), isAppraise (completed: 1 may
     * be rated, 0 rated)}.
     */
    private Reply myLoanList(Request req, State.User user) {
        if (!req.param("status").matches("[1-5]")) {
            return Reply.fail(Reply.FAILED, "状态参数错误");
        }
        int status = Integer.parseInt(req.param("status"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject loan : state.accounts.of(user).loans) {
            if (Accounts.status(loan) == status) {
                JsonObject row = loan.deepCopy();
                row.remove("status");
                row.remove("appraisal");
                rows.add(row);
            }
        }
        return Reply.ok(Reply.page(rows, req.param("page"), CapitalApi.PER_PAGE));
    }

    /**
     * {} -> {loanInfo: [{id, borrow_money, borrow_term, save_time}] of the pending loans, finanList:
     * [{id, name, logo}] the institutions and agentList the managers matched to the pending loan}.
     */
    private Reply pendingOrdersList(Request req, State.User user) {
        JsonArray loanInfo = new JsonArray();
        JsonArray finanList = new JsonArray();
        JsonArray agentList = new JsonArray();
        for (JsonObject loan : state.accounts.of(user).loans) {
            if (Accounts.status(loan) != 0) {
                continue;
            }
            JsonObject info = new JsonObject();
            for (String key : new String[]{"id", "borrow_money", "borrow_term", "save_time"}) {
                info.add(key, loan.get(key));
            }
            loanInfo.add(info);
            for (JsonElement id : loan.getAsJsonArray("finan")) {
                JsonObject product = State.find(state.products, "id", id.getAsString());
                JsonObject item = new JsonObject();
                item.add("id", product.get("id"));
                item.add("name", product.get("p_name"));
                item.addProperty("logo", RecommendApi.LOGO_HOST + product.get("logo").getAsString());
                finanList.add(item);
            }
            agentList.addAll(loan.getAsJsonArray("agentList").deepCopy());
        }
        JsonObject data = new JsonObject();
        data.add("loanInfo", loanInfo);
        data.add("finanList", finanList);
        data.add("agentList", agentList);
        return Reply.ok(data);
    }

    /**
     * {id} -> {resultInfo}: cancels that loan while pending, docking or in approval; without an id,
     * gives up the pending order.
     */
    private Reply cancelLoan(Request req, State.User user) {
        List<JsonObject> cancelled = new ArrayList<>();
        for (JsonObject loan : state.accounts.of(user).loans) {
            int status = Accounts.status(loan);
            if (req.param("id").isEmpty() ? status == 0
                    : loan.get("id").getAsString().equals(req.param("id")) && status >= 0 && status <= 2) {
                cancelled.add(loan);
            }
        }
        if (cancelled.isEmpty()) {
            return Reply.fail(Reply.FAILED, req.param("id").isEmpty() ? "没有待接单的借款" : "该借款不能取消");
        }
        for (JsonObject loan : cancelled) {
            loan.addProperty("status", -1);
        }
        return IndexApi.result("取消成功");
    }

    /** {id} -> {resultInfo}: a lending loan becomes completed, open to one rating. */
    private Reply completeLoan(Request req, State.User user) {
        JsonObject loan = State.find(state.accounts.of(user).loans, "id", req.param("id"));
        if (loan == null || Accounts.status(loan) != 3) {
            return Reply.fail(Reply.FAILED, "该借款不在放款中");
        }
        loan.addProperty("status", 4);
        loan.addProperty("isAppraise", 1);
        return IndexApi.result("已确认完成借款!");
    }

    /**
     * {id, overallScore, serviceScore, speedScore, vocationalScore (1-5 stars), info} -> {resultInfo}:
     * rates the manager of a completed loan, once.
     */
    private Reply appraise(Request req, State.User user) {
        JsonObject loan = State.find(state.accounts.of(user).loans, "id", req.param("id"));
        if (loan == null || Accounts.status(loan) != 4) {
            return Reply.fail(Reply.FAILED, "该借款未完成,不能评价");
        }
        if (loan.get("isAppraise").getAsInt() == 0) {
            return Reply.fail(Reply.FAILED, "该借款已评价");
        }
        JsonObject appraisal = new JsonObject();
        for (String key : new String[]{"overallScore", "serviceScore", "speedScore", "vocationalScore"}) {
            if (!req.param(key).matches("[1-5]")) {
                return Reply.fail(Reply.FAILED, "评分须为1-5星");
            }
            appraisal.addProperty(key, Integer.parseInt(req.param(key)));
        }
        appraisal.addProperty("info", req.param("info"));
        loan.add("appraisal", appraisal);
        loan.addProperty("isAppraise", 0);
        return IndexApi.result("评价成功!");
    }
}
