package im.zego.zim.enums;

/**
 * Each constant carries a fixed integer code; getZIMMessageSentStatus maps codes back,
 * and any code not listed gives UNKNOWN.
 */
public enum ZIMMessageSentStatus {
    /**
     * SUCCESS here is 1 while ZIMErrorCode.SUCCESS is 0; the two enums' codes don't mix.
     */
    UNKNOWN(-1),
    SENDING(0),
    SUCCESS(1),
    FAILED(2);

    private int value;

    ZIMMessageSentStatus(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    public static ZIMMessageSentStatus getZIMMessageSentStatus(int value) {
        for (ZIMMessageSentStatus item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
