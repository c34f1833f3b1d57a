/*
 * Caches the card, title, date, image and description views of one public image row, filled once
 * by initBaseHolder.
 */
package com.belretro.im.imapp.ui.chatting.holder;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belretro.im.imapp.R;

public class PublicImageRowViewHolder extends BaseHolder {

    public CardView msgCv;
    public TextView msgTitle;
    public ImageView msgImage;
    public TextView msgDate;
    public TextView msgDesc;
    public PublicImageRowViewHolder(int type) {
        super(type);
    }

    /**
     * Looks up msgDate before msgImage, unlike the field order; each lookup is independent, so the
     * order has no effect. Returns this for chaining.
     */
    public BaseHolder initBaseHolder(View baseView, boolean receive) {
        super.initBaseHolder(baseView);
        msgCv = (CardView) baseView.findViewById(R.id.cv_item_images);
        msgTitle = (TextView) baseView.findViewById(R.id.msg_title);
        msgDate = (TextView) baseView.findViewById(R.id.msg_date);
        msgImage = (ImageView)baseView.findViewById(R.id.msg_image);
        msgDesc = (TextView)baseView.findViewById(R.id.msg_desc);
        return this;
    }
}
