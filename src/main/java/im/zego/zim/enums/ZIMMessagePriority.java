package im.zego.zim.enums;

/**
 * Each constant carries a fixed integer code; getZIMMessagePriority maps codes back,
 * and any code not listed gives UNKNOWN.
 */
public enum ZIMMessagePriority {
    /**
     * Codes rise with priority, LOW 0 to HIGH 2, but ordinal() is one higher because UNKNOWN is
     * declared first; use value().
     */
    UNKNOWN(-1),
    LOW(0),
    MEDIUM(1),
    HIGH(2);

    private int value;

    ZIMMessagePriority(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    public static ZIMMessagePriority getZIMMessagePriority(int value) {
        for (ZIMMessagePriority item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
