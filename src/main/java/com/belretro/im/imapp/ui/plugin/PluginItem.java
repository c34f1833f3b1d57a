/*
 * Carries one plug-in between the server listing, the plugin_manager table and other screens.
 * buildContentValues maps the stored fields to table columns, while the Parcelable pair writes and
 * reads all ten fields in one fixed order so an item can travel in an Intent or Bundle. Because
 * the parcel also carries id, apkUrl and plugindesc, a parcelled copy keeps data that a database
 * round trip loses.
 */
package com.belretro.im.imapp.ui.plugin;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A plug-in the server offers: pluginName is the server's "appcode" (key of plugin_manager),
 * packageName and apkPath are set once it is installed ("" after an uninstall). apkUrl and
 * plugindesc come from the server only and are not stored.
 */
public class PluginItem implements Parcelable {
    /**
     * Only set from outside through setId; it travels in the parcel but is never written as a
     * column.
     */
    private int id;
    private String pluginName;
    private String appname;
    private String iconurl;
    private String apkPath;
    private String packageName;
    /**
     * Stays 0 until set, and 0 is what gets stored for an item built from the name alone.
     */
    private int versionCode;
    private String versionName;
    private String apkUrl;
    private String plugindesc;

    public PluginItem() {
    }

    /**
     * Only the key is set; every other string stays null until filled in.
     */
    public PluginItem(String pluginName) {
        this.pluginName = pluginName;
    }

    /** The plugin_manager columns; ID is left to the database. */
    public ContentValues buildContentValues() {
        // Null string fields go in as SQL NULL. id, apkUrl and plugindesc are left out.
        ContentValues values = new ContentValues();
        values.put("pluginname", pluginName);
        values.put("pluginicon", iconurl);
        values.put("appname", appname);
        values.put("apkpath", apkPath);
        values.put("packagename", packageName);
        values.put("versioncode", versionCode);
        values.put("versionname", versionName);
        return values;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPluginName() {
        return pluginName;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getPlugindesc() {
        return plugindesc;
    }

    public void setPlugindesc(String plugindesc) {
        this.plugindesc = plugindesc;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match createFromParcel exactly: an int, five strings, an int, then
        // three strings. A new field must be added at the same place in both methods, or every
        // later read shifts.
        dest.writeInt(id);
        dest.writeString(pluginName);
        dest.writeString(appname);
        dest.writeString(iconurl);
        dest.writeString(apkPath);
        dest.writeString(packageName);
        dest.writeInt(versionCode);
        dest.writeString(versionName);
        dest.writeString(apkUrl);
        dest.writeString(plugindesc);
    }

    /**
     * Parcel finds the creator through this public static final field named CREATOR.
     */
    public static final Creator<PluginItem> CREATOR = new Creator<PluginItem>() {
        @Override
        public PluginItem createFromParcel(Parcel in) {
            // Fields are assigned directly; writeString and readString carry null, so unset
            // strings come back as null.
            PluginItem item = new PluginItem();
            item.id = in.readInt();
            item.pluginName = in.readString();
            item.appname = in.readString();
            item.iconurl = in.readString();
            item.apkPath = in.readString();
            item.packageName = in.readString();
            item.versionCode = in.readInt();
            item.versionName = in.readString();
            item.apkUrl = in.readString();
            item.plugindesc = in.readString();
            return item;
        }

        @Override
        public PluginItem[] newArray(int size) {
            // Used when a whole array of items is unparcelled.
            return new PluginItem[size];
        }
    };
}
