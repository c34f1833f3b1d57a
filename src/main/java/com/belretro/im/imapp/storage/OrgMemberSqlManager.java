/*
 * Stores organisation members and reads them back, with each member's profile kept in the contacts
 * table and the org and department data in org_members. Writes go through insertOrgMember, which
 * first saves the profile through ContactSqlManager and then inserts or updates the org_members
 * row keyed by contact_id; insertGroupMembers runs many such writes in one transaction. Reads join
 * the two tables on contact_id and map cursor columns to ECOrgMembers or ECDepts by position.
 * Every method is static and reaches the database through one lazily created instance, which reset
 * discards so that the next call builds a new one.
 */
package com.belretro.im.imapp.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.belretro.im.imapp.AppContext;
import com.belretro.im.imapp.common.utils.LogUtil;
import com.belretro.im.imapp.ui.contact.ECContacts;
import com.belretro.im.imapp.ui.contact.ECDepts;
import com.belretro.im.imapp.ui.contact.ECOrgMembers;

import java.util.ArrayList;
import java.util.List;

public class OrgMemberSqlManager extends AbstractSQLManager {

	private final static String TAG = "ECDemo.OrgMemberSqlManager";
	/**
	 * Created on first use by getInstance and set back to null by reset.
	 */
	private static OrgMemberSqlManager sInstance;

	/**
	 * Only insertGroupMembers synchronizes on this lock; the single-row methods do not take it.
	 */
	Object mLock = new Object();

	private OrgMemberSqlManager() {
	}

	/**
	 * Creates the instance on the first call and returns the same one until reset clears it.
	 */
	private static OrgMemberSqlManager getInstance() {
		if(sInstance == null) {
			LogUtil.e(TAG, "null new create....");
			sInstance = new OrgMemberSqlManager();
		}
		return sInstance;
	}

	/**
	 * Returns an open cursor that the caller must close; columns are 0 contact_id, 1 username, 2
	 * remark, 3 org_id, 4 org_name, with one row per member that has a matching contacts row.
	 */
	public static Cursor getOrgMembersByCursor() {
		final String sql = "select org_members.contact_id ,contacts.username ,contacts.remark ,org_id ,org_name from org_members ,contacts where contacts.contact_id = org_members.contact_id";

		return getInstance().sqliteDB().rawQuery(sql, null);
	}

	public static Cursor getOrgMembersByCursorExceptSelf() {
		// A null account becomes the text "null" through String.valueOf, so that case excludes no
		// real member.
		String mVoipAccount = AppContext.getInstance().getVoipAccount();
		final String sql = "select org_members.contact_id ,contacts.username ,contacts.remark ,org_id ,org_name from org_members ,contacts where contacts.contact_id = org_members.contact_id and org_members.contact_id  != ?";

		return getInstance().sqliteDB().rawQuery(sql, new String[] { String.valueOf(mVoipAccount) });
	}

