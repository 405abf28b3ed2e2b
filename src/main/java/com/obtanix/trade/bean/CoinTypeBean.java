/*
 * Holds one coin's list entry behind getters only; the loan object is nested and stays null when
 * not filled, so getLoan().getIsloan() needs a check first.
 */
package com.obtanix.trade.bean;

import java.io.Serializable;

/**
 * One entry of the cached coin list. It travels in a fragment's arguments Bundle, so it and its
 * nested loan object are Serializable.
 */
public class CoinTypeBean implements Serializable {

    private int id;
    private String coin;
    private String sign;
    private String name;
    /**
     * An unfilled value reads 0.
     */
    private int confirm;
    private LoanBean loan;
    private String small_logo_url;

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

    /**
     * Confirmations a deposit needs.
     */
    public int getConfirm() {
        return confirm;
    }

    public LoanBean getLoan() {
        return loan;
    }

    public String getSmall_logo_url() {
        return small_logo_url;
    }

    /**
     * Must stay Serializable: a nested type that isn't makes writing the Bundle throw
     * NotSerializableException.
     */
    public static class LoanBean implements Serializable {

        private int isloan;

        public int getIsloan() {
            return isloan;
        }
    }
}
