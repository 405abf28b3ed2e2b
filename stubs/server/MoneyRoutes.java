/*
 * Registers route handlers that check the call's parameters against the model's settings and the
 * user's balance, then create, list or remove records through the model's single Money. The
 * withdrawal handlers and the wallet-adding handler run every check, including checkSecurity,
 * before they add a record or freeze an amount. A failed check therefore leaves no record and no
 * balance change. The listing handlers turn records into string maps, newest first where the list
 * comes from Money.list. Every failure is thrown through Call.fail with the message the user sees.
 */
package server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the exchange's CNY and coin deposit and withdrawal endpoints (endpoints.md §2.6,
 * §2.7) over {@link Money}, with the withdrawal rules of the settings (E8).
 */
class MoneyRoutes {

    static void register(ExchangeServer server) {
        final Model model = server.model();
        final Money money = Money.of(model);

        // E42 bank-transfer deposit order: msg is the remark code the transfer must carry
        server.route("/user_exchange/rmbin/ajax/1", call -> {
            Money.Transfer in = deposit(call, money, "银行转账", (String) money.bankAccount.get("bank"), "");
            return Call.ok("msg", in.msg);
        });
        // E43 Alipay deposit order from one of the user's Alipay accounts
        server.route("/user_exchange/rmbin", call -> {
            Model.User user = call.user();
            Money.Alipay alipay = Money.find(money.alipays, user, call.param("aliid"), "请选择支付宝账号");
            Money.Transfer in = deposit(call, money, "支付宝转账", "支付宝", alipay.acnumber);
            return Call.ok("data", Call.map("money", yuan(in.amount), "msg", in.msg));
        });
        // E44, E45 where deposits go
        server.route("/index/acno", call -> Call.ok("data", money.bankAccount));
        server.route("/app_v2/alipayinfo", call -> Call.ok("data", money.alipayAccount));
        // E46-E48 Alipay accounts (holder: the user's verified name)
        server.route("/ajax/alipaylist", call -> {
            Model.User user = call.user();
            List<Object> rows = new ArrayList<>();
            for (Money.Alipay a : Money.mine(money.alipays, user)) {
                rows.add(Call.map("id", String.valueOf(a.id), "acnumber", a.acnumber, "name", user.name));
            }
            return Call.ok("datas", Call.map("datas", rows));
        });
        server.route("/user_exchange/addalipay", call -> {
            Model.User user = call.user();
            String acnumber = call.param("acnumber").trim();
            if (acnumber.isEmpty()) {
                throw Call.fail("请输入支付宝账号");
            }
            for (Money.Alipay a : Money.mine(money.alipays, user)) {
                if (a.acnumber.equals(acnumber)) {
                    throw Call.fail("该支付宝账号已添加");
                }
            }
            Money.Alipay alipay = new Money.Alipay();
            alipay.id = model.nextId();
            alipay.uid = user.uid;
            alipay.acnumber = acnumber;
            money.alipays.add(alipay);
            return Call.ok("msg", "添加成功");
        });
        server.route("/user_exchange/deletealipay", call -> {
            money.alipays.remove(Money.find(money.alipays, call.user(), call.param("id"), "账号不存在"));
            return Call.ok("msg", "删除成功");
        });

        // E49 CNY deposit records
        server.route("/user_exchange/cnyin/step/1/ajax/1", call -> {
            List<Object> rows = new ArrayList<>();
            for (Money.Transfer t : money.list(call.user(), "cny", false)) {
                rows.add(Call.map("id", String.valueOf(t.id), "created", String.valueOf(t.created), "money", yuan(t.amount),
                        "pay", yuan(t.pay), "status", t.status, "accounttype", t.accounttype, "bank", t.bank, "msg", t.msg));
            }
            return call.page(rows);
        });
        // E50 CNY withdrawal to a bank card: fee = max(minfee, money × rate of the payout type)
        server.route("/ajax/wm/ajax/1", call -> {
            Model.User user = call.user();
            Money.BankCard card = Money.find(money.cards, user, call.param("abid"), "请选择银行卡");
            BigDecimal amount = call.amount("money", "提现金额");
            Map<?, ?> out = (Map<?, ?>) ((Map<?, ?>) setting(model, "rmb")).get("out");
            boolean quick = "2".equals(call.param("paymentype"));
            if (number(out.get("open")).intValue() != 1) {
                throw Call.fail("人民币提现暂停，请稍后再试");
            }
            if (quick && number(out.get("is_quick")).intValue() != 1) {
                throw Call.fail("快速提现暂未开放");
            }
            if (amount.compareTo(number(out.get("min"))) < 0) {
                throw Call.fail("最小提现金额" + out.get("min") + "元");
            }
            if (amount.compareTo(number(out.get("max"))) > 0) {
                throw Call.fail("最大提现金额为" + out.get("max") + "元");
            }
            if (amount.compareTo(Model.get(user.balance, "cny")) > 0) {
                throw Call.fail("余额不足");
            }
            checkSecurity(call, user);
            Money.Transfer t = money.add(user, "cny", true, amount);
            t.fee = number(out.get("minfee")).max(amount.multiply(number(out.get(quick ? "quick_rate" : "normal_rate"))));
            t.pay = amount.subtract(t.fee);
            t.bank = card.bank;
            t.account = card.account;
            money.freeze(user, t, amount);
            return Call.ok("msg", "提现申请已提交");
        });
        // E51, E52 CNY withdrawal records and cancel
        server.route("/user_exchange/wm/ajax/1", call -> {
            List<Object> rows = new ArrayList<>();
            for (Money.Transfer t : money.list(call.user(), "cny", true)) {
                rows.add(Call.map("id", String.valueOf(t.id), "bank", t.bank, "account", t.account, "created", String.valueOf(t.created),
                        "money", yuan(t.amount), "pay", yuan(t.pay), "status", t.status, "msg", t.msg));
            }
            return call.page(rows);
        });
        server.route("/ajax/wmcancel/id/{id}/ajax/1", call -> {
            money.cancel(call.user(), call.param("id"));
            return Call.ok("msg", "已取消");
        });
        // E53-E55 bank cards (holder: the user's verified name)
        server.route("/user_exchange/bank/ajax/1", call -> {
            Model.User user = call.user();
            List<Object> rows = new ArrayList<>();
            for (Money.BankCard c : Money.mine(money.cards, user)) {
                rows.add(Call.map("id", String.valueOf(c.id), "bank", c.bank, "account", c.account, "name", user.name));
            }
            return Call.ok("datas", rows);
        });
        server.route("/ajax/bankadd/ajax/1", call -> {
            Model.User user = call.user();
            String account = call.param("account").trim();
            if (call.param("bank").trim().isEmpty() || call.param("city").trim().isEmpty() || call.param("subbank").trim().isEmpty()) {
                throw Call.fail("请填写开户银行、城市和支行");
            }
            if (!account.matches("\\d{12,19}")) {
                throw Call.fail("请输入正确的银行卡号");
            }
            if (!account.equals(call.param("reaccount").trim())) {
                throw Call.fail("两次输入的银行卡号不一致");
            }
            Money.BankCard card = new Money.BankCard();
            card.id = model.nextId();
            card.uid = user.uid;
            card.bank = call.param("bank").trim();
            card.account = account;
            card.subbank = call.param("subbank").trim();
            card.province = call.param("province");
            card.city = call.param("city");
            money.cards.add(card);
            return Call.ok("msg", "添加成功");
        });
        server.route("/ajax/bankdel/id/{id}/ajax/1", call -> {
            money.cards.remove(Money.find(money.cards, call.user(), call.param("id"), "银行卡不存在"));
            return Call.ok("msg", "删除成功");
        });

        // E56, E57 deposit address and coin deposit records
        server.route("/user_exchange/coinin/coin/{coin}/ajax/1", call -> {
            Model.User user = call.user();
            return Call.ok("address", money.address(user, coin(model, call)));
        });
        server.route("/user_exchange/coinin/coin/{coin}/ajax/2", call -> {
            List<Object> rows = new ArrayList<>();
            for (Money.Transfer t : money.list(call.user(), coin(model, call).coin, false)) {
                rows.add(Call.map("created", String.valueOf(t.created), "number", Model.text(t.amount),
                        "confirm", String.valueOf(t.confirm), "status", t.status.equals("等待") ? "处理中" : t.status));
            }
            return call.page(rows);
        });
        // E58-E60 saved wallet addresses
        server.route("/user_exchange/wallet/coin/{coin}/ajax/1", call -> {
            Model.User user = call.user();
            String code = coin(model, call).coin;
            List<Object> rows = new ArrayList<>();
            for (Money.Wallet w : Money.mine(money.wallets, user)) {
                if (w.coin.equals(code)) {
                    rows.add(Call.map("id", String.valueOf(w.id), "coin", w.coin, "name", w.name, "address", w.address, "is_auth", w.isAuth));
                }
            }
            return Call.ok("datas", rows);
        });
        server.route("/ajax/wallet/coin/{coin}/ajax/1", call -> {
            Model.User user = call.user();
            Model.Coin coin = coin(model, call);
            String address = call.param("address").trim(), name = call.param("name").trim();
            if (address.isEmpty() || name.isEmpty()) {
                throw Call.fail("请输入钱包地址和名称");
            }
            checkSecurity(call, user);
            Money.Wallet wallet = new Money.Wallet();
            wallet.id = model.nextId();
            wallet.uid = user.uid;
            wallet.coin = coin.coin;
            wallet.name = name;
            wallet.address = address;
            wallet.isAuth = "1".equals(call.param("is_auth")) ? 1 : 0;
            money.wallets.add(wallet);
            return Call.ok("msg", "添加成功");
        });
        server.route("/ajax/walletdel/id/{id}/ajax/1", call -> {
            money.wallets.remove(Money.find(money.wallets, call.user(), call.param("id"), "钱包不存在"));
            return Call.ok("msg", "删除成功");
        });
        // E61 coin withdrawal, fee by the coin's out.fee (fixed, or rate with a least fee; btc's chosen fee)
        server.route("/ajax/coinout/coin/{coin}/ajax/1", call -> {
            Model.User user = call.user();
            Model.Coin coin = coin(model, call);
            Map<?, ?> out = (Map<?, ?>) ((Map<?, ?>) setting(model, coin.coin)).get("out");
            Map<?, ?> fee = (Map<?, ?>) out.get("fee");
            if (number(out.get("open")).intValue() != 1) {
                throw Call.fail(coin.name + "提现暂停，请稍后再试");
            }
            if (call.param("wallet").trim().isEmpty()) {
                throw Call.fail("请输入钱包地址");
            }
            BigDecimal num = call.amount("num", "转出数量");
            if (num.compareTo(number(out.get("min"))) < 0) {
                throw Call.fail("转出数额不能小于" + Model.text(number(out.get("min"))) + coin.coin.toUpperCase());
            }
            BigDecimal balance = Model.get(user.balance, coin.coin), fixed = number(fee.get("fixed"));
            if (num.compareTo(balance) > 0) {
                throw Call.fail(coin.name + "可用余额不足");
            }
            checkSecurity(call, user);
            Money.Transfer t = money.add(user, coin.coin, true, num);
            t.wallet = call.param("wallet").trim();
            if (fixed.signum() == 0) {
                BigDecimal byRate = num.multiply(number(fee.get("rate")));
                t.fee = byRate.compareTo(number(fee.get("min"))) > 0 ? byRate : number(fee.get("min"));
                t.pay = num.subtract(t.fee);
                money.freeze(user, t, num);
            } else {
                if (coin.coin.equals("btc") && new BigDecimal(call.param("fee").isEmpty() ? "0" : call.param("fee")).signum() > 0) {
                    fixed = new BigDecimal(call.param("fee"));
                }
                t.fee = fixed;
                // The fee comes from the rest of the balance, or out of the amount when that is short.
                boolean feeApart = num.add(fixed).compareTo(balance) <= 0;
                t.pay = feeApart ? num : num.subtract(fixed);
                money.freeze(user, t, feeApart ? num.add(fixed) : num);
            }
            return Call.ok("msg", "转出申请已提交");
        });
        // E62, E63 coin withdrawal records and cancel
        ExchangeServer.Handler coinOuts = call -> {
            List<Object> rows = new ArrayList<>();
            for (Money.Transfer t : money.list(call.user(), coin(model, call).coin, true)) {
                rows.add(Call.map("id", String.valueOf(t.id), "created", String.valueOf(t.created), "wallet", t.wallet,
                        "status", t.status, "pay", Model.text(t.pay), "number", Model.text(t.amount)));
            }
            return call.page(rows);
        };
        server.route("/user_exchange/coinout/coin/{coin}/ajax/1", coinOuts);
        server.route("/ajax/coinoutcancel/coin/{coin}/id/{id}/ajax/1", call -> {
            money.cancel(call.user(), call.param("id"));
            return Call.ok("msg", "已取消");
        });
    }

