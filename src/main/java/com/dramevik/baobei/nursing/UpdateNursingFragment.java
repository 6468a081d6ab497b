/*
 * Shows a paged list of nursing articles fetched from a remote JSON endpoint, with
 * pull-to-refresh, load-more, and taps that open an article page. The first resume, a refresh, a
 * load-more and a retry all go through getjson, which posts a page number and a limit of 10. The
 * reply is handled in uploadMethod's callback, whose three flags decide how it is merged into
 * dibulist, the list the adapter shows. s_page holds the last page asked for and is lowered again
 * when a load-more fails.
 */
package com.dramevik.baobei.nursing;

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
import com.dramevik.baobei.NursingWebViewActivity;
import com.dramevik.baobei.adapter.BabyNursingUpdateAdapter;
import com.dramevik.baobei.dao.NursingDao;
import com.dramevik.baobei.utility.Data;
import com.dramevik.baobei.widget.CustomListView;
import com.dramevik.yuandongbaby.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateNursingFragment extends Fragment {
	private CustomListView listview;
	private View view;
	private BabyNursingUpdateAdapter adapter;
	/**
	 * Handed to the adapter once it is built, so items are added and cleared in place and the list
	 * is redrawn through notifyDataSetChanged.
	 */
	private List<NursingDao> dibulist = new ArrayList<NursingDao>();
	private HttpUtils http;
	private LinearLayout lin;
	private ProgressBar progress;
	private TextView loading_tv;
	private int s_page=0;
	/**
	 * Guards the first load so later resumes do not refetch; the isfirst parameters of getjson and
	 * uploadMethod shadow it and are a separate value.
	 */
	private boolean isfirst=true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_babynursing, null);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViews();
		setAdapter();
		setListener();
	}

	private void setAdapter() {

	}

	private void setListener() {
		listview.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh always asks for page 0 and marks the reply as an update, so a successful
				// reply replaces the old items.
				getjson(0, false, false, true);
			}
		});
		listview.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The page is raised before the request; a failed or rejected reply lowers it
				// again, so with s_page at 2 a failed load-more leaves it at 2, not 3.
				s_page=s_page+1;
				getjson(s_page, false, true, false);
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position 0 never opens anything. Otherwise the item at position - 1 is used,
                // unless that index is at or past the list size, in which case position - 2 is
                // taken; with 10 items, position 11 opens index 9.
                if (position >= 1) {
                    if (dibulist.size() <= position - 1) {
                        Intent i = new Intent(getActivity(), NursingWebViewActivity.class);
                        i.putExtra("bundle", dibulist.get(position - 2));
                        i.putExtra("title", "护理");
                        getActivity().startActivity(i);
                    } else {
                        Intent i = new Intent(getActivity(), NursingWebViewActivity.class);
                        i.putExtra("bundle", dibulist.get(position - 1));
                        i.putExtra("title", "护理");
                        getActivity().startActivity(i);
                    }
                }
            }
        });
	}

	/**
	 * Exactly one of the three flags is expected to be true, telling the reply handler whether
	 * this was the first load, a load-more or a refresh.
	 */
	private void getjson(int page,boolean isfirst,boolean isloadmore, boolean isupdate) {
		http = new HttpUtils();
		String uploadHost = "http://news.example/plus/api/api.php?dopost=newsinfo";
		RequestParams params = new RequestParams();
		params.addBodyParameter("limit", "10");
		params.addBodyParameter("page", page + "");
		uploadMethod(params, uploadHost,isfirst,isloadmore, isupdate);

	}

	public void uploadMethod(RequestParams params, String uploadHost,final boolean isfirst,final boolean isloadmore, final boolean isupdate) {
		// 发送请求
		http.send(HttpRequest.HttpMethod.POST, uploadHost, params, new RequestCallBack<String>() {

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
					lin.setVisibility(View.GONE);
					int status = jsonObject.getInt("status");
					// Only status 1 counts as success; any other status gets the same per-mode
					// handling as a failed request and leaves the list untouched.
					if(status == 1){
						// A refresh clears old items only after a successful reply, so a failed
						// refresh keeps what is shown; it also re-enables load-more that a short
						// page may have turned off.
						if (isupdate) {
							listview.setCanLoadMore(true);
							dibulist.clear();
						}
						JSONArray jsonarraylist = jsonObject.getJSONArray("data");
						int jsoncount=jsonarraylist.length();
						for (int i = 0; i < jsoncount; i++) {
							JSONObject item = jsonarraylist.getJSONObject(i);
							String id = item.getString("id");
							String title = item.getString("title");
							// Each image path is prefixed with Data.firstUrl; every field is read
							// with getString, so a missing key throws and sends the reply to the
							// JSONException branch.
							String litpic = Data.firstUrl
									+ item.getString("litpic");
							String description = item.getString("description");
							String url = item.getString("url");
							dibulist.add(new NursingDao(id, title, litpic,
									description, url));
						}

						if(isfirst){
							// If building the adapter throws, the items are dropped, the first
							// load is requested again from page 0, and this reply stops here.
							try {
								adapter = new BabyNursingUpdateAdapter(getActivity(),
										dibulist);
							} catch (Exception e) {
								dibulist.clear();
								getjson(0, true, false, false);
								return;
							}
							listview.setAdapter(adapter);
							listview.setDivider(null);
						}else if(isloadmore){
							if (jsoncount != 0) {
								adapter.notifyDataSetChanged();
							}
							listview.onLoadMoreComplete();
						}else if(isupdate){
							adapter.notifyDataSetChanged();
							listview.onRefreshComplete();
							// A refresh loaded page 0, so the next load-more asks for page 1.
							s_page = 0;
						}
						// A page with fewer than 10 items is taken as the last one, and load-more
						// stays off until the next successful refresh.
						if (jsoncount < 10) {
							listview.setCanLoadMore(false);
						}
				}else{
					if(isfirst){
						loadingfail();
					}else if(isloadmore){
						listview.onLoadMoreComplete();
						s_page = s_page-1;
					}else if(isupdate){
						listview.onRefreshComplete();
					}
				}

				} catch (JSONException e) {
					if(isfirst){
						loadingfail();
					}else if(isloadmore){
						listview.onLoadMoreComplete();
						s_page = s_page-1;
					}else if(isupdate){
						listview.onRefreshComplete();
					}

					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {

				if(isfirst){
					loadingfail();
				}else if(isloadmore){
					listview.onLoadMoreComplete();
					s_page = s_page-1;
				}else if(isupdate){
					listview.onRefreshComplete();
				}
			}
		});
	}
	
	/**
	 * Turns the loading area into a retry button: the spinner is hidden, the message changes, and
	 * a tap repeats the first-load request for the current s_page.
	 */
	private void loadingfail(){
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

	private void findViews() {
		listview = (CustomListView) view.findViewById(R.id.babnsing_listview);
		 lin = (LinearLayout) view.findViewById(R.id.loading);
		 progress = (ProgressBar) view.findViewById(R.id.loading_progress);
		 loading_tv = (TextView) view.findViewById(R.id.loading_tv);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// The initial request is sent on the first resume only; by then onActivityCreated has
		// found the views and set the listeners.
		if (isfirst) {
			isfirst = false;
			getjson(s_page, true, false, false);
		}
		super.onResume();
	}

}
