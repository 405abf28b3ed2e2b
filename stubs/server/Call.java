package server;

import com.sun.net.httpserver.HttpExchange;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the exchange server's request context: one HTTP call to the stand-in, with its
 * parameters (query, urlencoded form and path captures merged), its session cookie and the
 * checks many endpoints share (login, image captcha, trade password, GA code).
 */
public class Call {

    /** A failure answered {"status":0,"msg":message}; "LOUT" means no or expired session. */
    public static class Fail extends RuntimeException {
        public Fail(String message) {
            super(message);
        }
    }

    /** Session cookie name; the cookie goes to every domain the app calls with a session. */
    static final String COOKIE = "sid";
    static final String[] COOKIE_DOMAINS = {".exchange.example", ".coinmarket.example", ".coinexchange.example"};
    static final int PAGE_SIZE = 10;

    public final Model model;
    public final String method, host, path;
    public final Map<String, String> params = new HashMap<>();
    /** Content type of a byte[] answer. */
    public String contentType = "image/png";

    private final HttpExchange exchange;
    private String sid;

    Call(Model model, HttpExchange exchange) throws Exception {
        this.model = model;
        this.exchange = exchange;
        method = exchange.getRequestMethod();
        String hostHeader = exchange.getRequestHeaders().getFirst("Host");
        host = hostHeader == null ? "" : hostHeader.replaceFirst(":\\d+$", "").toLowerCase();
        String rawPath = exchange.getRequestURI().getRawPath();
        path = rawPath.length() > 1 && rawPath.endsWith("/") ? rawPath.substring(0, rawPath.length() - 1) : rawPath;
        parse(exchange.getRequestURI().getRawQuery());
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String pair : header.split("[;,]")) {
                    String[] kv = pair.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(COOKIE) && model.sessions.containsKey(kv[1].replace("\"", ""))) {
                        sid = kv[1].replace("\"", "");
                    }
                }
            }
        }
    }

    private void parse(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    /** The parameter's value, "" when absent. */
    public String param(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    /** The parameter as an int, def when absent or not a number. */
    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(param(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A positive amount typed by the user; label names it in the message ("价格", "数量"). */
    public BigDecimal amount(String name, String label) {
        BigDecimal value;
        try {
            value = new BigDecimal(param(name).trim());
        } catch (NumberFormatException e) {
            throw fail("请输入正确的" + label);
        }
        if (value.signum() <= 0) {
            throw fail(label + "必须大于0");
        }
        return value;
    }

    /** The session of this call's cookie, or null. */
    public Model.Session session() {
        return sid == null ? null : model.sessions.get(sid);
    }

    /** The session of this call, made (and its cookie set on every session domain) when missing. */
    public Model.Session openSession() {
        Model.Session session = session();
        if (session == null) {
            session = model.newSession();
            sid = session.id;
            for (String domain : COOKIE_DOMAINS) {
                exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + sid + "; Path=/; Domain=" + domain);
            }
        }
        return session;
    }

    /** The logged-in user; a call without one is answered "LOUT". */
    public Model.User user() {
        Model.Session session = session();
        if (session == null || session.uid == 0) {
            throw fail("LOUT");
        }
        return model.users.get(session.uid);
    }

    /** Checks the image captcha sent as "captcha" against this session's; each captcha serves one check. */
    public void captcha() {
        Model.Session session = session();
        String expected = session == null ? null : session.captcha;
        if (session != null) {
            session.captcha = null;
        }
        if (param("captcha").trim().isEmpty()) {
            throw fail("请输入图形验证码");
        }
        if (expected == null || !expected.equalsIgnoreCase(param("captcha").trim())) {
            throw fail("图形验证码错误，请重新输入");
        }
    }

    /**
     * Checks the trade password sent as "pwdtrade" when it is needed: always, or by the user's
     * mode (1 every time, 2 once per session, 4 never).
     */
    public void tradePassword(Model.User user, boolean always) {
        Model.Session session = session();
        if (!always && (user.pwdtradeMode == 4 || user.pwdtradeMode == 2 && session.pwdok)) {
            return;
        }
        if (param("pwdtrade").isEmpty()) {
            throw fail("请输入交易密码");
        }
        if (!param("pwdtrade").equals(user.pwdtrade)) {
            throw fail("交易密码错误");
        }
        session.pwdok = true;
    }

    /** Checks the GA code sent as "hotp" when needed (e.g. user.gaOpen && user.gaTrust). */
    public void ga(Model.User user, boolean needed) {
        if (!needed) {
            return;
        }
        if (param("hotp").trim().isEmpty()) {
            throw fail("请输入谷歌验证码");
        }
        if (!model.gaValid(user, param("hotp").trim())) {
            throw fail("谷歌验证码错误");
        }
    }

    /** A page of rows (page from the "p" parameter) in the list shape the app reads; total is null when empty. */
    public Map<String, Object> page(List<?> rows) {
        int count = rows.size();
        int pageMax = Math.max(1, (count + PAGE_SIZE - 1) / PAGE_SIZE);
        int page = Math.max(1, intParam("p", 1));
        List<Object> datas = new ArrayList<>(rows.subList(Math.min(count, (page - 1) * PAGE_SIZE), Math.min(count, page * PAGE_SIZE)));
        return ok("total", count == 0 ? null : String.valueOf(count), "datas", datas,
                "pageinfo", map("mPage", page, "mPagesize", PAGE_SIZE, "mPageMax", pageMax, "mCnt", String.valueOf(count)));
    }

    /** {"status":1,"msg":"", ...pairs}. */
    public static Map<String, Object> ok(Object... pairs) {
        Map<String, Object> map = map("status", 1, "msg", "");
        map.putAll(map(pairs));
        return map;
    }

    /** An ordered map of key, value pairs. */
    public static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    public static Fail fail(String message) {
        return new Fail(message);
    }
}
