package com.belretro.im.imapp.ui.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.belretro.im.imapp.R;
import com.belretro.im.imapp.TestSupport;
import com.belretro.im.imapp.ui.SDKCoreHelper;
import com.belretro.im.imapp.util.UIHelper;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.ECVoIPCallManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VoIPCallActivityTest {

    private StubServer server;
    private Activity from;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.loginAs("doctor");
        from = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        SDKCoreHelper.logout();
        server.stop();
    }

    private void connect() throws Exception {
        SDKCoreHelper.init(RuntimeEnvironment.getApplication(), ECInitParams.LoginMode.FORCE_LOGIN);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return SDKCoreHelper.getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS;
            }
        });
    }

    /** Places the call as UIHelper does and opens the screen it starts. */
    private <T extends VoIPCallActivity> T call(ECVoIPCallManager.CallType type, Class<T> screen) {
        UIHelper.callVoIPAction(from, type, "李医生", "80010002", false);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String state(Activity a) {
        return ((TextView) a.findViewById(R.id.voip_call_state)).getText().toString();
    }

    @Test
    public void voiceCallRingsIsAnsweredAndHangUpEndsIt() throws Exception {
        connect();
        VoIPCallActivity activity = call(ECVoIPCallManager.CallType.VOICE, VoIPCallActivity.class);
        assertFalse(VoIPCallHelper.mHandlerVideoCall);
        assertEquals("李医生", ((TextView) activity.findViewById(R.id.voip_call_name)).getText().toString());
        assertEquals("80010002", ((TextView) activity.findViewById(R.id.voip_call_number)).getText().toString());
        assertEquals(activity.getString(R.string.voip_alerting), state(activity));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(activity.getString(R.string.voip_answered), state(activity));

        activity.findViewById(R.id.voip_hangup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
