package server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the exchange's database (and its SMS and mail service): one in-memory model of
 * users, sessions, codes, the coin list and settings, the market (order book from open orders,
 * prices moved by fills), balances, orders and fills, the outside tickers and the CNY/USD rate.
 * Every route reads and changes it under its lock (the server synchronizes on it). Currency keys
 * are "cny" and the coin codes.
 */
public class Model {

    public static final BigDecimal FEE_RATE = new BigDecimal("0.002");

    public static class Coin {
        public int id, confirm = 1, priceDecimal, numberDecimal, isloan, loanDecimal = 4;
        public String coin, sign, name;
        public BigDecimal loanMin;
    }

    public static class User {
        public int uid;
        /** 1 e-mail account, 2 mobile account. */
        public int actype;
        public String email = "", mobile = "", pwd, pwdtrade;
        /** When trades ask the trade password: 1 always, 2 once per session, 4 never. */
        public int pwdtradeMode = 2;
        public String name = "", idcard = "", vtype = "";
        public int nameauth, vip, loginFailures;
        public long verifytime;
        /** GA (TOTP) bound, and asked at login, for trades, for withdrawals; secret set with the first. */
        public boolean gaOpen, gaLogin, gaTrust, gaOut;
        public byte[] gaSecret;
        public final Map<String, BigDecimal> balance = new HashMap<>(), reserved = new HashMap<>(), loan = new HashMap<>();
        public final List<Message> messages = new ArrayList<>();

        /** The account the user logs in with. */
        public String account() {
            return actype == 2 ? mobile : email;
        }
    }

    public static class Session {
        public String id, captcha;
        /** 0 until logged in. */
        public int uid;
        /** The trade password was entered in this session (pwdtradeMode 2). */
        public boolean pwdok;
    }

    public static class Message {
        public String title, body;
        public long created = now();
        public boolean read;
    }

    /** A text the stand-in "sent" by SMS, voice call or e-mail. */
    public static class Sent {
        public String to, purpose, code, text;
        public long created = now();
    }

    public static class Order {
        public int id, uid, status;
        public Coin coin;
        /** "buy" or "sell". */
        public String flag;
        public BigDecimal price, number, numberover, turnover = BigDecimal.ZERO;
        public long created = now();

        public boolean open() {
            return status == 0 || status == 1;
        }
    }

    /** One row of a user's trade history: a fill (opt "1") or its fee (opt "3"). */
    public static class Fill {
        public int id, uid;
        public Coin coin;
        public String flag, opt;
        public BigDecimal price, number;
        public long created = now();
    }

    /** One market trade; side is the taker's. */
    public static class Trade {
        public String side;
        public BigDecimal price, number;
        public long created;
    }

    public static class Market {
        public Coin coin;
        public BigDecimal last;
        public final List<Trade> trades = new ArrayList<>();
    }

    /** An outside exchange's ticker (USD for Bitstamp and Bitfinex, CNY for Jubi). */
    public static class Ticker {
        public BigDecimal last, high, low, volume;
    }

    public final List<Coin> coins = new ArrayList<>();
    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<String, Session> sessions = new HashMap<>();
    public final Map<String, Market> markets = new LinkedHashMap<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<Fill> fills = new ArrayList<>();
    public final List<Sent> outbox = new ArrayList<>();
    /** Pending SMS/voice codes by "to purpose". */
    public final Map<String, String> codes = new HashMap<>();
    /** Password reset tokens to uid. */
    public final Map<String, Integer> resetTokens = new HashMap<>();
    /** Configuration answered as stored: "release" (android.json), "patch", "splash", "banner", "setting", "loansetting". */
    public final Map<String, Object> config = new LinkedHashMap<>();
    /** Files served under /upload/ by path (the APK and patch downloads). */
    public final Map<String, byte[]> files = new HashMap<>();
    public final Map<String, Ticker> tickers = new LinkedHashMap<>();
    /** USD per CNY. */
    public BigDecimal cnyUsd = new BigDecimal("0.1449");
    public String lastCaptcha;

    /** State of the route classes added later, one object per class (see {@link #part}). */
    private final Map<Class<?>, Object> parts = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    Model() {
        Seed.fill(this);
    }

    /** The state object a later route class keeps in this model, made with make on first use. */
    public <T> T part(Class<T> type, Supplier<T> make) {
        return type.cast(parts.computeIfAbsent(type, key -> make.get()));
    }

    public static long now() {
        return Instant.now().getEpochSecond();
    }

    int nextId() {
        return nextId++;
    }

