/*
 * Room identity: an ID string and a name string.
 */
package im.zego.zim.entity;

public class ZIMRoomInfo {
    public String roomID;
    public String roomName;
}
