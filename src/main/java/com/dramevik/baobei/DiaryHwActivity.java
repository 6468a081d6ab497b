/*
 * Screen for entering or viewing the height and weight for one date. firstSet looks up the
 * existing record; if one is flagged present, it shows the values read-only and hides the save
 * button. Otherwise the save handler requires both fields and stores them as "height,weight"
 * through recordBean.saveHw. It then broadcasts the "com.example.diary" action with name "hw" and
 * closes. onResume and onPause report the start and end of the page to Baidu StatService under one
 * page name.
 */
package com.dramevik.baobei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.dramevik.baobei.dao.DBHelper;
import com.dramevik.baobei.dao.HwDao;
import com.dramevik.baobei.dao.recordBean;
import com.dramevik.yuandongbaby.R;

public class DiaryHwActivity extends Activity {
	private Button btn_back,btn;
	private TextView title,date_tv;
	private EditText edit1,edit2;

	private DBHelper db=null;
	private recordBean rb=null;
	private String s_date="";

	private HwDao hwdao=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diaryhw);
		s_date=getIntent().getStringExtra("date");

		findViews();
		firstSet();
		setListener();
	}
	private void setListener() {
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String s_edit1=edit1.getText().toString();
				// Height is checked first, so when both fields are empty only the height prompt
				// appears.
				if(s_edit1.equals("")){
					Toast.makeText(DiaryHwActivity.this, "请输入身高!", Toast.LENGTH_SHORT).show();
				}else{
					String s_edit2=edit2.getText().toString();
					if(s_edit2.equals("")){
						Toast.makeText(DiaryHwActivity.this, "请输入体重!", Toast.LENGTH_SHORT).show();
					}else{
						// firstSet and DiaryAllActivity split this value back at the comma into
						// height and weight.
						String hw=s_edit1+","+s_edit2;
						rb.saveHw(db, s_date, hw);
						Toast.makeText(DiaryHwActivity.this, "添加成功!", Toast.LENGTH_SHORT).show();

						// The "name" extra tells receivers of this action which kind of record
						// changed: "hw" here and "diary" from DiaryReadActivity.
						Intent intent=new Intent("com.example.diary");
						intent.putExtra("name", "hw");
						sendBroadcast(intent);

						finish();
					}
				}
			}
		});
	}
	private void firstSet() {
		date_tv.setText(s_date);
		if(db==null){
			db=new DBHelper(DiaryHwActivity.this);
			rb=new recordBean();
		}
		hwdao=rb.findOneDayHw(db, s_date);
		// Ishw==1 marks a saved record, and the screen then becomes view-only.
		if(hwdao!=null && hwdao.getIshw()==1){
			title.setText("成长记录");
			btn.setVisibility(View.GONE);

			String[] hw=hwdao.getHw().split(",");
			edit1.setText(hw[0]);
			edit2.setText(hw[1]);
			edit1.setEnabled(false);
			edit2.setEnabled(false);
		}
	}
	private void findViews() {
		btn_back=(Button)findViewById(R.id.title_back);
		title=(TextView)findViewById(R.id.diary_hwtitle);
		edit1=(EditText)findViewById(R.id.diahw_rela1_edit);
		edit2=(EditText)findViewById(R.id.diahw_rela2_edit);
		date_tv=(TextView)findViewById(R.id.diahw_rela3_tv2);
		btn=(Button)findViewById(R.id.diahw_btn);
	}
	@Override
	protected void onResume() {
		// The same page name must be passed to onPageEnd so the two calls pair up.
		StatService.onPageStart(this, "增加成长记录");
		super.onResume();
	}
	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "增加成长记录");
		super.onPause();
	}
}
