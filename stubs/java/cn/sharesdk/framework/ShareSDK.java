// A plain stand-in for the sign-in and share service's ShareSDK entry point, written from the
// app's callers. No service is reached: it hands out stand-in Platforms (one per name, kept for
// the process) that lets the project's sign-in and share code run.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class ShareSDK {
    /** The platform names the app asks for, in the order the share panel lists them. */
    public static final String[] PLATFORM_NAMES = { "SinaWeibo", "QQ" };

    private static final Map<String, Platform> PLATFORMS = new LinkedHashMap<String, Platform>();
    private static boolean started;

    private ShareSDK() {
    }

    public static synchronized void initSDK(Context context) {
        started = true;
    }

    public static synchronized void stopSDK(Context context) {
        started = false;
    }

    public static synchronized boolean isStarted() {
        return started;
    }

    /** The stand-in Platform of that name (the same object each time), or null for another name. */
    public static synchronized Platform getPlatform(String name) {
        Platform p = PLATFORMS.get(name);
        if (p == null && java.util.Arrays.asList(PLATFORM_NAMES).contains(name)) {
            p = new Platform(name);
            PLATFORMS.put(name, p);
        }
        return p;
    }

    public static Platform getPlatform(Context context, String name) {
        return getPlatform(name);
    }

    /**
     * Always the fixed PLATFORM_NAMES list, whereas the library lists the platforms it was
     * configured with.
     */
    public static Platform[] getPlatformList(Context context) {
        Platform[] list = new Platform[PLATFORM_NAMES.length];
        for (int i = 0; i < list.length; i++) {
            list[i] = getPlatform(PLATFORM_NAMES[i]);
        }
        return list;
    }
}
