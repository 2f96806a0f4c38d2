package im.zego.zim.enums;

/**
 * Each constant carries a fixed integer code; getZIMErrorCode maps codes back,
 * and any code not listed gives FAILED.
 */
public enum ZIMErrorCode {
    SUCCESS(0),
    FAILED(1),
    PARAM_INVALID(2),
    NOT_LOGGED_IN(3),
    ALREADY_LOGGED_IN(4),
    USER_DOES_NOT_EXIST(5),
    FILE_DOES_NOT_EXIST(6),
    CONVERSATION_DOES_NOT_EXIST(7),
    ROOM_ALREADY_EXISTS(8),
    ROOM_DOES_NOT_EXIST(9),
    USER_NOT_IN_ROOM(10),
    GROUP_ALREADY_EXISTS(11),
    GROUP_DOES_NOT_EXIST(12),
    USER_NOT_IN_GROUP(13),
    NO_PERMISSION(14),
    CALL_DOES_NOT_EXIST(15);

    private int value;

    ZIMErrorCode(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    /**
     * Codes 0 to 15 are contiguous; any other code, for example 16, comes back as FAILED, so
     * callers can't tell it apart from a real 1.
     */
    public static ZIMErrorCode getZIMErrorCode(int value) {
        for (ZIMErrorCode item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return FAILED;
    }
}
