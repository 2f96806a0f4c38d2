package im.zego.zim.enums;

/**
 * Each constant carries a fixed integer code; getZIMConversationNotificationStatus maps codes back,
 * and any code not listed gives UNKNOWN.
 */
public enum ZIMConversationNotificationStatus {
    /**
     * Renumbering changes what every code passed through value() and the lookup means; UNKNOWN's
     * -1 is also what any unmatched code reads back as.
     */
    UNKNOWN(-1),
    NOTIFY(0),
    DO_NOT_DISTURB(1);

    private int value;

    ZIMConversationNotificationStatus(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    public static ZIMConversationNotificationStatus getZIMConversationNotificationStatus(int value) {
        // values() copies the array on each call, so every lookup is a short linear scan over the
        // constants.
        for (ZIMConversationNotificationStatus item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
