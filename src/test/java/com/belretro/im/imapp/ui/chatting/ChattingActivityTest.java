/*
 * Drives ChattingActivity against the stub server. Each test starts logged in as the doctor (ME)
 * and connected, then opens one chat. Messages reach it by being queued for ME on the server. The
 * helpers all work through the shared activity and controller fields, so open must run before
 * adapter, row, receive, tap or send, and opening another chat first destroys the one before. Rows
 * are built straight from the chat adapter rather than read from the list's children. Screens a
 * tap starts are read from the activity's shadow, where each read takes an intent off the queue.
 */
package com.belretro.im.imapp.ui.chatting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belretro.im.imapp.AppContext;
import com.belretro.im.imapp.R;
import com.belretro.im.imapp.TestSupport;
import com.belretro.im.imapp.common.utils.FileAccessor;
import com.belretro.im.imapp.common.utils.MediaPlayTools;
import com.belretro.im.imapp.storage.ContactSqlManager;
import com.belretro.im.imapp.storage.ConversationSqlManager;
import com.belretro.im.imapp.storage.FriendMemberSqlManager;
import com.belretro.im.imapp.ui.DDEcgViewerActivity;
import com.belretro.im.imapp.ui.DyEcgViewActivity;
import com.belretro.im.imapp.ui.EcgFileViewerActivity;
import com.belretro.im.imapp.ui.EcgPreviewActivity;
import com.belretro.im.imapp.ui.SDKCoreHelper;
import com.belretro.im.imapp.ui.contact.ECFriends;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Callable;

/** The chat jobs: messages arrive through the IM SDK's poll of the stub server into ChattingActivity. */
@RunWith(RobolectricTestRunner.class)
public class ChattingActivityTest extends TestSupport {
    private static final String ME = "80010001";   // doctor, id 1001
    private static final String PEER = "80010002"; // nurse, id 1002
    private static final String SERVICE = "80019000"; // sender of the 8 ECG cards of ecg.json
    /**
     * Every test here calls open, which tearDown relies on when it runs this controller down
     * without a null check.
     */
    private ActivityController<ChattingActivity> controller;
    private ChattingActivity activity;

    @Before
    public void setUp() throws Exception {
        loginAs("doctor");
        connect();
    }

    @After
    public void tearDown() {
        // The chat is destroyed before logout so its teardown still runs while the SDK session
        // exists.
        controller.pause().stop().destroy();
        SDKCoreHelper.logout();
    }

