/*
 * Writes verbose and error log lines under one shared tag.
 */
package com.seldevel.register.utils;

import android.util.Log;

/**
 * Log 统一管理类
 */
public class L {

    /**
     * Filter logcat by this tag to see the app's lines.
     */
    private static final String TAG = "register";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
