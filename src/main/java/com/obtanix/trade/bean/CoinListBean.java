/*
 * Serializable holder of figures for four coins, btc, ltc, doge and ybc, each kept in its own
 * nested class. The four nested classes share the same six fields: last, max, min and deal as
 * strings, and sum and trends as doubles. Code that reads one coin therefore reads the others the
 * same way. Each coin object is null until its setter runs, and toString lists all four.
 */
package com.obtanix.trade.bean;

import java.io.Serializable;

/**
 * Every nested coin class also implements Serializable; a field of a non-serializable type would
 * make writing out the whole object throw NotSerializableException.
 */
public class CoinListBean implements Serializable {

    /**
     * Each of the four coin fields is null until its setter runs, so callers reading a coin should
     * check for that.
     */
    private Btc btc;

    private Ltc ltc;

    private Doge doge;

    private Ybc ybc;

    public void setBtc(Btc btc) {
        this.btc = btc;
    }

    public Btc getBtc() {
        return btc;
    }

    public void setLtc(Ltc ltc) {
        this.ltc = ltc;
    }

    public Ltc getLtc() {
        return ltc;
    }

    public void setDoge(Doge doge) {
        this.doge = doge;
    }

    public Doge getDoge() {
        return doge;
    }

    public void setYbc(Ybc ybc) {
        this.ybc = ybc;
    }

    public Ybc getYbc() {
        return ybc;
    }


    /**
     * Non-static inner class: each instance keeps a hidden reference to its CoinListBean, which is
     * serialized along with it, and creating one with new needs an enclosing instance.
     */
    public class Ybc implements Serializable {
        private String last;
        private String max;
        /**
         * sum and trends are doubles that default to 0.0 while the text fields default to null, so
         * an unset coin reads as zero in these two fields rather than as missing.
         */
        private double sum;
        private String min;
        private double trends;
        private String deal;

        public void setLast(String last) {
            this.last = last;
        }

        public String getLast() {
            return last;
        }

        public void setMax(String max) {
            this.max = max;
        }

        public String getMax() {
            return max;
        }

        public void setSum(double sum) {
            this.sum = sum;
        }

        public double getSum() {
            return sum;
        }

        public void setMin(String min) {
            this.min = min;
        }

        public String getMin() {
            return min;
        }

        public void setTrends(double trends) {
            this.trends = trends;
        }

        public double getTrends() {
            return trends;
        }

        public void setDeal(String deal) {
            this.deal = deal;
        }

        public String getDeal() {
            return deal;
        }

    }

    /**
     * Follows the same fields and inner-class rules as Ybc.
     */
    public class Doge implements Serializable {
        private String last;
        private String max;
        private double sum;
        private String min;
        private double trends;
        private String deal;

        public void setLast(String last) {
            this.last = last;
        }

        public String getLast() {
            return last;
        }

        public void setMax(String max) {
            this.max = max;
        }

        public String getMax() {
            return max;
        }

        public void setSum(double sum) {
            this.sum = sum;
        }

        public double getSum() {
            return sum;
        }

        public void setMin(String min) {
            this.min = min;
        }

        public String getMin() {
            return min;
        }

        public void setTrends(double trends) {
            this.trends = trends;
        }

        public double getTrends() {
            return trends;
        }

        public void setDeal(String deal) {
            this.deal = deal;
        }

        public String getDeal() {
            return deal;
        }

    }

    /**
     * Same shape again; only the CoinListBean field that holds an instance tells the coins apart.
     */
    public class Ltc implements Serializable {
        private String last;
        private String max;
        private double sum;
        private String min;
        private double trends;
        private String deal;

        public void setLast(String last) {
            this.last = last;
        }

        public String getLast() {
            return last;
        }

        public void setMax(String max) {
            this.max = max;
        }

        public String getMax() {
            return max;
        }

        public void setSum(double sum) {
            this.sum = sum;
        }

        public double getSum() {
            return sum;
        }

        public void setMin(String min) {
            this.min = min;
        }

        public String getMin() {
            return min;
        }

        public void setTrends(double trends) {
            this.trends = trends;
        }

        public double getTrends() {
            return trends;
        }

        public void setDeal(String deal) {
            this.deal = deal;
        }

        public String getDeal() {
            return deal;
        }

    }

    /**
     * Same shape as the others; getBtc returns null until setBtc is called.
     */
    public class Btc implements Serializable {
        private String last;
        private String max;
        private double sum;
        private String min;
        private double trends;
        private String deal;

        public void setLast(String last) {
            this.last = last;
        }

        public String getLast() {
            return last;
        }

        public void setMax(String max) {
            this.max = max;
        }

        public String getMax() {
            return max;
        }

        public void setSum(double sum) {
            this.sum = sum;
        }

        public double getSum() {
            return sum;
        }

        public void setMin(String min) {
            this.min = min;
        }

        public String getMin() {
            return min;
        }

        public void setTrends(double trends) {
            this.trends = trends;
        }

        public double getTrends() {
            return trends;
        }

        public void setDeal(String deal) {
            this.deal = deal;
        }

        public String getDeal() {
            return deal;
        }

    }

    /**
     * The nested classes do not override toString, so each set coin prints as its class name and a
     * hash code and an unset one prints as null; the figures themselves never appear in the
     * output.
     */
    @Override
    public String toString() {
        return "CoinListBean{" +
                "btc=" + btc +
                ", ltc=" + ltc +
                ", doge=" + doge +
                ", ybc=" + ybc +
                '}';
    }
}
