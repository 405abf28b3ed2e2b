/*
 * Keeps java.net cookies in xUtils' cookie database so they outlive the process. add normalizes
 * the uri and either replaces or deletes a row. get builds a domain-and-path query and drops
 * expired rows in memory. Every add queues a throttled cleanup on a one-thread executor, which
 * deletes expired rows and trims the table. All methods catch Throwable and log it, so database
 * errors show up as empty lists or unchanged state, never as exceptions.
 */
package com.obtanix.trade.utils;

import android.text.TextUtils;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.xutils.DbManager;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.common.util.LogUtil;
import org.xutils.config.DbConfigs;
import org.xutils.db.Selector;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.db.table.DbModel;
import org.xutils.x;

/**
 * An enum singleton: the JVM builds INSTANCE once, on first use, so the database is opened lazily
 * and without races.
 */
public enum PersistentCookieStore implements CookieStore {
    INSTANCE;
    /**
     * The trim target in cleanupExpired; counts up to 10 above it are tolerated.
     */
    private static final int maxCookieCount = 5000;
    private static final long cleanupIntervalMs = 1000;
    /**
     * A pool size of one, so queued cleanup tasks never run at the same time.
     */
    private final Executor executor = new PriorityExecutor(1, true);
    private long lastCleanupTime = 0;
    private final DbManager db;

