/*
 * Builds a five-page tabbed screen: an UpdateNursingFragment followed by four BabyNursingFragments
 * numbered 1 to 4. A ViewPager shows the pages through FragmentsViewPagerAdapter, and a
 * ScrollableTabView shows five labels in the same order. When a page is selected, the tab strip is
 * moved to match. For pages 1 to 4, a broadcast with action "com.example.NursingActivity" carries
 * that page number; page 0 sends none. onCreate must call setAdapter before setListeners, because
 * setListeners attaches to the pager adapter that setAdapter creates.
 */
package com.dramevik.baobei;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.baidu.mobstat.StatService;
import com.dramevik.baobei.adapter.FragmentsViewPagerAdapter;
import com.dramevik.baobei.diseases.MyPopupWindow;
import com.dramevik.baobei.nursing.BabyNursingFragment;
import com.dramevik.baobei.nursing.UpdateNursingFragment;
import com.dramevik.baobei.widget.ScrollableTabView;
import com.dramevik.baobei.widget.ScrollingTabsAdapter;
import com.dramevik.yuandongbaby.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 护理Activity
 */
public class NursingActivity extends Activity {

    private Button btn_back;// 回退按钮
    private Button btn_menu;
    /**
     * The index of each fragment here is its tab index, and for indexes 1 to 4 it also equals the
     * page number that fragment was given.
     */
    public List<Fragment> fragments = new ArrayList<Fragment>();
    private ViewPager viewpager;
    private ScrollableTabView tabview;
    private FragmentsViewPagerAdapter pagerAdapter;
    private PopupWindow popwin;
    private boolean isPopup = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nursing);
        findViews();
        setAdapter();
        setListeners();
    }

    private void setListeners() {

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NursingActivity.this.finish();
            }
        });
        // The popup menu is created here, so onDestroy relies on setListeners having run.
        MyPopupWindow mypop = new MyPopupWindow();
        popwin = mypop.getPopupWindow(this);
        btn_menu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // isPopup flips on every tap of this button and chooses between dismissing the
                // menu and showing it 120 px left of and 30 px below the button.
                if (isPopup == true) {
                    isPopup = false;
                    popwin.dismiss();
                } else {
                    isPopup = true;
                    popwin.showAsDropDown(btn_menu, -120, 30);
                }
            }
        });

        pagerAdapter.setOnExtraPageChangeListener(new FragmentsViewPagerAdapter.OnExtraPageChangeListener() {
            @Override
            public void onExtraPageSelected(int i) {
                // Keeps the tab strip in step when the page changes by swiping rather than by
                // tapping a tab.
                if (tabview != null) {
                    tabview.selectTab(i);}
                // The first page sends no broadcast; pages 1 to 4 each send the same action with
                // extra "page" equal to the selected index, so a receiver registered for that
                // action can tell which page became visible.
                if (i == 0) { // 最近更新
                } else if (i == 1) { // 婴儿护理
                    Intent intent = new Intent(
                            "com.example.NursingActivity");
                    intent.putExtra("page", 1);
                    sendBroadcast(intent);
                } else if (i == 2) { // 哺乳喂养
                    Intent intent = new Intent(
                            "com.example.NursingActivity");
                    intent.putExtra("page", 2);
                    sendBroadcast(intent);
                } else if (i == 3) { // 宝宝营养
                    Intent intent = new Intent(
                            "com.example.NursingActivity");
                    intent.putExtra("page", 3);
                    sendBroadcast(intent);
                } else if (i == 4) { // 成长发育
                    Intent intent = new Intent(
                            "com.example.NursingActivity");
                    intent.putExtra("page", 4);
                    sendBroadcast(intent);
                }

            }
        });

    }

    private void setAdapter() {
        // fragments
        fragments.add(new UpdateNursingFragment());

        BabyNursingFragment babynur = new BabyNursingFragment();
        // The page number matches this fragment's position in the list and the number broadcast
        // when its page is selected.
        babynur.setPageNo(1);
        fragments.add(babynur);

        BabyNursingFragment babynur1 = new BabyNursingFragment();
        babynur1.setPageNo(2);
        fragments.add(babynur1);

        BabyNursingFragment babynur2 = new BabyNursingFragment();
        babynur2.setPageNo(3);
        fragments.add(babynur2);

        BabyNursingFragment babynur3 = new BabyNursingFragment();
        babynur3.setPageNo(4);
        fragments.add(babynur3);

        // viewPager
        pagerAdapter = new FragmentsViewPagerAdapter(getFragmentManager(), viewpager, fragments);
        // These labels must keep the same count and order as the fragments, because a tab index is
        // used directly as a page index.
        List<String> list = new ArrayList<String>();
        list.add("最近更新");
        list.add("婴儿护理");
        list.add("哺乳喂养");
        list.add("宝宝营养");
        list.add("成长发育");
        tabview.setAdapter(new ScrollingTabsAdapter(this, list));
        // Gives the tab view the pager it is linked to.
        tabview.setViewPage(viewpager);
    }

    private void findViews() {
        tabview = (ScrollableTabView) findViewById(R.id.act_nursin_scroll);
        viewpager = (ViewPager) findViewById(R.id.act_nursin_viewPager);
        btn_back = (Button) findViewById(R.id.title_back);
        btn_menu = (Button) findViewById(R.id.title_right);
    }

    /**
     * Reported to StatService under the same page name as onPause, so time on this screen is
     * counted.
     */
    protected void onResume() {
        StatService.onPageStart(this, "护理");
        super.onResume();
    }

    protected void onPause() {
        StatService.onPageEnd(this, "护理");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        popwin.dismiss(); // a popup still shown would outlive the screen
        super.onDestroy();
    }
}
