/*
 * Maps a response three objects deep, data then rmb then out, so reaching the settings takes
 * getData().getRmb().getOut(), and any level is null when not filled.
 */
package com.obtanix.trade.bean;

/**
 * CNY withdrawal settings from data.rmb.out: limits and minimum fee in whole yuan, the two fee
 * rates as fractions (0.005 = 0.5%), is_quick 1 when fast payout is offered.
 */
public class RateBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private RmbBean rmb;

        public RmbBean getRmb() {
            return rmb;
        }
    }

    public static class RmbBean {

        private OutBean out;

        public OutBean getOut() {
            return out;
        }
    }

    public static class OutBean {

        /**
         * An unfilled open or is_quick reads 0.
         */
        private int open;
        private int is_quick;
        private int max;
        private int min;
        private int minfee;
        /**
         * Fractions, so a 1000-yuan withdrawal at normal_rate 0.005 gives 5 yuan and at quick_rate
         * 0.01 gives 10, with minfee as the floor when the product is lower.
         */
        private double normal_rate;
        private double quick_rate;
        private String msg;

        public int getOpen() {
            return open;
        }

        public int getIs_quick() {
            return is_quick;
        }

        public int getMax() {
            return max;
        }

        public int getMin() {
            return min;
        }

        public int getMinfee() {
            return minfee;
        }

        public double getNormal_rate() {
            return normal_rate;
        }

        public double getQuick_rate() {
            return quick_rate;
        }

        public String getMsg() {
            return msg;
        }
    }
}
