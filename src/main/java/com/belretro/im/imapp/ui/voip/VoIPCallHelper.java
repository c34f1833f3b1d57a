package com.belretro.im.imapp.ui.voip;

/**
 * Static VoIP call state shared by the call screens.
 */
public class VoIPCallHelper {

    /** True when the last call placed from UIHelper.callVoIPAction was a video call. */
    public static boolean mHandlerVideoCall;
}
