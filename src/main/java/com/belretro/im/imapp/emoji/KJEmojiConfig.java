/*
 * Constants for the emoji panel: bracket markers for emoji text, the delete icon, items per page
 * and grid columns.
 */
package com.belretro.im.imapp.emoji;

import com.belretro.im.imapp.R;

public class KJEmojiConfig {

    public static final String flag_Start = "[";
    public static final String flag_End = "]";
    public static final int DELETE_EMOJI_ID = R.drawable.btn_del;
    public static final int COUNT_IN_PAGE = 20;
    /**
     * table GridView的每列Item数
     */
    public static final int COLUMNS=7;
}
