package server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the exchange's start-up, configuration and market-data endpoints (endpoints.md
 * §2.1, §2.2), the CNY/USD rate feed, the three outside tickers and the image and download files.
 */
class MarketRoutes {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss").withZone(ZoneId.of("Asia/Shanghai"));

    static void register(ExchangeServer server) {
        final Model model = server.model();

        // E1 coin list
        server.route("/app/allcoin.json", call -> {
            List<Object> data = new ArrayList<>();
            for (Model.Coin coin : model.coins) {
                String logo = "http://appapi.exchange.example/images/app/icon/%s/" + coin.coin + ".png";
                data.add(Call.map("id", coin.id, "coin", coin.coin, "sign", coin.sign, "name", coin.name,
                        "loan", Call.map("isloan", coin.isloan, "min", coin.loanMin, "decimal", coin.loanDecimal),
                        "confirm", coin.confirm,
                        "decimal", Call.map("price", coin.priceDecimal, "number", coin.numberDecimal),
                        "isloan", coin.isloan,
                        "small_logo_url", String.format(logo, "small"), "big_logo_url", String.format(logo, "big")));
            }
            return Call.ok("data", data);
        });
        // E2, E3, E5, E8, E9: stored configuration
        server.route("/app_v2/loansetting", call -> Call.ok("data", model.config.get("loansetting")));
        server.route("/index/appimg", call -> Call.ok("data", model.config.get("splash")));
        server.route("/upload/app/androidpath.json", call -> Call.ok("data", model.config.get("patch")));
        server.route("/app_v2/setting", call -> Call.ok("data", model.config.get("setting")));
        server.route("/index/index/appimg/ban/1", call -> Call.ok("images", model.config.get("banner")));
        // E4 release, a bare object
        server.route("/upload/app/android.json", call -> model.config.get("release"));
        // E6, E7 downloads
        server.route("/upload/*", call -> {
            call.contentType = "application/octet-stream";
            return model.files.get(call.path);
        });
        // E18 images the data links to
        server.route("/images/*", call -> {
            String name = call.path.substring(call.path.lastIndexOf('/') + 1).replaceFirst("\\.\\w+$", "");
            return call.path.contains("/banner/") || call.path.contains("/splash/")
                    ? Images.labelled(name, 640, 240) : Images.labelled(name, 96, 96);
        });

        // E10 rate feed
        server.route("appapi.rates.example/index/index/currency", call -> Call.map("cny-usd", model.cnyUsd));
        // E11 quotes of every coin, keyed by code only
        server.route("/coin/rmb/app.market.js", call -> {
            Map<String, Object> quotes = new LinkedHashMap<>();
            for (Model.Market market : model.markets.values()) {
                quotes.put(market.coin.coin, ticker(model, market));
            }
            return quotes;
        });
        // E12 order book
        server.route("/coin/rmb/{coin}/app.trusts.js", call -> {
            Model.Market market = model.markets.get(call.param("coin"));
            if (market == null) {
                return null;
            }
            return Call.map(market.coin.coin, Call.map("last", Model.text(market.last), "trusts", trusts(model, market.coin)));
        });
        // E13 one coin's ticker, book and recent trades
        server.route("/coin/rmb/{coin}/app.trade.js", call -> {
            Model.Market market = model.markets.get(call.param("coin"));
            if (market == null) {
                return null;
            }
            List<Object> recent = new ArrayList<>();
            for (int i = market.trades.size() - 1; i >= 0 && recent.size() < 20; i--) {
                Model.Trade trade = market.trades.get(i);
                recent.add(Call.map("s", trade.side, "t", TIME.format(Instant.ofEpochSecond(trade.created)),
                        "p", Model.text(trade.price), "n", Model.text(trade.number)));
            }
            return Call.map("ticker", ticker(model, market), "trusts", trusts(model, market.coin), "order", Call.map("d", recent));
        });

        // E15-E17 outside tickers, in each service's own shape
        server.route("www.bitstamp.net/api/ticker", call -> {
            Model.Ticker t = model.tickers.get("bitstamp");
            String last = Model.text(t.last);
            // Bid, ask, vwap and open all repeat the last price here, where Bitstamp's ticker
            // reports each from its own market data; the timestamp is simply the server's current
            // time.
            return Call.map("high", Model.text(t.high), "last", last, "timestamp", String.valueOf(Model.now()),
                    "bid", last, "vwap", last, "volume", Model.text(t.volume), "low", Model.text(t.low), "ask", last, "open", last);
        });
        server.route("api.bitfinex.com/v1/pubticker/ltcusd", call -> {
            Model.Ticker t = model.tickers.get("bitfinex");
            String last = Model.text(t.last);
            // Mid, bid and ask all repeat the last price here, where Bitfinex derives them from
            // its order book.
            return Call.map("mid", last, "bid", last, "ask", last, "last_price", last, "low", Model.text(t.low),
                    "high", Model.text(t.high), "volume", Model.text(t.volume), "timestamp", String.valueOf(Model.now()));
        });
        // Jubi's ticker for the one coin the app asks it for (coin=doge)
        server.route("www.jubi.com/api/v1/ticker", call -> {
            Model.Ticker t = model.tickers.get("jubi");
            String last = Model.text(t.last);
            return Call.map("high", Model.text(t.high), "low", Model.text(t.low), "buy", last, "sell", last, "last", last,
                    "vol", Model.text(t.volume), "volume", Model.text(t.volume.multiply(t.last)));
        });
    }

    /** last, max, min (text), sum (coins traded, number), deal (CNY traded, text), trends (% over 24 h, number). */
    static Map<String, Object> ticker(Model model, Model.Market market) {
        BigDecimal max = market.last, min = market.last, sum = BigDecimal.ZERO, deal = BigDecimal.ZERO;
        for (Model.Trade trade : model.dayTrades(market)) {
            max = max.max(trade.price);
            min = min.min(trade.price);
            sum = sum.add(trade.number);
            deal = deal.add(trade.price.multiply(trade.number));
        }
        BigDecimal open = model.openPrice(market);
        BigDecimal trends = market.last.subtract(open).multiply(BigDecimal.valueOf(100)).divide(open, 2, RoundingMode.HALF_UP);
        return Call.map("last", Model.text(market.last), "max", Model.text(max), "min", Model.text(min),
                "sum", new BigDecimal(Model.text(sum)), "trends", trends, "deal", deal.setScale(2, RoundingMode.HALF_UP).toPlainString());
    }

    /** The order book by price level, best first, 20 levels a side: {"buy":[{p,n}], "sale":[{p,n}]}. */
    static Map<String, Object> trusts(Model model, Model.Coin coin) {
        Map<String, Object> trusts = new LinkedHashMap<>();
        for (String flag : new String[]{"buy", "sell"}) {
            Map<String, BigDecimal> levels = new LinkedHashMap<>();
            for (Model.Order order : model.book(coin, flag)) {
                String price = Model.text(order.price);
                if (levels.size() < 20 || levels.containsKey(price)) {
                    levels.put(price, Model.get(levels, price).add(order.numberover));
                }
            }
            List<Object> rows = new ArrayList<>();
            for (Map.Entry<String, BigDecimal> level : levels.entrySet()) {
                rows.add(Call.map("p", level.getKey(), "n", Model.text(level.getValue())));
            }
            trusts.put("buy".equals(flag) ? "buy" : "sale", rows);
        }
        return trusts;
    }
}
