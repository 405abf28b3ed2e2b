package com.obtanix.trade.utils;

import java.net.HttpCookie;
import java.util.List;

import org.xutils.http.cookie.DbCookieStore;

public class CookieHelper {
    //先根据cookie name找到cookie对应的元素
    public static String getCookie(String cookieName) {
        String value = "";
        List<HttpCookie> cookieList = DbCookieStore.INSTANCE.getCookies();
        int cookieNum = cookieList.size();
        String keyStr;
        for (int i = 0; i < cookieNum; i++) {
            // Name and value are read from the cookie itself, not from toString(), which quotes
            // the value of a version 1 cookie (one with max-age) and adds its path and domain.
            // Names match case-sensitively, and no match returns an empty string.
            keyStr = cookieList.get(i).getName();
            value = cookieList.get(i).getValue();
            if (cookieName.equals(keyStr)) {
                return value;
            }
        }
        return "";
    }
}
