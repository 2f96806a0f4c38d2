/*
 * Pairs a call participant's user ID with a ZIMCallUserState value.
 */
package im.zego.zim.entity;

import im.zego.zim.enums.ZIMCallUserState;

public class ZIMCallUserInfo {
    public String userID;
    public ZIMCallUserState state;
}
