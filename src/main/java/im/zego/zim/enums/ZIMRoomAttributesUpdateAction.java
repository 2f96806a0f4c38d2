package im.zego.zim.enums;

/**
 * Each constant carries a fixed integer code; getZIMRoomAttributesUpdateAction maps codes back,
 * and any code not listed gives UNKNOWN.
 */
public enum ZIMRoomAttributesUpdateAction {
    /**
     * Same SET 0 and DELETE 1 numbering as ZIMGroupAttributesUpdateAction, but the lookups are
     * separate and each returns only its own type.
     */
    UNKNOWN(-1),
    SET(0),
    DELETE(1);

    private int value;

    ZIMRoomAttributesUpdateAction(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    public static ZIMRoomAttributesUpdateAction getZIMRoomAttributesUpdateAction(int value) {
        for (ZIMRoomAttributesUpdateAction item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
