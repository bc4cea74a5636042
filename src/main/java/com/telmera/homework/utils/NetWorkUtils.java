/*
 * Answers connectivity questions from the system ConnectivityManager's active network info, which
 * each method fetches fresh through activeNetwork. A missing service or no active network counts
 * as disconnected in every method.
 */
package com.telmera.homework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetWorkUtils {

    /**
     * 当前网络类型：0 没有网络，1 WiFi，2 移动网络(其他网络也算 2)
     */
    public static int getAPNType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected type other than TYPE_WIFI, such as TYPE_MOBILE or TYPE_ETHERNET, returns
        // 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    /**
     * 当前连着的是移动网络(会产生流量费用)
     */
    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Unlike getAPNType, only TYPE_MOBILE counts here, so other non-Wi-Fi types give false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * 有可用的网络
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
