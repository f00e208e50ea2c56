package com.quaveria.library.registration.pojo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's own preferences, one file for all its screens. Note the order of the save
 * methods: the value comes before the key.
 */
public class CustomSharedPreferences {

    public enum SP_KEY {
        LANGUAGE, MOBILE_NUMBER, NAME, GCM_REG_ID, TEST_PIN, PIN, APP_STATUS
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("quaveria_registration", Context.MODE_PRIVATE);
    }

    public static void saveStringData(Context context, String value, SP_KEY key) {
        preferences(context).edit().putString(key.name(), value).apply();
    }

    public static String getStringData(Context context, SP_KEY key) {
        return preferences(context).getString(key.name(), null);
    }

    public static void saveIntData(Context context, int value, SP_KEY key) {
        preferences(context).edit().putInt(key.name(), value).apply();
    }

    public static String getGCMRegId(Context context, SP_KEY key) {
        return preferences(context).getString(key.name(), "");
    }
}
