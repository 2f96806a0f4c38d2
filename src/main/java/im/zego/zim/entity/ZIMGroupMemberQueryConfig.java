/*
 * Paging config for group members: a count and an int nextFlag.
 */
package im.zego.zim.entity;

public class ZIMGroupMemberQueryConfig {
    public int count;
    public int nextFlag;
}
