package com.belretro.im.imapp.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's round avatar view (layout tag com.belretro.im.imapp.widget.CircleImageView): the
 * circle image view of de.hdodenhof.circleimageview, border width and colour included.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
