/*
 * Hosts the app: a left sliding menu over a TabHost whose five tabs are separate activities run
 * through a LocalActivityManager, with lifecycle calls forwarded to that manager. Before adding
 * the tabs, onCreate records screen density and size in static fields and publishes itself and its
 * menu statically, because tab code such as FirstPageActivity reads them while laying out. It then
 * wires the menu rows to tabs, opens a screen chosen by the popno extra, and creates the floating
 * operatePanel hidden. It also registers a call-state listener that pauses and resumes
 * PlayerService.mediaPlayer. dip2px converts dp to pixels using the stored density.
 */
package com.dramevik.baobei;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.baidu.mobstat.StatService;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.dramevik.baobei.floatview.operatePanel;
import com.dramevik.baobei.media.PlayerService;
import com.dramevik.baobei.post.PostListActivity;
import com.dramevik.yuandongbaby.R;

public class MainActivity extends SlidingFragmentActivity {

    /**
     * Runs the tab activities; onResume, onPause and onDestroy forward to it so the hosted
     * activities follow this one's lifecycle.
     */
    private LocalActivityManager mLocalActivityManager;
    private SlidingMenu sm;
    public static TabHost mTabHost;

    /**
     * Each value is used both as the tab tag and as its indicator text; menu rows and getPopIntent
     * select tabs by these tags.
     */
    public static final String TAB_FKDH1 = "1";
    public static final String TAB_FKDH2 = "2";
    public static final String TAB_FKDH3 = "3";
    public static final String TAB_FKDH4 = "4";
    public static final String TAB_FKDH5 = "5";
    /**
     * Same object as sm; set in onCreate after initSlidingMenu and used by tab activities.
     */
    public static SlidingMenu mSlidingMenu;
    public static MainActivity mainActivity;
    /**
     * Pixel size of the default display, filled in onCreate; 0 before that.
     */
    public static int width;
    public static int high;
    /**
     * 早教页面第二排板块宽度
     */
    public static int post_text_two_width;
    /**
     * 母婴护理页面头部图片高
     */
    public static int nursing_tou_high;
    /**
     * Menu rows, mapped one-to-one to tags 1 to 5 in setListener.
     */
    private LinearLayout lin1, lin2, lin3, lin4, lin5;
    /**
     * 从哪个分mainactivity
     */
    private int popno = -1;
    /**
     * Display density; it stays 0 until onCreate runs, and while it is 0 dip2px returns 0 for any
     * input.
     */
    public static float scale = 0;
    /**
     * 是否播放
     */
    private boolean isplay = false;
    /**
     * Static, created in onCreate and set to null when the current instance is destroyed.
     */
    public static operatePanel op;
    private PhoneStateListener phoneListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // -1 when the extra is absent, which getPopIntent treats as no target.
        popno = getIntent().getIntExtra("popno", -1);

        // Assigns sm, which the menu row listeners toggle.
        initSlidingMenu();

        MainActivity.mainActivity = this;
        mSlidingMenu = this.getSlidingMenu();

        scale = this.getResources().getDisplayMetrics().density;

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        high = dm.heightPixels;
        // With width 1080 and scale 3, dip2px(157) is 471, so the result is 609 px.
        post_text_two_width = width - dip2px(140 + 5 + 10 + 2);
        // With width 1080 and scale 3: (int) 626.4 is 626, minus dip2px(35) = 105, gives 521 px.
        nursing_tou_high = (int) (width * 0.58) - dip2px(35);
        mTabHost = (TabHost) this.findViewById(R.id.tabhost);
        // Passing false lets the manager keep more than one tab activity alive; dispatchCreate
        // hands it the saved state before setup attaches it to the TabHost, which needs a manager
        // for tabs whose content is an Intent.
        mLocalActivityManager = new LocalActivityManager(this, false);
        mLocalActivityManager.dispatchCreate(savedInstanceState);
        mTabHost.setup(mLocalActivityManager);

        mTabHost.addTab(mTabHost.newTabSpec(TAB_FKDH1).setIndicator(TAB_FKDH1)
                .setContent(new Intent(this, FirstPageActivity.class)));
        mTabHost.addTab(mTabHost.newTabSpec(TAB_FKDH2).setIndicator(TAB_FKDH2)
                .setContent(new Intent(this, DiaryActivity.class)));
        mTabHost.addTab(mTabHost.newTabSpec(TAB_FKDH3).setIndicator(TAB_FKDH3)
                .setContent(new Intent(this, BoxActivity.class)));
        mTabHost.addTab(mTabHost.newTabSpec(TAB_FKDH4).setIndicator(TAB_FKDH4)
                .setContent(new Intent(this, SettingActivity.class)));
        mTabHost.addTab(mTabHost.newTabSpec(TAB_FKDH5).setIndicator(TAB_FKDH5)
                .setContent(new Intent(this, MoreActivity.class)));
        findViews();
        setListener();
        // Runs after the tabs exist, since popno 5 selects a tab by tag.
        getPopIntent();
        op = new operatePanel(MainActivity.this);
        op.hide();
        listenPhoneStatus();

