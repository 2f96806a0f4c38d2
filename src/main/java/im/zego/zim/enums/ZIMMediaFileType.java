package im.zego.zim.enums;

/**
 * Each constant carries a fixed integer code; getZIMMediaFileType maps codes back,
 * and any code not listed gives UNKNOWN.
 */
public enum ZIMMediaFileType {
    /**
     * Codes run from 0 to 3 in declaration order; any other int, such as 4, reads back as UNKNOWN
     * (-1).
     */
    UNKNOWN(-1),
    ORIGINAL_FILE(0),
    LARGE_IMAGE(1),
    THUMBNAIL(2),
    VIDEO_FIRST_FRAME(3);

    private int value;

    ZIMMediaFileType(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    public static ZIMMediaFileType getZIMMediaFileType(int value) {
        for (ZIMMediaFileType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
