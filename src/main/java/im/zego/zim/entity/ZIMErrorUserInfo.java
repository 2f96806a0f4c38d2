/*
 * Names a user by ID together with an int reason.
 */
package im.zego.zim.entity;

public class ZIMErrorUserInfo {
    public String userID;
    public int reason;
}
