/*
 * Filled in by the app rather than parsed: messageId, content and date come through setters, while
 * id has only a getter.
 */
package com.obtanix.trade.bean;

import java.util.Date;

/**
 * A received push message, built locally. id is the notification id it is shown under.
 */
public class MessageBean {

    private int id;
    private String messageId;
    private String content;
    private Date date;

    public int getId() {
        return id;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns the stored Date itself, so a caller that changes it changes this bean.
     */
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
