/*
 * Shows a paged list of game entries fetched ten at a time by POST and opens the tapped entry in
 * Earlyedu1TextActivity. The adapter is created only by the first successful reply, which builds
 * it over postlist. Later load-more and refresh replies add to that same list and then just notify
 * the adapter. s_page tracks the page in flight and goes back by one when a load-more fails. When
 * the first load fails, loadingfail turns the loading panel into a prompt the user taps to retry.
 */
package com.dramevik.baobei.earlyedu;

import android.app.Fragment;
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
import com.dramevik.baobei.adapter.EarlyeduAdapter;
import com.dramevik.baobei.dao.PCGameDao;
import com.dramevik.baobei.widget.CustomListView;
import com.dramevik.yuandongbaby.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Earlyedu1Fragment extends Fragment {
	
	private CustomListView listview;
	private LinearLayout lin;
	private View view;
	private EarlyeduAdapter adapter;
	private ProgressBar progress;
	private TextView loading_tv;
	private String s_uid;
    /**
     * The adapter holds this same list, so appending here and notifying the adapter is enough to
     * show the new rows.
     */
    private List<PCGameDao> postlist = new ArrayList<PCGameDao>();
    private HttpUtils http;
    /**
     * Stays at 0 through a failed first load, so the retry in loadingfail asks for page 0 again.
     */
    private int s_page = 0;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_listview, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViews();
		// The request runs asynchronously and the adapter is built in its callback, so the click
		// listener can be set after sending.
		getjson(s_page, true, false, false);
		setAdapter();
		
	}

	private void setAdapter() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Position 0 is the header, so rows 1 to postlist.size() open entry position-1.
				// With 10 items, position 3 opens entry 2 and position 10 opens entry 9. A
				// position past the rows (the load-more footer) opens the last entry.
				if(postlist.size() < position){
					Intent i = new Intent(getActivity(), Earlyedu1TextActivity.class);
					i.putExtra("pg", postlist.get(position - 2));
					startActivity(i);
				}else{
					Intent i = new Intent(getActivity(), Earlyedu1TextActivity.class);
					i.putExtra("pg", postlist.get(position - 1));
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
		// The loading panel is not hidden here, so it stays as the layout sets it until the first
		// reply parses.
		loading_tv = (TextView) view.findViewById(R.id.loading_tv);
		
		// 加载更多监听器
		listview.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Depends on the adapter from a successful first load, because the load-more reply
				// calls notifyDataSetChanged on it.
				getjson(++s_page, false, true, false);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void getjson(int page, final boolean isfirst, final boolean isloadmore, final boolean isupdate) {
		// Creates a new HttpUtils for each request and stores it in http, which uploadMethod sends
		// with, so uploadMethod must run after getjson has set it.
		http = new HttpUtils();
		String uploadHost = "http://api.example/plus/api/api.php?dopost=gameinfo";
		RequestParams params = new RequestParams(); 
		params.addBodyParameter("limit", "10"); 
		params.addBodyParameter("page", page+"");
		uploadMethod(params, uploadHost, isfirst, isloadmore, isupdate);
	}
	
	public void uploadMethod(RequestParams params, String uploadHost, final boolean isfirst, final boolean isloadmore, final boolean isupdate){
    	  
	        http.send(HttpRequest.HttpMethod.POST,
	        		uploadHost,
	                params,
	                new RequestCallBack<String>(){

	                    @Override
	                    public void onStart() {
	                    	
	                    }

	                    @Override
	                    public void onLoading(long total, long current, boolean isUploading) {
	                    	
	                    }

	                    @Override
	                    public void onSuccess(ResponseInfo<String> responseInfo) {
	                		try {
								JSONObject jsonObject = new JSONObject(responseInfo.result);
								// The loading panel is hidden once the response parses as JSON.
								// Otherwise, or on a failed status, it stays up as the retry prompt.
								lin.setVisibility(View.GONE);
								int status = jsonObject.getInt("status");
								if(status == 1){
									JSONArray jsonarray = jsonObject.getJSONArray("data");
									int jsoncount = jsonarray.length();
									//更新数据  删除本地的所有数据
		                			if(isupdate){
		                				listview.setCanLoadMore(true);
		            	        		// Removing from the last index down empties the list
		            	        		// without shifting the remaining items on each removal.
		            	        		// The adapter keeps the same list object.
		            	        		for(int i = postlist.size() - 1 ; i >= 0 ; i--){
		            	        			postlist.remove(i);
		            	        		}
		                			}
		            	        	for(int i = 0 ; i < jsoncount ; i++){
		    	            			JSONObject item = jsonarray.getJSONObject(i);
		    	            			String id = item.getString("id");
		    	            			String title = item.getString("title");
		    	            			// The path is stored as sent; Earlyedu1TextActivity puts
		    	            			// Data.firstUrl in front when it shows the image.
		    	            			String litpic = item.getString("litpic");
		    	            			String body = item.getString("body");
		    	            			
		    	            			postlist.add(new PCGameDao(id, title, litpic, body));
		            	        	}
		            	        	//第一次加载
		            	        	if(isfirst){
		            	        		try{
		            	        			// If the constructor throws anything, the partly
		            	        			// filled list is dropped and page 0 is requested again
		            	        			// as a first load. The return skips setAdapter, and
		            	        			// each such failure sends one more request.
		            	        			adapter = new EarlyeduAdapter(getActivity(), postlist);
		            	        		}catch(Exception e){
		            	        			postlist.clear();
		            	        			getjson(0 , true, false, false);
		            	        			return;
		            	        		}
			            	        	listview.setAdapter(adapter);
				                		// Clears the divider again now that the adapter is set, as
				                		// findViews does.
				                		listview.setDivider(null);
				                	//加载更多
				                	}else if(isloadmore){
					                	if(jsoncount != 0){
											// The adapter already holds postlist, so the appended
											// items only need a notify; an empty page skips it.
											adapter.notifyDataSetChanged();
					                	}
					                	listview.onLoadMoreComplete();
				                	//更新数据
			            	        }else if(isupdate){
			            	        	adapter.notifyDataSetChanged();
				                		listview.onRefreshComplete();
				                		// A refresh leaves only the first page, so paging starts
				                		// again at 0.
				                		s_page = 0;
			            	        }
			            	        
				                	// A page shorter than the limit of 10 means there is no more:
				                	// with 4 items returned, load-more turns off. Only the refresh
				                	// path above turns it back on.
				                	if(jsoncount < 10){
				                		listview.setCanLoadMore(false);
				                	}
				                	
								}else{
									// On a bad status, a first load shows the retry prompt, a
									// load-more undoes its page bump and a refresh just ends its
									// spinner.
									if(isfirst){
		            	        		//加载失败
		            	        		loadingfail();
	                        		}else if(isloadmore){
	                    				listview.onLoadMoreComplete();
	                    				--s_page;
	                    			}else if(isupdate){
	                    				listview.onRefreshComplete();
	                    			}
								}
		            	        
							} catch (JSONException e) {
								if(isfirst){
	            	        		//加载失败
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
	                    	if(isfirst){
            	        		//加载失败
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
	
	private void loadingfail(){
		lin.setVisibility(View.VISIBLE); // hidden once the reply parsed
		progress.setVisibility(View.GONE);
		loading_tv.setText("网络不给力，请点击重新加载");
		
		lin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				progress.setVisibility(View.VISIBLE);
				loading_tv.setText("加载中...");
				// Retries as a first load with s_page, which is 0 after a failed first load. The
				// listener stays on the panel after success, but by then the panel is hidden.
				getjson(s_page , true, false, false);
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
