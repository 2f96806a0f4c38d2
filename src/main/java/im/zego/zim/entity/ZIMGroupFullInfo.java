/*
 * Full group record with base info, notice, attributes and notification status; unlike in
 * ZIMGroup, baseInfo starts null here.
 */
package im.zego.zim.entity;

import im.zego.zim.enums.ZIMGroupMessageNotificationStatus;
import java.util.HashMap;

public class ZIMGroupFullInfo {
    public ZIMGroupInfo baseInfo;
    public String groupNotice;
    public HashMap<String, String> groupAttributes;
    public ZIMGroupMessageNotificationStatus notificationStatus;
}
