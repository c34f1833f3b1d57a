/*
 * Stand-in of the app server's self-update API: the latest app version (version.json, its
 * "downloadUrl" made absolute on this server) and its APK (the app package aapt built).
 */
package stubserver;

import com.google.gson.JsonObject;

import java.io.File;

class ProfileRoutes {

    static void register(final StubServer s) {
        s.route("/api/version", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) {
                JsonObject v = s.data.load("version.json").getAsJsonObject();
                v.addProperty("downloadUrl", s.url() + v.get("downloadUrl").getAsString());
                return v;
            }
        });
        s.route("/download/", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) {
                return new File(System.getProperty("imapp.basedir", "."), "target/resources.ap_");
            }
        });
    }
}
