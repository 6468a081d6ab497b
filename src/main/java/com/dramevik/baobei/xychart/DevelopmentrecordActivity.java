/*
 * Shows a child's growth records and adds or deletes them. The sex and birth date come from the
 * launching intent, or from the "devrec_share" preferences when no sex extra is given. Records
 * load from the database into the list. Adding and deleting start dialogs, and those dialogs
 * report back through local broadcasts on the "com.example.HighandWigthDialog" action. The
 * receiver runs the database change, then broadcasts "isChange" to "com.example.XychartActivity"
 * and finishes the activity. A new record gets its chart x position from the child's age in days,
 * and its height and weight ratings from interpolated reference curves.
 */
package com.dramevik.baobei.xychart;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dramevik.baobei.adapter.DevelopmentrecordAdapter;
import com.dramevik.baobei.dao.DBHelper;
import com.dramevik.baobei.dao.devrecBean;
import com.dramevik.yuandongbaby.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 发育记录页面
 */
public class DevelopmentrecordActivity extends Activity{

	private ImageView sex;
	private RelativeLayout relative;
	private TextView birthday,addRecord;
	private ListView listview;
	private Button btn_back;

	private String s_sex;
	
	private Date today;
	/**
	 * mouth holds the one-based month, which is the form shown on screen and written to
	 * preferences.
	 */
	private int year,mouth,day;

	private String high,weight;
	
