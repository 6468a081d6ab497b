package com.dramevik.baobei.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dramevik.baobei.service.AlarmService;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.dramevik.alarm".equals(intent.getAction())) {
			// Only the "com.dramevik.alarm" action with ischeck true starts the service. A missing
			// alarm extra sends id 0.
			if (intent.getExtras().getBoolean("ischeck")) {
				int id = intent.getExtras().getInt("alarm", 0);
				Intent intentToService = new Intent(context, AlarmService.class);
				intentToService.setAction("start");
				intentToService.putExtra("id", id);
				context.startService(intentToService);
			}

		}
	}

}
