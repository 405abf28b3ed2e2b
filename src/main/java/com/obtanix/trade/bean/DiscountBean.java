/*
 * Maps a top-level list of coupons, every value of each kept as text.
 */
package com.obtanix.trade.bean;

import java.util.List;

/**
 * Coupons usable on a loan repayment. rate is the multiplier applied to the unpaid fee.
 */
public class DiscountBean {

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data {

        private String id;
        private String discount;
        private String gname;
        /**
         * Text as sent, not parsed into a date here.
         */
        private String expdate;
        /**
         * Text multiplier: rate "0.8" on an unpaid fee of 10 gives 8.
         */
        private String rate;

        public String getId() {
            return id;
        }

        public String getDiscount() {
            return discount;
        }

        public String getGname() {
            return gname;
        }

        public String getExpdate() {
            return expdate;
        }

        public String getRate() {
            return rate;
        }
    }
}
