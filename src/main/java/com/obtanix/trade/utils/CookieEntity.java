/*
 * Converts a java.net.HttpCookie to a database row and back. The constructor turns max-age into an
 * absolute expiry time, toHttpCookie turns it back into seconds remaining, and isExpired compares
 * it with the clock. Storing an absolute time instead of max-age keeps a cookie's remaining life
 * correct across restarts.
 */
package com.obtanix.trade.utils;

import android.text.TextUtils;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.net.HttpCookie;
import java.net.URI;

/**
 * A row of xUtils' own "cookie" table (same columns and unique index as
 * org.xutils.http.cookie.CookieEntity), so PersistentCookieStore and xUtils' DbCookieStore share it.
 */
@Table(name = "cookie",
        onCreated = "CREATE UNIQUE INDEX index_cookie_unique ON cookie(\"name\",\"domain\",\"path\")")
public class CookieEntity {

    // 100 years from now, for cookies whose max-age overflows
    private static final long MAX_EXPIRY = System.currentTimeMillis() + 1000L * 3600L * 24L * 30L * 12L * 100L;

    /**
     * Row id only. Which row a replace overwrites is decided by the unique index on name, domain
     * and path, not by this id.
     */
    @Column(name = "id", isId = true)
    private long id;

    @Column(name = "uri")
    private String uri;

    @Column(name = "name")
    private String name;

    @Column(name = "value")
    private String value;

    @Column(name = "comment")
    private String comment;

    @Column(name = "commentURL")
    private String commentURL;

    @Column(name = "discard")
    private boolean discard;

    @Column(name = "domain")
    private String domain;

    /**
     * Expiry time in ms; -1 for a session cookie.
     */
    @Column(name = "expiry")
    private long expiry = MAX_EXPIRY;

    @Column(name = "path")
    private String path;

    @Column(name = "portList")
    private String portList;

    @Column(name = "secure")
    private boolean secure;

    /**
     * The default of 1 applies only to the no-arg constructor used when reading rows; the
     * HttpCookie constructor overwrites it.
     */
    @Column(name = "version")
    private int version = 1;

    public CookieEntity() {
    }

    public CookieEntity(URI uri, HttpCookie cookie) {
        // A null uri is stored as a null column.
        this.uri = uri == null ? null : uri.toString();
        this.name = cookie.getName();
        this.value = cookie.getValue();
        this.comment = cookie.getComment();
        this.commentURL = cookie.getCommentURL();
        this.discard = cookie.getDiscard();
        this.domain = cookie.getDomain();
        long maxAge = cookie.getMaxAge();
        // A positive max-age becomes an absolute time: max-age 3600 gives now + 3,600,000 ms. Both
        // 0 and negative values become -1 (session), so a max-age of 0 must be handled before
        // building an entity.
        if (maxAge > 0) {
            this.expiry = maxAge * 1000L + System.currentTimeMillis();
            // maxAge * 1000 can wrap past Long.MAX_VALUE into a negative number; that case is
            // caught here and replaced by MAX_EXPIRY.
            if (this.expiry < 0) {
                this.expiry = MAX_EXPIRY;
            }
        } else {
            this.expiry = -1L;
        }
        this.path = cookie.getPath();
        // 去掉末尾的 "/"，"/" 本身除外
        if (!TextUtils.isEmpty(path) && path.length() > 1 && path.endsWith("/")) {
            this.path = path.substring(0, path.length() - 1);
        }
        this.portList = cookie.getPortlist();
        this.secure = cookie.getSecure();
        this.version = cookie.getVersion();
    }

    public HttpCookie toHttpCookie() {
        HttpCookie cookie = new HttpCookie(name, value);
        cookie.setComment(comment);
        cookie.setCommentURL(commentURL);
        cookie.setDiscard(discard);
        cookie.setDomain(domain);
        // Converts back to whole seconds left: an expiry 90,500 ms away gives max-age 90. Past
        // expiry the value is negative, so PersistentCookieStore checks isExpired before calling
        // this.
        cookie.setMaxAge(expiry == -1L ? -1L : (expiry - System.currentTimeMillis()) / 1000L);
        cookie.setPath(path);
        cookie.setPortlist(portList);
        cookie.setSecure(secure);
        cookie.setVersion(version);
        return cookie;
    }

    public boolean isExpired() {
        // Session rows (-1) never count as expired by this test.
        return expiry != -1L && expiry < System.currentTimeMillis();
    }
}
