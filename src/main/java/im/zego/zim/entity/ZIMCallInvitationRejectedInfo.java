/*
 * Data on a rejected call invitation: the invitee and extendedData.
 */
package im.zego.zim.entity;

public class ZIMCallInvitationRejectedInfo {
    public String invitee;
    public String extendedData;
}
