/*
 * Drives LoginActivity through its form against the stub server. submit starts the activity, fills
 * the name and password fields and clicks the login button, and each test then waits for a started
 * activity or a toast. The tests cover the launcher entry, a good login that stores the user and
 * opens the main screen, a wrong password, a user without an IM account, and an empty app key.
 * Setup clears the stored client user. Teardown logs the IM SDK out, stops the server and drops
 * the app-key property, so every test starts from the same state.
 */
package com.belretro.im.imapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.belretro.im.imapp.AppContext;
import com.belretro.im.imapp.R;
import com.belretro.im.imapp.TestSupport;
import com.belretro.im.imapp.bean.User;
import com.belretro.im.imapp.common.utils.ECPreferenceSettings;
import com.belretro.im.imapp.common.utils.ECPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends TestSupport {
    @Before
    public void setUp() throws Exception {
        // JUnit runs this after TestSupport's @Before has started a fresh server. Clearing the
        // client user keeps a login saved by an earlier test from carrying over.
        AppContext.setClientUser(null);
    }

    @After
    public void tearDown() {
        // Logging out here means the next test starts with the IM SDK logged out.
        SDKCoreHelper.logout();
        server.stop();
        // Removing the property restores the default app key for later tests, after
        // missingAppKeyToastsConfigErrorAndImLoginFails has set it.
        System.clearProperty("imapp.appkey");
    }

    private LoginActivity submit(String name, String password) throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The form's view fields are read directly, so they must stay accessible from this
        // package.
        activity.mNameView.setText(name);
        activity.mPasswordView.setText(password);
        activity.btnLogin.performClick();
        return activity;
    }

    private static void waitForToast() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A null latest toast means no toast has been shown yet, so any toast ends the
                // wait.
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
    }

    @Test
    public void launcherShowsLoginForm() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // The manifest's launcher entry must resolve first to LoginActivity, the activity
        // LaunchApp would start.
        assertEquals(LoginActivity.class.getName(), found.get(0).activityInfo.name);

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertSame(activity.findViewById(R.id.username), activity.mNameView);
        assertSame(activity.findViewById(R.id.password), activity.mPasswordView);
        assertSame(activity.findViewById(R.id.btn_login), activity.btnLogin);
        // A first start with nothing saved leaves the name field empty, unlike the refill checked
        // after a good login.
        assertEquals("", activity.mNameView.getText().toString());
    }

    @Test
    public void goodLoginSavesUserAndOpensMain() throws Exception {
        final LoginActivity activity = submit("doctor", "doc123");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the started intent in place, so next() below can still take it and
                // check its class.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent next = next(activity, MainActivity.class);
        // The intent must carry launcher_from 1, and LoginActivity must finish itself once
        // MainActivity has been started.
        assertEquals(1, next.getIntExtra("launcher_from", 0));
        assertTrue(activity.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        User user = AppContext.getInstance().getLoginUser();
        assertEquals("1001", user.getUid());
        assertEquals("王医生", user.getName());
        assertEquals("80010001", user.getAccount());
        assertEquals("1", user.getCategory());
        // The stub user's avatar path is appended to the server URL to give the portrait URL.
        assertEquals(server.url() + "/avatar/1001.png", user.getPortrait());
        // The token saved locally must equal the fresh one the stub server now holds for user
        // 1001.
        assertEquals(server.data.user("1001").get("token").getAsString(),
                AppContext.getInstance().getProperty("token"));
        String saved = ECPreferences.getSharedPreferences()
                .getString(ECPreferenceSettings.SETTINGS_REGIST_AUTO.getId(), null);
        // The auto-login preference is stored as JSON whose userId is the IM account, 80010001
        // here.
        assertEquals("80010001", new JSONObject(saved).getString("userId"));

        // The next start refills the login name.
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("doctor", ((LoginActivity) again).mNameView.getText().toString());
    }

    @Test
    public void wrongPasswordToastsFailure() throws Exception {
        LoginActivity activity = submit("doctor", "wrong");
        waitForToast();
        // The toast reports a failed login. No activity is started, the dialog is closed and no
        // user is saved.
        assertEquals("登陆失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(AppContext.getInstance().getLoginUser());
    }

    @Test
    public void userWithoutImAccountToastsImFailure() throws Exception {
        LoginActivity activity = submit("guest", "gu123");
        waitForToast();
        // The toast reports that creating the IM account failed, and the guest gets no next
        // screen.
        assertEquals("创建IM账号失败！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void missingAppKeyToastsConfigErrorAndImLoginFails() throws Exception {
        System.setProperty("imapp.appkey", "");
        final LoginActivity activity = submit("doctor", "doc123");
        // The config-error toast is asserted right after the click, with no looper idling, so it
        // must be shown while the click is handled.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_server_config_error_tips),
                ShadowToast.getTextOfLatestToast());
        // The SDK refuses the missing key with error -1.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast("请检查登陆参数是否正确[-1]");
            }
        });
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
