/*
 * Stand-in for the app's whole backend, which cannot be had: http://www.loanapp.example/member/...
 * and the image hosts (www.loanportal.example banners, www.lender.example logos,
 * www.sample-lender.example avatars). A small HTTP server (the JDK's com.sun.net.httpserver) on
 * 127.0.0.1 that answers from its in-memory State, loaded from seed.json.
 *
 * How the app reaches it: its URLs stay as they are; the JVM's proxy properties
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>, set in surefire's argLine) send every http://
 * request here in absolute form ("POST http://www.loanapp.example/member/login/login HTTP/1.1"),
 * and the server routes it by path (Routes). Paths that are no endpoint are looked up among the
 * images the server serves (plain PNGs); anything else is a 404.
 *
 * Tests start it in their own JVM: StubServer.start() (port: system property stub.port, else
 * http.proxyPort, else 18080), reset() for fresh seed data, smsCode(mobile) and captchaCode() for the
 * codes a user would read from the phone and the picture, tokenFor(mobile) for a signed-in session,
 * applications(catalogue, id) for the applications counted for a card or cash loan, account(mobile)
 * for what the server holds for a user, bookSection(mobile, section) and deliveries(mobile) for what
 * the requirement book holds and where it went, stop().
 * By hand: java -cp <test classes>:<gson jar> loanserver.StubServer [port].
 */
package loanserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    public static final int DEFAULT_PORT = 18080;

    private static StubServer running;

    private final State state = new State();
    private final Routes routes = new Routes(state);
    private final HttpServer server;
    private final ExecutorService executor;

    private StubServer(int port) throws IOException {
        state.load(State.readSeed());
        // The endpoints, one class per controller of the backend's URLs.
        new CommonApi(state).register(routes);
        new HomeApi(state).register(routes);
        new IndexApi(state).register(routes);
        new LoginApi(state).register(routes);
        new CapitalApi(state).register(routes);
        new MyloanApi(state).register(routes);
        new ConsumptionApi(state).register(routes);
        new LoanApi(state).register(routes);
        new ReleaseApi(state).register(routes);
        new RecommendApi(state).register(routes);

        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "loanserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server and blocks; args[0] is the port (default as for start()). */
    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : defaultPort());
        System.out.println("loanserver listening on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    /** The port from the system property stub.port, else http.proxyPort, else 18080. */
    public static int defaultPort() {
        return Integer.getInteger("stub.port", Integer.getInteger("http.proxyPort", DEFAULT_PORT));
    }

    /** Starts the server on the default port, unless it runs already; returns its port. */
    public static int start() throws IOException {
        return start(defaultPort());
    }

    /** Starts the server on this port (0: any free port), unless it runs already; returns its port. */
    public static synchronized int start(int port) throws IOException {
        if (running == null) {
            running = new StubServer(port);
            log("listening on 127.0.0.1:" + running.server.getAddress().getPort());
        }
        return running.server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running.executor.shutdownNow();
            running = null;
        }
    }

    /** Drops everything the requests changed: the state is the seed data again. */
    public static void reset() {
        State state = get().state;
        synchronized (state) {
            state.load(State.readSeed());
        }
    }

    /** The last SMS code "sent" to this phone, or null. */
    public static String smsCode(String mobile) {
        State state = get().state;
        synchronized (state) {
            return state.lastSmsCode(mobile);
        }
    }

    /** The code drawn in the last captcha picture served, or null. */
    public static String captchaCode() {
        State state = get().state;
        synchronized (state) {
            return state.lastCaptcha();
        }
    }

    /** Signs the user with this phone in, as member/login/login does, and returns the new token. */
    public static String tokenFor(String mobile) {
        State state = get().state;
        synchronized (state) {
            State.User user = state.user(mobile);
            if (user == null) {
                throw new IllegalArgumentException("no user with phone " + mobile);
            }
            return state.newToken(user);
        }
    }

    /**
     * What the server holds for the user with this phone, as JSON: {password, money, vip,
     * head_portrait, cards, settings, withdrawals, loans, feedback (the user's)}.
     */
    public static JsonObject account(String mobile) {
        State state = get().state;
        synchronized (state) {
            State.User user = state.user(mobile);
            Accounts.Account account = state.accounts.of(user);
            JsonObject o = new JsonObject();
            o.addProperty("password", user.password);
            o.addProperty("money", user.money);
            o.addProperty("vip", user.vip);
            o.addProperty("head_portrait", user.headPortrait);
            o.add("cards", new Gson().toJsonTree(user.bankCards));
            o.add("settings", account.settings.deepCopy());
            o.add("withdrawals", new Gson().toJsonTree(account.withdrawals));
            o.add("loans", new Gson().toJsonTree(account.loans));
            JsonArray feedback = new JsonArray();
            for (JsonObject f : state.accounts.feedback) {
                if (f.get("uid").getAsString().equals(user.uid)) {
                    feedback.add(f.deepCopy());
                }
            }
            o.add("feedback", feedback);
            return o;
        }
    }

    /** Records that this user has paid for the VIP upgrade (no payment can be made here). */
    public static void markVipPaid(String mobile) {
        State state = get().state;
        synchronized (state) {
            state.accounts.of(state.user(mobile)).vipPaid = true;
        }
    }

    /** The applications counted so far for the credit card ("cards") or cash loan ("cashLoans") with this id. */
    public static int applications(String catalogue, String id) {
        State state = get().state;
        synchronized (state) {
            boolean cards = "cards".equals(catalogue);
            JsonObject item = State.find(cards ? state.cards : state.cashLoans, "id", id);
            return item.get(cards ? "apply_num" : "click").getAsInt();
        }
    }

    /** The fields saved in this section (its flag name, e.g. "basicInfo") of the user's requirement book, or null. */
    public static JsonObject bookSection(String mobile, String section) {
        State state = get().state;
        synchronized (state) {
            State.Book book = state.bookOf(state.user(mobile), false);
            return book == null || !book.sections.containsKey(section) ? null : book.sections.get(section).deepCopy();
        }
    }

    /** Where the user's requirement book was delivered, each "type:id" (type 2 a product, 1 a loan manager). */
    public static List<String> deliveries(String mobile) {
        State state = get().state;
        synchronized (state) {
            List<String> out = new ArrayList<>();
            for (State.Delivery d : state.deliveries) {
                if (d.book.owner == state.user(mobile)) {
                    out.add(d.type + ":" + d.target);
                }
            }
            return out;
        }
    }

    static void log(String message) {
        System.out.println("[loanserver] " + message);
    }

    private static synchronized StubServer get() {
        if (running == null) {
            throw new IllegalStateException("StubServer is not started");
        }
        return running;
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request req = Request.parse(ex);
            Routes.Handler handler = routes.find(req.path);
            synchronized (state) {
                if (handler != null) {
                    reply = handler.handle(req);
                } else {
                    byte[] image = state.image(Routes.normalize(req.path));
                    reply = image != null ? Reply.png(image) : Reply.notFound(req.path);
                }
            }
        } catch (Request.BadRequest e) {
            reply = Reply.fail(Reply.FAILED, "请求数据格式错误: " + e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.serverError(String.valueOf(e));
        }
        log(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status + " " + reply.describe());
        byte[] body = reply.body();
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        for (String cookie : reply.setCookies) {
            ex.getResponseHeaders().add("Set-Cookie", cookie);
        }
        ex.sendResponseHeaders(reply.status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
