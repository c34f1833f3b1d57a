/*
 * Builds and fills text rows in both directions: buildChatView picks the layout by row type and
 * tags it with a ContentViewHolder, and buildChattingData, called by the base class after the
 * common frame, writes the message text into that holder's content view.
 */
package com.belretro.im.imapp.ui.chatting.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belretro.im.imapp.R;
import com.belretro.im.imapp.ui.chatting.holder.BaseHolder;
import com.belretro.im.imapp.ui.chatting.holder.ContentViewHolder;
import com.belretro.im.imapp.ui.chatting.view.ChattingItemContainer;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

/**
 * Text row, received (DESCRIPTION_ROW_RECEIVED) or sent (DESCRIPTION_ROW_TRANSMIT): the text as it came.
 */
public class DescriptionRow extends BaseChattingRow {

    public DescriptionRow(int rowType) {
        super(rowType);
    }

    @Override
    public View buildChatView(LayoutInflater inflater, View convertView) {
        if (convertView == null) {
            // Only DESCRIPTION_ROW_RECEIVED gets the incoming layout; every other row type this
            // class is built with gets the sent one.
            boolean receive = mRowType == ChattingRowType.DESCRIPTION_ROW_RECEIVED.getId();
            convertView = new ChattingItemContainer(inflater,
                    receive ? R.layout.chatting_item_from_text : R.layout.chatting_item_to_text);
            convertView.setTag(new ContentViewHolder(mRowType).initBaseHolder(convertView, receive));
        }
        return convertView;
    }

    @Override
    protected void buildChattingData(Context context, BaseHolder holder, ECMessage detail, int position) {
        TextView text = (TextView) ((ContentViewHolder) holder).content;
        // The cast assumes a text body, so only text messages may be routed to this row.
        text.setText(((ECTextMessageBody) detail.getBody()).getMessage());
    }
}
