/*
 * Data of the stand-in app server (see StubServer): the users, loaded from users.json, and
 * each IM account's mailbox of waiting messages.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServerData {

    /** Users by id, in file order. */
    public final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
    private final Map<String, List<JsonObject>> mailboxes = new HashMap<String, List<JsonObject>>();

    ServerData() {
        for (JsonElement e : load("users.json").getAsJsonArray()) {
            JsonObject u = e.getAsJsonObject();
            users.put(u.get("id").getAsString(), u);
        }
    }

    /** Parses a data file of stubs/server/resources/stubserver/. */
    public JsonElement load(String name) {
        try (Reader in = new InputStreamReader(
                ServerData.class.getResourceAsStream("/stubserver/" + name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read stub data " + name, e);
        }
    }

    public JsonObject user(String id) {
        return id == null ? null : users.get(id);
    }

    public JsonObject userByLogin(String loginname) {
        return find("loginname", loginname);
    }

    public JsonObject userByToken(String token) {
        return find("token", token);
    }

    private JsonObject find(String key, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JsonObject u : users.values()) {
            if (u.has(key) && value.equals(u.get(key).getAsString())) {
                return u;
            }
        }
        return null;
    }

    public synchronized void enqueue(String account, JsonObject message) {
        List<JsonObject> box = mailboxes.get(account);
        if (box == null) {
            box = new ArrayList<JsonObject>();
            mailboxes.put(account, box);
        }
        box.add(message);
    }

    /** Hands over and forgets the account's waiting messages. */
    public synchronized JsonArray takeMessages(String account) {
        JsonArray out = new JsonArray();
        List<JsonObject> box = mailboxes.remove(account);
        if (box != null) {
            for (JsonObject m : box) {
                out.add(m);
            }
        }
        return out;
    }
}
