/*
 * Holds a paged list of order records together with a status code and a total. The outer class
 * only stores references. Its Pageinfo and Datas members are inner (non-static) classes, so
 * creating one by hand needs an existing RevokeBean, written as outer.new Datas(). Nothing here
 * checks that the size of datas agrees with total or with the paging values.
 */
package com.obtanix.trade.bean;

import java.util.List;

public class RevokeBean {

    private Pageinfo pageinfo;
    private int status;
    /**
     * total is text rather than a number, so a reader must parse it before comparing it with
     * datas.size().
     */
    private String total;
    /**
     * setDatas keeps the caller's list reference as is, and the field stays null when never set.
     */
    private List<Datas> datas;

    public Pageinfo getPageinfo() {
        return pageinfo;
    }

    public void setPageinfo(Pageinfo pageinfo) {
        this.pageinfo = pageinfo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public List<Datas> getDatas() {
        return datas;
    }

    public void setDatas(List<Datas> datas) {
        this.datas = datas;
    }

    /**
     * The fields and accessors mirror MyCraneBean's PageinfoBean, including the String mCnt and
     * the getMPage-style names. This class, however, is an inner class, so its instances are tied
     * to an enclosing RevokeBean.
     */
    public class Pageinfo {

        private int mPage;
        private int mPagesize;
        private int mPageMax;
        private String mCnt;

        public int getMPage() {
            return mPage;
        }

        public void setMPage(int mPage) {
            this.mPage = mPage;
        }

        public int getMPagesize() {
            return mPagesize;
        }

        public void setMPagesize(int mPagesize) {
            this.mPagesize = mPagesize;
        }

        public int getMPageMax() {
            return mPageMax;
        }

        public void setMPageMax(int mPageMax) {
            this.mPageMax = mPageMax;
        }

        public String getMCnt() {
            return mCnt;
        }

        public void setMCnt(String mCnt) {
            this.mCnt = mCnt;
        }
    }

    /**
     * Each record keeps its quantities as text, while price alone is numeric.
     */
    public class Datas {

        private String id;
        private String created;
        private String coin;
        private String flag;
        /**
         * double, so it reads 0.0 when absent; a price of zero is indistinguishable from a missing
         * one.
         */
        private double price;
        private String trigger;
        private String opt;
        private String number;
        private String numberover;
        /**
         * This per-record status is a String, while RevokeBean.status is an int, so the two cannot
         * be compared directly.
         */
        private String status;
        private String market;
        private String turnover;
        private String type;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCreated() {
            return created;
        }

        public void setCreated(String created) {
            this.created = created;
        }

        public String getCoin() {
            return coin;
        }

        public void setCoin(String coin) {
            this.coin = coin;
        }

        public String getFlag() {
            return flag;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public String getTrigger() {
            return trigger;
        }

        public void setTrigger(String trigger) {
            this.trigger = trigger;
        }

        public String getOpt() {
            return opt;
        }

        public void setOpt(String opt) {
            this.opt = opt;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getNumberover() {
            return numberover;
        }

        public void setNumberover(String numberover) {
            this.numberover = numberover;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getMarket() {
            return market;
        }

        public void setMarket(String market) {
            this.market = market;
        }

        public String getTurnover() {
            return turnover;
        }

        public void setTurnover(String turnover) {
            this.turnover = turnover;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

}
