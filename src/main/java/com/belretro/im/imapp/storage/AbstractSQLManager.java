/*
 * Opens one SQLite database for all storage managers and caches it in static fields that every
 * subclass shares. The key is the current AppContext object together with its VoIP account, and
 * the database file is "imapp_<account>.db". sqliteDB() checks both keys under the class lock and
 * rebuilds the helper when either has changed. release() closes the helper and clears both keys,
 * so the next sqliteDB() call opens the file again. On a newly created file, onCreate runs every
 * SCHEMA statement in order. The helper version stays 1 and onUpgrade is empty, so an edit to
 * SCHEMA only takes effect in files created after that edit.
 */
package com.belretro.im.imapp.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belretro.im.imapp.AppContext;

/**
 * Base of the storage managers. All of them share one SQLite database, that of the logged-in IM
 * account (file "imapp_&lt;account&gt;.db"), so a transaction of one manager covers the writes of
 * another. It is opened on first use and again when the account (or the application object)
 * changes; release() closes it (the managers' reset() on an account switch).
 */
public abstract class AbstractSQLManager {

    /**
     * Every statement uses IF NOT EXISTS. The UNIQUE NOT NULL columns (contact_id, groupid, msgid,
     * pluginname, dept_id) are the keys that the subclasses look up by or replace on.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE IF NOT EXISTS contacts (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " contact_id TEXT UNIQUE NOT NULL, type INTEGER DEFAULT 0, username TEXT, remark TEXT,"
                    + " gender INTEGER DEFAULT 0, signinfo TEXT, location TEXT, loginname TEXT, userid TEXT,"
                    + " avatar TEXT, phone TEXT, lasttime INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS groups2 (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " groupid TEXT UNIQUE NOT NULL, name TEXT, isnotice INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS im_thread (ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " sessionId TEXT NOT NULL, contactid TEXT, sessionType INTEGER DEFAULT 0,"
                    + " type INTEGER DEFAULT 0, sendStatus INTEGER DEFAULT 0, dateTime INTEGER,"
                    + " unreadCount INTEGER DEFAULT 0, text TEXT)",
            "CREATE TABLE IF NOT EXISTS friend_members (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " contact_id TEXT UNIQUE NOT NULL, name TEXT, tel TEXT, status INTEGER DEFAULT 0,"
                    + " lasttime INTEGER DEFAULT 0, remark TEXT)",
            "CREATE TABLE IF NOT EXISTS org_members (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " contact_id TEXT UNIQUE NOT NULL, org_id TEXT, org_name TEXT, dept_id TEXT,"
                    + " dept_name TEXT, category INTEGER DEFAULT 0, userid TEXT, name TEXT, tel TEXT,"
                    + " lasttime INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS org_dept (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " dept_id TEXT UNIQUE NOT NULL, dept_name TEXT)",
            "CREATE TABLE IF NOT EXISTS plugin_manager (ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " pluginname TEXT UNIQUE NOT NULL, pluginicon TEXT, appname TEXT, apkpath TEXT,"
                    + " packagename TEXT, versioncode INTEGER DEFAULT 0, versionname TEXT)",
            "CREATE TABLE IF NOT EXISTS action_items (ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " appname TEXT, appicon TEXT, actionname TEXT NOT NULL, packagename TEXT,"
                    + " type INTEGER DEFAULT 0, status INTEGER DEFAULT 1)",
            "CREATE TABLE IF NOT EXISTS im_message (ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " msgid TEXT UNIQUE NOT NULL, sid INTEGER, sessionId TEXT, sender TEXT, receiver TEXT,"
                    + " msgType INTEGER, box INTEGER, sendStatus INTEGER, serverTime INTEGER, userData TEXT,"
                    + " text TEXT, localPath TEXT, url TEXT, fileName TEXT, length INTEGER DEFAULT 0,"
                    + " duration INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS imginfo (ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " msgid TEXT UNIQUE NOT NULL, bigImgPath TEXT, remoteUrl TEXT)",
    };

    /**
     * A null value means no database is open. It is always set and cleared together with account
     * and owner.
     */
    private static SQLiteOpenHelper helper;
    /**
     * The account is stored through String.valueOf, so a null account is kept as the text "null".
     * It still compares equal on later calls and gets a file name of its own.
     */
    private static String account;
    /**
     * This is compared by identity with AppContext.getInstance(), so a new application object
     * forces a reopen even when the account is the same.
     */
    private static Context owner;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context, String name) {
            super(context, name, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String sql : SCHEMA) {
                db.execSQL(sql);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    protected SQLiteDatabase sqliteDB() {
        synchronized (AbstractSQLManager.class) {
            AppContext app = AppContext.getInstance();
            String current = app.getVoipAccount();
            // Example: the helper is open for account "alice" and the app now reports "bob". The
            // old helper is closed and a new one is built for "imapp_bob.db".
            if (helper == null || owner != app || !String.valueOf(current).equals(account)) {
                close();
                owner = app;
                account = String.valueOf(current);
                helper = new Helper(app, "imapp_" + account + ".db");
            }
            // The first call on a new helper creates the file and runs onCreate. The call stays
            // inside the lock so that no other thread can close the helper while it is being used
            // here.
            return helper.getWritableDatabase();
        }
    }

    protected void release() {
        synchronized (AbstractSQLManager.class) {
            close();
        }
    }

    /**
     * Callers must hold the class lock. Clearing account and owner as well as helper guarantees
     * that the next sqliteDB() call rebuilds the helper.
     */
    private static void close() {
        if (helper != null) {
            helper.close();
        }
        helper = null;
        account = null;
        owner = null;
    }
}
