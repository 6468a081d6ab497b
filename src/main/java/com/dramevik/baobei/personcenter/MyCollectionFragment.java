/*
 * Lists the nursing articles the user has collected, read from the local database through
 * collectionBean, and lets the user open or delete them. onActivityCreated builds the database
 * helper, then findViews. firstset loads postlist and attaches the adapter, and setAdapter makes a
 * tap open NursingWebViewActivity and a long press ask to delete. postlist is shared by the
 * adapter and both listeners, so a deletion changes the list in place before the adapter is told
 * to redraw.
 */
package com.dramevik.baobei.personcenter;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dramevik.baobei.NursingWebViewActivity;
import com.dramevik.baobei.adapter.BabyNursingUpdateAdapter;
import com.dramevik.baobei.dao.DBHelper;
import com.dramevik.baobei.dao.NursingDao;
import com.dramevik.baobei.dao.collectionBean;
import com.dramevik.yuandongbaby.R;

import java.util.List;

public class MyCollectionFragment extends Fragment {

	private View view;
	private ListView listview;
	private LinearLayout lin;
	private BabyNursingUpdateAdapter adapter;
	private DBHelper db;
	private collectionBean cb;
	private List<NursingDao> postlist;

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
		cb = new collectionBean();
		findViews();
		firstset();
		setAdapter();
	}

	private void firstset() {
		postlist = cb.findAllCollection(db);
		// A null or empty result leaves the list without an adapter.
		if (postlist != null && postlist.size() != 0) {
			adapter = new BabyNursingUpdateAdapter(getActivity(), postlist);
			listview.setAdapter(adapter);
			listview.setDivider(null);

		}
	}

	private void setAdapter() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Positions are offset by one. Position p normally opens index p-1, and once p-1
				// reaches the list size it falls back to p-2: with three items, p=2 opens index 1
				// and p=4 opens index 2.
				if (postlist.size() <= position - 1) {

					Intent i = new Intent(getActivity(), NursingWebViewActivity.class);
					i.putExtra("bundle", postlist.get(position - 2));
					i.putExtra("title", "护理");
					startActivity(i);

				} else {
					Intent i = new Intent(getActivity(), NursingWebViewActivity.class);
					i.putExtra("bundle", postlist.get(position - 1));
					i.putExtra("title", "护理");
					startActivity(i);

				}
			}
		});

		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				new AlertDialog.Builder(getActivity())
						.setTitle("您确定要删除此收藏吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {

										// Deletion is skipped when position-1 equals the list
										// size, so with three items p=4 removes nothing. Otherwise
										// the row is deleted from the database by its id first,
										// then from postlist, because the id is read from the list
										// entry.
										if (position - 1 != postlist.size()) {
											cb.removeOneDate(db, postlist
													.get(position - 1).getId());
											postlist.remove(position - 1);
											adapter.notifyDataSetChanged();
										}
									}
								}).setNegativeButton("取消", null).show();
				return true;
			}
		});
	}

	private void findViews() {
		listview = (ListView) view.findViewById(R.id.dowanw_pulllistview);
		listview.setDivider(null);
		lin = (LinearLayout) view.findViewById(R.id.loading);
		lin.setVisibility(View.GONE);
	}

}
