package com.belretro.im.imapp.ui.chatting.holder;

import android.view.View;

import com.belretro.im.imapp.R;

/**
 * Holds the one content view of a text, voice, file or image row (a TextView, or an ImageView
 * for images).
 */
public class ContentViewHolder extends BaseHolder {
    public View content;

    public ContentViewHolder(int type) {
        super(type);
    }

    public BaseHolder initBaseHolder(View baseView, boolean receive) {
        super.initBaseHolder(baseView);
        content = baseView.findViewById(R.id.chatting_content_itv);
        return this;
    }
}
