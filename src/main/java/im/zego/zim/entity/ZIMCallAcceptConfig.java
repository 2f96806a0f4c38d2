/*
 * Config for accepting a call; it carries one extendedData string.
 */
package im.zego.zim.entity;

public class ZIMCallAcceptConfig {
    public String extendedData;
}
