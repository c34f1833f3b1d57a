package com.belretro.im.imapp.ui.voip;

import com.belretro.im.imapp.R;

/**
 * Video call screen: the voice call screen with an area for the video (the SDK stand-in
 * carries no media, so it stays empty).
 */
public class VideoActivity extends VoIPCallActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.im_video_call;
    }
}
