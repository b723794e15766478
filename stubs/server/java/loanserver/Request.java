/*
 * Stand-in for the app's backend (http://www.loanapp.example/member/...): how it reads a request.
 * The parameters of every kind of request end up in one JSON object, params():
 * - JSON bodies {"data": "<Base64 of the UTF-8 JSON>"}, the inverse of the app's LogHelper.encode
 *   (RequestParams.buildBody); a plain JSON object body (RequestParams.encryptEnabled = false) as is;
 * - the query string (GET calls that pass a @QueryMap, and URLs such as getAreaList?type=1);
 * - form bodies (application/x-www-form-urlencoded, e.g. refreshToken's token field);
 * - multipart bodies (the avatar upload): fields without a file name go to params(), files to
 *   part(name).
 * Cookies are read for the captcha session.
 */
package loanserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Request {
    /** A body the server cannot read. */
    static final class BadRequest extends Exception {
        BadRequest(String msg) {
            super(msg);
        }
    }

    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    final String method;
    /** The request path as sent (the path of the absolute URI that a proxied request carries). */
    final String path;
    private final JsonObject params = new JsonObject();
    /** The file parts of a multipart body, by field name. */
    private final Map<String, byte[]> parts = new HashMap<>();
    private final Map<String, String> cookies = new HashMap<>();

    private Request(String method, String path) {
        this.method = method;
        this.path = path == null ? "/" : path;
    }

    static Request parse(HttpExchange ex) throws IOException, BadRequest {
        Request req = new Request(ex.getRequestMethod(), ex.getRequestURI().getPath());
        req.readForm(ex.getRequestURI().getRawQuery());
        String cookieHeader = ex.getRequestHeaders().getFirst("Cookie");
        if (cookieHeader != null) {
            for (String c : cookieHeader.split(";")) {
                int eq = c.indexOf('=');
                if (eq > 0) {
                    req.cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
                }
            }
        }
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        if (body.length == 0) {
            return req;
        }
        String text = new String(body, StandardCharsets.UTF_8);
        if (type.startsWith("multipart/")) {
            req.readMultipart(body, boundaryOf(ex.getRequestHeaders().getFirst("Content-Type")));
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            req.readForm(text);
        } else {
            req.readJson(text);
        }
        return req;
    }

    /** The parameter as text, "" when absent or JSON null. */
    String param(String key) {
        JsonElement e = params.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** All parameters (a live object: handlers may read nested values from it). */
    JsonObject params() {
        return params;
    }

    /** The file part sent under this field name, or null. */
    byte[] part(String name) {
        return parts.get(name);
    }

    String cookie(String name) {
        return cookies.get(name);
    }

    private void readJson(String text) throws BadRequest {
        JsonObject body;
        try {
            body = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new BadRequest("body is not a JSON object");
        }
        JsonElement data = body.get("data");
        if (body.size() == 1 && data != null && data.isJsonPrimitive()) {
            try {
                String json = new String(Base64.getMimeDecoder().decode(data.getAsString()), StandardCharsets.UTF_8);
                body = JsonParser.parseString(json).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new BadRequest("\"data\" is not Base64 of a JSON object");
            }
        }
        for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
            params.add(entry.getKey(), entry.getValue());
        }
    }

    private void readForm(String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!key.isEmpty()) {
                params.addProperty(decode(key), decode(value));
            }
        }
    }

    private void readMultipart(byte[] body, String boundary) throws BadRequest {
        if (boundary == null) {
            throw new BadRequest("multipart body without boundary");
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // the closing delimiter
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, headerEnd, start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                throw new BadRequest("broken multipart body");
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headersEnd + 4, next - 2); // CRLF before the delimiter
            String name = null;
            boolean file = false;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    Matcher m = NAME.matcher(line.substring(line.indexOf(':') + 1));
                    name = m.find() ? m.group(1) : null;
                    file = FILE_NAME.matcher(line).find();
                }
            }
            if (name != null) {
                if (file) {
                    parts.put(name, data);
                } else {
                    params.addProperty(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String boundaryOf(String contentType) {
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                String b = p.substring("boundary=".length());
                return b.startsWith("\"") && b.endsWith("\"") && b.length() > 1 ? b.substring(1, b.length() - 1) : b;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