    PersistentCookieStore() {
        // Not inside the try: if getDb throws, the enum's initialization fails and the error
        // reaches the first caller.
        db = x.getDb(DbConfigs.COOKIE.getConfig());

        try {
            // Rows with expiry -1 are deleted whenever the singleton is created, once per process.
            db.delete(CookieEntity.class, WhereBuilder.b("expiry", "=", -1L));
        } catch (Throwable e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

    /**
     * 储存
     */
    @Override
    public void add(URI uri, HttpCookie cookie) {
        if (cookie != null) {
            URI normalizedUri = normalizeUri(uri);

            // A cookie without max-age or expires (a session cookie) is kept for years, so the
            // login outlives the app's process; the caller's cookie object is itself modified
            // before it is stored. A cookie the server dates keeps its own max-age.
            if (cookie.getMaxAge() < 0) {
                cookie.setMaxAge(500654080L);
            }
            try {
                // The uri is normalized so that URLs differing only in query or fragment share one
                // stored entry. Max-age 0 (or an expires in the past) is the server deleting the
                // cookie.
                if (cookie.getMaxAge() == 0) {
                    // remove matches on the cookie's own name, domain and path; the uri plays no
                    // part in its query.
                    remove(normalizedUri, cookie);
                } else {
                    // replace overwrites the row with the same name, domain and path (the unique
                    // index), so a renewed cookie updates in place instead of duplicating.
                    db.replace(new CookieEntity(normalizedUri, cookie));
                }
            } catch (Throwable e) {
                LogUtil.e(e.getMessage(), e);
            }

            // Runs even when the store above failed; it only queues work and returns at once.
            cleanupExpired();
        }
    }


    /**
     * 读取
     */
    @Override
    public List<HttpCookie> get(URI uri) {
        // Unlike add and remove, a null uri is rejected, as the CookieStore contract requires.
        if (uri == null) throw new NullPointerException("uri is null");
        uri = normalizeUri(uri);
        List<HttpCookie> httpCookies = new ArrayList<HttpCookie>();
        try {
            Selector selector = db.selector(CookieEntity.class);
            WhereBuilder whereBuilder = WhereBuilder.b();

            String host = uri.getHost();
            if (!TextUtils.isEmpty(host)) {
                WhereBuilder domainWhereBuilder = WhereBuilder.b("domain", "=", host)
                        .or("domain", "=", "." + host);
                int startIndex = host.indexOf(".");
                int endIndex = host.lastIndexOf(".");
                // Needs at least two dots. For example.com, start and end are the same dot, so no
                // ".com" parent is added.
                if (startIndex > 0 && endIndex > startIndex) {
                    String parentDomain = host.substring(startIndex, host.length());
                    if (!TextUtils.isEmpty(parentDomain)) {
                        domainWhereBuilder.or("domain", "=", parentDomain);
                    }
                }
                whereBuilder.and(domainWhereBuilder);
            }

            String path = uri.getPath();
            if (!TextUtils.isEmpty(path)) {
                WhereBuilder pathWhereBuilder = WhereBuilder.b("path", "=", path)
                        .or("path", "=", "/")
                        .or("path", "=", null);
                int endIndex = path.lastIndexOf("/");
                // Also matches every ancestor path. "/a/b/c" adds "/a/b" and "/a", and the loop
                // stops at index 0.
                while (endIndex > 0) {
                    path = path.substring(0, endIndex);
                    pathWhereBuilder.or("path", "=", path);
                    endIndex = path.lastIndexOf("/");
                }
                whereBuilder.and(pathWhereBuilder);
            }

            // OR-ed after the domain and path conditions, so a row stored under exactly this
            // normalized uri matches either way.
            whereBuilder.or("uri", "=", uri.toString());

            // The query is (domain test AND path test) OR uri test. With an empty host and path,
            // only the uri test remains.
            List<CookieEntity> cookieEntities = (List<CookieEntity>) selector.where(whereBuilder).findAll();
            if (cookieEntities != null) {
                for (CookieEntity cookieEntity : cookieEntities) {
                    // Expired rows are filtered here in memory, not by the query.
                    if (!cookieEntity.isExpired()) {
                        httpCookies.add(cookieEntity.toHttpCookie());
                    }
                }
            }
        } catch (Throwable ex) {
            LogUtil.e(ex.getMessage(), ex);
        }
        return httpCookies;
    }

    @Override
    public List<HttpCookie> getCookies() {
        List<HttpCookie> httpCookies = new ArrayList<HttpCookie>();
        try {
            // Returns every unexpired cookie, whatever its uri, again filtered in memory.
            List<CookieEntity> cookieEntities = db.findAll(CookieEntity.class);
            if (cookieEntities != null) {
                for (CookieEntity cookieEntity : cookieEntities) {
                    if (cookieEntity.isExpired() == false) {
                        httpCookies.add(cookieEntity.toHttpCookie());
                    }
                }
            }
        } catch (Throwable ex) {
            LogUtil.e(ex.getMessage(), ex);
        }
        return httpCookies;
    }

    @Override
    public List<URI> getURIs() {
        List<URI> uris = new ArrayList<URI>();
        try {
            // Only the uri column is selected, with no DISTINCT, so a uri shared by several rows
            // appears several times in the result.
            List<DbModel> dbModels = db.selector(CookieEntity.class).select("uri").findAll();
            if (dbModels != null) {
                for (DbModel model : dbModels) {
                    String uri = model.getString("uri");
                    if (!TextUtils.isEmpty(uri)) {
                        try {
                            uris.add(new URI(uri));
                        } catch (Throwable ex) {
                            LogUtil.e(ex.getMessage(), ex);
                            try {
                                // A row whose uri no longer parses is deleted so it is not
                                // returned again.
                                db.delete(CookieEntity.class, WhereBuilder.b("uri", "=", uri));
                            } catch (Throwable ignored) {
                                LogUtil.e(ignored.getMessage(), ignored);
                            }
                        }
                    }
                }
            }
        } catch (Throwable ex) {
            LogUtil.e(ex.getMessage(), ex);
        }
        return uris;
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        boolean result = true;
        if (cookie != null) {
            try {
                // Name is always matched. Domain and path narrow the match only when the cookie
                // carries them, so a cookie with neither deletes every row of that name.
                WhereBuilder whereBuilder = WhereBuilder.b("name", "=", cookie.getName());

                String domain = cookie.getDomain();
                if (!TextUtils.isEmpty(domain)) {
                    whereBuilder.and("domain", "=", domain);
                }

                String path = cookie.getPath();
                if (!TextUtils.isEmpty(path)) {
                    // A trailing slash is dropped except on "/" itself, so "/a/" removes a stored
                    // "/a".
                    if (path.length() > 1 && path.endsWith("/")) {
                        path = path.substring(0, path.length() - 1);
                    }
                    whereBuilder.and("path", "=", path);
                }

                db.delete(CookieEntity.class, whereBuilder);
            } catch (Throwable ex) {
                LogUtil.e(ex.getMessage(), ex);
                result = false;
            }
        }
        // False only when the delete throws. A null cookie, or a delete that matches nothing,
        // still returns true.
        return result;
    }

    @Override
    public boolean removeAll() {
        try {
            // Deletes every row, session and persistent alike.
            db.delete(CookieEntity.class);
        } catch (Throwable ex) {
            LogUtil.e(ex.getMessage(), ex);
        }
        // Returns true even if the delete failed.
        return true;
    }

    private void cleanupExpired() {
        // Runs off the caller's thread, so add returns before any expired row is gone.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                // Cleanup runs at most once per second. lastCleanupTime is only touched inside
                // tasks on this executor.
                if (currentTime - lastCleanupTime >= cleanupIntervalMs) {
                    lastCleanupTime = currentTime;
                    // 移除过期的健
                    try {
                        // The -1 exclusion matters because -1 is below every real time; without
                        // it, session rows would be deleted too.
                        db.delete(CookieEntity.class, WhereBuilder.b("expiry", "<", System.currentTimeMillis())
                                .and("expiry", "!=", -1L));
                    } catch (Throwable ex) {
                        LogUtil.e(ex.getMessage(), ex);
                    }

                    // 移除过量的数据
                    try {
                        int cookieCount = (int) db.selector(CookieEntity.class).count();
                        // Trimming starts only past 5010 rows, and then removes enough rows with
                        // the soonest expiry to get back to 5000. At 5012 rows, 12 are deleted,
                        // but only rows whose expiry is not -1 are candidates.
                        if (cookieCount > maxCookieCount + 10) {
                            Selector selector = db.selector(CookieEntity.class)
                                    .where("expiry", "!=", -1L)
                                    .orderBy("expiry", false);
                            int diff = cookieCount - maxCookieCount;

                            // If fewer than diff rows have a real expiry, fewer are deleted and
                            // the table stays above the limit.
                            List<CookieEntity> timeoutCookies = selector.limit(diff).findAll();//先删除最早过期的cookie
                            if (timeoutCookies != null) {
                                db.delete(timeoutCookies);
                            }
                        }
                    } catch (Throwable e) {
                        LogUtil.e(e.getMessage(), e);
                    }

                }
            }
        });
    }

    /**
     * URI只保留host和path，如query: /trade#query=a  ==>  /trade
     */
    private URI normalizeUri(URI uri) {
        URI r = uri;
        try {
            // The scheme is always set to http. If building the URI throws, the original uri is
            // returned unchanged.
            r = new URI("http", uri.getHost(), uri.getPath(), null, null);// 丢弃query和fragment
        } catch (Throwable ex) {
        }

        return r;
    }
}
