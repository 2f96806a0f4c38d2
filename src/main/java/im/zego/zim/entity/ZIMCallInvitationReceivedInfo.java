/*
 * Data on a received call invitation: the inviter, an int timeout and extendedData.
 */
package im.zego.zim.entity;

public class ZIMCallInvitationReceivedInfo {
    public String inviter;
    public int timeout;
    public String extendedData;
}
