package com.belretro.im.imapp.bean;

import java.io.Serializable;

/**
 * Payload of the app-widget update broadcast (UIHelper.sendBroadCast, extra "notice_bean").
 */
public class Notice implements Serializable {
}
