package im.zego.zim.enums;

/**
 * Each constant carries a fixed integer code; getZIMCallUserState maps codes back,
 * and any code not listed gives UNKNOWN.
 */
public enum ZIMCallUserState {
    UNKNOWN(-1),
    RECEIVED(0),
    ACCEPTED(1),
    REJECTED(2),
    CANCELLED(3),
    OFFLINE(4),
    TIMEOUT(5);

    private int value;

    ZIMCallUserState(int value) {
        this.value = value;
    }

    /**
     * value() gives the integer code, e.g. OFFLINE gives 4.
     */
    public int value() {
        return this.value;
    }

    /**
     * A linear scan: getZIMCallUserState(4) gives OFFLINE, while 9 or -1 gives UNKNOWN.
     */
    public static ZIMCallUserState getZIMCallUserState(int value) {
        for (ZIMCallUserState item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
