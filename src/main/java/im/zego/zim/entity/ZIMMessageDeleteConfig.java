/*
 * A single boolean flag that also covers server messages; it is false by default.
 */
package im.zego.zim.entity;

public class ZIMMessageDeleteConfig {
    public boolean isAlsoDeleteServerMessage;
}
