/*
 * Stand-in for the app's backend, controller http://www.loanapp.example/member/index/...: the
 * signed-in user's own data: getUserInfo, changePassword, feedback, the public settings
 * (settingsInfo, settingsSave) and the avatar upload (PictureUpload).
 */
package loanserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class IndexApi {
    private final State state;

    IndexApi(State state) {
        this.state = state;
    }

    void register(Routes routes) {
        routes.addForUser("member/index/getUserInfo", this::getUserInfo);
        routes.addForUser("member/index/changePassword", this::changePassword);
        routes.addForUser("member/index/feedback", this::feedback);
        routes.addForUser("member/index/settingsInfo", this::settingsInfo);
        routes.addForUser("member/index/settingsSave", this::settingsSave);
        routes.add("member/index/PictureUpload", this::pictureUpload);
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

    /** {oldpassword, password, repassword} -> {resultInfo}; the old password must match. */
    private Reply changePassword(Request req, State.User user) {
        String password = req.param("password");
        if (!user.password.equals(req.param("oldpassword"))) {
            return Reply.fail(Reply.FAILED, "旧密码错误");
        }
        if (password.length() < 6) {
            return Reply.fail(Reply.FAILED, "密码长度至少6位");
        }
        if (!password.equals(req.param("repassword"))) {
            return Reply.fail(Reply.FAILED, "两次输入的新密码不一致");
        }
        user.password = password;
        return result("密码修改成功!");
    }

    /** {msg, mobile, name} -> {resultInfo}; kept with the sender's uid. */
    private Reply feedback(Request req, State.User user) {
        if (req.param("msg").trim().isEmpty() || req.param("name").trim().isEmpty()) {
            return Reply.fail(Reply.FAILED, "请填写反馈内容和姓名");
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("uid", user.uid);
        entry.addProperty("msg", req.param("msg"));
        entry.addProperty("mobile", req.param("mobile"));
        entry.addProperty("name", req.param("name"));
        entry.addProperty("add_time", Accounts.now());
        state.accounts.feedback.add(entry);
        return result("感谢您的反馈!");
    }

    /** {} -> {bank, small_loan, nongovernmental, P2P, other}: 1 public, 0 not. */
    private Reply settingsInfo(Request req, State.User user) {
        return Reply.ok(state.accounts.of(user).settings.deepCopy());
    }

    /** {bank, small_loan, nongovernmental, P2P, other: 1|0} -> {resultInfo}. */
    private Reply settingsSave(Request req, State.User user) {
        JsonObject settings = state.accounts.of(user).settings;
        JsonObject saved = new JsonObject();
        for (String key : settings.keySet()) {
            String value = req.param(key);
            if (!value.equals("0") && !value.equals("1")) {
                return Reply.fail(Reply.FAILED, "设置项 " + key + " 的值无效");
            }
            saved.addProperty(key, Integer.parseInt(value));
        }
        state.accounts.of(user).settings = saved;
        return result("保存成功!");
    }

    /**
     * Multipart {image: the picture file, token: the session JSON {"token": "..."}} -> {resultInfo,
     * head_portrait}: the picture is served from then on under the new path, the user's avatar.
     */
    private Reply pictureUpload(Request req) {
        String token;
        try {
            token = JsonParser.parseString(req.param("token")).getAsJsonObject().get("token").getAsString();
        } catch (RuntimeException e) {
            return Reply.fail(Reply.NOT_LOGGED_IN, "请先登录");
        }
        State.User user = state.userByToken(token);
        if (user == null) {
            return Reply.fail(Reply.UNKNOWN_TOKEN, "登录已失效,请重新登录");
        }
        byte[] image = req.part("image");
        if (image == null || image.length == 0) {
            return Reply.fail(Reply.FAILED, "请选择图片");
        }
        user.headPortrait = "images/head/" + user.uid + "-" + System.nanoTime() + ".png";
        state.putImage(user.headPortrait, image);
        JsonObject data = new JsonObject();
        data.addProperty("resultInfo", "头像更新成功!");
        data.addProperty("head_portrait", user.headPortrait);
        return Reply.ok(data);
    }

    static Reply result(String info) {
        JsonObject data = new JsonObject();
        data.addProperty("resultInfo", info);
        return Reply.ok(data);
    }
}
