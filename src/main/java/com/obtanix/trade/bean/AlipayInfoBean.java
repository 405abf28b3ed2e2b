/*
 * Wraps the parsed response in one nested data object whose four text fields are only read through
 * getters.
 */
package com.obtanix.trade.bean;

/**
 * The receiving Alipay account shown for a recharge: account, holder name, service time and the
 * QR code image URL.
 */
public class AlipayInfoBean {

    /**
     * Null when not filled, so callers must check it before reading the account.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String account;
        private String name;
        private String time;
        private String qrcode;

        public String getAccount() {
            return account;
        }

        public String getName() {
            return name;
        }

        public String getTime() {
            return time;
        }

        public String getQrcode() {
            return qrcode;
        }
    }
}
