package im.zego.zim.entity;

import im.zego.zim.enums.ZIMMessageType;

/**
 * A message that carries a file. It is made from a local file; the engine fills the rest after the
 * upload, and the bridge writes the private fields by reflection.
 */
public class ZIMMediaMessage extends ZIMMessage {
    private String fileLocalPath;
    private String fileDownloadUrl;
    private String fileUID;
    private String fileName;
    private int fileSize;

    /**
     * The local path is the only media field set here, and it has no setter afterwards.
     */
    public ZIMMediaMessage(ZIMMessageType type, String fileLocalPath) {
        super(type);
        this.fileLocalPath = fileLocalPath;
    }

    public String getFileLocalPath() {
        return fileLocalPath;
    }

    public String getFileDownloadUrl() {
        return fileDownloadUrl;
    }

    /**
     * The download URL is the only media field with a public setter.
     */
    public void setFileDownloadUrl(String fileDownloadUrl) {
        this.fileDownloadUrl = fileDownloadUrl;
    }

    public String getFileUID() {
        return fileUID;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * The size is an int, while ZIMLogConfig.logSize is a long.
     */
    public int getFileSize() {
        return fileSize;
    }
}
