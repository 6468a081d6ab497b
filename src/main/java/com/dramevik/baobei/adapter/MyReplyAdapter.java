/*
 * Binds a list of MyReply records to list rows, one per record, showing avatar, user name, date,
 * title and reply content. Rows are cached by position in a WeakHashMap, so getView hands back the
 * view it built earlier for that position and does not use the recycled convertView the list
 * passes in.
 */
package com.dramevik.baobei.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dramevik.baobei.BaobeiApplication;
import com.dramevik.baobei.dao.MyReply;
import com.dramevik.baobei.widget.RoundImageView;
import com.dramevik.yuandongbaby.R;

import java.util.List;
import java.util.WeakHashMap;

public class MyReplyAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private Context context;

	private List<MyReply> list;
	
	public MyReplyAdapter(Context c, List<MyReply> list) {
		mInflater = LayoutInflater.from(c);
		this.context = c;
		this.list = list;
	}

	/**
	 * Cache from position to built row. An entry can be dropped once its key is no longer strongly
	 * held, and the row is then inflated again.
	 */
	WeakHashMap<Integer, View> map = new WeakHashMap<Integer, View>();

	public int getCount() {
		return list.size();
	}

	public View getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// Reuse is decided by position, not by convertView, so each position keeps its own row and
		// holder. Every field is rebound below either way.
		if (map.get(position) == null) {

			convertView = mInflater.inflate(R.layout.listview_one_myreply, null);

			holder = new ViewHolder();

			holder.img = (RoundImageView) convertView.findViewById(R.id.title_listone_img);
			holder.uname = (TextView) convertView.findViewById(R.id.title_listone_huifuname);
			holder.date = (TextView) convertView.findViewById(R.id.title_listone_mesdate);
			holder.title = (TextView) convertView.findViewById(R.id.title_listone_tv);
			holder.text = (TextView) convertView.findViewById(R.id.title_listone_text);

			convertView.setTag(holder);

		} else {
			convertView = map.get(position);
			holder = (ViewHolder) convertView.getTag();
		}

		// The picture URL is kept as the image view's tag, so the view records which row's picture
		// it is showing.
		holder.img.setTag(list.get(position).getTitle_upic());
		BaobeiApplication.load(holder.img, list.get(position).getTitle_upic(), R.drawable.default_bg);

		holder.uname.setText(list.get(position).getTitle_uname());

		holder.text.setText(list.get(position).getReply_content());
		
		holder.title.setText(list.get(position).getTitle());
		holder.date.setText(list.get(position).getCreatetime());

		map.put(position, convertView);

		return convertView;
	}

	private static  class ViewHolder {
		private RoundImageView img;
		private TextView uname;
		private TextView date;
		private TextView title;
		private TextView text;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
}
