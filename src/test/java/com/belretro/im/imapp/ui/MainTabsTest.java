/*
 * Checks two tabs of the main screen after a login and the first contact sync. receive hands text
 * messages to IMChattingHelper, and the conversation list is then read row by row from its
 * adapter. The me tab is checked for the user's name, for the editor each entry opens, and for a
 * refresh after the saved user changes.
 */
package com.belretro.im.imapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Intent;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest extends TestSupport {
    /**
     * Each message goes from the sender's account to 80010001, the IM account of the doctor login.
     * Its id joins sender and time so that every message stays distinct.
     */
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
        // The message goes in through OnReceivedMessage, the helper's receive entry, so the
        // conversation list updates from it.
        IMChattingHelper.getInstance().OnReceivedMessage(msg);
    }

    @Test
    public void conversationsShowNameLastTextAndUnreadNewestFirstAndOpenTheChat() throws Exception {
        Activity main = mainAfterSync("doctor");
        long now = System.currentTimeMillis();
        receive("80010002", "在吗", now - 60000);
        receive("80010002", "明天值班", now - 30000);
        // This body is JSON from an account that is not a synced contact. Its row shows the raw
        // account as the name and the title field as the text.
        receive("80019999", "{\"title\":\"好友请求\",\"username\":\"x\"}", now);
        // each received message reloads the shown list
        idle();

        ListView list = (ListView) main.findViewById(R.id.conversation_list);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            View unread = row.findViewById(R.id.conversation_unread);
            // Each row becomes "name text unread", with "-" in place of the count when the unread
            // badge is hidden.
            rows.add(text(row, R.id.conversation_name) + " " + text(row, R.id.conversation_text) + " "
                    + (unread.getVisibility() == View.VISIBLE ? text(row, R.id.conversation_unread) : "-"));
        }
        // The newest conversation comes first. 80010002 has two unread messages and shows its last
        // text, with its contact name taken from the synced contacts.
        assertEquals(Arrays.asList("80019999 好友请求 1", "李护士 明天值班 2"), rows);

        // A null view is passed, so the position alone must select the conversation.
        list.performItemClick(null, 1, 1);
        Intent chat = next(main, ChattingActivity.class);
        // The chat intent carries the account as recipients and the contact name as contact_user.
        assertEquals("80010002 李护士", chat.getStringExtra("recipients") + " " + chat.getStringExtra("contact_user"));
    }

    @Test
    public void meShowsTheUserOpensItsEditorsAndFollowsUserRefreshes() throws Exception {
        Activity main = mainAfterSync("doctor");
        main.findViewById(R.id.main_tab_me).performClick();
        // The two tab labels differing in text colour shows that the me tab is now the selected
        // one.
        assertNotEquals(((TextView) main.findViewById(R.id.main_tab_conversation)).getCurrentTextColor(),
                ((TextView) main.findViewById(R.id.main_tab_me)).getCurrentTextColor());
        assertEquals("王医生 doctor", text(main, R.id.me_name) + " " + text(main, R.id.me_loginname));

        Class<?>[] opened = {UpdateNickActivity.class, UpdateGenderActivity.class, UpdateSignActivity.class,
                SettingActivity.class};
        int[] entries = {R.id.me_nick_entry, R.id.me_gender_entry, R.id.me_sign_entry, R.id.me_setting_entry};
        // Each click leaves one started intent and next() takes it, so the four entries are
        // checked in turn against their editors.
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            next(main, opened[i]);
        }

        User user = AppContext.getInstance().getLoginUser();
        user.setName("王大夫");
        AppContext.getInstance().saveUserInfo(user);
        // After the renamed user is saved, actionRefreshUser is called and the main looper idled.
        // Only then must the me tab show the new name.
        AppContext.actionRefreshUser(main);
        idle();
        assertEquals("王大夫", text(main, R.id.me_name));
    }
}
