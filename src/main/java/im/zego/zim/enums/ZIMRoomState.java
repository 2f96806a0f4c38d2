package im.zego.zim.enums;

/**
 * Each constant carries a fixed integer code; getZIMRoomState maps codes back,
 * and any code not listed gives UNKNOWN.
 */
public enum ZIMRoomState {
    /**
     * DISCONNECTED is 0 and CONNECTED 1; an unlisted code, such as 2, gives UNKNOWN rather than
     * either state.
     */
    UNKNOWN(-1),
    DISCONNECTED(0),
    CONNECTED(1);

    private int value;

    ZIMRoomState(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    public static ZIMRoomState getZIMRoomState(int value) {
        for (ZIMRoomState item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
