/*
 * Video message built from a local path and a duration, with the type fixed to VIDEO. Only the
 * duration is set here. The first-frame local path and download URL have getters only and stay
 * null unless written by other means.
 */
package im.zego.zim.entity;

import im.zego.zim.enums.ZIMMessageType;

public class ZIMVideoMessage extends ZIMMediaMessage {
    private long videoDuration;
    private String videoFirstFrameLocalPath;
    private String videoFirstFrameDownloadUrl;

    public ZIMVideoMessage(String fileLocalPath, long videoDuration) {
        super(ZIMMessageType.VIDEO, fileLocalPath);
        this.videoDuration = videoDuration;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public String getVideoFirstFrameLocalPath() {
        return videoFirstFrameLocalPath;
    }

    public String getVideoFirstFrameDownloadUrl() {
        return videoFirstFrameDownloadUrl;
    }
}
