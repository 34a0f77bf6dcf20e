/*
 * Saves and reads String, Integer, Boolean, Float and Long values in one private SharedPreferences
 * file. The typed accessor is chosen from the runtime class of the value or default. The
 * preferences object and editor are cached in static fields on first use, so later calls reuse
 * them.
 */
package com.gartera.massager4.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {

    private static final String FILE_NAME = "share_date";
    private static SharedPreferences sp;
    private static SharedPreferences.Editor editor;

    /**
     * 存储
     */
    public static void set(Context context,String key, Object value) {
        // A null value fails here before anything is stored; an Integer 5 gives "Integer" and goes
        // to putInt.
        String type = value.getClass().getSimpleName();

        if (sp == null) {
            sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }

        if (editor == null) {
            editor = sp.edit();
        }

        if ("String".equals(type)) {
            editor.putString(key, (String) value);
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) value);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) value);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) value);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) value);
        }
        // Writes synchronously; for other types such as Double nothing is put, but commit still
        // runs.
        editor.commit();
    }

    /**
     * 获取值
     */
    public static Object get(Context context,String key, Object defValue) {
        String type = defValue.getClass().getSimpleName();

        if (sp == null) {
            sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }

        if ("String".equals(type))
            return sp.getString(key, (String) defValue);
        else if ("Integer".equals(type))
            return sp.getInt(key, (Integer) defValue);
        else if ("Boolean".equals(type))
            return sp.getBoolean(key, (Boolean) defValue);
        else if ("Float".equals(type))
            return sp.getFloat(key, (Float) defValue);
        else if ("Long".equals(type))
            return sp.getLong(key, (Long) defValue);
        // Reached when the default is of any other type.
        return null;
    }

    public static void clear(Context context){
        SharedPreferences pref =
                context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Clears asynchronously through a new editor rather than the cached one.
        pref.edit().clear().apply();
    }
}
