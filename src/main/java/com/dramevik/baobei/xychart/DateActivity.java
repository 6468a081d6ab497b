/*
 * Lets the user pick a child's birthday and checks it against today's date before going on to
 * DevelopmentrecordActivity. The sex value comes in from the launching intent and is passed on
 * unchanged, together with the chosen year, month and day, and then this screen finishes.
 * findViews has to run before setLiteners, because the listeners are attached to the views it
 * looks up.
 */
package com.dramevik.baobei.xychart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import com.dramevik.yuandongbaby.R;

import java.util.Calendar;

public class DateActivity extends Activity {

	private Button btn1,btn2;
	private Button btn_back;
	private DatePicker datpic;
	
	private String sex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_date);
		
		Intent i = getIntent();
		// This value may be null if the caller did not supply it. It is forwarded exactly as
		// received.
		sex = i.getStringExtra("sex");
		
		findViews();
		setLiteners();
	}

	private void setLiteners() {
		btn1.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				int year = datpic.getYear();
				int day = datpic.getDayOfMonth();
				// DatePicker months are 0-based, like Calendar.MONTH, so the two are compared
				// directly and the 0-based month is what gets sent on.
				int mouth = datpic.getMonth();
				final Calendar cal = Calendar.getInstance();
				// Only dates from 17 years back, to the day, up to today pass. Earlier days in that
				// year and later days in the current year are rejected below.
				if ((year > cal.get(Calendar.YEAR)) ||(year < (cal.get(Calendar.YEAR)-17))){
					Toast.makeText(DateActivity.this, "请输入正确的生日", Toast.LENGTH_SHORT).show();
				}else if ((year == (cal.get(Calendar.YEAR)-17))&&((mouth < cal.get(Calendar.MONTH))||((mouth == cal.get(Calendar.MONTH))&&(day < cal.get(Calendar.DAY_OF_MONTH))))){
					Toast.makeText(DateActivity.this, "请输入正确的生日", Toast.LENGTH_SHORT).show();
				}else if ((year == cal.get(Calendar.YEAR))&&(mouth > cal.get(Calendar.MONTH))){
					Toast.makeText(DateActivity.this, "请输入正确的生日", Toast.LENGTH_SHORT).show();
				}else if ((year==cal.get(Calendar.YEAR))&&(mouth==cal.get(Calendar.MONTH))&&(day>cal.get(Calendar.DAY_OF_MONTH))) {
					Toast.makeText(DateActivity.this, "请输入正确的生日", Toast.LENGTH_SHORT).show();
				}else {
					Intent i = new Intent(DateActivity.this, DevelopmentrecordActivity.class);
					i.putExtra("sex", sex);
					i.putExtra("year", year);
					i.putExtra("mouth", mouth);
					i.putExtra("day", day);
					startActivity(i);
					// Finishing removes this picker from the back stack, so going back from the
					// record screen does not return here.
					finish();
				}
			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void findViews() {
		btn1 = (Button) findViewById(R.id.date_btn_1);
		btn2 = (Button) findViewById(R.id.date_btn_2);
		datpic = (DatePicker) findViewById(R.id.date_picker);
		btn_back = (Button) findViewById(R.id.title_back);
	}
}
