/*
 * Checks that the login screen reports a failed IM connect once the stub server is gone, through
 * the toast that carries the SDK's network error code and through the helper's connect state.
 */
package com.belretro.im.imapp.ui;

import static org.junit.Assert.assertEquals;

import com.belretro.im.imapp.TestSupport;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECInitParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SDKCoreHelperTest {

    @After
    public void tearDown() {
        // Logging out after the test keeps this test's SDK connection from carrying into the next
        // test.
        SDKCoreHelper.logout();
    }

    @Test
    public void unreachableImServerFailsTheLoginScreensImLogin() throws Exception {
        StubServer server = TestSupport.startServer();
        TestSupport.loginAs("doctor");
        // The server is stopped only after loginAs, so the user is logged in but the forced IM
        // login below can only fail.
        server.stop();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        SDKCoreHelper.init(activity, ECInitParams.LoginMode.FORCE_LOGIN);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast("登陆失败，请稍后重试[" + ECDevice.ERROR_NETWORK + "]");
            }
        });
        assertEquals(ECDevice.ECConnectState.CONNECT_FAILED, SDKCoreHelper.getConnectState());
    }
}
