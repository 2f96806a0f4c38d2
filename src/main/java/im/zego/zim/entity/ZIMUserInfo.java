/*
 * User identity: ID and display name; the example sets the name to the upper-cased ID.
 */
package im.zego.zim.entity;

public class ZIMUserInfo {
    public String userID;
    public String userName;
}
