/*
 * Three boolean flags for batch room attribute operations, all false by default.
 */
package im.zego.zim.entity;

public class ZIMRoomAttributesBatchOperationConfig {
    public boolean isForce;
    public boolean isDeleteAfterOwnerLeft;
    public boolean isUpdateOwner;
}
