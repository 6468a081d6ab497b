/*
 * Shows a vaccine's description text and a paged list of user comments, and lets a logged-in user
 * post a comment. The "title" extra selects the asset file through settext and a numeric id
 * through getpinglundi; that id, prefixed with "9", forms the article_id sent with every request.
 * getjson builds a request for one page, and the five-argument uploadMethod parses the reply into
 * the shared list. Its three flags mark the call as the first load, a load-more or a
 * pull-to-refresh. Posting goes through the two-argument uploadMethod, which reloads page 0 on
 * success.
 */
package com.dramevik.baobei.vaccine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dramevik.baobei.adapter.VaccineAdapter;
import com.dramevik.baobei.dao.VaccineReply;
import com.dramevik.baobei.personcenter.LoginActivity;
import com.dramevik.baobei.utility.Utility;
import com.dramevik.baobei.widget.CustomListView;
import com.dramevik.yuandongbaby.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 疫苗二级界面
 * 
 * 
 */
public class VaccineDescribeActivity extends Activity {

	private Button btn_back;
	private TextView title;// 每个疫苗的名字
	private Button btn;
	private EditText edit;

	private ProgressDialog progressDialog;

	private CustomListView listview;// 此界面的评论列表
	private VaccineAdapter adapter;// 此界面的适配器
	private List<VaccineReply> list = new ArrayList<VaccineReply>();// 此界面的每条评论

	private String s_title;// 疫苗所对应的名字

	private HttpUtils http;