    /** A deposit order of the "money" sent (≥100 with its cents) from the "mo" phone, with a new remark code. */
    private static Money.Transfer deposit(Call call, Money money, String accounttype, String bank, String account) {
        Model.User user = call.user();
        BigDecimal amount = call.amount("money", "充值金额");
        if (amount.compareTo(new BigDecimal("100")) < 0) {
            throw Call.fail("最低充值金额为100元");
        }
        if (call.param("mo").trim().isEmpty()) {
            throw Call.fail("请输入手机号码");
        }
        Money.Transfer in = money.add(user, "cny", false, amount);
        in.accounttype = accounttype;
        in.bank = bank;
        in.account = account;
        in.mobile = call.param("mo").trim();
        in.msg = call.model.randomDigits(6);
        return in;
    }

    /** The trade password, the SMS code to the bound mobile (when there is one) and GA (when asked for withdrawals). */
    static void checkSecurity(Call call, Model.User user) {
        call.tradePassword(user, true);
        if (!user.mobile.isEmpty()) {
            if (call.param("code").trim().isEmpty()) {
                throw Call.fail("请输入短信验证码");
            }
            if (!call.model.useCode(user.mobile, "cancel", call.param("code").trim())) {
                throw Call.fail("短信验证码错误或已失效");
            }
        }
        call.ga(user, user.gaOpen && user.gaOut);
    }

    private static Model.Coin coin(Model model, Call call) {
        Model.Coin coin = model.coin(call.param("coin"));
        if (coin == null) {
            throw Call.fail("不支持该币种");
        }
        return coin;
    }

    /** One entry of the settings (E8 data): "rmb" or a coin code. */
    private static Object setting(Model model, String key) {
        return ((Map<?, ?>) model.config.get("setting")).get(key);
    }

    private static BigDecimal number(Object value) {
        return new BigDecimal(String.valueOf(value));
    }

    /** CNY with its two decimals. */
    static String yuan(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
