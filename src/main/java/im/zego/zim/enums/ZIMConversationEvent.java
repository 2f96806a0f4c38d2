package im.zego.zim.enums;

/**
 * Each constant carries a fixed integer code; getZIMConversationEvent maps codes back,
 * and any code not listed gives UNKNOWN.
 */
public enum ZIMConversationEvent {
    UNKNOWN(-1),
    ADDED(0),
    UPDATED(1);

    private int value;

    ZIMConversationEvent(int value) {
        this.value = value;
    }

    /**
     * value() gives the integer code, e.g. UPDATED gives 1.
     */
    public int value() {
        return this.value;
    }

    /**
     * A linear scan: 0 gives ADDED, while 2 gives UNKNOWN.
     */
    public static ZIMConversationEvent getZIMConversationEvent(int value) {
        for (ZIMConversationEvent item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
