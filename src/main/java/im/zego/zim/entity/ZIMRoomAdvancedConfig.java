/*
 * Room extras: a string attribute map and an int roomDestroyDelayTime.
 */
package im.zego.zim.entity;

import java.util.HashMap;

public class ZIMRoomAdvancedConfig {
    public HashMap<String, String> roomAttributes;
    public int roomDestroyDelayTime;
}
