package server;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the exchange's price-alarm, message, notice, feedback, red-packet, prize and
 * mining endpoints (endpoints.md §2.9, §2.10) and its web pages, over {@link Info}.
 */
class InfoRoutes {

    static void register(ExchangeServer server) {
        final Model model = server.model();
        final Info info = Info.of(model);

        // E71-E73 price alarms of a push token (no session)
        server.route("/alert/list/coin/{coin}", call -> {
            List<Object> rows = new ArrayList<>();
            for (Info.Alert a : info.alerts) {
                if (a.token.equals(call.param("token")) && a.coin.equals(call.param("coin"))) {
                    rows.add(Call.map("id", String.valueOf(a.id), "max", a.max, "min", a.min));
                }
            }
            return Call.ok("data", rows);
        });
        server.route("/alert/set/coin/{coin}", call -> {
            if (model.coin(call.param("coin")) == null) {
                throw Call.fail("不支持该币种");
            }
            boolean low = !call.param("min").isEmpty();
            BigDecimal price = call.amount(low ? "min" : "max", "提醒价格");
            Info.Alert alert = new Info.Alert();
            alert.id = model.nextId();
            alert.token = call.param("token");
            alert.coin = call.param("coin");
            alert.min = low ? Model.text(price) : "0";
            alert.max = low ? "0" : Model.text(price);
            alert.device = call.param("device");
            info.alerts.add(alert);
            return Call.ok("data", String.valueOf(alert.id));
        });
        server.route("/alert/del/id/{id}", call -> {
            for (Info.Alert a : info.alerts) {
                if (String.valueOf(a.id).equals(call.param("id")) && a.token.equals(call.param("token"))) {
                    info.alerts.remove(a);
                    return Call.ok("msg", "已关闭提醒");
                }
            }
            throw Call.fail("提醒不存在");
        });

        // E74 my messages, newest first; reading them clears E37's unread count
        server.route("/user_exchange/message/ajax/1", call -> {
            List<Object> rows = new ArrayList<>();
            for (Model.Message m : call.user().messages) {
                rows.add(0, Call.map("title", m.title, "created", String.valueOf(m.created), "body", m.body));
                m.read = true;
            }
            return call.page(rows);
        });
        // E75 notices, newest first, with their pages' links
        server.route("/gonggao/p_{p}", call -> {
            List<Object> rows = new ArrayList<>();
            for (Info.Notice n : info.notices) {
                rows.add(0, Call.map("title", n.title, "created", String.valueOf(n.created), "seod", n.seod, "link", Info.link(n)));
            }
            return call.page(rows);
        });
        // E77, E78 feedback and its replies (updated "0" until answered)
        server.route("/vote/suggestion/ajax/1", call -> {
            Model.User user = call.user();
            if (call.param("msg").trim().isEmpty()) {
                throw Call.fail("请输入反馈内容");
            }
            Info.Feedback f = new Info.Feedback();
            f.id = model.nextId();
            f.uid = user.uid;
            f.content = call.param("msg");
            info.feedback.add(f);
            return Call.ok("msg", "提交成功");
        });
        server.route("/app_v2/suggestion", call -> {
            List<Object> rows = new ArrayList<>();
            for (Info.Feedback f : Money.mine(info.feedback, call.user())) {
                rows.add(0, Call.map("content", f.content, "reply", f.reply, "created", String.valueOf(f.created),
                        "updated", String.valueOf(f.updated)));
            }
            return Call.ok("data", call.page(rows));
        });
        // E79, E80 red-packet cards: a serial redeems once into the balance; my redeemed cards
        server.route("/user_exchange/chongzhika/ajax/1", call -> {
            Model.User user = call.user();
            Info.Card card = info.cards.get(call.param("sn").trim());
            if (card == null) {
                throw Call.fail("红包序列号不存在");
            }
            if (card.uid != 0) {
                throw Call.fail("该红包已被领取");
            }
            card.uid = user.uid;
            card.updated = Model.now();
            model.credit(user, card.currency, card.amount);
            return Call.ok("msg", "领取成功");
        });
        server.route("/user_exchange/chongzhika/ajax/2", call -> {
            Model.User user = call.user();
            List<Info.Card> mine = new ArrayList<>();
            for (Info.Card card : info.cards.values()) {
                if (card.uid == user.uid) {
                    mine.add(card);
                }
            }
            mine.sort((a, b) -> Long.compare(b.updated, a.updated));
            List<Object> rows = new ArrayList<>();
            for (Info.Card card : mine) {
                boolean cny = card.currency.equals("cny");
                rows.add(Call.map("updated", String.valueOf(card.updated), "money", cny ? MoneyRoutes.yuan(card.amount) : "0",
                        "coinnum", cny ? "0" : Model.text(card.amount), "coin", cny ? "" : model.coin(card.currency).name));
            }
            return call.page(rows);
        });
        // E81 my prizes; an unclaimed one past its expiry shows 4 (已过期)
        server.route("/user_exchange/rotatelog/ajax/1", call -> {
            List<Object> rows = new ArrayList<>();
            for (Info.Prize p : Money.mine(info.prizes, call.user())) {
                boolean expired = p.expdate != 0 && p.expdate < Model.now() && (p.status == 1 || p.status == 2);
                rows.add(0, Call.map("gname", p.gname, "created", String.valueOf(p.created), "expdate", String.valueOf(p.expdate),
                        "status", expired ? "4" : String.valueOf(p.status)));
            }
            return call.page(rows);
        });
        // E82 my mining machines with totals and yesterday's (toyp_) figures; E83 one machine
        server.route("/user_mining/index/ajax/1", call -> {
            BigDecimal[] sums = new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
            List<Object> rows = new ArrayList<>();
            for (Info.Machine m : Money.mine(info.machines, call.user())) {
                BigDecimal[] figures = figures(m);
                for (int i = 0; i < sums.length; i++) {
                    sums[i] = sums[i].add(figures[i]);
                }
                rows.add(0, Call.map("id", String.valueOf(m.id), "name", m.name, "model", m.model, "price", Model.text(m.price),
                        "fix_fee", Model.text(m.fixFee), "power_fee", Model.text(m.powerFee), "total_profit", Model.text(figures[0]),
                        "created", String.valueOf(m.created), "lock_time", String.valueOf(m.lockTime)));
            }
            Map<String, Object> page = call.page(rows);
            return Call.ok("data", Call.map(
                    "profits_count", Call.map("total_profit", sums[0], "toyp_profit", sums[1], "total_power", sums[2],
                            "toyp_power", sums[3], "total_fix", sums[4], "toyp_fix", sums[5]),
                    "mining_list", Call.map("pageinfo", page.get("pageinfo"), "mining", page.get("datas"))));
        });
        server.route("/user_mining/view/oid/{id}/ajax/1", call -> {
            Info.Machine m = Money.find(info.machines, call.user(), call.param("id"), "矿机不存在");
            BigDecimal[] f = figures(m);
            return Call.ok("data", Call.map(
                    "view", Call.map("name", m.name, "model", m.model, "price", Model.text(m.price), "created", String.valueOf(m.created),
                            "lock_time", String.valueOf(m.lockTime), "total_profit", Model.text(f[0]),
                            "total_power", Model.text(f[2]), "total_fix", Model.text(f[4])),
                    "profits_count", Call.map("oyp_profit", Model.text(f[1]), "oyp_power", Model.text(f[3]), "oyp_fix", Model.text(f[5]))));
        });

        // Pages the data links to: notices (E76), ads and banners (E84), the loan agreement (E67), the user agreement (E23)
        server.route("/html/*", call -> {
            String page = info.pages.get(call.path);
            call.contentType = "text/html; charset=utf-8";
            return page == null ? null : page.getBytes(StandardCharsets.UTF_8);
        });
    }

    /** Profit, yesterday's profit, power fees, yesterday's, fixed fees, yesterday's: per full day run. */
    private static BigDecimal[] figures(Info.Machine m) {
        BigDecimal days = BigDecimal.valueOf(Info.days(m)), yesterday = days.signum() > 0 ? BigDecimal.ONE : BigDecimal.ZERO;
        return new BigDecimal[]{m.profit.multiply(days), m.profit.multiply(yesterday), m.powerFee.multiply(days),
                m.powerFee.multiply(yesterday), m.fixFee.multiply(days), m.fixFee.multiply(yesterday)};
    }
}
