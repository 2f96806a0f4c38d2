/*
 * Has a progress method taking current and total sizes as longs, and a completion method taking an
 * error.
 */
package im.zego.zim.callback;

import im.zego.zim.entity.ZIMError;
import im.zego.zim.entity.ZIMMessage;

public interface ZIMMediaDownloadedCallback {
    void onMediaDownloadingProgress(ZIMMessage message, long currentFileSize, long totalFileSize);

    void onMediaDownloaded(ZIMMessage message, ZIMError error);
}
