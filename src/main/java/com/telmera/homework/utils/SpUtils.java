/*
 * Wraps one private SharedPreferences file, named by SP_NAME, that every getter and setter opens
 * through sp(context). Each setter stores a single key with apply(). Reading a key with a getter
 * of a different type than it was written with throws ClassCastException.
 */
package com.telmera.homework.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具，所有值存在同一个文件里
 */
public class SpUtils {

    private static final String SP_NAME = "homework";

    private static SharedPreferences sp(Context context) {
        // MODE_PRIVATE limits the file to this app, and the system caches the instance per name,
        // so opening it on every call is cheap.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 没有保存过时返回 null
     */
    public static String getString(Context context, String key) {
        return sp(context).getString(key, null);
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background. A read
        // right after sees the new value, but no write error is reported.
        sp(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    /**
     * 没有保存过时返回 -1
     */
    public static int getInt(Context context, String key) {
        // -1 marks an absent key, so a stored -1 reads the same as no value.
        return sp(context).getInt(key, -1);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    /**
     * 没有保存过时返回 0
     */
    public static long getLong(Context context, String key) {
        // 0 marks an absent key, so a stored 0 reads the same as no value.
        return sp(context).getLong(key, 0);
    }

    public static void putLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }
}
