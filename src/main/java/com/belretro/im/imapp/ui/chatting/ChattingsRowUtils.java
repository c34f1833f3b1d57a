/*
 * Maps an ECMessage to integer codes in two ways: one method classifies it by message type and,
 * for text, by its userData tag, while the other picks the list row layout id from type and
 * direction. Both methods are static and keep no state.
 */
package com.belretro.im.imapp.ui.chatting;

import com.belretro.im.imapp.ui.chatting.model.ChattingRowType;
import com.yuntongxun.ecsdk.ECMessage;

/**
 * IM会话列表逻辑处理工具类库
 */
public class ChattingsRowUtils {

  /**
   * 获取消息类型
   *
   * @return 消息类型
   */
  public static int getChattingMessageType(ECMessage message) {
    // 1024 is the default, and it is also what file and video messages get.
    int type = 1024;
    if (message.getType() == ECMessage.Type.TXT) {
      final String userData = message.getUserData();
      if (userData != "" && "msgType://Ecg".equals(userData)) type = 1000;
      else if (userData != "" && "msgType://pubMsg".equals(userData)) type = 1200;
      else if (userData != "" && "msgType://pubAddFriendMsg".equals(userData)) type = 1300;
      else if (userData != "" && "msgType://ecgnotice".equals(userData)) type = 1400;
      else if (userData != "" && "msgType://ddecg".equals(userData)) type = 1500;
      else type = 2000;
    } else if (message.getType() == ECMessage.Type.VOICE) {
      type = 60;
    } else if (message.getType() == ECMessage.Type.FILE) {
      type = 1024;
    } else if (message.getType() == ECMessage.Type.IMAGE) {
      type = 200;
    } else if (message.getType() == ECMessage.Type.VIDEO) {
      type = 1024;
    } else {
      // Any type not listed above yields 0.
      type = 0;
    }
    return type;
  }

  /**
   * 获取消息布局Row类型
   *
   * @param iMessage 消息对象
   * @return Integer 布局类型
   */
  public static Integer getMessageRowType(ECMessage iMessage) {

    ECMessage.Type type = iMessage.getType();
    ECMessage.Direction direction = iMessage.getDirection();
    Integer rowType = 0;
    if (type == ECMessage.Type.TXT) {
      final String userData = iMessage.getUserData();
      if (userData != "" && "msgType://Ecg".equals(userData) && direction == ECMessage.Direction.RECEIVE) {
      }

      // For text, direction chooses between the received and the transmitted description layout.
      rowType = direction == ECMessage.Direction.RECEIVE ? ChattingRowType.DESCRIPTION_ROW_RECEIVED.getId()
          : ChattingRowType.DESCRIPTION_ROW_TRANSMIT.getId();
    } else if (type == ECMessage.Type.VOICE) {
      rowType = direction == ECMessage.Direction.RECEIVE ? ChattingRowType.VOICE_ROW_RECEIVED.getId()
          : ChattingRowType.VOICE_ROW_RECEIVED.getId();
    } else if (type == ECMessage.Type.FILE || type == ECMessage.Type.VIDEO) {
      rowType = direction == ECMessage.Direction.RECEIVE ? ChattingRowType.FILE_ROW_RECEIVED.getId()
          : ChattingRowType.FILE_ROW_RECEIVED.getId();
    } else if (type == ECMessage.Type.IMAGE) {
      rowType = direction == ECMessage.Direction.RECEIVE ? ChattingRowType.IMAGE_ROW_RECEIVED.getId()
          : ChattingRowType.IMAGE_ROW_RECEIVED.getId();
    } else {
      // -1 marks message types that have no row layout.
      rowType = -1;
    }
    return rowType;
  }

}
