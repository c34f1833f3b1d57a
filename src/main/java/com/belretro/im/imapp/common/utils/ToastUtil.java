/*
 * Shows short toasts through the application instance, from either a string resource or plain
 * text; the resource form looks up its text and passes it to the text form.
 */
package com.belretro.im.imapp.common.utils;

import android.widget.Toast;

import com.belretro.im.imapp.AppContext;

/**
 * Toasts from a string resource or a string.
 */
public class ToastUtil {

    public static void showMessage(int resId) {
        showMessage(AppContext.getInstance().getString(resId));
    }

    public static void showMessage(String msg) {
        Toast.makeText(AppContext.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }
}
