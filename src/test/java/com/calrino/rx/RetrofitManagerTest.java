package com.calrino.rx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RetrofitManagerTest {

    /**
     * An empty service interface is enough, because the test uses only the OkHttp client.
     */
    interface Api {
    }

    @Test
    public void requestCarriesTokenAndTheCookiesOfItsHost() throws Exception {
        final List<HttpExchange> received = new ArrayList<>();
        // nanoTime gives the cookie a value unique to this run, so a matching Cookie header can
        // only come from the /login response.
        final String sid = "sid=" + System.nanoTime();
        // Port 0 lets the system choose a free port, which is read back later through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received.add(exchange);
            if (exchange.getRequestURI().getPath().equals("/login")) {
                exchange.getResponseHeaders().add("Set-Cookie", sid + "; Path=/");
            }
            // Declares exactly the two bytes of "{}" written on the next line.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        server.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            TokenManager tokenManager = new TokenManager() {
                @Override
                public boolean isExist(Context mContext) {
                    return true;
                }

                @Override
                public String getToken(Context mContext) {
                    return "token-1";
                }

                @Override
                public String refreshToken(String token) {
                    return token;
                }
            };
            OkHttpClient client = RetrofitManager.init(context, Api.class, tokenManager).obtainClient(context);
            int port = server.getAddress().getPort();
            for (String url : new String[]{"http://127.0.0.1:" + port + "/login",
                    "http://127.0.0.1:" + port + "/me", "http://localhost:" + port + "/me"}) {
                // execute runs synchronously, so the requests reach the server in order and
                // received holds them at indexes 0, 1 and 2. close releases each response.
                client.newCall(new Request.Builder().url(url).build()).execute().close();
            }

            assertEquals("token-1", received.get(1).getRequestHeaders().getFirst("Authorization"));
            // The second request goes to the same host that set the cookie, so it must carry that
            // cookie.
            assertEquals(sid, received.get(1).getRequestHeaders().getFirst("Cookie"));
            assertNull(received.get(2).getRequestHeaders().getFirst("Cookie"));
        } finally {
            server.stop(0);
        }
    }
}
