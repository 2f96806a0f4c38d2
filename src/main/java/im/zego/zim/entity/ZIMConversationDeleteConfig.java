/*
 * A single boolean flag that also covers the server conversation; it is false by default.
 */
package im.zego.zim.entity;

public class ZIMConversationDeleteConfig {
    public boolean isAlsoDeleteServerConversation;
}
