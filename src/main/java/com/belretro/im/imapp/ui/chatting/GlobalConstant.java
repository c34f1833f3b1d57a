package com.belretro.im.imapp.ui.chatting;

/**
 * 全局常数类
 */
public class GlobalConstant {

  /**
   * 录制视频
   */
  public static final int ACTIVITY_FOR_RESULT_VIDEORECORD = 9;
}
