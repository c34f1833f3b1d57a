/*
 * Stand-in for the yuntongxun IM SDK (not obtainable): sends messages through the app server's
 * IM routes (POST /im/upload for a media file, then POST /im/send) and downloads media.
 * Listeners are called on the main thread.
 */
package com.yuntongxun.ecsdk;

import android.text.TextUtils;

import com.yuntongxun.ecsdk.im.ECFileMessageBody;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.UUID;

public class ECChatManager {

    public interface OnSendMessageListener {
        void onSendMessageComplete(int errorCode, ECMessage message);
    }

    public interface OnDownloadMessageListener {
        void onDownloadMessageComplete(int errorCode, ECMessage message);
    }

    ECChatManager() {
    }

    /**
     * Fills in the sending side (msgId, from, sessionId = to, time, status SENDING) at once, then
     * sends in the background; the status becomes SUCCESS or FAILED before the listener is called.
     */
    public void sendMessage(final ECMessage msg, final OnSendMessageListener l) {
        final String account = ECDevice.sAccount;
        if (msg.getMsgId() == null) {
            msg.setMsgId(UUID.randomUUID().toString());
        }
        if (msg.getMsgTime() == 0) {
            msg.setMsgTime(System.currentTimeMillis());
        }
        msg.setFrom(account);
        msg.setSessionId(msg.getTo());
        msg.setDirection(ECMessage.Direction.SEND);
        msg.setMsgStatus(ECMessage.MessageStatus.SENDING);
        ECDevice.WORKER.execute(new Runnable() {
            public void run() {
                int code = ECDevice.SUCCESS;
                try {
                    if (account == null) {
                        code = ECDevice.ERROR_NOT_LOGIN;
                    } else {
                        if (msg.getBody() instanceof ECFileMessageBody) {
                            upload((ECFileMessageBody) msg.getBody());
                        }
                        ECDevice.request("POST", "/im/send", msg.toJson().toString().getBytes("UTF-8"),
                                "application/json; charset=utf-8");
                    }
                } catch (Exception e) {
                    code = ECDevice.errorCode(e);
                }
                final int result = code;
                ECDevice.post(new Runnable() {
                    public void run() {
                        msg.setMsgStatus(result == ECDevice.SUCCESS
                                ? ECMessage.MessageStatus.SUCCESS : ECMessage.MessageStatus.FAILED);
                        if (l != null) {
                            l.onSendMessageComplete(result, msg);
                        }
                    }
                });
            }
        });
    }

    private static void upload(ECFileMessageBody body) throws Exception {
        if (!TextUtils.isEmpty(body.getRemoteUrl())) {
            return;
        }
        File f = new File(body.getLocalUrl());
        byte[] data = new byte[(int) f.length()];
        InputStream in = new FileInputStream(f);
        try {
            for (int off = 0, n; off < data.length && (n = in.read(data, off, data.length - off)) > 0; off += n) {
            }
        } finally {
            in.close();
        }
        if (body.getFileName() == null) {
            body.setFileName(f.getName());
        }
        body.setLength(data.length);
        JSONObject res = new JSONObject(new String(ECDevice.request("POST",
                "/im/upload?fileName=" + URLEncoder.encode(body.getFileName(), "UTF-8"), data,
                "application/octet-stream"), "UTF-8"));
        body.setRemoteUrl(res.getString("url"));
    }

    /** Downloads the body's remote file to its local path (both must be set). */
    public void downloadMediaMessage(final ECMessage msg, final OnDownloadMessageListener l) {
        final ECFileMessageBody body = (ECFileMessageBody) msg.getBody();
        ECDevice.WORKER.execute(new Runnable() {
            public void run() {
                int code = ECDevice.SUCCESS;
                try {
                    if (TextUtils.isEmpty(body.getRemoteUrl()) || TextUtils.isEmpty(body.getLocalUrl())) {
                        code = ECDevice.ERROR_PARAMS;
                    } else {
                        byte[] data = ECDevice.request("GET", body.getRemoteUrl(), null, null);
                        File f = new File(body.getLocalUrl());
                        f.getParentFile().mkdirs();
                        OutputStream out = new FileOutputStream(f);
                        try {
                            out.write(data);
                        } finally {
                            out.close();
                        }
                    }
                } catch (IOException e) {
                    code = ECDevice.errorCode(e);
                }
                final int result = code;
                ECDevice.post(new Runnable() {
                    public void run() {
                        l.onDownloadMessageComplete(result, msg);
                    }
                });
            }
        });
    }
}
