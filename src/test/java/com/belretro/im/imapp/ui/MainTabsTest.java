package com.belretro.im.imapp.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belretro.im.imapp.AppContext;
import com.belretro.im.imapp.R;
import com.belretro.im.imapp.TestSupport;
import com.belretro.im.imapp.bean.User;
import com.belretro.im.imapp.ui.chatting.ChattingActivity;
import com.belretro.im.imapp.ui.chatting.IMChattingHelper;
import com.belretro.im.imapp.ui.me.UpdateGenderActivity;
import com.belretro.im.imapp.ui.me.UpdateNickActivity;
import com.belretro.im.imapp.ui.me.UpdateSignActivity;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Activity mainAfterSync(String login) throws Exception {
        TestSupport.loginAs(login);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppContext.getLastOrgMemberUptime() > 0;
            }
        });
        return main;
    }

    private static void receive(String from, String text, long time) {
        ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
        msg.setMsgId(from + time);
        msg.setFrom(from);
        msg.setSessionId(from);
        msg.setTo("80010001");
        msg.setDirection(ECMessage.Direction.RECEIVE);
        msg.setMsgStatus(ECMessage.MessageStatus.RECEIVE);
        msg.setMsgTime(time);
        msg.setBody(new ECTextMessageBody(text));
        IMChattingHelper.getInstance().OnReceivedMessage(msg);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void conversationsShowNameLastTextAndUnreadNewestFirstAndOpenTheChat() throws Exception {
        Activity main = mainAfterSync("doctor");
        long now = System.currentTimeMillis();
        receive("80010002", "在吗", now - 60000);
        receive("80010002", "明天值班", now - 30000);
        receive("80019999", "{\"title\":\"好友请求\",\"username\":\"x\"}", now);
        // each received message reloads the shown list
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) main.findViewById(R.id.conversation_list);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            View unread = row.findViewById(R.id.conversation_unread);
            rows.add(text(row, R.id.conversation_name) + " " + text(row, R.id.conversation_text) + " "
                    + (unread.getVisibility() == View.VISIBLE ? text(row, R.id.conversation_unread) : "-"));
        }
        assertEquals(Arrays.asList("80019999 好友请求 1", "李护士 明天值班 2"), rows);

        list.performItemClick(null, 1, 1);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("80010002 李护士", chat.getStringExtra("recipients") + " " + chat.getStringExtra("contact_user"));
    }

    @Test
    public void meShowsTheUserOpensItsEditorsAndFollowsUserRefreshes() throws Exception {
        Activity main = mainAfterSync("doctor");
        main.findViewById(R.id.main_tab_me).performClick();
        assertEquals("王医生 doctor", text(main.getWindow().getDecorView(), R.id.me_name) + " " + text(main.getWindow().getDecorView(), R.id.me_loginname));

        Class<?>[] opened = {UpdateNickActivity.class, UpdateGenderActivity.class, UpdateSignActivity.class,
                SettingActivity.class};
        int[] entries = {R.id.me_nick_entry, R.id.me_gender_entry, R.id.me_sign_entry, R.id.me_setting_entry};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            assertEquals(opened[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        User user = AppContext.getInstance().getLoginUser();
        user.setName("王大夫");
        AppContext.getInstance().saveUserInfo(user);
        AppContext.actionRefreshUser(main);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("王大夫", text(main.getWindow().getDecorView(), R.id.me_name));
    }
}
