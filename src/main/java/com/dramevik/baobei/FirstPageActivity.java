/*
 * Builds the home tab: five square shortcut images sized from the screen height, a menu button and
 * a reminder button that open other screens, and a banner carousel filled from a POST request.
 * onCreate registers the instance in the static activityList, binds the views, wires the listeners
 * and starts the fetch. The response callback appends items to toubulist. On the first load it
 * builds a page list with a clone of the last item in front and of the first item behind, so
 * swiping can wrap. Page listeners map pager positions back to list indexes and jump silently off
 * the clones when scrolling stops. Back is handled as press-twice-to-exit, using a static flag
 * that a Timer clears after two seconds.
 */
package com.dramevik.baobei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dramevik.baobei.dao.NursingDao;
import com.dramevik.baobei.post.PostListActivity;
import com.dramevik.baobei.utility.Data;
import com.dramevik.baobei.widget.ViewPagerIndicator;
import com.dramevik.yuandongbaby.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 首页视图
 */
public class FirstPageActivity extends Activity {
    private TextView btn_menu, btn_clock, viewpager_tv;
    private ImageView img1, img2, img3, img4, img5;
    private ViewPager viewpager;
    private ViewPagerIndicator viewPagerIndicator;
    /**
     * Replaced with a new instance on every getjson call; only uploadMethod uses it, so getjson
     * must run before it.
     */
    private HttpUtils http;
    /**
     * Banner items in response order; entries are only appended here, and carousel page k+1 shows
     * item k.
     */
    private List<NursingDao> toubulist = new ArrayList<NursingDao>();
    /**
     * Every FirstPageActivity registers itself here on creation and leaves at destroy, and the
     * second back press finishes each entry.
     */
    public static List<Activity> activityList = new ArrayList<Activity>();

    /**
     * findViews must run before setListeners and getjson, because both use the view fields it
     * assigns; the fetch is asynchronous, so onCreate returns before any banner page exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityList.add(this);
        setContentView(R.layout.activity_firstpage);
        findViews();
        setListeners();
        getjson(true, false, false);
    }

    /**
     * Cancelling the Timer discards a pending flag reset and ends the Timer's thread.
     */
    @Override
    protected void onDestroy() {
        activityList.remove(this);
        tExit.cancel();
        super.onDestroy();
    }

    /**
     * Every call sends the same POST with empty parameters; of the three flags only isfirst is
     * read later, in onSuccess.
     */
    private void getjson(boolean isfirst, boolean isloadmore, boolean isupdate) {
        http = new HttpUtils();
        String host = "http://api.example/plus/api/api.php?dopost=topinfo";
        RequestParams params = new RequestParams();
        uploadMethod(params, host, isfirst, isloadmore, isupdate);
    }

