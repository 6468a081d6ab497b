package com.dramevik.baobei;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dramevik.baobei.dao.DBHelper;
import com.dramevik.baobei.dao.DiaryAllDao;
import com.dramevik.baobei.dao.recordBean;
import com.dramevik.baobei.utility.BackToExit;
import com.dramevik.yuandongbaby.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 成长日记 (MainActivity tab 2): one month of days. Days with a diary are green, days with only a
 * height/weight record orange; a tap on a day offers writing, recording and, for a marked day,
 * viewing and reading. Refreshes on the "com.example.diary" broadcast.
 */
public class DiaryActivity extends Activity {
	private TextView btn_menu, tv_month;
	private Button btn_prev, btn_next;
	private GridView gridview;
	private DayAdapter adapter;

	private DBHelper db = null;
	private recordBean rb = null;
	/** date (yyyy-MM-dd) to its record; rows with neither flag set are ignored when marking. */
	private Map<String, DiaryAllDao> map = new HashMap<String, DiaryAllDao>();
	/** First day of the month shown. */
	private Calendar month = Calendar.getInstance();
	private DiaryReceiver mReceiver;
	private final BackToExit backToExit = new BackToExit();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diary);
		month.set(Calendar.DAY_OF_MONTH, 1);
		db = new DBHelper(this);
		rb = recordBean.getInstance();
		findViews();
		setListeners();
		adapter = new DayAdapter();
		gridview.setAdapter(adapter);
		refresh();
		mReceiver = new DiaryReceiver();
		registerReceiver(mReceiver, new IntentFilter("com.example.diary"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void findViews() {
		btn_menu = (TextView) findViewById(R.id.main_menu);
		tv_month = (TextView) findViewById(R.id.diary_month);
		btn_prev = (Button) findViewById(R.id.diary_prev);
		btn_next = (Button) findViewById(R.id.diary_next);
		gridview = (GridView) findViewById(R.id.diary_grid);
	}

	private void setListeners() {
		btn_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.mainActivity.showMenu();
			}
		});
		btn_prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				month.add(Calendar.MONTH, -1);
				refresh();
			}
		});
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				month.add(Calendar.MONTH, 1);
				refresh();
			}
		});
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int day = adapter.getDay(position);
				if (day > 0) {
					showDayMenu(dateOf(day));
				}
			}
		});
	}

	/** Reloads the records and redraws the month. */
	private void refresh() {
		map = rb.findAllDiary(db);
		tv_month.setText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
		adapter.notifyDataSetChanged();
	}

	/** Zero-padded yyyy-MM-dd of a day of the month shown. */
	private String dateOf(int day) {
		return String.format(Locale.US, "%04d-%02d-%02d", month.get(Calendar.YEAR),
				month.get(Calendar.MONTH) + 1, day);
	}

	private void showDayMenu(final String date) {
		DiaryAllDao dao = map.get(date);
		final boolean isdiary = dao != null && dao.getIsdiary() == 1;
		boolean marked = isdiary || (dao != null && dao.getIshw() == 1);
		final List<String> items = new ArrayList<String>();
		items.add("写日记");
		items.add("身高体重");
		if (marked) {
			items.add("查看当天记录");
		}
		if (isdiary) {
			items.add("阅读日记");
		}
		// A tab activity has MainActivity as parent; the dialog is built on it.
		Context ctx = getParent() != null ? getParent() : this;
		new AlertDialog.Builder(ctx)
				.setTitle(date)
				.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String item = items.get(which);
						Class<?> cls;
						if (item.equals("写日记")) {
							cls = DiaryRecordActivity.class;
						} else if (item.equals("身高体重")) {
							cls = DiaryHwActivity.class;
						} else if (item.equals("查看当天记录")) {
							cls = DiaryAllActivity.class;
						} else {
							cls = DiaryReadActivity.class;
						}
						Intent i = new Intent(DiaryActivity.this, cls);
						i.putExtra("date", date);
						startActivity(i);
					}
				}).show();
	}

	class DayAdapter extends BaseAdapter {
		/** Blank cells before day 1 (the week starts on Sunday). */
		private int offset() {
			return month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		}

		/** Day of the month at a position, 0 for a blank cell. */
		int getDay(int position) {
			int day = position - offset() + 1;
			return day >= 1 && day <= month.getActualMaximum(Calendar.DAY_OF_MONTH) ? day : 0;
		}

		@Override
		public int getCount() {
			return offset() + month.getActualMaximum(Calendar.DAY_OF_MONTH);
		}

		@Override
		public Object getItem(int position) {
			return getDay(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			return getDay(position) > 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = (TextView) convertView;
			if (tv == null) {
				tv = new TextView(DiaryActivity.this);
				tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(15);
				tv.setLines(3); // every cell has room for the day, 日记 and 身高
			}
			int day = getDay(position);
			if (day == 0) {
				tv.setText("");
				tv.setBackgroundColor(Color.TRANSPARENT);
				return tv;
			}
			String date = dateOf(day);
			DiaryAllDao dao = map.get(date);
			boolean isdiary = dao != null && dao.getIsdiary() == 1;
			boolean ishw = dao != null && dao.getIshw() == 1;
			String mark = isdiary && ishw ? "\n日记\n身高" : isdiary ? "\n日记" : ishw ? "\n身高" : "";
			tv.setText(day + mark);
			if (isdiary) {
				tv.setBackgroundColor(Color.parseColor("#A5D6A7"));
			} else if (ishw) {
				tv.setBackgroundColor(Color.parseColor("#FFCC80"));
			} else {
				tv.setBackgroundColor(Color.WHITE);
			}
			Calendar today = Calendar.getInstance();
			boolean istoday = today.get(Calendar.YEAR) == month.get(Calendar.YEAR)
					&& today.get(Calendar.MONTH) == month.get(Calendar.MONTH)
					&& today.get(Calendar.DAY_OF_MONTH) == day;
			tv.setTextColor(istoday ? Color.parseColor("#D32F2F") : Color.parseColor("#222222"));
			return tv;
		}
	}

	class DiaryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	}

	@Override
	protected void onResume() {
		StatService.onPageStart(this, "成长日记");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "成长日记");
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToExit.press(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
