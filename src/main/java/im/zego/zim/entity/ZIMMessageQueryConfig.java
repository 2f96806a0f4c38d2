/*
 * History paging with nextMessage, count and a reverse flag; the example sets only count, to 10.
 */
package im.zego.zim.entity;

public class ZIMMessageQueryConfig {
    public ZIMMessage nextMessage;
    public int count;
    public boolean reverse;
}
