/*
 * Maps one page of CNY withdrawals: pageinfo bounds the pages and datas holds the rows. Every row
 * value is text, amounts included, so they must be parsed before arithmetic, and an unfilled
 * pageinfo leaves getPageinfo null.
 */
package com.obtanix.trade.bean;

import java.util.List;

/**
 * One page of CNY withdrawals to bank cards. created is Unix seconds; status is the Chinese
 * status word (等待, 已取消, 成功); pay is the amount received.
 */
public class RmbOutBean {

    private PageinfoBean pageinfo;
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
         * bank and account describe the card paid to, with the same keys as BankListBean.
         */
        private String bank;
        private String account;
        private String created;
        private String money;
        private String pay;
        /**
         * Text, so a match needs the exact Chinese word; any other value fits none of the three.
         */
        private String status;
        private String msg;

        public String getId() {
            return id;
        }

        public String getBank() {
            return bank;
        }

        public String getAccount() {
            return account;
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

        public String getMsg() {
            return msg;
        }
    }
}
