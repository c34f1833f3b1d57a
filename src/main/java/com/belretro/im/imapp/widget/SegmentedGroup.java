package com.belretro.im.imapp.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's segmented radio group: android-segmented's, under the app's widget package.
 */
public class SegmentedGroup extends info.hoang8f.android.segmented.SegmentedGroup {
    public SegmentedGroup(Context context) {
        super(context);
    }

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
