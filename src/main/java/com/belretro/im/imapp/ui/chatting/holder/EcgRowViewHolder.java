/*
 * Binds the common row frame through BaseHolder, then keeps the row's ECG ImageView so binding
 * code can reach it without searching the view tree again.
 */
package com.belretro.im.imapp.ui.chatting.holder;

import android.view.View;
import android.widget.ImageView;

import com.belretro.im.imapp.R;

/**
 * Holds the ECG picture of a chatting_item_from_ecg / chatting_item_to_ecg row.
 */
public class EcgRowViewHolder extends BaseHolder {
    public ImageView chattingEcgIv;

    public EcgRowViewHolder(int type) {
        super(type);
    }

    public BaseHolder initBaseHolder(View baseView, boolean receive) {
        super.initBaseHolder(baseView);
        chattingEcgIv = (ImageView) baseView.findViewById(R.id.chatting_ecg_iv);
        return this;
    }
}
