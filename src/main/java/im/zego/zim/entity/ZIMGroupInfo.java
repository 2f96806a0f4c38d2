/*
 * Group identity: an ID and a display name, both plain strings.
 */
package im.zego.zim.entity;

public class ZIMGroupInfo {
    public String groupID;
    public String groupName;
}
