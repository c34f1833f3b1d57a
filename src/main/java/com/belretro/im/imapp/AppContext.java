/*
 * Holds the app-wide state of one process: a static reference to the Application, set in onCreate,
 * and a private preference file for string properties, boolean flags and per-account sync times.
 * It also keeps the logged-in User, cached in memory and serialized to an internal file, and the
 * IM client user. Every static helper reaches the preferences or toasts through that instance, so
 * none works before onCreate has run. Cache clearing and the refresh-user broadcast also live
 * here.
 */
package com.belretro.im.imapp;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.belretro.im.imapp.bean.User;
import com.belretro.im.imapp.core.ClientUser;
import com.belretro.im.imapp.storage.ContactSqlManager;
import com.belretro.im.imapp.ui.contact.ECContacts;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The application: properties and flags kept across starts, the logged-in user and the IM client user.
 */
public class AppContext extends Application {

    /**
     * Action that actionRefreshUser broadcasts, with no extras; receivers can subscribe through
     * the base classes' registerReceiver(String[]).
     */
    public static final String ACTION_REFRESH_USER = "belretro.imapp.action.REFRESH_USER";
    private static final String USER_FILE = "login_user";

    /**
     * Set only in onCreate; prefs(), the toasts and the uptime helpers dereference it, so calling
     * them earlier throws NullPointerException.
     */
    private static AppContext instance;
    private static ClientUser clientUser;
    private User loginUser;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static AppContext getInstance() {
        return instance;
    }

    /**
     * Opens app_config on each call; the setters use commit(), which writes synchronously, so a
     * value is on disk when they return.
     */
    private static SharedPreferences prefs() {
        return instance.getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    public String getProperty(String key) {
        return prefs().getString(key, null);
    }

    public void setProperty(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public static boolean get(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void set(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    public static long getLastFriendUptime() {
        // The key ends with the IM account, so each account keeps its own time; with no logged-in
        // user the concatenation appends "null". 0 means never synced.
        return prefs().getLong("last_friend_uptime" + instance.getVoipAccount(), 0);
    }

    public static void setLastFriendUptime(long uptime) {
        prefs().edit().putLong("last_friend_uptime" + instance.getVoipAccount(), uptime).commit();
    }

    public static long getLastOrgMemberUptime() {
        return prefs().getLong("last_org_member_uptime" + instance.getVoipAccount(), 0);
    }

    public static void setLastOrgMemberUptime(long uptime) {
        prefs().edit().putLong("last_org_member_uptime" + instance.getVoipAccount(), uptime).commit();
    }

    /** Stores the user in memory and in the app's files, so the next start finds it. */
    public void saveUserInfo(User user) {
        // Set before the write, so the in-memory user holds even if writing fails; the failure is
        // only printed.
        loginUser = user;
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(getFilesDir(), USER_FILE)));
            out.writeObject(user);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The saved user, or null before the first login. */
    public User getLoginUser() {
        File file = new File(getFilesDir(), USER_FILE);
        // The file is read only while nothing is cached, so a failed read leaves null and is
        // retried on the next call; once loaded, the cached object is returned without touching
        // the file.
        if (loginUser == null && file.exists()) {
            try {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
                loginUser = (User) in.readObject();
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return loginUser;
    }

    public String getLoginUid() {
        User user = getLoginUser();
        return user == null ? null : user.getUid();
    }

    public String getVoipAccount() {
        User user = getLoginUser();
        return user == null ? null : user.getAccount();
    }

    public boolean isLogin() {
        // A saved user whose uid is null or "" counts as logged out.
        return !TextUtils.isEmpty(getLoginUid());
    }

    public static ClientUser getClientUser() {
        return clientUser;
    }

    public static void setClientUser(ClientUser user) {
        clientUser = user;
    }

    /** The stored contact of this IM account, or null when unknown. */
    public static ECContacts isInnerContact(String account) {
        return ContactSqlManager.getContact(account);
    }

    public static void showToast(String msg) {
        Toast.makeText(instance, msg, Toast.LENGTH_LONG).show();
    }

    public static void showToastShort(String msg) {
        Toast.makeText(instance, msg, Toast.LENGTH_SHORT).show();
    }

    /** Deletes the contents of the internal and external cache directories. */
    public void clearAppCache() {
        deleteDir(getCacheDir());
        deleteDir(getExternalCacheDir());
    }

    private static void deleteDir(File dir) {
        // A null directory (no external storage) or one that cannot be listed ends the call.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Children go first because File.delete fails on a non-empty directory; the top
            // directory itself is kept.
            if (f.isDirectory()) {
                deleteDir(f);
            }
            f.delete();
        }
    }

    public static void actionRefreshUser(Context context) {
        context.sendBroadcast(new Intent(ACTION_REFRESH_USER));
    }
}
