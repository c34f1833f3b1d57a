/*
 * Stand-in of the app server's self-update API: the latest app version (version.json, its
 * "downloadUrl" made absolute on this server) and the download of that version's APK.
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
                File apk = new File(System.getProperty("imapp.basedir", "."), "target/stub-plugin.apk");
                if (apk.isFile()) {
                    return apk;
                }
                byte[] bytes = new byte[4096];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = (byte) i;
                }
                return bytes;
            }
        });
    }
}