	/**
	 * 读取部门列表
	 * @return
	 */
	public static ArrayList<ECDepts> getDepts() {
		// DISTINCT works on the id and name pair, so one dept_id stored with two different names
		// yields two entries.
		final String sql = "select DISTINCT dept_id,dept_name from org_members order by dept_id";
		ArrayList<ECDepts> mDepts = new ArrayList<ECDepts>();
		Cursor cursor = null;
		try {
			cursor = getInstance().sqliteDB().rawQuery(sql, null);
			// With no rows, the list comes back empty rather than null, and a query failure also
			// gives an empty list.
			if(cursor != null && cursor.getCount() > 0) {
				mDepts.clear();
				while(cursor.moveToNext()) {
					ECDepts dept = new ECDepts();
					dept.setDept_id(cursor.getString(0));
					dept.setDept_name(cursor.getString(1));
					mDepts.add(dept);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) cursor.close();
		}
		return mDepts;
	}

	/**
	 * 读取部门列表及部门人数
	 * @return
	 */
	public static ArrayList<ECDepts> getDeptsAndCount() {
		// Counts rows per (dept_id, dept_name) pair; three members stored as dept "1", "Sales"
		// give one entry with count 3.
		final String sql = "select dept_id,dept_name,count(dept_id) from org_members group by dept_id,dept_name";
		ArrayList<ECDepts> mDeptsCount = new ArrayList<ECDepts>();
		Cursor cursor = null;
		try {
			cursor = getInstance().sqliteDB().rawQuery(sql, null);
			if(cursor != null && cursor.getCount() > 0) {
				mDeptsCount.clear();
				while(cursor.moveToNext()) {
					ECDepts dept = new ECDepts();
					dept.setDept_id(cursor.getString(0));
					dept.setDept_name(cursor.getString(1));
					dept.setCount(cursor.getInt(2));
					mDeptsCount.add(dept);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) cursor.close();
		}
		return mDeptsCount;
	}

	/**
	 * 读取部门下的组织成员
	 * @param dept_id
	 * @return
	 */
	public static ArrayList<ECOrgMembers> getOrgMembers(String dept_id) {
		// Column positions matter: the loop reads 0 to 8 and 10 to 15 by index, so adding or
		// reordering selected columns shifts every later setter.
		final String sql = "select org_members.contact_id,contacts.username ,contacts.remark ,"
		                   + "contacts.gender,contacts.signinfo,contacts.location,contacts.loginname,"
		                   + "org_members.org_id ,org_members.org_name,org_members.name,org_members.tel,"
		                   + "org_members.category,org_members.userid,contacts.id,org_members.dept_id,"
		                   + "contacts.type from org_members ,contacts where contacts.contact_id = org_members.contact_id and org_members.dept_id = ?"
		                   + " order by org_members.dept_id";
		ArrayList<ECOrgMembers> mDeptList = new ArrayList<ECOrgMembers>();
		Cursor cursor = null;
		try {
			// String.valueOf turns a null dept_id into the text "null", which then matches only a
			// department stored under that text.
			cursor = getInstance().sqliteDB().rawQuery(sql, new String[] { String.valueOf(dept_id) });
			if(cursor != null && cursor.getCount() > 0) {
				mDeptList.clear();
				while(cursor.moveToNext()) {
					ECOrgMembers orgMembers = new ECOrgMembers();
					orgMembers.setContactid(cursor.getString(0));
					orgMembers.setNickname(cursor.getString(1));
					orgMembers.setRemark(cursor.getString(2));
					orgMembers.setGender(cursor.getInt(3));
					orgMembers.setSigninfo(cursor.getString(4));
					orgMembers.setLocation(cursor.getString(5));
					orgMembers.setLoginname(cursor.getString(6));
					orgMembers.setOrgid(cursor.getString(7));
					orgMembers.setOrgname(cursor.getString(8));
					orgMembers.setTel(cursor.getString(10));
					orgMembers.setCategory(cursor.getInt(11));
					orgMembers.setUserid(cursor.getString(12));
					orgMembers.setId(cursor.getInt(13));
					orgMembers.setDept_id(cursor.getString(14));
					orgMembers.setType(cursor.getInt(15));
					mDeptList.add(orgMembers);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) cursor.close();
		}
		return mDeptList;
	}
	/**
	 * Same column layout and mapping as the per-department overload, but returns members of all
	 * departments grouped by the dept_id ordering.
	 */
	public static ArrayList<ECOrgMembers> getOrgMembers() {
		final String sql = "select org_members.contact_id,contacts.username ,contacts.remark ,"
			+ "contacts.gender,contacts.signinfo,contacts.location,contacts.loginname,"
			+ "org_members.org_id ,org_members.org_name,org_members.name,org_members.tel,"
			+ "org_members.category,org_members.userid,contacts.id,org_members.dept_id,"
			+ "contacts.type from org_members ,contacts where contacts.contact_id = org_members.contact_id order by org_members.dept_id";

		ArrayList<ECOrgMembers> mDeptList = new ArrayList<ECOrgMembers>();
		Cursor cursor = null;
		try {
			cursor = getInstance().sqliteDB().rawQuery(sql, null);
			if(cursor != null && cursor.getCount() > 0) {
				mDeptList.clear();
				while(cursor.moveToNext()) {
					ECOrgMembers orgMembers = new ECOrgMembers();
					orgMembers.setContactid(cursor.getString(0));
					orgMembers.setNickname(cursor.getString(1));
					orgMembers.setRemark(cursor.getString(2));
					orgMembers.setGender(cursor.getInt(3));
					orgMembers.setSigninfo(cursor.getString(4));
					orgMembers.setLocation(cursor.getString(5));
					orgMembers.setLoginname(cursor.getString(6));
					orgMembers.setOrgid(cursor.getString(7));
					orgMembers.setOrgname(cursor.getString(8));
					orgMembers.setTel(cursor.getString(10));
					orgMembers.setCategory(cursor.getInt(11));
					orgMembers.setUserid(cursor.getString(12));
					orgMembers.setId(cursor.getInt(13));
					orgMembers.setDept_id(cursor.getString(14));
					orgMembers.setType(cursor.getInt(15));
					mDeptList.add(orgMembers);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) cursor.close();
		}
		return mDeptList;
	}

	/**
	 * Returns null only for an empty id; otherwise it returns an object whose contact id is always
	 * set, filled from the row when one exists.
	 */
	public static ECOrgMembers getOrgContactById(String contactId) {
		ECOrgMembers orgMembers = null;
		if(!TextUtils.isEmpty(contactId)) {
			// The LEFT JOIN keeps a contact that has no org_members row, leaving the org columns
			// null; column 10 here comes from contacts.phone, and dept_name and avatar add two
			// columns not selected by the list queries.
			final String sql = "SELECT contacts.contact_id,contacts.username ,contacts.remark ,"
					+"contacts.gender,contacts.signinfo,contacts.location,contacts.loginname,"
					+"org_members.org_id ,org_members.org_name,org_members.name,contacts.phone,"
					+"org_members.category,org_members.userid,contacts.id,org_members.dept_id,org_members.dept_name,"
					+"contacts.type,contacts.avatar \n      "
					+"FROM contacts \n      "
					+"LEFT JOIN org_members ON contacts.contact_id = org_members.contact_id where contacts.contact_id = ?";
			orgMembers = new ECOrgMembers();
			orgMembers.setContactid(contactId);
			Cursor cursor = null;
			try {
				cursor = getInstance().sqliteDB().rawQuery(sql, new String[] { contactId });
				if(cursor != null && cursor.getCount() > 0) {
					// If the join produces several rows, each one overwrites the same object and
					// the last row's values remain.
					while(cursor.moveToNext()) {
						orgMembers.setContactid(cursor.getString(0));
						orgMembers.setNickname(cursor.getString(1));
						orgMembers.setRemark(cursor.getString(2));
						orgMembers.setGender(cursor.getInt(3));
						orgMembers.setSigninfo(cursor.getString(4));
						orgMembers.setLocation(cursor.getString(5));
						orgMembers.setLoginname(cursor.getString(6));
						orgMembers.setOrgid(cursor.getString(7));
						orgMembers.setOrgname(cursor.getString(8));
						orgMembers.setTel(cursor.getString(10));
						orgMembers.setCategory(cursor.getInt(11));
						orgMembers.setUserid(cursor.getString(12));
						orgMembers.setId(cursor.getInt(13));
						orgMembers.setDept_id(cursor.getString(14));
						orgMembers.setDept_name(cursor.getString(15));
						orgMembers.setType(cursor.getInt(16));
						orgMembers.setAvatar(cursor.getString(17));
					}
				}
				LogUtil.e(TAG, "==" + orgMembers.toString());
			} catch(Exception ex) {
				ex.printStackTrace();
			} finally {
				if(cursor != null) cursor.close();
			}
		}
		return orgMembers;
	}

	/**
	 * Returns the status of each accepted member; these are row ids for new rows and affected-row
	 * counts for updates, so the list is not a list of ids alone.
	 */
	public static ArrayList<Long> insertGroupMembers(List<ECOrgMembers> members) {
		ArrayList<Long> ret = new ArrayList<Long>();
		// A null list returns early, before any transaction is begun.
		if(members == null)
			return ret;
		try {
			synchronized(getInstance().mLock) {
				getInstance().sqliteDB().beginTransaction();
				for(ECOrgMembers member : members) {
					// Each member has its own try so that one failing member is skipped and the
					// rest still commit in the shared transaction.
					try {
						long status = insertOrgMember(member);
						if(status != -1) {
							ret.add(status);
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				getInstance().sqliteDB().setTransactionSuccessful();
			}
		} catch(Exception exception) {
			exception.printStackTrace();
		} finally {
			// Ends the transaction on both paths; without setTransactionSuccessful having run, the
			// writes are rolled back.
			getInstance().sqliteDB().endTransaction();
		}
		return ret;
	}

	/**
	 * Returns -1 when rejected or on failure, the new row id after an insert, or the number of
	 * rows changed after an update.
	 */
	public static long insertOrgMember(ECOrgMembers member) {
		long status = -1;
		// Both contact id and userid are required; a member missing either writes nothing to
		// either table.
		if(member == null || TextUtils.isEmpty(member.getContactid()) || TextUtils.isEmpty(member.getUserid())) {
			return status;
		}
		ContentValues cv = null;
		try {
			ECContacts contacts = new ECContacts(member.getContactid());
			contacts.setContactid(member.getContactid());
			contacts.setNickname(member.getNickname());
			contacts.setRemark(member.getRemark());
			contacts.setGender(member.getGender());
			contacts.setLoginname(member.getLoginname());
			contacts.setSigninfo(member.getSigninfo());
			contacts.setLocation(member.getLocation());
			contacts.setUserid(member.getUserid());
			contacts.setAvatar(member.getAvatar());
			contacts.setPhoneNumber(member.getTel());
			// A zero time is not copied to the contact, but the lasttime put below still stores 0 in
			// org_members.lasttime.
			if(member.getLastuptime() != 0) {
				contacts.setLastuptime(member.getLastuptime());
			}
			// The contact row is written first and is not undone if the org_members write below
			// then fails.
			ContactSqlManager.insertContact(contacts);
			cv = new ContentValues();
			cv.put("contact_id", member.getContactid());
			cv.put("org_id", member.getOrgid());
			cv.put("org_name", member.getOrgname());
			cv.put("dept_id", member.getDept_id());
			cv.put("dept_name", member.getDept_name());
			cv.put("category", member.getCategory());
			cv.put("userid", member.getUserid());
			cv.put("name", member.getNickname());
			cv.put("tel", member.getTel());
			cv.put("lasttime", member.getLastuptime());
			// Chooses insert or update by a separate lookup on contact_id, so repeated calls for
			// one member keep a single org_members row.
			boolean hasExist = isExitOrgMember(member.getContactid());
			if(!hasExist) {
				status = getInstance().sqliteDB().insert("org_members", null, cv);
			} else {
				status = getInstance().sqliteDB().update("org_members", cv, "contact_id =?", new String[] { member.getContactid() });
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(cv != null)
				cv.clear();
		}
		return status;
	}

	/**
	 * Returns true if any org_members row has this contact_id; a query error is logged and
	 * reported as false.
	 */
	public static boolean isExitOrgMember(String ecid) {

		final String sql = "select contact_id from org_members where contact_id=?";
		Cursor c = null;
		try {
			c = getInstance().sqliteDB().rawQuery(sql, new String[] { String.valueOf(ecid) });
			if(c != null && c.getCount() > 0) {
				return true;
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(c != null) c.close();
		}
		return false;
	}

	/**
	 * Checks the org_dept table, which no other method shown here writes; errors are reported as
	 * false.
	 */
	public static boolean isExitOrgDept(String dept_id) {
		final String sql = "select dept_id from org_dept where dept_id=?";
		Cursor c = null;
		try {
			c = getInstance().sqliteDB().rawQuery(sql, new String[] { String.valueOf(dept_id) });
			if(c != null && c.getCount() > 0) {
				return true;
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(c != null) c.close();
		}
		return false;
	}

	/**
	 * Releases the current instance and clears it so the next call creates a new manager.
	 */
	public static void reset() {
		getInstance().release();
		sInstance = null;
	}

	/**
	 * Returns the largest lasttime among org members, or 0 when the query fails.
	 */
	public static long getLastUptime() {
		long time = 0;
		Cursor cursor = null;
		try {
			cursor = getInstance().sqliteDB().rawQuery("select max(lasttime) from org_members", null);
			if(cursor.moveToFirst()) {
				time = cursor.getLong(0);
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) cursor.close();
		}
		return time;
	}

	/**
	 * Removes only the org_members row; the contacts row written by insertOrgMember stays.
	 */
	public static void deleteOrgMember(String contactId){
		delOrgMemeber(contactId);
	}

	private static void delOrgMemeber(String contactId) {
		String whereClause = "contact_id = ? ";
		// String.valueOf makes a null id the text "null", so no normal row is deleted in that
		// case.
		getInstance().sqliteDB().delete("org_members", whereClause, new String[] { String.valueOf(contactId) });
	}


}
