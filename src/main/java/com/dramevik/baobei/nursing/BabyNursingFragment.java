/*
 * Shows a paged list of nursing articles for category pageNo, fetched by POST. Nothing loads until
 * a broadcast arrives with action "com.example.NursingActivity" and a "page" extra equal to
 * pageNo. Each request goes through getjson and then uploadMethod, whose flags pick one of three
 * modes. A first load fills toubulist from "top" and dibulist from "list" and creates the adapter.
 * A load-more appends to dibulist, and a refresh clears dibulist and fetches page 0. The adapter
 * gets these same lists, so notifyDataSetChanged shows whatever the responses added.
 */
package com.dramevik.baobei.nursing;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.dramevik.baobei.NursingWebViewActivity;
import com.dramevik.baobei.adapter.BabyNursingAdapter;
import com.dramevik.baobei.dao.NursingDao;
import com.dramevik.baobei.utility.Data;
import com.dramevik.baobei.widget.CustomListView;
import com.dramevik.yuandongbaby.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyNursingFragment extends Fragment {
	private View view;
	private CustomListView listview;
	private BabyNursingAdapter adapter;
	private ProgressBar progress;
	private TextView loading_tv;
	private LinearLayout lin;
	private HttpUtils http;
	/**
	 * toubulist is filled only by first-load responses; dibulist grows with every page and is
	 * cleared on refresh.
	 */
	private List<NursingDao> toubulist=new ArrayList<NursingDao>();
	private List<NursingDao> dibulist=new ArrayList<NursingDao>();
	/**
	 * Index of the last page requested. It is raised before a load-more request, lowered again if
	 * that request fails, and set to 0 after a refresh.
	 */
	private int s_page=0;
	
	/**
	 * True until the matching broadcast starts the first load. The uploadMethod parameter with the
	 * same name hides this field inside the callbacks.
	 */
	private boolean isfirst=true;
	/**
	 * Sent as tid. It must be set through setPageNo before the broadcast arrives, because the
	 * receiver compares the "page" extra with it.
	 */
	private int pageNo=0;
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_babynursing, null);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViews();
		setAdapter();	
		setListener();
		 // Registered on the host activity here and unregistered in onDestroy.
		 mReceiver = new NursingReceiver();
		 IntentFilter intentFilter = new IntentFilter("com.example.NursingActivity");
		 getActivity().registerReceiver(mReceiver, intentFilter);
	}

	private void setAdapter() {

	}
	
	private void setListener() {
		listview.setOnRefreshListener(new CustomListView.OnRefreshListener() {  
	         public void onRefresh() {  	 
	        	 // The refresh clears dibulist only after a status-1 reply has parsed, so the old
	        	 // rows stay visible if the refresh fails.
	        	 getjson(0,false,false,true);
	         }  
	     });  
		listview.setOnLoadListener(new CustomListView.OnLoadMoreListener() {  
	         public void onLoadMore() {      	 
	        	 // With s_page at 0 after the first load, this asks for page 1. A failure lowers
	        	 // s_page back to 0, so the next attempt asks for page 1 again.
	        	 getjson(++s_page,false,true,false);
	         }  
	     });
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 and 1 open nothing. From 2 on, position p maps to dibulist index
				// p-2, and p-3 is used once p-2 runs past the end. With 10 items, position 11
				// opens index 9, and position 12 also opens index 9.
				if (position > 1) {
					if (dibulist.size() <= position - 2) {
						Intent i = new Intent(getActivity(),NursingWebViewActivity.class);
						// The NursingDao goes in as the "bundle" extra, which compiles only
						// because the type is Serializable or Parcelable.
						i.putExtra("bundle", dibulist.get(position - 3));
						i.putExtra("title", "护理");
						getActivity().startActivity(i);

					} else {
						Intent i = new Intent(getActivity(),NursingWebViewActivity.class);
						i.putExtra("bundle", dibulist.get(position - 2));
						i.putExtra("title", "护理");
						getActivity().startActivity(i);

					}
				}
			}
		});
	}

	/**
	 * Each call makes a new HttpUtils and posts tid, limit and page. The limit of 10 is what the
	 * short-page check in the response handler compares against.
	 */
	private void getjson(int page,boolean isfirst,boolean isloadmore,boolean isupdate)  {
	 	http=new HttpUtils();
		String uploadHost = "http://api.babyapp.example/plus/api/api.php?dopost=archives_list";
		RequestParams params = new RequestParams();
	 	params.addBodyParameter("tid", pageNo+"");
	 	params.addBodyParameter("limit", "10");
	 	params.addBodyParameter("page", page+"");
		uploadMethod(params, uploadHost,isfirst,isloadmore,isupdate); 
	}
	
	  /**
	   * Every caller here sets exactly one of the three flags, and that flag picks both the
	   * success path and the failure handling.
	   */
	  public void uploadMethod(RequestParams params ,String uploadHost 
	    	        ,final boolean isfirst,final boolean isloadmore,final boolean isupdate) {
	    	    http.send(HttpRequest.HttpMethod.POST,
	    	            uploadHost, 
	    	            params, 
	    	            new RequestCallBack<String>() {
	    	        @Override
	    	        public void onStart() {
	    	        }
	    	        @Override
	    	        public void onLoading(long total, long current, boolean isUploading) {
	    	        }
	    	        @Override
	    	        public void onSuccess(ResponseInfo<String> responseInfo) {
	    	        	
	    	 		 try {
	    	 			 JSONObject jsonObject=new JSONObject(responseInfo.result);
	    	 			 // The loading overlay is hidden as soon as the response parses; loadingfail
	    	 			 // shows it again when status is not 1.
	    	 			 lin.setVisibility(View.GONE);
							int status=jsonObject.getInt("status");
							// Any status other than 1, a JSON error and an HTTP failure all end up
							// in the same per-mode handling.
							if (status==1) {
								JSONObject jsondata=jsonObject.getJSONObject("data");
								if(isupdate){
									listview.setCanLoadMore(true);
									dibulist.clear();
								}
								// Only first loads read "top", so a refresh leaves toubulist as it
								// was.
								if(isfirst){
									JSONArray jsonarraytop=jsondata.getJSONArray("top");
									for (int i = 0; i < jsonarraytop.length(); i++) {
										JSONObject item=jsonarraytop.getJSONObject(i);
										String id=item.getString("shorttitle");
										String title=item.getString("title");
										// Image paths in the reply are joined onto Data.firstUrl.
										String litpic=Data.firstUrl+item.getString("litpic");
										String description=item.getString("description");
										String url=item.getString("url");
										toubulist.add(new NursingDao(id, title, litpic, description, url));
									}
								}
								JSONArray jsonarraylist=jsondata.getJSONArray("list");
								int jsoncount=jsonarraylist.length();
								for (int i = 0; i < jsoncount; i++) {
									JSONObject item=jsonarraylist.getJSONObject(i);
									String id=item.getString("id");
									String title=item.getString("title");
									String litpic=Data.firstUrl+item.getString("litpic");
									String description=item.getString("description");
									String url=item.getString("url");
									dibulist.add(new NursingDao(id, title, litpic, description, url));
								}
		    	 			if(isfirst){
		    	 				try {
		    	 					// If building the adapter throws, both lists are cleared, this
		    	 					// response is dropped, and a new first load for page 0 is sent
		    	 					// before the list gets any adapter.
		    	 					adapter = new BabyNursingAdapter(getActivity(),toubulist,dibulist);
		    	 				} catch (Exception e) {
		    	 					toubulist.clear();
									dibulist.clear();
		    	 					
		    	 					getjson(0, true, false, false);

									return;
								}

		    	        	 	listview.setAdapter(adapter);
		        			 	listview.setDivider(null);
		    	 			}else if(isloadmore){
		    	 				// An empty page skips the redraw but still ends the load-more
		    	 				// indicator.
		    	 				if(jsoncount!=0){
		    	 					adapter.notifyDataSetChanged();
		    	 				}
		    	        		listview.onLoadMoreComplete();  
		    	        	 }else if (isupdate) {
		    	        		adapter.notifyDataSetChanged();
			     				listview.onRefreshComplete();
			     				// After a refresh, the next load-more asks for page 1.
			     				s_page=0;
							}
		    	 			// A page with fewer than 10 items is taken as the last, so load-more
		    	 			// stays off until a refresh turns it back on.
		    	 			if (jsoncount<10) {
	    	 					listview.setCanLoadMore(false);
							}
								 
							} else {
								if(isfirst){
									loadingfail();
								}else if(isloadmore){
		    	        			listview.onLoadMoreComplete(); 
			        				// Undoes the increment made before the request, so the same
			        				// page is asked for next time.
			        				--s_page;
			        			 }else if (isupdate) {
				     				listview.onRefreshComplete();
								}
							}
	    	 							
	    	            } catch (JSONException e) {
	    	            	if(isfirst){
								loadingfail();
							}else if(isloadmore){
	    	        			listview.onLoadMoreComplete(); 
		        				--s_page;
		        			 }else if (isupdate) {
			     				listview.onRefreshComplete();
							}
	    	                //导入数据出错...
	    	                e.printStackTrace();
	    	            }                  
	    	        }
	    	        @Override
	    	        public void onFailure(HttpException error, String msg) {
	    	           //请求失败...
	    	        	if(isfirst){
							loadingfail();
						}else if(isloadmore){
    	        			listview.onLoadMoreComplete(); 
	        				--s_page;
	        			 }else if (isupdate) {
		     				listview.onRefreshComplete();
						}
	    	        }
	    	    });
	    }
	  
	  /**
	   * Brings back the overlay with a retry message. Tapping it repeats the load as a first load.
	   */
	  private void loadingfail() {
		  lin.setVisibility(View.VISIBLE); // hidden once the reply parsed
		  progress.setVisibility(View.GONE);
			loading_tv.setText("网络不给力，请点击重新加载");
			lin.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					progress.setVisibility(View.VISIBLE);
					loading_tv.setText("加载中...");
					// After a failed first load, s_page is still 0, so the retry fetches page 0
					// again with the first-load flag set.
					getjson(s_page,true,false,false);
				}
			});
	  }
	  
	 private void findViews() {
		listview = (CustomListView) view
				.findViewById(R.id.babnsing_listview);
		lin=(LinearLayout) view.findViewById(R.id.loading);
		progress=(ProgressBar)view.findViewById(R.id.loading_progress);  
		loading_tv=(TextView)view.findViewById(R.id.loading_tv);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	};
	
	@Override
	public void onDestroy() {
		// getActivity() must still return the activity that registered the receiver.
		getActivity().unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
	
		super.onResume();
	}
	
	 private NursingReceiver mReceiver;
	    
	  /**
	   * Starts the deferred first load when this fragment's page is the one broadcast.
	   */
	  public class NursingReceiver extends BroadcastReceiver { 
			
			@Override
			public void onReceive(Context context, Intent intent) {
				
				String action=intent.getAction();
				
				int position;
				
				if(action.equals("com.example.NursingActivity")){
					 position=intent.getExtras().getInt("page");
				
			    if(position==pageNo&&isfirst)
				{
					
					// isfirst is cleared before the request, so later broadcasts do nothing even
					// if this load fails. After that, only the overlay can retry.
					isfirst=false;
					getjson(s_page,true,false,false);
				}

				
				}
			}    
		}
}
