/*
 * Shows the image named by the intent extra "avatar_url" in a large view; tapping the image
 * finishes the activity, the same as the back button.
 */
package com.belretro.im.imapp.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.belretro.im.imapp.R;
import com.belretro.im.imapp.base.ECSuperActivity;
import com.belretro.im.imapp.util.LoadUserAvatar;

/**
 * A contact's avatar (extra "avatar_url") shown large; a tap closes it.
 */
public class DetailPortraitActivity extends ECSuperActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.contacts_activity_portrait;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.contacts_portrait_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = (ImageView) findViewById(R.id.portrait_image);
        // Plain options are used, with no circle or rounded displayer, so the picture keeps its
        // own shape at this size.
        LoadUserAvatar.loadImage(getIntent().getStringExtra("avatar_url"), image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
