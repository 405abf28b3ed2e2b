/*
 * Wraps a single splash advert in a data field. Its image URL, target url and title are read only
 * through getters and stay null until filled.
 */
package com.obtanix.trade.bean;

/**
 * Splash advert: one image URL, the page it opens and that page's title.
 */
public class SplashBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String images;
        private String url;
        private String title;

        public String getImages() {
            return images;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }
    }
}
