package im.zego.zim.enums;

/**
 * Each constant carries a fixed integer code; getZIMMessageType maps codes back,
 * and any code not listed gives UNKNOWN.
 * A message type of -1 in the engine's JSON means "no message"; it has no constant and maps to
 * UNKNOWN here, so the parsers check for -1 themselves.
 */
public enum ZIMMessageType {
    /**
     * Unlike the other enums, UNKNOWN is 0 here, so ordinal() and value() agree for every
     * constant, and -1 has no constant.
     */
    UNKNOWN(0),
    TEXT(1),
    COMMAND(2),
    BARRAGE(3),
    IMAGE(4),
    FILE(5),
    AUDIO(6),
    VIDEO(7);

    private int value;

    ZIMMessageType(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    public static ZIMMessageType getZIMMessageType(int value) {
        for (ZIMMessageType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
