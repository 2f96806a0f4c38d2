/*
 * Reports a conversation deletion, naming it by ID and type with an error.
 */
package im.zego.zim.callback;

import im.zego.zim.entity.ZIMError;
import im.zego.zim.enums.ZIMConversationType;

public interface ZIMConversationDeletedCallback {
    void onConversationDeleted(String conversationID, ZIMConversationType conversationType, ZIMError error);
}
