package com.belretro.im.imapp.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Loads avatar and image URLs into image views (universal-image-loader, cached in memory and on
 * disk); a null or empty URL leaves the view empty.
 */
public class LoadUserAvatar {

    private static DisplayImageOptions options(BitmapDisplayer d) {
        DisplayImageOptions.Builder b = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
        if (d != null) {
            b.displayer(d);
        }
        return b.build();
    }

    private static final DisplayImageOptions PLAIN = options(null);
    private static final DisplayImageOptions CIRCLE = options(new CircleBitmapDisplayer());
    private static final DisplayImageOptions ROUNDED5 = options(new RoundedBitmapDisplayer(5));

    public static void loadImage(String url, ImageView view) {
        ImageLoader.getInstance().displayImage(url, view, PLAIN);
    }

    /** A CircleImageView rounds the picture itself; its drawable must keep its size. */
    public static void loadcircleAvatar(String url, ImageView view) {
        ImageLoader.getInstance().displayImage(url, view,
                view instanceof de.hdodenhof.circleimageview.CircleImageView ? PLAIN : CIRCLE);
    }

    /** Corners rounded by 5 px. */
    public static void loadAvatar5(String url, ImageView view) {
        ImageLoader.getInstance().displayImage(url, view, ROUNDED5);
    }
}
