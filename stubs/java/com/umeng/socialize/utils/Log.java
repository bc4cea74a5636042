/*
 * Stand-in for the Umeng share SDK's Log: writes to Android's log.
 */
package com.umeng.socialize.utils;

public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
