package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Stand-in for the IM server of the yuntongxun SDK: a mailbox per IM (voip) account.
 *
 * A message on the wire (JSON object; this is what s.data.enqueue(account, msg) takes):
 * <pre>
 * {
 *   "msgId":    "unique id (String)",
 *   "type":     "TXT" | "VOICE" | "IMAGE" | "FILE" | "VIDEO",
 *   "from":     "sender's voip account",
 *   "to":       "recipient's voip account (the mailbox)",
 *   "time":     1700000000000,           // ms since epoch (long)
 *   "userData": "msgType://pubAddFriendMsg" | "msgType://ecgnotice" | "msgType://ddecg"
 *               | "msgType://pubMsg" | "msgType://Ecg" | "" (absent = ""),
 *   "text":     "body of a TXT message (card messages: a JSON object as a string)",
 *   // media messages (VOICE/IMAGE/FILE/VIDEO) instead of "text":
 *   "remoteUrl": "http://127.0.0.1:PORT/im/file?id=N", "fileName": "a.amr",
 *   "length":   1234,                    // file size in bytes
 *   "duration": 3                        // VOICE only, seconds
 * }
 * </pre>
 * The receiver sees from as the session id. Routes:
 * POST /im/send    body = the message JSON; stored in the mailbox of its "to".
 * GET  /im/fetch   ?account=A: the waiting messages of A as a JSON array (then removed).
 * POST /im/upload  ?fileName=x, body = the file bytes: {"url": "..."} where it can be fetched.
 * GET  /im/file    ?id=N: an uploaded file.
 */
public class ImRoutes {

    static void register(final StubServer s) {
        final File dir;
        try {
            dir = Files.createTempDirectory("imfiles").toFile();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        dir.deleteOnExit();
        s.route("/im/send", new StubServer.Handler() {
            public Object handle(StubServer.Request r) throws Exception {
                JsonObject msg = JsonParser.parseString(new String(r.body, "UTF-8")).getAsJsonObject();
                if (!msg.has("to") || !msg.has("from") || !msg.has("type")) {
                    throw new StubServer.Fail(400, "to, from and type are required");
                }
                s.data.enqueue(msg.get("to").getAsString(), msg);
                JsonObject res = new JsonObject();
                res.addProperty("status", "success");
                return res;
            }
        });
        s.route("/im/fetch", new StubServer.Handler() {
            public Object handle(StubServer.Request r) throws Exception {
                return s.data.takeMessages(r.require("account"));
            }
        });
        s.route("/im/upload", new StubServer.Handler() {
            public Object handle(StubServer.Request r) throws Exception {
                String name = new File(r.require("fileName")).getName();
                File f = File.createTempFile("upload", "-" + name, dir);
                f.deleteOnExit();
                OutputStream out = new FileOutputStream(f);
                try {
                    out.write(r.body);
                } finally {
                    out.close();
                }
                JsonObject res = new JsonObject();
                res.addProperty("url", s.url() + "/im/file?id=" + f.getName());
                return res;
            }
        });
        s.route("/im/file", new StubServer.Handler() {
            public Object handle(StubServer.Request r) throws Exception {
                File f = new File(dir, new File(r.require("id")).getName());
                if (!f.isFile()) {
                    throw new StubServer.Fail(404, "no such file");
                }
                return f;
            }
        });
    }
}
