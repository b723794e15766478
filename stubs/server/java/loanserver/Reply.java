/*
 * Stand-in for the app's backend (http://www.loanapp.example/member/... and the image hosts): the
 * replies it sends. JSON replies are the envelope {"respCode","respMsg","respData"} that
 * com.calrolio.net.ResponseHelper reads; images are PNG bytes.
 */
package loanserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Reply {
    /** Success. */
    static final String OK = "00";
    /** A refused request: bad input, wrong password, wrong code... respMsg says why. */
    static final String FAILED = "01";
    /** A call that needs a user came without a token. */
    static final String NOT_LOGGED_IN = "20";
    /** A call that needs a user came with a token the server does not know (logged out, replaced). */
    static final String UNKNOWN_TOKEN = "53";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    final int status;
    final String contentType;
    private final JsonObject json;
    private final byte[] bytes;
    final List<String> setCookies = new ArrayList<>();

    private Reply(int status, String contentType, JsonObject json, byte[] bytes) {
        this.status = status;
        this.contentType = contentType;
        this.json = json;
        this.bytes = bytes;
    }

    static Reply ok(JsonObject data) {
        return envelope(200, OK, "操作成功", data);
    }

    static Reply fail(String code, String msg) {
        return envelope(200, code, msg, new JsonObject());
    }

    static Reply notFound(String path) {
        return envelope(404, "404", "no such endpoint: " + path, new JsonObject());
    }

    static Reply serverError(String msg) {
        return envelope(500, "500", msg, new JsonObject());
    }

    static Reply png(byte[] png) {
        return new Reply(200, "image/png", null, png);
    }

    private static Reply envelope(int status, String code, String msg, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("respCode", code);
        o.addProperty("respMsg", msg);
        o.add("respData", data);
        return new Reply(status, "application/json; charset=utf-8", o, null);
    }

    /** Adds a key beside respCode/respMsg/respData (for readers of a top-level key). */
    Reply withTopLevel(String key, String value) {
        json.addProperty(key, value);
        return this;
    }

    Reply withCookie(String setCookie) {
        setCookies.add(setCookie);
        return this;
    }

    byte[] body() {
        return json != null ? GSON.toJson(json).getBytes(StandardCharsets.UTF_8) : bytes;
    }

    /** For the log: the respCode of a JSON reply, or the content type and size. */
    String describe() {
        return json != null ? json.get("respCode").getAsString() + " " + json.get("respMsg").getAsString()
                : contentType + " " + bytes.length + " bytes";
    }

    /**
     * One page of a list, in the shape the app's paged lists read:
     * {"current_page", "last_page", "per_page", "total", "data": [...]}. The page counts from 1 (not
     * a number: 1); a page past the last is answered with the last page (current_page does not move),
     * which the app's lists take as "no more".
     */
    static JsonObject page(List<? extends JsonElement> items, String pageParam, int perPage) {
        int total = items.size();
        int lastPage = Math.max(1, (total + perPage - 1) / perPage);
        int page;
        try {
            page = Math.max(1, Math.min(Integer.parseInt(pageParam), lastPage));
        } catch (NumberFormatException e) {
            page = 1;
        }
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * perPage; i >= 0 && i < Math.min(total, page * perPage); i++) {
            data.add(items.get(i).deepCopy());
        }
        JsonObject o = new JsonObject();
        o.addProperty("current_page", page);
        o.addProperty("last_page", lastPage);
        o.addProperty("per_page", perPage);
        o.addProperty("total", total);
        o.add("data", data);
        return o;
    }
}
