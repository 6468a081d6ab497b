/*
 * Shows the downloaded media list from the local database and opens MediaActivity at the tapped
 * entry. onActivityCreated creates the database helper and the views, and the list is loaded in
 * onResume. Because of isfirst, loading happens only on the first resume, so returning to the
 * fragment keeps the earlier list. The whole postlist goes to MediaActivity together with an
 * index, so that activity receives every entry, not just the tapped one.
 */
package com.dramevik.baobei.personcenter;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.dramevik.baobei.MediaActivity;
import com.dramevik.baobei.adapter.MediaListAdapter;
import com.dramevik.baobei.dao.DBHelper;
import com.dramevik.baobei.dao.MediaListDao;
import com.dramevik.baobei.dao.mediaBean;
import com.dramevik.baobei.widget.CustomListView;
import com.dramevik.yuandongbaby.R;

import java.util.ArrayList;

public class MyDownloadFragment extends Fragment {

	private View view;
	private CustomListView listview;
	private LinearLayout lin;
	private ArrayList<MediaListDao> postlist;
	private MediaListAdapter adapter;
	private DBHelper db;
	private mediaBean mb;
	/**
	 * Cleared after the first load in onResume, and nothing sets it back.
	 */
	private boolean isfirst = true;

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
		db = new DBHelper(getActivity());
		mb = new mediaBean();

		findViews();
		setAdapter();

	}

	private void setAdapter() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The offset is the same as in the collection list: position p maps to index p-1,
				// or to p-2 once p-1 reaches the list size. With five items, p=6 passes index 4.
				if (postlist.size() <= position - 1) {
					Intent i = new Intent(getActivity(), MediaActivity.class);
					i.putParcelableArrayListExtra("list", postlist);
					i.putExtra("position", position - 2);
					startActivity(i);
				} else {
					Intent i = new Intent(getActivity(), MediaActivity.class);
					i.putParcelableArrayListExtra("list", postlist);
					i.putExtra("position", position - 1);
					startActivity(i);
				}
			}
		});
	}

	private void findViews() {
		listview = (CustomListView) view.findViewById(R.id.dowanw_pulllistview);
		listview.setDivider(null);
		lin = (LinearLayout) view.findViewById(R.id.loading);
		lin.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		// Loading waits for onResume, which runs after onActivityCreated has set db, mb and
		// listview, all of which firstset needs.
		if (isfirst) {
			firstset();
			isfirst = false;
		}
		super.onResume();
	}

	private void firstset() {

		postlist = mb.findOneMediaList(db);
		// Only a null result is skipped, so an empty list still gets an adapter, unlike the
		// collection list.
		if (postlist != null) {
			adapter = new MediaListAdapter(getActivity(), postlist);
			listview.setAdapter(adapter);
			listview.setDivider(null);
		}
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
