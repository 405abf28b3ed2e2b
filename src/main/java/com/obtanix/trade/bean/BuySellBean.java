/*
 * Holds a last value plus a Trusts object that groups two lists, buy and sale. Each entry in
 * either list carries a p and an n string, and plain getters and setters pass the values in and
 * out.
 */
package com.obtanix.trade.bean;

import java.util.List;

public class BuySellBean {

    private String last;

    private Trusts trusts;

    public void setLast(String last) {
        this.last = last;
    }

    public String getLast() {
        return last;
    }

    public void setTrusts(Trusts trusts) {
        this.trusts = trusts;
    }

    public Trusts getTrusts() {
        return trusts;
    }

    /**
     * Sale, Buy and Trusts are non-static inner classes, so creating one with new needs an
     * enclosing BuySellBean instance.
     */
    public class Sale {
        private String p;
        private String n;

        public void setP(String p) {
            this.p = p;
        }

        public String getP() {
            return p;
        }

        public void setN(String n) {
            this.n = n;
        }

        public String getN() {
            return n;
        }

    }

    public class Buy {
        private String p;
        private String n;

        public void setP(String p) {
            this.p = p;
        }

        public String getP() {
            return p;
        }

        public void setN(String n) {
            this.n = n;
        }

        public String getN() {
            return n;
        }

    }

    public class Trusts {
        /**
         * Both lists are null until set. The setter stores the caller's list reference itself
         * rather than a copy.
         */
        private List<Buy> buy;

        private List<Sale> sale;

        public void setBuy(List<Buy> buy) {
            this.buy = buy;
        }

        public List<Buy> getBuy() {
            return buy;
        }

        public void setSale(List<Sale> sale) {
            this.sale = sale;
        }

        public List<Sale> getSale() {
            return sale;
        }

    }


}
