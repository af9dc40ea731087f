/*
 * Wraps one private SharedPreferences file named "Database" in a lazily created singleton with
 * typed getters and setters. Each put applies at once, which is an asynchronous write to disk. It
 * also stores a list of advert image paths as a count plus one key per index.
 */
package com.galsatix.smartpark.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * SharedPreferences操作类
 */
public class SPManageUtils {


    /**
     * These static fields are set by the first instance and are shared by every caller.
     */
    public static SharedPreferences spf;
    public static SharedPreferences.Editor editor;
    private Context mContext;

    private static SPManageUtils spManage = null;

    public static String IS_FIRST_RUN = "isFistRun";
    private static String ADVERT_SAVE = "advert_save";
    private static String ADVERT_SAVE_NUM = "advert_save_num";

    public static final String DATABASE = "Database";


    private SPManageUtils(Context c) {
        mContext = c;
        spf = c.getSharedPreferences(DATABASE, Context.MODE_PRIVATE);
        editor = spf.edit();
    }

    /**
     * Double-checked locking builds one instance, and the context passed in the first call is the
     * one kept; later contexts are ignored.
     */
    public static SPManageUtils getInstance(Context context) {
        if (spManage == null) {
            synchronized (SPManageUtils.class) {
                if (spManage == null) {
                    spManage = new SPManageUtils(context);
                }
            }
        }
        return spManage;
    }

    public void putSPBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void putSPString(String key, String value) {
        editor.putString(key, value);
        editor.apply();
    }

    public void putSPInt(String key, int value) {
        editor.putInt(key, value);
        editor.apply();
    }

    public boolean getSPBoolean(String key, boolean defaultValue) {
        return spf.getBoolean(key, defaultValue);
    }

    public String getSPString(String key, String defaultValue) {
        return spf.getString(key, defaultValue);
    }

    public int getSPInt(String key, int defaultValue) {
        return spf.getInt(key, defaultValue);
    }

    /**
     * Example: ["a", "b"] stores advert_save_num=2, advert_save0="a" and advert_save1="b". Saving
     * a shorter list later leaves the higher-index keys in place, but the new count stops them
     * being read. A null list writes nothing.
     */
    public void saveLocalAdvertImg (ArrayList<String> localPathList){
        if(localPathList == null){
            return;
        }

        putSPInt(ADVERT_SAVE_NUM,localPathList.size());

        for(int x = 0 ;x<localPathList.size();x++){
            putSPString(ADVERT_SAVE+(""+x),localPathList.get(x));
        }
    }

    public ArrayList<String> getLocalAdvert (){
        int size = getSPInt(ADVERT_SAVE_NUM,0);
        ArrayList<String> localPathList = new ArrayList<>();
        for(int x = 0 ;x<size;x++){
            // An index with no stored path comes back as "".
            localPathList.add(getSPString(ADVERT_SAVE + ("" + x), ""));
        }
        return localPathList;
    }
}
