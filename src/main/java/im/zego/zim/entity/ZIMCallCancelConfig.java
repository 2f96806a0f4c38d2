/*
 * Config for cancelling a call; it carries one extendedData string.
 */
package im.zego.zim.entity;

public class ZIMCallCancelConfig {
    public String extendedData;
}
