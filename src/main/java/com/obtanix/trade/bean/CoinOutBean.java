/*
 * Maps one page of coin withdrawal history: pageinfo carries the page bound and datas the rows.
 * Every row value is text, including id, and an unfilled pageinfo leaves getPageinfo null.
 */
package com.obtanix.trade.bean;

import java.util.List;

/**
 * One page of coin withdrawals. created is Unix seconds; status is the Chinese status word
 * (等待, 确认中, 已取消, 成功); pay and number are amounts as text.
 */
public class CoinOutBean {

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
        private String created;
        private String wallet;
        /**
         * Text, so a match needs the exact Chinese word; any other value fits none of the four.
         */
        private String status;
        /**
         * Text amounts: "1.50" and "1.5" differ as strings and only match once parsed to numbers.
         */
        private String pay;
        private String number;

        public String getId() {
            return id;
        }

        public String getCreated() {
            return created;
        }

        public String getWallet() {
            return wallet;
        }

        public String getStatus() {
            return status;
        }

        public String getPay() {
            return pay;
        }

        public String getNumber() {
            return number;
        }
    }
}
