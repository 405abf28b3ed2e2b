/*
 * Reads and writes the signed-in user's profile and app settings as strings through CacheUtil, one
 * fixed key per value, using a lazily created shared instance. Every accessor takes a Context and
 * passes straight through to CacheUtil.getString or putString, so a value set through one call is
 * read back under the same key later. The banner id is the only value converted between int and
 * text here. Two static helpers turn a List into Base64 text and back through Java serialization,
 * and a static field holds an in-memory balance object.
 */
package com.obtanix.trade.utils;

import android.content.Context;
import android.util.Base64;

import com.obtanix.trade.bean.UserBalanceBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.List;

/**
 * This class is used to supply and retrieve user preferences.
 */
public class UserPrefs {
    /**
     * Created on the first getInstance call and reused from then on; the private constructor
     * leaves getInstance as the only way to obtain one.
     */
    private static UserPrefs instance = null;
    private String token;

    private UserPrefs() { }

    /**
     * Returns the same object on every call after the first.
     */
    public static UserPrefs getInstance() {
        if (instance == null)
            instance = new UserPrefs();

        return instance;
    }

    /**
     * Only the exact text "1" counts as logged in: setLoggedOut writes "2", and a missing or any
     * other value also reads as logged out. Calling equals on the literal means a null from
     * CacheUtil cannot throw here.
     */
    public boolean isLoggedIn(Context context) {
        return "1".equals(CacheUtil.getString("hasLogin",context));
    }

    public void setLoggedIn(Context context){
        CacheUtil.putString("hasLogin","1",context);
    }

    public void setLoggedOut(Context context){
        CacheUtil.putString("hasLogin","2",context);
    }

    /**
     * Each set/get pair shares one literal key, and the key, not the method name, links a writer
     * to its reader, so changing a key string stops older stored values from being found.
     */
    public void setNickname(Context context,String name){
        CacheUtil.putString("nickname",name,context);
    }

    public String getNickname(Context context){
        return CacheUtil.getString("nickname",context);
    }

    public void setFace(Context context,String name){
        CacheUtil.putString("face",name,context);
    }

    public void setMicode(Context context,String name){
        CacheUtil.putString("micode",name,context);
    }

    public String getMicode(Context context){
        return CacheUtil.getString("micode",context);
    }

    public String getFace(Context context){
        return CacheUtil.getString("face",context);
    }
    /**
     * These getters sit above their setters further down but use the same keys.
     */
    public String getBirthday(Context context){
        return CacheUtil.getString("birthday",context);
    }
    public String getInterest(Context context){
        return CacheUtil.getString("interest",context);
    }
    public String getAddress(Context context){
        return CacheUtil.getString("address",context);
    }
    public String getSex(Context context){
        return CacheUtil.getString("sex",context);
    }
    public String getShowback(Context context){
        return CacheUtil.getString("showback",context);
    }
    public void setBirthday(Context context, String value){
        CacheUtil.putString("birthday",value,context);
    }
    public void setInterest(Context context, String value){
        CacheUtil.putString("interest",value,context);
    }
    /**
     * Writes the same "address" key as setAddressRaw, so the two setters overwrite each other and
     * getAddress and getAddressRaw always return the same value.
     */
    public void setAddress(Context context, String value){
        CacheUtil.putString("address",value,context);
    }
    public void setSex(Context context, String value){
        CacheUtil.putString("sex",value,context);
    }
    public void setShowback(Context context, String value){
        CacheUtil.putString("showback",value,context);
    }
    public void setPwdok(Context context,String name){
        CacheUtil.putString("pwdok",name,context);
    }
    public String getPwdok(Context context){
        return CacheUtil.getString("pwdok",context);
    }

    public void setPwdtrade(Context context,String name){
        CacheUtil.putString("pwdtrade",name,context);
    }
    public String getPwdtrade(Context context){
        return CacheUtil.getString("pwdtrade",context);
    }

    public void setVip(Context context,String name){
        CacheUtil.putString("vip",name,context);
    }
    public String getVip(Context context){
        return CacheUtil.getString("vip",context);
    }
    public void setNameauth(Context context,String name){
        CacheUtil.putString("nameauth",name,context);
    }
    public String getNameauth(Context context){
        return CacheUtil.getString("nameauth",context);
    }

