/*
 * Holds a status int, a msg string and a Data object. Data carries loan figures as doubles plus a
 * list of Trust entries, whose fee, coin, amount and amountover are kept as strings.
 */
package com.obtanix.trade.bean;

import java.util.List;

public class LoanBean {

    /**
     * Defaults to 0 when never set, so a 0 cannot distinguish an explicit value from a missing
     * one.
     */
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
     * Non-static inner class, so a new Data needs an enclosing LoanBean. Its five doubles default
     * to 0.0 and the trust list defaults to null.
     */
    public class Data {
        private double loan;
        private double na;
        private double ratio;
        private double totaltrust;
        /**
         * setTrust stores the given list reference without copying it; the field is null until
         * set.
         */
        private List<Trust> trust;
        private double loanmax;

        public void setLoanmax(double loanmax) {
            this.loanmax = loanmax;
        }

        public double getLoanmax() {
            return loanmax;
        }

        public void setTrust(List<Trust> trust) {
            this.trust = trust;
        }

        public List<Trust> getTrust() {
            return trust;
        }

        public void setTotaltrust(double totaltrust) {
            this.totaltrust = totaltrust;
        }

        public double getTotaltrust() {
            return totaltrust;
        }

        public void setLoan(double loan) {
            this.loan = loan;
        }

        public double getLoan() {
            return loan;
        }

        public void setRatio(double ratio) {
            this.ratio = ratio;
        }

        public double getRatio() {
            return ratio;
        }

        public void setNa(double na) {
            this.na = na;
        }

        public double getNa() {
            return na;
        }

    }

    /**
     * All four values are strings, so amounts and fees must be parsed before they are compared or
     * added.
     */
    public class Trust {
        private String fee;

        private String coin;

        private String amount;

        private String amountover;


        public void setFee(String fee) {
            this.fee = fee;
        }

        public String getFee() {
            return fee;
        }

        public void setCoin(String coin) {
            this.coin = coin;
        }

        public String getCoin() {
            return coin;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmountover(String amountover) {
            this.amountover = amountover;
        }

        public String getAmountover() {
            return amountover;
        }

    }

}
