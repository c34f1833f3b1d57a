/*
 * Adds the plugin_item_margin dimension, read once in pixels, as an offset on all four sides of
 * each item. Neighbouring cells therefore sit two margins apart, 16px for an 8px margin, while the
 * outer edges get one margin.
 */
package com.belretro.im.imapp.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belretro.im.imapp.R;

/**
 * The same margin (R.dimen.plugin_item_margin) on every side of every grid cell.
 */
public class MarginDecoration extends RecyclerView.ItemDecoration {
    private final int margin;

    public MarginDecoration(Context context) {
        margin = context.getResources().getDimensionPixelSize(R.dimen.plugin_item_margin);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(margin, margin, margin, margin);
    }
}
