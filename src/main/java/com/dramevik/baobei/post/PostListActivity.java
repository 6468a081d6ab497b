/*
 * Shows one forum's posts as a pull-to-refresh list that loads ten posts per POST request. Tapping
 * a post opens it, and the title bar opens the posting screen, or the login screen when the user
 * is not logged in. getjson builds the request and uploadMethod sends it. Three flags pass through
 * both and choose what a reply does: the first load builds the adapter, load-more appends posts,
 * and refresh clears the list and starts again at page 0. The static issendapostupdate flag makes
 * onResume run one refresh.
 */
package com.dramevik.baobei.post;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dramevik.baobei.adapter.PostListTitleAdapter;
import com.dramevik.baobei.dao.PostList;
import com.dramevik.baobei.personcenter.LoginActivity;
import com.dramevik.baobei.utility.Utility;
import com.dramevik.baobei.widget.CustomListView;
import com.dramevik.yuandongbaby.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostListActivity extends Activity {

	private CustomListView listview;
	/**
	 * The adapter wraps this same list, so replies add to it or clear it in place and then call
	 * notifyDataSetChanged. Assigning a new list object would leave the adapter showing the old
	 * one.
	 */
	private List<PostList> postlist = new ArrayList<PostList>();
	private linstener listener = new linstener();
	private HttpUtils http;
	private PostListTitleAdapter adapter;
	private LinearLayout lin;
	private String s_forum = "19";
	/**
	 * Last page requested. Load-more increments it before sending and decrements it after a
	 * failure, so the next attempt asks for the same page again. A successful refresh resets it to
	 * 0.
	 */
	private int s_page = 0;
	private ProgressBar progress;
	private Button btn_back;
	private Button btn_sendapost;
	private TextView loading_tv;
	/**
	 * Static, so it can be set while this activity is not showing. onCreate clears it, and
	 * onResume consumes it to start a single refresh.
	 */
	public static boolean issendapostupdate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postlist);
		findViews();
		setAdapter();
		setListener();
		// The first load already shows a new post: onResume must not refresh alongside it.
		issendapostupdate = false;
		getjson(s_page, true, false, false);
	}

	/**
	 * 请求帖子列表数据
	 */
	private void getjson(final int page, final boolean isfirst,
			final boolean isloadmore, final boolean isupdate) {

		// uploadMethod sends through this field, so it must be assigned here before that call.
		http = new HttpUtils();
		String uploadHost = "http://forum.example/plus/api/api.php?dopost=forum_article_list";
		RequestParams params = new RequestParams();
		params.addBodyParameter("forum_id", s_forum);
		// Matches the threshold of 10 below, which turns off load-more when a page comes back
		// short.
		params.addBodyParameter("limit", "10");
		params.addBodyParameter("page", page + "");

		uploadMethod(params, uploadHost, isfirst, isloadmore, isupdate);

	}

	public void uploadMethod(RequestParams params, String uploadHost,
			final boolean isfirst, final boolean isloadmore,
			final boolean isupdate) {

		// Every call in this class sets exactly one of isfirst, isloadmore and isupdate. The
		// callbacks test them in that order.
		http.send(HttpRequest.HttpMethod.POST, uploadHost, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						try {
							String result = responseInfo.result;
							JSONObject jsonObject = new JSONObject(result);
							// The loading panel is hidden once the body parses as JSON; loadingfail
							// shows it again when status is not 1.
							lin.setVisibility(View.GONE);
							int status = jsonObject.getInt("status");
							if (status == 1) {
								JSONArray jsonarray = jsonObject
										.getJSONArray("data");
								int listviewcount = jsonarray.length();
								// A refresh drops the old posts only once a status-1 reply
								// arrives, so a failed refresh keeps the current list on screen.
								// It also turns load-more back on after a short page had disabled
								// it.
								if (isupdate) {
									listview
											.setCanLoadMore(true);
									postlist.clear();
								}
								for (int i = 0; i < listviewcount; i++) {
									JSONObject item = jsonarray
											.getJSONObject(i);
									String id = item.getString("id");
									String forum_id = item
											.getString("forum_id");
									String title = item.getString("title");
									String content = item.getString("content");
									String createtime = Utility.getTime(item
											.getString("createtime"));
									String uid = item.getString("uid");
									String uname = item.getString("uname");
									String upic = item.getString("upic");
									String messagecount = item.getString("ct");

									postlist.add(new PostList(id, forum_id,
											title, content, createtime, uid,
											uname, upic, messagecount));

								}

								if (isfirst) {
									try {
										// If building the adapter throws, the list is emptied and
										// page 0 is requested again as a first load.
										adapter = new PostListTitleAdapter(
												PostListActivity.this, postlist);
									} catch (Exception e) {
										postlist.clear();
										getjson(0, true, false, false);
									}
									listview
											.setAdapter(adapter);
									listview.setDivider(null);

								} else if (isloadmore) {
									// An empty page leaves the adapter unnotified but still ends
									// the load-more state.
									if (listviewcount != 0)
										adapter
												.notifyDataSetChanged();
									listview
											.onLoadMoreComplete();
								} else if (isupdate) {
									// After a failed first load (e.g. back from a new post) the
									// refresh is the first to fill the list.
									if (adapter == null) {
										adapter = new PostListTitleAdapter(
												PostListActivity.this, postlist);
										listview
												.setAdapter(adapter);
										listview.setDivider(null);
									}
									adapter
											.notifyDataSetChanged();
									listview
											.onRefreshComplete();
									s_page = 0;
								}

								// 不足一页，说明没有更多数据
								if (listviewcount < 10) {
									listview
											.setCanLoadMore(false);
								}
							} else if (isfirst) {
								loadingfail();
							} else if (isloadmore) {
								listview
										.onLoadMoreComplete();
								s_page--;
							} else if (isupdate) {
								listview
										.onRefreshComplete();
							}
						} catch (JSONException e) {

							// Same fallback as a non-1 status. It runs when the body or any post
							// item lacks an expected JSON field.
							if (isfirst) {
								loadingfail();
							} else if (isloadmore) {
								listview
										.onLoadMoreComplete();
								s_page--;
							} else if (isupdate) {
								listview
										.onRefreshComplete();
							}
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Network failures fall back the same way as an unusable reply.
						if (isfirst) {
							loadingfail();
						} else if (isloadmore) {
							listview.onLoadMoreComplete();
							s_page--;
						} else if (isupdate) {
							listview.onRefreshComplete();
						}
					}
				});

	}

	/**
	 * 设置适配器
	 */
	private void setAdapter() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void setListener() {

		listview.setOnRefreshListener(listener);
		listview.setOnLoadListener(listener2);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Positions are shifted down by one before indexing postlist, so one row sits
				// ahead of the posts. When the shifted position reaches past the end, it is
				// shifted once more. For example, position 11 with 10 posts gives index 9, the
				// last post.
				if (postlist.size() <= (position - 1)) {
					Intent i = new Intent(PostListActivity.this,
							PostActivity.class);
					i.putExtra("id", postlist.get((position - 1) - 1).getId());
					i.putExtra("title",
							postlist.get((position - 1) - 1).getTitle());
					startActivity(i);
				} else {
					Intent i = new Intent(PostListActivity.this,
							PostActivity.class);
					i.putExtra("id", postlist.get(position - 1).getId());
					i.putExtra("title", postlist.get(position - 1).getTitle());
					startActivity(i);
				}

			}
		});

		btn_sendapost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login state is read from the "logmes" preferences. A missing islog counts as
				// logged out and opens LoginActivity with isotherpage set.
				SharedPreferences sp = getSharedPreferences(
						"logmes", MODE_PRIVATE);
				boolean islog = sp.getBoolean("islog", false);
				if (islog) {
					Intent i = new Intent(PostListActivity.this,
							SendAPostActivity.class);
					startActivity(i);
				} else {
					Intent i = new Intent(PostListActivity.this,
							LoginActivity.class);
					i.putExtra("isotherpage", true);
					startActivity(i);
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

	class linstener implements CustomListView.OnRefreshListener {

		@Override
		public void onRefresh() {
			// Asks for page 0 in refresh mode. s_page is reset only after that reply succeeds.
			getjson(0, false, false, true);
		}
	}

	CustomListView.OnLoadMoreListener listener2 = new CustomListView.OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			// The pre-increment stores the new page in s_page before the request, so later
			// load-mores continue from it.
			getjson(++s_page, false, true, false);
		}
	};

	/**
	 * 查找控件
	 */
	private void findViews() {
		listview = (CustomListView) findViewById(R.id.posttitle_pulllistview);
		lin = (LinearLayout) findViewById(R.id.loading);
		progress = (ProgressBar) findViewById(R.id.loading_progress);
		loading_tv = (TextView) findViewById(R.id.loading_tv);

		btn_back = (Button) findViewById(R.id.title_back);
		btn_sendapost = (Button) findViewById(R.id.title_right);
	}

	/**
	 * Turns the loading panel into a retry button. A tap restores the spinner and repeats the
	 * first load with the current s_page.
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

	@Override
	protected void onResume() {
		// Uses the same page 0 and refresh mode as a pull-to-refresh. The flag is cleared first,
		// so a later resume does not refresh again.
		if (issendapostupdate) {
			issendapostupdate = false;
			getjson(0, false, false, true);

		}
		// Paired with onPageEnd in onPause under the same page label.
		StatService.onPageStart(this, "家长交流列表");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "家长交流列表");
		super.onPause();
	}

}
