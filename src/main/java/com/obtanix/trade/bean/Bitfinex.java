/*
 * Maps one ticker key; the text price must be parsed before any arithmetic.
 */
package com.obtanix.trade.bean;

/**
 * Bitfinex public ticker; only the last price (in USD, as text) is read.
 */
public class Bitfinex {

    private String last_price;

    public String getLast_price() {
        return last_price;
    }
}