    String randomDigits(int n) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < n; i++) {
            text.append(random.nextInt(10));
        }
        return text.toString();
    }

    // ---- users, sessions, codes -------------------------------------------------------------

    /** The user who logs in with this e-mail or mobile, or null. */
    public User user(String account) {
        for (User user : users.values()) {
            if (!account.isEmpty() && (account.equalsIgnoreCase(user.email) || account.equals(user.mobile))) {
                return user;
            }
        }
        return null;
    }

    /** Adds a user whose account is an e-mail (contains "@") or a mobile number. */
    public User addUser(String account, String pwd, String pwdtrade) {
        User user = new User();
        user.uid = 10000 + nextId();
        user.actype = account.contains("@") ? 1 : 2;
        if (user.actype == 1) {
            user.email = account;
        } else {
            user.mobile = account;
        }
        user.pwd = pwd;
        user.pwdtrade = pwdtrade;
        users.put(user.uid, user);
        return user;
    }

    /** Adds amount (negative to take) to the user's free balance of currency ("cny" or a coin code). */
    public void credit(User user, String currency, BigDecimal amount) {
        add(user.balance, currency, amount);
    }

    public static BigDecimal get(Map<String, BigDecimal> amounts, String currency) {
        BigDecimal value = amounts.get(currency);
        return value == null ? BigDecimal.ZERO : value;
    }

    public static void add(Map<String, BigDecimal> amounts, String currency, BigDecimal delta) {
        amounts.put(currency, get(amounts, currency).add(delta));
    }

    /** Plain decimal text without trailing zeros ("12.5", "0"). */
    public static String text(BigDecimal value) {
        return value.signum() == 0 ? "0" : value.stripTrailingZeros().toPlainString();
    }

    Session newSession() {
        Session session = new Session();
        session.id = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(session.id, session);
        return session;
    }

    /** Makes a new captcha text for the session. */
    String newCaptcha(Session session) {
        String letters = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            text.append(letters.charAt(random.nextInt(letters.length())));
        }
        session.captcha = text.toString();
        lastCaptcha = session.captcha;
        return session.captcha;
    }

    /** Text of the captcha image served last (what the screen shows). */
    public String lastCaptcha() {
        return lastCaptcha;
    }

    /** Sends a new 6-digit code for purpose ("reg", "forgetpw", "bind", "cancel") to a mobile, by SMS or voice. */
    public String sendCode(String mobile, String purpose, boolean voice) {
        String code = randomDigits(6);
        codes.put(mobile + " " + purpose, code);
        // Nothing is delivered by SMS or voice call: the code and its text only go to the outbox,
        // where lastCode and lastSent read them back.
        send(mobile, purpose, code, (voice ? "语音验证码：" : "您的验证码是") + code + "，请勿泄露给他人。");
        return code;
    }

    /** True (and the code used up) when code is the one last sent to mobile for purpose. */
    public boolean useCode(String mobile, String purpose, String code) {
        String key = mobile + " " + purpose;
        if (code.isEmpty() || !code.equals(codes.get(key))) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    void send(String to, String purpose, String code, String text) {
        Sent sent = new Sent();
        sent.to = to;
        sent.purpose = purpose;
        sent.code = code;
        sent.text = text;
        outbox.add(sent);
    }

    /** The code (or reset link) of the last SMS, voice call or e-mail sent to this mobile or e-mail. */
    public String lastCode(String to) {
        Sent sent = lastSent(to);
        return sent == null ? null : sent.code;
    }

    /** The last SMS, voice call or e-mail sent to this mobile or e-mail, or null. */
    public Sent lastSent(String to) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i).to.equalsIgnoreCase(to)) {
                return outbox.get(i);
            }
        }
        return null;
    }

    /** Binds GA for the user (new secret); the flags say where it is asked. */
    public void bindGa(User user, boolean login, boolean trust, boolean out) {
        user.gaSecret = new byte[10];
        random.nextBytes(user.gaSecret);
        user.gaOpen = true;
        user.gaLogin = login;
        user.gaTrust = trust;
        user.gaOut = out;
    }

    /** The user's current GA code (TOTP, 30 s steps, 6 digits). */
    public String gaCode(User user) {
        return totp(user.gaSecret, now() / 30);
    }

    boolean gaValid(User user, String code) {
        if (user.gaSecret == null) {
            return false;
        }
        long step = now() / 30;
        return code.equals(totp(user.gaSecret, step)) || code.equals(totp(user.gaSecret, step - 1));
    }

    private static String totp(byte[] secret, long step) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
            int offset = hash[hash.length - 1] & 0xf;
            int value = (ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff) % 1000000;
            return String.format("%06d", value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- coins and market -------------------------------------------------------------------

    /** The coin with this code or id, or null. */
    public Coin coin(String codeOrId) {
        for (Coin coin : coins) {
            if (coin.coin.equals(codeOrId) || String.valueOf(coin.id).equals(codeOrId)) {
                return coin;
            }
        }
        return null;
    }

    /** The currency's value in CNY at the last price. */
    public BigDecimal valueCny(String currency, BigDecimal amount) {
        return "cny".equals(currency) ? amount : amount.multiply(markets.get(currency).last);
    }

    /** Trades of the last 24 hours, oldest first. */
    List<Trade> dayTrades(Market market) {
        List<Trade> day = new ArrayList<>();
        for (Trade trade : market.trades) {
            if (trade.created > now() - 86400) {
                day.add(trade);
            }
        }
        return day;
    }

    /** Price 24 hours ago: the last trade before the window, else the first in it, else the last price. */
    BigDecimal openPrice(Market market) {
        BigDecimal open = null;
        for (Trade trade : market.trades) {
            if (trade.created <= now() - 86400 || open == null) {
                open = trade.price;
            }
        }
        return open == null ? market.last : open;
    }

    /** Open orders of a coin on one side, best first (buy: highest price; sell: lowest), then oldest. */
    public List<Order> book(Coin coin, String flag) {
        List<Order> book = new ArrayList<>();
        for (Order order : orders) {
            if (order.open() && order.coin == coin && order.flag.equals(flag)) {
                book.add(order);
            }
        }
        Comparator<Order> byPrice = Comparator.comparing(o -> o.price);
        book.sort(("buy".equals(flag) ? byPrice.reversed() : byPrice).thenComparing(o -> o.id));
        return book;
    }

    /**
     * Places a limit order: reserves the CNY (buy) or coins (sell) and fills it at once against the
     * other side's orders at their prices. Fails when the free balance is short.
     */
    public Order placeOrder(User user, Coin coin, String flag, BigDecimal price, BigDecimal number) {
        boolean buy = "buy".equals(flag);
        String currency = buy ? "cny" : coin.coin;
        BigDecimal need = buy ? price.multiply(number) : number;
        if (get(user.balance, currency).compareTo(need) < 0) {
            throw Call.fail((buy ? "人民币" : coin.name) + "可用余额不足");
        }
        add(user.balance, currency, need.negate());
        add(user.reserved, currency, need);
        Order order = new Order();
        order.id = nextId();
        order.uid = user.uid;
        order.coin = coin;
        order.flag = flag;
        order.price = price;
        order.number = number;
        order.numberover = number;
        orders.add(order);
        for (Order maker : book(coin, buy ? "sell" : "buy")) {
            if (order.numberover.signum() == 0 || (buy ? maker.price.compareTo(price) > 0 : maker.price.compareTo(price) < 0)) {
                break;
            }
            BigDecimal quantity = order.numberover.min(maker.numberover);
            fill(buy ? order : maker, buy ? maker : order, maker.price, quantity, flag);
        }
        return order;
    }

    private void fill(Order buy, Order sell, BigDecimal price, BigDecimal quantity, String takerSide) {
        User buyer = users.get(buy.uid), seller = users.get(sell.uid);
        String code = buy.coin.coin;
        BigDecimal amount = price.multiply(quantity);
        BigDecimal coinFee = quantity.multiply(FEE_RATE), cnyFee = amount.multiply(FEE_RATE);
        // The buyer reserved at its own price; the difference goes back to its free CNY.
        add(buyer.reserved, "cny", buy.price.multiply(quantity).negate());
        add(buyer.balance, "cny", buy.price.subtract(price).multiply(quantity));
        add(buyer.balance, code, quantity.subtract(coinFee));
        add(seller.reserved, code, quantity.negate());
        add(seller.balance, "cny", amount.subtract(cnyFee));
        for (Order order : new Order[]{buy, sell}) {
            order.numberover = order.numberover.subtract(quantity);
            order.turnover = order.turnover.add(amount);
            order.status = order.numberover.signum() == 0 ? 2 : 1;
        }
        addFill(buy, "1", price, quantity);
        addFill(buy, "3", price, coinFee);
        addFill(sell, "1", price, quantity);
        addFill(sell, "3", cnyFee, BigDecimal.ZERO);
        Market market = markets.get(code);
        market.last = price;
        Trade trade = new Trade();
        trade.side = takerSide;
        trade.price = price;
        trade.number = quantity;
        trade.created = now();
        market.trades.add(trade);
    }

    private void addFill(Order order, String opt, BigDecimal price, BigDecimal number) {
        Fill fill = new Fill();
        fill.id = nextId();
        fill.uid = order.uid;
        fill.coin = order.coin;
        fill.flag = order.flag;
        fill.opt = opt;
        fill.price = price;
        fill.number = number;
        fills.add(fill);
    }

    /** Cancels an open order and frees what it still reserves. */
    public void cancelOrder(Order order) {
        User user = users.get(order.uid);
        boolean buy = "buy".equals(order.flag);
        String currency = buy ? "cny" : order.coin.coin;
        BigDecimal left = buy ? order.price.multiply(order.numberover) : order.numberover;
        add(user.reserved, currency, left.negate());
        add(user.balance, currency, left);
        order.status = 3;
    }

    /** Rounds to the coin's price decimals. */
    BigDecimal price(Coin coin, BigDecimal value) {
        return value.setScale(coin.priceDecimal, RoundingMode.HALF_UP);
    }
}
