/*
 * Shows the signed-in user's own forum posts in a pull-to-refresh list that loads ten at a time.
 * onCreateView inflates the layout, onActivityCreated wires the list, and onResume requests the
 * first page once. After that, refresh and load-more gestures from CustomListView call getjson
 * with a different mode flag. getjson builds a POST, and uploadMethod's callback parses the reply
 * into postlist, then updates the adapter, the list's loading indicators and s_page according to
 * the flag. Tapping a row opens PostActivity with that post's id and title.
 */
package com.dramevik.baobei.personcenter;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.dramevik.baobei.adapter.MyPostAdapter;
import com.dramevik.baobei.dao.PostList;
import com.dramevik.baobei.post.PostActivity;
import com.dramevik.baobei.utility.Utility;
import com.dramevik.baobei.widget.CustomListView;
import com.dramevik.yuandongbaby.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPostFragment extends Fragment{

	private CustomListView listview;

	private View view;
	private LinearLayout lin;
	private ProgressBar progress;
	private TextView loading_tv;
	private String s_uid;
	private HttpUtils http;
	private MyPostAdapter adapter;
	
	/**
	 * Refresh empties this same list object, and every successful response appends to it, so rows
	 * accumulate page after page.
	 */
	private List<PostList> postlist = new ArrayList<PostList>();
	
	/**
	 * Last page requested; load-more advances it before sending and any failure steps it back, so
	 * the next attempt asks for the same page.
	 */
	private int s_page = 0;
	/**
	 * Makes onResume fire the initial request only once per fragment instance instead of on every
	 * resume.
	 */
	private  boolean isfirst = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view =  inflater.inflate(R.layout.fragment_listview, null);
		

		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViews();
		setAdapter();
	}
	
	private void setAdapter() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// list positions include the header row
				if(postlist.size()<=position-1){
				// When position minus one runs past the data the previous index is used: with 3
				// posts, position 4 maps to index 2; otherwise position 1 maps to index 0.
				Intent i = new Intent(getActivity(), PostActivity.class);
				i.putExtra("id", postlist.get(position-2).getId());
				i.putExtra("title", postlist.get(position-2).getTitle());
				startActivity(i);
				}else{
					Intent i = new Intent(getActivity(),PostActivity.class);
					i.putExtra("id", postlist.get(position-1).getId());
					i.putExtra("title",postlist.get(position-1).getTitle());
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
				// Refresh always asks for page 0; s_page itself is reset only when that request
				// succeeds.
				getjson(0, false, false, true);
				
			}
		});
		listview.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Pre-increment, so s_page already holds the new page number, e.g. 1 after the
				// first page, while the request is in flight.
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
		// Read again on every request; getString returns null when no uid was saved.
		s_uid = getActivity().getSharedPreferences("logmes", Context.MODE_PRIVATE).getString("uid",
				null);
		http = new HttpUtils();
		String uploadHost = "http://api.babyforum.example/plus/api/api.php?dopost=my_forum";
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", s_uid);
		// Page size 10 is what the callback's jsoncount<10 test compares against to detect the
		// last page.
		params.addBodyParameter("limit","10");
		params.addBodyParameter("page",page+"");
		uploadMethod(params, uploadHost, isfirst, isloadmore, isupdate);
		
	}
	/**
	 * Exactly one of the three flags is true for every caller, and the callback uses it to pick
	 * between building the adapter, appending a page, or replacing the rows.
	 */
	public void uploadMethod(RequestParams params, String uploadHost,
			final boolean isfirst,final boolean isloadmore,final boolean isupdate) {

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
							// Only status 1 counts as success; any other status takes the same
							// failure route as a parse error or a network failure.
							if (status==1) {
								JSONArray jsonarray = jsonObject.getJSONArray("data");
								int jsoncount = jsonarray.length();
								// Refresh drops the old rows before appending, so afterwards the
								// list holds only page 0; load more is re-enabled in case an
								// earlier short page turned it off.
								if (isupdate) {
									listview.setCanLoadMore(true);
									for (int i =postlist.size()-1; i >=0; i--) {
										postlist.remove(i);
									}
								}
								// Each item must carry all nine keys; a missing one throws
								// JSONException and ends in the catch below.
								for(int i=0;i<jsoncount;i++){
									JSONObject mes = jsonarray.getJSONObject(i);
									String id = mes.getString("id");
									String forum_id = mes.getString("forum_id");
									String title = mes.getString("title");
									String content = mes.getString("content");
									String createtime = mes.getString("createtime");
									createtime = Utility.getTime(createtime);
									String uid = mes.getString("uid");
									String uname = mes.getString("uname");
									String upic = mes.getString("upic");
									String ct = mes.getString("ct");
									postlist.add(new PostList(id, forum_id, title, content, createtime, uid, uname, upic, ct));
								}
								// Only the first load creates the adapter; the load-more and
								// refresh branches just notify the adapter made here.
								if(isfirst){
									adapter = new MyPostAdapter(getActivity(), postlist);
									listview.setAdapter(adapter);
									// The loading overlay hides once the adapter is in place; a failed
									// first load keeps it as the retry prompt over the list.
									lin.setVisibility(View.GONE);
									listview.setDivider(null);
								}else if(isloadmore){
									if(jsoncount!=0)
										adapter.notifyDataSetChanged();
									// An empty page changes no data, so only the loading indicator
									// is closed.
									listview.onLoadMoreComplete();
								}else if(isupdate){
									adapter.notifyDataSetChanged();
									listview.onRefreshComplete();
									// Puts paging back at the start so the next load-more asks for
									// page 1.
									s_page = 0;
								}
								// A short page, e.g. 7 items, means no further pages, so load more
								// stays off until a refresh turns it back on.
								if(jsoncount<10)
									listview.setCanLoadMore(false);
							}else{
								if (isfirst) {
									loadingfail();
								}else if(isloadmore){
									listview.onLoadMoreComplete();
									// Undoes the increment done in onLoadMore so a retry requests
									// the same page.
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
	 * Turns the still-visible loading overlay into a retry button: the spinner is hidden, a
	 * failure message is shown, and a tap restores the loading text and repeats the first-load
	 * request for the current s_page.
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
