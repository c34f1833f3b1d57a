package com.belretro.im.imapp.ui.chatting.model;

import com.yuntongxun.ecsdk.ECMessage;

/**
 * Tag of a tappable view of a chat row: the message, the tap kind ChattingListClickListener
 * switches on (1 file/video, 2 voice, 3 image, 4 resend, 7 ECG, 8 public message, 9 friend card,
 * 10 ECG notice, 11 DD ECG) and the row's position in the list.
 */
public class ViewHolderTag {
    public ECMessage detail;
    public int type;
    public int position;

    public static ViewHolderTag createTag(ECMessage detail, int type, int position) {
        ViewHolderTag tag = new ViewHolderTag();
        tag.detail = detail;
        tag.type = type;
        tag.position = position;
        return tag;
    }
}
