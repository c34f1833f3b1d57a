package com.belretro.im.imapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belretro.im.imapp.api.ACApi;
import com.belretro.im.imapp.bean.User;
import com.belretro.im.imapp.common.utils.ECPreferenceSettings;
import com.belretro.im.imapp.common.utils.ECPreferences;
import com.belretro.im.imapp.common.utils.FileAccessor;
import com.belretro.im.imapp.core.ClientUser;
import com.google.gson.JsonObject;
import com.yuntongxun.ecsdk.ECInitParams;

import org.json.JSONObject;

import java.util.UUID;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Shared test helpers: the stub server, waiting on the main looper, a logged-in user. */
public final class TestSupport {

    private static StubServer server;

    private TestSupport() {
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
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met within 10 s");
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
