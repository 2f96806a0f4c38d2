/*
 * Maps integer codes to room event constants and back: each constant keeps its code, value()
 * returns it, and getZIMRoomEvent compares an incoming code against each constant in turn, falling
 * back to UNKNOWN when none matches.
 */
package im.zego.zim.enums;

public enum ZIMRoomEvent {
    UNKNOWN(-1),
    SUCCESS(0),
    NETWORK_INTERRUPTED(1),
    NETWORK_DISCONNECTED(2),
    ROOM_NOT_EXIST(3),
    ACTIVE_CREATE(4),
    CREATE_FAILED(5),
    ACTIVE_ENTER(6),
    ENTER_FAILED(7),
    KICKED_OUT(8);

    /**
     * Numeric code set once by the constructor; value() exposes it for the reverse lookup below.
     */
    private int value;

    ZIMRoomEvent(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    public static ZIMRoomEvent getZIMRoomEvent(int value) {
        try {
            if (SUCCESS.value() == value) {
                return SUCCESS;
            } else if (NETWORK_INTERRUPTED.value() == value) {
                return NETWORK_INTERRUPTED;
            } else if (NETWORK_DISCONNECTED.value() == value) {
                return NETWORK_DISCONNECTED;
            } else if (ROOM_NOT_EXIST.value() == value) {
                return ROOM_NOT_EXIST;
            } else if (ACTIVE_CREATE.value() == value) {
                return ACTIVE_CREATE;
            } else if (CREATE_FAILED.value() == value) {
                return CREATE_FAILED;
            } else if (ACTIVE_ENTER.value() == value) {
                return ACTIVE_ENTER;
            } else if (ENTER_FAILED.value() == value) {
                return ENTER_FAILED;
            } else if (KICKED_OUT.value() == value) {
                return KICKED_OUT;
            } else {
                // Any code outside 0 to 8 lands here, so 42 and -1 both give UNKNOWN; UNKNOWN
                // itself is never compared.
                return UNKNOWN;
            }
        } catch (Exception e) {
            throw new RuntimeException("The enumeration cannot be found");
        }
    }

}
