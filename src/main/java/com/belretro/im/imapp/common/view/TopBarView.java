package com.belretro.im.imapp.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretro.im.imapp.R;

/**
 * The title bar (layout common_top_bar): left button R.id.btn_left, title, right icon R.id.btn_right
 * and right text R.id.text_right; button clicks go to the listener given to setTopBarToStatus.
 * A resource id of -1 means "no such button".
 */
public class TopBarView extends LinearLayout {

    private ImageView mLeftButton;
    private TextView mTitle;
    private ImageView mRightButton;
    private TextView mRightText;

    public TopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLeftButton = (ImageView) findViewById(R.id.btn_left);
        mTitle = (TextView) findViewById(R.id.top_bar_title);
        mRightButton = (ImageView) findViewById(R.id.btn_right);
        mRightText = (TextView) findViewById(R.id.text_right);
    }

    /** type 1 is the standard bar; title is a string resource. */
    public void setTopBarToStatus(int type, int leftRes, int rightRes, int titleRes, View.OnClickListener l) {
        setTopBarToStatus(type, leftRes, rightRes, getContext().getString(titleRes), l);
    }

    public void setTopBarToStatus(int type, int leftRes, int rightRes, String title, View.OnClickListener l) {
        setTopBarToStatus(type, leftRes, rightRes, null, null, title, null, l);
    }

    /**
     * With rightText the right side is a text button whose background is rightRes (drawable or
     * colour); without it rightRes is the right icon. leftText and subTitle are not shown by this bar.
     */
    public void setTopBarToStatus(int type, int leftRes, int rightRes, String leftText, String rightText,
                                  String title, String subTitle, View.OnClickListener l) {
        setIcon(mLeftButton, leftRes);
        if (rightText != null) {
            mRightButton.setVisibility(View.GONE);
            mRightText.setVisibility(View.VISIBLE);
            mRightText.setText(rightText);
            if (rightRes != -1) {
                mRightText.setBackgroundResource(rightRes);
            }
        } else {
            mRightText.setVisibility(View.GONE);
            setIcon(mRightButton, rightRes);
        }
        mTitle.setText(title);
        mLeftButton.setOnClickListener(l);
        mRightButton.setOnClickListener(l);
        mRightText.setOnClickListener(l);
    }

    private static void setIcon(ImageView view, int res) {
        if (res == -1) {
            view.setVisibility(View.GONE);
        } else {
            view.setImageResource(res);
            view.setVisibility(View.VISIBLE);
        }
    }
}
