/*
 * Holds one page of the user's prizes: paging info that caps load-more, plus rows of prize name,
 * creation time, expiry and status. All of these stay null or 0 until filled, since no setters
 * exist.
 */
package com.obtanix.trade.bean;

import java.util.List;

/**
 * One page of the user's prizes. created and expdate are Unix seconds (expdate "0" = no expiry);
 * status is a numeric code as text.
 */
public class WePrizeBean {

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

        private String gname;
        private String created;
        /**
         * Compare with the text "0" before converting. Otherwise a no-expiry prize would format as
         * the 1970 epoch.
         */
        private String expdate;
        private String status;

        public String getGname() {
            return gname;
        }

        public String getCreated() {
            return created;
        }

        public String getExpdate() {
            return expdate;
        }

        public String getStatus() {
            return status;
        }
    }
}
