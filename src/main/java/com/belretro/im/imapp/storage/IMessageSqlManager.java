/*
 * Stores ECMessage objects in im_message and keeps the im_thread row of each conversation in step.
 * insertIMessage first finds or creates the thread through ConversationSqlManager. It then writes
 * the message with REPLACE on msgid and updates the thread's summary columns in a second, separate
 * statement. Type, direction and status are stored as enum ordinals and restored with values()[n],
 * so reordering those enums would change what stored rows mean. Text bodies go into the text
 * column; file-type bodies go into localPath, url, fileName and length, plus duration for voice.
 */
package com.belretro.im.imapp.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVideoMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * Table im_message: the messages of every conversation, each in the im_thread row of its session
 * (sid). Storing a message also keeps the thread's last text, time, type, status and unread count.
 */
public class IMessageSqlManager extends AbstractSQLManager {

    /**
     * Indexed by the ordinal of ECMessage.Type, this gives the thread preview for messages without
     * a text body. Entry 0 is null, and a text body always replaces whichever entry was picked.
     */
    private static final String[] TYPE_TEXTS = {null, "[语音]", "[图片]", "[文件]", "[视频]"};
    private static IMessageSqlManager instance;

    private IMessageSqlManager() {
    }

    private static IMessageSqlManager getInstance() {
        if (instance == null) {
            instance = new IMessageSqlManager();
        }
        return instance;
    }

