/*
 * Options for sending a call invitation: an int timeout and extendedData.
 */
package im.zego.zim.entity;

public class ZIMCallInviteConfig {
    public int timeout;
    public String extendedData;
}
