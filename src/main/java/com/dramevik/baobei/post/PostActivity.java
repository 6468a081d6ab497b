/*
 * Shows one forum post with its paged replies loaded from a server, and lets a logged-in user
 * reply to the post or to a single reply. getjson builds a paged POST request and uploadMethod
 * parses the JSON answer; its three flags choose whether to build the adapter, append a page, or
 * clear and reload page 0. s_page holds the last requested page: load-more raises it first and
 * failures lower it again. A broadcast receiver puts the input box into sub-reply mode, and hiding
 * the keyboard puts it back. Both reply requests end by refreshing page 0.
 */
package com.dramevik.baobei.post;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dramevik.baobei.adapter.PostOneAdapter;
import com.dramevik.baobei.dao.PostLouzhu;
import com.dramevik.baobei.dao.PostReply;
import com.dramevik.baobei.dao.PostReplyChild;
import com.dramevik.baobei.personcenter.LoginActivity;
import com.dramevik.baobei.utility.Data;
import com.dramevik.baobei.utility.Utility;
import com.dramevik.baobei.widget.CustomListView;
import com.dramevik.baobei.widget.KeyboardListenRelativeLayout;
import com.dramevik.yuandongbaby.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostActivity extends Activity {
	private Button back_btn;
	private TextView title;
	private EditText edit;
	private Button send_btn;
	private CustomListView listview;
	/**
	 * The adapter is built on this same list, so clearing or appending here and then calling
	 * notifyDataSetChanged is how the screen updates.
	 */
	private List<PostReply> reply_list = new ArrayList<PostReply>();
	/**
	 * http carries detail loads and posthttp carries replies; each gets a new instance per
	 * request.
	 */
	private HttpUtils http, posthttp;
	private PostOneAdapter postadapter;
	/**
	 * Filled from the body's forum_id on the first load and sent with every reply, so a reply sent
	 * before that load sends the initial value.
	 */
	private String s_forum = "";
	private PostLouzhu louzhu;
	private ProgressDialog progressDialog;
	/**
	 * s_id and s_title are overwritten in onCreate by the "id" and "title" intent extras.
	 */
	private String s_id = "8", s_title;
	/**
	 * Page index of the last request: load-more pre-increments it, failures roll it back, and a
	 * refresh resets it to 0.
	 */
	private int s_page = 0;
	private LinearLayout lin;
	private RelativeLayout all_relative;
	private ProgressBar progress;
	private TextView loading_tv;
	public static Boolean isnewphoto = false;
	private PostActivityReceiver mReceiver;
	private KeyboardListenRelativeLayout relativeLayout;
	/**
	 * True when the next send should be a sub-reply to replay_id; the receiver sets it and a
	 * keyboard hide clears it.
	 */
	private boolean isitem = false;
	private String replay_id, replay_uname;
	/**
	 * Image URLs of the opening post, each prefixed with Data.firstUrl.
	 */
	private List<String> louzhu_img;
	private TextView posttitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		s_id = getIntent().getStringExtra("id");
		s_title = getIntent().getStringExtra("title");
		setContentView(R.layout.activity_post);
		findViews();
		setAdapter();
		setListener();
		// s_page is still 0 here, so the first load fetches page 0 and builds the adapter.
		getjson(s_page, true, false, false);
		mReceiver = new PostActivityReceiver();
		// Registered for this action only; onDestroy unregisters it, so the two calls must stay
		// paired.
		IntentFilter intentFilter = new IntentFilter(
				"com.example.PostActivity");
		registerReceiver(mReceiver, intentFilter);
	}

	/**
	 * Sends limit 10, the post id and the page number. uploadMethod tests isfirst, then
	 * isloadmore, then isupdate, so callers set exactly one; for example, a refresh passes (0,
	 * false, false, true).
	 */
	private void getjson(int page, final boolean isfirst,
			final boolean isloadmore, final boolean isupdate) {
		// uploadMethod sends through this field, so it relies on getjson having set it first.
		http = new HttpUtils();

		String uploadHost = "http://forum-admin.example/plus/api/api.php?dopost=forum_article_detail";// 你的服务器路径

		RequestParams params = new RequestParams();
		// Ties to the replycount < 10 check below: a page shorter than this limit means there are
		// no more pages.
		params.addBodyParameter("limit", "10");
		params.addBodyParameter("id", s_id);
		params.addBodyParameter("page", page + "");

		uploadMethod(params, uploadHost, isfirst, isloadmore, isupdate);

	}

	public void uploadMethod(RequestParams params, String uploadHost,
			final boolean isfirst, final boolean isloadmore,
			final boolean isupdate) {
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
							// Any missing key or malformed body throws JSONException, which is
							// handled the same way as a status failure.
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							// The loading panel is swapped for the content as soon as the JSON
							// parses, even before status is checked.
							lin.setVisibility(View.GONE);
							all_relative.setVisibility(View.VISIBLE);
							int status = jsonObject.getInt("status");
							if (status == 1) {
								JSONObject data = jsonObject
										.getJSONObject("data");
								JSONObject body = data.getJSONObject("body");
								String title, content, createtime, uname, upic;
								// Only the first load parses the opening post body into louzhu.
								if (isfirst) {
									s_forum = body.getString("forum_id");
									title = body.getString("title");
									content = body.getString("content");
									createtime = Utility.getTime(body
											.getString("createtime"));
									uname = body.getString("uname");
									upic = body.getString("upic");
									JSONArray img = body.getJSONArray("image");
									louzhu_img = new ArrayList<String>();
									// The server sends an array holding one empty string when
									// there are no images, and that case is skipped.
									if (!img.toString().equals("[\"\"]")) {
										for (int i = 0; i < img.length(); i++) {
											louzhu_img.add(Data.firstUrl+ img.getString(i));
										}
									}
									// Counts only the replies on this first page; for example, a
									// first page with 7 replies gives the string "7".
									int replycount = data
											.getJSONArray("reply").length();
									louzhu = new PostLouzhu(s_forum, title,
											content, louzhu_img, createtime,
											uname, upic, replycount + "");
								}
								// A refresh turns load-more back on and empties the list before
								// page 0 is appended.
								if (isupdate) {
									
									listview.setCanLoadMore(true);
									reply_list.clear();
								}

								JSONArray reply = data.getJSONArray("reply");
								int replycount = reply.length();
								String r_id, r_content, r_createtime, r_uname, r_upic, r_sort;
								// Running count of sort "1" replies within this page, passed
								// cumulatively to each reply. For example, sorts "1", "0", "1"
								// give 1, 1, 2. It starts again at 0 on every page.
								int zhuanjia = 0;
								for (int i = 0; i < replycount; i++) {
									JSONObject r_object = reply.getJSONObject(i);
									r_id = r_object.getString("id");
									r_content = r_object.getString("content");
									JSONArray r_img = r_object
											.getJSONArray("image");
									List<String> r_img_list = new ArrayList<String>();

									if (!r_img.toString().equals("[\"\"]")) {
										for (int j = 0; j < r_img.length(); j++) {
											r_img_list.add(Data.firstUrl+ r_img.getString(j));
										}
									}
									r_createtime = Utility
											.getTime(r_object
													.getString("createtime"));
									r_uname = r_object.getString("uname");
									r_upic = r_object.getString("upic");
									r_sort = r_object.getString("sort");
									if (r_sort.equals("1")) {
										zhuanjia += 1;
									}
									JSONArray r_subreply = r_object
											.getJSONArray("subreply");
									List<PostReplyChild> r_subreply_list = new ArrayList<PostReplyChild>();
									// The same one-empty-string sentinel used for images marks "no
									// sub-replies".
									if (!r_subreply.toString().equals("[\"\"]")) {
										for (int k = 0; k < r_subreply.length(); k++) {
											JSONObject c_child = r_subreply
													.getJSONObject(k);
											String c_upic = c_child
													.getString("upic");
											String c_uname = c_child
													.getString("uname");
											String c_content = c_child
													.getString("content");
											PostReplyChild child = new PostReplyChild(
													c_upic, c_uname, c_content);
											r_subreply_list.add(child);
										}
									}
									PostReply postreply = new PostReply(r_id,
											r_content, r_img_list,
											r_createtime, r_uname, r_upic,
											zhuanjia, r_subreply_list);
									reply_list.add(postreply);

								}

								// If the adapter constructor throws, the list is cleared and page
								// 0 is requested again as a first load.
								if (isfirst) {
									try {
										postadapter = new PostOneAdapter(
												PostActivity.this, reply_list,
												louzhu);
									} catch (Exception e) {
										reply_list.clear();
										getjson(0, true, false, false);
									}
									listview.setAdapter(postadapter);
								} else if (isloadmore) {
									// Stops the footer spinner, then redraws with the replies just
									// appended.
									listview.onLoadMoreComplete();
									postadapter.notifyDataSetChanged();
								} else if (isupdate) {

									postadapter.notifyDataSetChanged();
									listview.onRefreshComplete();
									// Resets the counter so that the next load-more asks for page
									// 1.
									s_page = 0;
								}
								// For example, a page returning 4 replies disables load-more until
								// the next refresh turns it back on.
								if (replycount < 10) {
									listview.setCanLoadMore(false);
								}

							} else {
								// A status other than 1 gets the same per-mode cleanup as parse
								// and network failures.
								if (isfirst) {
									loadingfail();
								} else if (isloadmore) {
									listview.onLoadMoreComplete();
									// Rolls back the pre-increment from onLoadMore so the next
									// attempt asks for the same page.
									s_page--;
								} else if (isupdate) {
									listview.onRefreshComplete();
								}
							}
						} catch (JSONException e) {
							if (isfirst) {
								loadingfail();
							} else if (isloadmore) {
								listview.onLoadMoreComplete();
								s_page--;
							} else if (isupdate) {
								listview.onRefreshComplete();
							}

							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure uses the same cleanup: the retry panel on a first
						// load, and ending the spinner or rolling back the page otherwise.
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
	 * Shows the retry panel with a message. Tapping it restores the spinner text and repeats a
	 * first load with the current s_page.
	 */
	private void loadingfail() {
		// both were switched once the reply parsed
		lin.setVisibility(View.VISIBLE);
		all_relative.setVisibility(View.GONE);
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
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * Only sets the divider and the touch listener. Releasing a touch on the list hides the
	 * keyboard, and returning false lets the list still scroll and handle clicks.
	 */
	private void setAdapter() {
		listview.setDivider(null);
		listview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					setInputMethod();
				}
				return false;
			}

		});
	}

	private void setListener() {
		// Wires send, pull-to-refresh, load-more, keyboard state and back in one place; findViews
		// must run first because these fields are used here.
		Utility.setEdit(edit, send_btn);
		send_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login state comes from the "logmes" preferences; without it the tap opens
				// LoginActivity and sends nothing.
				SharedPreferences userInfo = getSharedPreferences("logmes",
						MODE_PRIVATE);// 存在则打开它，否则创建新的Preferences
				boolean islog = userInfo.getBoolean("islog", false);
				if (!islog) {
					Intent i = new Intent(PostActivity.this, LoginActivity.class);
					// Tells LoginActivity it was opened from another page.
					i.putExtra("isotherpage", true);
					startActivity(i);
				} else {
					String s_uid = userInfo.getString("uid", null);
					String s_uname = userInfo.getString("uname", null);
					String s_face = userInfo.getString("face", null);
					// A missing face is sent as "noface" in the upic parameter.
					if (s_face == null || s_face.equals("")) {
						s_face="noface";
					}
					String s_content = edit.getText().toString();
					// Only exactly empty text is refused; whitespace passes because there is no
					// trim.
					if (s_content.equals("")) {
						Toast.makeText(getApplicationContext(), "请输入回复内容",
								Toast.LENGTH_SHORT).show();
					} else {
						// isitem decides between a sub-reply under replay_id and a top-level
						// reply.
						if (!isitem) {
							replypost(s_content, s_uid, s_uname, s_face);

						} else {
							replysubpost(s_content, replay_id, s_uid, s_uname,
									s_face);
						}
					}
				}
			}
		});

		listview.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getjson(0, false, false, true);
			}
		});
		listview.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Pre-incrementing keeps s_page equal to the requested page, which the failure
				// paths then roll back.
				getjson(++s_page, false, true, false);
			}
		});

		relativeLayout
				.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {

					@Override
					public void onKeyboardStateChanged(int state) {
						// Only the hide state is handled. It restores the hint and returns to
						// top-level mode, so a chosen sub-reply target is dropped once the
						// keyboard closes.
						switch (state) {
						case KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE:// 软键盘隐藏
							edit.setHint("回复帖子");
							isitem = false;
							break;
						}
					}

				});

		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Posts a top-level reply with the stored user fields. On success it hides the keyboard,
	 * reloads page 0 as a refresh so the new reply appears, and empties the input.
	 */
	private void replypost(String content, String uid, String uname,
			String upic) {
		posthttp = new HttpUtils();
		String uploadHost = "http://forum-admin.example/plus/api/api.php?dopost=forum_reply";// 你的服务器路径
		RequestParams params = new RequestParams();
		params.addBodyParameter("forum_id", s_forum); // the post's own forum
		params.addBodyParameter("article_id", s_id);
		params.addBodyParameter("content", content + "");
		params.addBodyParameter("uid",uid);
		params.addBodyParameter("uname",uname);
		params.addBodyParameter("upic", upic);
		posthttp.send(HttpRequest.HttpMethod.POST, uploadHost, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						// One dialog is created lazily and shared by both reply methods; it is not
						// cancelable, so the user waits for the result.
						if (progressDialog == null) {
							progressDialog = new ProgressDialog(
									PostActivity.this);
							progressDialog.setCancelable(false);

						}
						progressDialog.setMessage("帖子上传中...");
						progressDialog.show();

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						setInputMethod();
						getjson(0, false, false, true);
						edit.setText("");
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(PostActivity.this, "上传成功",
								Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(PostActivity.this, "上传失败",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * Same flow as replypost but sent to the sub-reply action, adding parent, which is the reply
	 * id taken from the broadcast.
	 */
	private void replysubpost(String content, String parent_id, String uid,
			String uname, String upic) {
		posthttp = new HttpUtils();
		String uploadHost = "http://forum-admin.example/plus/api/api.php?dopost=sub_reply";// 你的服务器路径
		RequestParams params = new RequestParams();
		params.addBodyParameter("forum_id", s_forum); // the post's own forum
		params.addBodyParameter("article_id", s_id);
		params.addBodyParameter("content", content);
		params.addBodyParameter("parent", parent_id);
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("uname", uname);
		params.addBodyParameter("upic", upic);
		posthttp.send(HttpRequest.HttpMethod.POST, uploadHost, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						// Reuses the dialog that replypost may already have created.
						if (progressDialog == null) {
							progressDialog = new ProgressDialog(
									PostActivity.this);
							progressDialog.setCancelable(false);
						}
						progressDialog.setMessage("帖子上传中...");
						progressDialog.show();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						setInputMethod();
						// Reloading page 0 as a refresh brings in the new sub-reply and resets
						// s_page.
						getjson(0, false, false, true);
						edit.setText("");
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(PostActivity.this, "上传成功",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(PostActivity.this, "上传失败",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Binds every view field used by the other methods; onCreate calls it before setAdapter and
	 * setListener for that reason.
	 */
	private void findViews() {
		relativeLayout = (KeyboardListenRelativeLayout) findViewById(R.id.keyboardRelativeLayout);
		title = (TextView) findViewById(R.id.post_title);
		back_btn = (Button) findViewById(R.id.title_back);
		listview = (CustomListView) findViewById(R.id.post_listview);
		edit = (EditText) findViewById(R.id.post_edit);
		send_btn = (Button) findViewById(R.id.post_btn);
		lin = (LinearLayout) findViewById(R.id.post_lin_all);
		all_relative = (RelativeLayout) findViewById(R.id.post_relative_all);
		progress = (ProgressBar) findViewById(R.id.loading_progress);
		loading_tv = (TextView) findViewById(R.id.loading_tv);
	}

	/**
	 * Hides the keyboard through the focused view's window token; any exception, such as when
	 * nothing has focus, is caught and ignored.
	 */
	private void setInputMethod() {// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			try {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int motion = event.getAction();
		switch (motion) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return true;
	}

	/**
	 * Reads "list_count" as the parent reply id and "list_uname" for the hint, enters sub-reply
	 * mode, then toggles the keyboard open.
	 */
	public class PostActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.example.PostActivity")) {
				replay_id = intent.getExtras().getString("list_count");
				replay_uname = intent.getExtras().getString("list_uname");
				edit.setHint("回复" + replay_uname);
				isitem = true;
				((InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	
	@Override
	protected void onResume() {
		// Page timing starts here and ends in onPause under the same page label, so the two names
		// must match.
		StatService.onPageStart(this, "帖子详情");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "帖子详情");
		super.onPause();
	}
}
