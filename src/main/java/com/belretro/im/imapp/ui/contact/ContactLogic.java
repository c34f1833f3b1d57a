package com.belretro.im.imapp.ui.contact;

import android.content.Context;
import android.content.Intent;

import com.belretro.im.imapp.AppContext;
import com.belretro.im.imapp.api.ACApi;
import com.belretro.im.imapp.storage.FriendMemberSqlManager;
import com.belretro.im.imapp.storage.OrgMemberSqlManager;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 * Contact logic: the stored friends in list order, the users of the server's answers, and the
 * sync of friends and organisation members from the server.
 */
public class ContactLogic {

    /** Sent when the stored contacts changed; the contact screens reload on it. */
    public static final String ACTION_REFRESH_CONTACTS = "belretro.imapp.action.REFRESH_CONTACTS";

    /** Names that start with no letter ("#...") sort after Z, as on the side bar. */
    public static final Comparator<ECContacts> BY_PINYIN = new Comparator<ECContacts>() {
        @Override
        public int compare(ECContacts a, ECContacts b) {
            String x = a.getQpNameStr();
            String y = b.getQpNameStr();
            boolean xl = x.charAt(0) != '#';
            boolean yl = y.charAt(0) != '#';
            return xl == yl ? x.compareTo(y) : (xl ? -1 : 1);
        }
    };

    /** The stored friends sorted by ECContacts.getQpNameStr(); empty, never null, when there are none. */
    public static List<ECFriends> loadDbFriends() {
        List<ECFriends> friends = FriendMemberSqlManager.getFriendMembers();
        if (friends == null) {
            friends = new ArrayList<ECFriends>();
        }
        Collections.sort(friends, BY_PINYIN);
        return friends;
    }

    /** Copies a user of the server's answers (userid, voipaccount, username, avatar, ...) into c. */
    private static <T extends ECContacts> T fill(T c, JSONObject o) {
        c.setContactid(o.optString("voipaccount"));
        c.setUserid(o.optString("userid"));
        c.setLoginname(o.optString("loginname"));
        c.setNickname(o.optString("username"));
        c.setGender(o.optInt("gender"));
        c.setLocation(o.optString("location"));
        c.setSigninfo(o.optString("signature"));
        c.setAvatar(o.optString("avatar"));
        c.setRemark(o.optString("avatar"));
        c.setLastuptime(o.optLong("uptime"));
        return c;
    }

    /** A user of the server's answers as an organisation member (search results, org sync). */
    public static ECOrgMembers toOrgMember(JSONObject o) {
        ECOrgMembers m = fill(new ECOrgMembers(), o);
        m.setOrgid(o.optString("orgid"));
        m.setOrgname(o.optString("orgname"));
        m.setDept_id(o.optString("deptid"));
        m.setDept_name(o.optString("deptname"));
        m.setCategory(o.optInt("category"));
        m.setTel(o.optString("mobile"));
        return m;
    }

    /**
     * Fetches the friends and the organisation's members changed since the last sync (AppContext's
     * uptimes), stores them, moves the uptimes on to the newest received and sends
     * ACTION_REFRESH_CONTACTS after each part.
     */
    public static void syncContacts(final Context context) {
        String uid = AppContext.getInstance().getLoginUid();
        ACApi.getFriends(context, uid, AppContext.getLastFriendUptime(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                List<ECFriends> friends = new ArrayList<ECFriends>();
                long uptime = AppContext.getLastFriendUptime();
                for (int i = 0; i < response.length(); i++) {
                    JSONObject o = response.optJSONObject(i);
                    ECFriends f = fill(new ECFriends(), o);
                    f.setTel(o.optString("mobile"));
                    friends.add(f);
                    uptime = Math.max(uptime, f.getLastuptime());
                }
                FriendMemberSqlManager.insertFriends(friends);
                AppContext.setLastFriendUptime(uptime);
                context.sendBroadcast(new Intent(ACTION_REFRESH_CONTACTS));
            }
        });
        ACApi.getOrgMembers(context, uid, AppContext.getLastOrgMemberUptime(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                List<ECOrgMembers> members = new ArrayList<ECOrgMembers>();
                long uptime = AppContext.getLastOrgMemberUptime();
                for (int i = 0; i < response.length(); i++) {
                    ECOrgMembers m = toOrgMember(response.optJSONObject(i));
                    members.add(m);
                    uptime = Math.max(uptime, m.getLastuptime());
                }
                OrgMemberSqlManager.insertGroupMembers(members);
                AppContext.setLastOrgMemberUptime(uptime);
                context.sendBroadcast(new Intent(ACTION_REFRESH_CONTACTS));
            }
        });
    }
}
