package com.belretro.im.imapp.ui.chatting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belretro.im.imapp.R;
import com.belretro.im.imapp.emoji.OnSendClickListener;

/**
 * Footer of the chat screen: the text box (chatting_content_et) and the send button
 * (chatting_send_btn), declared as its children in the layout. A tap on send hands the typed
 * text to the listener.
 */
public class ChatFooterPanel extends LinearLayout {
    private EditText mEditText;
    private OnSendClickListener mListener;

    public ChatFooterPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mEditText = (EditText) findViewById(R.id.chatting_content_et);
        findViewById(R.id.chatting_send_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickSendButton(mEditText.getText());
                }
            }
        });
    }

    public void setOnSendClickListener(OnSendClickListener listener) {
        mListener = listener;
    }
}
