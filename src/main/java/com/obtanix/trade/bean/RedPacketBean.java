/*
 * Maps one page of redeemed cards: pageinfo bounds the pages and datas holds the rows, every value
 * text. An unfilled pageinfo leaves getPageinfo null.
 */
package com.obtanix.trade.bean;

import java.util.List;

/**
 * One page of redeemed recharge cards. money "0" means the card paid coinnum of coin instead;
 * updated is Unix seconds.
 */
public class RedPacketBean {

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

        private String updated;
        /**
         * Text, so the test is against the string "0"; "0.00" would not be taken as zero.
         */
        private String money;
        /**
         * Text quantity of the coin named in coin.
         */
        private String coinnum;
        private String coin;

        public String getUpdated() {
            return updated;
        }

        public String getMoney() {
            return money;
        }

        public String getCoinnum() {
            return coinnum;
        }

        public String getCoin() {
            return coin;
        }
    }
}
