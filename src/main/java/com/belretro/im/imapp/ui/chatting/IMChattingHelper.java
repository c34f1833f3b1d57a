package com.belretro.im.imapp.ui.chatting;

import android.content.Intent;

import com.belretro.im.imapp.AppContext;
import com.belretro.im.imapp.common.utils.FileAccessor;
import com.belretro.im.imapp.storage.IMessageSqlManager;
import com.belretro.im.imapp.storage.ImgInfoSqlManager;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.OnChatReceiveListener;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;

import java.io.File;

/**
 * The app's side of the IM SDK: stores every message received or sent (IMessageSqlManager, which
 * keeps the conversation), downloads received voice, image and file messages, sends, and tells
 * the open chat screen (OnMessageReportCallback). Videos are downloaded when tapped.
 */
public class IMChattingHelper implements OnChatReceiveListener, ECChatManager.OnSendMessageListener,
        ECChatManager.OnDownloadMessageListener {

    /** The open chat screen. All calls come on the main thread. */
    public interface OnMessageReportCallback {
        /** A message arrived. */
        void onPushMessage(ECMessage msg);

        /** The sending or download of a message ended; errorCode ECDevice.SUCCESS when it worked. */
        void onMessageReport(int errorCode, ECMessage msg);
    }

    private static IMChattingHelper sInstance;
    private OnMessageReportCallback mCallback;

    public static synchronized IMChattingHelper getInstance() {
        if (sInstance == null) {
            sInstance = new IMChattingHelper();
        }
        return sInstance;
    }

    /** Sent when a received message has been stored, so that the conversations list reloads. */
    public static final String ACTION_SESSION_UPDATE = "belretro.imapp.action.SESSION_UPDATE";

    public static void setOnMessageReportCallback(OnMessageReportCallback callback) {
        getInstance().mCallback = callback;
    }

    @Override
    public void OnReceivedMessage(ECMessage msg) {
        boolean download = msg.getBody() instanceof ECFileMessageBody && msg.getType() != ECMessage.Type.VIDEO;
        if (download) {
            ECFileMessageBody body = (ECFileMessageBody) msg.getBody();
            body.setLocalUrl(new File(FileAccessor.getFilePathName(), msg.getMsgId() + "_" + body.getFileName())
                    .getAbsolutePath());
        }
        if (msg.getType() == ECMessage.Type.IMAGE) {
            ImgInfoSqlManager.getInstance().insertImageInfo(msg);
        }
        IMessageSqlManager.insertIMessage(msg, true);
        if (download) {
            ECDevice.getECChatManager().downloadMediaMessage(msg, this);
        }
        AppContext.getInstance().sendBroadcast(new Intent(ACTION_SESSION_UPDATE));
        if (mCallback != null) {
            mCallback.onPushMessage(msg);
        }
    }

    /** Sends the message to its "to" and stores it. */
    public static void sendECMessage(ECMessage msg) {
        ECDevice.getECChatManager().sendMessage(msg, getInstance());
        IMessageSqlManager.insertIMessage(msg, false);
    }

    /** Sends a message whose sending failed once more. */
    public static void reSendECMessage(ECMessage msg) {
        ECDevice.getECChatManager().sendMessage(msg, getInstance());
        IMessageSqlManager.setIMessageSendStatus(msg);
    }

    @Override
    public void onSendMessageComplete(int errorCode, ECMessage message) {
        IMessageSqlManager.setIMessageSendStatus(message);
        if (mCallback != null) {
            mCallback.onMessageReport(errorCode, message);
        }
    }

    @Override
    public void onDownloadMessageComplete(int errorCode, ECMessage message) {
        if (errorCode == ECDevice.SUCCESS) {
            IMessageSqlManager.updateIMessageLocalPath(message.getMsgId(),
                    ((ECFileMessageBody) message.getBody()).getLocalUrl());
        }
        if (mCallback != null) {
            mCallback.onMessageReport(errorCode, message);
        }
    }
}
