package im.zego.zim.internal.util;

import android.content.Context;

public final class ZIMLogUtil {
    private static Context context;

    /**
     * Keeps the application context, not the one passed in, so no activity is held.
     */
    public static void setContext(Context context) {
        // A null context throws NullPointerException here, and nothing is stored then.
        ZIMLogUtil.context = context.getApplicationContext();
    }
}
