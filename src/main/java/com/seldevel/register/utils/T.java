package com.seldevel.register.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 统一管理类
 */
public class T {

    /**
     * Shows message for the given duration (Toast.LENGTH_SHORT, Toast.LENGTH_LONG or a time).
     */
    public static void show(Context context, CharSequence message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
