/*
 * Callbacks for the emoji panel: an emoji was chosen, or delete was pressed.
 */
package com.belretro.im.imapp.emoji;

import android.view.View;

public interface OnEmojiClickListener {
    /**表情点击事件*/
    void onEmojiClick(Emojicon emoji);
    /**删除点击事件*/
    void onDeleteButtonClick(View name);
}
