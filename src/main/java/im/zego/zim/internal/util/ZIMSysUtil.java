/*
 * Builds device description strings from Android Build fields, replacing every comma with a period
 * in the result.
 */
package im.zego.zim.internal.util;

import android.os.Build;

public final class ZIMSysUtil {

    /**
     * Get system info
     *
     * @return String
     */
    public static String getOsInfo() {

        StringBuilder oriInfo = new StringBuilder();
        // Joins manufacturer, OS release, model and API level with colons, for example
        // Maker:13:Model:33.
        oriInfo.append(Build.MANUFACTURER).append(":").append(Build.VERSION.RELEASE).append(":").append(Build.MODEL).append(":").append(Build.VERSION.SDK_INT);
        return oriInfo.toString().replaceAll(",", ".");
    }

    public static String getVersion() {
        return Build.VERSION.RELEASE.replaceAll(",", ".");
    }
}
