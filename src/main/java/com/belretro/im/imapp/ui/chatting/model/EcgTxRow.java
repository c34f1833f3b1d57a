/*
 * Renders sent ECG messages as a clickable image from chatting_item_to_ecg, binding the same way
 * as EcgRxRow. buildChatView builds and tags an EcgRowViewHolder once per view, and
 * buildChattingData attaches a tag created with 7 and the adapter's click listener to
 * chattingEcgIv. The row reports ECG_ROW_TRANSMIT and adds no context menu entries.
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

public class EcgTxRow extends BaseChattingRow {

    public EcgTxRow(int rowType) {
        super(rowType);
    }

    /**
     * context must be a ChattingActivity, or the cast throws. For a non-null message the body must
     * be an ECTextMessageBody, or the cast throws; no text is shown.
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
     * Inflates the sent-side layout only for a null convertView; a reused view keeps its holder
     * and is returned unchanged.
     */
    @Override
    public View buildChatView(LayoutInflater inflater, View convertView) {
        if(convertView == null) {
            convertView = new ChattingItemContainer(inflater , R.layout.chatting_item_to_ecg);
            convertView.setTag(new EcgRowViewHolder(this.mRowType).initBaseHolder(convertView, true));
        }
        return convertView;
    }

    @Override
    public int getChatViewType() {
        return ChattingRowType.ECG_ROW_TRANSMIT.ordinal();
    }
}
