/*
 * Maps one coin's market response into three parts read separately: ticker, trusts and order. The
 * order book type comes from BuySellBean, so a change there changes how this response is read too,
 * and any part is null when not filled.
 */
package com.obtanix.trade.bean;

import java.util.List;

/**
 * One coin's market page: the ticker, the order book (the same trusts shape as BuySellBean) and
 * the latest trades in order.d. All values are text.
 */
public class MarketBean {

    private TickerBean ticker;
    /**
     * Typed as BuySellBean.Trusts so one order-book reader can serve both responses.
     */
    private BuySellBean.Trusts trusts;
    private OrderBean order;

    public TickerBean getTicker() {
        return ticker;
    }

    public BuySellBean.Trusts getTrusts() {
        return trusts;
    }

    public OrderBean getOrder() {
        return order;
    }

    public static class TickerBean {

        private String last;
        private String max;
        private String min;
        private String deal;
        private String sum;

        public String getLast() {
            return last;
        }

        public String getMax() {
            return max;
        }

        public String getMin() {
            return min;
        }

        public String getDeal() {
            return deal;
        }

        public String getSum() {
            return sum;
        }
    }

    public static class OrderBean {

        /**
         * Null when order has no d key.
         */
        private List<DBean> d;

        public List<DBean> getD() {
            return d;
        }

        /**
         * One trade: s is "buy" or "sell", t the time of day, p the price, n the quantity.
         */
        public static class DBean {

            /**
             * Single-letter keys; renaming a field to something longer would stop it matching its
             * key.
             */
            private String s;
            private String t;
            private String p;
            private String n;

            public String getS() {
                return s;
            }

            public String getT() {
                return t;
            }

            public String getP() {
                return p;
            }

            public String getN() {
                return n;
            }
        }
    }
}
