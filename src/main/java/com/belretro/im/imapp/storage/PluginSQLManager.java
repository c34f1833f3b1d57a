/*
 * Keeps installed plugin records in the plugin_manager table, one row per plugin name.
 * insertPlugin checks hasPlugin and then inserts or updates the row built by
 * PluginItem.buildContentValues; insertPlugins wraps many of these calls in one transaction. The
 * getters read eight fixed columns by position into PluginItem objects. All access goes through
 * one lazily created instance that reset releases and clears.
 */
package com.belretro.im.imapp.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.belretro.im.imapp.common.utils.LogUtil;
import com.belretro.im.imapp.ui.plugin.PluginItem;

import java.util.ArrayList;
import java.util.List;

public class PluginSQLManager extends AbstractSQLManager {

	private static PluginSQLManager sInstance;
	public static final String TAG = PluginSQLManager.class.getName();

	private static PluginSQLManager getInstance() {
		if(sInstance == null) {
			LogUtil.e(TAG, "null new create....");
			sInstance = new PluginSQLManager();
		}
		return sInstance;
	}

	/**
	 * Checks existence by name; SQLite column names ignore case, so pluginName here and pluginname
	 * in other queries refer to the same column.
	 */
	public static boolean hasPlugin(String pluginName) {
		final String sql = "select pluginName from plugin_manager where pluginName = ?";
		Cursor c = getInstance().sqliteDB().rawQuery(sql, new String[] { String.valueOf(pluginName) });
		if(c != null && c.getCount() > 0) {
			c.close();
			return true;
		}
		if(c != null) c.close();
		return false;
	}

	public static boolean hasPluginPackagename(String pluginPackagename) {
		final String sql = "select pluginName from plugin_manager where packagename = ?";

		Cursor c = getInstance().sqliteDB().rawQuery(sql, new String[] { String.valueOf(pluginPackagename) });
		if(c != null && c.getCount() > 0) {
			c.close();
			return true;
		}
		if(c != null) c.close();
		return false;
	}

	/**
	 * A null list throws inside the try and is caught, so the transaction ends without being
	 * marked successful and an empty list is returned.
	 */
	public static ArrayList<Long> insertPlugins(List<PluginItem> pluging) {
		ArrayList<Long> ret = new ArrayList<Long>();
		try {
			getInstance().sqliteDB().beginTransaction();
			for(PluginItem item : pluging) {
				// insertPlugin handles its own exceptions and returns -1 on failure, so one bad
				// item is only left out of the result and does not stop the loop.
				long status = insertPlugin(item);
				if(status != -1) {
					ret.add(status);
				}
			}
			getInstance().sqliteDB().setTransactionSuccessful();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			getInstance().sqliteDB().endTransaction();
		}
		return ret;
	}

	/**
	 * Returns -1 for a null item or an empty name, the row id after an insert, or the count of
	 * updated rows after an update.
	 */
	public static long insertPlugin(PluginItem pluginItem) {
		long ret = -1;
		if(pluginItem == null || TextUtils.isEmpty(pluginItem.getPluginName()))
			return ret;
		try {
			ContentValues values = pluginItem.buildContentValues();

			// The existence check decides between insert and update, so saving a plugin name twice
			// updates its single row.
			if(!hasPlugin(pluginItem.getPluginName())) {
				ret = getInstance().sqliteDB().insert("plugin_manager", null, values);
			} else {
				ret = getInstance().sqliteDB().update("plugin_manager", values, "pluginname = ?",
				        new String[] { pluginItem.getPluginName() });
				LogUtil.e(ret + "--update.....");
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns null, not an empty list, when the table has no rows or the query fails, so callers
	 * must check for null.
	 */
	public static ArrayList<PluginItem> getPlugins() {
		ArrayList<PluginItem> plugins = null;
		Cursor cursor = null;
		try {
			cursor = getInstance().sqliteDB().query("plugin_manager", new String[] { "ID","pluginname","pluginicon","appname","apkpath","packagename","versioncode","versionname" }, null, null, null, null,
			        null, null);
			if(cursor != null && cursor.getCount() > 0) {
				plugins = new ArrayList<PluginItem>();
				while(cursor.moveToNext()) {
					// Column order follows the projection above: 0 ID, 1 pluginname, 2 pluginicon,
					// 3 appname, 4 apkpath, 5 packagename, 6 versioncode, 7 versionname.
					PluginItem item = new PluginItem(cursor.getString(1));
					item.setId(cursor.getInt(0));
					item.setIconurl(cursor.getString(2));
					item.setAppname(cursor.getString(3));
					item.setApkPath(cursor.getString(4));
					item.setPackageName(cursor.getString(5));
					item.setVersionCode(cursor.getInt(6));
					item.setVersionName(cursor.getString(7));

					plugins.add(item);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) cursor.close();
		}
		return plugins;
	}

	public static PluginItem getPlugin(long id) {
		// -1 is the value insertPlugin returns on failure, so passing that result straight here
		// yields null without a query.
		if(id == -1) {
			return null;
		}
		PluginItem pluginItem = null;
		Cursor cursor = null;
		try {
			cursor = getInstance().sqliteDB().query("plugin_manager", new String[] { "ID","pluginname","pluginicon","appname","apkpath","packagename","versioncode","versionname" }, "id=?", new String[] { String.valueOf(id) },
				null, null, null, null);
			if(cursor != null && cursor.getCount() > 0) {
				// If several rows match, each replaces the item and the last one is returned.
				while(cursor.moveToNext()) {
					pluginItem = new PluginItem(cursor.getString(1));
					pluginItem.setId(cursor.getInt(0));
					pluginItem.setIconurl(cursor.getString(2));
					pluginItem.setAppname(cursor.getString(3));
					pluginItem.setApkPath(cursor.getString(4));
					pluginItem.setPackageName(cursor.getString(5));
					pluginItem.setVersionCode(cursor.getInt(6));
					pluginItem.setVersionName(cursor.getString(7));
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) cursor.close();
		}
		return pluginItem;
	}

	public static PluginItem getPlugin(String pluginName) {
		if(TextUtils.isEmpty(pluginName)) {
			return null;
		}
		PluginItem pluginItem = null;
		Cursor cursor = null;
		try {
			// Matches the exact name given; null is returned when there is no match or when the
			// query fails.
			cursor = getInstance().sqliteDB().query("plugin_manager", new String[] { "ID","pluginname","pluginicon","appname","apkpath","packagename","versioncode","versionname" }, "pluginname=?", new String[] { pluginName },
					null, null, null, null);
			if(cursor != null && cursor.getCount() > 0) {
				while(cursor.moveToNext()) {
					pluginItem = new PluginItem(cursor.getString(1));
					pluginItem.setId(cursor.getInt(0));
					pluginItem.setIconurl(cursor.getString(2));
					pluginItem.setAppname(cursor.getString(3));
					pluginItem.setApkPath(cursor.getString(4));
					pluginItem.setPackageName(cursor.getString(5));
					pluginItem.setVersionCode(cursor.getInt(6));
					pluginItem.setVersionName(cursor.getString(7));
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) cursor.close();
		}
		return pluginItem;
	}

	public static void reset() {
		getInstance().release();
		sInstance = null;
	}
}
