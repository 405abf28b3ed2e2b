/*
 * Holds only the nested data object; both values inside are text, so money must be parsed before
 * any arithmetic.
 */
package com.obtanix.trade.bean;

/**
 * Answer to an Alipay recharge request: the amount to pay and the remark code to quote.
 */
public class AlipayRechargeNextBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String money;
        private String msg;

        public String getMoney() {
            return money;
        }

        public String getMsg() {
            return msg;
        }
    }
}
