package com.belretro.im.imapp.ui.chatting;

import android.os.Bundle;

import com.belretro.im.imapp.R;
import com.belretro.im.imapp.base.ECSuperActivity;

/**
 * Chat with one account: extras "recipients" (its IM account) and "contact_user" (its name, the
 * title). The conversation itself is the ChattingFragment.
 */
public class ChattingActivity extends ECSuperActivity {

    public ChattingFragment mChattingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(getIntent().getStringExtra("contact_user"));
        super.onCreate(savedInstanceState);
        mChattingFragment = (ChattingFragment) getFragmentManager().findFragmentById(R.id.chatting_fragment);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chatting_activity;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }
}
