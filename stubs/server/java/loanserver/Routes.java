/*
 * Stand-in for the app's backend (http://www.loanapp.example/member/...): its table of endpoints.
 * Paths match case-insensitively, with repeated slashes collapsed and no leading or trailing slash
 * ("http://www.loanapp.example//member/Capital/withdrawalsLog" is "member/capital/withdrawalslog").
 * The host is not looked at: the app reaches the server through the JVM's proxy properties.
 */
package loanserver;

import java.util.HashMap;
import java.util.Map;

final class Routes {
    interface Handler {
        Reply handle(Request req);
    }

    interface UserHandler {
        Reply handle(Request req, State.User user);
    }

    private final Map<String, Handler> handlers = new HashMap<>();
    private final State state;

    Routes(State state) {
        this.state = state;
    }

    /** An endpoint open to anyone. */
    void add(String path, Handler handler) {
        handlers.put(normalize(path), handler);
    }

    /**
     * An endpoint that needs a user: the request's "token" must be a known session token. Without a
     * token the reply is 20, with an unknown one 53 (both make the app ask for a new login).
     */
    void addForUser(String path, final UserHandler handler) {
        add(path, new Handler() {
            @Override
            public Reply handle(Request req) {
                String token = req.param("token");
                if (token.isEmpty()) {
                    return Reply.fail(Reply.NOT_LOGGED_IN, "请先登录");
                }
                State.User user = state.userByToken(token);
                if (user == null) {
                    return Reply.fail(Reply.UNKNOWN_TOKEN, "登录已失效,请重新登录");
                }
                return handler.handle(req, user);
            }
        });
    }

    Handler find(String path) {
        return handlers.get(normalize(path));
    }

    static String normalize(String path) {
        String p = path.replaceAll("/{2,}", "/").toLowerCase();
        if (p.startsWith("/")) {
            p = p.substring(1);
        }
        if (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }
}
