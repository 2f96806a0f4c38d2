/*
 * Config for rejecting a call; it carries one extendedData string.
 */
package im.zego.zim.entity;

public class ZIMCallRejectConfig {
    public String extendedData;
}
