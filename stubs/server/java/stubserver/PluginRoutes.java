/*
 * Stand-in of the app server's plug-in API: the plug-in list (plugins.json, its apkurl and
 * iconurl made absolute on this server), the plug-in APKs (built into target/ from stubs/plugin/)
 * and their icons, and the check-notice settings of a user (checkoutSet).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;

class PluginRoutes {

    static void register(final StubServer s) {
        s.route("/api/plugins", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) {
                JsonElement apps = s.data.load("plugins.json");
                for (JsonElement e : apps.getAsJsonArray()) {
                    JsonObject app = e.getAsJsonObject();
                    app.addProperty("apkurl", s.url() + app.get("apkurl").getAsString());
                    if (!app.get("iconurl").isJsonNull()) {
                        app.addProperty("iconurl", s.url() + app.get("iconurl").getAsString());
                    }
                }
                return apps;
            }
        });
        s.route("/plugins/apk/", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) {
                String name = r.path.substring("/plugins/apk/".length());
                File apk = new File(System.getProperty("imapp.basedir", "."), "target/" + name);
                if (!name.matches("[\\w.-]+\\.apk") || !apk.isFile()) {
                    throw new StubServer.Fail(404, "no such plug-in file");
                }
                return apk;
            }
        });
        s.route("/plugins/icons/", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                return StubServer.picture(r.path);
            }
        });
        // Stores the user's static/dynamic check-notice flags (0/1).
        s.route("/api/checkout/set", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) {
                JsonObject user = s.data.user(r.require("uid"));
                if (user == null) {
                    throw new StubServer.Fail(404, "unknown user");
                }
                user.addProperty("stcheck", Integer.parseInt(r.require("stcheck")));
                user.addProperty("dycheck", Integer.parseInt(r.require("dycheck")));
                JsonObject answer = new JsonObject();
                answer.addProperty("status", "success");
                return answer;
            }
        });
    }
}
