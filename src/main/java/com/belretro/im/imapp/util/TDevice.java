package com.belretro.im.imapp.util;

import android.content.pm.PackageManager;

import com.belretro.im.imapp.AppContext;

/**
 * Device and package information.
 */
public class TDevice {

    /** The app's versionName from its package, "" when unknown. */
    public static String getVersionName() {
        AppContext context = AppContext.getInstance();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
