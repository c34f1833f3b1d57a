/*
 * Stores action items in the action_items table through static methods that share one lazily
 * created manager and its sqliteDB() connection. Writes are upserts keyed by actionname:
 * insertActionItem checks hasActionItem first and then inserts or updates, and insertActionItems
 * runs a batch of these inside one transaction. The readers map the seven projected columns, ID
 * through status, onto ActionItem setters by fixed index. reset releases the manager so the next
 * call creates a fresh one.
 */
package com.belretro.im.imapp.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.belretro.im.imapp.common.utils.LogUtil;
import com.belretro.im.imapp.ui.plugin.ActionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * ActionItems-SQL-Manager
 */
public class ActionItemsSQLManager extends AbstractSQLManager {
    /**
     * Shared by every static method; created on first use by getInstance and set back to null by
     * reset.
     */
    private static ActionItemsSQLManager sInstance;

    public static final String TAG = ActionItemsSQLManager.class.getName();


    /**
     * Builds the manager on first use and again after reset, logging each creation.
     */
    private static ActionItemsSQLManager getInstance() {
        if (null == sInstance) {
            LogUtil.e(TAG, "null new create....");
            sInstance = new ActionItemsSQLManager();
        }
        return sInstance;
    }

    /**
     * True when at least one row has this name. The cursor is closed on both paths. String.valueOf
     * turns a null name into the literal text "null", which is then looked up.
     */
    public static boolean hasActionItem(String actionname) {
        String sql = "select actionname from action_items where actionname = ?";
        Cursor cursor = getInstance().sqliteDB().rawQuery(sql, new String[]{String.valueOf(actionname)});
        boolean has;
        if (cursor != null && cursor.getCount() > 0) {
            has = true;
        } else {
            has = false;
        }
        if (cursor != null) cursor.close();
        return has;
    }

    public static void updateStatus(String actionname, int status) {
        // status is an int, so concatenation only ever places digits in the SQL; the name is bound
        // as an argument.
        String sql = "update action_items set status = " + status + " where actionname = ?";
        getInstance().sqliteDB().execSQL(sql, new Object[]{String.valueOf(actionname)});
    }

    /**
     * Removes every row with this package name, whatever its status or action name.
     */
    public static void deleteByPackageName(String packageName) {
        String sql = "delete from action_items where packagename = ?";
        getInstance().sqliteDB().execSQL(sql, new Object[]{String.valueOf(packageName)});
    }

    /**
     * Returns the values from insertActionItem that are not -1. A null list throws at the loop, is
     * caught, and gives an empty result after the rollback in finally.
     */
    public static ArrayList<Long> insertActionItems(List<ActionItem> actionItems) {
        ArrayList<Long> rows = new ArrayList<>();
        try {
            getInstance().sqliteDB().beginTransaction();
            for (ActionItem actionItem : actionItems) {
                long row = insertActionItem(actionItem);
                if (row != -1) {
                    rows.add(row);
                }
            }
            // Reached only if the loop finishes without throwing; without it endTransaction rolls
            // back every write in the batch.
            getInstance().sqliteDB().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, committing or rolling back and ending the
            // transaction.
            getInstance().sqliteDB().endTransaction();
        }
        return rows;
    }

    /**
     * Returns the new row id when the name is new, or the count of updated rows when it already
     * exists. It returns -1 for a null item, an empty name or any exception.
     */
    public static long insertActionItem(ActionItem actionItem) {
        long row = -1;
        if (null == actionItem || TextUtils.isEmpty(actionItem.getActionname())) {
            return row;
        }
        try {
            ContentValues cv = actionItem.buildContentValues();
            // The existence check decides insert or update. Inside insertActionItems both run in
            // the same transaction.
            if (!hasActionItem(actionItem.getActionname())) {
                row = getInstance().sqliteDB().insert("action_items", null, cv);
            } else {

                row = getInstance().sqliteDB().update("action_items", cv,
                        "actionname = ?", new String[]{actionItem.getActionname()});

                LogUtil.e(row + "--update.....");
            }
        } catch (Exception e) {
            e.printStackTrace();
            row = -1;
        }
        return row;
    }