    public void setMoflag(Context context,String name){
        CacheUtil.putString("moflag",name,context);
    }
    public String getMoflag(Context context){
        return CacheUtil.getString("moflag",context);
    }
    public void setVtype(Context context,String name){
        CacheUtil.putString("vtype",name,context);
    }
    public String getVtype(Context context){
        return CacheUtil.getString("vtype",context);
    }

    public void setIdcard(Context context,String name){
        CacheUtil.putString("idcard",name,context);
    }
    public String getIdcard(Context context){
        return CacheUtil.getString("idcard",context);
    }
    public void setActype(Context context,String name){
        CacheUtil.putString("actype",name,context);
    }
    public String getActype(Context context){
        return CacheUtil.getString("actype",context);
    }

    /**
     * gaOpen, gaLogin and gaOut are three separate keys; setting one leaves the others as they
     * were.
     */
    public void setGaOpen(Context context,String name){
        CacheUtil.putString("gaOpen",name,context);
    }
    public String getGaOpen(Context context){
        return CacheUtil.getString("gaOpen",context);
    }

    public void setGaLogin(Context context,String name){
        CacheUtil.putString("gaLogin",name,context);
    }
    public String getGaLogin(Context context){
        return CacheUtil.getString("gaLogin",context);
    }

    public void setTrust(Context context,String name){
        CacheUtil.putString("trust",name,context);
    }
    public String getTrust(Context context){
        return CacheUtil.getString("trust",context);
    }
    public void setGaOut(Context context,String name){
        CacheUtil.putString("gaOut",name,context);
    }
    public String getGaOut(Context context){
        return CacheUtil.getString("gaOut",context);
    }
    public void setName(Context context,String name){
        CacheUtil.putString("name",name,context);
    }
    public String getName(Context context){
        return CacheUtil.getString("name",context);
    }
    public void setEmail(Context context,String name){
        CacheUtil.putString("email",name,context);
    }
    public String getEmail(Context context){
        return CacheUtil.getString("email",context);
    }
    public void setMobile(Context context,String name){
        CacheUtil.putString("mobile",name,context);
    }
    public String getMobile(Context context){
        return CacheUtil.getString("mobile",context);
    }
    public void setNumber(Context context,String number){
        CacheUtil.putString("number",number,context);
    }
    public String getNumber(Context context){
        return CacheUtil.getString("number",context);
    }
    /**
     * "numbers" is a different key from "number", so this pair and setNumber/getNumber never see
     * each other's values.
     */
    public void setNumbers(Context context,String number){
        CacheUtil.putString("numbers",number,context);
    }
    public String getNumbers(Context context){
        return CacheUtil.getString("numbers",context);
    }

    /**
     * The key is "splash_url" with an underscore, unlike the camel-case keys elsewhere; readers
     * must use it exactly.
     */
    public void setSplashUrl(Context context,String url){
        CacheUtil.putString("splash_url",url,context);
    }
    public String getSplashUrl(Context context){
        return CacheUtil.getString("splash_url",context);
    }

    public void setVerifytime(Context context,String number){
        CacheUtil.putString("verifytime",number,context);
    }

    public String getVerifytime(Context context){
        return CacheUtil.getString("verifytime",context);
    }

    public void setRateresult(Context context,String number){
        // The key starts with a capital R, and keys are compared exactly, so the capital is part
        // of the stored name.
        CacheUtil.putString("Rateresult",number,context);
    }

    public String getRateresult(Context context){
        return CacheUtil.getString("Rateresult",context);
    }

    public void setIsloan(Context context,String number){
        CacheUtil.putString("isloan",number,context);
    }

    public String getIsloan(Context context){
        return CacheUtil.getString("isloan",context);
    }
    //--------------shuaxin
    public void setShuaxinRealtime(Context context,String number){
        // The three shuaxin pairs store under keys ending in 1, 2 and 3; the method names differ,
        // but storage follows the suffix.
        CacheUtil.putString("shuaxin1",number,context);
    }
    public String getShuaxinRealtime(Context context){
        return CacheUtil.getString("shuaxin1",context);
    }
    public void setShuaxinNormalOff(Context context,String number){
        CacheUtil.putString("shuaxin2",number,context);
    }
    public String getShuaxinNormalOff(Context context){
        return CacheUtil.getString("shuaxin2",context);
    }
    public void setShuaxin3(Context context,String number){
        CacheUtil.putString("shuaxin3",number,context);
    }
    public String getShuaxin3(Context context){
        return CacheUtil.getString("shuaxin3",context);
    }

