/*
 * Caches the views of one friend row: card, title, user name, avatar, request message text, and
 * two TextViews used as add and chat buttons. initBaseHolder fills every field once per inflated
 * view.
 */
package com.belretro.im.imapp.ui.chatting.holder;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belretro.im.imapp.R;

public class FriendRowViewHolder extends BaseHolder {

    public CardView msgCv;
    public TextView msgTitle;
    public TextView userName;
    public ImageView userAvatar;
    public TextView reqMessage;
    public TextView btnAdd;
    public TextView btnChat;
    public FriendRowViewHolder(int type) {
        super(type);
    }

    /**
     * Same order as the other holders: base setup, then lookups by id, returning this. btnAdd and
     * btnChat are cast to TextView, so the layout must declare them as TextViews or subclasses.
     */
    public BaseHolder initBaseHolder(View baseView, boolean receive) {
        super.initBaseHolder(baseView);
        msgCv = (CardView) baseView.findViewById(R.id.cv_item_friend);
        msgTitle = (TextView) baseView.findViewById(R.id.msg_title);
        userName = (TextView) baseView.findViewById(R.id.user_name);
        userAvatar = (ImageView) baseView.findViewById(R.id.user_avatar);
        reqMessage = (TextView) baseView.findViewById(R.id.req_message);
        btnAdd = (TextView)baseView.findViewById(R.id.btn_add);
        btnChat = (TextView)baseView.findViewById(R.id.btn_chat);
        return this;
    }
}
