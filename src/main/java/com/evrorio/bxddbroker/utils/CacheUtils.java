/*
 * Wraps one private SharedPreferences file in static helpers. Strings go through EncryptionHelper
 * on write and on read, booleans are stored as they are, and per-user keys are built by appending
 * the cached uid or alias. init must run before any other call, because every method uses the
 * static preference and editor that it sets. update wipes the file but carries the login and guide
 * values across.
 */
package com.evrorio.bxddbroker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evrorio.bxddbroker.appcommon.BrokerApplication;
import com.solnofen.broker.EncryptionHelper;

public class CacheUtils {

    private static final String FILE_NAME = "cache";
    private static SharedPreferences mPreference;
    private static SharedPreferences.Editor mEditor;

    /**
     * One editor is created here and reused by every write; each write calls commit, which saves
     * synchronously.
     */
    public static void init(Context context){
        mPreference = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        mEditor = mPreference.edit();
    }

    /**
     * 读取boolean值
     */
    public static boolean getBoolean(String key){
        return mPreference.getBoolean(key, false);
    }

    /**
     * 存储boolean值
     */
    public static void putBoolean(String key, boolean value){
        mEditor.putBoolean(key, value).commit();
    }

    /**
     * 存储String值 并加密
     */
    public static void putString(String key, String value){
        String text = EncryptionHelper.encodeString(value);
        mEditor.putString(key, text).commit();
    }

    /**
     * 获取解码后的String值
     */
    public static String getString(String key){
        // A missing key reads as the empty string before it is decoded.
        String value = mPreference.getString(key, "");
        return EncryptionHelper.decodeString(value);
    }

    /**
     * 根据key存储个人信息值
     */
    public static void putPersonalStr(String key, String value){
        String moduleKey = getPersonalKey(key);
        putString(moduleKey,value);
    }

    /**
     * 根据key读取个人信息值
     */
    public static String getPeronalStr(String key){
        String moduleKey = getPersonalKey(key);
        return getString(moduleKey);
    }

    /**
     * 根据模块区分个人信息
     */
    public static String getPersonalKey(String versionType){
        String key = versionType;
        if (TextUtils.equals(versionType,Constans.MESSAGE)){
            // 消息模块 区分key
            key = key + CacheUtils.getString(Constans.CURRENT_ALIAS);
        }else {
            // 其他模块 区分key
            key = key + CacheUtils.getString(Constans.CURRENT_UID);
        }

        return key;
    }

    /**
     * 清空个人信息
     */
    public static void clearPersonalInfo(){
        // Only these four entries are overwritten with encoded empty strings; skey, alias and city
        // keep their values.
        putString(Constans.CURRENT_UID, "");
        putString(Constans.CURRENT_AID, "");
        putString(Constans.CURRENT_IDCARD, "");
        putString(Constans.CURRENT_COMPANY, "");
    }

    /**
     * 清空缓存并保留登录相关信息
     * 注意顺序：先读取再清空！！！
     */
    public static void update(){
        // Every kept value must be read before the clear, because clear followed by commit removes
        // all keys, including the per-user entries built by getPersonalKey.
        String uid = getString(Constans.CURRENT_UID);
        String aid = getString(Constans.CURRENT_AID);
        String idCard = getString(Constans.CURRENT_IDCARD);
        String company = getString(Constans.CURRENT_COMPANY);
        String sKey = getString(Constans.CURRENT_SKEY);
        String alias = getString(Constans.CURRENT_ALIAS);
        String city = getString(Constans.CURRENT_CITY);
        boolean showed = getBoolean(Constans.GUIDE_PAGE_SHOWED);
        mEditor.clear().commit();
        putString(Constans.CURRENT_UID, uid);
        putString(Constans.CURRENT_AID, aid);
        putString(Constans.CURRENT_IDCARD, idCard);
        putString(Constans.CURRENT_COMPANY, company);
        putString(Constans.CURRENT_SKEY, sKey);
        putString(Constans.CURRENT_ALIAS, alias);
        putString(Constans.CURRENT_CITY, city);
        // The version entry is written fresh from BrokerApplication rather than carried over.
        putString(Constans.CURRENT_VERSION, BrokerApplication.VERSION_INFO);
        putBoolean(Constans.GUIDE_PAGE_SHOWED, showed);
    }

}
