/*
 * Public fields for one conversation: ID, name, type, unread count, orderKey, last message and
 * notification status, all freely mutable.
 */
package im.zego.zim.entity;

import im.zego.zim.enums.ZIMConversationNotificationStatus;
import im.zego.zim.enums.ZIMConversationType;

public class ZIMConversation {
    public String conversationID;
    public String conversationName;
    public ZIMConversationType type;
    public int unreadMessageCount;
    public long orderKey;
    public ZIMMessage lastMessage;
    public ZIMConversationNotificationStatus notificationStatus;
}
