package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the exchange's web servers: every host of ../hosts (the exchange's own names, the
 * rate feed and the three outside tickers) answered by one process on 127.0.0.1, HTTP on port 80
 * and HTTPS on port 443, over one in-memory {@link Model}.
 * <p>
 * Routes are keyed by path, whatever the method and host; a pattern may hold {name} segments
 * (caught into the parameters, URL-decoded), end in "*" (any rest, caught as "rest"), or begin
 * with a host name when only that host serves it. A route returns a Map/List/bean written as JSON,
 * byte[] written as is (type from {@link Call#contentType}), or null for 404; a thrown
 * {@link Call.Fail} is answered {"status":0,"msg":...}.
 * <p>
 * The HTTPS key is exchange.p12 (store and key password "exchange"), made once with
 * <pre>
 * keytool -genkeypair -alias exchange -keyalg RSA -keysize 2048 -validity 36500 -storetype PKCS12 \
 *   -keystore stubs/server/exchange.p12 -storepass exchange -keypass exchange -dname "CN=appapi.exchange.example" \
 *   -ext "SAN=dns:appapi.exchange.example,dns:api.exchange.example,dns:appapi.coinmarket.example,\
 * dns:appapi.coinexchange.example,dns:api.coinexchange.example,dns:api.market.example,\
 * dns:appapi.rates.example,dns:www.exchange.example,dns:www.bitstamp.net,dns:api.bitfinex.com,dns:www.jubi.com"
 * </pre>
 * It is read from stubs/server/exchange.p12 under the working directory (the project folder).
 */
public class ExchangeServer {

    /** One endpoint: reads the call, answers from the model. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    static final String KEYSTORE = "stubs/server/exchange.p12";
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static ExchangeServer instance;

    private final Model model = new Model();
    private final Map<String, Handler> exact = new HashMap<>();
    private final List<Route> patterns = new ArrayList<>();

    private static class Route {
        Pattern pattern;
        List<String> names = new ArrayList<>();
        boolean withHost;
        Handler handler;
    }

    private ExchangeServer() {
        // Each part of the stand-in registers its own routes here.
        MarketRoutes.register(this);
        AccountRoutes.register(this);
        TradeRoutes.register(this);
        MoneyRoutes.register(this);
        LoanRoutes.register(this);
        InfoRoutes.register(this);
    }

    /**
     * Starts the stand-in once per JVM (per class loader) and returns it; later calls return the
     * running one. Its threads are daemons, so it stops with the JVM.
     */
    public static synchronized ExchangeServer start() {
        if (instance == null) {
            try {
                ExchangeServer server = new ExchangeServer();
                server.listen();
                instance = server;
            } catch (Exception e) {
                throw new IllegalStateException("exchange stand-in could not start on 127.0.0.1:80/443", e);
            }
        }
        return instance;
    }

    public Model model() {
        return model;
    }

    /** Adds a route; see the class comment for the pattern forms. */
    public void route(String pattern, Handler handler) {
        if (!pattern.contains("{") && !pattern.endsWith("*")) {
            exact.put(pattern, handler);
            return;
        }
        Route route = new Route();
        route.withHost = !pattern.startsWith("/");
        route.handler = handler;
        StringBuilder regex = new StringBuilder();
        Matcher m = Pattern.compile("\\{(\\w+)\\}|\\*$").matcher(pattern);
        int at = 0;
        while (m.find()) {
            regex.append(Pattern.quote(pattern.substring(at, m.start())));
            route.names.add(m.group(1) == null ? "rest" : m.group(1));
            regex.append(m.group(1) == null ? "(.*)" : "([^/]*)");
            at = m.end();
        }
        regex.append(Pattern.quote(pattern.substring(at)));
        route.pattern = Pattern.compile(regex.toString());
        patterns.add(route);
    }

    private void listen() throws Exception {
        System.setProperty("java.awt.headless", "true");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, "exchange".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(keyStore, "exchange".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(keys.getKeyManagers(), null, null);

        final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        final HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "exchange-stand-in");
            t.setDaemon(true);
            return t;
        });
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", this::serve);
            server.setExecutor(pool);
        }
        // The servers' dispatcher threads take the daemon flag of the thread that starts them.
        Thread starter = new Thread(() -> {
            http.start();
            https.start();
        });
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    private void serve(HttpExchange exchange) {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            Call call = new Call(model, exchange);
            Object out;
            synchronized (model) {
                try {
                    out = dispatch(call);
                } catch (Call.Fail fail) {
                    out = Call.map("status", 0, "msg", fail.getMessage());
                }
            }
            if (out == null) {
                code = 404;
                type = "text/plain; charset=utf-8";
                body = ("no route for " + call.host + call.path).getBytes(StandardCharsets.UTF_8);
            } else if (out instanceof byte[]) {
                type = call.contentType;
                body = (byte[]) out;
            } else {
                body = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            code = 500;
            type = "text/plain; charset=utf-8";
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(code, body.length);
            exchange.getResponseBody().write(body);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private Object dispatch(Call call) throws Exception {
        Handler handler = exact.get(call.host + call.path);
        if (handler == null) {
            handler = exact.get(call.path);
        }
        if (handler != null) {
            return handler.handle(call);
        }
        for (Route route : patterns) {
            Matcher m = route.pattern.matcher(route.withHost ? call.host + call.path : call.path);
            if (m.matches()) {
                for (int i = 0; i < route.names.size(); i++) {
                    call.params.put(route.names.get(i), URLDecoder.decode(m.group(i + 1), StandardCharsets.UTF_8));
                }
                return route.handler.handle(call);
            }
        }
        return null;
    }
}
