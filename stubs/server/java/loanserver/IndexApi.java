/*
 * Stand-in for the app's backend, controller http://www.loanapp.example/member/index/...: the
 * signed-in user's own data (getUserInfo). Later features add changePassword, feedback, settings and
 * PictureUpload here.
 */
package loanserver;

import com.google.gson.JsonObject;

final class IndexApi {
    private final State state;

    IndexApi(State state) {
        this.state = state;
    }

    void register(Routes routes) {
        routes.addForUser("member/index/getUserInfo", this::getUserInfo);
    }

    /**
     * {token} -> {mobile, common_id, head_portrait (image path, the app puts the host before it),
     * money, bank_num (number of the first bound card), banks (number of bound cards), vip}.
     */
    private Reply getUserInfo(Request req, State.User user) {
        JsonObject data = new JsonObject();
        data.addProperty("uid", user.uid);
        data.addProperty("mobile", user.mobile);
        data.addProperty("common_id", user.commonId);
        data.addProperty("head_portrait", user.headPortrait);
        data.addProperty("money", user.money);
        data.addProperty("bank_num", user.bankCards.isEmpty() ? "" : cardNumber(user.bankCards.get(0)));
        data.addProperty("banks", user.bankCards.size());
        data.addProperty("vip", user.vip);
        return Reply.ok(data);
    }

    private static String cardNumber(JsonObject card) {
        return card.has("bank_num") ? card.get("bank_num").getAsString() : "";
    }
}
