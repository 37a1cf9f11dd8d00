// Stand-in for the hybrid framework's key-value storage, kept in SharedPreferences.
package com.lantalio.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class Storage {
    private final SharedPreferences prefs;

    private Storage(Context context) {
        prefs = context.getSharedPreferences("hy_storage", Context.MODE_PRIVATE);
    }

    public static Storage newStorage(Context context) {
        return new Storage(context);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
