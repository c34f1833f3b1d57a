package com.belretro.im.imapp.ui.chatting.view;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belretro.im.imapp.R;

/**
 * A chat row: the common frame (time, failed mark) with the given row layout inflated into its
 * content area.
 */
public class ChattingItemContainer extends LinearLayout {

    public ChattingItemContainer(LayoutInflater inflater, int layoutRes) {
        super(inflater.getContext());
        setOrientation(VERTICAL);
        inflater.inflate(R.layout.chatting_item_frame, this, true);
        inflater.inflate(layoutRes, (ViewGroup) findViewById(R.id.chatting_content_area), true);
    }
}
