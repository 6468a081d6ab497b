/*
 * Early-education screen with two tabs, backed by Earlyedu1Fragment and Earlyedu2Fragment in a
 * ViewPager. A tap on a radio button moves the pager to the matching page. A swipe checks the
 * matching button, colours its underline bar and label, and resets the other tab's bar and label.
 * onCreate finds the views, then wires the back button, then builds the fragment list and adapter.
 * Page-start and page-end events go to StatService on resume and on pause.
 */
package com.dramevik.baobei;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dramevik.baobei.adapter.FragmentsViewPagerAdapter;
import com.dramevik.baobei.earlyedu.Earlyedu1Fragment;
import com.dramevik.baobei.earlyedu.Earlyedu2Fragment;
import com.dramevik.yuandongbaby.R;

import java.util.ArrayList;
import java.util.List;

public class EarlyEduActivity extends Activity {
	private RadioGroup radioGroup;
	private ViewPager viewpager;
	private TextView radioGroup_titlebar_1;
	private TextView radioGroup_titlebar_2;
	private RadioButton rb1;
	private RadioButton rb2;
	public List<Fragment> fragments = new ArrayList<Fragment>();
	private Button back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_earlyeducation);
		findView();
		setListener();
		initData();
	}
	private void initData() {
		// Adding order sets positions: 0 is Earlyedu1Fragment and 1 is Earlyedu2Fragment, matching
		// the earedu_rb1 and earedu_rb2 cases below.
		fragments.add(new Earlyedu1Fragment());
		fragments.add(new Earlyedu2Fragment());
		// The adapter is built only after findView has set viewpager, since it needs the pager.
		FragmentsViewPagerAdapter disfratab = new FragmentsViewPagerAdapter(
				getFragmentManager(), viewpager, fragments);
		disfratab
		.setOnExtraPageChangeListener(new FragmentsViewPagerAdapter.OnExtraPageChangeListener() {
			@Override
			public void onExtraPageSelected(int i) {
				// On a swipe, only the bar under the selected tab is green, and only its label
				// uses text_green. The other tab's bar is transparent and its label black. The
				// tab is checked too, so a tap on the other tab changes the page again.
				switch (i) {
				case 0:
					rb1.setChecked(true);
					radioGroup_titlebar_1.setBackgroundColor(getResources()
							.getColor(R.color.green));
					radioGroup_titlebar_2.setBackgroundColor(getResources()
							.getColor(R.color.transparent));
					rb1.setTextColor(getResources().getColor(R.color.text_green));
					rb2.setTextColor(getResources().getColor(R.color.black));
					break;
				case 1:
					rb2.setChecked(true);
					radioGroup_titlebar_1.setBackgroundColor(getResources()
							.getColor(R.color.transparent));
					radioGroup_titlebar_2.setBackgroundColor(getResources()
							.getColor(R.color.green));
					rb2.setTextColor(getResources().getColor(R.color.text_green));
					rb1.setTextColor(getResources().getColor(R.color.black));
					break;
				}
			}
		});
	}
	private void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void findView() {
		radioGroup=(RadioGroup)findViewById(R.id.earedu_rg);
		// This listener is registered before viewpager is looked up a few lines below. It still
		// works because the field is read only when a check changes, not at registration.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other checked id, such as the -1 a cleared group reports, leaves the page
				// unchanged.
				switch (checkedId) {
				case R.id.earedu_rb1:
					viewpager.setCurrentItem(0);
					break;
				case R.id.earedu_rb2:
					viewpager.setCurrentItem(1);
					break;
				}
			}
		});
		// Both tab widgets pair up by number: titlebar 1 and rb1 belong to page 0, titlebar 2 and
		// rb2 to page 1.
		viewpager=(ViewPager)findViewById(R.id.earedu_viewpager);
		radioGroup_titlebar_1=(TextView)findViewById(R.id.earedu_rb1_titleck1);
		radioGroup_titlebar_2=(TextView)findViewById(R.id.earedu_rb2_titleck2);
		rb1=(RadioButton)findViewById(R.id.earedu_rb1);
		rb2=(RadioButton)findViewById(R.id.earedu_rb2);
		back=(Button)findViewById(R.id.title_back);
	}
	@Override
	protected void onResume() {
		StatService.onPageStart(this, "早教");
		super.onResume();
	}
	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "早教");
		super.onPause();
	}
}
