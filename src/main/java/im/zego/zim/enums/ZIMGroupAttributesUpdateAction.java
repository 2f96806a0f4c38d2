package im.zego.zim.enums;

/**
 * Each constant carries a fixed integer code; getZIMGroupAttributesUpdateAction maps codes back,
 * and any code not listed gives UNKNOWN.
 * The bridge tags the set and the deleted part of a group attributes update with SET and DELETE.
 */
public enum ZIMGroupAttributesUpdateAction {
    UNKNOWN(-1),
    /**
     * SET is 0 and DELETE 1; a code the lookup doesn't know becomes UNKNOWN, which is neither, so
     * handlers that switch on SET and DELETE skip it.
     */
    SET(0),
    DELETE(1);

    private int value;

    ZIMGroupAttributesUpdateAction(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    public static ZIMGroupAttributesUpdateAction getZIMGroupAttributesUpdateAction(int value) {
        for (ZIMGroupAttributesUpdateAction item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
