package com.belretro.im.imapp.common.utils;

import com.belretro.im.imapp.AppContext;

import java.io.File;

/**
 * IM app configuration (app key and token) and the app's storage paths.
 */
public class FileAccessor {

    /** IM app key and token of this app; the system properties imapp.appkey / imapp.apptoken override them. */
    public static final String APP_KEY = "imapp-im-appkey";
    public static final String APP_TOKEN = "imapp-im-apptoken";

    public static String getAppKey() {
        return System.getProperty("imapp.appkey", APP_KEY);
    }

    public static String getAppToken() {
        return System.getProperty("imapp.apptoken", APP_TOKEN);
    }

    /** Root of the app's files: its external files directory, or its internal one when there is none. */
    public static String getExternalStorePath() {
        File dir = AppContext.getInstance().getExternalFilesDir(null);
        if (dir == null) {
            dir = AppContext.getInstance().getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /** Download directory of chat files (created when missing). */
    public static String getFilePathName() {
        File dir = new File(getExternalStorePath(), "Acmed/file");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
