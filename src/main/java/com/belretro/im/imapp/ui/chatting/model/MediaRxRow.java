/*
 * Builds and fills the received voice, file and image rows. buildChatView inflates the image
 * layout for image rows and the text layout for the other two, each tagged with a
 * ContentViewHolder. buildChattingData, run by the base class after the common frame, fills that
 * content view by row type and tags it with the message, a tap kind and the position, so the
 * adapter's shared click listener knows what to do.
 */
package com.belretro.im.imapp.ui.chatting.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belretro.im.imapp.R;
import com.belretro.im.imapp.ui.chatting.ChattingActivity;
import com.belretro.im.imapp.ui.chatting.holder.BaseHolder;
import com.belretro.im.imapp.ui.chatting.holder.ContentViewHolder;
import com.belretro.im.imapp.ui.chatting.view.ChattingItemContainer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.io.File;

/**
 * Voice (VOICE_ROW_RECEIVED), file or video (FILE_ROW_RECEIVED) and image (IMAGE_ROW_RECEIVED)
 * rows. A tap on the content plays the clip (tag type 2), opens the file (1) or the gallery (3).
 */
public class MediaRxRow extends BaseChattingRow {

    public MediaRxRow(int rowType) {
        super(rowType);
    }

    @Override
    public View buildChatView(LayoutInflater inflater, View convertView) {
        // A recycled view is returned unchanged, so it must have been built for this same row
        // type.
        if (convertView == null) {
            boolean image = mRowType == ChattingRowType.IMAGE_ROW_RECEIVED.getId();
            convertView = new ChattingItemContainer(inflater,
                    image ? R.layout.chatting_item_from_image : R.layout.chatting_item_from_text);
            convertView.setTag(new ContentViewHolder(mRowType).initBaseHolder(convertView, true));
        }
        return convertView;
    }

    @Override
    protected void buildChattingData(Context context, BaseHolder holder, ECMessage detail, int position) {
        View content = ((ContentViewHolder) holder).content;
        ECFileMessageBody body = (ECFileMessageBody) detail.getBody();
        int tagType;
        if (mRowType == ChattingRowType.VOICE_ROW_RECEIVED.getId()) {
            tagType = 2;
            // The playing label shows only while the adapter's mVoicePosition equals this row's
            // position; the duration fills the string in either case.
            boolean playing = ((ChattingActivity) context).mChattingFragment.getChattingAdapter().mVoicePosition == position;
            ((TextView) content).setText(context.getString(playing ? R.string.chatting_voice_playing
                    : R.string.chatting_voice, ((ECVoiceMessageBody) body).getDuration()));
        } else if (mRowType == ChattingRowType.IMAGE_ROW_RECEIVED.getId()) {
            tagType = 3;
            String local = body.getLocalUrl();
            String uri = local != null && new File(local).exists() ? "file://" + local : body.getRemoteUrl();
            ImageLoader.getInstance().displayImage(uri, (ImageView) content);
        } else {
            tagType = 1;
            ((TextView) content).setText(context.getString(R.string.chatting_file, body.getFileName()));
        }
        content.setTag(ViewHolderTag.createTag(detail, tagType, position));
        content.setOnClickListener(((ChattingActivity) context).mChattingFragment.getChattingAdapter().getOnClickListener());
    }
}
