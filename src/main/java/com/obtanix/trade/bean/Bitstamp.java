/*
 * Stores one ticker snapshot as plain fields with getters and setters. Every field except open is
 * a String, so callers must parse high, low, bid, ask, vwap and volume before doing arithmetic.
 */
package com.obtanix.trade.bean;

public class Bitstamp {

    private String high;

    private String last;

    /**
     * Also kept as text, so any conversion to a number or a date is left to the caller.
     */
    private String timestamp;

    private String bid;

    private String vwap;

    private String volume;

    private String low;

    private String ask;

    /**
     * The only numeric field. It defaults to 0.0 when never set, whereas the String fields default
     * to null.
     */
    private double open;

    public void setHigh(String high) {
        this.high = high;
    }

    public String getHigh() {
        return high;
    }

    public void setLast(String last) {
        this.last = last;
    }

    public String getLast() {
        return last;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getBid() {
        return bid;
    }

    public void setVwap(String vwap) {
        this.vwap = vwap;
    }

    public String getVwap() {
        return vwap;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getVolume() {
        return volume;
    }

    public void setLow(String low) {
        this.low = low;
    }

    public String getLow() {
        return low;
    }

    public void setAsk(String ask) {
        this.ask = ask;
    }

    public String getAsk() {
        return ask;
    }

    public void setOpen(double open) {
        this.open = open;
    }

    public double getOpen() {
        return open;
    }

}
