package im.zego.zim.enums;

/**
 * Each constant carries a fixed integer code; getZIMGroupMemberState maps codes back,
 * and any code not listed gives UNKNOWN.
 */
public enum ZIMGroupMemberState {
    /**
     * QUIT is 0 and ENTER 1, the same codes as ZIMGroupState, though the two enums are separate
     * types.
     */
    UNKNOWN(-1),
    QUIT(0),
    ENTER(1);

    private int value;

    ZIMGroupMemberState(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    public static ZIMGroupMemberState getZIMGroupMemberState(int value) {
        for (ZIMGroupMemberState item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
