package im.zego.zim.enums;

/**
 * Each constant carries a fixed integer code; getZIMGroupMessageNotificationStatus maps codes back,
 * and any code not listed gives UNKNOWN.
 * Same codes as ZIMConversationNotificationStatus: a group's status is that of its conversation.
 */
public enum ZIMGroupMessageNotificationStatus {
    UNKNOWN(-1),
    NOTIFY(0),
    DO_NOT_DISTURB(1);

    private int value;

    ZIMGroupMessageNotificationStatus(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    /**
     * Because the codes match, a conversation status converts by passing its value() here:
     * DO_NOT_DISTURB's 1 gives DO_NOT_DISTURB.
     */
    public static ZIMGroupMessageNotificationStatus getZIMGroupMessageNotificationStatus(int value) {
        for (ZIMGroupMessageNotificationStatus item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
