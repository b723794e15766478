/*
 * Stand-in for the app's backend, controller http://www.loanapp.example/member/Release/...: publishing
 * the signed-in user's requirement book (releaseFinancing), which the home page then reads as
 * requirementBookStatus 1, and delivering a published book to loan products or a loan manager
 * (deliverFinancing), kept in State.deliveries.
 */
package loanserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
        JsonObject data = new JsonObject();
        data.addProperty("resultInfo", "发布成功!");
        return Reply.ok(data);
    }

    /**
     * {token, type ("2": to loan products, "1": to a loan manager), f_id (the book), id (one id or a
     * list)} -> {resultInfo}. Only a published book of the user's own goes out; a target that has
     * it already is not counted twice.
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
        for (String target : targets) {
            if ("2".equals(type) && product(target) == null) {
                return Reply.fail(Reply.FAILED, "产品不存在: " + target);
            }
        }
        for (String target : targets) {
            if (!delivered(book, type, target)) {
                state.deliveries.add(new State.Delivery(book, type, target));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("resultInfo", "投递成功!");
        return Reply.ok(data);
    }

    private boolean delivered(State.Book book, String type, String target) {
        for (State.Delivery d : state.deliveries) {
            if (d.book == book && d.type.equals(type) && d.target.equals(target)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject product(String id) {
        for (JsonObject p : state.products) {
            if (p.get("id").getAsString().equals(id)) {
                return p;
            }
        }
        return null;
    }
}
