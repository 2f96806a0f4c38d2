package im.zego.zim.enums;

/**
 * Each constant carries a fixed integer code; getZIMGroupState maps codes back,
 * and any code not listed gives UNKNOWN.
 */
public enum ZIMGroupState {
    /**
     * Same QUIT 0 and ENTER 1 codes as ZIMGroupMemberState; a code of 2 or more reads back as
     * UNKNOWN.
     */
    UNKNOWN(-1),
    QUIT(0),
    ENTER(1);

    private int value;

    ZIMGroupState(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    public static ZIMGroupState getZIMGroupState(int value) {
        for (ZIMGroupState item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