        ShareSDK.initSDK(this);
    }

    /**
     * popno 5 switches to tab 2 inside this activity; 2, 3, 4 and 6 start a separate screen over
     * it; -1 and any other value leave the first tab showing.
     */
    private void getPopIntent() {
        if (popno == 5)
        {
            mTabHost.setCurrentTabByTag(TAB_FKDH2);
        } else if (popno == 2)
        {
            Intent i = new Intent(this, EarlyEduActivity.class);
            startActivity(i);
        } else if (popno == 3)//母婴护理
        {
            Intent i = new Intent(this, NursingActivity.class);
            startActivity(i);
        } else if (popno == 4)
        {
            Intent i = new Intent(this, PostListActivity.class);
            startActivity(i);
        } else if (popno == 6)//提问
        {
            Intent i = new Intent(this, AskDoctorActivity.class);
            startActivity(i);
        }
    }

    private void findViews() {
        lin1 = (LinearLayout) this.findViewById(R.id.menu_btn1);
        lin2 = (LinearLayout) this.findViewById(R.id.menu_btn2);
        lin3 = (LinearLayout) this.findViewById(R.id.menu_btn3);
        lin4 = (LinearLayout) this.findViewById(R.id.menu_btn4);
        lin5 = (LinearLayout) this.findViewById(R.id.menu_btn5);
    }

    /**
     * Each row selects its tab by tag and then toggles the sliding menu.
     */
    private void setListener() {
        lin1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTabHost.setCurrentTabByTag(TAB_FKDH1);
                sm.toggle();
            }
        });
        lin2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTabHost.setCurrentTabByTag(TAB_FKDH2);
                sm.toggle();
            }
        });
        lin3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTabHost.setCurrentTabByTag(TAB_FKDH3);
                sm.toggle();
            }
        });
        lin4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTabHost.setCurrentTabByTag(TAB_FKDH4);
                sm.toggle();
            }
        });
        lin5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTabHost.setCurrentTabByTag(TAB_FKDH5);
                sm.toggle();
            }
        });
    }

    /**
     * The calls apply in order, so later ones win: the behind scroll scale ends at 0, and the
     * shadow width at a fixed 20 px, replacing the value from R.dimen.shadow_width.
     */
    @SuppressWarnings("deprecation")
    private void initSlidingMenu() {
        setBehindContentView(R.layout.behind_slidingmenu);
        sm = getSlidingMenu();
        //设置了滚动比例为1，相当于屏蔽了SlidingMenu的滚动效果
        sm.setBehindScrollScale(1);
        sm.setMode(SlidingMenu.LEFT);
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setBehindWidthRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        // Full-screen touch mode lets a drag anywhere on the content open the menu, which is why
        // FirstPageActivity excludes its carousel.
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        sm.setShadowWidth(20);
        sm.setBehindScrollScale(0);
    }

    /**
     * 监听电话状态
     */
    private void listenPhoneStatus() {
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneListener = new PhoneStateListener() {

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Ringing pauses playback only if it is playing, and then sets isplay. Going idle
                // resumes only when isplay is set, so a player paused elsewhere stays paused.
                // Going off-hook changes nothing, so playback stays paused through an answered
                // call.
                switch (state) {
                    //电话挂机
                    case TelephonyManager.CALL_STATE_IDLE:
                        if (PlayerService.mediaPlayer != null && isplay) {
                            PlayerService.mediaPlayer.start();
                            isplay = false;
                        }
                        break;
                    //电话接听
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        break;
                    //电话响铃
                    case TelephonyManager.CALL_STATE_RINGING:
                        if (PlayerService.mediaPlayer != null && PlayerService.mediaPlayer.isPlaying()) {
                            PlayerService.mediaPlayer.pause();
                            isplay = true;
                        }
                }
            }
        };
        // Registered per instance and removed with LISTEN_NONE in onDestroy.
        telManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

    }

    @Override
    protected void onResume() {
        // Paired with onPageEnd in onPause under the same page name.
        StatService.onPageStart(this, "首页");
        super.onResume();
        mLocalActivityManager.dispatchResume();
    }

    @Override
    protected void onPause() {
        StatService.onPageEnd(this, "首页");
        super.onPause();
        // isFinishing tells the manager whether the hosted activities are finishing as well.
        mLocalActivityManager.dispatchPause(isFinishing());
    }

    @Override
    protected void onDestroy() {
        // The shared player is stopped, released and cleared, so other code holding
        // PlayerService.mediaPlayer sees null afterward. Only the current instance does this: the
        // ⋮ menu starts a new MainActivity, and the old one is destroyed after the new one is up.
        // The tab activities and the phone listener of every instance go with it.
        super.onDestroy();
        mLocalActivityManager.dispatchDestroy(isFinishing());
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        if (mainActivity == this) {
            ShareSDK.stopSDK(this);
            if (PlayerService.mediaPlayer != null) {
                PlayerService.mediaPlayer.stop();
                PlayerService.mediaPlayer.release();
                PlayerService.mediaPlayer = null;
            }
            // op is static, so after this it is null until another onCreate builds a new panel.
            op.hide();
            op = null;
        }
    }

    /**
     * Rounds to nearest by adding 0.5 before truncation: 10 dp at scale 1.5 is 15.5, giving 15,
     * and at scale 0.75 is 8.0, giving 8.
     */
    public static int dip2px(float dpValue) {
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 返回分享操作代码对应的名称
     */
    public static String actionToString(int action) {
        // Codes 2, 5, 6 and 7 are matched as literals beside the Platform constants; any other
        // code gives UNKNOWN.
        switch (action) {
            case Platform.ACTION_AUTHORIZING:
                return "ACTION_AUTHORIZING";
            case 2:
                return "ACTION_GETTING_FRIEND_LIST";
            case 5:
                return "ACTION_SENDING_DIRECT_MESSAGE";
            case 6:
                return "ACTION_FOLLOWING_USER";
            case 7:
                return "ACTION_TIMELINE";
            case Platform.ACTION_USER_INFOR:
                return "ACTION_USER_INFOR";
            case Platform.ACTION_SHARE:
                return "ACTION_SHARE";
            default:
                return "UNKNOWN";
        }
    }
}