    public void setRenzhengbu(Context context,String number){
        CacheUtil.putString("renzhengbu",number,context);
    }
    public String getRenzhengbu(Context context){
        return CacheUtil.getString("renzhengbu",context);
    }
    //---------address
    public void setAddressRaw(Context context, String value){
        // Shares the "address" key with setAddress/getAddress, so both pairs read and write one
        // stored value.
        CacheUtil.putString("address",value,context);
    }
    public String getAddressRaw(Context context){
        return CacheUtil.getString("address",context);
    }
    /**
     * Reads the text that setBannerId stored and turns it back into an int, e.g. 7 is saved as "7"
     * and returned as 7.
     */
    public int getBannerId(Context context){
        String bannerId = CacheUtil.getString("bannerid",context);
        int ret = -1;
        try {
            // If nothing usable is stored, or the text is not a decimal int such as "abc" or
            // "3000000000", parseInt throws, the catch prints it, and -1 is returned; a stored -1
            // reads back the same way.
            ret = Integer.parseInt(bannerId);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return ret;
    }
    public void setBannerId(Context context,int id){
        // ""+id gives the decimal form, with a leading minus for negatives, which parseInt reads
        // back unchanged.
        CacheUtil.putString("bannerid",""+id,context);
    }

    //将list序列化为Base64字符串
    public static String encodeList(List userList) throws IOException {
        // Writes the whole list with ObjectOutputStream, so the list and each element must be
        // Serializable or writeObject throws NotSerializableException. The bytes are then
        // Base64-encoded with DEFAULT flags. A null list is written as a null reference and an
        // empty list still produces non-empty text.
        String personListString = "";
        ByteArrayOutputStream byteArrayOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        byteArrayOutputStream = new ByteArrayOutputStream();
        objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(userList);
        byte[] personListbyteArray = byteArrayOutputStream.toByteArray();
        personListString = new String(Base64.encode(personListbyteArray, Base64.DEFAULT));
        objectOutputStream.close();
        return personListString;
    }

    //将Base64字符串反序列化成List
    public static List decodeList(String personListString) throws StreamCorruptedException, IOException, ClassNotFoundException {
        List personList = null;
        ByteArrayInputStream byteArrayInputStream = null;
        ObjectInputStream objectInputStream = null ;
        // Calling getBytes on a null argument throws. Text that is not valid Base64 makes
        // Base64.decode throw IllegalArgumentException, and bytes that are not a serialization
        // stream make the ObjectInputStream constructor throw StreamCorruptedException.
        byte [] mobileBytes = Base64.decode(personListString.getBytes(), Base64.DEFAULT);
        byteArrayInputStream = new ByteArrayInputStream(mobileBytes) ;
        objectInputStream = new ObjectInputStream(byteArrayInputStream);
        // Returns the list with whatever element classes were written. A serialized null comes
        // back as null, and an object that is not a List throws ClassCastException at this cast.
        personList=(List)objectInputStream.readObject();
        objectInputStream.close();
        return personList;
    }

    public void setBannerUrl(Context context,String number){
        // The banner URL and the "bannerid" value are separate keys; setting one does not change
        // the other.
        CacheUtil.putString("bannerUrl",number,context);
    }

    public String getBannerUrl(Context context){
        return CacheUtil.getString("bannerUrl",context);
    }

    /**
     * Static and not stored through CacheUtil: it lives only in memory, is shared by every caller
     * of the class, and starts as null.
     */
    public static UserBalanceBean userBalance;

    public void setCoinName(Context context,String number){
        // "coinName" and "coinType" are plain string keys like those above, with no conversion on
        // the way in or out.
        CacheUtil.putString("coinName",number,context);
    }

    public String getCoinName(Context context){
        return CacheUtil.getString("coinName",context);
    }

    public void setCoinType(Context context,String number){
        CacheUtil.putString("coinType",number,context);
    }

    public String getCoinType(Context context){
        return CacheUtil.getString("coinType",context);
    }
}
