/*
 * Draws an index of letters stacked in equal bands beside a list and turns touches into jumps
 * through that list. Each down or move event maps the touch's y to a band, then shows that letter
 * in an optional overlay TextView, which is added to the activity's content frame on first use. It
 * also scrolls an optional ListView through the adapter's SectionIndexer. Lifting or cancelling
 * the touch hides the overlay. Both the list and the overlay are set through setters, and each
 * step is skipped while its target is null.
 */
package com.belretro.im.imapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * The A-Z index beside a list: touching a letter scrolls the list to the first row of that letter
 * (the adapter's SectionIndexer.getPositionForSection(letter)) and shows the letter large in the
 * middle of the screen until the finger lifts.
 */
public class SideBar extends View {

    /**
     * This order defines both the drawing bands and the touch bands; there are 27 entries, with
     * '#' last.
     */
    static final char[] LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".toCharArray();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListView listView;
    private TextView textView;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each letter gets an equal band; for a 540 px view, h is 20, the text size is 16 and 'A'
        // sits on a baseline at 16.
        float h = getHeight() / (float) LETTERS.length;
        paint.setTextSize(h * 0.8f);
        for (int i = 0; i < LETTERS.length; i++) {
            // Each baseline sits 20% of a band above the band's bottom edge.
            canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, h * (i + 1) - h * 0.2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (textView != null) {
                textView.setVisibility(View.INVISIBLE);
            }
            return true;
        }
        // The y position is scaled to a band index; y = 100 on a 540 px view gives 5, which is
        // 'F'. The clamp keeps drags above or below the view on 'A' or '#'.
        int i = (int) (event.getY() / getHeight() * LETTERS.length);
        char letter = LETTERS[Math.max(0, Math.min(LETTERS.length - 1, i))];
        if (textView != null) {
            // The overlay is attached once, as a centred square of 80 dp, to the activity's
            // content frame; later touches reuse it.
            if (textView.getParent() == null) {
                int size = (int) (80 * getResources().getDisplayMetrics().density);
                ((ViewGroup) getRootView().findViewById(android.R.id.content)).addView(textView,
                        new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
            }
            textView.setText(String.valueOf(letter));
            textView.setVisibility(View.VISIBLE);
        }
        if (listView != null) {
            ListAdapter adapter = listView.getAdapter();
            // A list with headers wraps its adapter, so the indexer is found on the wrapped
            // adapter and its positions are shifted by the header count.
            int headers = 0;
            if (adapter instanceof HeaderViewListAdapter) {
                headers = ((HeaderViewListAdapter) adapter).getHeadersCount();
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            // The char widens to its code, for example 65 for 'A', so the indexer must treat
            // sections as character codes. An empty list is left alone.
            if (adapter instanceof SectionIndexer && adapter.getCount() > 0) {
                listView.setSelection(headers + ((SectionIndexer) adapter).getPositionForSection(letter));
            }
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
