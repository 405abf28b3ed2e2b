/*
 * Stores one account snapshot: identity details, security flags, and per-currency balance,
 * reserved and loan amounts, plus a nested Ga holder of settings. Each setter assigns a field and
 * each getter returns it, with no checks or derived values. The totals are stored as received and
 * are not summed from the per-currency fields. Ga is an inner class, so it can only be built
 * against an existing UserBalanceBean.
 */
package com.obtanix.trade.bean;

public class UserBalanceBean {

    /**
     * The int flags (moflag, nameauth, vip, pwdtrade, status, pwdok, actype) all read 0 when
     * unset, so an unset flag looks the same as an explicit 0.
     */
    private int moflag;
    private String vtype;
    /**
     * Currencies follow a balance, reserved and loan pattern for btc, ltc, doge and ybc. cny has
     * balance and reserved, but its loan is held in rmb_loan, so code that builds field names from
     * a currency code will not find a cny_loan field.
     */
    private double btc_reserved;
    private String name;
    private double total_loan;
    private double doge_loan;
    private double cny_reserved;
    private int nameauth;
    private int vip;
    /**
     * Null until setGa runs; reads through getGa().getOpen() need a null check first.
     */
    private Ga ga;
    private double na;
    private int pwdtrade;
    private int status;
    private double ybc_loan;
    private String email;
    /**
     * total and total_loan come in as values of their own; changing a per-currency field through
     * its setter leaves them untouched.
     */
    private double total;
    private String idcard;
    private double ltc_loan;
    private String mobile;
    private double ltc_reserved;
    private double btc_loan;
    private double doge_balance;
    private double rmb_loan;
    private double doge_reserved;
    private double ybc_balance;
    private double ltc_balance;
    private double cny_balance;
    private double btc_balance;
    private int uid;
    private int pwdok;
    private double ybc_reserved;
    private int actype;
    /**
     * Time of the real-name verification, Unix seconds as text.
     */
    private String verifytime;

    public int getPwdok() {
        return pwdok;
    }

    public void setPwdok(int pwdok) {
        this.pwdok = pwdok;
    }

    public Ga getGa() {
        return ga;
    }

    public void setGa(Ga ga) {
        this.ga = ga;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getUid() {
        return uid;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public int getVip() {
        return vip;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setPwdtrade(int pwdtrade) {
        this.pwdtrade = pwdtrade;
    }

    public int getPwdtrade() {
        return pwdtrade;
    }

    public void setCny_balance(double cny_balance) {
        this.cny_balance = cny_balance;
    }

    public double getCny_balance() {
        return cny_balance;
    }

    public void setBtc_balance(double btc_balance) {
        this.btc_balance = btc_balance;
    }

    public double getBtc_balance() {
        return btc_balance;
    }

    public void setLtc_balance(double ltc_balance) {
        this.ltc_balance = ltc_balance;
    }

    public double getLtc_balance() {
        return ltc_balance;
    }

    public void setDoge_balance(double doge_balance) {
        this.doge_balance = doge_balance;
    }

    public double getDoge_balance() {
        return doge_balance;
    }

    public void setYbc_balance(double ybc_balance) {
        this.ybc_balance = ybc_balance;
    }

    public double getYbc_balance() {
        return ybc_balance;
    }

    public void setCny_reserved(double cny_reserved) {
        this.cny_reserved = cny_reserved;
    }

    public double getCny_reserved() {
        return cny_reserved;
    }

    public void setBtc_reserved(double btc_reserved) {
        this.btc_reserved = btc_reserved;
    }

    public double getBtc_reserved() {
        return btc_reserved;
    }

    public void setLtc_reserved(double ltc_reserved) {
        this.ltc_reserved = ltc_reserved;
    }

    public double getLtc_reserved() {
        return ltc_reserved;
    }

    public void setDoge_reserved(double doge_reserved) {
        this.doge_reserved = doge_reserved;
    }

    public double getDoge_reserved() {
        return doge_reserved;
    }

    public void setYbc_reserved(double ybc_reserved) {
        this.ybc_reserved = ybc_reserved;
    }

    public double getYbc_reserved() {
        return ybc_reserved;
    }

    public void setBtc_loan(double btc_loan) {
        this.btc_loan = btc_loan;
    }

    public double getBtc_loan() {
        return btc_loan;
    }

    public void setLtc_loan(double ltc_loan) {
        this.ltc_loan = ltc_loan;
    }

    public double getLtc_loan() {
        return ltc_loan;
    }

    public void setYbc_loan(double ybc_loan) {
        this.ybc_loan = ybc_loan;
    }

    public double getYbc_loan() {
        return ybc_loan;
    }

    public void setDoge_loan(double doge_loan) {
        this.doge_loan = doge_loan;
    }

    public double getDoge_loan() {
        return doge_loan;
    }

    public void setRmb_loan(double rmb_loan) {
        this.rmb_loan = rmb_loan;
    }

    public double getRmb_loan() {
        return rmb_loan;
    }

    public void setTotal_loan(double total_loan) {
        this.total_loan = total_loan;
    }

    public double getTotal_loan() {
        return total_loan;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getTotal() {
        return total;
    }

    public void setNa(double na) {
        this.na = na;
    }

    public double getNa() {
        return na;
    }

    public void setNameauth(int nameauth) {
        this.nameauth = nameauth;
    }

    public int getNameauth() {
        return nameauth;
    }

    public void setMoflag(int moflag) {
        this.moflag = moflag;
    }

    public int getMoflag() {
        return moflag;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setVtype(String vtype) {
        this.vtype = vtype;
    }

    public String getVtype() {
        return vtype;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }

    public void setActype(int actype) {
        this.actype = actype;
    }

    public int getActype() {
        return actype;
    }

    /**
     * Getter only: nothing in this class assigns verifytime, so through the accessors shown it
     * stays null unless filled by some means other than a setter.
     */
    public String getVerifytime() {
        return verifytime;
    }

    /**
     * Holds four String settings and one int. As an inner class, each instance keeps a reference
     * to the UserBalanceBean it was created from.
     */
    public class Ga {
        private String open;
        private String login;
        private String trust;
        private String out;
        /**
         * isset is an int defaulting to 0, while open, login, trust and out are Strings defaulting
         * to null. Callers test the two groups differently: against 0 for isset, and against null
         * or text values for the rest.
         */
        private int isset;

        public void setOpen(String open) {
            this.open = open;
        }

        public String getOpen() {
            return open;
        }

        public void setLogin(String login) {
            this.login = login;
        }

        public String getLogin() {
            return login;
        }

        public void setTrust(String trust) {
            this.trust = trust;
        }

        public String getTrust() {
            return trust;
        }

        public void setOut(String out) {
            this.out = out;
        }

        public String getOut() {
            return out;
        }

        public void setIsset(int isset) {
            this.isset = isset;
        }

        public int getIsset() {
            return isset;
        }
    }
}
