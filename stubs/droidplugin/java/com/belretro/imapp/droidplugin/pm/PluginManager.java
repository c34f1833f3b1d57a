package com.belretro.imapp.droidplugin.pm;

import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the DroidPlugin host's PluginManager (the client of the service that installs
 * plug-in APKs and runs their activities inside this app). It installs by copying the APK into
 * the app's files ("Plugin/<package>/base.apk") and reads package, version and activities from
 * the APK's own manifest; deleting removes that copy. It runs no plug-in code.
 */
public class PluginManager {
    public static final int INSTALL_SUCCEEDED = 1;
    public static final int INSTALL_FAILED_INVALID_APK = -2;

    private static PluginManager sInstance;

    public static synchronized PluginManager getInstance() {
        if (sInstance == null) {
            sInstance = new PluginManager();
        }
        return sInstance;
    }

    /** There is no host service to bind to, so the stand-in is always ready. */
    public boolean isConnected() {
        return true;
    }

    public int installPackage(String apkPath, int flags) throws IOException {
        PackageInfo info = parse(apkPath, 0);
        if (info == null) {
            return INSTALL_FAILED_INVALID_APK;
        }
        File copy = installedApk(info.packageName);
        copy.getParentFile().mkdirs();
        InputStream in = new FileInputStream(apkPath);
        OutputStream out = new FileOutputStream(copy);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        return INSTALL_SUCCEEDED;
    }

    /** The installed package, or null. */
    public PackageInfo getPackageInfo(String packageName, int flags) {
        File apk = installedApk(packageName);
        return apk.exists() ? parse(apk.getPath(), flags) : null;
    }

    /** Activities of the installed package; empty when it is not installed. */
    public List<ActivityInfo> getActivitys(String packageName, int flags) throws RemoteException {
        PackageInfo info = getPackageInfo(packageName, flags | PackageManager.GET_ACTIVITIES);
        if (info == null || info.activities == null) {
            return new ArrayList<ActivityInfo>();
        }
        return new ArrayList<ActivityInfo>(Arrays.asList(info.activities));
    }

    public void deletePackage(String packageName, int flags) throws RemoteException {
        File apk = installedApk(packageName);
        apk.delete();
        apk.getParentFile().delete();
    }

    private static Context context() {
        return ActivityThread.currentApplication();
    }

    private static File installedApk(String packageName) {
        return new File(context().getFilesDir(), "Plugin/" + packageName + "/base.apk");
    }

    private static PackageInfo parse(String apkPath, int flags) {
        return context().getPackageManager().getPackageArchiveInfo(apkPath, flags);
    }
}
