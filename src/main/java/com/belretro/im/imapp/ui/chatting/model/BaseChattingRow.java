package com.belretro.im.imapp.ui.chatting.model;

import android.content.Context;
import android.view.ContextMenu;
import android.view.View;

import com.belretro.im.imapp.common.utils.LogUtil;
import com.belretro.im.imapp.ui.chatting.ChattingActivity;
import com.belretro.im.imapp.ui.chatting.holder.BaseHolder;
import com.yuntongxun.ecsdk.ECMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base of the chat rows: binds the common frame (time; the failed mark, whose tap, type 4, offers
 * the resend) and then the row's own content through buildChattingData.
 */
public abstract class BaseChattingRow implements IChattingRow {
    public static final String TAG = LogUtil.getLogUtilsTag(BaseChattingRow.class);

    /** The row's ChattingRowType id. */
    protected int mRowType;

    public BaseChattingRow(int rowType) {
        mRowType = rowType;
    }

    @Override
    public void buildChattingBaseData(Context context, BaseHolder baseHolder, ECMessage msg, int position) {
        baseHolder.chattingTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(msg.getMsgTime())));
        boolean failed = msg.getMsgStatus() == ECMessage.MessageStatus.FAILED;
        baseHolder.uploadState.setVisibility(failed ? View.VISIBLE : View.GONE);
        baseHolder.uploadState.setTag(ViewHolderTag.createTag(msg, 4, position));
        baseHolder.uploadState.setOnClickListener(
                ((ChattingActivity) context).mChattingFragment.getChattingAdapter().getOnClickListener());
        buildChattingData(context, baseHolder, msg, position);
    }

    @Override
    public int getChatViewType() {
        return mRowType;
    }

    protected abstract void buildChattingData(Context context, BaseHolder holder, ECMessage detail, int position);

    /** Adds the row's long-press menu entries; true when it added any. */
    public boolean onCreateRowContextMenu(ContextMenu contextMenu, View view, ECMessage ecMessage) {
        return false;
    }
}
