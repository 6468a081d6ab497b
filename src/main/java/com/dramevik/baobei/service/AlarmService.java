/*
 * Turns a start request carrying a reminder id into a status-bar notification. onStartCommand sets
 * up a builder that plays the default sound and cancels itself when tapped. It then looks up the
 * reminder text through todayremindBean.findText with a new DBHelper and posts the text under the
 * fixed ID. Tapping the notification opens MainActivity. Binding is not supported, since onBind
 * returns null.
 */
package com.dramevik.baobei.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.dramevik.baobei.MainActivity;
import com.dramevik.baobei.dao.DBHelper;
import com.dramevik.baobei.dao.todayremindBean;
import com.dramevik.yuandongbaby.R;

public class AlarmService extends Service {
	private NotificationManager nm;
	private Notification.Builder builder;
	public static final int ID = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		builder = new Notification.Builder(this);
		builder.setDefaults(Notification.DEFAULT_SOUND);
		builder.setAutoCancel(true);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setContentTitle("健康宝贝提醒");
		builder.setWhen(System.currentTimeMillis());

		// A null intent skips the lookup; only the "start" action reads the id extra.
		if (intent != null && intent.getAction().equals("start")) {
			int id = intent.getExtras().getInt("id");
			DBHelper db = new DBHelper(this);
			todayremindBean tb = new todayremindBean();
			Intent noti_intent = new Intent(this, MainActivity.class);
			PendingIntent pi = PendingIntent.getActivity(this, 1, noti_intent, 0);
			builder.setContentIntent(pi);
			String text = tb.findText(db, id);
			// Empty or null text posts nothing, so no blank notification appears.
			if (!("".equals(text)) && text != null) {
				builder.setContentText(text);
				// Reusing ID 0 replaces any notification still shown instead of adding another.
				nm.notify(ID, builder.getNotification());
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
