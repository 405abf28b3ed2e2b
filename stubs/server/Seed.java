package server;

import java.math.BigDecimal;
import java.util.Arrays;

/**
 * Stands in for the exchange's starting data: the coin list and settings, the app release, splash
 * and banner, a market maker whose open orders make the order books, a day of trades per coin,
 * and the outside tickers.
 */
class Seed {

    static void fill(Model model) {
        Model.User maker = new Model.User();
        maker.uid = 1;
        model.users.put(maker.uid, maker);
        // code, id, sign, name, isloan, loan min, price decimals, number decimals, price, order size
        coin(model, maker, "btc", 1, "฿", "比特币", 1, "0.1", 2, 4, "6800", "0.5");
        coin(model, maker, "ltc", 2, "Ł", "莱特币", 1, "1", 2, 3, "320", "5");
        coin(model, maker, "doge", 5, "D", "狗狗币", 0, "10000", 5, 0, "0.015", "50000");
        coin(model, maker, "ybc", 4, "Ф", "元宝币", 1, "10", 2, 3, "12.5", "50");

        ticker(model, "bitstamp", "1005.5", "1020", "990", "5321.7");
        ticker(model, "bitfinex", "46.2", "47", "45.1", "120345");
        ticker(model, "jubi", "0.0151", "0.0158", "0.0147", "210000000");

        String site = "https://appapi.exchange.example";
        model.config.put("release", Call.map("version", "222", "update", "0", "notice", "",
                "appurl", site + "/upload/app/trade.apk", "url", site + "/upload/app/trade.apk"));
        model.config.put("patch", Call.map("versionCode", "222", "patchVersion", "", "patchUrl", "", "effectNow", "false"));
        model.config.put("splash", Call.map("images", site + "/images/app/splash/1.png",
                "url", "https://www.exchange.example/html/notice/1.html", "title", "平台公告"));
        model.config.put("banner", Arrays.asList(Call.map("id", 1, "image", site + "/images/app/banner/1.png",
                "web_url", "https://www.exchange.example/html/notice/1.html")));
        model.config.put("loansetting", Call.map("close", 0));
        model.config.put("setting", Call.map(
                "rmb", Call.map("out", Call.map("open", 1, "is_quick", 1, "max", 50000, "min", 100, "minfee", 2,
                        "normal_rate", 0.005, "quick_rate", 0.008, "msg", "普通提现1-2个工作日到账，快速提现2小时内到账")),
                "btc", coinOut("0.01", "0.0005", "0.001", "0.0005", "比特币提现约30分钟到账", "请确认提现地址为比特币地址"),
                "ltc", coinOut("0.1", "0.001", "0.001", "0.001", "莱特币提现约10分钟到账", ""),
                "doge", coinOut("1000", "10", "0", "10", "狗狗币提现约10分钟到账", ""),
                "ybc", coinOut("1", "0.01", "0.001", "0.01", "元宝币提现约10分钟到账", "")));
    }

    private static Object coinOut(String min, String fixed, String rate, String feeMin, String msg, String notice) {
        return Call.map("out", Call.map("open", 1, "msg", msg, "min", new BigDecimal(min), "notice_msg", notice,
                "fee", Call.map("fixed", new BigDecimal(fixed), "rate", new BigDecimal(rate), "min", new BigDecimal(feeMin))));
    }

    private static void coin(Model model, Model.User maker, String code, int id, String sign, String name, int isloan,
                             String loanMin, int priceDecimal, int numberDecimal, String price, String size) {
        Model.Coin coin = new Model.Coin();
        coin.coin = code;
        coin.id = id;
        coin.sign = sign;
        coin.name = name;
        coin.isloan = isloan;
        coin.loanMin = new BigDecimal(loanMin);
        coin.priceDecimal = priceDecimal;
        coin.numberDecimal = numberDecimal;
        model.coins.add(coin);

        BigDecimal last = new BigDecimal(price), unit = new BigDecimal(size);
        Model.Market market = new Model.Market();
        market.coin = coin;
        market.last = model.price(coin, last);
        model.markets.put(code, market);
        // A day of trades: the price 25 hours ago, then three in the last day ending at the last price.
        long[] ago = {90000, 21600, 7200, 1200};
        String[] factor = {"0.97", "1.02", "0.99", "1"};
        for (int i = 0; i < ago.length; i++) {
            Model.Trade trade = new Model.Trade();
            trade.side = i % 2 == 0 ? "buy" : "sell";
            trade.price = model.price(coin, last.multiply(new BigDecimal(factor[i])));
            trade.number = unit.multiply(BigDecimal.valueOf(i + 1));
            trade.created = Model.now() - ago[i];
            market.trades.add(trade);
        }
        // The maker's book: five bids below and five asks above the last price.
        model.credit(maker, "cny", new BigDecimal("100000000"));
        model.credit(maker, code, unit.multiply(new BigDecimal("1000")));
        for (int i = 1; i <= 5; i++) {
            BigDecimal step = new BigDecimal("0.003").multiply(BigDecimal.valueOf(i));
            BigDecimal number = unit.multiply(BigDecimal.valueOf(i));
            model.placeOrder(maker, coin, "buy", model.price(coin, last.multiply(BigDecimal.ONE.subtract(step))), number);
            model.placeOrder(maker, coin, "sell", model.price(coin, last.multiply(BigDecimal.ONE.add(step))), number);
        }
    }

    private static void ticker(Model model, String name, String last, String high, String low, String volume) {
        Model.Ticker ticker = new Model.Ticker();
        ticker.last = new BigDecimal(last);
        ticker.high = new BigDecimal(high);
        ticker.low = new BigDecimal(low);
        ticker.volume = new BigDecimal(volume);
        model.tickers.put(name, ticker);
    }
}
