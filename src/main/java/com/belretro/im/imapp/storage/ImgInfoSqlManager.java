/*
 * Keeps one imginfo row per image message (msgid is unique), holding the local big-image path and
 * the remote URL. It also turns a list of msgIds into ViewImageInfo objects in the same order.
 * Access to the shared database goes through a lazily created singleton. reset() closes that
 * database for every manager and drops the instance.
 */
package com.belretro.im.imapp.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belretro.im.imapp.ui.chatting.ViewImageInfo;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * Table imginfo: per image message, where its picture is kept on the device and on the server.
 */
public class ImgInfoSqlManager extends AbstractSQLManager {

    private static ImgInfoSqlManager instance;

    private ImgInfoSqlManager() {
    }

    public static ImgInfoSqlManager getInstance() {
        if (instance == null) {
            instance = new ImgInfoSqlManager();
        }
        return instance;
    }

    public void insertImageInfo(ECMessage msg) {
        // The message body must be an ECFileMessageBody. REPLACE keyed on msgid means that storing
        // the same message again overwrites both of its paths.
        ECFileMessageBody body = (ECFileMessageBody) msg.getBody();
        ContentValues cv = new ContentValues();
        cv.put("msgid", msg.getMsgId());
        cv.put("bigImgPath", body.getLocalUrl());
        cv.put("remoteUrl", body.getRemoteUrl());
        // Writes through the database of the current account, which is opened or reopened on
        // demand.
        sqliteDB().insertWithOnConflict("imginfo", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The pictures of these messages in their order; messages without one are left out. */
    public List<ViewImageInfo> getViewImageInfos(List<String> msgIds) {
        ArrayList<ViewImageInfo> infos = new ArrayList<ViewImageInfo>();
        // Each id runs its own query, and ids without a row are skipped. Example: for ids [a, b,
        // c] where b has no row, the result is [a, c], so positions in the result can differ from
        // positions in the input.
        for (String id : msgIds) {
            Cursor c = sqliteDB().rawQuery("SELECT bigImgPath, remoteUrl FROM imginfo WHERE msgid = ?",
                    new String[]{id});
            try {
                if (c.moveToFirst()) {
                    infos.add(new ViewImageInfo(id, c.getString(0), c.getString(1)));
                }
            } finally {
                c.close();
            }
        }
        // An empty input list gives an empty result without touching the database.
        return infos;
    }

    public static void reset() {
        getInstance().release();
    }

    /**
     * This also clears the singleton, so getInstance() after reset() builds a fresh instance.
     */
    @Override
    protected void release() {
        super.release();
        instance = null;
    }
}
