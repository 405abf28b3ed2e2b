/*
 * Carries only the envelope fields; data is a plain string, so structured data needs a bean of its
 * own.
 */
package com.obtanix.trade.bean;

/**
 * Bare response envelope: status, msg and a data value read as text (a new id or a URL).
 */
public class BaseBean {

    private int status;
    private String msg;
    private String data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
