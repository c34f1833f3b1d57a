package com.belretro.im.imapp.ui.chatting;

import static com.belretro.im.imapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.google.gson.JsonArray;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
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
    private StubServer server;
    private ChattingActivity activity;
    private long time = 1700000000000L;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.loginAs("doctor");
        connect();
    }

    @After
    public void tearDown() {
        MediaPlayTools.getInstance().stop();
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
        Intent intent = new Intent(AppContext.getInstance(), ChattingActivity.class)
                .putExtra("recipients", account).putExtra("contact_user", name);
        activity = Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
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
        m.addProperty("time", time += 1000);
        m.addProperty("userData", userData);
        return m;
    }

    private JsonObject card(String userData, String json) {
        JsonObject m = msg("TXT", userData);
        m.addProperty("text", json);
        return m;
    }

    private JsonObject media(String type, String fileName) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/im/upload?fileName=" + fileName).openConnection();
        c.setDoOutput(true);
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
                for (com.google.gson.JsonElement m : server.data.takeMessages(PEER)) {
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

    @Test
    public void receivedMessagesAreStoredAndEachRowShowsItsMessage() throws Exception {
        server.data.enqueue(ME, card("", "你好"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ConversationSqlManager.getInstance().qureyAllSessionUnreadCount() == 1;
            }
        });
        open(PEER, "李护士");
        assertEquals(0, ConversationSqlManager.getInstance().qureyAllSessionUnreadCount());
        receive(card("msgType://Ecg", "{}"),
                card("msgType://ecgnotice", "{title:'心电报告',age:'60',date:'2024-01-02',username:'张三',"
                        + "pubmsgid:'r1',fromorgname:'贝瑞医院',fromorgid:'10',gender:'0'}"),
                card("msgType://ecgnotice", "{title:'心电报告',age:'60',date:'2024-01-02',username:'张三',"
                        + "pubmsgid:'r1',fromorgname:'贝瑞医院',fromorgid:'10',gender:'0',conclusion:'窦性心律'}"),
                card("msgType://ddecg", "{title:'待诊断心电',age:'45',date:'2024-01-03',fromorgname:'贝瑞医院',"
                        + "gender:'1',pubmsgid:'r2'}"),
                card("msgType://pubAddFriendMsg", "{title:'好友请求',username:'张三',msg:'我是张三',"
                        + "voipAccount:'80010003',userid:'1003'}"),
                card("msgType://pubMsg", "{title:'新报告',date:'2024-01-04',desc:'请查看',pubmsgid:'r3',"
                        + "msgtype:'1',datatype:'1'}"));

        assertEquals("你好", text(row(0), R.id.chatting_content_itv));
        assertEquals(7, ((com.belretro.im.imapp.ui.chatting.model.ViewHolderTag)
                row(1).findViewById(R.id.chatting_ecg_iv).getTag()).type);
        View notice = row(2);
        assertEquals("心电报告", text(notice, R.id.msg_title));
        assertEquals("2024-01-02", text(notice, R.id.msg_date));
        assertEquals("张三  男  60", text(notice, R.id.mpatient_info));
        assertEquals("等待报告完成", text(notice, R.id.notice_msg));
        assertEquals(View.GONE, notice.findViewById(R.id.msg_conclusion).getVisibility());
        View done = row(3);
        assertEquals("窦性心律", text(done, R.id.msg_conclusion));
        assertEquals(View.VISIBLE, done.findViewById(R.id.msg_conclusion).getVisibility());
        View dd = row(4);
        assertEquals("待诊断心电", text(dd, R.id.msg_title));
        assertEquals("2024-01-03", text(dd, R.id.msg_date));
        assertEquals("女  45        贝瑞医院", text(dd, R.id.mpatient_info));
        View friend = row(5);
        assertEquals("张三", text(friend, R.id.user_name));
        assertEquals("我是张三", text(friend, R.id.req_message));
        assertEquals(View.VISIBLE, friend.findViewById(R.id.btn_add).getVisibility());
        assertEquals(View.GONE, friend.findViewById(R.id.btn_chat).getVisibility());
        View pub = row(6);
        assertEquals("新报告", text(pub, R.id.msg_title));
        assertEquals("2024-01-04", text(pub, R.id.msg_date));
        assertEquals("请查看", text(pub, R.id.msg_desc));

        Cursor c = ConversationSqlManager.getConversationCursor();
        assertTrue(c.moveToFirst());
        assertEquals(PEER, c.getString(4));
        assertTrue(c.getString(5).contains("新报告"));
        assertEquals(0, c.getInt(0));
        c.close();
    }

    @Test
    public void sentTextReachesTheOtherAccountAndAFailedOneIsResent() throws Exception {
        open(PEER, "李护士");
        ((EditText) activity.findViewById(R.id.chatting_content_et)).setText("下午开会");
        activity.findViewById(R.id.chatting_send_btn).performClick();
        waitDelivered("下午开会");
        assertEquals("下午开会", text(row(0), R.id.chatting_content_itv));
        assertEquals(View.GONE, row(0).findViewById(R.id.chatting_state_iv).getVisibility());

        SDKCoreHelper.logout();
        ((EditText) activity.findViewById(R.id.chatting_content_et)).setText("收到请回复");
        activity.findViewById(R.id.chatting_send_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return row(1).findViewById(R.id.chatting_state_iv).getVisibility() == View.VISIBLE;
            }
        });
        connect();
        row(1).findViewById(R.id.chatting_state_iv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitDelivered("收到请回复");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return row(1).findViewById(R.id.chatting_state_iv).getVisibility() == View.GONE;
            }
        });
        assertEquals(2, adapter().getCount());
    }

    @Test
    public void voiceTapPlaysAndASecondTapStops() throws Exception {
        open(PEER, "李护士");
        receive(media("VOICE", "a.amr"));
        final String path = new File(com.belretro.im.imapp.common.utils.FileAccessor.getFilePathName(),
                adapter().getItem(0).getMsgId() + "_a.amr").getAbsolutePath();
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
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.image_pager)).getCurrentItem());
        assertEquals("2/2", ((TextView) pager.findViewById(R.id.image_pager_indicator)).getText().toString());
    }

    @Test
    public void fileTapOpensItAndAVideoIsDownloadedFirst() throws Exception {
        open(PEER, "李护士");
        receive(media("FILE", "report.pdf"), media("VIDEO", "clip.mp4"));
        assertEquals("文件 report.pdf", text(row(0), R.id.chatting_content_itv));
        final String path = new File(com.belretro.im.imapp.common.utils.FileAccessor.getFilePathName(),
                adapter().getItem(0).getMsgId() + "_report.pdf").getAbsolutePath();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new File(path).exists();
            }
        });
        Intent view = tap(row(0).findViewById(R.id.chatting_content_itv));
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(path, view.getData().getPath());

        File video = new File(com.belretro.im.imapp.common.utils.FileAccessor.getFilePathName(), "clip.mp4");
        assertFalse(video.exists());
        assertEquals(null, tap(row(1).findViewById(R.id.chatting_content_itv)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        view = waitStarted();
        assertEquals(video.getAbsolutePath(), view.getData().getPath());
        assertEquals("data of clip.mp4", read(new java.io.FileInputStream(video)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ecgAndPublicCardsOpenTheViewerTheyName() throws Exception {
        open(PEER, "李护士");
        receive(card("msgType://Ecg", "{}"),
                card("msgType://pubMsg", "{title:'t',date:'d',desc:'x',pubmsgid:'r1',msgtype:'1',datatype:'1'}"),
                card("msgType://pubMsg", "{title:'t',date:'d',desc:'x',pubmsgid:'r2',msgtype:'1',datatype:'2'}"),
                card("msgType://pubMsg", "{title:'t',date:'d',desc:'x',pubmsgid:'r3',msgtype:'1',datatype:'3'}"));
        Intent ecg = tap(row(0).findViewById(R.id.chatting_ecg_iv));
        assertEquals(EcgFileViewerActivity.class.getName(), ecg.getComponent().getClassName());
        assertEquals("10001000", extra(ecg, "ecgid"));
        Class<?>[] viewers = {EcgFileViewerActivity.class, DyEcgViewActivity.class, EcgPreviewActivity.class};
        for (int i = 0; i < 3; i++) {
            Intent viewer = tap(row(i + 1).findViewById(R.id.cv_item_images));
            assertEquals(viewers[i].getName(), viewer.getComponent().getClassName());
            assertEquals("r" + (i + 1), extra(viewer, "ecgid"));
        }
    }

    @Test
    public void friendCardOpensTheChatWithAFriendElseSavesAndAddsTheUser() throws Exception {
        ECFriends nurse = new ECFriends();
        nurse.setContactid(PEER);
        nurse.setNickname("李护士");
        FriendMemberSqlManager.insertFriendMember(nurse);
        open(PEER, "李护士");
        receive(card("msgType://pubAddFriendMsg", "{title:'名片',username:'李护士',msg:'m',voipAccount:'80010002',userid:'1002'}"),
                card("msgType://pubAddFriendMsg", "{title:'名片',username:'张三',msg:'m',voipAccount:'80010003',userid:'1003'}"));
        Intent chat = tap(row(0).findViewById(R.id.btn_chat));
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(PEER, chat.getStringExtra("recipients"));
        assertEquals("李护士", chat.getStringExtra("contact_user"));

        assertFalse(ContactSqlManager.hasContact("80010003"));
        row(1).findViewById(R.id.btn_add).performClick();
        assertTrue(ContactSqlManager.hasContact("80010003"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                JsonArray friends = com.google.gson.JsonParser.parseString(read(
                        new URL(server.url() + "/api/friend/list?uid=1001&uptime=0").openStream())).getAsJsonArray();
                return friends.toString().contains("\"1003\"");
            }
        });
    }
}
