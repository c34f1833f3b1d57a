package com.belretro.im.imapp.ui.chatting.model;

/**
 * Kinds of chat rows. getId() is the row's view type in ChattingListAdapter2 (its ordinal, which
 * the rows' getChatViewType also return); the message code is what
 * ChattingsRowUtils.getChattingMessageType gives for the messages the row shows.
 */
public enum ChattingRowType {
    DESCRIPTION_ROW_RECEIVED(2000, true),
    DESCRIPTION_ROW_TRANSMIT(2000, false),
    VOICE_ROW_RECEIVED(60, true),
    FILE_ROW_RECEIVED(1024, true),
    IMAGE_ROW_RECEIVED(200, true),
    ECG_ROW_RECEIVED(1000, true),
    ECG_ROW_TRANSMIT(1000, false),
    PUBLICMSG_ROW_RECEIVED(1200, true),
    FRIENDMSG_ROW_RECEIVED(1300, true),
    ECGNOTICE_ROW_RECEIVED(1400, true),
    DDECG_ROW_RECEIVED(1500, true);

    private final int messageType;
    private final boolean receive;

    ChattingRowType(int messageType, boolean receive) {
        this.messageType = messageType;
        this.receive = receive;
    }

    public int getId() {
        return ordinal();
    }

    /** The row for a message code and direction, or null when no row is kept for that pair. */
    public static ChattingRowType find(int messageType, boolean receive) {
        for (ChattingRowType type : values()) {
            if (type.messageType == messageType && type.receive == receive) {
                return type;
            }
        }
        return null;
    }
}
