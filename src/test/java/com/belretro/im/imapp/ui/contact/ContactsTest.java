/*
 * Covers the contacts tab and the screens it opens, against the stub server's friend and
 * organisation data. Each test goes through contactsTab, which waits for the contact sync before
 * switching tabs, so the lists checked come from the local database that sync filled. Rows are
 * read through the adapter wrapped inside the list's header adapter, while clicks use list
 * positions, which count the header. Screens a click starts are fetched with next and built by
 * hand with Robolectric. Deleting and adding friends is checked on screen and against the server's
 * answers or stored messages.
 */
package com.belretro.im.imapp.ui.contact;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belretro.im.imapp.AppContext;
import com.belretro.im.imapp.R;
import com.belretro.im.imapp.TestSupport;
import com.belretro.im.imapp.api.ACApi;
import com.belretro.im.imapp.storage.FriendMemberSqlManager;
import com.belretro.im.imapp.storage.OrgMemberSqlManager;
import com.belretro.im.imapp.ui.me.DetailPortraitActivity;
import com.belretro.im.imapp.widget.SideBar;
import com.google.gson.JsonObject;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import cz.msebera.android.httpclient.Header;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends TestSupport {
    /** Logs in, opens the main screen, waits for the contact sync and shows the contacts tab. */
    private static Activity contactsTab(String login) throws Exception {
        Activity main = mainAfterSync(login);
        // The tab click is followed by idle so the tab's views are built before tests read them.
        main.findViewById(R.id.main_tab_contact).performClick();
        idle();
        return main;
    }

    private static ListAdapter rows(ListView list) {
        // The contact list has a header view, so adapter positions here are one less than list
        // positions: 张三 is adapter row 1 but list position 2.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Each row's letter header (or "-" where hidden) and name. */
    private static List<String> shown(Activity a) {
        ListView list = (ListView) a.findViewById(R.id.lvContact);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < rows(list).getCount(); i++) {
            // A null convertView builds each row fresh, so hidden headers reflect binding, not
            // recycling.
            View row = rows(list).getView(i, null, list);
            TextView header = (TextView) row.findViewById(R.id.contactitem_catalog);
            // A hidden letter header is recorded as "-" so a row without a header is still told
            // apart from one with a header.
            out.add((header.getVisibility() == View.VISIBLE ? header.getText() : "-") + " "
                    + ((TextView) row.findViewById(R.id.contactitem_nick)).getText());
        }
        // The total label is appended last, so every expected list ends with the count text.
        out.add(text(a, R.id.tv_total));
        return out;
    }

    private static void longPressAndDelete(Activity a, int position) {
        ListView list = (ListView) a.findViewById(R.id.lvContact);
        // The long-press listener is called directly with a null view and the position as id, so
        // position is a list position that counts the header.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        ViewGroup menu = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // The menu dialog's content holds a ListView whose first item is taken as delete.
        click((ListView) menu.getChildAt(0), 0);
    }

    @Test
    public void syncedFriendsAreListedByPinyinWithHeadersSideBarAndCount() throws Exception {
        Activity main = contactsTab("doctor");
        assertEquals(Arrays.asList("L 李护士", "Z 张三", "2位联系人"), shown(main));

        SideBar bar = (SideBar) main.findViewById(R.id.sideBar);
        ListView list = (ListView) main.findViewById(R.id.lvContact);
        // The touch is at 25.5/27 of the bar's height, the middle of the 26th of 27 equal bands
        // (index 25), which must map to Z.
        float zY = bar.getHeight() * 25.5f / 27;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, zY, 0));
        ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
        // The letter overlay is taken as the last child added to the activity's content view.
        TextView letter = (TextView) content.getChildAt(content.getChildCount() - 1);
        assertEquals("Z", letter.getText().toString());
        assertEquals(View.VISIBLE, letter.getVisibility());
        // Z selects list position 2, which is 张三 once the header is counted.
        assertEquals(2, list.getSelectedItemPosition());
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, zY, 0));
        // Lifting the finger hides the overlay but keeps it in the layout.
        assertEquals(View.INVISIBLE, letter.getVisibility());

        click(list, 2);
        assertEquals("80010003", next(main, ContactDetailActivity.class).getStringExtra("raw_id"));
    }

    @Test
    public void deletingAFriendAsksTheServerThenDropsIt() throws Exception {
        final Activity main = contactsTab("doctor");
        // List position 1 is 李护士, the first contact after the header; the server accepts the
        // delete, so only 张三 remains.
        longPressAndDelete(main, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(main).equals(Arrays.asList("Z 张三", "1位联系人"));
            }
        });
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteRefusedByTheServerKeepsTheFriend() throws Exception {
        Activity main = contactsTab("nurse");
        // 张三 is added to the nurse's local friends only, and the refresh broadcast reloads the
        // list from the database.
        ECFriends notOnServer = new ECFriends();
        notOnServer.setContactid("80010003");
        notOnServer.setUserid("1003");
        notOnServer.setNickname("张三");
        FriendMemberSqlManager.insertFriends(Arrays.asList(notOnServer));
        main.sendBroadcast(new Intent(ContactLogic.ACTION_REFRESH_CONTACTS));
        idle();

        // Position 2 is 张三, after the header and 王医生; the server refuses, the failure toast shows,
        // and both friends stay.
        longPressAndDelete(main, 2);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "删除失败！".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(Arrays.asList("W 王医生", "Z 张三", "2位联系人"), shown(main));
    }

    @Test
    public void organisationEntryListsDepartmentsThenMembersThenOpensTheDetail() throws Exception {
        Activity main = contactsTab("doctor");
        Cursor all = OrgMemberSqlManager.getOrgMembersByCursor();
        Cursor others = OrgMemberSqlManager.getOrgMembersByCursorExceptSelf();
        // The three organisation members include the logged-in user, the cursor without self has
        // two, and contact_id is its first column.
        assertEquals("3 2 0", all.getCount() + " " + others.getCount() + " "
                + others.getColumnIndexOrThrow("contact_id"));
        all.close();
        others.close();
        main.findViewById(R.id.layout_org).performClick();
        Activity org = Robolectric.buildActivity(ContactOrgActivity.class, next(main, ContactOrgActivity.class))
                .setup().get();
        ListView depts = (ListView) org.findViewById(R.id.lv_org);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < depts.getAdapter().getCount(); i++) {
            View row = depts.getAdapter().getView(i, null, depts);
            names.add(((TextView) row.findViewById(R.id.org_dept_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.org_dept_count)).getText());
        }
        // Each department row shows its name and member count, for example 心电科 with 2 members.
        assertEquals(Arrays.asList("心电科 2人", "护理部 1人"), names);

        click(depts, 0);
        Activity dept = Robolectric.buildActivity(ContactDeptActivity.class, next(org, ContactDeptActivity.class))
                .setup().get();
        ListView members = (ListView) dept.findViewById(R.id.lv_dept);
        // Item 1 of the department's list is 张三, and clicking it opens the detail with his
        // account.
        assertEquals("张三", ((ECOrgMembers) members.getAdapter().getItem(1)).getNickname());
        click(members, 1);
        assertEquals("80010003", next(dept, ContactDetailActivity.class).getStringExtra("raw_id"));
    }

    @Test
    public void searchedUserOpensItsDetailAndGetsAFriendRequest() throws Exception {
        Activity main = contactsTab("nurse");
        main.findViewById(R.id.btn_right).performClick();
        Activity search = Robolectric.buildActivity(SearchFriendActivity.class,
                next(main, SearchFriendActivity.class)).setup().get();
        ((TextView) search.findViewById(R.id.search_keyword)).setText("zhang");
        search.findViewById(R.id.search_button).performClick();
        final ListView result = (ListView) search.findViewById(R.id.search_result);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return result.getAdapter().getCount() == 1;
            }
        });
        click(result, 0);
        Intent peer = next(search, ContactDetailActivity.class);
        // A search result opens the detail with raw_id peer, not an account.
        assertEquals("peer", peer.getStringExtra("raw_id"));

        Activity detail = Robolectric.buildActivity(ContactDetailActivity.class, peer).setup().get();
        // The detail fills name, login and organisation from the searched member, and both chat
        // and add-friend entries are offered.
        assertEquals("张三 zhang 贝瑞医院    心电科", text(detail, R.id.contact_nameTv) + " "
                + text(detail, R.id.contact_numer) + " " + text(detail, R.id.contact_org));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.entrance_chat).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.entrance_addfriend).getVisibility());
        detail.findViewById(R.id.desc).performClick();
        // The portrait tap passes the avatar url built from the member's user id 1003.
        assertEquals(server.url() + "/avatar/1003.png",
                next(detail, DetailPortraitActivity.class).getStringExtra("avatar_url"));
        // A "peer" launch without its member falls back to the database, which has none.
        Robolectric.buildActivity(ContactDetailActivity.class, new Intent().putExtra("raw_id", "peer")).setup();
        assertEquals(detail.getString(R.string.contact_none), ShadowToast.getTextOfLatestToast());

        // The friend request is sent from a ReqMsgActivity started by the add-friend entry,
        // prefilled with the member's name.
        detail.findViewById(R.id.entrance_addfriend).performClick();
        final Activity req = Robolectric.buildActivity(ReqMsgActivity.class, next(detail, ReqMsgActivity.class))
                .setup().get();
        assertEquals("张三", text(req, R.id.req_name));
        req.findViewById(R.id.req_send).performClick();
        waitFinishing(req);
        // The request arrives as an IM message to 张三's account from the nurse, tagged
        // pubAddFriendMsg.
        JsonObject msg = server.data.takeMessages("80010003").get(0).getAsJsonObject();
        assertEquals("msgType://pubAddFriendMsg 80010002", msg.get("userData").getAsString() + " "
                + msg.get("from").getAsString());
        // The message text is a JSON card with the sender's name, greeting, IM account and user
        // id.
        JSONObject card = new JSONObject(msg.get("text").getAsString());
        assertEquals("李护士 我是李护士 80010002 1002", card.getString("username") + " " + card.getString("msg")
                + " " + card.getString("voipAccount") + " " + card.getString("userid"));
    }

    @Test
    public void laterSyncsFetchOnlyWhatChangedSinceTheLastUptime() throws Exception {
        final Activity main = contactsTab("nurse");
        // The doctor is removed locally, then user 1003 becomes the nurse's friend on the server;
        // a sync that fetches only changes since the stored uptime adds 张三 and does not bring the
        // unchanged doctor back.
        FriendMemberSqlManager.deleteFriend("80010001");
        final boolean[] added = {false};
        ACApi.addFriend(main, "1003", "1002", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                added[0] = true;
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return added[0];
            }
        });
        ContactLogic.syncContacts(main);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The stored friend uptime passing 1000 is taken as the sign that this second sync
                // has finished.
                return AppContext.getLastFriendUptime() > 1000;
            }
        });
        assertEquals(Arrays.asList("Z 张三", "1位联系人"), shown(main));
    }

    @Test
    public void eachImAccountHasItsOwnDatabaseAndSync() throws Exception {
        contactsTab("doctor");
        // The nurse, logged in after the doctor in the same run, sees only her own friend, so the
        // doctor's synced contacts stay in the doctor's database.
        assertEquals(Arrays.asList("W 王医生", "1位联系人"), shown(contactsTab("nurse")));
    }
}
