package com.belretro.im.imapp.ui.chatting.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belretro.im.imapp.R;

/**
 * Views every chat row has around its content (see ChattingItemContainer): the time and the mark
 * of a message whose sending failed.
 */
public class BaseHolder {
    protected int type;
    public TextView chattingTime;
    public ImageView uploadState;

    public BaseHolder(int type) {
        this.type = type;
    }

    public void initBaseHolder(View baseView) {
        chattingTime = (TextView) baseView.findViewById(R.id.chatting_time_tv);
        uploadState = (ImageView) baseView.findViewById(R.id.chatting_state_iv);
    }
}
