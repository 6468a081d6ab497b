/*
 * Keeps the time of the last warned back press, so a second press within 2000 ms finishes the
 * given activity. The first press, or one after a longer gap, shows the toast and restarts the
 * window.
 */
package com.dramevik.baobei.utility;

import android.app.Activity;
import android.widget.Toast;

/**
 * Back on a tab screen (diary, toolbox, more): the first press says how to leave, a second press
 * within two seconds finishes the activity.
 */
public class BackToExit {
	private long exitTime = 0;

	public void press(Activity activity) {
		if (System.currentTimeMillis() - exitTime > 2000) {
			Toast.makeText(activity, "再按一次后退键退出应用程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			activity.finish();
		}
	}
}
