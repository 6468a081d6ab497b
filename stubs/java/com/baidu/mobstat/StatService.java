// A plain stand-in for the page statistics service's StatService, written from the app's
// callers: the calls are accepted and nothing is recorded or sent.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
    private StatService() {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }
}
