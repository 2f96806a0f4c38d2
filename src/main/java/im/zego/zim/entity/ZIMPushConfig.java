/*
 * Push notification text: title, content and extendedData strings.
 */
package im.zego.zim.entity;

public class ZIMPushConfig {
    public String title;
    public String content;
    public String extendedData;
}
