/*
 * Holds static helpers for a trading app: URL encoding, MD5 and HMAC-SHA256 hex digests, masking
 * of phone numbers, e-mail addresses and codes, rendering of Unix-second timestamps and relative
 * days, decimal rounding and trimming through BigDecimal and DecimalFormat, zodiac lookup, text
 * spans for TextViews, and coin attribute lookups. Each coin lookup scans the list from
 * AllCoinConfig.getAllCoins() and matches by display name, code or id, and several of them answer
 * "人民币" before searching. Formatters build on each other: the timestamp formatters parse through
 * parseLongOrZero, the trimmed decimal formatters go through roundDoubleToScaleString or
 * trimTrailingZeros, and limitDecimalsByCoin chains getPriceDecimal into limitDecimalsInput. No
 * state is kept between calls apart from the constant tables, and every SimpleDateFormat and
 * DecimalFormat is created inside the call that uses it.
 */
package com.obtanix.trade.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.obtanix.trade.bean.AllCoinBean;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 自定义工具类
 *
 */
public class TradeUtils {

    // 币种列表的示例数据
    public static final String sampleCoinJson = "{\n" +
            "    \"status\": 1,\n" +
            "    \"msg\": \"\",\n" +
            "    \"data\": [\n" +
            "        {\n" +
            "            \"id\": 1,\n" +
            "            \"coin\": \"btc\",\n" +
            "            \"sign\": \"฿\",\n" +
            "            \"name\": \"比特币\",\n" +
            "            \"loan\": {\n" +
            "                \"isloan\": 1,\n" +
            "                \"min\": 0.1,\n" +
            "                \"decimal\": 4\n" +
            "            },\n" +
            "            \"confirm\": 1,\n" +
            "            \"decimal\": {\n" +
            "                \"price\": 1,\n" +
            "                \"number\": 3\n" +
            "            },\n" +
            "            \"isloan\": 1,\n" +
            "            \"small_logo_url\": \"http://appapi.exchange.example/images/app/icon/small/btc.png\",\n" +
            "            \"big_logo_url\": \"http://appapi.exchange.example/images/app/icon/big/btc.png\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 2,\n" +
            "            \"coin\": \"ltc\",\n" +
            "            \"sign\": \"Ł\",\n" +
            "            \"name\": \"莱特币\",\n" +
            "            \"loan\": {\n" +
            "                \"isloan\": 1,\n" +
            "                \"min\": 1,\n" +
            "                \"decimal\": 4\n" +
            "            },\n" +
            "            \"confirm\": 1,\n" +
            "            \"decimal\": {\n" +
            "                \"price\": 1,\n" +
            "                \"number\": 3\n" +
            "            },\n" +
            "            \"isloan\": 1,\n" +
            "            \"small_logo_url\": \"http://appapi.exchange.example/images/app/icon/small/ltc.png\",\n" +
            "            \"big_logo_url\": \"http://appapi.exchange.example/images/app/icon/big/ltc.png\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 5,\n" +
            "            \"coin\": \"doge\",\n" +
            "            \"sign\": \"D\",\n" +
            "            \"name\": \"狗狗币\",\n" +
            "            \"loan\": {\n" +
            "                \"isloan\": 0,\n" +
            "                \"min\": 10000,\n" +
            "                \"decimal\": 4\n" +
            "            },\n" +
            "            \"confirm\": 1,\n" +
            "            \"decimal\": {\n" +
            "                \"price\": 1,\n" +
            "                \"number\": 3\n" +
            "            },\n" +
            "            \"isloan\": 0,\n" +
            "            \"small_logo_url\": \"http://appapi.exchange.example/images/app/icon/small/doge.png\",\n" +
            "            \"big_logo_url\": \"http://appapi.exchange.example/images/app/icon/big/doge.png\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 4,\n" +
            "            \"coin\": \"ybc\",\n" +
            "            \"sign\": \"Ф\",\n" +
            "            \"name\": \"元宝币\",\n" +
            "            \"loan\": {\n" +
            "                \"isloan\": 1,\n" +
            "                \"min\": 10,\n" +
            "                \"decimal\": 4\n" +
            "            },\n" +
            "            \"confirm\": 1,\n" +
            "            \"decimal\": {\n" +
            "                \"price\": 1,\n" +
            "                \"number\": 3\n" +
            "            },\n" +
            "            \"isloan\": 1,\n" +
            "            \"small_logo_url\": \"http://appapi.exchange.example/images/app/icon/small/ybc.png\",\n" +
            "            \"big_logo_url\": \"http://appapi.exchange.example/images/app/icon/big/ybc.png\"\n" +
            "        }\n" +
            "    ]\n" +
            "}";

    // 每个月中星座分界的日期
    private static final int[] zodiacDays = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    /**
     * There are thirteen names for twelve cut-off days. Index m-1 is the sign before day
     * zodiacDays[m-1] of month m, and index m is the sign from that day on. That is why December's
     * later days reach index 12, which repeats the first entry. Example: month 3, day 20 is below
     * 21, so index 2 is chosen.
     */
    private static final String[] zodiacNames = {"摩羯座", "水瓶座", "双鱼座",
            "白羊座", "金牛座", "双子座", "巨蟹座",
            "狮子座", "处女座", "天秤座", "天蝎座",
            "射手座", "摩羯座"};


