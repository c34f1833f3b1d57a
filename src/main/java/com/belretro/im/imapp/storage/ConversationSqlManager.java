/*
 * Manages the im_thread table of chat sessions. A lazily created singleton supplies the database,
 * and static methods list, look up, insert, mark read and delete thread rows through it. Threads
 * are split by sessionType: getConversationCursor lists type 0 and getInnerConversationCursor
 * lists type 1, which insertSessionRecord sets only for inner contacts of type 1. A thread ID
 * found by sessionId is what setChattingSessionRead expects. reset releases the database and
 * clears the singleton, so the next getInstance call builds a fresh manager.
 */
package com.belretro.im.imapp.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.belretro.im.imapp.AppContext;
import com.belretro.im.imapp.common.utils.LogUtil;
import com.belretro.im.imapp.ui.contact.ECContacts;
import com.yuntongxun.ecsdk.ECMessage;

/**
 * 会话操作管理类
 */
public class ConversationSqlManager extends AbstractSQLManager {

    /**
     * Private so that the only instance comes from getInstance.
     */
    private ConversationSqlManager() {
    }

    /**
     * Prefix for the error logs below; its text is ContactSqlManager's class name, not this
     * class's.
     */
    private static final String TAG = ContactSqlManager.class.getName();

    private static ConversationSqlManager instance;

    /**
     * Created on first call and reused until release sets instance back to null.
     */
    public static ConversationSqlManager getInstance() {
        if (instance == null) {
            instance = new ConversationSqlManager();
        }
        return instance;
    }

