/*
 * Callbacks for a flag-button click and for a send click carrying text.
 */
package com.belretro.im.imapp.emoji;

import android.text.Editable;

public interface OnSendClickListener {

    void onClickFlagButton();

    void onClickSendButton(Editable text);

}
