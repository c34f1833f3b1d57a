/*
 * Renders received ECG messages as a clickable image from chatting_item_from_ecg. buildChatView
 * builds and tags an EcgRowViewHolder once per view, and buildChattingData attaches a tag created
 * with 7 and the adapter's shared click listener to chattingEcgIv; no message text is bound. The
 * row reports ECG_ROW_RECEIVED and adds no context menu entries.
 */
package com.belretro.im.imapp.ui.chatting.model;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.belretro.im.imapp.R;
import com.belretro.im.imapp.ui.chatting.ChattingActivity;
import com.belretro.im.imapp.ui.chatting.holder.BaseHolder;
import com.belretro.im.imapp.ui.chatting.holder.EcgRowViewHolder;
import com.belretro.im.imapp.ui.chatting.view.ChattingItemContainer;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

public class EcgRxRow extends BaseChattingRow {

    public EcgRxRow(int rowType) {
        super(rowType);
    }

    /**
     * context must be a ChattingActivity, or the cast throws. The body cast runs only for a
     * non-null message and throws if the body is not an ECTextMessageBody.
     */
    @Override
    protected void buildChattingData(Context context, BaseHolder holder, ECMessage detail, int position) {
        EcgRowViewHolder viewHolder = (EcgRowViewHolder) holder;
        ViewHolderTag tag = ViewHolderTag.createTag(detail, 7, position);
        View.OnClickListener listener = ((ChattingActivity) context).mChattingFragment.getChattingAdapter().getOnClickListener();
        viewHolder.chattingEcgIv.setTag(tag);
        viewHolder.chattingEcgIv.setOnClickListener(listener);
        if(detail != null) {
            ECTextMessageBody body = (ECTextMessageBody) detail.getBody();
        }
    }

    @Override
    public boolean onCreateRowContextMenu(ContextMenu contextMenu, View view, ECMessage ecMessage) {
        return false;
    }

    /**
     * Inflates and tags only when convertView is null; a reused view comes back untouched.
     */
    @Override
    public View buildChatView(LayoutInflater inflater, View convertView) {
        if(convertView == null) {
            convertView = new ChattingItemContainer(inflater , R.layout.chatting_item_from_ecg);
            convertView.setTag(new EcgRowViewHolder(this.mRowType).initBaseHolder(convertView, true));
        }
        return convertView;
    }

    @Override
    public int getChatViewType() {
        return ChattingRowType.ECG_ROW_RECEIVED.ordinal();
    }
}
