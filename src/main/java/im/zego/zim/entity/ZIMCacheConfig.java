/*
 * Configuration holding one public field, the cache path, as a string.
 */
package im.zego.zim.entity;

public class ZIMCacheConfig {
    public String cachePath;
}
