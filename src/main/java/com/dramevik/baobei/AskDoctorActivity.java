package com.dramevik.baobei;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.dramevik.baobei.personcenter.LoginActivity;
import com.dramevik.baobei.post.SendAPostActivity;

/**
 * 提问: has no screen of its own. A question is a new forum post, so it opens the forum's post form
 * when logged in, else the login screen (as PostListActivity's post button does), and finishes.
 */
public class AskDoctorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sp = getSharedPreferences("logmes", MODE_PRIVATE);
		boolean islog = sp.getBoolean("islog", false);
		if (islog) {
			Intent i = new Intent(AskDoctorActivity.this, SendAPostActivity.class);
			startActivity(i);
		} else {
			Intent i = new Intent(AskDoctorActivity.this, LoginActivity.class);
			// Tells LoginActivity it was opened from another page.
			i.putExtra("isotherpage", true);
			startActivity(i);
		}
		finish();
	}
}