	/**
	 * Holds 1 to 5 for known titles and 0 otherwise, and is sent as "9" plus this value. For
	 * example, id 3 gives article_id "93".
	 */
	private int pinlunid = 0; // 评论id
	/**
	 * Holds the index of the last page loaded. It is pre-incremented for a load-more, reset to 0
	 * after a refresh and decremented when a load-more fails.
	 */
	private int s_page = 0; // 数据获取从第几页开始

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vaccinedescribe);
		// s_title must be read before getpinglundi, findViews and setAdapter, because all three
		// use it.
		s_title = getIntent().getExtras().getString("title");
		pinlunid = getpinglundi(s_title);
		findViews();
		setListener();
		setAdapter();

		getjson(s_page, true, false, false);

		// The request is asynchronous, so load-more stays disabled until the first response
		// arrives. At that point onSuccess or onFailure enables it again.
		listview.setCanLoadMore(false);

	}

	// 百度统计
	@Override
	protected void onResume() {
		StatService.onPageStart(this, "疫苗2级页面");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "疫苗2级页面");
		super.onPause();
	}

	private void setListener() {

		Utility.setEdit(edit, btn);
		// 点击评论，判断是否已经登录，如果登陆了，则发表评论
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SharedPreferences userInfo = getSharedPreferences("logmes",
						MODE_PRIVATE);
				// If the "logmes" preferences do not mark the user as logged in, LoginActivity
				// opens with isotherpage set, and the typed text stays in the box.
				boolean islog = userInfo.getBoolean("islog", false);
				if (!islog) {
					Intent i = new Intent(VaccineDescribeActivity.this,
							LoginActivity.class);
					i.putExtra("isotherpage", true);
					startActivity(i);
				} else {
					String s_uid = userInfo.getString("uid", null);
					String s_userid = userInfo.getString("uname", null);
					String s_upic = userInfo.getString("face", null);
					String s_edit = edit.getText().toString();
					// Removes CR and LF characters, so input made only of line breaks counts as
					// empty. For example, "\n\n" becomes "" and shows the empty-content toast.
					String s_edit1 = s_edit.replaceAll("\r|\n", "");
					if (s_edit1 != null && !"".equals(s_edit1)) {
						http = new HttpUtils();
						String uploadHost = "http://admin.example/plus/api/api.php?dopost=recommand";
						RequestParams params = new RequestParams();
						params.addBodyParameter("article_id", "9" + pinlunid);
						params.addBodyParameter("uid", s_uid);
						params.addBodyParameter("uname", s_userid);
						params.addBodyParameter("upic", s_upic);
						params.addBodyParameter("content", s_edit1);

						// The dialog is created once and reused. Because it is not cancelable,
						// only the upload callback can dismiss it.
						if (progressDialog == null) {
							progressDialog = new ProgressDialog(
									VaccineDescribeActivity.this);
							progressDialog.setCancelable(false);
						}
						progressDialog.setMessage("帖子上传中...");
						progressDialog.show();

						uploadMethod(params, uploadHost);
					} else {
						Toast.makeText(VaccineDescribeActivity.this, "您的内容为空！",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// 刷新数据
		listview.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh always requests page 0 with isupdate set, so the callback clears the
				// list before adding rows.
				getjson(0, false, false, true);
			}

		});
		// 获取更多的疫苗评论
		listview.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// The pre-increment means that after page 0 this requests page 1. A failed reply
				// decrements s_page back, so the same page is requested again next time.
				getjson(++s_page, false, true, false);
			}
		});

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				VaccineDescribeActivity.this.finish();
			}
		});
	}

	/**
	 * Posts a comment. Both callbacks dismiss the dialog and hide the keyboard. A JSON status of 1
	 * counts as success: it reloads page 0 and clears the input. Any other status, or a body that
	 * does not parse, shows the failure toast and keeps the text.
	 */
	public void uploadMethod(RequestParams params, String uploadHost) {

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
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						setInputMethod();
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(responseInfo.result);
							int status = jsonObject.getInt("status");
							if (status == 1) {
								Toast.makeText(VaccineDescribeActivity.this,
										"发帖成功", Toast.LENGTH_SHORT).show();
								// 只刷新第一页
								getjson(0, false, false, true);
								edit.setText("");
							} else {
								Toast.makeText(VaccineDescribeActivity.this,
										"发帖失败", Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							Toast.makeText(VaccineDescribeActivity.this, "发帖失败",
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(VaccineDescribeActivity.this, "发帖失败",
								Toast.LENGTH_SHORT).show();
						setInputMethod();
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				});
	}

	/**
	 * Requests one page of 10 comments for this vaccine's article_id. A new HttpUtils replaces the
	 * field on every call, and the three flags pass through unchanged to the callback.
	 */
	private void getjson(int page, final boolean isfirst,
			final boolean isloadmore, final boolean isupdate) {

		http = new HttpUtils();
		String uploadHost = "http://admin.example/plus/api/api.php?dopost=recommand_list";

		RequestParams params = new RequestParams();

		params.addBodyParameter("article_id", "9" + pinlunid);
		params.addBodyParameter("limit", "10");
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

						// Load-more is enabled up front and switched off at the end if the page
						// held fewer than 10 items, which marks the last page. For example, a page
						// of 7 disables it.
						listview.setCanLoadMore(true);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(responseInfo.result);
							int status = jsonObject.getInt("status");

							if (status == 1) {
								JSONArray jsonarray = jsonObject
										.getJSONArray("data");
								int jsoncount = jsonarray.length();
								int i = 0;
								if (isupdate) {
									listview.setCanLoadMore(true);
									// Empties the shared list in place, from the end, so the
									// refreshed page replaces the earlier rows instead of being
									// appended to them.
									for (i = list.size() - 1; i >= 0; i--) {
										list.remove(i);
									}
								}
								for (i = 0; i < jsoncount; i++) {
									JSONObject item = jsonarray
											.getJSONObject(i);
									String content = item.getString("content");
									String createtime = item
											.getString("createtime");
									createtime = Utility.getTime(createtime);
									String uname = item.getString("uname");
									String upic = item.getString("upic");

									list.add(new VaccineReply(upic, uname,
											createtime, content));
								}
								if (isfirst) {
									adapter.setlist(list);
									adapter.notifyDataSetChanged();
								} else if (isloadmore) {
									// An empty load-more page leaves the adapter untouched but
									// still ends the loading indicator.
									if (jsoncount != 0) {
										adapter.setlist(list);
										adapter.notifyDataSetChanged();
									}
									listview.onLoadMoreComplete();
								} else if (isupdate) {
									adapter.setlist(list);
									adapter.notifyDataSetChanged();
									listview.onRefreshComplete();
									// s_page is reset so that the next load-more, after a refresh,
									// requests page 1.
									s_page = 0;
								}
								if (jsoncount < 10) {
									listview.setCanLoadMore(false);
								}
							} else {
								// On a status other than 1, the first load does nothing more. A
								// load-more undoes its page increment so the same page is
								// requested again.
								if (!isfirst) {
									if (isloadmore) {
										listview.onLoadMoreComplete();
										s_page--;
									} else if (isupdate) {
										listview.onRefreshComplete();
									}
								}
							}
						} catch (JSONException e) {
							if (!isfirst) {
								if (isloadmore) {
									listview.onLoadMoreComplete();
									s_page--;
								} else if (isupdate) {
									listview.onRefreshComplete();
								}
							}
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						listview.setCanLoadMore(true);
						if (!isfirst) {
							if (isloadmore) {
								listview.onLoadMoreComplete();
								s_page--;
							} else if (isupdate) {
								listview.onRefreshComplete();
							}
						} else {
							// If the first load fails, s_page goes from 0 to -1. The next
							// load-more pre-increments it to 0, so the first page is requested
							// again.
							s_page--; // 重试时仍取第0页
						}
					}
				});
	}

	private void setAdapter() {
		// The adapter receives the description text, the title and the same list instance that the
		// callbacks change, which is why notifyDataSetChanged is enough to show new rows.
		adapter = new VaccineAdapter(this, settext(s_title), s_title, list);
		listview.setAdapter(adapter);
		listview.setDivider(null);
	}

	private void findViews() {
		title = (TextView) findViewById(R.id.vacdes_title);
		title.setText(s_title);
		btn_back = (Button) findViewById(R.id.title_back);
		edit = (EditText) findViewById(R.id.vacdes_edit);
		btn = (Button) findViewById(R.id.vacdes_btn);
		listview = (CustomListView) findViewById(R.id.vacdes_listview);

	}

	/**
	 * Converts the title into the comment id by exact string match. An unknown title gives 0.
	 */
	private int getpinglundi(String title) {
		if (title.equals("乙肝疫苗")) {
			return 1;
		}
		if (title.equals("卡介苗")) {
			return 2;
		}
		if (title.equals("小儿麻痹疫苗")) {
			return 3;
		}
		if (title.equals("百白破疫苗")) {
			return 4;
		}
		if (title.equals("流脑疫苗")) {
			return 5;
		}
		return 0;
	}

	/**
	 * Loads the description from the assets file that matches the title. An unknown title gives an
	 * empty string.
	 */
	private String settext(String title) {
		if (title.equals("百白破疫苗")) {
			return Utility.getAssetsString(this, "vaccine/baibaipo.txt");
		}
		if (title.equals("卡介苗")) {
			return Utility.getAssetsString(this, "vaccine/kajie.txt");
		}
		if (title.equals("流脑疫苗")) {
			return Utility.getAssetsString(this, "vaccine/liunao.txt");
		}
		if (title.equals("小儿麻痹疫苗")) {
			return Utility.getAssetsString(this, "vaccine/xiaoermabi.txt");
		}
		if (title.equals("乙肝疫苗")) {
			return Utility.getAssetsString(this, "vaccine/yigan.txt");
		}
		return "";
	}

	/**
	 * 发布评论后自动消失键盘
	 */
	private void setInputMethod() {

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard for the window of the currently focused view.
		if (imm.isActive()) {
			InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm2.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
