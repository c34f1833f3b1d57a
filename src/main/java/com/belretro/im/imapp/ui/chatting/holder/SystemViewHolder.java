/*
 * Holder type carrying one public TextView field and passing its type to BaseHolder.
 */
package com.belretro.im.imapp.ui.chatting.holder;

import android.widget.TextView;

public class SystemViewHolder extends BaseHolder {

    public TextView mSystemView;
    public SystemViewHolder(int type) {
        super(type);
    }
}
