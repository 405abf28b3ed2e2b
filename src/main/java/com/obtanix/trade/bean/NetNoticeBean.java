/*
 * Maps one page of site notices: pageinfo bounds the pages and datas holds the rows. Every row
 * value is text and reaches the caller as sent; an unfilled pageinfo leaves getPageinfo null.
 */
package com.obtanix.trade.bean;

import java.util.List;

/**
 * One page of site notices: title, Unix-seconds created, a summary (seod) and the page link.
 */
public class NetNoticeBean {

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

        private String title;
        private String created;
        private String seod;
        /**
         * Handed on as is; null when the notice has no link key.
         */
        private String link;

        public String getTitle() {
            return title;
        }

        public String getCreated() {
            return created;
        }

        public String getSeod() {
            return seod;
        }

        public String getLink() {
            return link;
        }
    }
}
