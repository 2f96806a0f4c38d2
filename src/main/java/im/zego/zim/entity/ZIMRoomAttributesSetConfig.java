package im.zego.zim.entity;

/**
 * Three boolean flags for setting room attributes, all false by default.
 */
public class ZIMRoomAttributesSetConfig {
    public boolean isForce;
    public boolean isDeleteAfterOwnerLeft;
    public boolean isUpdateOwner;
}
