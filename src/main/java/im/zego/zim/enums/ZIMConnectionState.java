package im.zego.zim.enums;

/**
 * Each constant carries a fixed integer code; getZIMConnectionState maps codes back,
 * and any code not listed gives UNKNOWN.
 */
public enum ZIMConnectionState {
    UNKNOWN(-1),
    DISCONNECTED(0),
    CONNECTING(1),
    CONNECTED(2);

    private int value;

    ZIMConnectionState(int value) {
        this.value = value;
    }

    /**
     * value() gives the integer code, e.g. CONNECTED gives 2.
     */
    public int value() {
        return this.value;
    }

    /**
     * A linear scan: 1 gives CONNECTING, while 5 gives UNKNOWN.
     */
    public static ZIMConnectionState getZIMConnectionState(int value) {
        for (ZIMConnectionState item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
