package com.ralratia.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.quaveria.library.registration.utils.Constant;

/**
 * The app's own preference file. Absent strings read as "", absent flags as false, except the game
 * sound, which is on until the user turns it off.
 */
public class AppSharedPreference {

    private final Context context;
    private final SharedPreferences preferences;

    public AppSharedPreference(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("ralratiaPreference", Context.MODE_PRIVATE);
    }

    public void setValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void setValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void setValue(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0);
    }

    public String getLanguageStatus() {
        return preferences.getString("langStatus", "en");
    }

    public boolean getGameSound() {
        return preferences.getBoolean("isSoundOn", true);
    }

    // The same id the wallet library registers the device under.
    public String getDeviceId() {
        return Constant.getThisDeviceUniqueAndroidId(context.getContentResolver());
    }
}
