/*
 * Declares an empty class with no fields or methods.
 */
package com.belretro.im.imapp.ui.chatting;

public class MsgInfo {
}