    /** Opens the chat with account and waits until it shows count messages. */
    private void open(String account, final int count) throws Exception {
        // Only one ChattingActivity is live at a time, because every helper reads the single
        // activity field.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // recipients picks the chat's account; contact_user is the same fixed name whatever
        // account is opened.
        Intent intent = new Intent(AppContext.getInstance(), ChattingActivity.class)
                .putExtra("recipients", account).putExtra("contact_user", "李护士");
        controller = Robolectric.buildActivity(ChattingActivity.class, intent).setup();
        activity = controller.get();
        // Waiting for an exact count means stored history has loaded, for example the eight ECG
        // cards for SERVICE; a count that is never reached times out inside waitFor.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return adapter().getCount() == count;
            }
        });
    }

    private ChattingListAdapter2 adapter() {
        // The adapter is reached through the fragment field, not through the ListView's adapter.
        return activity.mChattingFragment.getChattingAdapter();
    }

    private View row(int position) {
        // A null convertView makes every call inflate and bind a fresh row, so a returned view is
        // never one already on screen.
        return adapter().getView(position, null, (ListView) activity.findViewById(R.id.chatting_history_lv));
    }

    private String text(int row, int id) {
        return text(row(row), id);
    }

    private static JsonObject msg(String from, String type, String userData, String text) {
        // The random msgId keeps each message distinct even when two carry the same text, and a
        // null text is stored by Gson as a JSON null property.
        JsonObject m = new JsonObject();
        m.addProperty("msgId", UUID.randomUUID().toString());
        m.addProperty("type", type);
        m.addProperty("from", from);
        m.addProperty("to", ME);
        m.addProperty("time", System.currentTimeMillis());
        m.addProperty("userData", userData);
        m.addProperty("text", text);
        return m;
    }

    /** A PEER media message whose file the server holds. */
    private JsonObject media(String type, String fileName) throws Exception {
        // The file is uploaded first and the message points at the url from the server's reply, so
        // what the SDK later downloads is exactly these placeholder bytes, which the video check
        // compares.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/im/upload?fileName=" + fileName).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(("data of " + fileName).getBytes("UTF-8"));
        out.close();
        // Media messages carry no userData and no text, only the url, file name and a fixed
        // duration of 3.
        JsonObject m = msg(PEER, type, "", null);
        m.addProperty("remoteUrl", new JSONObject(read(c.getInputStream())).getString("url"));
        m.addProperty("fileName", fileName);
        m.addProperty("duration", 3);
        return m;
    }

    private static String read(InputStream in) {
        // The \A delimiter makes next() return the whole stream as one token; an empty stream
        // would throw NoSuchElementException.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    /** Hands the messages to the server for ME and waits until the open chat shows them. */
    private void receive(JsonObject... messages) throws Exception {
        // The target is taken before enqueuing so rows already shown count, for example 8 cards
        // plus 1 new message gives 9.
        final int expected = adapter().getCount() + messages.length;
        for (JsonObject m : messages) {
            server.data.enqueue(ME, m);
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return adapter().getCount() == expected;
            }
        });
    }

    private Intent tap(int row, int id) {
        // The click runs synchronously, so this returns the intent only for a screen started at
        // once, or null when the start comes later or never.
        row(row).findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private Intent waitStarted() throws Exception {
        // A one-element array lets the anonymous Callable hand the intent out; each poll takes the
        // next started intent off the shadow's queue, so a started screen is consumed by whichever
        // read sees it first.
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    private void send(String text) {
        ((EditText) activity.findViewById(R.id.chatting_content_et)).setText(text);
        // The send button reads the text field, so the text must be set before the click.
        activity.findViewById(R.id.chatting_send_btn).performClick();
    }

    /** Waits until PEER's mailbox on the server holds a message with this text. */
    private void waitDelivered(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll reads the whole mailbox again and matches the exact text, so other
                // messages there do not stop the wait.
                for (JsonElement m : server.data.takeMessages(PEER)) {
                    if (text.equals(m.getAsJsonObject().get("text").getAsString())) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void post(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        // getInputStream sends the POST; the body is closed unread, and an error status makes
        // HttpURLConnection throw and fail the test.
        c.getInputStream().close();
    }

    @Test
    public void serverCardsAreStoredUnreadAndEachRowShowsItsMessage() throws Exception {
        // Before any chat opens, waits until the first conversation row is SERVICE with columns 0,
        // 4 and 5 holding 8, the account and a summary containing 远程心电诊断.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Cursor c = ConversationSqlManager.getConversationCursor();
                boolean stored = c.moveToFirst() && SERVICE.equals(c.getString(4)) && c.getInt(0) == 8
                        && c.getString(5).contains("远程心电诊断");
                c.close();
                return stored;
            }
        });
        // Rows 0 to 7 are the stored cards in the order listed in the next comment.
        open(SERVICE, 8);
        // ecg.json: Ecg 10001003, pubMsg 10001001/10001004/10001002/10001003, ecgnotice 10001001/10001003, ddecg 10001004
        assertEquals("心电图报告", text(1, R.id.msg_title));
        assertEquals("2016-03-02 10:05:00", text(1, R.id.msg_date));
        assertEquals("李四  贝瑞医院", text(1, R.id.msg_desc));
        assertEquals("李四  女  43", text(5, R.id.mpatient_info));
        assertEquals("1、窦性心动过缓\n", text(5, R.id.msg_conclusion));
        assertEquals("等待报告完成", text(6, R.id.notice_msg));
        assertEquals(View.GONE, row(6).findViewById(R.id.msg_conclusion).getVisibility());
        assertEquals("远程心电诊断", text(7, R.id.msg_title));
        assertEquals("男  72        社区卫生站", text(7, R.id.mpatient_info));
        // A card that can't be read leaves no earlier card's texts on its recycled row.
        receive(msg(SERVICE, "TXT", "msgType://ddecg", "{}"));
        receive(msg(SERVICE, "TXT", "msgType://ecgnotice", "{\"title\":\"t\",\"age\":\"1\",\"conclusion\":\"c\"}"));
        ListView list = (ListView) activity.findViewById(R.id.chatting_history_lv);
        // Row 8 is bound over row 7's view, a card that showed the title 远程心电诊断, so an empty title
        // proves the recycled view was cleared.
        assertEquals("", text(adapter().getView(8, row(7), list), R.id.msg_title));
        // Row 9 is bound over row 5's view, which showed a conclusion, and it is expected to show
        // no title and no conclusion of its own.
        View notice = adapter().getView(9, row(5), list);
        assertEquals("", text(notice, R.id.msg_title) + text(notice, R.id.msg_conclusion));
        Cursor c = ConversationSqlManager.getConversationCursor();
        assertTrue(c.moveToFirst());
        // With the chat open, the conversation's count in column 0 drops from 8 to 0.
        assertEquals(0, c.getInt(0));
        c.close();
    }

    @Test
    public void textsShowAndASentOneReachesTheOtherAccountOrIsResent() throws Exception {
        open(PEER, 0);
        receive(msg(PEER, "TXT", "", "你好"));
        assertEquals("你好", text(0, R.id.chatting_content_itv));
        send("下午开会");
        waitDelivered("下午开会");
        assertEquals("下午开会", text(1, R.id.chatting_content_itv));

        // Logging out makes the next send fail, and the failure shows the state icon on row 2.
        SDKCoreHelper.logout();
        send("收到请回复");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return row(2).findViewById(R.id.chatting_state_iv).getVisibility() == View.VISIBLE;
            }
        });
        // Reconnecting before the resend tap lets the resend reach the server.
        connect();
        row(2).findViewById(R.id.chatting_state_iv).performClick();
        // The icon asks for confirmation in an alert, and its positive button resends.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitDelivered("收到请回复");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return row(2).findViewById(R.id.chatting_state_iv).getVisibility() == View.GONE;
            }
        });
        // The count staying at 3 shows the resend reused row 2 and did not add a row.
        assertEquals(3, adapter().getCount());
    }

    @Test
    public void voiceTapPlaysAndASecondTapStops() throws Exception {
        open(PEER, 0);
        receive(media("VOICE", "a.amr"));
        // A downloaded file is stored as msgId_fileName in the app's file folder, so the name can
        // only be known once the message is in the adapter.
        final String path = new File(FileAccessor.getFilePathName(), adapter().getItem(0).getMsgId() + "_a.amr").getPath();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new File(path).exists();
            }
        });
        // Robolectric's MediaPlayer can play a path only with media info registered for it, here
        // 3000 ms, and it is registered only once the file exists.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        assertEquals("语音 3''", text(0, R.id.chatting_content_itv));
        // The first tap starts playback and the row shows the playing label; the second tap on the
        // same view stops it.
        tap(0, R.id.chatting_content_itv);
        assertTrue(MediaPlayTools.getInstance().isPlaying());
        assertEquals("播放中 3''", text(0, R.id.chatting_content_itv));
        tap(0, R.id.chatting_content_itv);
        assertFalse(MediaPlayTools.getInstance().isPlaying());
    }

    @Test
    public void imageTapOpensTheGalleryAtThatImage() throws Exception {
        open(PEER, 0);
        receive(media("IMAGE", "1.png"), media("IMAGE", "2.png"));
        // Tapping the second image passes the urls of both images, and the pager built from that
        // intent starts at index 1.
        Intent gallery = tap(1, R.id.chatting_content_itv);
        assertEquals(2, gallery.getParcelableArrayListExtra("image_urls").size());
        ImageGralleryPagerActivity pager = Robolectric.buildActivity(ImageGralleryPagerActivity.class, gallery)
                .setup().get();
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.preview_pager)).getCurrentItem());
    }

    @Test
    public void fileTapOpensItAndAVideoIsDownloadedFirst() throws Exception {
        open(PEER, 0);
        receive(media("FILE", "report.pdf"), media("VIDEO", "clip.mp4"));
        assertEquals("文件 report.pdf", text(0, R.id.chatting_content_itv));
        final String path = new File(FileAccessor.getFilePathName(), adapter().getItem(0).getMsgId() + "_report.pdf").getPath();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new File(path).exists();
            }
        });
        // The file is already downloaded, so the tap opens it at once with its local path as the
        // intent's data.
        assertEquals(path, tap(0, R.id.chatting_content_itv).getData().getPath());

        File video = new File(FileAccessor.getFilePathName(), "clip.mp4");
        // The video has no local file yet, so the tap starts nothing and shows a dialog; the
        // viewer starts only after the download saves it under its plain file name.
        assertNull(tap(1, R.id.chatting_content_itv));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(video.getPath(), waitStarted().getData().getPath());
        // The saved video holds exactly the bytes media uploaded, and the dialog is gone once the
        // viewer has started.
        assertEquals("data of clip.mp4", read(new FileInputStream(video)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ecgAndPublicCardsOpenTheViewerTheyNameOrLockTheReportFirst() throws Exception {
        open(SERVICE, 8);
        // Row 0 is the Ecg card, and its image opens a viewer with the report id as ecgid.
        assertEquals("10001003", tap(0, R.id.chatting_ecg_iv).getStringExtra("ecgid"));
        Intent notice = tap(5, R.id.cv_item_ecgnotice);
        assertEquals(EcgFileViewerActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("10001001", notice.getStringExtra("ecgid"));
        // Rows 1, 3 and 4 are public cards, each opening the viewer paired with it at the same
        // index with its own report id.
        int[] rows = {1, 3, 4};
        Class<?>[] viewers = {EcgFileViewerActivity.class, DyEcgViewActivity.class, EcgPreviewActivity.class};
        String[] ids = {"10001001", "10001002", "10001003"};
        for (int i = 0; i < 3; i++) {
            Intent viewer = tap(rows[i], R.id.cv_item_images);
            assertEquals(viewers[i].getName(), viewer.getComponent().getClassName());
            assertEquals(ids[i], viewer.getStringExtra("ecgid"));
        }
        assertNull(tap(2, R.id.cv_item_images));   // msgtype 5: locked first
        // The locked card's viewer starts only after the lock answer comes back, so it is awaited.
        Intent dd = waitStarted();
        assertEquals(DDEcgViewerActivity.class.getName(), dd.getComponent().getClassName());
        assertEquals("10001004", dd.getStringExtra("ecgid"));
    }

    @Test
    public void ddEcgCardLocksTheReportAndOpensItOrShowsTheRefusal() throws Exception {
        open(SERVICE, 8);
        // The tap starts nothing at once; the viewer opens after the report is locked for the
        // doctor.
        assertNull(tap(7, R.id.cv_item_ddecg));
        Intent dd = waitStarted();
        assertEquals("10001004", dd.getStringExtra("ecgid"));
        // The viewer gets status 1 and the server's lock answer as robmsg, whose robid here is 1.
        assertEquals("1", dd.getStringExtra("status"));
        assertEquals(1, new JSONObject(dd.getStringExtra("robmsg")).getInt("robid"));

        post("/api/report/lock?reportid=10001000&doctorid=1002");   // the nurse locks another report
        // This new card points at report 10001000, already locked by the nurse, and lands at row 8
        // after the eight stored cards.
        receive(msg(SERVICE, "TXT", "msgType://ddecg",
                "{title:'t',age:'56',date:'d',fromorgname:'o',gender:'0',pubmsgid:'10001000'}"));
        assertNull(tap(8, R.id.cv_item_ddecg));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d.isShowing();
            }
        });
        // The refusal shows as an alert whose message is the server's status 2, and no viewer is
        // started.
        assertEquals("2", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void friendCardOpensTheChatWithAFriendElseSavesAndAddsTheUser() throws Exception {
        // Storing the nurse as a friend first makes her request card hide the add button and offer
        // chat.
        ECFriends nurse = new ECFriends();
        nurse.setContactid(PEER);
        FriendMemberSqlManager.insertFriendMember(nurse);
        // The request from user 1002 to 1001 arrives as the single message in the nurse's chat.
        post("/api/friend/request?uid=1002&touserid=1001&msg=hello");
        open(PEER, 1);
        assertEquals("李护士", text(0, R.id.user_name));
        assertEquals("hello", text(0, R.id.req_message));
        assertEquals(View.GONE, row(0).findViewById(R.id.btn_add).getVisibility());
        Intent chat = tap(0, R.id.btn_chat);
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(PEER, chat.getStringExtra("recipients"));

        // User 1003 is not a friend, so the card hides chat and offers add instead.
        post("/api/friend/request?uid=1003&touserid=1001&msg=hi");
        open("80010003", 1);
        assertEquals(View.GONE, row(0).findViewById(R.id.btn_chat).getVisibility());
        tap(0, R.id.btn_add);
        // The add tap stores the contact locally at once, while the server's friend list gets the
        // new account later, so that part is polled.
        assertTrue(ContactSqlManager.hasContact("80010003"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return read(new URL(server.url() + "/api/friend/list?uid=1001&uptime=0").openStream())
                        .contains("\"80010003\"");
            }
        });
    }
}
