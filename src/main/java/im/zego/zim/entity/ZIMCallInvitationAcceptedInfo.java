/*
 * Data on an accepted call invitation: the invitee and extendedData.
 */
package im.zego.zim.entity;

public class ZIMCallInvitationAcceptedInfo {
    public String invitee;
    public String extendedData;
}
