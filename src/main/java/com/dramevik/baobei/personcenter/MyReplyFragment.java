/*
 * Lists the posts the signed-in user has replied to, ten per page, in a pull-to-refresh
 * CustomListView. onActivityCreated finds the views and sets the row click listener, then onResume
 * requests page 0 a single time. Refresh and load-more gestures reuse getjson with a different
 * mode flag. uploadMethod's callback turns the JSON data array into MyReply entries in
 * myreplylist. Depending on the mode, it installs the adapter, appends, or replaces the rows,
 * keeping s_page and the list's loading indicators in step. A tap opens PostActivity with the
 * entry's post id and title.
 */
package com.dramevik.baobei.personcenter;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dramevik.baobei.adapter.MyReplyAdapter;
import com.dramevik.baobei.dao.MyReply;
import com.dramevik.baobei.post.PostActivity;
import com.dramevik.baobei.utility.Utility;
import com.dramevik.baobei.widget.CustomListView;
import com.dramevik.yuandongbaby.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReplyFragment extends Fragment {

	private CustomListView listview;
	
	private View view;
	private LinearLayout lin;
	private ProgressBar progress;
	private TextView loading_tv;
	private String s_uid;
	private HttpUtils http;
	private MyReplyAdapter adapter;	
	/**
	 * Appended to on every successful page and emptied in place on refresh, so it holds every page
	 * loaded since the last refresh.
	 */
	private List<MyReply> myreplylist = new ArrayList<MyReply>();
	private Handler handler = new Handler();
	/**
	 * Current page; moved forward by load-more before the request and moved back if that request
	 * fails.
	 */
	private int s_page = 0;
	/**
	 * Stops onResume from repeating the initial request after the first resume.
	 */
	private  boolean isfirst = true;
	public static boolean isphoto = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_listview, null);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViews();
		setListeners();
	}

	private void setListeners() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// list positions include the header row
				if(myreplylist.size()<=position-1){
					// If position minus one is past the end of the data, the entry before it is
					// opened, e.g. 5 replies and position 6 gives index 4; otherwise position 1 is
					// index 0.
					Intent i = new Intent(getActivity(), PostActivity.class);
					i.putExtra("id",myreplylist.get(position-2).getPostid());
					i.putExtra("title", myreplylist.get(position-2).getTitle());
					startActivity(i);
					}else{
						Intent i = new Intent(getActivity(), PostActivity.class);
						i.putExtra("id",myreplylist.get(position-1).getPostid());
						i.putExtra("title", myreplylist.get(position-1).getTitle());
						startActivity(i);
					}
			}
			
		});
		
	}
	private void findViews() {
		listview = (CustomListView) view.findViewById(R.id.dowanw_pulllistview);
		listview.setDivider(null);
		lin = (LinearLayout) view.findViewById(R.id.loading);
		progress = (ProgressBar) view.findViewById(R.id.loading_progress);
		loading_tv = (TextView)view. findViewById(R.id.loading_tv);
		listview.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Refresh requests page 0 but leaves s_page alone until the response arrives
				// successfully.
				getjson(0, false, false, true);
				
			}
		});
		listview.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// s_page is incremented first, so the value sent is the next page, e.g. 2 after
				// pages 0 and 1.
				getjson(++s_page, false, true, false);
			}
		
		});
	}
	@Override
	public void onResume() {
		if (isfirst) {
			getjson(s_page, true, false, false);
			isfirst = false;
		}
		super.onResume();
	}
	private void getjson(int page,boolean isfirst,boolean isloadmore,boolean isupdate) {
		// Looked up on each call; when no uid is stored, getString's default null is what gets
		// used.
		s_uid = getActivity().getSharedPreferences("logmes", Context.MODE_PRIVATE).getString("uid",null);
		http = new HttpUtils();
		String uploadHost = "http://api.babyforum.example/plus/api/api.php?dopost=my_reply";
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", s_uid);
		// Fixed at 10; the callback treats a reply with fewer entries as the final page.
		params.addBodyParameter("limit","10");
		params.addBodyParameter("page",page+"");
		uploadMethod(params, uploadHost, isfirst, isloadmore, isupdate);
		
	}
	/**
	 * Runs the POST asynchronously; every caller sets exactly one of the three flags, and the
	 * callback branches on it both on success and on each failure path.
	 */
	public void uploadMethod(RequestParams params, String uploadHost,final boolean isfirst,
			final boolean isloadmore,final boolean isupdate) {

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

						String responseStirng = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(responseStirng);
							int status = jsonObject.getInt("status");
							// Any status other than 1 is handled like a network or parse failure.
							if (status==1) {
								JSONArray jsonarray = jsonObject.getJSONArray("data");
								int  jsoncount = jsonarray.length();
								if (isupdate) {
									// Re-enables paging that a previous short page may have
									// disabled, then discards the old rows so the refreshed list
									// starts from page 0.
									listview.setCanLoadMore(true);
									myreplylist.clear();
								}
								for(int i=0;i<jsoncount;i++){
									JSONObject mes = jsonarray.getJSONObject(i);
									// The id and title come from the a_id and a_title keys and the
									// name from a_uname, while the picture is upic; each key must
									// be present or JSONException is thrown.
									String postid = mes.getString("a_id");
									String title = mes.getString("a_title");
									String reply_content = mes.getString("content");
									String createtime = mes.getString("createtime");
									
									createtime = Utility.getTime(createtime);
									String title_upic = mes.getString("upic");
									String title_uname = mes.getString("a_uname");
									myreplylist.add(new MyReply(postid, title,
											title_uname, title_upic,
											reply_content, createtime));
								}
								// The adapter is built only here; later load-more and refresh
								// results just notify it.
								if(isfirst){
									adapter = new MyReplyAdapter(getActivity(), myreplylist);
									listview.setAdapter(adapter);
									// Hidden with the adapter in place; a failed first load keeps it as the
									// retry prompt over the list.
									lin.setVisibility(View.GONE);
								}else if(isloadmore){
									// An empty reply leaves the rows untouched, so only the footer
									// indicator is finished.
									if(jsoncount!=0)
										adapter.notifyDataSetChanged();
									listview.onLoadMoreComplete();
								}else if(isupdate){
									adapter.notifyDataSetChanged();
									listview.onRefreshComplete();
									// A successful refresh restarts paging, so the following
									// load-more requests page 1.
									s_page = 0;
								}
								// Fewer than 10 entries, e.g. 4, means the end was reached, so
								// load more is disabled until a refresh.
								if(jsoncount<10)
									listview.setCanLoadMore(false);
							}else{
								if (isfirst) {
									loadingfail();
								}else if(isloadmore){
									listview.onLoadMoreComplete();
									// Reverts onLoadMore's increment so the same page is requested
									// on the next try.
									--s_page;
								}else if(isupdate){
									listview.onRefreshComplete();
								}
							}
						} catch (JSONException e) {
							if (isfirst) {
								loadingfail();
							}else if(isloadmore){
								listview.onLoadMoreComplete();
								--s_page;
							}else if(isupdate){
								listview.onRefreshComplete();
							}
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (isfirst) {
							loadingfail();
						}else if(isloadmore){
							listview.onLoadMoreComplete();
							--s_page;
						}else if(isupdate){
							listview.onRefreshComplete();
						}
					}
				});
	}
	
	/**
	 * Keeps the loading overlay visible and makes it the retry control: the spinner is hidden, a
	 * failure message is shown, and a tap shows the loading text again and reissues the first-load
	 * request for s_page.
	 */
	private void loadingfail() {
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
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
