package im.zego.zim.enums;

/**
 * Each constant carries a fixed integer code; getZIMGroupEvent maps codes back,
 * and any code not listed gives UNKNOWN.
 */
public enum ZIMGroupEvent {
    /**
     * The numbering differs from ZIMGroupMemberEvent: JOINED is 1 here but 0 there, so codes must
     * not cross between the two lookups.
     */
    UNKNOWN(-1),
    CREATED(0),
    JOINED(1),
    LEFT(2),
    INVITED(3),
    KICKED_OUT(4),
    DISMISSED(5);

    private int value;

    ZIMGroupEvent(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    public static ZIMGroupEvent getZIMGroupEvent(int value) {
        for (ZIMGroupEvent item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
