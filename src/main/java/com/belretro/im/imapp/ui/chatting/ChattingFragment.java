/*
 * Shows one conversation inside ChattingActivity and sends its text messages to the account in the
 * activity's "recipients" extra. refresh looks up the conversation's thread id, marks it read,
 * reloads its messages from the database into ChattingListAdapter2 and scrolls to the end. The
 * fragment is registered with IMChattingHelper only between onResume and onPause, so pushes and
 * send or download reports reach it only while it is visible. Each report for this recipient calls
 * refresh. Sending and resending go through IMChattingHelper, which stores the message before
 * refresh reads it back.
 */
package com.belretro.im.imapp.ui.chatting;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belretro.im.imapp.R;
import com.belretro.im.imapp.common.dialog.ECAlertDialog;
import com.belretro.im.imapp.common.dialog.ECProgressDialog;
import com.belretro.im.imapp.common.utils.MediaPlayTools;
import com.belretro.im.imapp.emoji.OnSendClickListener;
import com.belretro.im.imapp.storage.ConversationSqlManager;
import com.belretro.im.imapp.storage.IMessageSqlManager;
import com.belretro.im.imapp.ui.chatting.view.ChatFooterPanel;
import com.belretro.im.imapp.util.UIHelper;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

/**
 * The conversation of ChattingActivity: its messages (read from IMessageSqlManager again
 * whenever one arrives, is sent or is downloaded; shown as read) and the footer that sends texts.
 */
public class ChattingFragment extends Fragment implements OnSendClickListener,
        IMChattingHelper.OnMessageReportCallback {

    private ChattingListAdapter2 mChattingAdapter;
    private ListView mListView;
    private String mRecipients;
    private long mThread;
    /**
     * Set by showProcessDialog and cleared in onMessageReport when a video report arrives; while
     * it is non-null, a video download is pending.
     */
    private ECProgressDialog mProcessDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chatting_fragment, container, false);
        ChattingActivity activity = (ChattingActivity) getActivity();
        mRecipients = activity.getIntent().getStringExtra("recipients");
        mChattingAdapter = new ChattingListAdapter2(activity, activity.getIntent().getStringExtra("contact_user"));
        mListView = (ListView) view.findViewById(R.id.chatting_history_lv);
        mListView.setAdapter(mChattingAdapter);
        ((ChatFooterPanel) view.findViewById(R.id.chatting_footer)).setOnSendClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Becomes the single callback, replacing any other; onPause clears it again.
        IMChattingHelper.setOnMessageReportCallback(this);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        IMChattingHelper.setOnMessageReportCallback(null);
        // Leaving the screen stops voice playback and resets the adapter's playing position, so no
        // row shows as playing on return.
        MediaPlayTools.getInstance().stop();
        mChattingAdapter.mVoicePosition = -1;
    }

    private void refresh() {
        // Looked up on every refresh, so a conversation that gets its first message while open
        // picks up its new thread id.
        mThread = ConversationSqlManager.querySessionIdForBySessionId(mRecipients);
        ConversationSqlManager.setChattingSessionRead(mThread);
        mChattingAdapter.setMessages(IMessageSqlManager.queryIMessageList(mThread));
        // Scrolls to the last row of the reloaded list.
        mListView.setSelection(mChattingAdapter.getCount() - 1);
    }

    public ChattingListAdapter2 getChattingAdapter() {
        return mChattingAdapter;
    }

    /** The id of the conversation's im_thread row, 0 before its first message. */
    public long getmThread() {
        return mThread;
    }

    /** Shown while a video downloads. */
    public void showProcessDialog() {
        mProcessDialog = new ECProgressDialog(getActivity(), R.string.chatting_downloading);
        mProcessDialog.show();
    }

    /** Asks whether to send the failed message again, and does so on yes. */
    public void doResendMsgRetryTips(final ECMessage msg, int position) {
        ECAlertDialog.buildAlert(getActivity(), getString(R.string.chatting_resend_tips),
                getString(R.string.dialog_btn_cancel), getString(R.string.chatting_resend), null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Refreshes at once so the row shows its new send status; the final result
                        // arrives later through onMessageReport.
                        IMChattingHelper.reSendECMessage(msg);
                        refresh();
                    }
                }).show();
    }

    @Override
    public void onClickSendButton(Editable text) {
        // Only null or empty input is skipped; text made only of spaces is still sent.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
        msg.setTo(mRecipients);
        msg.setBody(new ECTextMessageBody(text.toString()));
        IMChattingHelper.sendECMessage(msg);
        // Cleared after sending, so the footer is empty for the next message.
        text.clear();
        refresh();
    }

    /** The footer has no emoji panel to open. */
    @Override
    public void onClickFlagButton() {
    }

    @Override
    public void onPushMessage(ECMessage msg) {
        // Messages for other conversations are ignored here, since IMChattingHelper has already
        // stored them.
        if (mRecipients.equals(msg.getSessionId())) {
            refresh();
        }
    }

    @Override
    public void onMessageReport(int errorCode, ECMessage msg) {
        // Only video reports close the download dialog; a failed download closes it without
        // opening any file.
        if (msg.getType() == ECMessage.Type.VIDEO && mProcessDialog != null) {
            mProcessDialog.dismiss();
            mProcessDialog = null;
            if (errorCode == ECDevice.SUCCESS) {
                UIHelper.doViewFilePrevieIntent(getActivity(), ((ECFileMessageBody) msg.getBody()).getLocalUrl());
            }
        }
        // Send and download reports for this conversation reload the list, for example to show a
        // failed mark or a downloaded file.
        if (mRecipients.equals(msg.getSessionId())) {
            refresh();
        }
    }
}
