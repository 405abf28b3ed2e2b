/*
 * Maps one page of deposit history: pageinfo carries the page bound and datas the rows, all of
 * whose values are text. An unfilled pageinfo leaves getPageinfo null.
 */
package com.obtanix.trade.bean;

import java.util.List;

/**
 * One page of coin deposits. created is Unix seconds; status is the Chinese status word
 * (处理中, 失败, 成功).
 */
public class CoinInBean {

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

        /**
         * Seconds, so java.util.Date needs it times 1000: 1500000000 becomes 1500000000000 ms.
         */
        private String created;
        private String number;
        private String confirm;
        /**
         * Text, so a match needs the exact Chinese word; any other value fits none of the three.
         */
        private String status;

        public String getCreated() {
            return created;
        }

        public String getNumber() {
            return number;
        }

        public String getConfirm() {
            return confirm;
        }

        public String getStatus() {
            return status;
        }
    }
}
