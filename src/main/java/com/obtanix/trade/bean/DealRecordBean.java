/*
 * Maps one page of trade history: pageinfo bounds the pages and datas holds the rows, with every
 * row value kept as text.
 */
package com.obtanix.trade.bean;

import java.util.List;

/**
 * One page of the user's trades. Unlike RevokeBean, price stays text so it can go straight into
 * BigDecimal. opt "3" marks a fee row; type is "1" normal, "2" planned, "3" forced close.
 */
public class DealRecordBean {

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

        private String created;
        private String flag;
        /**
         * Text, so "1" and "01" are different values.
         */
        private String type;
        /**
         * A BigDecimal built from the text keeps its exact digits, e.g. "0.1" stays 0.1, which a
         * double cannot hold exactly.
         */
        private String price;
        private String number;
        /**
         * Also text; any value other than "3" marks an ordinary trade row.
         */
        private String opt;

        public String getCreated() {
            return created;
        }

        public String getFlag() {
            return flag;
        }

        public String getType() {
            return type;
        }

        public String getPrice() {
            return price;
        }

        public String getNumber() {
            return number;
        }

        public String getOpt() {
            return opt;
        }
    }
}
