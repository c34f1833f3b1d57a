/*
 * Adapts one conversation's messages to the chat list, with a distinct row type for each message
 * kind and direction. ChattingFragment replaces the whole list through setMessages on every
 * refresh. getItemViewType picks a ChattingRowType id, and getView uses that id as an index into
 * mRows, so the array must follow the enum's order and match its length. Each row builds or reuses
 * its view and fills it with the message through the BaseHolder kept in the view's tag.
 */
package com.belretro.im.imapp.ui.chatting;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belretro.im.imapp.ui.chatting.holder.BaseHolder;
import com.belretro.im.imapp.ui.chatting.model.BaseChattingRow;
import com.belretro.im.imapp.ui.chatting.model.ChattingRowType;
import com.belretro.im.imapp.ui.chatting.model.DDEcgRxRow;
import com.belretro.im.imapp.ui.chatting.model.DescriptionRow;
import com.belretro.im.imapp.ui.chatting.model.EcgNoticeRxRow;
import com.belretro.im.imapp.ui.chatting.model.EcgRxRow;
import com.belretro.im.imapp.ui.chatting.model.EcgTxRow;
import com.belretro.im.imapp.ui.chatting.model.FriendRxRow;
import com.belretro.im.imapp.ui.chatting.model.MediaRxRow;
import com.belretro.im.imapp.ui.chatting.model.PublicImageRxRow;
import com.yuntongxun.ecsdk.ECMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one conversation. Each message gets the row of its ChattingRowType: the card
 * rows by the code of ChattingsRowUtils.getChattingMessageType and the direction, any other by
 * ChattingsRowUtils.getMessageRowType.
 */
public class ChattingListAdapter2 extends BaseAdapter {

    /** Position of the voice row that is playing, -1 for none. */
    public int mVoicePosition = -1;

    /**
     * The chat activity: its inflater builds the row views, and it is passed to each row when the
     * row fills in a message.
     */
    private final ChattingActivity mContext;
    /**
     * Created once with the contact's name and handed out by getOnClickListener, so every row
     * shares the same listener.
     */
    private final View.OnClickListener mOnClickListener;
    /**
     * setMessages copies the given list into this one, so later changes to the caller's list do
     * not reach the adapter.
     */
    private final List<ECMessage> mMessages = new ArrayList<ECMessage>();
    /** One row per ChattingRowType, in its order (index = getId()). */
    private final BaseChattingRow[] mRows = {
            new DescriptionRow(ChattingRowType.DESCRIPTION_ROW_RECEIVED.getId()),
            new DescriptionRow(ChattingRowType.DESCRIPTION_ROW_TRANSMIT.getId()),
            new MediaRxRow(ChattingRowType.VOICE_ROW_RECEIVED.getId()),
            new MediaRxRow(ChattingRowType.FILE_ROW_RECEIVED.getId()),
            new MediaRxRow(ChattingRowType.IMAGE_ROW_RECEIVED.getId()),
            new EcgRxRow(ChattingRowType.ECG_ROW_RECEIVED.getId()),
            new EcgTxRow(ChattingRowType.ECG_ROW_TRANSMIT.getId()),
            new PublicImageRxRow(ChattingRowType.PUBLICMSG_ROW_RECEIVED.getId()),
            new FriendRxRow(ChattingRowType.FRIENDMSG_ROW_RECEIVED.getId()),
            new EcgNoticeRxRow(ChattingRowType.ECGNOTICE_ROW_RECEIVED.getId()),
            new DDEcgRxRow(ChattingRowType.DDECG_ROW_RECEIVED.getId()),
    };

    public ChattingListAdapter2(ChattingActivity context, String userName) {
        mContext = context;
        mOnClickListener = new ChattingListClickListener(context, userName);
    }

    public void setMessages(List<ECMessage> messages) {
        mMessages.clear();
        // Replaces the list rather than appending to it; notifyDataSetChanged makes the ListView
        // redraw.
        mMessages.addAll(messages);
        notifyDataSetChanged();
    }

    public View.OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public void setVoicePosition(int position) {
        mVoicePosition = position;
    }

    @Override
    public int getCount() {
        return mMessages.size();
    }

    @Override
    public ECMessage getItem(int position) {
        return mMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires every id from getItemViewType to be below this count, which is the
        // number of ChattingRowType values and the length of mRows.
        return ChattingRowType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        ECMessage msg = getItem(position);
        // find gets the card code and whether the message was received; when it returns null, the
        // type falls back to getMessageRowType.
        ChattingRowType type = ChattingRowType.find(ChattingsRowUtils.getChattingMessageType(msg),
                msg.getDirection() == ECMessage.Direction.RECEIVE);
        return type != null ? type.getId() : ChattingsRowUtils.getMessageRowType(msg);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Indexed by view type id; ListView recycles views by type, so any convertView passed in
        // belongs to this same row and can be reused by buildChatView.
        BaseChattingRow row = mRows[getItemViewType(position)];
        View view = row.buildChatView(mContext.getLayoutInflater(), convertView);
        // Relies on buildChatView having left a BaseHolder in the view's tag.
        row.buildChattingBaseData(mContext, (BaseHolder) view.getTag(), getItem(position), position);
        return view;
    }
}
