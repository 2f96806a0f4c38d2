/*
 * Full room record holding only baseInfo, which starts null.
 */
package im.zego.zim.entity;

public class ZIMRoomFullInfo {
    public ZIMRoomInfo baseInfo;
}
