package server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the exchange's lending book (endpoints.md §2.8): lending offers, the users' loans
 * with their daily fees, repayments and fee coupons, and the rules of what may be borrowed. A loan
 * adds to the borrower's free balance and to user.loan (so E30 shows it); a repayment takes the fee
 * first, then principal. One per model, see {@link #of(Model)}; the routes are in {@link LoanRoutes}.
 */
public class Loans {

    /** Money lenders offer in one currency ("cny" or a coin code) at a daily fee in percent. */
    public static class Offer {
        public String currency;
        public BigDecimal fee, amount, amountover;
    }

    /** Status 0 open, 1 repaid. Fees are charged per started day on the unpaid principal. */
    public static class Loan extends Money.Owned {
        public String currency;
        public Offer offer;
        public BigDecimal amount, amountOver, fee, feeTotal = BigDecimal.ZERO, feeOver = BigDecimal.ZERO;
        public int status, feeDays;
        public long created = Model.now();
    }

    public static class Repayment extends Money.Owned {
        public int oid;
        public String currency;
        public BigDecimal capital, fee;
        public long created = Model.now();
    }

    /** A coupon that multiplies a loan's unpaid fee by rate, once, until expdate. */
    public static class Coupon extends Money.Owned {
        public String gname;
        public BigDecimal rate;
        public long expdate;
        public boolean used;
    }

    /** Borrowing stops where total assets would fall below this percentage of the loans. */
    public BigDecimal minRatio = new BigDecimal("150");
    /** Net assets (CNY) a borrower needs at least. */
    public BigDecimal minNetAssets = new BigDecimal("1000");
    public final List<Offer> offers = new ArrayList<>();
    public final List<Loan> loans = new ArrayList<>();
    public final List<Repayment> repayments = new ArrayList<>();
    public final List<Coupon> coupons = new ArrayList<>();

    private final Model model;

    Loans(Model model) {
        this.model = model;
        // Six fixed offers are seeded at construction; in the exchange's lending book, offers come
        // from lenders.
        addOffer("cny", "0.1", "2000000");
        addOffer("cny", "0.12", "5000000");
        addOffer("btc", "0.08", "100");
        addOffer("btc", "0.1", "300");
        addOffer("ltc", "0.08", "2000");
        addOffer("ybc", "0.1", "50000");
    }

    /** The lending book of this model. */
    public static Loans of(Model model) {
        return model.part(Loans.class, () -> new Loans(model));
    }

    public Offer addOffer(String currency, String fee, String amount) {
        Offer offer = new Offer();
        offer.currency = currency;
        offer.fee = new BigDecimal(fee);
        offer.amount = new BigDecimal(amount);
        offer.amountover = offer.amount;
        offers.add(offer);
        return offer;
    }

    /** Gives the user a coupon for a loan fee (rate e.g. 0.8 = pay 80%), valid for days. */
    public Coupon addCoupon(Model.User user, String gname, BigDecimal rate, int days) {
        Coupon coupon = new Coupon();
        coupon.id = model.nextId();
        coupon.uid = user.uid;
        coupon.gname = gname;
        coupon.rate = rate;
        coupon.expdate = Model.now() + days * 86400L;
        coupons.add(coupon);
        return coupon;
    }

    /** "cny" and the coins that can be borrowed, in coin-list order. */
    List<String> currencies() {
        List<String> currencies = new ArrayList<>();
        currencies.add("cny");
        for (Model.Coin coin : model.coins) {
            if (coin.isloan == 1) {
                currencies.add(coin.coin);
            }
        }
        return currencies;
    }

    /** The currency of a coin id (0 = CNY), or null when it cannot be borrowed. */
    String currency(String coinId) {
        Model.Coin coin = model.coin(coinId);
        String currency = "0".equals(coinId) ? "cny" : coin == null ? null : coin.coin;
        return currencies().contains(currency) ? currency : null;
    }

    String coinId(String currency) {
        return "cny".equals(currency) ? "0" : String.valueOf(model.coin(currency).id);
    }

    /** Decimals of loan amounts and fees: CNY 2, a coin its loan decimals. */
    int decimals(String currency) {
        return "cny".equals(currency) ? 2 : model.coin(currency).loanDecimal;
    }

    /** The currency's offers with money left, lowest fee first. */
    List<Offer> offers(String currency) {
        List<Offer> list = new ArrayList<>();
        for (Offer offer : offers) {
            if (offer.currency.equals(currency) && offer.amountover.signum() > 0) {
                list.add(offer);
            }
        }
        list.sort(Comparator.comparing(o -> o.fee));
        return list;
    }

    /** Total assets (free + reserved) and loans of the user in CNY at last prices, as E30 counts them. */
    BigDecimal[] totals(Model.User user) {
        BigDecimal total = BigDecimal.ZERO, loan = BigDecimal.ZERO;
        for (String currency : AccountRoutes.currencies(model)) {
            total = total.add(model.valueCny(currency, Model.get(user.balance, currency).add(Model.get(user.reserved, currency))));
            loan = loan.add(model.valueCny(currency, Model.get(user.loan, currency)));
        }
        return new BigDecimal[]{total, loan};
    }

    BigDecimal netAssets(Model.User user) {
        BigDecimal[] totals = totals(user);
        return totals[0].subtract(totals[1]).setScale(2, RoundingMode.HALF_UP);
    }

    /** Total assets as a percentage of loans; 0 without loans. */
    BigDecimal ratio(Model.User user) {
        BigDecimal[] totals = totals(user);
        return totals[1].signum() == 0 ? BigDecimal.ZERO
                : totals[0].multiply(BigDecimal.valueOf(100)).divide(totals[1], 2, RoundingMode.HALF_UP);
    }

    /**
     * What the user may still borrow of a currency: the most that keeps total / loans at minRatio
     * or more (borrowed money adds to both), at most what the offers hold; CNY in whole yuan.
     */
    BigDecimal loanmax(Model.User user, String currency) {
        BigDecimal[] totals = totals(user);
        BigDecimal ratio = minRatio.movePointLeft(2);
        BigDecimal room = totals[0].subtract(totals[1].multiply(ratio)).divide(ratio.subtract(BigDecimal.ONE), 8, RoundingMode.DOWN);
        BigDecimal max = room.signum() <= 0 ? BigDecimal.ZERO : room.divide(model.valueCny(currency, BigDecimal.ONE), 8, RoundingMode.DOWN);
        BigDecimal offered = BigDecimal.ZERO;
        for (Offer offer : offers(currency)) {
            offered = offered.add(offer.amountover);
        }
        return max.min(offered).setScale("cny".equals(currency) ? 0 : decimals(currency), RoundingMode.DOWN);
    }

    /** Charges the daily fee for each started day not charged yet. */
    void accrue(Loan loan) {
        long days = (Model.now() - loan.created) / 86400 + 1;
        for (; loan.status == 0 && loan.feeDays < days; loan.feeDays++) {
            BigDecimal fee = loan.amountOver.multiply(loan.fee).movePointLeft(2).setScale(decimals(loan.currency), RoundingMode.UP);
            loan.feeTotal = loan.feeTotal.add(fee);
            loan.feeOver = loan.feeOver.add(fee);
        }
    }

    /** Lends amount from the offer at this fee: into the user's free balance and user.loan. */
    Loan borrow(Model.User user, String currency, BigDecimal fee, BigDecimal amount) {
        Offer offer = null;
        for (Offer o : offers(currency)) {
            if (o.fee.compareTo(fee) == 0) {
                offer = o;
                break;
            }
        }
        if (offer == null) {
            throw Call.fail("放贷利率已变化，请刷新后重试");
        }
        if (netAssets(user).compareTo(minNetAssets) < 0) {
            throw Call.fail("净资产不足" + Model.text(minNetAssets) + "元，暂不能借贷");
        }
        if (amount.compareTo(loanmax(user, currency)) > 0 || amount.compareTo(offer.amountover) > 0) {
            throw Call.fail("超过最大可借额度");
        }
        offer.amountover = offer.amountover.subtract(amount);
        model.credit(user, currency, amount);
        Model.add(user.loan, currency, amount);
        Loan loan = new Loan();
        loan.id = model.nextId();
        loan.uid = user.uid;
        loan.currency = currency;
        loan.offer = offer;
        loan.fee = offer.fee;
        loan.amount = amount;
        loan.amountOver = amount;
        loans.add(loan);
        accrue(loan);
        return loan;
    }

    /**
     * Repays up to amount from the free balance: the unpaid fee first (times the coupon's rate when
     * one is given, which is then used up), then principal, which goes back to the offer.
     */
    Repayment repay(Model.User user, Loan loan, BigDecimal amount, Coupon coupon) {
        accrue(loan);
        if (amount.compareTo(Model.get(user.balance, loan.currency)) > 0) {
            throw Call.fail("可用余额不足");
        }
        if (coupon != null) {
            BigDecimal discounted = loan.feeOver.multiply(coupon.rate).setScale(4, RoundingMode.UP);
            loan.feeTotal = loan.feeTotal.subtract(loan.feeOver.subtract(discounted));
            loan.feeOver = discounted;
            coupon.used = true;
        }
        BigDecimal fee = amount.min(loan.feeOver);
        BigDecimal capital = amount.subtract(fee).min(loan.amountOver);
        model.credit(user, loan.currency, fee.add(capital).negate());
        Model.add(user.loan, loan.currency, capital.negate());
        loan.offer.amountover = loan.offer.amountover.add(capital);
        loan.feeOver = loan.feeOver.subtract(fee);
        loan.amountOver = loan.amountOver.subtract(capital);
        if (loan.feeOver.signum() == 0 && loan.amountOver.signum() == 0) {
            loan.status = 1;
        }
        Repayment repayment = new Repayment();
        repayment.id = model.nextId();
        repayment.uid = user.uid;
        repayment.oid = loan.id;
        repayment.currency = loan.currency;
        repayment.capital = capital;
        repayment.fee = fee;
        repayments.add(repayment);
        return repayment;
    }

    /** The user's coupons that are neither used nor expired. */
    List<Coupon> coupons(Model.User user) {
        List<Coupon> list = new ArrayList<>();
        for (Coupon coupon : Money.mine(coupons, user)) {
            if (!coupon.used && coupon.expdate > Model.now()) {
                list.add(coupon);
            }
        }
        return list;
    }

    /** The setting that closes lending (E2 data.close = 1). */
    boolean closed() {
        return "1".equals(String.valueOf(((Map<?, ?>) model.config.get("loansetting")).get("close")));
    }
}
