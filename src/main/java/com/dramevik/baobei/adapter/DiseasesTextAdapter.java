/*
 * Lists a header row followed by one row per NursingDao title, all built from the same layout. Row
 * 0 shows the text field with the layout's header block visible, and every other row shows list
 * entry position - 1 with that block hidden. settext and setlist swap the data, and rows pick it
 * up the next time getView binds them. Views are cached by position in map.
 */
package com.dramevik.baobei.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramevik.baobei.dao.NursingDao;
import com.dramevik.yuandongbaby.R;

import java.util.List;
import java.util.WeakHashMap;

public class DiseasesTextAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<NursingDao> list;
	private String text;
	private Context context;

	WeakHashMap<Integer, View> map = new WeakHashMap<Integer, View>();

	public DiseasesTextAdapter(Context context, String text,
			List<NursingDao> list) {
		super();
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
		this.text = text;
	}

	public void settext(String text) {
		this.text = text;
	}

	public void setlist(List<NursingDao> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list gets one row more than it has entries, for the header; for example, 4 entries
		// give 5 rows.
		return list.size() + 1;
	}

	@Override
	public View getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = map.get(position);
		ViewHolderTitle viewholder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_one_diseatext,
					null);
			viewholder = new ViewHolderTitle();
			viewholder.text = (TextView) convertView
					.findViewById(R.id.discom_listone_top_tv);
			viewholder.relat = (RelativeLayout) convertView
					.findViewById(R.id.discom_listone_top_relative);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolderTitle) convertView.getTag();
		}

		// Because each position keeps its own view, a row whose header block was hidden is never
		// handed back as row 0.
		if (position == 0) {
			viewholder.text.setText(text);
		} else {
			viewholder.text.setText(list.get(position - 1).getTitle());
			viewholder.relat.setVisibility(View.GONE);
		}

		map.put(position, convertView);
		return convertView;
	}

	private static class ViewHolderTitle {

		private RelativeLayout relat;
		private TextView text;

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver arg0) {
		// Null observers never reach the base class.
		if (arg0 != null) {
			super.unregisterDataSetObserver(arg0);
		}
	}

}
