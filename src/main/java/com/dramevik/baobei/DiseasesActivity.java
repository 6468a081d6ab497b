/*
 * Shows a screen of common childhood diseases: eight category tabs sit above a grid of disease
 * names, and a search box suggests names as the user types. The field shownumber holds the index
 * (0 to 7) of the selected tab. A tab click uses closewhat and showwhat to restyle the old and new
 * tab, refills the shared diseasesData list from Data.getdiseases for that index, and tells the
 * grid adapter to redraw. Tapping a grid cell or a search suggestion starts DiseasesTextActivity
 * with the disease name in the "title" extra. onResume and onPause report this page's start and
 * end to the statistics service.
 */
package com.dramevik.baobei;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dramevik.baobei.adapter.DiseasesGridAdapter;
import com.dramevik.baobei.utility.Data;
import com.dramevik.yuandongbaby.R;

import java.util.List;

/*
常见疾病界面
*/
public class DiseasesActivity extends Activity {
	private ImageView img_btn_1, img_btn_2, img_btn_3, img_btn_4, img_btn_5,
			img_btn_6, img_btn_7, img_btn_8;
	private TextView tv_btn_1, tv_btn_2, tv_btn_3, tv_btn_4, tv_btn_5,
			tv_btn_6, tv_btn_7, tv_btn_8, jiantou_btn_1, jiantou_btn_2,
			jiantou_btn_3, jiantou_btn_4, jiantou_btn_5, jiantou_btn_6,
			jiantou_btn_7, jiantou_btn_8;
	private LinearLayout lin_btn_1, lin_btn_2, lin_btn_3, lin_btn_4, lin_btn_5,
			lin_btn_6, lin_btn_7, lin_btn_8;
	/**
	 * Index of the highlighted tab, 0 to 7, equal to the argument last passed to Data.getdiseases
	 * to fill the grid. It starts at 0 because setAdapter first fills the grid with category 0.
	 * Grid clicks read it to look up the tapped name, so it must change together with the grid
	 * contents.
	 */
	private int shownumber = 0;
	private Button btn_back;
	/**
	 * List shown by the grid adapter; tab clicks clear and refill this same object instead of
	 * assigning a new one.
	 */
	private List<String> diseasesData;
	private DiseasesGridAdapter comDisFraGridAdapter;
	private GridView gridview;
	private AutoCompleteTextView autotv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diseases);

		// findViews must run first, since every later setup step uses the view fields it assigns.
		// setListener may run before setAdapter because the adapter field is read only inside
		// click callbacks, and those cannot fire until onCreate has returned.
		findViews();
		setListener();
		setAdapter();
		setAutoTextView();
	}

	private void setAutoTextView() {
    autotv.setThreshold(1);//设置输入一个字符 就显示下拉提示框

    autotv.addTextChangedListener(new TextWatcher() {

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

        // The name array and its adapter are rebuilt on every text change. ArrayAdapter's filter
        // keeps entries that start with the typed text, so typing 过敏 would leave the five names
        // beginning with it.
        String[] hisArrays = new String[] { "感冒", "咳嗽", "哮喘", "肺炎",
                                            "腹泻", "胃炎", "厌食", "便秘", "急性脑膜炎",
                                            "热惊厥", "小儿疝气", "鞘膜积液", "阑尾炎", "包皮包茎",
                                            "肠套叠", "小儿隐睾", "消化溃疡", "幽门螺杆菌",
                                            "腹痛", "消化不良", "肠易激", "食物过敏", "多动症",
                                            "自闭症", "矮小症", "性早熟", "肥胖症", "高危儿",
                                            "脑瘫康复", "支气管哮喘", "咳嗽变异性哮喘", "上气道咳嗽综合症",
                                            "过敏性哮喘", "过敏性鼻炎", "过敏性咳嗽", "过敏性源检查",
                                            "过敏性紫癜", "肾病综合症", "红斑狼疮", "皮肤炎", "川崎病",
                                            "急性肾炎", "尿路感染", "败血症", "窒息", "呼吸窘迫", "颅内出血",
                                            "早产儿", "ICU肺炎", "黄疸", "溶血"
        };
        //有自定义的字符传进数组adapter 相当于控制器
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                DiseasesActivity.this, android.R.layout.simple_dropdown_item_1line,
                hisArrays);
        //AutoTextView关联adapter 相当于物体绑定控制器
        autotv.setAdapter(adapter);
        //AutoTextView显示下拉框
        autotv.showDropDown();

        // A new listener is set on every text change, replacing the previous one. By the time it
        // runs, the widget has put the chosen suggestion into the field, so getText() gives that
        // full name rather than the partial input.
        autotv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            Intent i = new Intent(DiseasesActivity.this,
                                  DiseasesTextActivity.class);
            i.putExtra("title", autotv.getText().toString());
            startActivity(i);
          }
        });

      }


      @Override
      public void afterTextChanged(Editable s) {

      }

    });

	}

	private void setAdapter() {

		// Category 0 fills the grid first, matching the initial value of shownumber.
		diseasesData = Data.getdiseases(0);

		comDisFraGridAdapter = new DiseasesGridAdapter(this, diseasesData);
		gridview.setAdapter(comDisFraGridAdapter);
		// A transparent selector removes the grid's default highlight on pressed or focused cells.
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	private void setListener() {

		// The back button only closes this screen, returning to the activity below it.
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent i = new Intent(DiseasesActivity.this,
						DiseasesTextActivity.class);
				// arg2 is the tapped cell's position, used as an index into the category list that
				// last refilled the grid. For example, with shownumber 2, tapping the fourth cell
				// sends entry 3 of Data.getdiseases(2).
				i.putExtra("title", Data.getdiseases(shownumber).get(arg2));
				startActivity(i);
			}
		});

		// Each of the eight tab handlers follows one pattern with its own index (lin_btn_1 is 0,
		// lin_btn_8 is 7). A click on the tab that is already selected does nothing. Otherwise the
		// old tab is un-highlighted, the new tab is highlighted, shownumber is updated and the
		// grid list is refilled.
		lin_btn_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shownumber != 0) {
					// closewhat needs the previous index, so it runs before shownumber is
					// reassigned; reversing that order would leave the old tab looking selected.
					closewhat(shownumber);
					showwhat(0);
					shownumber = 0;

					// The list is cleared and refilled in place, so the object this activity holds
					// stays the same. notifyDataSetInvalidated then makes the grid rebuild its
					// cells from the new contents.
					diseasesData.clear();
					diseasesData.addAll(Data.getdiseases(0));
					comDisFraGridAdapter.setList(diseasesData);

					comDisFraGridAdapter.notifyDataSetInvalidated();
				}
			}
		});

		// Same steps as the first tab, for index 1.
		lin_btn_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shownumber != 1) {
					closewhat(shownumber);
					showwhat(1);
					shownumber = 1;

					diseasesData.clear();
					diseasesData.addAll(Data.getdiseases(1));
					comDisFraGridAdapter.setList(diseasesData);

					comDisFraGridAdapter.notifyDataSetInvalidated();
				}
			}
		});

		lin_btn_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shownumber != 2) {
					closewhat(shownumber);
					showwhat(2);
					shownumber = 2;

					diseasesData.clear();
					diseasesData.addAll(Data.getdiseases(2));
					comDisFraGridAdapter.setList(diseasesData);

					comDisFraGridAdapter.notifyDataSetInvalidated();
				}
			}
		});

		lin_btn_4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shownumber != 3) {
					closewhat(shownumber);
					showwhat(3);
					shownumber = 3;

					diseasesData.clear();
					diseasesData.addAll(Data.getdiseases(3));
					comDisFraGridAdapter.setList(diseasesData);

					comDisFraGridAdapter.notifyDataSetInvalidated();
				}
			}
		});

		lin_btn_5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shownumber != 4) {
					closewhat(shownumber);
					showwhat(4);
					shownumber = 4;

					diseasesData.clear();
					diseasesData.addAll(Data.getdiseases(4));
					comDisFraGridAdapter.setList(diseasesData);

					comDisFraGridAdapter.notifyDataSetInvalidated();
				}
			}
		});

		lin_btn_6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shownumber != 5) {
					closewhat(shownumber);
					showwhat(5);
					shownumber = 5;

					diseasesData.clear();
					diseasesData.addAll(Data.getdiseases(5));
					comDisFraGridAdapter.setList(diseasesData);

					comDisFraGridAdapter.notifyDataSetInvalidated();
				}
			}
		});

		lin_btn_7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shownumber != 6) {
					closewhat(shownumber);
					showwhat(6);
					shownumber = 6;

					diseasesData.clear();
					diseasesData.addAll(Data.getdiseases(6));
					comDisFraGridAdapter.setList(diseasesData);

					comDisFraGridAdapter.notifyDataSetInvalidated();
				}
			}
		});

		// Index 7 is the last tab; closewhat and showwhat have no case above 7.
		lin_btn_8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shownumber != 7) {
					closewhat(shownumber);
					showwhat(7);
					shownumber = 7;

					diseasesData.clear();
					diseasesData.addAll(Data.getdiseases(7));
					comDisFraGridAdapter.setList(diseasesData);

					comDisFraGridAdapter.notifyDataSetInvalidated();
				}
			}
		});

	}

	/**
	 * Returns tab number no+1 to its unselected look: black text, its _false image and a hidden
	 * indicator view. INVISIBLE rather than GONE keeps the indicator's space, so the tab row does
	 * not shift. Values outside 0 to 7 match no case and change nothing.
	 */
	private void closewhat(int no) {
		switch (no) {
		case 0:
			tv_btn_1.setTextColor(getResources().getColor(R.color.black));
			img_btn_1.setBackgroundResource(R.drawable.discom_img_1_false);
			jiantou_btn_1.setVisibility(View.INVISIBLE);
			break;
		case 1:
			tv_btn_2.setTextColor(getResources().getColor(R.color.black));
			img_btn_2.setBackgroundResource(R.drawable.discom_img_2_false);
			jiantou_btn_2.setVisibility(View.INVISIBLE);
			break;
		case 2:
			tv_btn_3.setTextColor(getResources().getColor(R.color.black));
			img_btn_3.setBackgroundResource(R.drawable.discom_img_3_false);
			jiantou_btn_3.setVisibility(View.INVISIBLE);
			break;
		case 3:
			tv_btn_4.setTextColor(getResources().getColor(R.color.black));
			img_btn_4.setBackgroundResource(R.drawable.discom_img_4_false);
			jiantou_btn_4.setVisibility(View.INVISIBLE);
			break;
		case 4:
			tv_btn_5.setTextColor(getResources().getColor(R.color.black));
			img_btn_5.setBackgroundResource(R.drawable.discom_img_5_false);
			jiantou_btn_5.setVisibility(View.INVISIBLE);
			break;
		case 5:
			tv_btn_6.setTextColor(getResources().getColor(R.color.black));
			img_btn_6.setBackgroundResource(R.drawable.discom_img_6_false);
			jiantou_btn_6.setVisibility(View.INVISIBLE);
			break;
		case 6:
			tv_btn_7.setTextColor(getResources().getColor(R.color.black));
			img_btn_7.setBackgroundResource(R.drawable.discom_img_7_false);
			jiantou_btn_7.setVisibility(View.INVISIBLE);
			break;
		case 7:
			tv_btn_8.setTextColor(getResources().getColor(R.color.black));
			img_btn_8.setBackgroundResource(R.drawable.discom_img_8_false);
			jiantou_btn_8.setVisibility(View.INVISIBLE);
			break;
		}
	}

	/**
	 * Counterpart of closewhat: gives tab no+1 orange text, its _true image and a visible
	 * indicator. Callers always pair a closewhat on the old index with a showwhat on the new one,
	 * so only the newly chosen tab takes the selected look.
	 */
	private void showwhat(int no) {
		switch (no) {
		case 0:
			tv_btn_1.setTextColor(getResources().getColor(R.color.text_orange));
			img_btn_1.setBackgroundResource(R.drawable.discom_img_1_true);
			jiantou_btn_1.setVisibility(View.VISIBLE);
			break;
		case 1:
			tv_btn_2.setTextColor(getResources().getColor(R.color.text_orange));
			img_btn_2.setBackgroundResource(R.drawable.discom_img_2_true);
			jiantou_btn_2.setVisibility(View.VISIBLE);
			break;
		case 2:
			tv_btn_3.setTextColor(getResources().getColor(R.color.text_orange));
			img_btn_3.setBackgroundResource(R.drawable.discom_img_3_true);
			jiantou_btn_3.setVisibility(View.VISIBLE);
			break;
		case 3:
			tv_btn_4.setTextColor(getResources().getColor(R.color.text_orange));
			img_btn_4.setBackgroundResource(R.drawable.discom_img_4_true);
			jiantou_btn_4.setVisibility(View.VISIBLE);
			break;
		case 4:
			tv_btn_5.setTextColor(getResources().getColor(R.color.text_orange));
			img_btn_5.setBackgroundResource(R.drawable.discom_img_5_true);
			jiantou_btn_5.setVisibility(View.VISIBLE);
			break;
		case 5:
			tv_btn_6.setTextColor(getResources().getColor(R.color.text_orange));
			img_btn_6.setBackgroundResource(R.drawable.discom_img_6_true);
			jiantou_btn_6.setVisibility(View.VISIBLE);
			break;
		case 6:
			tv_btn_7.setTextColor(getResources().getColor(R.color.text_orange));
			img_btn_7.setBackgroundResource(R.drawable.discom_img_7_true);
			jiantou_btn_7.setVisibility(View.VISIBLE);
			break;
		case 7:
			tv_btn_8.setTextColor(getResources().getColor(R.color.text_orange));
			img_btn_8.setBackgroundResource(R.drawable.discom_img_8_true);
			jiantou_btn_8.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Binds every view field. Layout ids ComDis_1 to ComDis_8 go to fields suffixed _1 to _8,
	 * which closewhat, showwhat and the tab handlers address as indexes 0 to 7. Each cast assumes
	 * the view type declared in the layout; a mismatch throws ClassCastException here, during
	 * onCreate.
	 */
	private void findViews() {
		btn_back = (Button) findViewById(R.id.title_back);

		lin_btn_1 = (LinearLayout) findViewById(R.id.ComDis_1_lin);
		lin_btn_2 = (LinearLayout) findViewById(R.id.ComDis_2_lin);
		lin_btn_3 = (LinearLayout) findViewById(R.id.ComDis_3_lin);
		lin_btn_4 = (LinearLayout) findViewById(R.id.ComDis_4_lin);
		lin_btn_5 = (LinearLayout) findViewById(R.id.ComDis_5_lin);
		lin_btn_6 = (LinearLayout) findViewById(R.id.ComDis_6_lin);
		lin_btn_7 = (LinearLayout) findViewById(R.id.ComDis_7_lin);
		lin_btn_8 = (LinearLayout) findViewById(R.id.ComDis_8_lin);

		tv_btn_1 = (TextView) findViewById(R.id.ComDis_1_tv);
		tv_btn_2 = (TextView) findViewById(R.id.ComDis_2_tv);
		tv_btn_3 = (TextView) findViewById(R.id.ComDis_3_tv);
		tv_btn_4 = (TextView) findViewById(R.id.ComDis_4_tv);
		img_btn_1 = (ImageView) findViewById(R.id.ComDis_1_img);
		img_btn_2 = (ImageView) findViewById(R.id.ComDis_2_img);
		img_btn_3 = (ImageView) findViewById(R.id.ComDis_3_img);
		img_btn_4 = (ImageView) findViewById(R.id.ComDis_4_img);

		img_btn_5 = (ImageView) findViewById(R.id.ComDis_5_img);
		img_btn_6 = (ImageView) findViewById(R.id.ComDis_6_img);
		img_btn_7 = (ImageView) findViewById(R.id.ComDis_7_img);
		img_btn_8 = (ImageView) findViewById(R.id.ComDis_8_img);

		jiantou_btn_1 = (TextView) findViewById(R.id.ComDis_1_line);
		jiantou_btn_2 = (TextView) findViewById(R.id.ComDis_2_line);
		jiantou_btn_3 = (TextView) findViewById(R.id.ComDis_3_line);
		jiantou_btn_4 = (TextView) findViewById(R.id.ComDis_4_line);

		jiantou_btn_5 = (TextView) findViewById(R.id.ComDis_5_line);
		jiantou_btn_6 = (TextView) findViewById(R.id.ComDis_6_line);
		jiantou_btn_7 = (TextView) findViewById(R.id.ComDis_7_line);
		jiantou_btn_8 = (TextView) findViewById(R.id.ComDis_8_line);

		tv_btn_5 = (TextView) findViewById(R.id.ComDis_5_tv);
		tv_btn_6 = (TextView) findViewById(R.id.ComDis_6_tv);
		tv_btn_7 = (TextView) findViewById(R.id.ComDis_7_tv);
		tv_btn_8 = (TextView) findViewById(R.id.ComDis_8_tv);
		gridview = (GridView) findViewById(R.id.ComDis_GridView);

		autotv = (AutoCompleteTextView) findViewById(R.id.ComDis_edit_autoCom);

	}

  /**
   * The page start is sent before super.onResume, and onPause ends a page with the same name, so
   * each visible period of this screen is counted once. Both calls must use the identical name for
   * the statistics service to pair them.
   */
  @Override protected void onResume() {
    StatService.onPageStart(this,"疾病");
    super.onResume();
  }

  @Override protected void onPause() {
    StatService.onPageEnd(this,"疾病");
    super.onPause();
  }
}