    /**
     * 获取会话列表数据源
     *
     * @return
     */
    public static Cursor getConversationCursor() {
        Cursor cursor = null;
        try {
            // The LEFT JOINs keep threads with no matching contact or group row, with the joined
            // columns null, and dateTime desc puts the newest thread first.
            String sql = "SELECT unreadCount, im_thread.type, sendStatus, dateTime, sessionId, text, " +
                    "username ," +
                    "name ," +
                    "im_thread.contactid ," +
                    "isnotice\n" +
                    "      FROM im_thread \n" +
                    "      LEFT JOIN contacts ON im_thread.sessionId = contacts.contact_id \n" +
                    "      LEFT JOIN groups2 ON im_thread.sessionId = groups2.groupid " +
                    "where im_thread.sessionType=0 " +
                    "order by dateTime desc;";
            SQLiteDatabase db = getInstance().sqliteDB();
            cursor = db.rawQuery(sql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null if the query threw; otherwise the caller owns the cursor and must close it.
        return cursor;
    }

    /**
     * 获取内部联系人会话列表数据源(sessionType=1)
     *
     * @return
     */
    public static Cursor getInnerConversationCursor() {
        Cursor cursor = null;
        try {
            // 'name' and 'isnotice' are quoted, so each row holds that literal text; this keeps
            // the same ten-column layout as getConversationCursor while joining only contacts.
            String sql = "SELECT unreadCount, im_thread.type, sendStatus, dateTime, sessionId, text, " +
                    "username ," +
                    "'name'," +
                    "im_thread.contactid ," +
                    "'isnotice'\n" +
                    "      FROM im_thread \n" +
                    "      LEFT JOIN contacts ON im_thread.sessionId = contacts.contact_id " +
                    "where im_thread.sessionType=1 " +
                    "order by dateTime desc;";
            SQLiteDatabase db = getInstance().sqliteDB();
            cursor = db.rawQuery(sql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * 查询 Thread 通过会话id(联系人会话为账号,群组会话为群组ID)
     *
     * @param sessionID
     * @return
     */
    public static long querySessionIdForBySessionId(String sessionID) {
        long id = 0;
        // 0 is returned both for a null id and when no row matches, so callers treat 0 as not
        // found.
        if (null == sessionID) {
            return id;
        }

        Cursor cursor = null;
        String selection = "sessionId = ? ";
        try {
            // All columns are fetched, but only ID from the first matching row is read.
            cursor = getInstance().sqliteDB().query("im_thread", null, selection, new String[]{sessionID}, null,
                    null, null);

            if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()) {
                id = cursor.getLong(cursor.getColumnIndexOrThrow("ID"));
            }

        } catch (SQLException e) {
            LogUtil.e(TAG + " " + e.toString());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return id;
    }

    /**
     * 增加会话
     *
     * @param values
     * @return
     */
    public static long insertSessionRecord(ECMessage values) {
        // Bad input throws instead of returning -1, unlike the SQL failure path below.
        if (values == null || TextUtils.isEmpty(values.getSessionId())) {
            throw new IllegalArgumentException("insert thread table im_threaderror , that Argument ECMessage:" + values);
        }
        long rowid = -1;
        ContentValues conversationValues = new ContentValues();
        try {
            conversationValues.put("sessionId", values.getSessionId());
            // dateTime is the insert time in milliseconds, not the message time, and the thread
            // starts with no unread messages.
            conversationValues.put("dateTime", System.currentTimeMillis());
            conversationValues.put("unreadCount", 0);
            String contactid = values.getForm();
            conversationValues.put("contactid", contactid);
            // The sender is resolved as an inner contact; only type 1 sets sessionType 1,
            // otherwise the column is left out and the table default applies.
            ECContacts user = AppContext.isInnerContact(contactid);
            if (user != null && user.getType() == 1) {
                conversationValues.put("sessionType", 1);
            }
            // insertOrThrow raises SQLException on failure, which is caught below and leaves rowid
            // at -1.
            rowid = getInstance().sqliteDB().insertOrThrow("im_thread", null, conversationValues);

        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(TAG + " " + e.toString());
        } finally {

            if (null != conversationValues) {
                conversationValues.clear();
            }
        }

        return rowid;
    }

    /**
     * 查询未读会话
     *
     * @return
     */
    public int qureySessionUnreadCount() {
        // Counts threads with unread messages, not messages: unread counts 3, 0, 2 give 2.
        String[] str = {"count(unreadCount)"};
        String selection = "unreadCount > 0";
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = sqliteDB().query("im_thread", str, selection, null, null, null, null);
            if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex("count(unreadCount)"));
            }
        } catch (Exception e) {
            LogUtil.e(TAG + " " + e.toString());

        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 查询所有的未读消息数目
     *
     * @return
     */
    public int qureyAllSessionUnreadCount() {
        // Sums over every thread: unread counts 3, 0, 2 give 5.
        String[] str = {"sum(unreadCount)"};
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = sqliteDB().query("im_thread", str, null, null, null, null, null);
            if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex("sum(unreadCount)"));
            }

        } catch (Exception e) {
            LogUtil.e(TAG + " " + e.toString());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * 删除数据库会话
     *
     * @param sessionId
     */
    public static void delSession(String sessionId) {
        String selection = "sessionId = ? ";
        // Exceptions from delete are not caught and reach the caller.
        getInstance().sqliteDB().delete("im_thread", selection, new String[]{String.valueOf(sessionId)});
    }


    /**
     * 设置指定会话已读
     *
     * @param threadId
     * @return
     */
    public static long setChattingSessionRead(long threadId) {
        long status = -1;
        // Ids of 0 or less, such as the not-found result of querySessionIdForBySessionId, skip the
        // update and return -1.
        if (threadId > 0) {
            ContentValues values = new ContentValues();
            try {

                // The unreadCount!=0 condition means the result is rows changed: 1 if the thread
                // was cleared, 0 if it was already read or no such ID exists.
                String whereClause = "ID = " + threadId + " and unreadCount!=0";
                values.put("unreadCount", 0);
                status = getInstance().sqliteDB().update("im_thread", values, whereClause, null);

            } catch (Exception e) {
                LogUtil.e(TAG + " " + e.toString());
                e.getStackTrace();
            } finally {
                if (values != null) {
                    values.clear();
                }
            }
        }

        return status;
    }

    public static void reset() {
        getInstance().release();
    }

    @Override
    protected void release() {
        super.release();
        instance = null;
    }

}
