package com.belretro.im.imapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belretro.im.imapp.api.ACApi;
import com.belretro.im.imapp.bean.User;
import com.belretro.im.imapp.common.utils.ECPreferenceSettings;
import com.belretro.im.imapp.common.utils.ECPreferences;
import com.belretro.im.imapp.common.utils.FileAccessor;
import com.belretro.im.imapp.core.ClientUser;
import com.belretro.im.imapp.ui.MainActivity;
import com.belretro.im.imapp.ui.SDKCoreHelper;
import com.google.gson.JsonObject;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECInitParams;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.UUID;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Shared test helpers; a test class extending it gets a fresh stub server per test in server. */
public class TestSupport {

    protected static StubServer server;

    @Before
    public void startStubServer() throws Exception {
        startServer();
    }

    @After
    public void stopStubServer() {
        server.stop();
    }

    /** Starts a stub server on a free port and points ACApi at it; the caller stops it. */
    public static StubServer startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("imapp.server", server.url());
        return server;
    }

    /** Idles the main looper until cond holds; fails after about 10 s. */
    public static void waitFor(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 500; i++) {
            idle();
            if (cond.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met within 10 s");
    }

    /** The intent a started last; asserts it names the expected activity. */
    public static Intent next(Activity a, Class<?> expected) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps the row at position as the user would. */
    public static void click(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static void waitFinishing(final Activity a) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs the IM SDK in and waits for the connection. */
    public static void connect() throws Exception {
        SDKCoreHelper.init(AppContext.getInstance(), ECInitParams.LoginMode.FORCE_LOGIN);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return SDKCoreHelper.getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS;
            }
        });
    }

    /** Logs in and opens the main screen once the first contact sync is done. */
    public static Activity mainAfterSync(String login) throws Exception {
        loginAs(login);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppContext.getLastFriendUptime() > 0 && AppContext.getLastOrgMemberUptime() > 0;
            }
        });
        return main;
    }

    /**
     * Stores what LoginActivity stores for the user of this login name of the last started server
     * (User, token and userinfostr properties, ClientUser, SETTINGS_REGIST_AUTO) and gives the
     * server user a new token. It does not connect the IM SDK (SDKCoreHelper.init does).
     */
    public static User loginAs(String loginname) throws Exception {
        JsonObject u = server.data.userByLogin(loginname);
        String token = UUID.randomUUID().toString();
        u.addProperty("token", token);
        JSONObject info = new JSONObject().put("id", s(u, "id")).put("token", token).put("status", 1)
                .put("loginname", loginname).put("orgid", s(u, "orgid")).put("orgname", s(u, "orgname"))
                .put("category", s(u, "category"));
        AppContext app = AppContext.getInstance();
        app.setProperty("token", token);
        app.setProperty("userinfostr", info.toString());

        User user = new User();
        user.setUid(s(u, "id"));
        user.setName(s(u, "username"));
        user.setGender(s(u, "gender"));
        user.setLocation(s(u, "location"));
        user.setOrgid(s(u, "orgid"));
        user.setOrgname(s(u, "orgname"));
        user.setLoginname(loginname);
        user.setCategory(s(u, "category"));
        user.setPortrait(s(u, "avatar").isEmpty()
                ? ACApi.getServerUrl() + "/addons/theme/stv1/_static/image/noavatar/big.jpg"
                : server.url() + s(u, "avatar"));
        user.setAccount(s(u, "voipaccount"));
        user.setPwd(s(u, "voippass"));
        app.saveUserInfo(user);

        ClientUser client = new ClientUser(user.getAccount());
        client.setAppKey(FileAccessor.getAppKey());
        client.setAppToken(FileAccessor.getAppToken());
        client.setPassword(user.getPwd());
        client.setLoginAuthType(ECInitParams.LoginAuthType.NORMAL_AUTH);
        AppContext.setClientUser(client);
        ECPreferences.savePreference(ECPreferenceSettings.SETTINGS_REGIST_AUTO, client.toString(), true);
        return user;
    }

    private static String s(JsonObject o, String key) {
        return o.get(key).getAsString();
    }
}
