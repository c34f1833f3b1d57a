/*
 * Stand-in of the app server's contact API (ACApi.getFriends, getOrgMembers, deleteFriend,
 * addFriend, searchUsers, sendFriendRequest). Friendships and the members' update times come
 * from contacts.json and change with the requests; users are those of ServerData. A friend
 * request is put in the recipient's IM mailbox as a friend-request card (see ImRoutes).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class ContactRoutes {

    static void register(final StubServer s) {
        JsonObject data = s.data.load("contacts.json").getAsJsonObject();
        final List<JsonObject> friendships = new ArrayList<JsonObject>();
        for (JsonElement e : data.getAsJsonArray("friendships")) {
            friendships.add(e.getAsJsonObject());
        }
        final JsonObject memberUptimes = data.getAsJsonObject("memberUptimes");

        s.route("/api/friend/list", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) {
                String uid = user(s, r.require("uid")).get("id").getAsString();
                long since = Long.parseLong(r.require("uptime"));
                JsonArray out = new JsonArray();
                synchronized (friendships) {
                    for (JsonObject f : friendships) {
                        String other = other(f, uid);
                        long uptime = f.get("uptime").getAsLong();
                        if (other != null && uptime > since) {
                            out.add(card(s, s.data.user(other), uptime));
                        }
                    }
                }
                return out;
            }
        });
        s.route("/api/org/members", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) {
                String orgid = user(s, r.require("uid")).get("orgid").getAsString();
                long since = Long.parseLong(r.require("uptime"));
                JsonArray out = new JsonArray();
                for (JsonObject u : s.data.users.values()) {
                    String id = u.get("id").getAsString();
                    long uptime = memberUptimes.has(id) ? memberUptimes.get(id).getAsLong() : 0;
                    if (!orgid.isEmpty() && orgid.equals(u.get("orgid").getAsString()) && uptime > since) {
                        out.add(card(s, u, uptime));
                    }
                }
                return out;
            }
        });
        s.route("/api/friend/delete", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) {
                synchronized (friendships) {
                    return status(friendships.remove(friendship(s, friendships, r)) ? "success" : "not friends");
                }
            }
        });
        s.route("/api/friend/add", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) {
                synchronized (friendships) {
                    if (friendship(s, friendships, r) != null) {
                        return status("already friends");
                    }
                    JsonObject f = new JsonObject();
                    JsonArray users = new JsonArray();
                    users.add(user(s, r.require("uid")).get("id").getAsString());
                    users.add(user(s, r.require("friendid")).get("id").getAsString());
                    f.add("users", users);
                    f.addProperty("uptime", System.currentTimeMillis());
                    friendships.add(f);
                }
                return status("success");
            }
        });
        s.route("/api/user/search", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) {
                String key = r.require("keyword").trim();
                JsonArray out = new JsonArray();
                for (JsonObject u : s.data.users.values()) {
                    if (key.isEmpty()) {
                        break;
                    }
                    for (String field : new String[]{"loginname", "username", "mobile"}) {
                        if (u.get(field).getAsString().contains(key)) {
                            out.add(card(s, u, 0));
                            break;
                        }
                    }
                }
                return out;
            }
        });
        s.route("/api/friend/request", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) {
                JsonObject from = user(s, r.require("uid"));
                JsonObject to = user(s, r.require("touserid"));
                String account = to.get("voipaccount").getAsString();
                if (account.isEmpty()) {
                    throw new StubServer.Fail(400, "the user has no IM account");
                }
                JsonObject text = new JsonObject();
                text.addProperty("title", "好友请求");
                text.addProperty("username", from.get("username").getAsString());
                text.addProperty("msg", r.require("msg"));
                text.addProperty("voipAccount", from.get("voipaccount").getAsString());
                text.addProperty("userid", from.get("id").getAsString());
                JsonObject avatars = new JsonObject();
                if (!from.get("avatar").getAsString().isEmpty()) {
                    avatars.addProperty("bigAvatar", s.url() + from.get("avatar").getAsString());
                }
                text.add("avatars", avatars);
                JsonObject msg = new JsonObject();
                msg.addProperty("msgId", UUID.randomUUID().toString());
                msg.addProperty("type", "TXT");
                msg.addProperty("from", from.get("voipaccount").getAsString());
                msg.addProperty("to", account);
                msg.addProperty("time", System.currentTimeMillis());
                msg.addProperty("userData", "msgType://pubAddFriendMsg");
                msg.addProperty("text", text.toString());
                s.data.enqueue(account, msg);
                return status("success");
            }
        });
    }

    private static JsonObject user(StubServer s, String id) {
        JsonObject u = s.data.user(id);
        if (u == null) {
            throw new StubServer.Fail(404, "unknown user " + id);
        }
        return u;
    }

    /** The other user of a friendship of uid, or null when uid is not in it. */
    /** The friendship of the users uid and friendid of r, or null. */
    private static JsonObject friendship(StubServer s, List<JsonObject> friendships, StubServer.Request r) {
        String uid = user(s, r.require("uid")).get("id").getAsString();
        String friendid = user(s, r.require("friendid")).get("id").getAsString();
        for (JsonObject f : friendships) {
            if (friendid.equals(other(f, uid))) {
                return f;
            }
        }
        return null;
    }

    private static String other(JsonObject friendship, String uid) {
        JsonArray users = friendship.getAsJsonArray("users");
        String a = users.get(0).getAsString();
        String b = users.get(1).getAsString();
        return a.equals(uid) ? b : b.equals(uid) ? a : null;
    }

    /** A user as the app's contact lists read it. */
    private static JsonObject card(StubServer s, JsonObject u, long uptime) {
        JsonObject o = new JsonObject();
        o.addProperty("userid", u.get("id").getAsString());
        for (String key : new String[]{"voipaccount", "loginname", "username", "gender", "location",
                "signature", "mobile", "orgid", "orgname", "deptid", "deptname", "category"}) {
            o.add(key, u.get(key));
        }
        String avatar = u.get("avatar").getAsString();
        o.addProperty("avatar", avatar.isEmpty() ? "" : s.url() + avatar);
        o.addProperty("uptime", uptime);
        return o;
    }

    private static JsonObject status(String status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }
}
