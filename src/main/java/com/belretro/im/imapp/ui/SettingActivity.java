/*
 * Settings screen built on ECSuperActivity, which inflates getLayoutId and shows the titled action
 * bar with a back button; its two rows clear the app cache or open the about screen.
 */
package com.belretro.im.imapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belretro.im.imapp.R;
import com.belretro.im.imapp.base.ECSuperActivity;
import com.belretro.im.imapp.ui.me.AboutEChatActivity;
import com.belretro.im.imapp.util.UIHelper;

/**
 * Settings: clear the app's cache, open the about screen.
 */
public class SettingActivity extends ECSuperActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.setting_clear_cache).setOnClickListener(this);
        findViewById(R.id.setting_about).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.profile_activity_setting;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.profile_title_setting;
    }

    @Override
    public void onClick(View v) {
        // Only these two views get this listener, so any click that is not clear cache comes from
        // the about row.
        if (v.getId() == R.id.setting_clear_cache) {
            UIHelper.clearAppCache();
        } else {
            startActivity(new Intent(this, AboutEChatActivity.class));
        }
    }
}
