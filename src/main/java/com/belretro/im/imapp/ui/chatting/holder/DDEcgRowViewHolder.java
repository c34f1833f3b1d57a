/*
 * Caches the card, title, patient-info and date views of one DDEcg row, found by id once in
 * initBaseHolder, so DDEcgRxRow can bind each message without new lookups.
 */
package com.belretro.im.imapp.ui.chatting.holder;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import com.belretro.im.imapp.R;

public class DDEcgRowViewHolder extends BaseHolder {

    public CardView msgCv;
    public TextView msgTitle;
    public TextView mPatientInfo;
    public TextView msgDate;
    public DDEcgRowViewHolder(int type) {
        super(type);
    }

    /**
     * Runs the BaseHolder setup first, then looks up each view by id; a missing id leaves its
     * field null. Returns this so a caller can create, initialize and tag in one expression.
     */
    public BaseHolder initBaseHolder(View baseView, boolean receive) {
        super.initBaseHolder(baseView);
        msgCv = (CardView) baseView.findViewById(R.id.cv_item_ddecg);
        msgTitle = (TextView) baseView.findViewById(R.id.msg_title);
        mPatientInfo = (TextView) baseView.findViewById(R.id.mpatient_info);
        msgDate = (TextView) baseView.findViewById(R.id.msg_date);
        return this;
    }
}
