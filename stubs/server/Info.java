package server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the exchange's content and extras (endpoints.md §2.9, §2.10 and the release, patch,
 * splash and banner descriptions of §2.1): price alarms by push token, notices, feedback, red-packet
 * cards, prizes, mining machines and the web pages the data links to. One per model, see
 * {@link #of(Model)}; the routes are in {@link InfoRoutes}. The methods are what a test sets.
 */
public class Info {

    /** A price alarm of one push token: min or max is "0" when unset. */
    public static class Alert {
        public int id;
        public String token, coin, min, max, device;
    }

    public static class Notice {
        public int id;
        public String title, seod;
        public long created = Model.now();
    }

    public static class Feedback extends Money.Owned {
        public String content, reply = "";
        public long created = Model.now(), updated;
    }

    /** A red-packet (recharge) card: redeems once (uid set) into amount of currency. */
    public static class Card {
        public String sn, currency;
        public BigDecimal amount;
        public int uid;
        public long updated;
    }

    /** Status 1 申请领奖, 2 待发放, 3 已发放, 4 已过期, 8 已使用; expdate 0 = none. */
    public static class Prize extends Money.Owned {
        public String gname;
        public int status;
        public long created = Model.now(), expdate;
    }

    /** A mining machine: profit (BTC) and fees (CNY) per full day run since created. */
    public static class Machine extends Money.Owned {
        public String name, model;
        public BigDecimal price, profit, powerFee, fixFee;
        public long created, lockTime;
    }

    static final String SITE = "https://appapi.exchange.example", WWW = "https://www.exchange.example";

    public final List<Alert> alerts = new ArrayList<>();
    public final List<Notice> notices = new ArrayList<>();
    public final List<Feedback> feedback = new ArrayList<>();
    public final Map<String, Card> cards = new HashMap<>();
    public final List<Prize> prizes = new ArrayList<>();
    public final List<Machine> machines = new ArrayList<>();
    /** HTML pages by path (served on every host). */
    public final Map<String, String> pages = new HashMap<>();

    private final Model model;
    private int nextPage = 1;

    Info(Model model) {
        this.model = model;
        // Notice 1 is the page the seeded splash and banner link to.
        addNotice("平台公告", "平台已全面升级，充值、提现、交易和借贷服务正常开放。",
                "平台已全面升级，充值、提现、交易和借贷服务正常开放。如有疑问请联系客服。");
        addNotice("关于调整提现手续费的公告", "自即日起人民币普通提现手续费调整为0.5%，快速提现为0.8%。",
                "自即日起人民币普通提现手续费调整为0.5%，最低2元；快速提现为0.8%。");
        pages.put("/html/service.html", page("用户协议", "注册即表示您同意遵守平台的各项规则，并对账户下的一切操作负责。"));
        pages.put("/html/loan/protocol.html", page("借贷协议", "借款按日计收手续费，还款时先还手续费再还本金；"
                + "总资产低于借款的150%时不能再借款。"));
    }

    /** The content of this model. */
    public static Info of(Model model) {
        return model.part(Info.class, () -> new Info(model));
    }

    /** Publishes a notice (newest first in E75) with its page. */
    public Notice addNotice(String title, String seod, String body) {
        Notice notice = new Notice();
        notice.id = notices.size() + 1;
        notice.title = title;
        notice.seod = seod;
        notices.add(notice);
        pages.put("/html/notice/" + notice.id + ".html", page(title, body));
        return notice;
    }

    static String link(Notice notice) {
        return WWW + "/html/notice/" + notice.id + ".html";
    }

    /** Answers the user's latest feedback. */
    public void reply(Model.User user, String reply) {
        List<Feedback> mine = Money.mine(feedback, user);
        Feedback last = mine.get(mine.size() - 1);
        last.reply = reply;
        last.updated = Model.now();
    }

    /** A card with this serial worth amount of currency ("cny" or a coin code). */
    public Card addCard(String sn, String currency, BigDecimal amount) {
        Card card = new Card();
        card.sn = sn;
        card.currency = currency;
        card.amount = amount;
        cards.put(sn, card);
        return card;
    }

    public Prize addPrize(Model.User user, String gname, int status, long expdate) {
        Prize prize = new Prize();
        prize.id = model.nextId();
        prize.uid = user.uid;
        prize.gname = gname;
        prize.status = status;
        prize.expdate = expdate;
        prizes.add(prize);
        return prize;
    }

    /** A machine bought days ago, locked for a year from then. */
    public Machine addMachine(Model.User user, String name, String machineModel, String price, String profit,
                              String powerFee, String fixFee, int days) {
        Machine machine = new Machine();
        machine.id = model.nextId();
        machine.uid = user.uid;
        machine.name = name;
        machine.model = machineModel;
        machine.price = new BigDecimal(price);
        machine.profit = new BigDecimal(profit);
        machine.powerFee = new BigDecimal(powerFee);
        machine.fixFee = new BigDecimal(fixFee);
        machine.created = Model.now() - days * 86400L;
        machine.lockTime = machine.created + 365 * 86400L;
        machines.add(machine);
        return machine;
    }

    /** Full days the machine has run. */
    static long days(Machine machine) {
        return Math.max(0, (Model.now() - machine.created) / 86400);
    }

    /** Offers a newer app (E4 with update "1") whose APK is served at the link it names. */
    public void release(String version, String notice, byte[] apk) {
        String path = "/upload/app/trade-" + version + ".apk";
        model.files.put(path, apk);
        model.config.put("release", Call.map("version", version, "update", "1", "notice", notice,
                "appurl", SITE + path, "url", SITE + path));
    }

    /** Offers a patch (E5) for the app version versionCode, served at the link it names. */
    public void patch(String versionCode, String patchVersion, byte[] patch, boolean effectNow) {
        String path = "/upload/app/patch-" + patchVersion + ".apatch";
        model.files.put(path, patch);
        model.config.put("patch", Call.map("versionCode", versionCode, "patchVersion", patchVersion,
                "patchUrl", SITE + path, "effectNow", String.valueOf(effectNow)));
    }

    /** Shows a new splash ad (E3): its image and its page, which holds body. */
    public void splash(String title, String body) {
        int n = nextPage++;
        pages.put("/html/ad/" + n + ".html", page(title, body));
        model.config.put("splash", Call.map("images", SITE + "/images/app/splash/ad" + n + ".png",
                "url", WWW + "/html/ad/" + n + ".html", "title", title));
    }

    /** Adds a banner (E9) with its image and its page, which holds body. */
    public void addBanner(String title, String body) {
        int n = nextPage++;
        pages.put("/html/ad/" + n + ".html", page(title, body));
        List<Object> banners = new ArrayList<>((List<?>) model.config.get("banner"));
        banners.add(Call.map("id", banners.size() + 1, "image", SITE + "/images/app/banner/ad" + n + ".png",
                "web_url", WWW + "/html/ad/" + n + ".html"));
        model.config.put("banner", banners);
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + body + "</p></body></html>";
    }
}
