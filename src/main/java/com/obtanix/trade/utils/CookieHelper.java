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
        String cookie;
        String keyStr;
        for (int i = 0; i < cookieNum; i++) {
            cookie = cookieList.get(i).toString();
            // Splits at the first '=', so a value containing '=' stays whole. Names match
            // case-sensitively, and no match returns an empty string.
            keyStr = cookie.substring(0, cookie.indexOf("="));
            value = cookie.substring(cookie.indexOf("=") + 1);
            if (cookieName.equals(keyStr)) {
                return value;
            }
        }
        return "";
    }
}
