/*
 * Thin wrappers over android.util.Log. The overloads without a tag log under the shared tag IMApp,
 * and getLogUtilsTag derives a per-class tag under that same prefix.
 */
package com.belretro.im.imapp.common.utils;

import android.util.Log;

/**
 * Log wrapper with a default tag.
 */
public class LogUtil {

    public static final String TAG = "IMApp";

    /**
     * A class whose simple name is ChatActivity gets the tag IMApp.ChatActivity.
     */
    public static String getLogUtilsTag(Class<?> clazz) {
        return TAG + "." + clazz.getSimpleName();
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
