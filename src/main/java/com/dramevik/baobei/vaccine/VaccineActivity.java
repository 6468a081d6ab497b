/*
 * Shows twelve clickable vaccine entries and opens VaccineDescribeActivity for the one tapped,
 * passing a vaccine name as the "title" extra. onCreate inflates the layout, then findViews binds
 * the views and setListeners attaches one shared click listener that dispatches on the view id.
 * The views must be bound before listeners are attached, or setListeners would dereference null
 * fields. onResume and onPause report page start and end to StatService under one page name, and
 * the back button finishes the activity.
 */
package com.dramevik.baobei.vaccine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dramevik.yuandongbaby.R;

/**
 * 疫苗界面
 * 
 * 
 */
public class VaccineActivity extends Activity {
	/**
	 * 点击进入2级界面对应的TextView
	 */
	private TextView tv1;
	/**
	 * tv2 to tv12 are bound in findViews to vacc_tv2 through vacc_tv12, and all of them use the
	 * same onclicklistener.
	 */
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	private TextView tv5;
	private TextView tv6;
	private TextView tv7;
	private TextView tv8;
	private TextView tv9;
	private TextView tv10;
	private TextView tv11;
	private TextView tv12;

	private Button btn_back;

	/**
	 * Every click branch reuses this field for its Intent, so it only ever holds the most recent
	 * launch.
	 */
	private Intent i;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vaccine);
		// Binding has to come first, because setListeners calls setOnClickListener on these
		// fields.
		findViews();
		setListeners();
	}

	// 百度统计
	@Override
	protected void onResume() {
		// The page name must match the one passed to onPageEnd so that StatService pairs the start
		// and end of the visit.
		StatService.onPageStart(this, "疫苗页面");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "疫苗页面");
		super.onPause();
	}

	private void setListeners() {
		tv1.setOnClickListener(onclicklistener);
		tv2.setOnClickListener(onclicklistener);
		tv3.setOnClickListener(onclicklistener);
		tv4.setOnClickListener(onclicklistener);
		tv5.setOnClickListener(onclicklistener);
		tv6.setOnClickListener(onclicklistener);
		tv7.setOnClickListener(onclicklistener);
		tv8.setOnClickListener(onclicklistener);
		tv9.setOnClickListener(onclicklistener);
		tv10.setOnClickListener(onclicklistener);
		tv11.setOnClickListener(onclicklistener);
		tv12.setOnClickListener(onclicklistener);

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				VaccineActivity.this.finish();
			}
		});
	}

	/**
	 * Maps each entry's id to a vaccine name, and several ids share a name: vacc_tv1, vacc_tv4 and
	 * vacc_tv10 all send the same title, so they open the same detail page and comment thread. A
	 * view id not listed in the switch does nothing.
	 */
	View.OnClickListener onclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.vacc_tv1:
				i = new Intent(VaccineActivity.this,
						VaccineDescribeActivity.class);
				// VaccineDescribeActivity compares this exact string to choose its asset text and
				// comment id. A name it does not recognise gives id 0 and an empty description.
				i.putExtra("title", "乙肝疫苗");
				startActivity(i);
				break;
			case R.id.vacc_tv2:
				i = new Intent(VaccineActivity.this,
						VaccineDescribeActivity.class);
				i.putExtra("title", "卡介苗");
				startActivity(i);
				break;
			case R.id.vacc_tv3:
				i = new Intent(VaccineActivity.this,
						VaccineDescribeActivity.class);
				i.putExtra("title", "小儿麻痹疫苗");
				startActivity(i);
				break;
			case R.id.vacc_tv4:
				i = new Intent(VaccineActivity.this,
						VaccineDescribeActivity.class);
				i.putExtra("title", "乙肝疫苗");
				startActivity(i);
				break;
			case R.id.vacc_tv5:
				i = new Intent(VaccineActivity.this,
						VaccineDescribeActivity.class);
				i.putExtra("title", "小儿麻痹疫苗");
				startActivity(i);
				break;
			case R.id.vacc_tv6:
				i = new Intent(VaccineActivity.this,
						VaccineDescribeActivity.class);
				i.putExtra("title", "百白破疫苗");
				startActivity(i);
				break;
			case R.id.vacc_tv7:
				i = new Intent(VaccineActivity.this,
						VaccineDescribeActivity.class);
				i.putExtra("title", "小儿麻痹疫苗");
				startActivity(i);
				break;
			case R.id.vacc_tv8:
				i = new Intent(VaccineActivity.this,
						VaccineDescribeActivity.class);
				i.putExtra("title", "百白破疫苗");
				startActivity(i);
				break;
			case R.id.vacc_tv9:
				i = new Intent(VaccineActivity.this,
						VaccineDescribeActivity.class);
				i.putExtra("title", "百白破疫苗");
				startActivity(i);
				break;
			case R.id.vacc_tv10:
				i = new Intent(VaccineActivity.this,
						VaccineDescribeActivity.class);
				i.putExtra("title", "乙肝疫苗");
				startActivity(i);
				break;
			case R.id.vacc_tv11:
				i = new Intent(VaccineActivity.this,
						VaccineDescribeActivity.class);
				i.putExtra("title", "流脑疫苗");
				startActivity(i);
				break;
			case R.id.vacc_tv12:
				i = new Intent(VaccineActivity.this,
						VaccineDescribeActivity.class);
				i.putExtra("title", "流脑疫苗");
				startActivity(i);
				break;
			}

		}
	};

	private void findViews() {
		tv1 = (TextView) findViewById(R.id.vacc_tv1);
		tv2 = (TextView) findViewById(R.id.vacc_tv2);
		tv3 = (TextView) findViewById(R.id.vacc_tv3);
		tv4 = (TextView) findViewById(R.id.vacc_tv4);
		tv5 = (TextView) findViewById(R.id.vacc_tv5);
		tv6 = (TextView) findViewById(R.id.vacc_tv6);
		tv7 = (TextView) findViewById(R.id.vacc_tv7);
		tv8 = (TextView) findViewById(R.id.vacc_tv8);
		tv9 = (TextView) findViewById(R.id.vacc_tv9);
		tv10 = (TextView) findViewById(R.id.vacc_tv10);
		tv11 = (TextView) findViewById(R.id.vacc_tv11);
		tv12 = (TextView) findViewById(R.id.vacc_tv12);

		// The back button uses the shared title_back id, which the detail screen also uses.
		btn_back = (Button) findViewById(R.id.title_back);
	}

}
