/*
 * Caches the views of one ECG notice row: card, title, patient info, date, a conclusion title and
 * text pair, and a notice line. EcgNoticeRxRow fills them and shows or hides the conclusion pair
 * for each message.
 */
package com.belretro.im.imapp.ui.chatting.holder;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import com.belretro.im.imapp.R;

public class EcgNoticeRowViewHolder extends BaseHolder {

    public CardView msgCv;
    public TextView msgTitle;
    public TextView mPatientInfo;
    public TextView msgDate;

    public TextView msgConclusion;
    public TextView titleConclusion;

    public TextView noticeMsg;
    public EcgNoticeRowViewHolder(int type) {
        super(type);
    }

    /**
     * Calls the base setup before the lookups, then returns this; each field is null if the
     * inflated layout lacks that id, and a view of another type fails the cast.
     */
    public BaseHolder initBaseHolder(View baseView, boolean receive) {
        super.initBaseHolder(baseView);
        msgCv = (CardView) baseView.findViewById(R.id.cv_item_ecgnotice);
        msgTitle = (TextView) baseView.findViewById(R.id.msg_title);
        mPatientInfo = (TextView) baseView.findViewById(R.id.mpatient_info);
        msgDate = (TextView) baseView.findViewById(R.id.msg_date);
        msgConclusion = (TextView) baseView.findViewById(R.id.msg_conclusion);
        titleConclusion = (TextView) baseView.findViewById(R.id.title_conclusion);
        noticeMsg = (TextView) baseView.findViewById(R.id.notice_msg);
        return this;
    }
}
