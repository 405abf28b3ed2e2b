/*
 * Maps a response nested two levels, out and then fee. Only open is numeric, so an unfilled open
 * reads 0, not 1; every other value is text and stays null when not filled.
 */
package com.obtanix.trade.bean;

/**
 * One coin's withdrawal settings: open is 1 when the received amount is shown; min, the notice
 * and the fee parts (fixed, rate, min) stay text.
 */
public class CoinRateBean {

    private OutBean out;

    public OutBean getOut() {
        return out;
    }

    public static class OutBean {

        private int open;
        private String msg;
        private String min;
        private String notice_msg;
        private FeeBean fee;

        public int getOpen() {
            return open;
        }

        public String getMsg() {
            return msg;
        }

        public String getMin() {
            return min;
        }

        public String getNotice_msg() {
            return notice_msg;
        }

        public FeeBean getFee() {
            return fee;
        }
    }

    public static class FeeBean {

        /**
         * All three fee parts are text, e.g. fixed "0.001", rate "0.01" and min "0.005", and must
         * be parsed before any fee is worked out from them.
         */
        private String fixed;
        private String rate;
        private String min;

        public String getFixed() {
            return fixed;
        }

        public String getRate() {
            return rate;
        }

        public String getMin() {
            return min;
        }
    }
}
