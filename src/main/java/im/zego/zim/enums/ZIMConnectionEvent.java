package im.zego.zim.enums;

/**
 * Each constant carries a fixed integer code; getZIMConnectionEvent maps codes back,
 * and any code not listed gives UNKNOWN.
 */
public enum ZIMConnectionEvent {
    UNKNOWN(-1),
    SUCCESS(0),
    ACTIVE_LOGIN(1),
    KICKED_OUT(2);

    private int value;

    ZIMConnectionEvent(int value) {
        this.value = value;
    }

    /**
     * value() gives the integer code, e.g. KICKED_OUT gives 2.
     */
    public int value() {
        return this.value;
    }

    /**
     * A linear scan: 1 gives ACTIVE_LOGIN, while 7 gives UNKNOWN.
     */
    public static ZIMConnectionEvent getZIMConnectionEvent(int value) {
        for (ZIMConnectionEvent item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
