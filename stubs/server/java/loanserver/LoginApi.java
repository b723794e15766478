/*
 * Stand-in for the app's backend, controller http://www.loanapp.example/member/login/...: login,
 * registration with image captcha and SMS code, password reset, logout and token refresh.
 * The image captcha belongs to the cookie session (cookie LOANSESSID, set by the captcha call); the
 * SMS code is "sent" by keeping it and printing it to the log (StubServer.smsCode reads it).
 */
package loanserver;

import com.google.gson.JsonObject;

import java.util.Base64;

final class LoginApi {
    static final String SESSION_COOKIE = "LOANSESSID";
    static final String TYPE_REGISTER = "1";
    static final String TYPE_RESET = "2";

    private final State state;

    LoginApi(State state) {
        this.state = state;
    }

    void register(Routes routes) {
        routes.add("member/login/login", this::login);
        routes.add("member/login/captcha", this::captcha);
        routes.add("member/login/sendPhoneCode", this::sendPhoneCode);
        routes.add("member/login/reg", this::reg);
        routes.add("member/login/resetPassword", this::resetPassword);
        routes.addForUser("member/login/logout", this::logout);
        routes.addForUser("member/login/refreshToken", this::refreshToken);
    }

    /** {mobile, password} -> {uid, token}; a new token ends the user's earlier session. */
    private Reply login(Request req) {
        State.User user = state.user(req.param("mobile"));
        if (user == null || !user.password.equals(req.param("password"))) {
            return Reply.fail(Reply.FAILED, "手机号或密码错误");
        }
        JsonObject data = new JsonObject();
        data.addProperty("uid", user.uid);
        data.addProperty("token", state.newToken(user));
        return Reply.ok(data);
    }

    /** -> {data: Base64 of a PNG}; the code drawn in it is kept for the caller's cookie session. */
    private Reply captcha(Request req) {
        String session = req.cookie(SESSION_COOKIE);
        boolean newSession = session == null || session.isEmpty();
        if (newSession) {
            session = state.newSessionId();
        }
        String code = state.newCaptcha(session);
        JsonObject data = new JsonObject();
        data.addProperty("data", Base64.getEncoder().encodeToString(Images.captcha(code, state.random)));
        Reply reply = Reply.ok(data);
        return newSession ? reply.withCookie(SESSION_COOKIE + "=" + session + "; Path=/") : reply;
    }

    /** {mobile, img_code, type "1" register / "2" reset} -> {key} of the code sent. */
    private Reply sendPhoneCode(Request req) {
        String mobile = req.param("mobile");
        String type = req.param("type");
        Reply refused = checkMobile(mobile);
        if (refused != null) {
            return refused;
        }
        if (!TYPE_REGISTER.equals(type) && !TYPE_RESET.equals(type)) {
            return Reply.fail(Reply.FAILED, "验证码类型错误");
        }
        refused = checkCaptcha(req);
        if (refused == null) {
            refused = checkRegistered(mobile, type);
        }
        if (refused != null) {
            return refused;
        }
        JsonObject data = new JsonObject();
        data.addProperty("key", state.sendSms(mobile, type).key);
        return Reply.ok(data);
    }

    /** {mobile, password, img_code, sms_code, sms_code_key, channel} -> {resultInfo, uid, token}. */
    private Reply reg(Request req) {
        String mobile = req.param("mobile");
        Reply refused = checkNewPassword(req);
        if (refused == null) {
            refused = checkCaptcha(req);
        }
        if (refused == null) {
            refused = checkRegistered(mobile, TYPE_REGISTER);
        }
        if (refused == null) {
            refused = useSmsCode(req, TYPE_REGISTER);
        }
        if (refused != null) {
            return refused;
        }
        State.User user = state.addUser(mobile, req.param("password"));
        JsonObject data = new JsonObject();
        data.addProperty("resultInfo", "注册成功");
        data.addProperty("uid", user.uid);
        data.addProperty("token", state.newToken(user));
        return Reply.ok(data);
    }

    /** {mobile, password (the new one), img_code, sms_code, sms_code_key} -> {resultInfo}. */
    private Reply resetPassword(Request req) {
        String mobile = req.param("mobile");
        Reply refused = checkNewPassword(req);
        if (refused == null) {
            refused = checkCaptcha(req);
        }
        if (refused == null) {
            refused = checkRegistered(mobile, TYPE_RESET);
        }
        if (refused == null) {
            refused = useSmsCode(req, TYPE_RESET);
        }
        if (refused != null) {
            return refused;
        }
        state.user(mobile).password = req.param("password");
        return IndexApi.result("密码重置成功,请使用新密码登录");
    }

    /** {token} -> {resultInfo}; the token stops working. */
    private Reply logout(Request req, State.User user) {
        state.dropToken(user);
        return IndexApi.result("已退出登录");
    }

    /**
     * Form field token -> a new token, in respData.token and at the top level (UserSession's
     * LocalTokenStore.refreshToken reads the top-level "token").
     */
    private Reply refreshToken(Request req, State.User user) {
        String token = state.newToken(user);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        return Reply.ok(data).withTopLevel("token", token);
    }

    private Reply checkMobile(String mobile) {
        return mobile.matches("1\\d{10}") ? null : Reply.fail(Reply.FAILED, "手机号格式不正确");
    }

    private Reply checkNewPassword(Request req) {
        Reply refused = checkMobile(req.param("mobile"));
        if (refused == null && req.param("password").isEmpty()) {
            refused = Reply.fail(Reply.FAILED, "密码不能为空");
        }
        return refused;
    }

    private Reply checkCaptcha(Request req) {
        return state.captchaMatches(req.cookie(SESSION_COOKIE), req.param("img_code"))
                ? null : Reply.fail(Reply.FAILED, "图形验证码错误");
    }

    private Reply checkRegistered(String mobile, String type) {
        boolean registered = state.user(mobile) != null;
        if (TYPE_REGISTER.equals(type) && registered) {
            return Reply.fail(Reply.FAILED, "该手机号已注册");
        }
        if (TYPE_RESET.equals(type) && !registered) {
            return Reply.fail(Reply.FAILED, "该手机号未注册");
        }
        return null;
    }

    /** The SMS code must be the one sent to this phone for this purpose; it is used up. */
    private Reply useSmsCode(Request req, String type) {
        String mobile = req.param("mobile");
        State.SmsCode sms = state.sentSms(req.param("sms_code_key"), mobile, type);
        if (sms == null || !sms.mobile.equals(mobile) || !sms.type.equals(type)
                || !sms.code.equals(req.param("sms_code").trim())) {
            return Reply.fail(Reply.FAILED, "短信验证码错误");
        }
        state.useSms(sms);
        return null;
    }
}
