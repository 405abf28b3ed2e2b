/*
 * Maps a top-level list of alarms, each with a text id; max and min are text, so comparing either
 * with "0" is an exact string match, where "0.00" would differ.
 */
package com.obtanix.trade.bean;

import java.util.List;

/**
 * Price alarms the server holds for one coin. Of max and min, the one that is not "0" is the
 * alarm price.
 */
public class ClockServerBean {

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data {

        private String id;
        private String max;
        private String min;

        public String getId() {
            return id;
        }

        public String getMax() {
            return max;
        }

        public String getMin() {
            return min;
        }
    }
}
