/*
 * Holds two public character sequences and no logic.
 */
package com.belretro.im.imapp.ui.chatting.model;

public class ConversationItem {

    public CharSequence mUsername;
    public CharSequence mTimeDescribe;

}
