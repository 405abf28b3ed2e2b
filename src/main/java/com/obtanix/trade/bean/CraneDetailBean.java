/*
 * Maps one machine's response into data, split into a view part holding the descriptive fields and
 * running totals and a profits_count part holding the previous day's figures. Every value is text,
 * so totals must be parsed before arithmetic, and either part is null when not filled.
 */
package com.obtanix.trade.bean;

/**
 * One mining machine: its details and totals in data.view, yesterday's figures in
 * data.profits_count (oyp_ here, toyp_ in MyCraneBean). All values are text.
 */
public class CraneDetailBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private ViewBean view;
        private ProfitsCountBean profits_count;

        public ViewBean getView() {
            return view;
        }

        public ProfitsCountBean getProfits_count() {
            return profits_count;
        }
    }

    public static class ViewBean {

        private String name;
        private String model;
        private String price;
        private String created;
        /**
         * Text as sent; no unit or format is fixed here.
         */
        private String lock_time;
        private String total_profit;
        private String total_power;
        private String total_fix;

        public String getName() {
            return name;
        }

        public String getModel() {
            return model;
        }

        public String getPrice() {
            return price;
        }

        public String getCreated() {
            return created;
        }

        public String getLock_time() {
            return lock_time;
        }

        public String getTotal_profit() {
            return total_profit;
        }

        public String getTotal_power() {
            return total_power;
        }

        public String getTotal_fix() {
            return total_fix;
        }
    }

    public static class ProfitsCountBean {

        /**
         * The oyp_ prefix is the key used in this response; reading MyCraneBean's toyp_ keys with
         * this class would leave all three null.
         */
        private String oyp_profit;
        private String oyp_power;
        private String oyp_fix;

        public String getOyp_profit() {
            return oyp_profit;
        }

        public String getOyp_power() {
            return oyp_power;
        }

        public String getOyp_fix() {
            return oyp_fix;
        }
    }
}
