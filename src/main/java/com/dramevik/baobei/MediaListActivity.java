/*
 * Fetches a paged JSON list of media items by POST from the "url" extra, ten per page, and shows
 * it in a CustomListView with pull-up loading. Each row's download flag is looked up in the local
 * database by title, and a tap hands the whole list plus an index to MediaActivity. postlist and
 * s_page carry state across requests: load-more advances the page before sending and steps it back
 * on any failure. A broadcast with the matching action marks rows as downloaded and redraws the
 * list.
 */
package com.dramevik.baobei;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dramevik.baobei.adapter.MediaListAdapter;
import com.dramevik.baobei.dao.DBHelper;
import com.dramevik.baobei.dao.MediaListDao;
import com.dramevik.baobei.dao.mediaBean;
import com.dramevik.baobei.diseases.MyPopupWindow;
import com.dramevik.baobei.widget.CustomListView;
import com.dramevik.yuandongbaby.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 儿歌列表activity
 */

public class MediaListActivity extends Activity {

	/**
	 * Read from the launching intent in onCreate; as a static field it is shared by every instance
	 * of this screen, so the latest one to start sets it for all.
	 */
	public static String url = "";
	// 辅助变量
	private HttpUtils http;
	/**
	 * Single list behind the adapter; first and load-more replies append to it, an update reply
	 * empties it first, and a tap sends it whole to MediaActivity.
	 */
	private ArrayList<MediaListDao> postlist = new ArrayList<MediaListDao>();
	private MediaListAdapter adapter;
	private CustomListView listview;
	private LinearLayout lin;
	private ProgressBar progress;
	private TextView loading_tv;
	private Button btn_back,btn_menu;
	private DBHelper db;
	private mediaBean mb;
	private PopupWindow popwin;
	private int s_page = 0;
	private boolean isPopup = false;// 悬浮菜单是否显示
	private MediaListReceiver mReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);
		url = getIntent().getStringExtra("url");
		db = new DBHelper(this);
		mb = new mediaBean();
		findViews();
		// The first request goes out before the item listener and receiver are set; the adapter
		// itself is only created when that reply arrives.
		getjson(s_page, true, false, false);
		setAdapter();
		mReceiver = new MediaListReceiver();
		IntentFilter intentFilter = new IntentFilter("com.example.MediaListActivity");
		registerReceiver(mReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		popwin.dismiss(); // a popup still shown would outlive the screen
		super.onDestroy();
	}

	private void setAdapter() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The index is position minus one; if that lands at or past the end, position
				// minus two is used, so with 10 items a tap at position 11 gives index 9.
				if(postlist.size()<=position-1){
					Intent i = new Intent(MediaListActivity.this, MediaActivity.class);
					i.putParcelableArrayListExtra("list", postlist);
					i.putExtra("position", position-2);
					startActivity(i);
				}else{
					Intent i = new Intent(MediaListActivity.this, MediaActivity.class);
					i.putParcelableArrayListExtra("list", postlist);
					i.putExtra("position", position-1);
					startActivity(i);
				}
			}
		});
	}

	private void findViews() {
		btn_back = (Button) findViewById(R.id.title_back);
		listview = (CustomListView) findViewById(R.id.listview_all_pulllistview);
		listview.setDivider(null);
		lin = (LinearLayout) findViewById(R.id.loading);
		progress = (ProgressBar) findViewById(R.id.loading_progress);
		loading_tv = (TextView) findViewById(R.id.loading_tv);
		
		btn_menu = (Button) findViewById(R.id.title_right);//显示菜单
		btn_menu.setVisibility(View.VISIBLE);

		//悬浮菜单
		MyPopupWindow mypop = new MyPopupWindow();//得到MyPopupWindow类，获取popwindow
		popwin = mypop.getPopupWindow(this);
		//显示菜单监听
		btn_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isPopup){
					isPopup = false;
					popwin.dismiss();
				}else{
					isPopup = true;
					popwin.showAsDropDown(btn_menu, -120,30);//在菜单按钮下方弹出
				}
			}
		});
		//返回
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//上拉加载回调
		listview.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The page advances before the request; each failure branch of a load-more reply
				// subtracts one again, so the next pull retries the same page.
				s_page = s_page + 1;
				getjson(s_page, false, true, false);
			}
		});
	}

	/**
	 * Stores a fresh HttpUtils in http, which uploadMethod reads, so this must run first; the
	 * limit of 10 is what the short-page check in the reply relies on.
	 */
	private void getjson(int page, boolean isfirst, boolean isloadmore, boolean isupdate) {
		http = new HttpUtils();
		String uploadHost = url;
		RequestParams params = new RequestParams();
		params.addBodyParameter("limit", "10");
		params.addBodyParameter("page", page + "");
		uploadMethod(params, uploadHost, isfirst, isloadmore, isupdate);
	}

	/**
	 * The three flags pick how a reply is applied: first load builds the adapter, load-more
	 * appends and ends the footer, update replaces the list and ends the refresh. A network error,
	 * a body that is not JSON and a status other than 1 all take the same per-mode failure path.
	 */
	public void uploadMethod(RequestParams params, String uploadHost, final boolean isfirst, final boolean isloadmore, final boolean isupdate) {
		http.send(HttpRequest.HttpMethod.POST, uploadHost, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(responseInfo.result);
					// The loading panel is hidden once the body parses as JSON; loadingfail shows it
					// again when status is not 1.
					lin.setVisibility(View.GONE);
					int status = jsonObject.getInt("status");
					if (status == 1) {
						JSONArray jsonarray = jsonObject.getJSONArray("data");
						int jsoncount = jsonarray.length();
						// Removing from the end empties the list in place, so postlist stays the
						// same object.
						if (isupdate) {
							listview.setCanLoadMore(true);
							for(int i = postlist.size() - 1; i >= 0; i--) {
								postlist.remove(i);
							}
						}
						for (int i = 0; i < jsoncount; i++) {
							jsonObject = jsonarray.getJSONObject(i);
							String id = jsonObject.getString("id");
							String title = jsonObject.getString("title");
							// The "shorttitle" field is kept as the time value, passed as the
							// fifth constructor argument.
							String time = jsonObject.getString("shorttitle");
							String litpic = jsonObject.getString("litpic");
							String body = jsonObject.getString("body");
							// Download flag from the local database, matched by title.
							int isdown = mb.isDownMedia(db, title);
							postlist.add(new MediaListDao(id, title, litpic, body, time, isdown));
						}
						// If creating the adapter throws, the list is emptied and page 0 is
						// requested again as a first load.
						if (isfirst) {
							try {
								adapter = new MediaListAdapter(MediaListActivity.this, postlist);
							} catch (Exception e) {
								// 如果加载异常-清空所有数据
								postlist.clear();
								getjson(0, true, false, false);
								return;
							}
							listview.setAdapter(adapter);
							listview.setDivider(null);
						} else if (isloadmore) {
							if (jsoncount != 0) {
								// 刷新adapter的内容
								adapter.notifyDataSetChanged();
							}
							listview.onLoadMoreComplete();
						} else if (isupdate) {
							adapter.notifyDataSetChanged();
							listview.onRefreshComplete();
							// After an update the list starts over, so paging resets to 0 and the
							// next pull asks for page 1.
							s_page = 0;
						}
						// A short page means no more data: a reply of 7 rows turns load-more off,
						// while exactly 10 keeps it on until a later reply of 0 rows.
						if (jsoncount < 10) {
							listview.setCanLoadMore(false);
						}
					} else {
						if (isfirst) {
							loadingfail();
						} else if (isloadmore) {
							listview.onLoadMoreComplete();
							s_page = s_page - 1;
						} else if (isupdate) {
							listview.onRefreshComplete();
						}
					}
				}  catch (JSONException e) {
					if (isfirst) {
						loadingfail();
					} else if (isloadmore) {
						listview.onLoadMoreComplete();
						s_page = s_page - 1;
					} else if (isupdate) {
						listview.onRefreshComplete();
					}
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (isfirst) {
					loadingfail();
				} else if (isloadmore) {
					listview.onLoadMoreComplete();
					s_page = s_page - 1;
				} else if (isupdate) {
					listview.onRefreshComplete();
				}
			}
		});
	}

	/**
	 * Turns the loading panel into a retry button: the spinner is hidden, and a tap shows it again
	 * and re-sends s_page as a first load, so the adapter is built if that reply succeeds.
	 */
	private void loadingfail() {
		lin.setVisibility(View.VISIBLE); // hidden once the reply parsed
		progress.setVisibility(View.GONE);
		loading_tv.setText("网络不给力，请点击重新加载");
		lin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progress.setVisibility(View.VISIBLE);
				loading_tv.setText("加载中...");
				getjson(s_page, true, false, false);
			}
		});
	}
	/**
	 * 系统广播更新列表刷新数据
	 *
	 */
	public class MediaListReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Must match the IntentFilter action registered in onCreate. The list is redrawn only
			// when "ischange" is true; a "title" (a download from the player) marks that row too.
			if (intent.getAction().equals("com.example.MediaListActivity")) {
				if (intent.getBooleanExtra("ischange", false)) {
					for (MediaListDao m : postlist) {
						if (m.getTitle().equals(intent.getStringExtra("title"))) {
							m.setIsdownload(1);
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	/**
	 * Start and end are reported under the same label so the statistics service can pair the two
	 * calls.
	 */
	protected void onResume() {
		StatService.onPageStart(this, "儿歌列表");
		super.onResume();
	}

	protected void onPause() {
		StatService.onPageEnd(this, "儿歌列表");
		super.onPause();
	}
}
