/*
 * Paging config for room members; nextFlag here is a String.
 */
package im.zego.zim.entity;

public class ZIMRoomMemberQueryConfig {
    public String nextFlag;
    public int count;
}
