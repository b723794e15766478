/*
 * Stand-in for the app's backend, controller http://www.loanapp.example/member/Release/...: publishing
 * the signed-in user's requirement book (releaseFinancing), which the home page then reads as
 * requirementBookStatus 1, and delivering a published book to loan products or a loan manager
 * (deliverFinancing), kept in State.deliveries and put on the user's pending order.
 */
package loanserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class ReleaseApi {
    private final State state;

    ReleaseApi(State state) {
        this.state = state;
    }

    void register(Routes routes) {
        routes.addForUser("member/Release/releaseFinancing", this::releaseFinancing);
        routes.addForUser("member/Release/deliverFinancing", this::deliverFinancing);
    }

    /**
     * {token, common_id (absent: the user's book)} -> {resultInfo}. The book needs its basic and
     * demand sections; publishing again renews the release time.
     */
    private Reply releaseFinancing(Request req, State.User user) {
        String id = req.param("common_id");
        State.Book book = id.isEmpty() ? state.bookOf(user, false) : state.book(id);
        if (book == null || book.owner != user) {
            return Reply.fail(Reply.FAILED, "您还没有借款需求书,请先填写!");
        }
        if (!book.sections.containsKey("basicInfo") || !book.sections.containsKey("demandInfo")) {
            return Reply.fail(Reply.FAILED, "请先完善基本信息和需求信息!");
        }
        book.releaseTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        user.bookStatus = 1;
        return IndexApi.result("发布成功!");
    }

    /**
     * {token, type ("2": to loan products, "1": to a loan manager), f_id (the book), id (one id or a
     * list)} -> {resultInfo}. Only a published book of the user's own goes out; a target that has
     * it already is not counted twice. The targets join the user's pending order: products in its
     * finan, managers in its agentList.
     */
    private Reply deliverFinancing(Request req, State.User user) {
        State.Book book = state.book(req.param("f_id"));
        if (book == null || book.owner != user) {
            return Reply.fail(Reply.FAILED, "您还没有借款需求书!无法投递!");
        }
        if (book.releaseTime.isEmpty()) {
            return Reply.fail(Reply.FAILED, "请先发布借款需求书!");
        }
        String type = req.param("type");
        List<String> targets = new ArrayList<>();
        JsonElement ids = req.params().get("id");
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement e : ids.getAsJsonArray()) {
                targets.add(e.getAsString());
            }
        } else if (!req.param("id").isEmpty()) {
            targets.add(req.param("id"));
        }
        if (targets.isEmpty() || !("1".equals(type) || "2".equals(type))) {
            return Reply.fail(Reply.FAILED, "请选择投递对象!");
        }
        boolean toProducts = "2".equals(type);
        for (String target : targets) {
            if (toProducts ? State.find(state.products, "id", target) == null
                    : State.find(state.managers, "uid", target) == null) {
                return Reply.fail(Reply.FAILED, (toProducts ? "产品不存在: " : "信贷经理不存在: ") + target);
            }
        }
        JsonObject loan = pendingLoan(user, book);
        for (String target : targets) {
            if (!delivered(book, type, target)) {
                state.deliveries.add(new State.Delivery(book, type, target));
            }
            JsonElement item = toProducts ? new JsonPrimitive(target) : agent(target);
            JsonArray list = loan.getAsJsonArray(toProducts ? "finan" : "agentList");
            if (!list.contains(item)) {
                list.add(item);
            }
        }
        return IndexApi.result("投递成功!");
    }

    private boolean delivered(State.Book book, String type, String target) {
        for (State.Delivery d : state.deliveries) {
            if (d.book == book && d.type.equals(type) && d.target.equals(target)) {
                return true;
            }
        }
        return false;
    }

    /** The user's one pending order (status 0), made from the book's demand section when there is none. */
    private JsonObject pendingLoan(State.User user, State.Book book) {
        List<JsonObject> loans = state.accounts.of(user).loans;
        int lastId = 0;
        for (JsonObject loan : loans) {
            if (Accounts.status(loan) == 0) {
                return loan;
            }
            lastId = Math.max(lastId, loan.get("id").getAsInt());
        }
        JsonObject demand = book.sections.get("demandInfo");
        JsonObject loan = new JsonObject();
        loan.addProperty("id", String.valueOf(lastId + 1));
        loan.addProperty("status", 0);
        loan.addProperty("borrow_money", LoanApi.text(demand, "borrow_money"));
        loan.addProperty("borrow_term", LoanApi.text(demand, "borrow_term"));
        loan.addProperty("save_time", Accounts.now());
        loan.add("finan", new JsonArray());
        loan.add("agentList", new JsonArray());
        loans.add(loan);
        return loan;
    }

    /** The manager as the pending order lists it: {id, name, logo (URL)}. */
    private JsonObject agent(String uid) {
        JsonObject manager = State.find(state.managers, "uid", uid);
        JsonObject agent = new JsonObject();
        agent.addProperty("id", uid);
        agent.add("name", manager.get("appellation"));
        agent.addProperty("logo", RecommendApi.LOGO_HOST + manager.get("head_portrait").getAsString());
        return agent;
    }
}
