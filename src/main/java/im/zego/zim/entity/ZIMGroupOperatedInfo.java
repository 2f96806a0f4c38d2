/*
 * Holds one group member record under operatedUserInfo.
 */
package im.zego.zim.entity;

public class ZIMGroupOperatedInfo {
    public ZIMGroupMemberInfo operatedUserInfo;
}