    /**
     * Returns null rather than an empty list when no row has this status or the query fails.
     */
    public static ArrayList<ActionItem> getActionItems(int status) {
        ArrayList<ActionItem> actionItems = null;
        Cursor cursor = null;
        try {
            cursor = getInstance().sqliteDB().query("action_items", new String[]{
                            "ID",
                            "appname",
                            "appicon",
                            "actionname",
                            "packagename",
                            "type",
                            "status"
                    }, "status=?",
                    new String[]{String.valueOf(status)}, null, null, null, null
            );
            if (null != cursor && cursor.getCount() > 0) {
                actionItems = new ArrayList<>();
                ActionItem actionItem;
                // Column indexes follow the projection order: 0 ID, 1 appname, 2 appicon, 3
                // actionname, 4 packagename, 5 type, 6 status.
                while (cursor.moveToNext()) {
                    actionItem = new ActionItem();
                    actionItem.setId(cursor.getInt(0));
                    actionItem.setName(cursor.getString(1));
                    actionItem.setIconurl(cursor.getString(2));
                    actionItem.setActionname(cursor.getString(3));
                    actionItem.setPackagename(cursor.getString(4));
                    actionItem.setType(cursor.getInt(5));
                    actionItem.setStatus(cursor.getInt(6));
                    actionItems.add(actionItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

        return actionItems;
    }

    /**
     * Same mapping as the status filter, but over every row. Null when the table is empty or on
     * error.
     */
    public static ArrayList<ActionItem> getActionItems() {
        ArrayList<ActionItem> actionItems = null;
        Cursor cursor = null;
        try {
            cursor = getInstance().sqliteDB().query("action_items", new String[]{
                            "ID",
                            "appname",
                            "appicon",
                            "actionname",
                            "packagename",
                            "type",
                            "status"
                    }, null,
                    null, null, null, null, null
            );
            if (null != cursor && cursor.getCount() > 0) {
                actionItems = new ArrayList<>();
                ActionItem actionItem;
                while (cursor.moveToNext()) {
                    actionItem = new ActionItem();
                    actionItem.setId(cursor.getInt(0));
                    actionItem.setName(cursor.getString(1));
                    actionItem.setIconurl(cursor.getString(2));
                    actionItem.setActionname(cursor.getString(3));
                    actionItem.setPackagename(cursor.getString(4));
                    actionItem.setType(cursor.getInt(5));
                    actionItem.setStatus(cursor.getInt(6));
                    actionItems.add(actionItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

        return actionItems;
    }

    public static ActionItem getActionItem(long id) {
        ActionItem actionItem = null;
        // -1 is treated as "no item" and returns null without querying.
        if (id == -1L) return actionItem;
        Cursor cursor = null;
        try {
            cursor = getInstance().sqliteDB().query("action_items", new String[]{
                            "ID",
                            "appname",
                            "appicon",
                            "actionname",
                            "packagename",
                            "type",
                            "status"
                    }, "id=?",
                    new String[]{String.valueOf(id)}, null, null, null, null);

            if (null != cursor && cursor.getCount() > 0) {
                // If several rows matched, each iteration replaces the object, so the last row is
                // returned.
                while (cursor.moveToNext()) {
                    actionItem = new ActionItem();
                    actionItem.setId(cursor.getInt(0));
                    actionItem.setName(cursor.getString(1));
                    actionItem.setIconurl(cursor.getString(2));
                    actionItem.setActionname(cursor.getString(3));
                    actionItem.setPackagename(cursor.getString(4));
                    actionItem.setType(cursor.getInt(5));
                    actionItem.setStatus(cursor.getInt(6));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Drops any partly built item so callers see only a complete item or null.
            actionItem = null;
        } finally {
            if (cursor != null) cursor.close();
        }
        return actionItem;
    }

    public static ActionItem getActionItem(String actionname) {
        ActionItem actionItem = null;
        // A null or empty name returns null without querying.
        if (TextUtils.isEmpty(actionname)) return actionItem;
        Cursor cursor = null;
        try {
            cursor = getInstance().sqliteDB().query("action_items", new String[]{
                            "ID",
                            "appname",
                            "appicon",
                            "actionname",
                            "packagename",
                            "type",
                            "status"
                    }, "actionname=?",
                    new String[]{actionname}, null, null, null, null);

            if (null != cursor && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    actionItem = new ActionItem();
                    actionItem.setId(cursor.getInt(0));
                    actionItem.setName(cursor.getString(1));
                    actionItem.setIconurl(cursor.getString(2));
                    actionItem.setActionname(cursor.getString(3));
                    actionItem.setPackagename(cursor.getString(4));
                    actionItem.setType(cursor.getInt(5));
                    actionItem.setStatus(cursor.getInt(6));

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            actionItem = null;
        } finally {
            if (cursor != null) cursor.close();
        }
        return actionItem;
    }

    /**
     * Releases the current manager and clears the reference, so the next static call runs
     * getInstance and builds a new one.
     */
    public static void reset() {
        getInstance().release();
        sInstance = null;
    }

}