    /**
     * Sends the request asynchronously and does all work in onSuccess; onStart, onLoading and
     * onFailure are empty, so a network error leaves the carousel without pages and tells the user
     * nothing.
     */
    public void uploadMethod(RequestParams params, String uploadHost, final boolean isfirst,
                             final boolean isloadmore, final boolean isupdate) {
        http.send(HttpRequest.HttpMethod.POST, uploadHost, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        String result = responseInfo.result;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // The body must be an object with an integer status and, when status
                            // is 1, a data array of objects each holding string id, title, litpic
                            // and url; any other status is ignored without error.
                            int status = jsonObject.getInt("status");
                            if (status == 1) {
                                JSONArray jsonarray = jsonObject.getJSONArray("data");
                                int jsoncount = jsonarray.length();
                                JSONObject item;
                                String id, title, litpic, url;
                                for (int i = 0; i < jsoncount; i++) {
                                    item = jsonarray.getJSONObject(i);
                                    id = item.getString("id");
                                    title = item.getString("title");
                                    // The stored image address is Data.firstUrl with the received
                                    // litpic appended.
                                    litpic = Data.firstUrl + item.getString("litpic");
                                    url = item.getString("url");
                                    // The fourth NursingDao argument is always the empty string
                                    // here. If a later item lacks a key, the JSONException ends
                                    // the loop but items already added stay in the list.
                                    toubulist.add(new NursingDao(id, title, litpic, "", url));
                                }
                                // Only the first load builds the pager; with zero items nothing is
                                // built, which also keeps toubulist.get(toubusize - 1) from
                                // running on an empty list.
                                if (isfirst && !toubulist.isEmpty()) {
                                    final int toubusize = toubulist.size();
                                    viewPagerIndicator.setCount(toubusize);
                                    viewPagerIndicator.initViews();
                                    // For N items the page list is [item N-1, item 0 … item N-1,
                                    // item 0], N+2 views; with items a, b, c it is [c, a, b, c,
                                    // a], and real pages sit at indexes 1 to N.
                                    ArrayList<View> list = new ArrayList<View>();

                                    // Leading clone of the last item; unlike the real pages it
                                    // gets no click listener.
                                    ImageView i = new ImageView(FirstPageActivity.this);
                                    i.setScaleType(ImageView.ScaleType.FIT_XY);
                                    String litpic0 = toubulist.get(toubusize - 1).getLitpic();
                                    i.setTag(litpic0);
                                    BaobeiApplication.load(i, litpic0, R.drawable.welcome_bot);
                                    list.add(i);
                                    for (int k = 0; k < toubusize; k++) {
                                        i = new ImageView(FirstPageActivity.this);
                                        i.setScaleType(ImageView.ScaleType.FIT_XY);
                                        String litpic1 = toubulist.get(k).getLitpic();
                                        i.setTag(litpic1);
                                        BaobeiApplication.load(i, litpic1, R.drawable.welcome_bot);
                                        // A final copy of k for the listener, so real page k+1
                                        // opens item k in NursingWebViewActivity, passed under the
                                        // extra key bundle.
                                        final int thisi = k;
                                        i.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {
                                                Intent intent = new Intent(FirstPageActivity.this, NursingWebViewActivity.class);
                                                intent.putExtra("bundle", toubulist.get(thisi));
                                                intent.putExtra("title", "首页");
                                                startActivity(intent);
                                            }
                                        });
                                        list.add(i);
                                    }
                                    // Trailing clone of item 0, also without a click listener.
                                    i = new ImageView(FirstPageActivity.this);
                                    i.setScaleType(ImageView.ScaleType.FIT_XY);
                                    i.setTag(toubulist.get(0).getLitpic());
                                    BaobeiApplication.load(i, toubulist.get(0).getLitpic(), R.drawable.welcome_bot);
                                    list.add(i);
                                    PagerAdapter adapter = new PagerAdapter(list);
                                    viewpager.setAdapter(adapter);
                                    // Index 1 is the first real item; its title is set by hand
                                    // because the page listener is attached only afterward.
                                    viewpager.setCurrentItem(1);
                                    viewpager_tv.setText(toubulist.get(0).getTitle());
                                    viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                                        @Override
                                        public void onPageSelected(int position) {
                                            // Clone positions 0 and N+1 are skipped, so the
                                            // indicator and title change only for real pages; with
                                            // N = 3, position 2 selects indicator 1 and item 1's
                                            // title.
                                            if (position != toubusize + 1 && position != 0) {
                                                viewPagerIndicator.setCurrentPosition(position - 1);
                                                viewpager_tv.setText(toubulist.get(position - 1).getTitle());
                                            }
                                        }

                                        @Override
                                        public void onPageScrolled(int arg0, float arg1, int arg2) {
                                        }

                                        @Override
                                        public void onPageScrollStateChanged(int state) {

                                            // Jumping only when the scroll is idle, and without
                                            // animation, hides the wrap. lastReal is count - 2,
                                            // which is N. With N = 3 the count is 5 and lastReal
                                            // is 3, so resting on index 0 moves to 3 (item c) and
                                            // resting on index 4 moves to 1 (item a).
                                            if (state == ViewPager.SCROLL_STATE_IDLE) {
                                                int curr = viewpager.getCurrentItem();
                                                int lastReal = viewpager.getAdapter().getCount() - 2;
                                                if (curr == 0) {
                                                    viewpager.setCurrentItem(lastReal, false);
                                                }
                                                // 如果滑动到了假设的第一个,就切换到最后一个真实的轮播图
                                                else if (curr > lastReal) {
                                                    viewpager.setCurrentItem(1, false);
                                                }
                                                // 如果滑动到了假的最后一个,就切换到第一个真实的轮播图
                                            }
                                        }
                                    });
                                }

                            }
                        } catch (JSONException e) {
                            // A malformed body or missing key is only logged; pages are built only
                            // when parsing reaches the isfirst check.
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }
                });
    }

    /**
     * The side of each shortcut square is (high × 0.585 − 2·padd) / 3 + padd, truncated. With high
     * = 1920 and scale = 3, padd = 30 and the side is (1123.2 − 60) / 3 + 30 = 384.4, so 384 px.
     * This relies on MainActivity having set scale and high before this tab is created.
     */
    private void findViews() {
        int padd = MainActivity.dip2px(10);
        int i_width = (int) ((MainActivity.high * 0.585 - padd * 2) / 3.0 + padd);
        btn_menu = (TextView) findViewById(R.id.main_menu);
        btn_clock = (TextView) findViewById(R.id.firstpage_clock);

        img1 = (ImageView) findViewById(R.id.firstpage_img_1);
        // Width and height get the same value, so each shortcut is square whatever size the layout
        // gave it.
        ViewGroup.LayoutParams params = img1.getLayoutParams();
        params.height = i_width;
        params.width = i_width;
        img1.setLayoutParams(params);

        img2 = (ImageView) findViewById(R.id.firstpage_img_2);
        ViewGroup.LayoutParams params2 = img2.getLayoutParams();
        params2.height = i_width;
        params2.width = i_width;
        img2.setLayoutParams(params2);

        img3 = (ImageView) findViewById(R.id.firstpage_img_3);
        ViewGroup.LayoutParams params3 = img3.getLayoutParams();
        params3.height = i_width;
        params3.width = i_width;
        img3.setLayoutParams(params3);

        img4 = (ImageView) findViewById(R.id.firstpage_img_4);
        ViewGroup.LayoutParams params4 = img4.getLayoutParams();
        params4.height = i_width;
        params4.width = i_width;
        img4.setLayoutParams(params4);

        img5 = (ImageView) findViewById(R.id.firstpage_img_5);
        ViewGroup.LayoutParams params5 = img5.getLayoutParams();
        params5.height = i_width;
        params5.width = i_width;
        img5.setLayoutParams(params5);

        viewpager_tv = (TextView) findViewById(R.id.firstpage_text);
        viewpager = (ViewPager) findViewById(R.id.firstpage_viewPager);
        // Registered as an ignored view so horizontal drags on the carousel reach the ViewPager
        // instead of opening the sliding menu; MainActivity.mSlidingMenu must already be set.
        MainActivity.mSlidingMenu.addIgnoredView(viewpager);
        viewPagerIndicator = (ViewPagerIndicator) findViewById(R.id.firstpage_circlePageIndicator);
    }

    /**
     * 添加监听
     */
    private void setListeners() {
        // Each shortcut and the clock button start their own screen on top of this one, with no
        // extras in the intent.
        img1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(FirstPageActivity.this, DiseasesActivity.class);
                startActivity(i);
            }
        });
        img2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(FirstPageActivity.this, EarlyEduActivity.class);
                startActivity(i);
            }
        });
        img3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(FirstPageActivity.this, NursingActivity.class);
                startActivity(i);
            }
        });
        img4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(FirstPageActivity.this, PostListActivity.class);
                startActivity(i);
            }
        });
        img5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(FirstPageActivity.this, AskDoctorActivity.class);
                startActivity(i);
            }
        });
        btn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the sliding menu of the hosting MainActivity through its static reference,
                // which MainActivity.onCreate sets before adding the tabs.
                MainActivity.mainActivity.showMenu();
            }
        });

        btn_clock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(FirstPageActivity.this, TodayRemindActivity.class);
                startActivity(i);
            }
        });
    }

    /**
     * Serves a fixed list of prebuilt views. Each view is its own key object: it is added to the
     * pager when instantiated and removed when destroyed, so it sits in the pager only while its
     * position is in the kept range. Only the View-based overloads are overridden; the
     * ViewGroup-based defaults of the support PagerAdapter forward to them.
     */
    public class PagerAdapter extends android.support.v4.view.PagerAdapter {
        private ArrayList<View> pageViews;

        public PagerAdapter(ArrayList<View> pageViews) {
            super();
            this.pageViews = pageViews;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity comparison works because instantiateItem returns the page view itself.
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            // The default result is POSITION_UNCHANGED, so existing pages are not re-created after
            // a data-set change.
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View view, int arg1, Object arg2) {
            ((ViewPager) view).removeView(pageViews.get(arg1));
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(pageViews.get(arg1));
            return pageViews.get(arg1);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // Nothing is saved, so restoreState gets nothing and the pager keeps no adapter state
            // across recreation.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public void finishUpdate(View arg0) {
        }

    }

    /**
     * Static, so it is shared by every FirstPageActivity; true means a first back press happened
     * within the last two seconds.
     */
    private static Boolean isExit = false;

    /**
     * One Timer thread per activity, used only for the two-second reset and cancelled in
     * onDestroy.
     */
    Timer tExit = new Timer();

    TimerTask task = new TimerTask() {

        @Override

        public void run() {

            isExit = false;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (isExit == false) {
                isExit = true;
                Toast.makeText(this, "再按一次后退键退出应用程序", Toast.LENGTH_SHORT).show();
                // A TimerTask can be scheduled only once, so each first press makes a new task
                // instead of reusing the field's earlier value.
                task = null;
                task = new TimerTask() {
                    @Override
                    public void run() {
                        isExit = false;
                    }
                };
                // The reset runs on the Timer's thread after 2000 ms; a second press before then
                // takes the else branch.
                tExit.schedule(task, 2000);

            } else {
                // finish only asks the activity to close. Its removal from activityList happens
                // later, in onDestroy on this same thread, so the list does not shrink while this
                // loop runs.
                for (int i = 0; i < activityList.size(); i++) {
                    if (null != activityList.get(i)) {
                        activityList.get(i).finish();
                    }
                }
            }

        }
        // True is returned for back, so back's own finish is skipped. Other keys get their
        // default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

}
