/*
 * Reports a sent message with its error; the example prints the code.
 */
package im.zego.zim.callback;

import im.zego.zim.entity.ZIMError;
import im.zego.zim.entity.ZIMMessage;

public interface ZIMMessageSentCallback {
    void onMessageSent(ZIMMessage message, ZIMError error);
}
