/*
 * Paging config for conversation lists: nextConversation and a count.
 */
package im.zego.zim.entity;

public class ZIMConversationQueryConfig {
    public ZIMConversation nextConversation;
    public int count;
}
