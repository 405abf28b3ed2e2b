/*
 * Maps the coin list response onto a top-level list of DataBean entries, each with nested loan and
 * decimal settings. Nothing is computed here: the getters return what was filled in, and an
 * unfilled int reads 0 while an unfilled string or nested object stays null.
 */
package com.obtanix.trade.bean;

import java.util.List;

/**
 * The coin list: per coin its id, code, sign, name, loan settings, decimal places and logos.
 */
public class AllCoinBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Numeric id, while most other beans keep ids as text.
         */
        private int id;
        private String coin;
        private String sign;
        private String name;
        private LoanBean loan;
        private DecimalBean decimal;
        private String small_logo_url;
        private String big_logo_url;

        public int getId() {
            return id;
        }

        public String getCoin() {
            return coin;
        }

        public String getSign() {
            return sign;
        }

        public String getName() {
            return name;
        }

        public LoanBean getLoan() {
            return loan;
        }

        public DecimalBean getDecimal() {
            return decimal;
        }

        public String getSmall_logo_url() {
            return small_logo_url;
        }

        public String getBig_logo_url() {
            return big_logo_url;
        }

        /**
         * isloan is 1 when the coin can be borrowed; min is the smallest loan and decimal its
         * decimal places.
         */
        public static class LoanBean {

            private int isloan;
            /**
             * A double, so a minimum such as 0.1 is held as its nearest binary value; formatting
             * it to this loan's decimal places shows it as sent.
             */
            private double min;
            private int decimal;

            public int getIsloan() {
                return isloan;
            }

            public double getMin() {
                return min;
            }

            public int getDecimal() {
                return decimal;
            }
        }

        /**
         * Decimal places shown for the coin's price and for its quantity.
         */
        public static class DecimalBean {

            /**
             * Counts of digits after the point, e.g. price 2 shows 1234.5 as 1234.50.
             */
            private int price;
            private int number;

            public int getPrice() {
                return price;
            }

            public int getNumber() {
                return number;
            }
        }
    }
}
