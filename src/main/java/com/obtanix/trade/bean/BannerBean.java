/*
 * Maps the banner response onto a list of Images entries; the getters only return what was filled
 * in.
 */
package com.obtanix.trade.bean;

import java.util.List;

/**
 * Home page banners: the list is at the top level, each with an int id, an image URL and the page
 * a tap opens.
 */
public class BannerBean {

    private List<Images> images;

    public List<Images> getImages() {
        return images;
    }

    public static class Images {

        /**
         * The only int id among these banner fields; an unfilled id reads 0.
         */
        private int id;
        private String image;
        private String web_url;

        public int getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public String getWeb_url() {
            return web_url;
        }
    }
}
