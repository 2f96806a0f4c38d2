/*
 * Media send callback with an upload progress method, which gets sizes and the uploading message,
 * plus a send-result method.
 */
package im.zego.zim.callback;

import im.zego.zim.entity.ZIMError;
import im.zego.zim.entity.ZIMMediaMessage;
import im.zego.zim.entity.ZIMMessage;

public interface ZIMMediaMessageSentCallback {
    void onMediaUploadingProgress(ZIMMediaMessage message, long currentFileSize, long totalFileSize, ZIMMediaMessage uploadingMessage);

    void onMessageSent(ZIMMessage message, ZIMError error);
}
