package im.zego.zim.enums;

/**
 * Each constant carries a fixed integer code; getZIMConversationType maps codes back,
 * and any code not listed gives UNKNOWN.
 */
public enum ZIMConversationType {
    /**
     * PEER, ROOM and GROUP are 0, 1 and 2; codes such as 3 or -5 give UNKNOWN, as -1 does.
     */
    UNKNOWN(-1),
    PEER(0),
    ROOM(1),
    GROUP(2);

    private int value;

    ZIMConversationType(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    public static ZIMConversationType getZIMConversationType(int value) {
        for (ZIMConversationType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
