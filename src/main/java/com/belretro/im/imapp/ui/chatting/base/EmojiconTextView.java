package com.belretro.im.imapp.ui.chatting.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view of chat texts and names. No emoji pictures exist in this app, so codes such as
 * "[smile]" show as written.
 */
public class EmojiconTextView extends TextView {

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
