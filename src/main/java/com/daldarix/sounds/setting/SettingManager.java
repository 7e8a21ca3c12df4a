/*
 * Keeps app settings as strings in one private SharedPreferences file and offers typed getters and
 * setters on top. getSetting and saveSetting are the only paths to storage. Both do nothing
 * harmful when the context is null and print any exception. The typed methods convert values to
 * text with String.valueOf and parse them back as int, boolean or long, using a default string
 * when no value is stored.
 */
package com.daldarix.sounds.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.daldarix.sounds.constants.inSleepConstants;

public class SettingManager implements inSleepConstants, SettingsConstants
{
    /**
     * SharedPreference name
     */
    public static final String DOBAO_SHARPREFS = "sssoft_prefs";

    /*
     * Get setting.
     */
    public static String getSetting(Context context, String key, String defValue)
    {
        try
        {
            if(context != null)
            {
                // Both methods open the same file name, so a value written by saveSetting is the
                // one getSetting reads.
                SharedPreferences prefs = context.getSharedPreferences(DOBAO_SHARPREFS, Context.MODE_PRIVATE);
                if (prefs != null)
                    return prefs.getString(key, defValue);
            }
        }
        catch (Exception e)
        {
            // After printing, control falls through to return defValue, so callers get the default
            // instead of an exception.
            e.printStackTrace();
        }

        // Also reached when context or prefs is null.
        return defValue;
    }

    /*
     * Save setting.
     */
    public static void saveSetting(Context context, String key, String value)
    {
        try
        {
            if(context != null)
            {
                SharedPreferences prefs = context.getSharedPreferences(DOBAO_SHARPREFS, Context.MODE_PRIVATE);
                if (prefs != null)
                {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(key, value);
                    // commit writes synchronously before returning; its boolean result is ignored,
                    // so a failed write only shows as the old value still being read.
                    editor.commit();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    public static int getNightMode(Context mContext)
    {
        // An unsaved value yields "0", which parses to 0; a stored string that is not an integer
        // throws NumberFormatException here, outside getSetting's catch.
        return Integer.parseInt(getSetting(mContext , NIGHT_MODE,"0"));
    }
    
    public static void setNightMode(Context context , int mode)
    {
        saveSetting(context, NIGHT_MODE, String.valueOf(mode));
    }

    
    public static void setRateApp(Context mContext, boolean isRate)
    {
        saveSetting(mContext, "lullaby_rate_app", String.valueOf(isRate));
    }

    public static boolean getRateApp(Context mContext)
    {
        // parseBoolean gives true only for "true" in any letter case, so a missing or unexpected
        // value reads as false.
        return Boolean.parseBoolean(getSetting(mContext, "lullaby_rate_app","false"));
    }

    public static boolean getAppMode(Context mContext) {
        return Boolean.parseBoolean(getSetting(mContext, "lullaby_app_mode","false"));
    }

    public static void setAppMode(Context mContext, boolean isAppMode) {
        saveSetting(mContext, "lullaby_app_mode", String.valueOf(isAppMode));
    }

    public static long getAdShowTime(Context context)
    {
        // An unsaved time reads as 0; setAdShowTime stores the long as its decimal string.
        return Long.parseLong(getSetting(context, "lullaby_adShow_time", "0"));
    }

    public static void setAdShowTime(Context context ,long adShowTime) {
        saveSetting(context, "lullaby_adShow_time", String.valueOf(adShowTime));
    }

}
