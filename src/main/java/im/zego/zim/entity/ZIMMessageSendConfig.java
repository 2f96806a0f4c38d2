/*
 * Send options; priority defaults to LOW, while pushConfig starts null.
 */
package im.zego.zim.entity;

import im.zego.zim.enums.ZIMMessagePriority;

public class ZIMMessageSendConfig {
    public ZIMPushConfig pushConfig;
    public ZIMMessagePriority priority = ZIMMessagePriority.LOW;
}
