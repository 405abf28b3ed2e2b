package server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stands in for the exchange's loan endpoints (endpoints.md §2.8) over {@link Loans}. */
class LoanRoutes {

    static void register(ExchangeServer server) {
        final Model model = server.model();
        final Loans loans = Loans.of(model);

        // E64 overview: per loan currency (CNY as "rmb") what is borrowed and what can be, and the best offer
        server.route("/user_loan/apploan", call -> {
            Model.User user = call.user();
            List<Object> trusts = new ArrayList<>();
            Map<String, Object> loanout = new LinkedHashMap<>(), loanmax = new LinkedHashMap<>();
            for (String currency : loans.currencies()) {
                String key = "cny".equals(currency) ? "rmb" : currency;
                loanout.put(key, Model.get(user.loan, currency));
                loanmax.put(key, loans.loanmax(user, currency));
                List<Loans.Offer> offers = loans.offers(currency);
                if (!offers.isEmpty()) {
                    trusts.add(Call.map("coin", loans.coinId(currency), "fee", Model.text(offers.get(0).fee),
                            "amountover", Model.text(offers.get(0).amountover)));
                }
            }
            return Call.ok("data", Call.map("na", loans.netAssets(user), "ratio", loans.ratio(user), "trusts", trusts,
                    "loanout", loanout, "loanmax", loanmax));
        });
        // E65 one currency (coin id, CNY 0): what can be borrowed, what is borrowed, the offers
        server.route("/user_loan/loan/coin/{coin}/ajax/1", call -> {
            Model.User user = call.user();
            String currency = currency(loans, call);
            List<Object> trust = new ArrayList<>();
            BigDecimal total = BigDecimal.ZERO;
            for (Loans.Offer offer : loans.offers(currency)) {
                trust.add(Call.map("fee", Model.text(offer.fee), "coin", loans.coinId(currency),
                        "amount", Model.text(offer.amount), "amountover", Model.text(offer.amountover)));
                total = total.add(offer.amountover);
            }
            return Call.ok("data", Call.map("loan", Model.get(user.loan, currency), "na", loans.netAssets(user),
                    "ratio", loans.ratio(user), "totaltrust", total, "trust", trust, "loanmax", loans.loanmax(user, currency)));
        });
        // E66 borrow at the first offer's fee
        server.route("/ajax/loanorder", call -> {
            Model.User user = call.user();
            if (loans.closed()) {
                throw Call.fail("借贷功能暂未开放");
            }
            if (!"1".equals(call.param("is_agree"))) {
                throw Call.fail("请先同意借贷协议");
            }
            String currency = currency(loans, call);
            BigDecimal amount = call.amount("amount", "借贷数量");
            BigDecimal min = "cny".equals(currency) ? new BigDecimal("100") : model.coin(currency).loanMin;
            if (amount.compareTo(min) < 0) {
                throw Call.fail("借贷最小数量为" + Model.text(min));
            }
            BigDecimal fee;
            try {
                fee = new BigDecimal(call.param("fee").trim());
            } catch (NumberFormatException e) {
                throw Call.fail("放贷利率已变化，请刷新后重试");
            }
            loans.borrow(user, currency, fee, amount);
            return Call.ok("msg", "借贷成功");
        });
        // E68 type 0 open loans, 1 repaid loans, 2 repayments; page in the path
        server.route("/user_loan/history/coin/{coin}/type/{type}/p/{p}", call -> {
            Model.User user = call.user();
            String currency = currency(loans, call), type = call.param("type");
            List<Object> rows = new ArrayList<>();
            if (type.equals("2")) {
                for (Loans.Repayment r : Money.mine(loans.repayments, user)) {
                    if (r.currency.equals(currency)) {
                        rows.add(0, Call.map("id", String.valueOf(r.id), "oid", String.valueOf(r.oid), "capital", Model.text(r.capital),
                                "fee", Model.text(r.fee), "status", "1", "created", String.valueOf(r.created)));
                    }
                }
            } else {
                for (Loans.Loan loan : Money.mine(loans.loans, user)) {
                    loans.accrue(loan);
                    if (loan.currency.equals(currency) && String.valueOf(loan.status).equals(type)) {
                        rows.add(0, Call.map("id", String.valueOf(loan.id), "amount", Model.text(loan.amount),
                                "fee_total", Model.text(loan.feeTotal), "fee_over", Model.text(loan.feeOver),
                                "amount_over", Model.text(loan.amountOver), "fee", Model.text(loan.fee),
                                "status", String.valueOf(loan.status), "created", String.valueOf(loan.created)));
                    }
                }
            }
            return Call.ok("data", call.page(rows));
        });
        // E69 the user's coupons that can serve a repayment
        server.route("/user_loan/coupon/id/{id}", call -> {
            List<Object> rows = new ArrayList<>();
            for (Loans.Coupon c : loans.coupons(call.user())) {
                rows.add(Call.map("id", String.valueOf(c.id), "discount", Model.text(c.rate.movePointRight(1)) + "折",
                        "gname", c.gname, "expdate", String.valueOf(c.expdate), "rate", Model.text(c.rate)));
            }
            return Call.ok("data", rows);
        });
        // E70 repay: fee first, then principal; rid = coupon
        server.route("/ajax/loanrepay/id/{id}", call -> {
            Model.User user = call.user();
            Loans.Loan loan = Money.find(loans.loans, user, call.param("id"), "借款不存在");
            if (loan.status != 0) {
                throw Call.fail("该借款已还清");
            }
            BigDecimal amount = call.amount("amount", "还款数量");
            Loans.Coupon coupon = null;
            if (!call.param("rid").isEmpty()) {
                coupon = Money.find(loans.coupons(user), user, call.param("rid"), "优惠券不可用");
            }
            loans.repay(user, loan, amount, coupon);
            return Call.ok("msg", loan.status == 1 ? "还款成功，该借款已还清" : "还款成功");
        });
    }

    private static String currency(Loans loans, Call call) {
        String currency = loans.currency(call.param("coin"));
        if (currency == null) {
            throw Call.fail("该币种不支持借贷");
        }
        return currency;
    }
}