    /**
     * Stores the message (replacing one of the same msgId), making its thread when the session has
     * none. unread adds one to the thread's unread count. Returns the thread id.
     */
    public static long insertIMessage(ECMessage msg, boolean unread) {
        // A value of 0 or below means the session has no thread row yet, so one is created from
        // this message.
        long thread = ConversationSqlManager.querySessionIdForBySessionId(msg.getSessionId());
        if (thread <= 0) {
            thread = ConversationSqlManager.insertSessionRecord(msg);
        }
        ContentValues cv = new ContentValues();
        cv.put("msgid", msg.getMsgId());
        cv.put("sid", thread);
        cv.put("sessionId", msg.getSessionId());
        cv.put("sender", msg.getForm());
        cv.put("receiver", msg.getTo());
        cv.put("msgType", msg.getType().ordinal());
        cv.put("box", msg.getDirection().ordinal());
        cv.put("sendStatus", msg.getMsgStatus().ordinal());
        cv.put("serverTime", msg.getMsgTime());
        cv.put("userData", msg.getUserData());
        // This is the preview written to im_thread below. A text message supplies its own text;
        // any other type uses the bracketed label for its type.
        String text = TYPE_TEXTS[msg.getType().ordinal()];
        if (msg.getBody() instanceof ECTextMessageBody) {
            text = ((ECTextMessageBody) msg.getBody()).getMessage();
            cv.put("text", text);
        } else {
            // Every non-text body is cast to ECFileMessageBody, and its path, URL, name and length
            // are stored.
            ECFileMessageBody body = (ECFileMessageBody) msg.getBody();
            cv.put("localPath", body.getLocalUrl());
            cv.put("url", body.getRemoteUrl());
            cv.put("fileName", body.getFileName());
            cv.put("length", body.getLength());
            if (body instanceof ECVoiceMessageBody) {
                cv.put("duration", ((ECVoiceMessageBody) body).getDuration());
            }
        }
        SQLiteDatabase db = getInstance().sqliteDB();
        // REPLACE on the unique msgid deletes the old row and inserts a new one. A message stored
        // twice therefore keeps a single row, but that row gets a new ID.
        db.insertWithOnConflict("im_message", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        // The thread takes the text, time, type and status of the message stored most recently,
        // whatever its serverTime. Example: an unreadCount of 3 becomes 4 when unread is true and
        // stays 3 when it is false.
        db.execSQL("UPDATE im_thread SET text = ?, dateTime = ?, type = ?, sendStatus = ?,"
                        + " unreadCount = unreadCount + ? WHERE ID = ?",
                new Object[]{text, msg.getMsgTime(), msg.getType().ordinal(), msg.getMsgStatus().ordinal(),
                        unread ? 1 : 0, thread});
        return thread;
    }

    /** Sets the sending status of the message and of its thread. */
    public static void setIMessageSendStatus(ECMessage msg) {
        ContentValues cv = new ContentValues();
        cv.put("sendStatus", msg.getMsgStatus().ordinal());
        SQLiteDatabase db = getInstance().sqliteDB();
        db.update("im_message", cv, "msgid = ?", new String[]{msg.getMsgId()});
        // The thread row is matched by sessionId rather than by its ID, so it takes this message's
        // status.
        db.update("im_thread", cv, "sessionId = ?", new String[]{msg.getSessionId()});
    }

    /** Records where the message's file was downloaded to. */
    public static void updateIMessageLocalPath(String msgId, String localPath) {
        ContentValues cv = new ContentValues();
        cv.put("localPath", localPath);
        getInstance().sqliteDB().update("im_message", cv, "msgid = ?", new String[]{msgId});
    }

    /** The messages of a thread, oldest first. */
    public static List<ECMessage> queryIMessageList(long thread) {
        List<ECMessage> list = new ArrayList<ECMessage>();
        // Ordering by ID after serverTime keeps messages with the same time in the order they were
        // stored.
        Cursor c = getInstance().sqliteDB().rawQuery("SELECT msgid, sessionId, sender, receiver, msgType, box,"
                + " sendStatus, serverTime, userData, text, localPath, url, fileName, length, duration"
                + " FROM im_message WHERE sid = ? ORDER BY serverTime, ID", new String[]{String.valueOf(thread)});
        try {
            while (c.moveToNext()) {
                // The stored ordinal picks the message type, which decides the body built below.
                ECMessage msg = ECMessage.createECMessage(ECMessage.Type.values()[c.getInt(4)]);
                msg.setMsgId(c.getString(0));
                msg.setSessionId(c.getString(1));
                msg.setFrom(c.getString(2));
                msg.setTo(c.getString(3));
                msg.setDirection(ECMessage.Direction.values()[c.getInt(5)]);
                msg.setMsgStatus(ECMessage.MessageStatus.values()[c.getInt(6)]);
                msg.setMsgTime(c.getLong(7));
                msg.setUserData(c.getString(8));
                if (msg.getType() == ECMessage.Type.TXT) {
                    msg.setBody(new ECTextMessageBody(c.getString(9)));
                } else {
                    // Column duration defaults to 0 and is only applied when the type is VOICE.
                    ECFileMessageBody body = newFileBody(msg.getType(), c.getInt(14));
                    body.setLocalUrl(c.getString(10));
                    body.setRemoteUrl(c.getString(11));
                    body.setFileName(c.getString(12));
                    body.setLength(c.getLong(13));
                    msg.setBody(body);
                }
                list.add(msg);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Any type other than VOICE, IMAGE and VIDEO gets a plain ECFileMessageBody.
     */
    private static ECFileMessageBody newFileBody(ECMessage.Type type, int duration) {
        switch (type) {
            case VOICE:
                ECVoiceMessageBody voice = new ECVoiceMessageBody();
                voice.setDuration(duration);
                return voice;
            case IMAGE:
                return new ECImageMessageBody();
            case VIDEO:
                return new ECVideoMessageBody();
            default:
                return new ECFileMessageBody();
        }
    }

    /** The msgIds of the thread's image messages, oldest first. */
    public static List<String> getImageMessageIdSession(long thread) {
        List<String> ids = new ArrayList<String>();
        // The type is matched by the IMAGE ordinal given as text. The ordering is the same as in
        // queryIMessageList, so the ids follow the chat's image order.
        Cursor c = getInstance().sqliteDB().rawQuery("SELECT msgid FROM im_message WHERE sid = ? AND msgType = ?"
                        + " ORDER BY serverTime, ID",
                new String[]{String.valueOf(thread), String.valueOf(ECMessage.Type.IMAGE.ordinal())});
        try {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return ids;
    }

    public static void reset() {
        getInstance().release();
    }

    /**
     * Besides closing the shared database, this drops the singleton, so the next getInstance()
     * creates a new one.
     */
    @Override
    protected void release() {
        super.release();
        instance = null;
    }
}
