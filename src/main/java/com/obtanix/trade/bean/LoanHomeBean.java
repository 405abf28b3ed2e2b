/*
 * Holds a status, a msg and a Data object. Data keeps na as a double, ratio as a float, a list of
 * Trusts and two raw Maps, loanout and loanmax. The nested Loanmax and Loanout classes each carry
 * rmb, btc, ltc, ybc and doge as doubles, while Trusts carries amountover, coin and fee as
 * strings.
 */
package com.obtanix.trade.bean;

import java.util.List;
import java.util.Map;

public class LoanHomeBean {
    private int status;

    private String msg;

    private Data data;

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public Data getData() {
        return data;
    }

    /**
     * Non-static inner class, as are Trusts, Loanmax and Loanout, so each needs an enclosing
     * LoanHomeBean instance to be created with new.
     */
    public class Data {
        private double na;

        /**
         * A float here, unlike the double ratio in LoanBean.Data, so values beyond about seven
         * significant digits lose precision.
         */
        private float ratio;

        private List<Trusts> trusts;

        /**
         * Raw Map: get returns Object, so readers must cast keys and values themselves, and the
         * compiler checks nothing about them.
         */
        private Map loanout;

        /**
         * The same raw-Map rule as loanout applies here.
         */
        private Map loanmax;

        public void setNa(double na) {
            this.na = na;
        }

        public double getNa() {
            return na;
        }

        public void setRatio(float ratio) {
            this.ratio = ratio;
        }

        public float getRatio() {
            return ratio;
        }

        public void setTrusts(List<Trusts> trusts) {
            this.trusts = trusts;
        }

        public List<Trusts> getTrusts() {
            return trusts;
        }

        public void setLoanout(Map loanout) {
            this.loanout = loanout;
        }

        public Map getLoanout() {
            return loanout;
        }

        public void setLoanmax(Map loanmax) {
            this.loanmax = loanmax;
        }

        public Map getLoanmax() {
            return loanmax;
        }

    }

    /**
     * Like LoanBean.Trust but without an amount field; all three values are strings and are null
     * until set.
     */
    public class Trusts {
        private String amountover;

        private String coin;

        private String fee;

        public String getCoin() {
            return coin;
        }

        public void setCoin(String coin) {
            this.coin = coin;
        }

        public void setFee(String fee) {
            this.fee = fee;
        }

        public String getFee() {
            return fee;
        }

        public void setAmountover(String amountover) {
            this.amountover = amountover;
        }

        public String getAmountover() {
            return amountover;
        }

    }

    /**
     * Holds five doubles, one each for rmb, btc, ltc, ybc and doge, each 0.0 until its setter is
     * called. Its accessors appear in a different order than in Loanout but cover the same fields.
     */
    public class Loanmax {
        private double rmb;

        private double btc;

        private double ltc;

        private double ybc;

        private double doge;

        public double getRmb() {
            return rmb;
        }

        public void setRmb(double rmb) {
            this.rmb = rmb;
        }

        public void setBtc(double btc) {
            this.btc = btc;
        }

        public double getBtc() {
            return btc;
        }

        public void setLtc(double ltc) {
            this.ltc = ltc;
        }

        public double getLtc() {
            return ltc;
        }

        public void setYbc(double ybc) {
            this.ybc = ybc;
        }

        public double getYbc() {
            return ybc;
        }

        public void setDoge(double doge) {
            this.doge = doge;
        }

        public double getDoge() {
            return doge;
        }

    }

    /**
     * Holds the same five doubles as Loanmax, with the same 0.0 defaults.
     */
    public class Loanout {
        private double rmb;

        private double btc;

        private double ltc;

        private double ybc;

        private double doge;

        public double getRmb() {
            return rmb;
        }

        public void setRmb(double rmb) {
            this.rmb = rmb;
        }

        public double getBtc() {
            return btc;
        }

        public void setBtc(double btc) {
            this.btc = btc;
        }

        public double getLtc() {
            return ltc;
        }

        public void setLtc(double ltc) {
            this.ltc = ltc;
        }

        public double getYbc() {
            return ybc;
        }

        public void setYbc(double ybc) {
            this.ybc = ybc;
        }

        public double getDoge() {
            return doge;
        }

        public void setDoge(double doge) {
            this.doge = doge;
        }

    }

}
