/*
 * Keeps one model's in-memory money records: bank cards, Alipay accounts, saved wallets and
 * transfers, each tagged with its owner's uid, plus a deposit address per user and coin that is
 * made on first use. A transfer starts out waiting. confirm settles it and cancel undoes a waiting
 * withdrawal. freeze, confirm and cancel move a withdrawal's frozen amount into the user's
 * reserved balance and later back out, once each way, so the two balances stay consistent.
 */
package server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stands in for the exchange's records of money in and out (endpoints.md §2.6, §2.7): bank cards,
 * Alipay accounts, saved wallet addresses, each user's deposit addresses, the accounts deposits go
 * to, and the CNY and coin deposits and withdrawals. One per model, see {@link #of(Model)}; the
 * routes are in {@link MoneyRoutes}.
 */
public class Money {

    /** A record owned by one user. */
    public static class Owned {
        public int id, uid;
    }

    /**
     * A deposit or withdrawal of "cny" or a coin. Status 等待 until {@link #confirm} (成功) or a
     * cancel (已取消); a withdrawal holds its frozen amount in the user's reserved balance meanwhile.
     */
    public static class Transfer extends Owned {
        public String currency, status = "等待", msg = "", bank = "", account = "", accounttype = "", wallet = "", mobile = "";
        public boolean out;
        public int confirm;
        /** Amount asked (money or number), what arrives (pay), the fee, and what a withdrawal holds. */
        public BigDecimal amount, pay = BigDecimal.ZERO, fee = BigDecimal.ZERO, frozen = BigDecimal.ZERO;
        public long created = Model.now();
    }

    public static class BankCard extends Owned {
        public String bank, account, subbank, province, city;
    }

    public static class Alipay extends Owned {
        public String acnumber;
    }

    public static class Wallet extends Owned {
        public String coin, name, address;
        public int isAuth;
    }

    static final String SITE = "https://appapi.exchange.example";
    private static final String BASE58 = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";

    public final List<Transfer> transfers = new ArrayList<>();
    public final List<BankCard> cards = new ArrayList<>();
    public final List<Alipay> alipays = new ArrayList<>();
    public final List<Wallet> wallets = new ArrayList<>();
    /** Deposit address by "uid coin". */
    public final Map<String, String> addresses = new HashMap<>();
    /** The account bank transfers go to (E44) and the Alipay account payments go to (E45). */
    public final Map<String, Object> bankAccount = Call.map("bank", "中国工商银行", "name", "北京数字资产科技有限公司",
            "acnumber", "6222021001058866123", "subbank", "北京朝阳支行");
    public final Map<String, Object> alipayAccount = Call.map("account", "pay@exchange.example", "name", "北京数字资产科技有限公司",
            "time", "每天9:00-21:00", "qrcode", SITE + "/images/app/alipay/qrcode.png");

    private final Model model;
    private final Random random = new Random();

    Money(Model model) {
        this.model = model;
    }

    /** The money records of this model. */
    public static Money of(Model model) {
        return model.part(Money.class, () -> new Money(model));
    }

    /** The user's deposit address for a coin, made on first use. */
    public String address(Model.User user, Model.Coin coin) {
        return addresses.computeIfAbsent(user.uid + " " + coin.coin, key -> {
            StringBuilder address = new StringBuilder(coin.coin.equals("btc") ? "1" : coin.coin.substring(0, 1).toUpperCase());
            while (address.length() < 34) {
                address.append(BASE58.charAt(random.nextInt(BASE58.length())));
            }
            return address.toString();
        });
    }

    /** Coins arriving at a deposit address: a 成功 deposit record, the coins in the owner's free balance. */
    public Transfer receive(String address, BigDecimal number) {
        for (Map.Entry<String, String> entry : addresses.entrySet()) {
            if (entry.getValue().equals(address)) {
                String[] key = entry.getKey().split(" ");
                Transfer in = add(model.users.get(Integer.parseInt(key[0])), key[1], false, number);
                in.confirm = model.coin(key[1]).confirm;
                confirm(in.id);
                return in;
            }
        }
        throw new IllegalArgumentException("no deposit address " + address);
    }

    /**
     * Settles a waiting transfer as the back office would: a deposit is credited as sent
     * (pay = amount, into the free balance), a withdrawal leaves (its frozen amount is released).
     */
    public void confirm(int id) {
        for (Transfer t : transfers) {
            if (t.id == id && t.status.equals("等待")) {
                Model.User user = model.users.get(t.uid);
                if (t.out) {
                    Model.add(user.reserved, t.currency, t.frozen.negate());
                } else {
                    t.pay = t.amount;
                    model.credit(user, t.currency, t.amount);
                }
                t.status = "成功";
            }
        }
    }

    /** A new waiting transfer of the user's. */
    Transfer add(Model.User user, String currency, boolean out, BigDecimal amount) {
        Transfer t = new Transfer();
        t.id = model.nextId();
        t.uid = user.uid;
        t.currency = currency;
        t.out = out;
        t.amount = amount;
        transfers.add(t);
        return t;
    }

    /** Moves what a withdrawal holds from the user's free balance to reserved. */
    void freeze(Model.User user, Transfer t, BigDecimal frozen) {
        t.frozen = frozen;
        model.credit(user, t.currency, frozen.negate());
        Model.add(user.reserved, t.currency, frozen);
    }

    /** Cancels the user's waiting withdrawal and frees what it holds. */
    void cancel(Model.User user, String id) {
        Transfer t = find(transfers, user, id, "记录不存在");
        if (!t.out || !t.status.equals("等待")) {
            throw Call.fail("该记录已处理，不能取消");
        }
        Model.add(user.reserved, t.currency, t.frozen.negate());
        model.credit(user, t.currency, t.frozen);
        t.status = "已取消";
        t.msg = "用户取消";
    }

    /** The user's transfers of one currency and direction, newest first. */
    List<Transfer> list(Model.User user, String currency, boolean out) {
        List<Transfer> list = new ArrayList<>();
        for (int i = transfers.size() - 1; i >= 0; i--) {
            Transfer t = transfers.get(i);
            if (t.uid == user.uid && t.currency.equals(currency) && t.out == out) {
                list.add(t);
            }
        }
        return list;
    }

    /** The user's record with this id, or a fail with missing. */
    static <T extends Owned> T find(List<T> list, Model.User user, String id, String missing) {
        for (T item : list) {
            if (item.uid == user.uid && String.valueOf(item.id).equals(id)) {
                return item;
            }
        }
        throw Call.fail(missing);
    }

    /** The user's records of a list, in the order added. */
    static <T extends Owned> List<T> mine(List<T> list, Model.User user) {
        List<T> mine = new ArrayList<>();
        for (T item : list) {
            if (item.uid == user.uid) {
                mine.add(item);
            }
        }
        return mine;
    }
}
