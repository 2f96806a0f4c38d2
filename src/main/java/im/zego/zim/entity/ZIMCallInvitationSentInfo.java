/*
 * Result of sending a call invitation: an int timeout and per-user errorInvitees.
 */
package im.zego.zim.entity;

import java.util.ArrayList;

public class ZIMCallInvitationSentInfo {
    public int timeout;
    public ArrayList<ZIMCallUserInfo> errorInvitees;
}
