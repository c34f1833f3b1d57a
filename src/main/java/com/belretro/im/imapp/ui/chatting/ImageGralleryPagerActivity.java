/*
 * Reuses ImagePreviewActivity's pager for chat pictures and overrides only where the URLs and the
 * start index come from.
 */
package com.belretro.im.imapp.ui.chatting;

import com.belretro.im.imapp.ui.ImagePreviewActivity;

import java.util.ArrayList;

/**
 * Pages through the pictures of "image_urls" (ViewImageInfo), starting at "image_index".
 */
public class ImageGralleryPagerActivity extends ImagePreviewActivity {

    @Override
    protected String[] readImageUrls() {
        ArrayList<ViewImageInfo> images = getIntent().getParcelableArrayListExtra("image_urls");
        // The list order is kept, so image_index points at the same picture in urls.
        String[] urls = new String[images.size()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = images.get(i).getPicUrl();
        }
        return urls;
    }

    @Override
    protected int readIndex() {
        return getIntent().getIntExtra("image_index", 0);
    }
}