	private DevelopmentrecordBroadcast mReceiver;
	private IntentFilter intentFilter;
	private DevelopmentrecordAdapter adpter;
	/**
	 * Rows as loaded from the database; positions here match listview positions, which lets the
	 * receiver find the record for item.
	 */
	private List<Developmentrecord> list;
	/**
	 * Position of the last long-pressed row; it is read only when the delete-one broadcast (key 1)
	 * arrives.
	 */
	private int item;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_develpmentrecord);
		s_sex=getIntent().getStringExtra("sex");
		year=getIntent().getIntExtra("year", 0);
		// The intent carries a zero-based month, so 1 is added here. Values restored in setTitles
		// are already one-based and are not shifted.
		mouth=getIntent().getIntExtra("mouth", 0)+1;
		day=getIntent().getIntExtra("day", 0);
		
		findViews();
		setTitles();
		setListener();
		setAdapter();
		
		mReceiver=new DevelopmentrecordBroadcast();
		intentFilter = new IntentFilter("com.example.HighandWigthDialog");
		
	}
	@Override
	protected void onPause() {
		// The receiver is registered only between onResume and onPause, so dialog results reach it
		// only while this activity is in the foreground.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
		super.onPause();
	}
	@Override
	protected void onResume() {
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
		super.onResume();
	}
	private void setAdapter() {
		DBHelper db = new DBHelper(getApplicationContext());
		devrecBean deb = new devrecBean();
		list = deb.findList(db);
		adpter=new DevelopmentrecordAdapter(this, list);
		listview.setAdapter(adpter);
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is saved before the dialog opens because the confirmation arrives
				// later, as a broadcast.
				item=position;
				DelDialog dialog=new DelDialog(DevelopmentrecordActivity.this, "确定要删除此条记录吗?");
				dialog.show();
				return false;
			}
		});
		
		
	}
	/**
	 * Must run after findViews because it writes to sex and birthday.
	 */
	private void setTitles() {
		// 获取选择性别和出生年月日，然后进行显示
		if(s_sex==null){
			//如果是从恢复状态进来的，就从share中取数据
			SharedPreferences userInfo = this.getSharedPreferences(
					"devrec_share", Context.MODE_PRIVATE);
			s_sex = userInfo.getString("sex","");
			// Expects "year-month-day", the format the receiver saves when a record is added. If
			// the key is missing, the split yields one element and birth[1] fails.
			String[] birth = userInfo.getString("birthday","").split("-");
			year=Integer.parseInt(birth[0]);
			mouth=Integer.parseInt(birth[1]);
			day=Integer.parseInt(birth[2]);
			
		}
		// A value other than "boy" or "girl", such as the empty default, leaves the image
		// background unchanged.
		if(s_sex.equals("boy")){
			sex.setBackgroundResource(R.drawable.xychar_boy);
		}else if(s_sex.equals("girl")){
			sex.setBackgroundResource(R.drawable.xychar_girl);
		}
		birthday.setText(year+"-"+mouth+"-"+day);
		
	}
	private void setListener() {
		addRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HighandWigthDialog hwdialog=new HighandWigthDialog(DevelopmentrecordActivity.this);
				hwdialog.show();
			}
		});
		//长按relative，删除所有
		relative.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				DelDialog dialog=new DelDialog(DevelopmentrecordActivity.this, "确定要删除全部记录吗?");
				dialog.show();
				return false;
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DevelopmentrecordActivity.this.finish();
			}
		});
		
	}
	private void findViews() {
		
		addRecord=(TextView) findViewById(R.id.devrec_title_tv);
		birthday=(TextView) findViewById(R.id.devrec_tv);
		sex=(ImageView) findViewById(R.id.devrec_img);
		listview=(ListView) findViewById(R.id.devrec_listview);
		relative=(RelativeLayout) findViewById(R.id.devrec_relative);
		btn_back=(Button) findViewById(R.id.title_back);
		
	}
	/**
	 * 根据身高和横坐标获取身高的评价
	 * @param high
	 * @param xzhou
	 * @return
	 */
	public String getHighStandard(String high,double xzhou) {
		double myhigh = Double.parseDouble(high);
		// xzhoumore is the fractional part of xzhou and xzhou1 is its ceiling, so the two
		// reference points used are indexes xzhou1-1 and xzhou1. A zero fraction would make the
		// divisions below divide by zero, which is why the receiver never passes a whole number.
		double xzhoumore = xzhou - (int) xzhou;
		int xzhou1 = (int) xzhou;
		if (xzhou - xzhou1 != 0) {
			xzhou1++;
		}
		double folahigh_2, folahigh_2_1, folahigh_1, folahigh_1_1, folahigh1, folahigh1_1, folahigh2, folahigh2_1;
		if (s_sex.equals("boy")) {
			folahigh_2 = XYChartData.getManChildHigh(-2)[xzhou1];
			folahigh_2_1 = XYChartData.getManChildHigh(-2)[xzhou1 - 1];

			folahigh_1 = XYChartData.getManChildHigh(-1)[xzhou1];
			folahigh_1_1 = XYChartData.getManChildHigh(-1)[xzhou1 - 1];

			folahigh1 = XYChartData.getManChildHigh(1)[xzhou1];
			folahigh1_1 = XYChartData.getManChildHigh(1)[xzhou1 - 1];

			folahigh2 = XYChartData.getManChildHigh(2)[xzhou1];
			folahigh2_1 = XYChartData.getManChildHigh(2)[xzhou1 - 1];
		} else {
			folahigh_2 = XYChartData.getChildHigh(-2)[xzhou1];
			folahigh_2_1 = XYChartData.getChildHigh(-2)[xzhou1 - 1];

			folahigh_1 = XYChartData.getChildHigh(-1)[xzhou1];
			folahigh_1_1 = XYChartData.getChildHigh(-1)[xzhou1 - 1];

			folahigh1 = XYChartData.getChildHigh(1)[xzhou1];
			folahigh1_1 = XYChartData.getChildHigh(1)[xzhou1 - 1];

			folahigh2 = XYChartData.getChildHigh(2)[xzhou1];
			folahigh2_1 = XYChartData.getChildHigh(2)[xzhou1 - 1];
		}

		// Since xzhoumore is positive, myrate < ray is the same as value < lower + fraction ×
		// (upper − lower), which compares the value with the curve linearly interpolated at xzhou.
		double myrate_2 = (myhigh - folahigh_2_1) / xzhoumore;
		double myrate_1 = (myhigh - folahigh_1_1) / xzhoumore;
		double myrate1 = (myhigh - folahigh1_1) / xzhoumore;
		double myrate2 = (myhigh - folahigh2_1) / xzhoumore;
		double ray_2 = folahigh_2 - folahigh_2_1;
		double ray_1 = folahigh_1 - folahigh_1_1;
		double ray1 = folahigh1 - folahigh1_1;
		double ray2 = folahigh2 - folahigh2_1;

		// Checks the curves from -2 upward and returns the band below the first curve the value
		// falls under. Example: at xzhou 1.5, curve points 50 and 54 interpolate to 52; a height
		// of 51 gives (51−50)/0.5 = 2 < 4, so that curve counts as above the child.
		return myrate_2 < ray_2 ? "-2" : myrate_1 < ray_1 ? "-1" : myrate1 < ray1 ? "0"
				: myrate2 < ray2 ? "1" : "2";
	}
	public String getWeightStandard(String weight,double xzhou) {
		// Same interpolation and ranking as getHighStandard, using the weight curves.
		double myweight = Double.parseDouble(weight);
		double xzhoumore = xzhou - (int) xzhou;
		int xzhou1 = (int) xzhou;
		if (xzhou - xzhou1 != 0) {
			xzhou1++;
		}
		double folahigh_2, folahigh_2_1, folahigh_1, folahigh_1_1, folahigh1, folahigh1_1, folahigh2, folahigh2_1;
		if (s_sex.equals("boy")) {// 男孩
			folahigh_2 = XYChartData.getManChildWight(-2)[xzhou1];
			folahigh_2_1 = XYChartData.getManChildWight(-2)[xzhou1 - 1];
			folahigh_1 = XYChartData.getManChildWight(-1)[xzhou1];
			folahigh_1_1 = XYChartData.getManChildWight(-1)[xzhou1 - 1];
			folahigh1 = XYChartData.getManChildWight(1)[xzhou1];
			folahigh1_1 = XYChartData.getManChildWight(1)[xzhou1 - 1];
			folahigh2 = XYChartData.getManChildWight(2)[xzhou1];
			folahigh2_1 = XYChartData.getManChildWight(2)[xzhou1 - 1];
		} else {// 女孩
			folahigh_2 = XYChartData.getChildWight(-2)[xzhou1];
			folahigh_2_1 = XYChartData.getChildWight(-2)[xzhou1 - 1];
			folahigh_1 = XYChartData.getChildWight(-1)[xzhou1];
			folahigh_1_1 = XYChartData.getChildWight(-1)[xzhou1 - 1];
			folahigh1 = XYChartData.getChildWight(1)[xzhou1];
			folahigh1_1 = XYChartData.getChildWight(1)[xzhou1 - 1];
			folahigh2 = XYChartData.getChildWight(2)[xzhou1];
			folahigh2_1 = XYChartData.getChildWight(2)[xzhou1 - 1];
		}
		double myrate_2 = (myweight - folahigh_2_1) / xzhoumore;
		double myrate_1 = (myweight - folahigh_1_1) / xzhoumore;
		double myrate1 = (myweight - folahigh1_1) / xzhoumore;
		double myrate2 = (myweight - folahigh2_1) / xzhoumore;

		double ray_2 = folahigh_2 - folahigh_2_1;
		double ray_1 = folahigh_1 - folahigh_1_1;
		double ray1 = folahigh1 - folahigh1_1;
		double ray2 = folahigh2 - folahigh2_1;

		return myrate_2 < ray_2 ? "-2" : myrate_1 < ray_1 ? "-1" : myrate1 < ray1 ? "0"
				: myrate2 < ray2 ? "1" : "2";
	}

	// 接收录入身高体重、删除记录的广播
	public class DevelopmentrecordBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The key extra picks the action: 1 deletes the row at item, 2 deletes everything, and
			// any other value, including 0 when the extra is absent, adds a record from "high" and
			// "weight".
			if (intent.getAction().equals("com.example.HighandWigthDialog")) {
				if (1 == intent.getExtras().getInt("key")){
					//删除某一条
					DBHelper db=new DBHelper(getApplicationContext());
					devrecBean deb=new devrecBean();
					// The database row is removed by the record's own id. The list entry is then
					// removed by position.
					deb.remove(db, list.get(item).getId());
					//从数组中删除记录
					list.remove(item);
					Intent i=new Intent("com.example.XychartActivity");
					i.putExtra("isChange", true);
					LocalBroadcastManager.getInstance(DevelopmentrecordActivity.this).sendBroadcast(i);
					DevelopmentrecordActivity.this.finish();
				}else if (2 == intent.getExtras().getInt("key")) {
					//删除所有
					DBHelper db=new DBHelper(getApplicationContext());
					devrecBean deb=new devrecBean();
					deb.removeAll(db);
					// Hides the area whose long press deletes all records, and resets the list
					// view and the isdata flag, so the screen shows no records.
					relative.setVisibility(View.INVISIBLE);
					SharedPreferences userInfo = DevelopmentrecordActivity.this
							.getSharedPreferences("devrec_share",
									Context.MODE_PRIVATE);
					userInfo.edit().putBoolean("isdata", false)
							.commit();
					listview.setAdapter(null);
					Intent i=new Intent("com.example.XychartActivity");
					i.putExtra("isChange", true);
					LocalBroadcastManager.getInstance(DevelopmentrecordActivity.this).sendBroadcast(i);
					DevelopmentrecordActivity.this.finish();
				
				} else {

					high = intent.getExtras().getString("high");
					weight = intent.getExtras().getString("weight");
					SharedPreferences userInfo = DevelopmentrecordActivity.this
							.getSharedPreferences("devrec_share",
									Context.MODE_PRIVATE);
					// Saves sex and birth date so that setTitles can restore them later when the
					// intent has no sex extra.
					userInfo.edit().putBoolean("isdata", true)
							.commit();
					userInfo.edit().putString("sex", s_sex).commit();
					userInfo.edit()
							.putString("birthday",
									year + "-" + mouth + "-" + day).commit();
					Calendar calendar = Calendar.getInstance(Locale.CHINA);
					today = calendar.getTime();
					// Calendar months are zero-based, hence mouth - 1. The time of day stays the
					// current one, so the difference below counts whole days.
					calendar.set(year, mouth - 1, day);
					int betweenDate = (int) ((today.getTime() - calendar
							.getTime().getTime()) / (60 * 60 * 24 * 1000));

					// Inside this branch, list means the chart's day boundaries and hides the
					// record list field.
					List<Integer> list = XYChartData.getDayToX();
					int xIndex = 0;
					for (int i = 0; i < list.size(); i++) {
						// Finds the first boundary above the age. If none is found, or the age is
						// below the first boundary, xIndex stays 0.
						if (betweenDate < list.get(i)) {
							xIndex = i;
							break;
						}
					}
					if (xIndex == 0) {// 未出生或已超过曲线的最后一天（18岁），曲线上没有这个年龄
						Toast.makeText(DevelopmentrecordActivity.this, "年龄超出成长曲线范围", Toast.LENGTH_SHORT).show();
						return;
					}
					double forwardX = list.get(xIndex - 1);
					double lastX = list.get(xIndex);
					// Places the age between the two boundaries around it. For example, with
					// boundaries 30 at index 1 and 60 at index 2, an age of 45 days gives xIndex 2
					// and xzhou (45−30)/30 + 1 = 1.5.
					double xzhou = (betweenDate - forwardX) / (lastX - forwardX)
							+ xIndex - 1.0;
					// A whole number would give a zero fraction in the rating methods. Shifting by
					// 0.05 avoids that and keeps the point visible on the chart.
					if (xzhou == (int) xzhou) {// 如果计算结果为整数（如0），稍作偏移以便能在图上看出来，评价也不除以0
						xzhou = xzhou + 0.05;
					}
					
					SimpleDateFormat df = new SimpleDateFormat( "yyyy-MM-dd"); 
					DBHelper db=new DBHelper(DevelopmentrecordActivity.this);
					devrecBean deb=new devrecBean();
					// The new id is one above the value returned by findlastCount.
					int id = deb.findlastCount(db)+1;
					Developmentrecord devrec=new Developmentrecord(id, high, weight,
							getHighStandard(high, xzhou),
							getWeightStandard(weight, xzhou), df.format(today),
							xzhou + "", s_sex);
					deb.savedevrec(db, devrec);
					// Tells the chart screen to reload, then closes this screen.
					Intent i=new Intent("com.example.XychartActivity");
					i.putExtra("isChange", true);
					LocalBroadcastManager.getInstance(DevelopmentrecordActivity.this).sendBroadcast(i);
					DevelopmentrecordActivity.this.finish();
				}

			}
		}
	}
}
