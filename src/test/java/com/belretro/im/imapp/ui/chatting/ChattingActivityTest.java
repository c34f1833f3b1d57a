package com.belretro.im.imapp.ui.chatting;

import static com.belretro.im.imapp.TestSupport.waitFor;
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
import android.widget.TextView;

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
import com.belretro.im.imapp.ui.chatting.model.ViewHolderTag;
import com.belretro.im.imapp.ui.contact.ECFriends;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECInitParams;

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

import stubserver.StubServer;

/** The chat jobs: messages arrive through the IM SDK's poll of the stub server into ChattingActivity. */
@RunWith(RobolectricTestRunner.class)
public class ChattingActivityTest {

    private static final String ME = "80010001";   // doctor, id 1001
    private static final String PEER = "80010002"; // nurse, id 1002
    private static final String SERVICE = "80019000"; // sender of the ECG cards
    private StubServer server;
    private ActivityController<ChattingActivity> controller;
    private ChattingActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.loginAs("doctor");
        connect();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        SDKCoreHelper.logout();
        server.stop();
    }

    private void connect() throws Exception {
        SDKCoreHelper.init(AppContext.getInstance(), ECInitParams.LoginMode.FORCE_LOGIN);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return SDKCoreHelper.getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS;
            }
        });
    }

    private void open(String account, String name) {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Intent intent = new Intent(AppContext.getInstance(), ChattingActivity.class)
                .putExtra("recipients", account).putExtra("contact_user", name);
        controller = Robolectric.buildActivity(ChattingActivity.class, intent).setup();
        activity = controller.get();
    }

    private ChattingListAdapter2 adapter() {
        return activity.mChattingFragment.getChattingAdapter();
    }

    private View row(int position) {
        return adapter().getView(position, null, (ListView) activity.findViewById(R.id.chatting_history_lv));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private JsonObject msg(String type, String userData) {
        JsonObject m = new JsonObject();
        m.addProperty("msgId", UUID.randomUUID().toString());
        m.addProperty("type", type);
        m.addProperty("from", PEER);
        m.addProperty("to", ME);
        m.addProperty("time", System.currentTimeMillis());
        m.addProperty("userData", userData);
        return m;
    }

    private JsonObject card(String userData, String json) {
        return card(PEER, userData, json);
    }

    private JsonObject card(String from, String userData, String json) {
        JsonObject m = msg("TXT", userData);
        m.addProperty("from", from);
        m.addProperty("text", json);
        return m;
    }

    private JsonObject media(String type, String fileName) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/im/upload?fileName=" + fileName).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/octet-stream");
        OutputStream out = c.getOutputStream();
        out.write(("data of " + fileName).getBytes("UTF-8"));
        out.close();
        JsonObject m = msg(type, "");
        m.addProperty("remoteUrl", new JSONObject(read(c.getInputStream())).getString("url"));
        m.addProperty("fileName", fileName);
        m.addProperty("duration", 3);
        return m;
    }

    private static String read(InputStream in) {
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    /** Hands the messages to the server for ME and waits until the open chat shows them. */
    private void receive(JsonObject... messages) throws Exception {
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

    private Intent tap(View view) {
        view.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private Intent waitStarted() throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** Waits until PEER's mailbox on the server holds a message with this text. */
    private void waitDelivered(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (JsonElement m : server.data.takeMessages(PEER)) {
                    if (text.equals(m.getAsJsonObject().get("text").getAsString())) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private static String extra(Intent intent, String key) {
        return intent.getExtras().getString(key);
    }

    /** Asks the server for something; the answer's text. */
    private String post(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        return read(c.getInputStream());
    }

    /** The unread count of the session's conversation, -1 when there is none. */
    private static int unread(String session) {
        Cursor c = ConversationSqlManager.getConversationCursor();
        try {
            while (c.moveToNext()) {
                if (session.equals(c.getString(4))) {
                    return c.getInt(0);
                }
            }
            return -1;
        } finally {
            c.close();
        }
    }

    /** Opens the chat of the ECG service account, whose 8 cards (ecg.json) the server sent at start. */
    private void openService() throws Exception {
        open(SERVICE, "心电服务");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return adapter().getCount() == 8;
            }
        });
    }

    @Test
    public void serverCardsAreStoredUnreadAndEachRowShowsItsMessage() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return unread(SERVICE) == 8;
            }
        });
        openService();
        assertEquals(0, unread(SERVICE));
        // ecg.json: Ecg 10001000, pubMsg 10001001/10001004/10001002/10001003, ecgnotice 10001001/10001003, ddecg 10001004
        assertEquals(7, ((ViewHolderTag) row(0).findViewById(R.id.chatting_ecg_iv).getTag()).type);
        View pub = row(1);
        assertEquals("心电图报告", text(pub, R.id.msg_title));
        assertEquals("2016-03-02 10:05:00", text(pub, R.id.msg_date));
        assertEquals("李四  贝瑞医院", text(pub, R.id.msg_desc));
        View done = row(5);
        assertEquals("心电报告通知", text(done, R.id.msg_title));
        assertEquals("李四  女  43", text(done, R.id.mpatient_info));
        assertEquals("1、窦性心动过缓\n", text(done, R.id.msg_conclusion));
        assertEquals(View.VISIBLE, done.findViewById(R.id.title_conclusion).getVisibility());
        View waiting = row(6);
        assertEquals("2016-03-04 14:40:00", text(waiting, R.id.msg_date));
        assertEquals("等待报告完成", text(waiting, R.id.notice_msg));
        assertEquals(View.GONE, waiting.findViewById(R.id.msg_conclusion).getVisibility());
        View dd = row(7);
        assertEquals("远程心电诊断", text(dd, R.id.msg_title));
        assertEquals("2016-03-05 16:20:00", text(dd, R.id.msg_date));
        assertEquals("男  72        社区卫生站", text(dd, R.id.mpatient_info));

        Cursor c = ConversationSqlManager.getConversationCursor();
        assertTrue(c.moveToFirst());
        assertEquals(SERVICE, c.getString(4));
        assertTrue(c.getString(5).contains("远程心电诊断"));
        c.close();
    }

    @Test
    public void textsShowAndASentOneReachesTheOtherAccountOrIsResent() throws Exception {
        open(PEER, "李护士");
        receive(card("", "你好"));
        assertEquals("你好", text(row(0), R.id.chatting_content_itv));
        ((EditText) activity.findViewById(R.id.chatting_content_et)).setText("下午开会");
        activity.findViewById(R.id.chatting_send_btn).performClick();
        waitDelivered("下午开会");
        assertEquals("下午开会", text(row(1), R.id.chatting_content_itv));
        assertEquals(View.GONE, row(1).findViewById(R.id.chatting_state_iv).getVisibility());

        SDKCoreHelper.logout();
        ((EditText) activity.findViewById(R.id.chatting_content_et)).setText("收到请回复");
        activity.findViewById(R.id.chatting_send_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return row(2).findViewById(R.id.chatting_state_iv).getVisibility() == View.VISIBLE;
            }
        });
        connect();
        row(2).findViewById(R.id.chatting_state_iv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitDelivered("收到请回复");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return row(2).findViewById(R.id.chatting_state_iv).getVisibility() == View.GONE;
            }
        });
        assertEquals(3, adapter().getCount());
    }

    @Test
    public void voiceTapPlaysAndASecondTapStops() throws Exception {
        open(PEER, "李护士");
        receive(media("VOICE", "a.amr"));
        final String path = new File(FileAccessor.getFilePathName(), adapter().getItem(0).getMsgId() + "_a.amr").getPath();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new File(path).exists();
            }
        });
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        assertEquals("语音 3''", text(row(0), R.id.chatting_content_itv));

        row(0).findViewById(R.id.chatting_content_itv).performClick();
        assertTrue(MediaPlayTools.getInstance().isPlaying());
        assertEquals("播放中 3''", text(row(0), R.id.chatting_content_itv));
        row(0).findViewById(R.id.chatting_content_itv).performClick();
        assertFalse(MediaPlayTools.getInstance().isPlaying());
        assertEquals("语音 3''", text(row(0), R.id.chatting_content_itv));
    }

    @Test
    public void imageTapOpensTheGalleryAtThatImage() throws Exception {
        open(PEER, "李护士");
        receive(media("IMAGE", "1.png"), media("IMAGE", "2.png"));
        Intent gallery = tap(row(1).findViewById(R.id.chatting_content_itv));
        assertEquals(ImageGralleryPagerActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(1, gallery.getIntExtra("image_index", -1));
        assertEquals(2, gallery.getParcelableArrayListExtra("image_urls").size());

        ImageGralleryPagerActivity pager = Robolectric.buildActivity(ImageGralleryPagerActivity.class, gallery)
                .setup().get();
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.preview_pager)).getCurrentItem());
        assertEquals("2/2", ((TextView) pager.findViewById(R.id.preview_index)).getText().toString());
    }

    @Test
    public void fileTapOpensItAndAVideoIsDownloadedFirst() throws Exception {
        open(PEER, "李护士");
        receive(media("FILE", "report.pdf"), media("VIDEO", "clip.mp4"));
        assertEquals("文件 report.pdf", text(row(0), R.id.chatting_content_itv));
        final String path = new File(FileAccessor.getFilePathName(), adapter().getItem(0).getMsgId() + "_report.pdf").getPath();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new File(path).exists();
            }
        });
        Intent view = tap(row(0).findViewById(R.id.chatting_content_itv));
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(path, view.getData().getPath());

        File video = new File(FileAccessor.getFilePathName(), "clip.mp4");
        assertFalse(video.exists());
        assertNull(tap(row(1).findViewById(R.id.chatting_content_itv)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        view = waitStarted();
        assertEquals(video.getPath(), view.getData().getPath());
        assertEquals("data of clip.mp4", read(new FileInputStream(video)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ecgAndPublicCardsOpenTheViewerTheyNameOrLockTheReportFirst() throws Exception {
        openService();
        Intent ecg = tap(row(0).findViewById(R.id.chatting_ecg_iv));
        assertEquals(EcgFileViewerActivity.class.getName(), ecg.getComponent().getClassName());
        assertEquals("10001000", extra(ecg, "ecgid"));
        int[] rows = {1, 3, 4};
        Class<?>[] viewers = {EcgFileViewerActivity.class, DyEcgViewActivity.class, EcgPreviewActivity.class};
        String[] ids = {"10001001", "10001002", "10001003"};
        for (int i = 0; i < 3; i++) {
            Intent viewer = tap(row(rows[i]).findViewById(R.id.cv_item_images));
            assertEquals(viewers[i].getName(), viewer.getComponent().getClassName());
            assertEquals(ids[i], extra(viewer, "ecgid"));
        }
        assertNull(tap(row(2).findViewById(R.id.cv_item_images)));   // msgtype 5: locked first
        Intent dd = waitStarted();
        assertEquals(DDEcgViewerActivity.class.getName(), dd.getComponent().getClassName());
        assertEquals("10001004", extra(dd, "ecgid"));
        assertEquals("1", extra(dd, "status"));
        assertEquals(1, new JSONObject(extra(dd, "robmsg")).getInt("robid"));
    }

    @Test
    public void ddEcgCardLocksTheReportAndOpensItOrShowsTheRefusal() throws Exception {
        openService();
        assertNull(tap(row(7).findViewById(R.id.cv_item_ddecg)));
        Intent dd = waitStarted();
        assertEquals(DDEcgViewerActivity.class.getName(), dd.getComponent().getClassName());
        assertEquals("10001004", extra(dd, "ecgid"));
        assertEquals("1", extra(dd, "status"));

        post("/api/report/lock?reportid=10001000&doctorid=1002");   // the nurse locks another report
        receive(card(SERVICE, "msgType://ddecg", "{title:'远程心电诊断',age:'56',date:'d',fromorgname:'o',gender:'0',pubmsgid:'10001000'}"));
        assertNull(tap(row(8).findViewById(R.id.cv_item_ddecg)));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d.isShowing();
            }
        });
        assertEquals("2", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void friendCardOpensTheChatWithAFriendElseSavesAndAddsTheUser() throws Exception {
        ECFriends nurse = new ECFriends();
        nurse.setContactid(PEER);
        FriendMemberSqlManager.insertFriendMember(nurse);
        post("/api/friend/request?uid=1002&touserid=1001&msg=hello");
        open(PEER, "李护士");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return adapter().getCount() == 1;
            }
        });
        assertEquals("李护士", text(row(0), R.id.user_name));
        assertEquals("hello", text(row(0), R.id.req_message));
        assertEquals(View.GONE, row(0).findViewById(R.id.btn_add).getVisibility());
        Intent chat = tap(row(0).findViewById(R.id.btn_chat));
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(PEER, chat.getStringExtra("recipients"));
        assertEquals("李护士", chat.getStringExtra("contact_user"));

        post("/api/friend/request?uid=1003&touserid=1001&msg=hi");
        open("80010003", "张三");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return adapter().getCount() == 1;
            }
        });
        assertEquals(View.GONE, row(0).findViewById(R.id.btn_chat).getVisibility());
        assertFalse(ContactSqlManager.hasContact("80010003"));
        row(0).findViewById(R.id.btn_add).performClick();
        assertTrue(ContactSqlManager.hasContact("80010003"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return read(new URL(server.url() + "/api/friend/list?uid=1001&uptime=0").openStream())
                        .contains("\"80010003\"");
            }
        });
    }
}
