/*
 * Holds one page of CNY deposit records: paging info that bounds further loads, plus the list of
 * rows. Nothing in the class sets a field, so each getter returns null, or 0 for mPageMax, until
 * something fills it. Every row field is text, so callers parse created, money and pay themselves.
 */
package com.obtanix.trade.bean;

import java.util.List;

/**
 * One page of CNY deposits. created is Unix seconds; status is the Chinese status word (等待,
 * 成功); bank 支付宝 marks an Alipay deposit, accounttype 在线支付 an online payment;
 * msg is the remark code.
 */
public class RmbRecordBean {

    private PageinfoBean pageinfo;
    /**
     * Null until filled, so callers check it before iterating.
     */
    private List<DatasBean> datas;

    public PageinfoBean getPageinfo() {
        return pageinfo;
    }

    public List<DatasBean> getDatas() {
        return datas;
    }

    /**
     * mPageMax is the last page, which bounds load-more.
     */
    public static class PageinfoBean {

        private int mPageMax;

        public int getMPageMax() {
            return mPageMax;
        }
    }

    public static class DatasBean {

        private String id;
        /**
         * Seconds, not the milliseconds that java.util.Date takes, so multiply by 1000 before
         * formatting.
         */
        private String created;
        private String money;
        private String pay;
        private String status;
        private String accounttype;
        private String bank;
        private String msg;

        public String getId() {
            return id;
        }

        public String getCreated() {
            return created;
        }

        public String getMoney() {
            return money;
        }

        public String getPay() {
            return pay;
        }

        public String getStatus() {
            return status;
        }

        public String getAccounttype() {
            return accounttype;
        }

        public String getBank() {
            return bank;
        }

        public String getMsg() {
            return msg;
        }
    }
}
