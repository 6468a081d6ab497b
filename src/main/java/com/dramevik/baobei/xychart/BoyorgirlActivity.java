/*
 * Wires the layout's buttons in onCreate after findViews, which must run first because
 * setListeners uses the fields it fills. Both choice buttons share toDate and differ only in the
 * extra's value, and the title bar's back button just finishes.
 */
package com.dramevik.baobei.xychart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dramevik.yuandongbaby.R;

/**
 * First step of the growth record: boy or girl. The choice goes to DateActivity as "sex" ("boy" or
 * "girl"); this screen finishes so Back from the birthday returns to the chart.
 */
public class BoyorgirlActivity extends Activity {
	private Button btn_boy, btn_girl, btn_back, btn_right;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boyorgirl);
		findViews();
		setListeners();
	}

	private void setListeners() {
		btn_boy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toDate("boy");
			}
		});
		btn_girl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toDate("girl");
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void toDate(String sex) {
		Intent i = new Intent(BoyorgirlActivity.this, DateActivity.class);
		i.putExtra("sex", sex);
		startActivity(i);
		finish();
	}

	private void findViews() {
		btn_boy = (Button) findViewById(R.id.boyorgirl_boy);
		btn_girl = (Button) findViewById(R.id.boyorgirl_girl);
		btn_back = (Button) findViewById(R.id.title_back);
		btn_right = (Button) findViewById(R.id.title_right);
		// The shared title bar's right button has no use on this screen, so it is hidden.
		btn_right.setVisibility(View.GONE);
		title = (TextView) findViewById(R.id.distext_title);
		title.setText("宝宝性别");
	}
}
