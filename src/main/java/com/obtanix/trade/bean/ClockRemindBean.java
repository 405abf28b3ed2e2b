/*
 * Maps one row of a local database table through xUtils annotations: a generated id, a coin name,
 * a price, a clock id and two boolean flags, bigger and open, each read and written through a
 * getter and setter.
 */
package com.obtanix.trade.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The table name differs from the class name, so hand-written queries must use message.
 */
@Table(name = "message")
public class ClockRemindBean {

    /**
     * autoGen lets the database assign the id on insert; before that, the field holds the int
     * default of 0.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;

    @Column(name = "coinEName")
    private String coinEName;

    @Column(name = "price")
    private double price;

    @Column(name = "clockId")
    private String clockId;

    @Column(name = "bigger")
    private boolean bigger;

    @Column(name = "open")
    private boolean open;

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public String getClockId() {
        return clockId;
    }

    public void setClockId(String clockId) {
        this.clockId = clockId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCoinEName() {
        return coinEName;
    }

    public void setCoinEName(String coinEName) {
        this.coinEName = coinEName;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public boolean isBigger() {
        return bigger;
    }

    public void setBigger(boolean bigger) {
        this.bigger = bigger;
    }


}
