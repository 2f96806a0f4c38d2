/*
 * A single force flag for deleting room attributes, false by default.
 */
package im.zego.zim.entity;

public class ZIMRoomAttributesDeleteConfig {
    public boolean isForce;
}
