package im.zego.zim.enums;

/**
 * Each constant carries a fixed integer code; getZIMGroupMemberEvent maps codes back,
 * and any code not listed gives UNKNOWN.
 */
public enum ZIMGroupMemberEvent {
    /**
     * JOINED takes 0 here, while in ZIMGroupEvent 0 is CREATED; pass these codes only to
     * getZIMGroupMemberEvent.
     */
    UNKNOWN(-1),
    JOINED(0),
    LEFT(1),
    INVITED(2),
    KICKED_OUT(3);

    private int value;

    ZIMGroupMemberEvent(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    public static ZIMGroupMemberEvent getZIMGroupMemberEvent(int value) {
        for (ZIMGroupMemberEvent item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
