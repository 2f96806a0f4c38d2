/*
 * Reports the outcome of a log upload; only an error is passed.
 */
package im.zego.zim.callback;

import im.zego.zim.entity.ZIMError;

public interface ZIMLogUploadedCallback {
    void onLogUploaded(ZIMError error);
}
