/*
 * Maps one ticker key, kept as text for the caller to parse.
 */
package com.obtanix.trade.bean;

/**
 * Jubi public ticker; only the last price (in CNY, as text) is read.
 */
public class Jubi {

    private String last;

    public String getLast() {
        return last;
    }
}
