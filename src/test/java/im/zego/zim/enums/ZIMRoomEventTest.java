/*
 * Checks that every ZIMRoomEvent survives value() and getZIMRoomEvent, that codes 9 and -2 give
 * UNKNOWN, and that ZIMMessageType -1 gives UNKNOWN without throwing.
 */
package im.zego.zim.enums;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ZIMRoomEventTest {

    @Test
    public void eachCodeMapsBackAndUnlistedCodesGiveUnknown() {
        for (ZIMRoomEvent event : ZIMRoomEvent.values()) {
            assertEquals(event, ZIMRoomEvent.getZIMRoomEvent(event.value()));
        }
        assertEquals(ZIMRoomEvent.UNKNOWN, ZIMRoomEvent.getZIMRoomEvent(9));
        assertEquals(ZIMRoomEvent.UNKNOWN, ZIMRoomEvent.getZIMRoomEvent(-2));
    }

    @Test
    public void messageTypeMinusOneDoesNotThrow() {
        assertEquals(ZIMMessageType.UNKNOWN, ZIMMessageType.getZIMMessageType(-1));
    }
}
