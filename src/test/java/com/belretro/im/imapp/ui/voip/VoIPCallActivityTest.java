/*
 * Checks the VoIP call screens. Each test places a call with UIHelper.callVoIPAction from a bare
 * activity, builds the call screen from the intent it started, and reads its state label. After
 * connect(), a call shows alerting and then answered once one second of main-looper time passes;
 * without connect() it shows failed. tearDown logs out of the SDK so no login carries into the
 * next test.
 */
package com.belretro.im.imapp.ui.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.belretro.im.imapp.R;
import com.belretro.im.imapp.TestSupport;
import com.belretro.im.imapp.ui.SDKCoreHelper;
import com.belretro.im.imapp.util.UIHelper;
import com.yuntongxun.ecsdk.ECVoIPCallManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VoIPCallActivityTest extends TestSupport {
    private Activity from;

    @Before
    public void setUp() throws Exception {
        loginAs("doctor");
        from = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        SDKCoreHelper.logout();
    }

    /** Places the call as UIHelper does and opens the screen it starts. */
    private <T extends VoIPCallActivity> T call(ECVoIPCallManager.CallType type, Class<T> screen) {
        // Calls "李医生" at "80010002" with the last flag false.
        UIHelper.callVoIPAction(from, type, "李医生", "80010002", false);
        Intent next = next(from, screen);
        T activity = Robolectric.buildActivity(screen, next).setup().get();
        // idle() lets the screen take its first call state before a test reads it.
        idle();
        return activity;
    }

    private static String state(Activity a) {
        return text(a, R.id.voip_call_state);
    }

    @Test
    public void voiceCallRingsIsAnsweredAndHangUpEndsIt() throws Exception {
        connect();
        VoIPCallActivity activity = call(ECVoIPCallManager.CallType.VOICE, VoIPCallActivity.class);
        // A voice call leaves VoIPCallHelper.mHandlerVideoCall false; a video call sets it true.
        assertFalse(VoIPCallHelper.mHandlerVideoCall);
        assertEquals("李医生", text(activity, R.id.voip_call_name));
        assertEquals("80010002", text(activity, R.id.voip_call_number));
        assertEquals(activity.getString(R.string.voip_alerting), state(activity));

        // Advancing the main looper one second moves the state from alerting to answered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(activity.getString(R.string.voip_answered), state(activity));

        activity.findViewById(R.id.voip_hangup).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoCallOpensTheVideoScreen() throws Exception {
        connect();
        VoIPCallActivity activity = call(ECVoIPCallManager.CallType.VIDEO, VideoActivity.class);
        assertTrue(VoIPCallHelper.mHandlerVideoCall);
        assertEquals(activity.getString(R.string.voip_alerting), state(activity));
    }

    @Test
    public void callWithoutImLoginFailsAndHangUpCloses() {
        VoIPCallActivity activity = call(ECVoIPCallManager.CallType.VOICE, VoIPCallActivity.class);
        assertEquals(activity.getString(R.string.voip_failed), state(activity));
        activity.findViewById(R.id.voip_hangup).performClick();
        assertTrue(activity.isFinishing());
    }
}
