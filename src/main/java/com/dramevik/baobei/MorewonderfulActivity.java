/*
 * Shows three promotion rows, each opening WebViewActivity on a fixed page, plus a back button.
 * onCreate binds the views first because setTextView and setListeners both use the fields
 * findViews fills; each summary gets its leading label drawn in black.
 */
package com.dramevik.baobei;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dramevik.yuandongbaby.R;

/**
 * @Description: 更多精彩activity
 */

public class MorewonderfulActivity extends Activity {

	private TextView tv1,tv2,tv3;
	private RelativeLayout rela1,rela2,rela3;
	private Button btn_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_morewonderful);
		findViews();
		setTextView();
		setListeners();
	}

	private void setListeners() {
		rela1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each row sends the same three extras: a display title, the page address and
				// iswodeful set to 0.
				Intent i = new Intent(MorewonderfulActivity.this, WebViewActivity.class);
				i.putExtra("title", "产检通");
				i.putExtra("url", "http://m.mumayi.com/content.php?id=474886");
				i.putExtra("iswodeful", 0);
				startActivity(i);
			}
		});
		rela2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MorewonderfulActivity.this, WebViewActivity.class);
				i.putExtra("title", "晨光诊所");
				i.putExtra("url", "http://m.mumayi.com/content.php?id=56616");
				i.putExtra("iswodeful", 0);
				startActivity(i);
			}
		});
		rela3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MorewonderfulActivity.this, WebViewActivity.class);
				i.putExtra("title", "生男生女宝典");
				i.putExtra("url", "http://m.mumayi.com/content.php?id=333274");
				i.putExtra("iswodeful", 0);
				startActivity(i);
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The same label is reported at page start and end so the statistics service can pair the two
	 * calls.
	 */
	protected void onResume() {
		StatService.onPageStart(this, "精品推荐");
		super.onResume();
	}

	protected void onPause() {
		StatService.onPageEnd(this, "精品推荐");
		super.onPause();
	}

	private void setTextView() {
		String str1 = "孕期日历：根据预产期生成怀孕40周日历，每周注意事项，产检时间、产检项目介绍";
		SpannableStringBuilder style = new SpannableStringBuilder(str1);
		// The span covers characters 0 to 4: in "孕期日历：" that is four label characters plus the
		// full-width colon, while in the third string, whose label has five characters, the colon
		// stays uncoloured.
		style.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv1.setText(style);
		
		String str2 = "孕妇百科：孕期饮食、保健知识不断更新";
		SpannableStringBuilder style2 = new SpannableStringBuilder(str2);
		style2.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv2.setText(style2);
		
		String str3 = "看懂报告单：妇保医生亲自解答你的产检报告单";
		SpannableStringBuilder style3 = new SpannableStringBuilder(str3);
		style3.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv3.setText(style3);
	}

	/**
	 * Must run before setTextView and setListeners, which dereference these fields.
	 */
	private void findViews() {
		tv1 = (TextView) findViewById(R.id.morwon_btn_1_tv1);
		tv2 = (TextView) findViewById(R.id.morwon_btn_1_tv2);
		tv3 = (TextView) findViewById(R.id.morwon_btn_1_tv3);
		rela1 = (RelativeLayout) findViewById(R.id.morwon_btn_1);
		rela2 = (RelativeLayout) findViewById(R.id.morwon_btn_2);
		rela3 = (RelativeLayout) findViewById(R.id.morwon_btn_3);
		btn_back = (Button) findViewById(R.id.title_back);
	}
}
