/*
 * Stores friends in friend_members, each backed by a contacts row. insertFriendMember first writes
 * the contact through ContactSqlManager, then inserts or updates the friend row keyed by
 * contact_id. insertFriends runs that for a whole list inside one transaction held under mLock.
 * getFriendMembers joins both tables back into ECFriends objects in friend_members.id order. The
 * singleton accessor is private, so callers reach the database only through the static methods,
 * and reset drops the instance.
 */
package com.belretro.im.imapp.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.belretro.im.imapp.common.utils.LogUtil;
import com.belretro.im.imapp.ui.contact.ECContacts;
import com.belretro.im.imapp.ui.contact.ECFriends;

import java.util.ArrayList;
import java.util.List;

/** 好友表数据库操作 */
public class FriendMemberSqlManager extends AbstractSQLManager {

  private static final String TAG = "ECDemo.FriendMemberSqlManager";

  /**
   * Held only by insertFriends while its batch transaction is being filled; the other methods do
   * not take it.
   */
  Object mLock = new Object();

  private static FriendMemberSqlManager sInstance = null;

  private FriendMemberSqlManager() {}

  private static FriendMemberSqlManager getInstance() {
    if (null == sInstance) {
      LogUtil.e(TAG, "null new create....");
      sInstance = new FriendMemberSqlManager();
    }
    return sInstance;
  }

  public static ArrayList<ECFriends> getFriendMembers() {
    ArrayList<ECFriends> mlist = null;
    // The inner join leaves out friends with no contacts row; the select order fixes the column
    // indices read below.
    String sql =
        "select friend_members.contact_id,contacts.loginname,contacts.gender,contacts.remark,"
            + "contacts.username,"
            + "friend_members.remark"
            + ",friend_members.status,friend_members.tel,contacts.userid "
            + "from friend_members,contacts where contacts.contact_id = friend_members.contact_id order by friend_members.id";
    Cursor cursor = null;
    try {
      SQLiteDatabase db = getInstance().sqliteDB();
      cursor = db.rawQuery(sql, null);
      LogUtil.e("Cursor:" + cursor.getCount());
      // Returns null, not an empty list, when there are no rows or the query fails.
      if (null != cursor && cursor.getCount() > 0) {
        mlist = new ArrayList<ECFriends>();
        ECFriends friends;
        while (cursor.moveToNext()) {
          friends = new ECFriends();
          // contacts.remark goes to remark, friend_members.remark to friendremark, and
          // contacts.username to nickname.
          friends.setContactid(cursor.getString(0));
          friends.setLoginname(cursor.getString(1));
          friends.setGender(cursor.getInt(2));
          friends.setRemark(cursor.getString(3));
          friends.setNickname(cursor.getString(4));
          friends.setFriendremark(cursor.getString(5));
          friends.setStatus(cursor.getInt(6));
          friends.setTel(cursor.getString(7));
          friends.setUserid(cursor.getString(8));
          mlist.add(friends);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return mlist;
  }

  /**
   * 批量插入好友
   *
   * @param list
   * @return
   */
  public static ArrayList<Long> insertFriends(List<ECFriends> list) {
    // A null list gives an empty result. Entries mix new row ids from inserts with row counts from
    // updates, and -1 results are skipped.
    ArrayList<Long> rowIds = new ArrayList<Long>();
    if (list == null) {
      return rowIds;
    }
    long status;
    try {
      // Per-friend exceptions are caught inside the loop, so one bad entry does not stop the
      // others from committing when the transaction is marked successful.
      synchronized (getInstance().mLock) {
        getInstance().sqliteDB().beginTransaction();
        for (ECFriends df : list) {
          try {
            status = insertFriendMember(df);
            if (status != -1) {
              rowIds.add(status);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        getInstance().sqliteDB().setTransactionSuccessful();
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // Ends the transaction even after an exception; without setTransactionSuccessful the batch
      // is rolled back.
      getInstance().sqliteDB().endTransaction();
    }
    return rowIds;
  }

  /**
   * 存储好友数据
   *
   * @param friends
   * @return
   */
  public static long insertFriendMember(ECFriends friends) {
    long status = -1;
    // A null friend or empty contact id writes nothing and returns -1.
    if (null == friends || TextUtils.isEmpty(friends.getContactid())) {
      return status;
    }
    ContentValues values = null;
    try {
      ECContacts contacts = new ECContacts(friends.getContactid());
      contacts.setContactid(friends.getContactid());
      contacts.setNickname(friends.getNickname());
      contacts.setRemark(friends.getRemark());
      contacts.setGender(friends.getGender());
      contacts.setLoginname(friends.getLoginname());
      contacts.setSigninfo(friends.getSigninfo());
      contacts.setLocation(friends.getLocation());
      contacts.setUserid(friends.getUserid());
      contacts.setAvatar(friends.getAvatar());
      contacts.setPhoneNumber(friends.getTel());
      contacts.setLastuptime(friends.getLastuptime());

      // The contact is written first so the join in getFriendMembers can find it; its result is
      // not checked.
      ContactSqlManager.insertContact(contacts);

      values = new ContentValues();
      values.put("contact_id", friends.getContactid());
      values.put("name", friends.getNickname());
      values.put("tel", friends.getTel());
      // Every save resets status to 0, including updates of existing friends.
      values.put("status", 0);
      values.put("lasttime", friends.getLastuptime());
      values.put("remark", friends.getFriendremark());
      // An insert returns the new row id or -1; an update returns the number of rows changed.
      if (!isExitFriend(friends.getContactid())) {
        status = getInstance().sqliteDB().insert("friend_members", null, values);
      } else {
        status =
            getInstance()
                .sqliteDB()
                .update(
                    "friend_members",
                    values,
                    "contact_id =?",
                    new String[] {friends.getContactid()});
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (values != null) {
        values.clear();
      }
    }
    return status;
  }

  /**
   * 判断好友是否已存在
   *
   * @param contactId
   * @return
   */
  public static boolean isExitFriend(String contactId) {
    // True if any row matches; a query error gives false.
    String sql = "select contact_id from friend_members where contact_id=?";
    Cursor cursor = null;
    try {
      SQLiteDatabase db = getInstance().sqliteDB();
      cursor = db.rawQuery(sql, new String[] {String.valueOf(contactId)});
      if (cursor != null) {
        if (cursor.getCount() > 0) {
          return true;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return false;
  }

  public static void reset() {
    getInstance().release();
    sInstance = null;
  }

  /**
   * 删除好友信息
   *
   * @param contactId
   */
  public static void deleteFriend(String contactId) {
    // Only the friend_members row is removed; the contacts row written with it stays.
    delFriend(contactId);
  }


  private static void delFriend(String contactId) {
    String selection = "contact_id = ? ";
    getInstance().sqliteDB().delete("friend_members", selection, new String[] {String.valueOf(contactId)});
  }
}
