/*
 * Stand-in of the app server's login and user-profile API (ACApi.login, getUserInfo,
 * updateUserInfo), answered from and stored into the users of ServerData.
 * A refused login or an unknown user answers {"status":0,"msg":...} without "id": the app's
 * handlers read "id" first, so they take it as a failure.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.UUID;

class LoginRoutes {

    private static final String[] EDITABLE = {"username", "gender", "location", "signature"};

    static void register(final StubServer s) {
        s.route("/api/login", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) {
                JsonObject u = s.data.userByLogin(r.require("loginname"));
                if (u == null || !u.get("password").getAsString().equals(r.require("password"))) {
                    return refused("用户名或密码错误");
                }
                String token = UUID.randomUUID().toString();
                u.addProperty("token", token);
                JsonObject o = new JsonObject();
                o.addProperty("id", u.get("id").getAsString());
                o.addProperty("token", token);
                o.addProperty("status", 1);
                for (String key : new String[]{"loginname", "orgid", "orgname", "category"}) {
                    o.addProperty(key, u.get(key).getAsString());
                }
                return o;
            }
        });
        s.route("/api/user/info", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) {
                JsonObject u = s.data.user(r.require("uid"));
                if (u == null) {
                    return refused("用户不存在");
                }
                JsonObject o = new JsonObject();
                for (String key : new String[]{"id", "username", "gender", "location", "signature",
                        "voipaccount", "voippass"}) {
                    o.add(key, u.get(key));
                }
                JsonObject avatars = new JsonObject();
                String avatar = u.get("avatar").getAsString();
                if (!avatar.isEmpty()) {
                    avatars.addProperty("bigAvatar", s.url() + avatar);
                }
                o.add("avatars", avatars);
                return o;
            }
        });
        s.route("/api/user/update", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) {
                JsonObject u = r.param("uid") != null ? s.data.user(r.param("uid"))
                        : s.data.userByToken(r.param("token"));
                JsonObject o = new JsonObject();
                if (u == null) {
                    o.addProperty("status", 0);
                    o.addProperty("info", "用户不存在");
                    return o;
                }
                for (String key : EDITABLE) {
                    if (r.param(key) != null) {
                        u.addProperty(key, r.param(key));
                    }
                }
                o.addProperty("status", 1);
                o.addProperty("info", "修改成功");
                return o;
            }
        });
    }

    private static JsonObject refused(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("msg", msg);
        return o;
    }
}