    /**
     * URL编码
     *
     * @param str
     * @return
     */
    public static String urlEncode(String str) {
        // Null or empty input, and any encoding failure swallowed below, yield an empty string
        // rather than null.
        String result = "";
        if (str != null && !str.equals("")) {
            try {
                // str.getBytes() uses the platform default charset, and those bytes are then read
                // back as UTF-8 before encoding. URLEncoder applies form encoding, so a space
                // becomes '+'.
                result = URLEncoder.encode(new String(str.getBytes(), "UTF-8"), "UTF-8");
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * URL解码
     *
     * @param str
     * @return
     */
    public static String urlDecode(String str) {
        // Null or empty input returns an empty string. A malformed escape makes URLDecoder throw;
        // the exception is swallowed here and the result stays empty.
        String result = "";
        if (str != null && !str.equals("")) {
            try {
                result = URLDecoder.decode(str, "UTF-8");
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * MD5 32位小写
     *
     * @param string
     * @return
     */
    public static String md5(String string) {
        // Empty or null input gives an empty string, while a missing algorithm or charset gives
        // null, so callers meet two different empty results.
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        }catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        byte[] bytes;
        try {
            bytes = md5.digest(string.getBytes("UTF-8"));
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        // Each digest byte becomes two lowercase hex digits, so the 16-byte MD5 digest yields 32
        // characters.
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Integer.toHexString drops leading zeros, so values below 16 need a '0' prefix: 0x0A
            // would otherwise give 'a' instead of '0a'. Masking with 0xFF maps negative bytes into
            // 0..255.
            if ((b & 0xFF) < 16) {
                builder.append('0');
            }
            builder.append(Integer.toHexString(b & 0xFF));
        }
        return builder.toString();
    }

    /**
     * 全角转半角
     *
     * @param src
     * @return
     */
    public static String toHalfWidth(String src) {
        // src must not be null. The ideographic space (12288) becomes an ASCII space, and
        // full-width characters 65281..65374 shift down by 65248 into ASCII 33..126. For example,
        // full-width 'Ａ' (65313) becomes 'A' (65).
        char[] c = src.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {// 全角空格
                c[i] = (char) 32;
            } else if (c[i] > 65280 && c[i] < 65375) {// 其他全角字符
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    /**
     * 验证邮政编码
     *
     * @param code
     * @return
     */
    public static boolean isPostalCode(String code) {
        // String.matches needs the whole string to match, so this accepts exactly six digits with
        // a non-zero first digit. '100080' passes, while '012345' and '1000800' fail. A null code
        // throws.
        String regex = "[1-9]\\d{5}(?!\\d)";
        return code.matches(regex);
    }

    /**
     * 验证邮箱是否有效
     *
     * @param email
     * @return
     */
    public static boolean isEmail(String email) {
        // Needs a run of word characters before '@', then a domain, then a '.' followed by word
        // characters. The separators '-', '+' and '.' may appear only between word runs. matches()
        // anchors the pattern to the whole string.
        String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        return email.matches(regex);
    }

    /**
     * 日期格式为"yy-MM-dd_HH-mm-ss"
     *
     * @param date
     * @return
     */
    public static String formatFileTimestamp(Date date) {
        // Uses the default locale and time zone. Two-digit year, month, day, hour, minute and
        // second are joined by dashes and one underscore, so the result contains no ':' or spaces.
        SimpleDateFormat f = new SimpleDateFormat("yy-MM-dd_HH-mm-ss");
        return f.format(date);
    }

    /**
     * 整数补零
     *
     * @param t       被补零的数字
     * @param maxBit  最大位数
     * @return
     */
    public static String padLeftZero(int t, int maxBit) {
        // Prepends zeros until the text reaches maxBit characters, so t=7 with maxBit=3 gives
        // '007'. Numbers already that long or longer are returned unchanged.
        String s = t + "";
        int b = maxBit - s.length();
        for (int i = 0; i < b; i++) {
            s = "0" + s;
        }
        return s;
    }

    /**
     * 剔除字符串中的0（针对格式为##.#####的数字）
     *
     * @param str
     * @return
     */
    public static String trimTrailingZeros(String str) {
        // Only strings with a '.' after the first character are touched, so integers such as '100'
        // keep their zeros. The lazy '0+?$' still has to reach the end, so it removes the whole
        // trailing run of zeros, and then a dangling '.' is dropped. For example, '12.500' gives
        // '12.5' and '3.000' gives '3'.
        if (str.indexOf(".") > 0) {
            str = str.replaceAll("0+?$", "");
            str = str.replaceAll("[.]$", "");
        }
        return str;
    }

    /**
     * 求字符串的和
     *
     * @param values
     * @return
     */
    public static String sumStrings(String... values) {
        // Adds exactly with BigDecimal, so '0.1' and '0.2' give '0.3'. A null or non-numeric
        // element turns the whole result into '0' rather than a partial sum, and no arguments also
        // give '0'.
        String result = "0";
        try {
            BigDecimal sum = new BigDecimal("0");
            for (int i = 0; i < values.length; i++) {
                sum = sum.add(new BigDecimal(values[i]));
            }
            result = sum.toString();
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * 求浮点数的和
     *
     * @param values
     * @return
     */
    public static String sumDoubles(double... values) {
        // new BigDecimal(double) keeps each double's binary value exactly, so sumDoubles(0.1)
        // returns the long expansion of that binary value rather than '0.1'. A NaN or infinite
        // input makes BigDecimal throw NumberFormatException, which leaves '0'.
        String result = "0";
        try {
            BigDecimal sum = new BigDecimal("0");
            for (int i = 0; i < values.length; i++) {
                sum = sum.add(new BigDecimal(values[i]));
            }
            result = sum.toString();
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * 验证是手机号
     */
    public static boolean isPhoneNumber(String str) {
        // Only the length is checked: any non-empty string of exactly 11 characters passes,
        // whether or not it holds digits.
        return !TextUtils.isEmpty(str) && str.length() == 11;
    }


    /**
     * Null, empty or unparsable text gives 0, so a real 0 and bad input look the same to the
     * caller.
     */
    public static float parseFloatOrZero(String str) {
        float result = 0;
        try {
            result = Float.parseFloat(str);
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Same fallback as parseFloatOrZero. Text with a decimal point, or a value beyond the int
     * range, also gives 0.
     */
    public static int parseIntOrZero(String str) {
        int result = 0;
        try {
            result = Integer.parseInt(str);
        } catch (Exception ex) {
        }
        return result;
    }
    /**
     * The timestamp formatters below parse through this, so a bad timestamp becomes 0 seconds, the
     * Unix epoch.
     */
    public static long parseLongOrZero(String str) {
        long result = 0;
        try {
            result = Long.parseLong(str);
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * 手机号隐藏处理
     *
     * @return
     */
    public static String maskPhone(String str) {
        // Keeps the first three and the last four of eleven characters, so '12345678901' becomes
        // '123****8901'. A string shorter than 11 makes substring throw inside the try, and it
        // comes back unchanged. Characters past index 10 are dropped.
        try {
            str = str.substring(0, 3) + "****" + str.substring(7, 11);
        } catch (Exception ex) {
        }
        return str;
    }

    /**
     * 邮箱隐藏处理
     *
     * @param str
     * @return
     */
    public static String maskEmail(String str) {
        String[] ss = str.split("@");
        if (ss[0].length() >= 3) {
            str = ss[0].substring(0, 3) + "****@" + ss[1];
        }
        return str;
    }

    /**
     * 帐号（手机号或邮箱）隐藏处理
     *
     * @param str 手机号或邮箱
     * @return
     */
    public static String maskAccount(String str) {
        // Any string containing '@' is handled as an e-mail address, and everything else goes to
        // maskPhone.
        String[] parts;
        if (str.contains("@")) {
            int atIndex = str.lastIndexOf("@");
            if (atIndex == 0) {
                parts = new String[]{" ", null};
            } else {
                // lastIndexOf splits at the last '@', and the second part keeps that '@' so it can
                // be appended directly.
                parts = new String[]{str.substring(0, atIndex), str.substring(atIndex)};
            }
            int nameLength = parts[0].length();
            str = parts[0].substring(0, 1) + "********" + parts[0].substring(nameLength - 1, nameLength) + parts[1];
        } else {
            str = maskPhone(str);
        }
        return str;
    }

    /**
     * -连接的码隐藏后8位
     *
     * @param str
     * @return
     */
    public static String maskDashedCode(String str) {
        // Joins the first two dash-separated pieces and appends eight stars, dropping every piece
        // after the second, so 'ab-cd-ef' gives 'abcd********'. The input needs a '-' followed by
        // text, or ss[1] does not exist.
        String[] ss = str.split("-");
        str = ss[0] + ss[1] + "********";
        return str;
    }

    /**
     * HMAC-SHA256签名
     *
     * @param message 请求参数
     * @param secret
     * @return
     */
    public static String hmacSha256Hex(String message, String secret) {
        try {
            // secret.getBytes() and message.getBytes() encode with the platform default charset.
            // Any failure, such as the IllegalArgumentException SecretKeySpec raises for an empty
            // key, is rethrown as an unchecked RuntimeException.
            byte[] hmacData = secret.getBytes();
            SecretKeySpec secretKey = new SecretKeySpec(hmacData, "HmacSHA256");
            Mac m;
            m = Mac.getInstance("HmacSHA256");
            m.init(secretKey);
            byte[] results = m.doFinal(message.getBytes());
            // The 32-byte HmacSHA256 result becomes 64 lowercase hex characters.
            return bytesToHex(results);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * 字节数组转16进制字符串
     */
    private static String bytesToHex(byte[] bytes) {
        // Builds the same zero-padded, two-digit lowercase hex as md5's loop, using string
        // concatenation.
        String result = "";
        for (int i = 0; i < bytes.length; i++) {
            String hexString = Integer.toHexString(bytes[i] & 0xFF);
            if (hexString.length() == 1) {
                hexString = '0' + hexString;
            }
            result += hexString;
        }
        return result;
    }


    /**
     * 从url中截取id/后面的那段
     */
    public static String extractIdFromUrl(String url) {
        // Returns the text between the first '/id/' and the next '/' or the end of the URL. For
        // example, '/coin/id/42/detail' gives '42', and a URL ending in '/id/' gives ''. A null
        // URL, or one without '/id/', gives null.
        String idStr = null;
        if (url != null) {
            if (url.contains("/id/")) {
                idStr = url.substring(url.indexOf("/id/") + 4);
                int length = idStr.indexOf("/") == -1 ? idStr.length() : idStr.indexOf("/");
                idStr = idStr.substring(0, length);
            }
        }
        return idStr;
    }

    /**
     * 从url中截取"/segment/"后面的那段
     */
    public static String extractPathSegment(String url, String segment) {
        // Works like extractIdFromUrl for any segment name, and also trims the value. The segment
        // is used in a plain substring search, not as a regex. For example, '/a/page/7/x' with
        // segment 'page' gives '7'.
        String value = null;
        String pattern = "/" + segment + "/";
        if (url != null) {
            if (url.contains(pattern)) {
                value = url.substring(url.indexOf(pattern) + pattern.length());
                int length = value.indexOf("/") == -1 ? value.length() : value.indexOf("/");
                value = value.substring(0, length).trim();
            }
        }
        return value;
    }

    /**
     * 时间戳(10位)转"yyyy-MM-dd"格式日期
     *
     * @param s
     * @return
     */
    public static String formatUnixDate(String s) {

        // A null or unparsable s becomes 0 seconds, the Unix epoch, rather than an error. Seconds
        // become milliseconds through a long multiply, and the output uses the device's default
        // time zone.
        long time = parseLongOrZero(s);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        Date date = new Date(time * 1000L);

        return dateFormat.format(date);
    }

    /**
     * 时间戳(10位)转"yyyy-MM-dd HH:mm:ss"格式时间
     *
     * @param s
     * @return
     */
    public static String formatUnixDateTime(String s) {

        // Same conversion as formatUnixDate, adding the time of day in 24-hour form.
        long time = parseLongOrZero(s);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date date = new Date(time * 1000L);

        return dateFormat.format(date);
    }


    /**
     * 时间戳(10位)转"HH:mm:ss"格式时间
     *
     * @param s
     * @return
     */
    public static String formatUnixTime(String s) {

        // Same parsing and epoch fallback as formatUnixDate, keeping only the 24-hour time of day.
        long time = parseLongOrZero(s);
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");

        Date date = new Date(time * 1000L);

        return dateFormat.format(date);
    }


    /**
     * 时间戳(10位)转"MM-dd"格式日期
     *
     * @param s
     * @return
     */
    public static String formatUnixMonthDay(String s) {

        // Same parsing as formatUnixDate. Month and day keep their leading zeros here, unlike in
        // formatChineseMonthDay.
        long time = parseLongOrZero(s);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");

        Date date = new Date(time * 1000L);

        return dateFormat.format(date);
    }


    /**
     * 时间戳(10位)转自定义格式
     *
     * @param s
     * @return
     */
    public static String formatUnixWithPattern(String s, String format) {

        // format is a caller-supplied SimpleDateFormat pattern. An invalid pattern throws
        // IllegalArgumentException, whereas a bad timestamp quietly falls back to 0.
        long time = parseLongOrZero(s);
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);

        Date date = new Date(time * 1000L);

        return dateFormat.format(date);
    }

    /**
     * 格式化"yyyy-MM-dd HH:mm:ss"格式时间
     *
     * @param date
     * @return
     */
    public static String formatDateTime(Date date) {

        // Uses the same pattern as currentDateTime and compareDateWithNow, in the default time
        // zone and locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return dateFormat.format(date);
    }

    public static String formatDateWithPattern(Date date, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.format(date);
    }

    /**
     * 根据格式转换String格式日期
     *
     * @param s
     * @param pattern
     * @return
     */
    public static String formatUnixWithPatternStrict(String s, String pattern) {
        // Unlike formatUnixWithPattern, Long.parseLong throws NumberFormatException here for a
        // null or non-numeric s instead of falling back to the epoch.
        long time = Long.parseLong(s);
        Date date = new Date(time * 1000L);
        return formatDateWithPattern(date, pattern);
    }

    /**
     * 时间戳（10位）转中文格式日期
     *
     * @param s
     * @return
     */
    public static String formatChineseMonthDay(String s) {
        String result = "";
        String[] dataString;

        // Parses the timestamp the same way as formatUnixDate, then rebuilds the month-day text
        // with Chinese unit characters.
        long time = parseLongOrZero(s);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");

        Date date = new Date(time * 1000L);

        String temp = dateFormat.format(date);

        dataString = temp.split("-");

        for (int i = 0; i < dataString.length; i++) {

            // A part that starts with '0' is a two-digit value below 10, so replace() can only
            // remove that leading zero. '03-05' therefore ends as '3月5日', while '10' and '12' do
            // not start with '0' and stay as they are.
            if (dataString[i].startsWith("0")) {
                dataString[i] = dataString[i].replace("0", "");
            }

        }
        result = dataString[0] + "月" + dataString[1] + "日";
        return result;
    }


    /**
     * 当前时间
     *
     * @return
     */
    public static String currentDateTime() {
        // Reads the wall clock and formats it in the default time zone.
        long time = System.currentTimeMillis();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(time);
        return dateFormat.format(date);
    }

    /**
     * 当前日期yyyy-MM-dd
     *
     * @return
     */
    public static String currentDate() {
        // Same clock reading as currentDateTime, keeping only the date part.
        long time = System.currentTimeMillis();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(time);
        return dateFormat.format(date);
    }

    /**
     * 比较时间大小(要比较的时间基准，要比较的时间差偏移量单位秒)
     *
     * @param date
     * @param offset
     * @return
     */
    public static int compareDateWithNow(String date, long offset) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        long longDate = parseLongOrZero(date);
        // date is in Unix seconds and offset is added in seconds. Both this instant and the
        // current time go through format and parse with the same seconds-precision pattern, so
        // sub-second parts are dropped before comparing. An unparsable date counts as 0 seconds.
        String dateTime = df.format(new Date((longDate + offset) * 1000L));

        String nowString = TradeUtils.currentDateTime();

        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        try {
            c1.setTime(df.parse(dateTime));
            c2.setTime(df.parse(nowString));
        } catch (ParseException e) {
        }

        // Calendar.compareTo gives a negative value when date+offset lies before now, 0 when they
        // fall in the same second, and a positive value when it lies after now. Example: a date
        // 100 seconds ago with offset 60 is still 40 seconds in the past, so the result is
        // negative.
        return c1.compareTo(c2);
    }

    /**
     * 取URI对应文件的绝对路径
     *
     * @param uri
     * @return
     */
    public static String getFilePathFromUri(Uri uri, Context context) {
        // Queries the content resolver for the MediaStore DATA column and takes the path from the
        // first row.
        String imgPath = null;
        if (uri != null) {
            String[] imgs = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, imgs, null, null, null);
            // A null uri returns null, and so does a null cursor (no provider answers the uri). An
            // empty cursor also leaves the result null.
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException when the returned cursor
                // has no DATA column.
                imgPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return imgPath;
    }

    /**
     * 将"yyyy-MM-dd HH:mm"格式的日期转成"今天"、"昨天"或"日-月"
     *
     * @param strDate
     * @return
     */
    public static String formatRelativeDay(String strDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        if (strDate == null || "".equals(strDate)) {
            return "";
        }
        Date birth = null;
        try {
            // Input must follow 'yyyy-MM-dd HH:mm'. Text in any other form makes parse fail, and
            // birth stays null.
            birth = sdf.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar now = Calendar.getInstance();// 当前时间
        // zeroClock becomes today at 00:00:00 on the current wall clock. MILLISECOND is not reset,
        // so it keeps the milliseconds of the moment of the call.
        Calendar zeroClock = Calendar.getInstance();// 当天0点
        zeroClock.set(zeroClock.YEAR, now.get(now.YEAR));
        zeroClock.set(zeroClock.MONTH, now.get(now.MONTH));
        zeroClock.set(zeroClock.DAY_OF_MONTH, now.get(now.DAY_OF_MONTH));
        zeroClock.set(Calendar.HOUR_OF_DAY, 0);
        zeroClock.set(Calendar.MINUTE, 0);
        zeroClock.set(Calendar.SECOND, 0);
        Calendar yesterday = Calendar.getInstance();// 昨天
        yesterday.set(yesterday.YEAR, now.get(now.YEAR));
        yesterday.set(yesterday.MONTH, now.get(now.MONTH));
        // On the 1st of a month, DAY_OF_MONTH minus one is 0, which the lenient Calendar rolls
        // back to the last day of the previous month.
        yesterday.set(yesterday.DAY_OF_MONTH, now.get(now.DAY_OF_MONTH) - 1);
        yesterday.set(Calendar.HOUR_OF_DAY, 0);
        yesterday.set(Calendar.MINUTE, 0);
        yesterday.set(Calendar.SECOND, 0);
        // now is reused to hold the parsed time only after both bounds have been built from the
        // real current time.
        now.setTime(birth);

        String relativeDay = "";

        // Anything after today's midnight, including future times, is '今天'. Anything between
        // yesterday's midnight and today's midnight is '昨天'.
        if (now.after(zeroClock)) {//如果是今天0点以后的
            relativeDay = "今天";
        } else if (now.before(zeroClock) && now.after(yesterday)) {
            relativeDay = "昨天";
        } else {
            // Calendar.MONTH is zero-based, hence the +1, so 5 March gives "5-3".
            relativeDay = now.get(now.DAY_OF_MONTH) + "-" + (now.get(now.MONTH) + 1);
        }
        return relativeDay;
    }

    /**
     * 将秒数时间戳转成"今天"、"昨天"或"dd-M"格式
     *
     * @param seconds
     * @return
     */
    public static String formatRelativeDayFromSeconds(long seconds) {
        // Uses the same today, yesterday and month-day bucketing as formatRelativeDay, but starts
        // from Unix seconds, so there is no parse step.
        Date birth = new Date();
        birth.setTime(seconds * 1000L);
        Calendar now = Calendar.getInstance();// 当前时间
        Calendar zeroClock = Calendar.getInstance();// 当天0点
        zeroClock.set(zeroClock.YEAR, now.get(now.YEAR));
        zeroClock.set(zeroClock.MONTH, now.get(now.MONTH));
        zeroClock.set(zeroClock.DAY_OF_MONTH, now.get(now.DAY_OF_MONTH));
        zeroClock.set(Calendar.HOUR_OF_DAY, 0);
        zeroClock.set(Calendar.MINUTE, 0);
        zeroClock.set(Calendar.SECOND, 0);
        Calendar yesterday = Calendar.getInstance();// 昨天
        yesterday.set(yesterday.YEAR, now.get(now.YEAR));
        yesterday.set(yesterday.MONTH, now.get(now.MONTH));
        yesterday.set(yesterday.DAY_OF_MONTH, now.get(now.DAY_OF_MONTH) - 1);
        yesterday.set(Calendar.HOUR_OF_DAY, 0);
        yesterday.set(Calendar.MINUTE, 0);
        yesterday.set(Calendar.SECOND, 0);
        now.setTime(birth);

        String relativeDay = "";

        if (now.after(zeroClock)) {//如果是今天0点以后的
            relativeDay = "今天";
        } else if (now.before(zeroClock) && now.after(yesterday)) {
            relativeDay = "昨天";
        } else {
            int day = now.get(now.DAY_OF_MONTH);
            // Only the day is zero-padded, so day 5 of March gives '05-3', while the month keeps a
            // single digit.
            String d = day < 10 ? "0" + day : day + "";
            relativeDay = d + "-" + (now.get(now.MONTH) + 1);
        }
        return relativeDay;
    }

    /**
     * Non-integers, decimals, null and values beyond the int range are returned unchanged. Values
     * up to and including 10000 come back as plain integers.
     */
    public static String formatTenThousand(String data) {
        String result = "";
        try {
            int a = Integer.parseInt(data);
            if (a > 10000) {
                // Values above 10000 are divided by ten thousand to two decimals and suffixed with
                // '万'. For example, 123456 gives '12.35万'.
                result = formatTenThousandValue(String.valueOf(a)) + "万";
            } else {
                result = a + "";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return data;
        }
        return result;
    }

    public static String formatTenThousandValue(String data) {
        try {
            Float f = Float.valueOf(Float.parseFloat(data));
            // Adding 0.005 before cutting to two decimals rounds half up. For example, 123456 /
            // 10000 + 0.005 is 12.3506, which is cut to '12.35'. Text that is not a number is
            // returned unchanged.
            String result = String.valueOf(f / 10000 + 0.005f);
            data = result.substring(0, result.lastIndexOf(".") + 3);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return data;
    }

    // 四舍五入问题
    /***
     * 保留X位小数
     *
     * @param num   要处理的数字
     * @param digit 小数点后的位数
     * @return 四舍五入后的结果
     */
    public static double roundToDigits(double num, int digit) {
        // multiple is 10^digit as an int, so digit must stay within 0..9 for the value to fit.
        int multiple = 1;
        for (int i = 0; i < digit; i++) {
            multiple *= 10;
        }
        // Math.round rounds the scaled value half up, then the division scales it back. For
        // example, 1.2367 with digit 2 becomes 123.67, rounds to 124, and returns 1.24.
        return (double) Math.round(num * multiple) / (multiple + 0.0d);
    }

    /**
     * 保留两位小数
     *
     * @param num
     * @return
     */
    public static String formatTwoDecimals(double num) {
        // '###.00' gives exactly two decimals, rounding with DecimalFormat's default HALF_EVEN
        // mode and using the default locale's separator. The integer part may be empty, so 0.5
        // gives '.50'.
        DecimalFormat decimalFormat = new DecimalFormat("###.00");
        return decimalFormat.format(num);
    }

    /**
     * 保留三位小数
     *
     * @param num
     * @return
     */
    public static String formatThreeDecimals(double num) {
        // Same as formatTwoDecimals with three decimals, so 0.5 gives '.500'.
        DecimalFormat decimalFormat = new DecimalFormat("###.000");
        return decimalFormat.format(num);
    }

    /**
     * 保留六位小数，不足补零
     *
     * @param num
     * @return
     */
    public static String formatSixDecimals(double num) {
        // Same as formatTwoDecimals with six decimals, padding with zeros, so 1.5 gives
        // '1.500000'.
        DecimalFormat decimalFormat = new DecimalFormat("###.000000");
        return decimalFormat.format(num);
    }

    public static String formatDecimalByPlaces(double num, int decimals) {
        String format = "";
        switch (decimals) {
            case 2:
                format = formatTwoDecimals(num);
                break;
            case 3:
                format = formatThreeDecimals(num);
                break;
            case 6:
                format = formatSixDecimals(num);
                break;
        }
        // Puts back the leading zero that the '###' patterns leave out, so 0.5 with 2 decimals
        // ends as '0.50'. Any decimals value other than 2, 3 or 6 gives an empty string.
        return format.startsWith(".") ? "0" + format : format;
    }

    public static double roundToEightDigits(double num) {
        // A '.' separator whatever the device's locale, as Double.parseDouble reads it.
        DecimalFormat decimalFormat = new DecimalFormat("###.00000000", new DecimalFormatSymbols(Locale.US));
        // Rounds to eight decimals through text: 0.123456789 formats as '.12345679', which
        // parseDouble reads as 0.12345679.
        String format = decimalFormat.format(num);
        return Double.parseDouble(format);
    }

    /**
     * 根据当前的月份和day，返回对应的星相名称
     *
     * @param month  当前的月份
     * @param day    当前的天数
     * @return
     */
    public static String getZodiacName(int month, int day) {
        // month is 1-based, 1..12. For example, month 1 with day 25 is not below 20, so index 1 is
        // picked, and month 12 with day 25 picks index 12.
        return day < zodiacDays[month - 1] ? zodiacNames[month - 1] : zodiacNames[month];
    }

    public static String getZodiacNameOf(Date date) {
        // Date.getMonth() is zero-based and getDate() is the day of the month, both in the default
        // time zone, so the lookup matches getZodiacName.
        int month = date.getMonth() + 1;
        return date.getDate() < zodiacDays[month - 1] ? zodiacNames[month - 1] : zodiacNames[month];
    }

    public static String getZodiacNameFromString(String dateStr) {
        // Parses 'yyyy-MM-dd' text and then applies the same table lookup as getZodiacName. Text
        // that fails to parse leaves date null.
        SimpleDateFormat formart = new SimpleDateFormat("yyyy-MM-dd");

        java.util.Date date = null;

        try {
            date = formart.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int month = date.getMonth() + 1;
        return date.getDate() < zodiacDays[month - 1] ? zodiacNames[month - 1] :
                zodiacNames[month];
    }

    // 判断string为null或者不为空
    public static boolean isNullOrNotEmpty(String string) {
        // Returns true for null and for any non-empty string. Only the empty string gives false.
        return string == null || !TextUtils.isEmpty(string);
    }

    /**
     * Cuts, without rounding, to at most size digits after the last '.'. For example, '3.14159'
     * with size 2 gives '3.14', and '3.1' stays as it is. A null value is caught and returned as
     * null.
     */
    public static String truncateDecimals(String value, int size) {
        try {
            if (value.contains(".") && value.length() - value.lastIndexOf(".") > size) {
                value = value.substring(0, value.lastIndexOf(".") + (1 + size));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }

    /**
     * 保留两位小数
     *
     * @param value
     * @return
     */
    public static String truncateToTwoDecimals(String value) {
        try {
            // The same cut as truncateDecimals with size fixed at 2, so '0.129' gives '0.12'.
            if (value.contains(".") && value.length() - value.lastIndexOf(".") > 2) {
                value = value.substring(0, value.lastIndexOf(".") + 3);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }

    /**
     * 保留四位小数并且按照四舍五入处理
     *
     * @param number
     * @return
     */
    public static String scaleToFourDecimals(String number) {
        // An empty or null number gives '0', and non-numeric text throws NumberFormatException
        // from BigDecimal.
        return roundStringToScale(number, 4);
    }

    /**
     * 对double保留四位小数并且按照四舍五入处理
     *
     * @param number
     * @return
     */
    public static String formatFourDecimals(double number) {
        // Rounds half up to exactly four places, padding with zeros, so 1.5 gives '1.5000'.
        return roundDoubleToScaleString(number, 4);
    }

    /**
     * 按指定的舍入模式保留小数位数
     *
     * @param value
     * @param decimals
     * @return
     */
    public static String roundToScale(double value, int decimals, int ROUND_MODE) {
        // ROUND_MODE is one of BigDecimal's ROUND_* int constants. Building the BigDecimal from a
        // double keeps its exact binary value, so 2.675 to 2 places with ROUND_HALF_UP gives
        // '2.67', because that double lies just below 2.675.
        BigDecimal b = new BigDecimal(value);
        return b.setScale(decimals, ROUND_MODE).toString();
    }


    /**
     * String value保留多少位小数且按照四舍五入进行截位
     *
     * @param value
     * @param decimals
     * @return
     */
    public static String roundStringToScale(String value, int decimals) {
        // An empty or null value gives '0' before BigDecimal is built.
        if (TextUtils.isEmpty(value)) {
            return "0";
        }
        BigDecimal b = new BigDecimal(value);
        // A String keeps its exact decimal value, so '2.675' at scale 2 with HALF_UP gives '2.68'.
        return b.setScale(decimals, BigDecimal.ROUND_HALF_UP).toString();
    }


    /**
     * double value保留多少位小数且按照四舍五入进行截位
     *
     * @param value
     * @param decimals
     * @return
     */
    public static String roundDoubleToScaleString(double value, int decimals) {
        // Same as roundToScale with ROUND_HALF_UP, so the same exact-binary effect of the double
        // applies.
        BigDecimal b = new BigDecimal(value);
        return b.setScale(decimals, BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * 格式化数据小于小数位的时候不补0
     *
     * @param value
     * @param decimals
     * @return
     */
    public static String roundStringTrimmed(String value, int decimals) {
        if (TextUtils.isEmpty(value)) {
            return "0";
        }
        BigDecimal b = new BigDecimal(value);
        // setScale pads to exactly decimals places, and trimTrailingZeros then strips them again.
        // '1.5' with 4 decimals becomes '1.5000' and ends as '1.5'.
        String formatedStr = b.setScale(decimals, BigDecimal.ROUND_HALF_UP).toString();
        return trimTrailingZeros(formatedStr);
    }

    public static String roundDoubleTrimmed(double value, int decimals) {
        BigDecimal b = new BigDecimal(value);
        // Same as roundStringTrimmed from a double: 0.1 with 4 decimals becomes '0.1000', which
        // trims to '0.1'.
        String formatedStr = b.setScale(decimals, BigDecimal.ROUND_HALF_UP).toString();
        return trimTrailingZeros(formatedStr);
    }

    /**
     * 根据Unix时间戳获取多长时间以前的数据
     *
     * @param timeStamp
     * @return
     */
    public static String formatTimeAgo(long timeStamp) {
        // Within today the age is given in minutes, at least 1, when under an hour, and in whole
        // hours otherwise. A time on yesterday's date gives '昨天'. Earlier times show whole days
        // below 30 days, and month and day beyond that.
        String ago = null;

        Date birth = new Date();
        birth.setTime(timeStamp * 1000L);
        Calendar now = Calendar.getInstance();// 当前时间
        Calendar zeroClock = Calendar.getInstance();// 当天0点
        zeroClock.set(zeroClock.YEAR, now.get(now.YEAR));
        zeroClock.set(zeroClock.MONTH, now.get(now.MONTH));
        zeroClock.set(zeroClock.DAY_OF_MONTH, now.get(now.DAY_OF_MONTH));
        zeroClock.set(Calendar.HOUR_OF_DAY, 0);
        zeroClock.set(Calendar.MINUTE, 0);
        zeroClock.set(Calendar.SECOND, 0);
        Calendar yesterday = Calendar.getInstance();// 昨天
        yesterday.set(yesterday.YEAR, now.get(now.YEAR));
        yesterday.set(yesterday.MONTH, now.get(now.MONTH));
        yesterday.set(yesterday.DAY_OF_MONTH, now.get(now.DAY_OF_MONTH) - 1);
        yesterday.set(Calendar.HOUR_OF_DAY, 0);
        yesterday.set(Calendar.MINUTE, 0);
        yesterday.set(Calendar.SECOND, 0);
        now.setTime(birth);

        Date currentDate = new Date();
        // time is the number of milliseconds elapsed from birth to the current moment.
        long time = currentDate.getTime() - birth.getTime();

        if (now.after(zeroClock)) {//如果是今天

            if (time < 60 * 60 * 1000) {

                // Integer division floors, so 150 seconds gives 2 minutes. Anything under 60
                // seconds gives 0, which the next line raises to 1.
                long value = time / 1000 / 60;

                if (value == 0) value = 1;

                ago = value + "分钟前";

            } else {
                // Also floored, so 2 hours 59 minutes gives '2小时前'.
                long hours = time / 1000 / 60 / 60;
                ago = hours + "小时前";
            }

        } else if (now.before(zeroClock) && now.after(yesterday)) {
            ago = "昨天";
        } else if (now.before(yesterday)) {

            // The L makes the 30-day product a long. The same product in int arithmetic would
            // exceed the int range. Example: 3.5 days ago gives '3天前'.
            if (time < (30 * 24 * 60 * 60 * 1000L)) {
                ago = (time / 24 / 60 / 60 / 1000) + "天前";
            } else {
                ago = (now.get(now.MONTH) + 1) + "月-" + now.get(now.DAY_OF_MONTH) + "日";
            }

        }
        return ago;
    }

    /**
     * 将YYYY年MM月DD日的日期格式化成YYYY-MM-DD的形式
     *
     * @return 2016-02-21
     */
    public static String normalizeDateString(String date) {
        String result = "";

        String temp = "";
        // Turns the 年, 月 and 日 markers into dashes, or removes them, before splitting. The input
        // needs both 年 and 月, so that split yields at least three parts.
        temp = date.replace("年", "-");
        temp = temp.replace("月", "-");
        temp = temp.replace("日", "");

        String[] parts = temp.split("-");

        // One-digit month and day get a leading zero, so a month '3' becomes '03' and the result
        // has fixed-width fields.
        parts[1] = parts[1].length() == 1 ? "0" + parts[1] : parts[1];
        parts[2] = parts[2].length() == 1 ? "0" + parts[2] : parts[2];

        // Rejoins every part with '-'. The check after the loop removes the dash added after the
        // last part.
        for (String string : parts) {
            result += string + "-";
        }

        if (result.endsWith("-")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * 限制EditText只能输入小数点后几位
     *
     * @param editText
     * @return
     */
    public static boolean limitDecimalsInput(EditText editText, int decimalsCount) {
        boolean truncated = false;
        String text = editText.getText().toString();

        int length = text.length();
        // Uses the last '.' as the decimal point, so a text containing several dots is measured
        // from the last one.
        int dotIndex = text.lastIndexOf(".");

        // 大于decimalsCount位小数的话 进行处理
        if (text.contains(".") && length - dotIndex - 1 > decimalsCount) {

            truncated = true;

            // Cuts the extra digits without rounding, so '1.23456' with decimalsCount 2 becomes
            // '1.23'. The method returns true only when it rewrites the text.
            text = text.substring(0, dotIndex + decimalsCount + 1);
            editText.setText(text);
            // After the text is replaced, the cursor is put after the last character so typing
            // continues at the end.
            editText.setSelection(editText.getText().toString().length());
        } else {
            truncated = false;
        }
        return truncated;
    }

    /**
     * 保留小数位数，去掉末尾多余的0
     *
     * @param value
     * @param decimals
     * @return
     */
    public static String formatDecimalTrimmed(double value, int decimals) {
        String result = roundDoubleToScaleString(value, decimals);
        // Trims only when the rounded text has a '.' and ends with '0'. For example, 2.5 at 4
        // decimals gives '2.5000' and then '2.5', and 3.0 gives '3'.
        if (result.contains(".") && result.endsWith("0")) {
            result = result.replaceAll("0+?$", "");//去掉多余的0
            result = result.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return result;
    }


    /**
     * 保留小数位数，去掉末尾多余的0
     *
     * @param value
     * @param decimals
     * @return
     */
    public static String formatStringDecimalTrimmed(String value, int decimals) {
        String result;
        if (TextUtils.isEmpty(value)) {
            result = "0";
        } else {
            // Same as formatDecimalTrimmed, but starts from the exact decimal string. Non-numeric
            // text throws NumberFormatException.
            result = new BigDecimal(value).setScale(decimals, BigDecimal.ROUND_HALF_UP).toString();
            if (result.contains(".") && result.endsWith("0")) {
                result = result.replaceAll("0+?$", "");//去掉多余的0
                result = result.replaceAll("[.]$", "");//如最后一位是.则去掉
            }
        }
        return result;
    }

    /**
     * 将两位小数以外的小数舍弃，小数部分全为0时去掉小数部分
     *
     * @param str:0.00300
     */
    public static String truncateToTwoDecimalsOrInteger(String str) {
        String result;
        String integerPart;
        String fraction;
        // Only the last '.' splits the value. Strings without a '.' come back unchanged.
        if (str.contains(".")) {
            integerPart = str.substring(0, str.lastIndexOf("."));
            fraction = str.substring(str.lastIndexOf("."), str.length());
            // fraction includes the dot. Zero-only fractions of up to three zeros, and a bare ".", are
            // dropped. Other fractions of three or more characters are cut to two digits, for
            // example "12.3456" gives "12.34" and "0.00300" gives "0.00".
            if (fraction.equals(".0") || fraction.equals(".00") || fraction.equals(".") || fraction.equals(".000")) {
                result = integerPart;
            } else if (fraction.length() >= 3) {
                fraction = fraction.substring(0, 3);
                result = new StringBuffer().append(integerPart).append(fraction).toString();
            } else {
                // A one-digit fraction other than '.0', such as '.5', is kept as it is.
                result = str;
            }
        } else {
            result = str;
        }

        return result;
    }

    /**
     * 保留四位小数，去掉末尾多余的0
     *
     * @param value
     * @return
     */
    public static String formatDoubleTrimmed(double value) {
        // A four-decimal shortcut: 1.23456 rounds half up to '1.2346', and 2.5 gives '2.5'.
        return formatDecimalTrimmed(value, 4);
    }

    /**
     * An empty or null value gives '0'. Otherwise it rounds half up to four places and trims
     * trailing zeros.
     */
    public static String formatStringTrimmed(String value) {
        return formatStringDecimalTrimmed(value, 4);
    }

    /**
     * 检查字符串中是否含有非法字符
     *
     * @param str
     * @return
     */
    public static boolean hasInvalidChar(String str) {
        // Stops at the first character that isValidChar rejects. An empty string gives false.
        boolean hasInvalid = false;
        int length = str.length();
        for (int i = 0; i < length; i++) {
            if (!isValidChar(str.charAt(i))) {
                hasInvalid = true;
                break;
            }
        }
        return hasInvalid;
    }

    private static boolean isValidChar(char c) {
        // Accepts NUL, tab, LF, CR, everything from space up to U+D7FF, and U+E000..U+FFFD. This
        // rules out the other C0 control characters, the surrogate range, and U+FFFE and U+FFFF.
        return c == '\0' || c == '\t' || c == '\n' || c == '\r' || c >= ' ' && c <= '\ud7ff'
                || c >= '\ue000' && c <= '\ufffd' || c >= 65536 && c <= 1114111;
    }

    /**
     * 大额数字以"万"、"亿"为单位显示
     *
     * @param num
     * @return
     */
    public static String formatLargeAmount(String num) {
        // num must parse as a double. Values below 1, including negatives, come back unchanged.
        double serverAsset = Double.parseDouble(num);
        if (!(serverAsset < 1)) {
            BigDecimal b = new BigDecimal(num);
            // First divides by 10^4 to two places, rounding half up, and only a quotient of at
            // least 1 leads to a unit. '123456' gives 12.35 and so '12.35万'. '250000000' gives
            // 25000.00, then 2.50, and so '2.50亿'. '9950' already rounds to 1.00 and shows as
            // '1.00万'.
            BigDecimal divide = b.divide(new BigDecimal(10000), 2, BigDecimal.ROUND_HALF_UP);

            if (divide.doubleValue() >= 1) {
                BigDecimal b1 = divide.divide(new BigDecimal(10000), 2, BigDecimal.ROUND_HALF_UP);
                if (b1.doubleValue() >= 1) {
                    num = b1 + "亿";
                } else {
                    num = divide.toString() + "万";
                }
            }
        }
        return num;
    }

    /**
     * 给字符串部分设置指定颜色
     *
     * @param context Context对象（getActivity()）
     * @param content 文本内容
     * @param color   颜色资源id（R.color.color_red）
     * @param start   设置开始位置
     * @param end     设置结束位置
     * @param tv      显示的文本控件
     */
    public static void setColoredText(Context context, String content, int color, int start, int end, TextView tv) {
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        // color is a resource id resolved through Resources.getColor. start and end are char
        // offsets into content and must lie within it. SPAN_EXCLUSIVE_INCLUSIVE also extends the
        // span to text inserted at end.
        builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(color)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tv.setText(builder);
    }

    /**
     * 给字符像素大小
     *
     * @param content 文本内容
     * @param size    设置值
     * @param start   设置开始位置
     * @param end     设置结束位置
     * @param tv      显示的文本控件
     */
    public static void setAbsoluteSizeText(String content, int size, int start, int end, TextView tv) {
        // size is in pixels, since the AbsoluteSizeSpan(int) constructor takes pixels.
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        //设置文字大小
        builder.setSpan(new AbsoluteSizeSpan(size), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tv.setText(builder);
    }

    /**
     * 按价格与汇率之比分级除以1.014、1.012或1.01，保留四位小数
     *
     * @param price
     * @param rate
     * @return
     */
    public static String formatPriceWithFee(double price, double rate) {
        // The tier is chosen from price/rate, with exactly 5000 falling in the 1.012 tier. Then
        // price is divided by rate times the factor and rounded half up to four trimmed decimals.
        // Example: price 7000, rate 1 gives a ratio of 7000, so 7000/1.014 = 6903.35306 gives
        // '6903.3531'. rate must be non-zero, because an infinite or NaN result makes BigDecimal
        // throw.
        double v = price / rate;
        if (v > 5000) {
            return roundDoubleTrimmed(price / (rate * 1.014), 4);
        } else if (v > 1000) {
            return roundDoubleTrimmed(price / (rate * 1.012), 4);
        } else {
            return roundDoubleTrimmed(price / (rate * 1.01), 4);
        }
    }

    /**
     * 替换全角中括号、感叹号、冒号，去掉『』
     *
     * @param word
     * @return
     */
    public static String normalizeBrackets(String word) {
        // replaceAll takes regexes, but these full-width characters have no special meaning in
        // them, so each is replaced literally. trim() runs last, after 『 and 』 are removed.
        String str = word.replaceAll("【", "[");
        str = str.replaceAll("】", "]");
        str = str.replaceAll("！", "!");
        str = str.replaceAll("：", ":");
        Pattern pat = Pattern.compile("[『』]");
        Matcher mat = pat.matcher(str);
        return mat.replaceAll("").trim();
    }

    /**
     * 超过15个字符时截取并加…
     *
     * @param str
     * @return
     */
    public static String ellipsize(String str) {
        // A string over 15 characters keeps its first 14 characters plus '…', so the result is 15
        // characters long.
        if (!TextUtils.isEmpty(str) && str.length() > 15) {
            str = str.substring(0, 14) + "…";
        }
        return str;
    }

    public static String urlEncodeForPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            try {
                // URLEncoder applies form encoding, so the '+' it produces for a space is turned
                // into '%20', and the '*' it leaves alone becomes '%2A'. For example, 'a b*' gives
                // 'a%20b%2A'. An empty or null path comes back unchanged.
                path = URLEncoder.encode(path, "UTF-8");
                path = path.replace("+", "%20");
                path = path.replace("*", "%2A");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * 除最后几位外用星号隐藏
     *
     * @param s：检索的字符串
     * @param last：最后保留几位
     */
    public static String maskAllButLast(String s, int last) {
        // Keeps the last `last` characters and stars the rest, without changing the length:
        // '123456' with 4 gives '**3456'. A last of 0 or less stars everything, and a last equal
        // to or above the length stars nothing.
        StringBuffer sbt = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            if (i >= s.length() - last) {
                sbt.append(s.charAt(i));
            } else {
                sbt.append("*");
            }
        }
        return sbt.toString();
    }

    public static String maskFirstChars(String s, int first) {
        // The opposite of maskAllButLast: the first `first` characters become stars, so 'abcdef'
        // with 2 gives '**cdef'.
        StringBuffer sbt = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            if (i < first) {
                sbt.append("*");
            } else {
                sbt.append(s.charAt(i));
            }
        }
        return sbt.toString();
    }

    /**
     * Returns the small logo URL of the first coin whose display name or code equals coin, or ''
     * when none matches. coin must be non-null, since equals is called on it.
     */
    public static String getSmallLogoUrl(String coin) {
        String small_logo_url = "";

        List<AllCoinBean.DataBean> allCoins = AllCoinConfig.getAllCoins();
        for (AllCoinBean.DataBean allCoin : allCoins) {
            if (coin.equals(allCoin.getName()) || coin.equals(allCoin.getCoin())) {
              return   small_logo_url=allCoin.getSmall_logo_url();
            }
        }
        return small_logo_url;
    }

    /**
     * Same lookup as getSmallLogoUrl, returning the big logo URL instead.
     */
    public static String getBigLogoUrl(String coin){
        String big_logo_url = "";

        List<AllCoinBean.DataBean> allCoins = AllCoinConfig.getAllCoins();
        for (AllCoinBean.DataBean allCoin : allCoins) {
            if (coin.equals(allCoin.getName()) || coin.equals(allCoin.getCoin())) {
              return   big_logo_url=allCoin.getBig_logo_url();
            }
        }
        return big_logo_url;
    }
    /**
     * @param name: "人民币"
     * @return: "cny"
     */
    public static String getCoinCodeByName(String name) {
        // '人民币' maps to 'cny' without reading the list. Any other name must equal a coin's display
        // name exactly, because codes are not compared here, and no match gives ''.
        String code = "";

        if ("人民币".equals(name)) {
            code = "cny";
        } else {
            List<AllCoinBean.DataBean> allCoins = AllCoinConfig.getAllCoins();
            for (AllCoinBean.DataBean allCoin : allCoins) {
                if (name.equals(allCoin.getName())) {
                    code = allCoin.getCoin();
                    break;
                }
            }
        }
        return code;
    }

    /**
     * 通过币种的code获取币种的name，找不到时为"0"
     *
     * @param code
     * @return
     */
    public static String getCoinNameByCode(String code) {
        // Compares codes only. When nothing matches it returns '0', unlike the empty string most
        // other lookups here return.
        String name = "0";
        List<AllCoinBean.DataBean> allCoins = AllCoinConfig.getAllCoins();
        for (AllCoinBean.DataBean allCoin : allCoins) {
            if (code.equals(allCoin.getCoin())) {
                name = allCoin.getName();
                break;
            }
        }
        return name;
    }

    /**
     * 获取币种单位，人民币为元
     *
     * @param code
     * @return
     */
    public static String getCurrencyUnit(String code) {
        String unit;
        // A switch on a String throws NullPointerException for a null code. Only '人民币' is
        // special-cased, and everything else, whether a name or a code, goes to getCoinSign.
        switch (code) {
            case "人民币":
                unit = "元";
                break;
            default:
                unit = getCoinSign(code);
                break;
        }
        return unit;
    }

    /**
     * 获取币种符号，人民币为¥
     *
     * @param code
     * @return
     */
    public static String getCurrencySign(String code) {
        String sign;
        // Same shape as getCurrencyUnit, with '¥' for 人民币 and getCoinSign for everything else.
        switch (code) {
            case "人民币":
                sign = "¥";
                break;
            default:
                sign = getCoinSign(code);
                break;
        }
        return sign;
    }

    /**
     * 通过币种的name/code获取币种符号
     *
     * @param code
     * @return
     */
    public static String getCoinSign(String code) {
        // Has no special case for 人民币, so that name gives '' unless a list entry carries it as its
        // name or code.
        String sign = "";
        List<AllCoinBean.DataBean> allCoins = AllCoinConfig.getAllCoins();
        for (AllCoinBean.DataBean allCoin : allCoins) {
            if (code.equals(allCoin.getName()) || code.equals(allCoin.getCoin())) {
                sign = allCoin.getSign();
                break;
            }
        }
        return sign;
    }

    /**
     * 通过币种的name/code获取价格的小数位数，人民币为2
     *
     * @param code
     * @return
     */
    public static int getPriceDecimal(String code) {
        // Gives 0 when no coin matches, which is also a value a coin could carry. For entries
        // shaped like those in sampleCoinJson, the price value is 1.
        int priceDecimal = 0;

        switch (code) {
            case "人民币":
                priceDecimal = 2;
                break;
            default:
                List<AllCoinBean.DataBean> allCoins = AllCoinConfig.getAllCoins();
                for (AllCoinBean.DataBean allCoin : allCoins) {
                    if (code.equals(allCoin.getName()) || code.equals(allCoin.getCoin())) {
                        priceDecimal = allCoin.getDecimal().getPrice();
                        break;
                    }
                }
                break;
        }

        return priceDecimal;
    }

    /**
     * 通过币种的name/code获取借贷的小数位数，人民币为2
     *
     * @param code
     * @return
     */
    public static int getLoanDecimal(String code) {
        // Reads the decimal field nested under loan, which is 4 for every sample entry, rather
        // than the top-level decimal object.
        int loanDecimal = 0;

        switch (code) {
            case "人民币":
                loanDecimal = 2;
                break;
            default:
                List<AllCoinBean.DataBean> allCoins = AllCoinConfig.getAllCoins();
                for (AllCoinBean.DataBean allCoin : allCoins) {
                    if (code.equals(allCoin.getName()) || code.equals(allCoin.getCoin())) {
                        loanDecimal = allCoin.getLoan().getDecimal();
                        break;
                    }
                }
                break;
        }

        return loanDecimal;
    }

    /**
     * 通过币种的name/code获取币种id，人民币为0
     *
     * @param code
     * @return
     */
    public static int getCoinId(String code) {
        // 人民币 and unknown coins both give 0, so a result of 0 does not show that a coin matched.
        int id = 0;
        switch (code) {
            case "人民币":
                id = 0;
                break;
            default:
                List<AllCoinBean.DataBean> allCoins = AllCoinConfig.getAllCoins();
                for (AllCoinBean.DataBean allCoin : allCoins) {
                    if (code.equals(allCoin.getName()) || code.equals(allCoin.getCoin())) {
                        id = allCoin.getId();
                        break;
                    }
                }
                break;
        }
        return id;
    }

    /**
     * 从服务器加载过来的币种列表存在数组里面，该方法用来取该数组中某种币的索引
     */
    public static int getCoinIndex(String code) {
        // Returns the 0-based list position of the first match. An unknown coin also gives 0, the
        // same as the first coin in the list.
        int index = 0;

        List<AllCoinBean.DataBean> allCoins = AllCoinConfig.getAllCoins();
        for (int i = 0; i < allCoins.size(); i++) {
            if (code.equals(allCoins.get(i).getName()) || code.equals(allCoins.get(i).getCoin())) {
                index = i;
                break;
            }
        }
        return index;
    }

    public static int getCoinIndexOneBased(String code) {

        // Positions are shifted up by one, so 0 stands for 人民币. Unknown coins also give 0.
        if ("人民币".equals(code)) {
            return 0;
        }
        int index = 0;

        List<AllCoinBean.DataBean> allCoins = AllCoinConfig.getAllCoins();
        for (int i = 0; i < allCoins.size(); i++) {
            if (code.equals(allCoins.get(i).getName()) || code.equals(allCoins.get(i).getCoin())) {
                index = i +1;
                break;
            }
        }
        return index;
    }

    /**
     * 通过币种的name/code 获取数量的小数位数，人民币为2
     *
     * @param code
     * @return
     */
    public static int getNumberDecimal(String code) {

        // Reads decimal.number rather than decimal.price, which is 3 for every sample entry.
        int numberDecimal = 0;

        switch (code) {
            case "人民币":
                numberDecimal = 2;
                break;
            default:
                List<AllCoinBean.DataBean> allCoins = AllCoinConfig.getAllCoins();
                for (AllCoinBean.DataBean allCoin : allCoins) {
                    if (code.equals(allCoin.getName()) || code.equals(allCoin.getCoin())) {
                        numberDecimal = allCoin.getDecimal().getNumber();
                        break;
                    }
                }
                break;
        }
        return numberDecimal;
    }

    /**
     * 通过币种的id获取币种的name
     *
     * @param id
     * @return
     */
    public static String getCoinNameById(int id) {
        // The int switch sends id 0 to 人民币 before the list is read. Matching is by id field, not
        // position; the sample ids 1, 2, 5, 4 do not follow list order. An unknown id gives ''.
        String result = "";

        switch (id) {
            case 0:
                result = "人民币";
                break;

            default:
                List<AllCoinBean.DataBean> allCoins = AllCoinConfig.getAllCoins();
                for (AllCoinBean.DataBean allCoin : allCoins) {
                    if (id == allCoin.getId()) {
                        result = allCoin.getName();
                        break;
                    }
                }
                break;
        }

        return result;
    }

    /**
     * 通过币种的name/code获取币种的最低借贷额度
     *
     * @param coinName
     * @return
     */
    public static double getLoanMin(String coinName) {

        // 人民币 has a fixed minimum of 100. For coins, loan.min is read, for example 0.1 for the
        // first sample entry. An unknown coin gives 0.
        double min = 0;

        switch (coinName) {
            case "人民币":
                min = 100;
                break;

            default:
                List<AllCoinBean.DataBean> allCoins = AllCoinConfig.getAllCoins();
                for (AllCoinBean.DataBean allCoin : allCoins) {
                    if (coinName.equals(allCoin.getName()) || coinName.equals(allCoin.getCoin())) {
                        min = allCoin.getLoan().getMin();
                        break;
                    }
                }
                break;
        }

        return min;
    }


    /**
     * 通过币种的价格小数位数限制价格输入框的小数位
     */
    public static boolean limitDecimalsByCoin(EditText editText, String coinName) {

        boolean truncated = false;

        // 获取币种信息中的价格小数位，从而限制输入框的小数个数
        int priceDecimal = getPriceDecimal(coinName);

        // Passes getPriceDecimal's result straight through, so 人民币 allows 2 decimals. An unknown
        // coin allows 0, which cuts any text containing a '.' back to end at that '.'.
        truncated = limitDecimalsInput(editText, priceDecimal);

        return truncated;
    }


}
