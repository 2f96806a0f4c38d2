package im.zego.zim.enums;

/**
 * Each constant carries a fixed integer code; getZIMMessageDirection maps codes back,
 * and any code not listed gives UNKNOWN.
 */
public enum ZIMMessageDirection {
    /**
     * SEND is 0 and RECEIVE 1; UNKNOWN's -1 comes back for -1 itself and for any unmatched code.
     */
    UNKNOWN(-1),
    SEND(0),
    RECEIVE(1);

    private int value;

    ZIMMessageDirection(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    public static ZIMMessageDirection getZIMMessageDirection(int value) {
        for (ZIMMessageDirection item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
