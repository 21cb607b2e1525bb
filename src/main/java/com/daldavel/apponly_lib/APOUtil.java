/*
 * Keeps long values in the private preferences file "apponly-lib", which APORateTest also edits
 * directly; a key never set reads as 0.
 */
package com.daldavel.apponly_lib;

import android.content.Context;
import android.content.SharedPreferences;

public class APOUtil {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("apponly-lib", Context.MODE_PRIVATE);
    }

    public static void setValue(Context context, String key, long value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        editor.putLong(key, value);
        // commit() writes to storage before returning.
        editor.commit();
    }

    public static long getLongByKey(Context context, String key) {
        return prefs(context).getLong(key, 0);
    }
}
