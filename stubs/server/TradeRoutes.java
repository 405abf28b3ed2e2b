package server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** Stands in for the exchange's trading endpoints (endpoints.md §2.5): place, list, cancel, history. */
class TradeRoutes {

    static void register(ExchangeServer server) {
        final Model model = server.model();

        // E38 place an order: type in (buy) or out (sell)
        server.route("/ajax/trustbtc", call -> {
            Model.User user = call.user();
            Model.Coin coin = model.coin(call.param("coin"));
            if (coin == null) {
                throw Call.fail("不支持该币种交易");
            }
            String type = call.param("type");
            if (!type.equals("in") && !type.equals("out")) {
                throw Call.fail("请选择买入或卖出");
            }
            BigDecimal price = decimals(call.amount("price", "价格"), coin.priceDecimal, "价格");
            BigDecimal number = decimals(call.amount("number", "数量"), coin.numberDecimal, "数量");
            call.tradePassword(user, false);
            call.ga(user, user.gaOpen && user.gaTrust);
            Model.Order order = model.placeOrder(user, coin, type.equals("in") ? "buy" : "sell", price, number);
            return Call.ok("msg", order.status == 2 ? "交易成功"
                    : order.status == 1 ? "部分成交，剩余" + Model.text(order.numberover) + "已挂单" : "委托成功");
        });

        // E39 my orders; status "now" = still open; coin 0 = every coin
        server.route("/user_exchange/trust/status/{status}/coin/{coin}/ajax/1", call -> {
            Model.User user = call.user();
            int coinId = call.intParam("coin", 0);
            List<Object> rows = new ArrayList<>();
            for (int i = model.orders.size() - 1; i >= 0; i--) {
                Model.Order o = model.orders.get(i);
                if (o.uid == user.uid && (coinId == 0 || o.coin.id == coinId) && (o.open() || !"now".equals(call.param("status")))) {
                    rows.add(Call.map("id", String.valueOf(o.id), "created", String.valueOf(o.created), "coin", o.coin.coin,
                            "flag", o.flag, "price", new BigDecimal(Model.text(o.price)), "trigger", "0", "opt", "0",
                            "number", Model.text(o.number), "numberover", Model.text(o.numberover),
                            "status", String.valueOf(o.status), "market", "rmb", "turnover", Model.text(o.turnover), "type", "1"));
                }
            }
            return call.page(rows);
        });

        // E40 cancel an open order
        server.route("/ajax/trustcancel/id/{id}", call -> {
            Model.User user = call.user();
            for (Model.Order o : model.orders) {
                if (o.uid == user.uid && String.valueOf(o.id).equals(call.param("id"))) {
                    if (!o.open()) {
                        throw Call.fail("该委托已成交或已撤销");
                    }
                    model.cancelOrder(o);
                    return Call.ok("msg", "撤单成功");
                }
            }
            throw Call.fail("委托不存在");
        });

        // E41 my fills and their fees; coin 0 = every coin
        server.route("/user_exchange/order/coin/{coin}/ajax/1", call -> {
            Model.User user = call.user();
            int coinId = call.intParam("coin", 0);
            List<Object> rows = new ArrayList<>();
            for (int i = model.fills.size() - 1; i >= 0; i--) {
                Model.Fill f = model.fills.get(i);
                if (f.uid == user.uid && (coinId == 0 || f.coin.id == coinId)) {
                    rows.add(Call.map("id", String.valueOf(f.id), "created", String.valueOf(f.created), "coin", f.coin.coin,
                            "flag", f.flag, "price", new BigDecimal(Model.text(f.price)), "number", Model.text(f.number),
                            "opt", f.opt, "type", "1"));
                }
            }
            return call.page(rows);
        });
    }

    /** The value, refused when it has more decimals than the coin allows. */
    private static BigDecimal decimals(BigDecimal value, int allowed, String label) {
        if (value.stripTrailingZeros().scale() > allowed) {
            throw Call.fail(allowed == 0 ? label + "必须为整数" : label + "最多保留" + allowed + "位小数");
        }
        return value;
    }
}
