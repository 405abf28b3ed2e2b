/*
 * Keeps price-reminder rows in a local xUtils database through a static DbManager that open sets.
 * Every other call goes through that manager. Each method catches Throwable and logs it, so errors
 * never reach the caller: writes silently do nothing, exists returns false and findByCoin returns
 * null.
 */
package com.obtanix.trade.utils;

import android.app.Activity;

import com.obtanix.trade.bean.ClockRemindBean;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.x;

import java.util.List;

/**
 * 价格提醒本地表（ClockRemindBean，表 message）。open must run before the other calls.
 */
public class ClockRemindDb {
    private static final String DB_NAME = "clock_remind.db";
    /**
     * Shared by all methods. If open was never called or failed, this stays null and every call
     * only logs the resulting exception.
     */
    private static DbManager db;

    /**
     * Opens the database (xUtils keeps one DbManager per config, so calling again is cheap).
     */
    public static void open(Activity activity) {
        try {
            // Any failure is logged and db keeps its previous value, which is still null if the
            // first open fails.
            db = x.getDb(new DbManager.DaoConfig().setDbName(DB_NAME).setDbVersion(1));
        } catch (Throwable e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

    public static void save(ClockRemindBean bean) {
        try {
            db.save(bean);
        } catch (Throwable e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

    public static void update(ClockRemindBean bean) {
        try {
            db.update(bean);
        } catch (Throwable e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

    /**
     * id is the row's primary key. An id with no row deletes nothing and raises no error.
     */
    public static void deleteById(int id) {
        try {
            db.deleteById(ClockRemindBean.class, id);
        } catch (Throwable e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

    /**
     * 删除该币种所有开启的提醒，关闭的保留
     */
    public static void deleteOpenByCoin(String coin) {
        try {
            // Both conditions are ANDed, so rows for other coins are never touched.
            db.delete(ClockRemindBean.class, WhereBuilder.b("coinEName", "=", coin).and("open", "=", true));
        } catch (Throwable e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

    public static boolean exists(String coin, double price, boolean bigger, boolean open) {
        try {
            // The price test is exact equality on a double, so 1.1 and 1.1000001 count as
            // different reminders.
            return db.selector(ClockRemindBean.class)
                    .where("coinEName", "=", coin)
                    .and("price", "=", price)
                    .and("bigger", "=", bigger)
                    .and("open", "=", open)
                    .count() > 0;
        } catch (Throwable e) {
            LogUtil.e(e.getMessage(), e);
        }
        // Also reached when the query throws, so a database error reads the same as "no such
        // reminder".
        return false;
    }

    /**
     * Null until the first row is saved (the table does not exist yet).
     */
    public static List<ClockRemindBean> findByCoin(String coin) {
        try {
            return db.selector(ClockRemindBean.class).where("coinEName", "=", coin).findAll();
        } catch (Throwable e) {
            LogUtil.e(e.getMessage(), e);
        }
        return null;
    }
}
