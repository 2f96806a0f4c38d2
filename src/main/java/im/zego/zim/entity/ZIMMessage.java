package im.zego.zim.entity;

import im.zego.zim.enums.ZIMConversationType;
import im.zego.zim.enums.ZIMMessageDirection;
import im.zego.zim.enums.ZIMMessageSentStatus;
import im.zego.zim.enums.ZIMMessageType;

/**
 * Base of every message. The engine fills these fields when a message is sent or received; the
 * bridge writes them by reflection, so their names and types must stay as they are.
 */
public class ZIMMessage {
    /**
     * Fixed by the subclass constructor; there is no setter, so a message never changes its type.
     */
    private ZIMMessageType type;
    /**
     * messageID and localMessageID are two separate values; both stay 0 until the engine fills
     * them.
     */
    private long messageID;
    private long localMessageID;
    private String senderUserID;
    private String conversationID;
    private ZIMConversationType conversationType;
    /**
     * direction tells sent from received; the example prints it for each message.
     */
    private ZIMMessageDirection direction;
    private ZIMMessageSentStatus sentStatus;
    private long timestamp;
    private long conversationSeq;
    private long orderKey;

    /**
     * Sets only the type; every other field stays 0 or null until the engine writes it.
     */
    public ZIMMessage(ZIMMessageType type) {
        this.type = type;
    }

    public ZIMMessageType getType() {
        return type;
    }

    public long getMessageID() {
        return messageID;
    }

    public long getLocalMessageID() {
        return localMessageID;
    }

    public String getSenderUserID() {
        return senderUserID;
    }

    public String getConversationID() {
        return conversationID;
    }

    public ZIMConversationType getConversationType() {
        return conversationType;
    }

    public ZIMMessageDirection getDirection() {
        return direction;
    }

    public ZIMMessageSentStatus getSentStatus() {
        return sentStatus;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getConversationSeq() {
        return conversationSeq;
    }

    public long getOrderKey() {
        return orderKey;
    }
}
