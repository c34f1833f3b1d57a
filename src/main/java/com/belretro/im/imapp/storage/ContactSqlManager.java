/*
 * Inserts, updates and reads rows of the contacts table keyed by contact_id. It uses a lazily
 * created singleton whose only role is to reach the shared database of AbstractSQLManager.
 * insertContact asks hasContact first, then either updates the matching row or inserts a new one.
 * getContact maps one row back to an ECContacts by column position. reset() closes the shared
 * database, which affects every manager, and drops the singleton.
 */
package com.belretro.im.imapp.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.belretro.im.imapp.ui.contact.ECContacts;

/**
 * Table contacts: one row per known IM account (friends, organisation members, cards).
 */
public class ContactSqlManager extends AbstractSQLManager {

    /**
     * Created on first use by getInstance and set back to null by reset(). There is no locking
     * around it.
     */
    private static ContactSqlManager sInstance;

    private ContactSqlManager() {
    }

    private static ContactSqlManager getInstance() {
        if (sInstance == null) {
            sInstance = new ContactSqlManager();
        }
        return sInstance;
    }

    /**
     * Inserts the contact or updates the row of its contact_id; fields left null keep the stored
     * value, and type 0 keeps the stored type. Returns the row id or the updated-row count.
     */
    public static long insertContact(ECContacts contact) {
        // Unlike the text fields, gender and lasttime are always written, so an update overwrites
        // the stored values even when the contact carries defaults.
        ContentValues cv = new ContentValues();
        cv.put("contact_id", contact.getContactid());
        putText(cv, "username", contact.getNickname());
        putText(cv, "remark", contact.getRemark());
        putText(cv, "signinfo", contact.getSigninfo());
        putText(cv, "location", contact.getLocation());
        putText(cv, "loginname", contact.getLoginname());
        putText(cv, "userid", contact.getUserid());
        putText(cv, "avatar", contact.getAvatar());
        putText(cv, "phone", contact.getPhoneNumber());
        cv.put("gender", contact.getGender());
        cv.put("lasttime", contact.getLastuptime());
        if (contact.getType() != 0) {
            cv.put("type", contact.getType());
        }
        // Example: when a row for contact "u1" exists, the update returns 1 (the number of rows
        // changed). Otherwise insert returns the new row id, or -1 if SQLiteDatabase.insert fails.
        String[] args = {contact.getContactid()};
        if (hasContact(contact.getContactid())) {
            return getInstance().sqliteDB().update("contacts", cv, "contact_id = ?", args);
        }
        return getInstance().sqliteDB().insert("contacts", null, cv);
    }

    /**
     * A null value is left out of the ContentValues. On update the stored column stays as it was;
     * on insert the column gets its null or default value.
     */
    private static void putText(ContentValues cv, String key, String value) {
        if (value != null) {
            cv.put(key, value);
        }
    }

    public static boolean hasContact(String contactId) {
        Cursor c = getInstance().sqliteDB().rawQuery("select id from contacts where contact_id = ?",
                new String[]{String.valueOf(contactId)});
        try {
            return c.getCount() > 0;
        } finally {
            c.close();
        }
    }

    /** The stored contact of this IM account, or null. */
    public static ECContacts getContact(String contactId) {
        if (contactId == null) {
            return null;
        }
        // The indexes read below follow the column order of this select, so the two must change
        // together.
        Cursor c = getInstance().sqliteDB().rawQuery("select id, type, username, remark, gender, signinfo,"
                + " location, loginname, userid, avatar, phone, lasttime from contacts where contact_id = ?",
                new String[]{contactId});
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            // getInt(0) fills the object with the table's own row id, which is separate from the
            // contact_id it was built with.
            ECContacts contact = new ECContacts(contactId);
            contact.setId(c.getInt(0));
            contact.setType(c.getInt(1));
            contact.setNickname(c.getString(2));
            contact.setRemark(c.getString(3));
            contact.setGender(c.getInt(4));
            contact.setSigninfo(c.getString(5));
            contact.setLocation(c.getString(6));
            contact.setLoginname(c.getString(7));
            contact.setUserid(c.getString(8));
            contact.setAvatar(c.getString(9));
            contact.setPhoneNumber(c.getString(10));
            contact.setLastuptime(c.getLong(11));
            return contact;
        } finally {
            c.close();
        }
    }

    /**
     * release() closes the database that all managers share, not just the contacts table. The next
     * call through any manager opens it again.
     */
    public static void reset() {
        getInstance().release();
        sInstance = null;
    }
}
