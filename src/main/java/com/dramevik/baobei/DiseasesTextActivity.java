/*
 * Shows text about one disease, split across three swipeable tabs. The title comes from the
 * launching intent. It is stripped of newlines and spaces, shown in the header, and handed to
 * three Diseases1Fragment pages with indices 1 to 3. The ViewPager and RadioGroup keep each other
 * in step: selecting a page checks its button and shows only its underline, and checking a button
 * moves the pager. onCreate must set title before findViews and call findViews before firstSet and
 * setListeners, because each step uses fields the previous one filled.
 */
package com.dramevik.baobei;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dramevik.baobei.adapter.FragmentsViewPagerAdapter;
import com.dramevik.baobei.diseases.Diseases1Fragment;
import com.dramevik.baobei.diseases.MyPopupWindow;
import com.dramevik.yuandongbaby.R;

import java.util.ArrayList;
import java.util.List;

public class DiseasesTextActivity extends Activity {
	private Button btn_back;
	private Button btn_menu;
	private String title;
	private TextView tv_title;
	private RadioButton rb1;
	private RadioButton rb2;
	private RadioButton rb3;
	private RadioGroup rg;
	private TextView tv_rbbottom1;
	private TextView tv_rbbottom2;
	private TextView tv_rbbottom3;
	private ViewPager viewPager;
	public List<Fragment> fragments = new ArrayList<Fragment>();
	private PopupWindow popwin;
	private boolean isPopup = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diseasestext);
		title=getIntent().getStringExtra("title");
		// Removes every newline and space anywhere in the title, and trim then drops other leading
		// or trailing whitespace. For example, "Fever \n in babies" becomes "Feverinbabies".
		title=title.replaceAll("\n", "").replaceAll(" ", "").trim();
		findViews();
		firstSet();
		setListeners();
	}

	@Override
	protected void onDestroy() {
		popwin.dismiss(); // a popup still shown would outlive the screen
		super.onDestroy();
	}
	private void firstSet() {
		MyPopupWindow mypop = new MyPopupWindow();
		// The popup is built once here and reused by every menu toggle and by onDestroy.
		popwin = mypop.getPopupWindow(this);
	}
	private void setListeners() {
		Diseases1Fragment fragment1 = new Diseases1Fragment();
		// Every fragment gets the same title but its own index. Because they are added in order 1,
		// 2, 3, pager position i holds the fragment with index i + 1.
		fragment1.setTitle(title, 1);
		fragments.add(fragment1);
		Diseases1Fragment fragment2 = new Diseases1Fragment();
		fragment2.setTitle(title, 2);
		fragments.add(fragment2);
		Diseases1Fragment fragment3 = new Diseases1Fragment();
		fragment3.setTitle(title, 3);
		fragments.add(fragment3);
		// The list order fixes positions 0 to 2, which both listeners below rely on.
		FragmentsViewPagerAdapter disfratab = new FragmentsViewPagerAdapter(
				getFragmentManager(), viewPager, fragments);
		disfratab
		.setOnExtraPageChangeListener(new FragmentsViewPagerAdapter.OnExtraPageChangeListener() {
			@Override
			public void onExtraPageSelected(int i) {
				// Each position checks its tab and leaves exactly one underline visible. Positions
				// other than 0 to 2 change nothing.
				switch (i) {
				case 0:
					rb1.setChecked(true);
					tv_rbbottom1.setVisibility(View.VISIBLE);
					tv_rbbottom2.setVisibility(View.INVISIBLE);
					tv_rbbottom3.setVisibility(View.INVISIBLE);
					break;
				case 1:
					tv_rbbottom1.setVisibility(View.INVISIBLE);
					tv_rbbottom2.setVisibility(View.VISIBLE);
					tv_rbbottom3.setVisibility(View.INVISIBLE);
					rb2.setChecked(true);
					break;
				case 2:
					rb3.setChecked(true);
					tv_rbbottom1.setVisibility(View.INVISIBLE);
					tv_rbbottom2.setVisibility(View.INVISIBLE);
					tv_rbbottom3.setVisibility(View.VISIBLE);
					break;
				default:
				}
			}
		});
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Tab ids map to pager positions 0 to 2, the same order the fragments were added
				// in.
				switch (checkedId) {
				case R.id.distext_rb1:
					viewPager.setCurrentItem(0);
					break;
				case R.id.distext_rb2:
					viewPager.setCurrentItem(1);
					break;
				case R.id.distext_rb3:
					viewPager.setCurrentItem(2);
					break;
				}
			}
		});
		btn_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isPopup records whether the last tap showed the popup, so taps alternate between
				// show and dismiss. The offsets place the popup 120 pixels left of and 30 pixels
				// below the button's lower-left corner.
				if (isPopup) {
					isPopup = false;
					popwin.dismiss();
				} else {
					isPopup = true;
					popwin.showAsDropDown(btn_menu, -120, 30);
				}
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
		btn_back=(Button)findViewById(R.id.title_back);
		btn_menu=(Button)findViewById(R.id.title_right);
		tv_title=(TextView)findViewById(R.id.distext_title);
		tv_title.setText(title);
		rg=(RadioGroup)findViewById(R.id.distext_rg);
		tv_rbbottom1=(TextView)findViewById(R.id.distext_rb2_titleck1);
		tv_rbbottom2=(TextView)findViewById(R.id.distext_rb2_titleck2);
		tv_rbbottom3=(TextView)findViewById(R.id.distext_rb2_titleck3);
		viewPager=(ViewPager)findViewById(R.id.distext_viewpager);
		rb1=(RadioButton)findViewById(R.id.distext_rb1);
		rb2=(RadioButton)findViewById(R.id.distext_rb2);
		rb3=(RadioButton)findViewById(R.id.distext_rb3);
	}
	protected void onResume() {
		// onPause uses the same page name, so the start and end events pair up.
		StatService.onPageStart(this, "疾病介绍");
		super.onResume();
	}
	protected void onPause() {
		StatService.onPageEnd(this, "疾病介绍");
		super.onPause();
	}
}
