/*
 * Shows one game entry with its title, body text and image. The entry arrives from
 * Earlyedu1Fragment as the parcelable extra pg. A back button closes the screen and a menu button
 * toggles the MyPopupWindow menu. onCreate reads the extra first, then findViews binds the views
 * and builds the popup, and firstset fills them in, since firstset uses both.
 */
package com.dramevik.baobei.earlyedu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dramevik.baobei.BaobeiApplication;
import com.dramevik.baobei.dao.PCGameDao;
import com.dramevik.baobei.diseases.MyPopupWindow;
import com.dramevik.baobei.utility.Data;
import com.dramevik.yuandongbaby.R;

public class Earlyedu1TextActivity extends Activity {
	
	private Button btn_back,btn_menu;
	private PCGameDao pgd;
	private TextView title,text;
	private ImageView img;
	/**
	 * Flipped on each tap of the menu button to choose between showing and dismissing the popup.
	 */
	private boolean isPopup = false;
	private PopupWindow popwin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pgd = getIntent().getParcelableExtra("pg");
		setContentView(R.layout.activity_earlyedu1text);
		findViews();
		firstset();
		
	}
	
	private void firstset() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPopup) {
					isPopup = false;
					popwin.dismiss();
				} else {
					isPopup = true;
					// The offsets are in pixels from the button's bottom-left corner: 120 to the
					// left and 30 down.
					popwin.showAsDropDown(btn_menu, -120, 30);
				}
			}
		});
		
		title.setText(pgd.getTitle());
		String body = pgd.getBody();
		
		// replaceAll takes a regex, but this pattern has no special characters, so each literal
		// &mdash; becomes a hyphen and other entities stay as they are.
		text.setText(body.replaceAll("&mdash;", "-"));
		
		String s_img = Data.firstUrl+pgd.getLitpic();
		img.setTag(s_img);
		BaobeiApplication.load(img, s_img, R.drawable.default_bg);
	}
	
	private void findViews() {
		btn_back = (Button)findViewById(R.id.title_back);
		btn_menu = (Button)findViewById(R.id.title_right);
		img = (ImageView)findViewById(R.id.earlyedu1text_img);
		title = (TextView)findViewById(R.id.distext_title);
		text = (TextView)findViewById(R.id.earlyedu1text_text);
		
		MyPopupWindow mypop = new MyPopupWindow();
		popwin = mypop.getPopupWindow(this);
	}
	
	@Override
	protected void onResume() {
		// onPause uses the same page name, so the start and end calls pair up.
		StatService.onPageStart(this, "亲子游戏");
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "亲子游戏");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		popwin.dismiss(); // a popup still shown would outlive the screen
		super.onDestroy();
	}

}
