/*
 * Shows a list of disease articles fetched ten at a time from a web API, beneath a text read from
 * an asset file, and opens the tapped article in NursingWebViewActivity. The caller must choose
 * the topic with setTitle before onActivityCreated runs, because that method reads title and no to
 * find the asset and uses title as the request key. getjson builds the paged POST and uploadMethod
 * sends it. The callback appends the parsed items to list, which the adapter shares, and updates
 * s_page and the list's load-more state. s_page is the page asked for last: load-more raises it
 * before sending, and a failed load-more lowers it again so the next try repeats the same page.
 */
package com.dramevik.baobei.diseases;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dramevik.baobei.NursingWebViewActivity;
import com.dramevik.baobei.adapter.DiseasesTextAdapter;
import com.dramevik.baobei.dao.NursingDao;
import com.dramevik.baobei.utility.Data;
import com.dramevik.baobei.utility.Utility;
import com.dramevik.baobei.widget.CustomListView;
import com.dramevik.yuandongbaby.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Diseases1Fragment extends Fragment {
	
	private CustomListView listview;
	private LinearLayout lin;
	private View view;
	private DiseasesTextAdapter adapter;
    /**
     * Shared with the adapter, which receives this same list in its constructor and again through
     * setlist; replies append to it, and an update reply clears it first.
     */
    private List<NursingDao> list = new ArrayList<NursingDao>();
    private HttpUtils http;
    /**
     * Defaults to 1 when setTitle is not called; it is read only with title, to choose the asset
     * file.
     */
    private int no = 1;
    /**
     * The page asked for last, starting at 0; a successful update resets it to 0.
     */
    private int s_page = 0;
    /**
     * Set by setTitle and used three ways: as the asset key, as the request's key query parameter
     * and as the title extra passed to the article screen.
     */
    private String title;
    private String text;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_listview, null);
		return view;
	}
	
	/**
	 * Takes effect only if called before onActivityCreated, which reads both values once.
	 */
	public void setTitle(String title, int no){
		this.title = title;
		this.no = no;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The views are found first because setAdapter and the request callback use listview. The
		// asset text is read before setAdapter because the adapter takes it in its constructor.
		findViews();
		text = Utility.getAssetsString(getActivity(),Data.getdiseasespath(title, no));
		setAdapter();
		getjson(s_page, true, false, false);
	}

	private void setAdapter() {
		adapter = new DiseasesTextAdapter(getActivity(), text, list);
		listview.setAdapter(adapter);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 and 1 open nothing. Positions 2 to list.size()+1 open entry
				// position-2, and any later position opens entry position-3. With 10 entries,
				// position 11 opens entry 9, and position 12 opens entry 9 as well.
				if(position > 1){
					if(list.size() + 2 <= position){
						Intent i = new Intent(getActivity(), NursingWebViewActivity.class);
						i.putExtra("title", title);
						i.putExtra("bundle", list.get(position-3));
						startActivity(i);
					}else{
						Intent i = new Intent(getActivity(), NursingWebViewActivity.class);
						i.putExtra("title", title);
						i.putExtra("bundle", list.get(position-2));
						startActivity(i);
					}
				}
				
			}
			
		});
		// 加载更多监听器
		listview.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Pre-increment: after the first page s_page is 0, so this call asks for page 1
				// and leaves s_page at 1.
				getjson(++s_page, false, true, false);
			}
		});
		// After the listener, which turns load-more on: it stays off until the first page is in.
		listview.setCanLoadMore(false);
	}

	private void findViews() {
		listview = (CustomListView) view.findViewById(R.id.dowanw_pulllistview);
		listview.setDivider(null);
		lin = (LinearLayout) view.findViewById(R.id.loading);
		// Hidden at once, so this fragment never shows the loading panel, not even on failure.
		lin.setVisibility(View.GONE);
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void getjson(int page, final boolean isfirst, final boolean isloadmore, final boolean isupdate) {
		// Creates a new HttpUtils for each request and keeps it in http, which uploadMethod sends
		// with, so uploadMethod works only after getjson has set it.
		http = new HttpUtils();
		String uploadHost = "http://api.example/plus/api/api.php?dopost=thinkinfo&key="+title;
		RequestParams params = new RequestParams(); 
		params.addBodyParameter("limit", "10"); 
		// limit and page travel in the POST body and key in the query string. Pages count from 0,
		// since the first load sends 0.
		params.addBodyParameter("page", page+"");
		uploadMethod(params, uploadHost,isfirst,isloadmore,isupdate);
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
	                    	// Load-more is switched back on for every reply, so a bad status or
	                    	// bad JSON leaves it on; only the short-page check below turns it off.
	                    	listview.setCanLoadMore(true);
	                		try {
								JSONObject jsonObject = new JSONObject(responseInfo.result);
								int status = jsonObject.getInt("status");
								if(status==1){
									JSONArray jsonarray = jsonObject.getJSONArray("data");
									int jsoncount = jsonarray.length();
									//更新数据            	
		                			if(isupdate){
		                				listview.setCanLoadMore(true);
		            	        		list.clear();
		            	        	}
		                			
		            	        	for(int i = 0 ; i < jsoncount ; i++){
		    	            			JSONObject item = jsonarray.getJSONObject(i);
		    	            			String id = item.getString("id");
		    	            			// This local title shadows the field, so the request key
		    	            			// and the title extra keep their value.
		    	            			String title = item.getString("title");
		    	            			// Stored as a full URL by putting Data.firstUrl in front
		    	            			// of the path.
		    	            			String litpic = Data.firstUrl+item.getString("litpic");
		    	            			String description = item.getString("description");
		    	            			String url = item.getString("url");
		    	            			
		    	            			list.add(new NursingDao(id, title, litpic, description, url));
		            	        	}
		            	        	//第一次加载
		            	        	if(isfirst){
		            	        		adapter.setlist(list);
			                			adapter.notifyDataSetChanged();
			            	        //加载更多
			                		}else if(isloadmore){
			                			// An empty page skips the adapter refresh but still ends
			                			// the loading footer, and the jsoncount < 10 check below
			                			// then stops further load-more.
			                			if(jsoncount != 0){
			                				adapter.setlist(list);
											adapter.notifyDataSetChanged();
			                			}
			                			listview.onLoadMoreComplete();
			            	        //更新数据
			                		}else if(isupdate){
			                			adapter.setlist(list);
		                				adapter.notifyDataSetChanged();
			                			listview.onRefreshComplete();
			                			// After an update the list holds only the first page, so
			                			// paging starts again from 0.
			                			s_page = 0;
			                		}
		            	        	
		            	        	// A page shorter than the limit of 10 counts as the last one.
		            	        	// With 7 items load-more is turned off; with exactly 10 it
		            	        	// stays on, and the next page may come back empty.
		            	        	if(jsoncount < 10){
		            	        		listview.setCanLoadMore(false);
		            	        	}
									
								}else{
		                        	// A first load with a bad status changes nothing here, so
		                        	// s_page stays at 0 and the next load-more asks for page 1.
		                        	if(!isfirst){
		                        		if(isloadmore){
		                    				listview.onLoadMoreComplete();
		                    				// Undoes the pre-increment so the next load-more asks
		                    				// for the same page.
		                    				--s_page;
		                    			}else if(isupdate){
		                    				listview.onRefreshComplete();
		                    			}
		                        	}
		                        	
		                        }
								
							} catch (JSONException e) {
								if(!isfirst){
                            		if(isloadmore){
                        				listview.onLoadMoreComplete();
                        				--s_page;
                        			}else if(isupdate){
                        				listview.onRefreshComplete();
                        			}
                            	}
								e.printStackTrace();
							}
	                    }


	                    @Override
	                    public void onFailure(HttpException error, String msg) {
	                    	// Unlike onSuccess, a network failure on the first load also lowers
	                    	// s_page, which takes it to -1.
	                    	listview.setCanLoadMore(true);
	                    	if(!isfirst){
	                    		if(isloadmore){
	                				listview.onLoadMoreComplete();
	                				--s_page;
	                			}else if(isupdate){
	                				listview.onRefreshComplete();
	                			}
	                    	}else{
	                    		// so that the retry asks for page 0
	                    		--s_page;
	                    	}
	                    	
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
