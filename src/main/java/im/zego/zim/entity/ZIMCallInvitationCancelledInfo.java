/*
 * Data on a cancelled call invitation: the inviter and extendedData.
 */
package im.zego.zim.entity;

public class ZIMCallInvitationCancelledInfo {
    public String inviter;
    public String extendedData;
}
