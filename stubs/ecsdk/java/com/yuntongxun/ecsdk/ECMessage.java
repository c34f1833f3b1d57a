/* Stand-in for the yuntongxun IM SDK (not obtainable): one IM message. */
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVideoMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ECMessage {

    public enum Type { TXT, VOICE, IMAGE, FILE, VIDEO }

    public enum Direction { SEND, RECEIVE }

    public enum MessageStatus { SENDING, SUCCESS, FAILED, RECEIVE }

    private Type type;
    private Direction direction = Direction.SEND;
    private MessageStatus msgStatus = MessageStatus.SENDING;
    private String msgId;
    private String sessionId;
    private String from;
    private String to;
    private String userData = "";
    private long msgTime;
    private ECMessageBody body;

    public static ECMessage createECMessage(Type type) {
        ECMessage m = new ECMessage();
        m.type = type;
        return m;
    }

    public Type getType() {
        return type;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public MessageStatus getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(MessageStatus msgStatus) {
        this.msgStatus = msgStatus;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /** The conversation: the peer's account. */
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /** The sender's account (the SDK's spelling). */
    public String getForm() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public ECMessageBody getBody() {
        return body;
    }

    public void setBody(ECMessageBody body) {
        this.body = body;
    }

    /** The message in the server's wire shape (see stubserver.ImRoutes). */
    JSONObject toJson() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("msgId", msgId).put("type", type.name()).put("from", from).put("to", to)
                .put("time", msgTime).put("userData", userData == null ? "" : userData);
        if (body instanceof ECTextMessageBody) {
            o.put("text", ((ECTextMessageBody) body).getMessage());
        } else if (body instanceof ECFileMessageBody) {
            ECFileMessageBody f = (ECFileMessageBody) body;
            o.put("remoteUrl", f.getRemoteUrl()).put("fileName", f.getFileName()).put("length", f.getLength());
            if (f instanceof ECVoiceMessageBody) {
                o.put("duration", ((ECVoiceMessageBody) f).getDuration());
            }
        }
        return o;
    }

    /** A received message from its wire shape. */
    static ECMessage fromJson(JSONObject o) throws JSONException {
        ECMessage m = createECMessage(Type.valueOf(o.getString("type")));
        m.direction = Direction.RECEIVE;
        m.msgStatus = MessageStatus.RECEIVE;
        m.msgId = o.getString("msgId");
        m.from = o.getString("from");
        m.to = o.getString("to");
        m.sessionId = m.from;
        m.msgTime = o.optLong("time", System.currentTimeMillis());
        m.userData = o.optString("userData", "");
        if (m.type == Type.TXT) {
            m.body = new ECTextMessageBody(o.optString("text", ""));
            return m;
        }
        ECFileMessageBody f;
        if (m.type == Type.VOICE) {
            f = new ECVoiceMessageBody();
            ((ECVoiceMessageBody) f).setDuration(o.optInt("duration"));
        } else if (m.type == Type.IMAGE) {
            f = new ECImageMessageBody();
        } else if (m.type == Type.VIDEO) {
            f = new ECVideoMessageBody();
        } else {
            f = new ECFileMessageBody();
        }
        f.setRemoteUrl(o.optString("remoteUrl", null));
        f.setFileName(o.optString("fileName", null));
        f.setLength(o.optLong("length"));
        m.body = f;
        return m;
    }
}
