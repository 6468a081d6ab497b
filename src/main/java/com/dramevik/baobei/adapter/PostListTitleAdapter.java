/*
 * Shows PostList entries as list rows with avatar, title, author name, creation time and message
 * count. Rows are recycled through convertView, with a ViewHolder stored as the row's tag. getItem
 * returns the entry at the position, and getItemId returns the position itself.
 */
package com.dramevik.baobei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dramevik.baobei.BaobeiApplication;
import com.dramevik.baobei.dao.PostList;
import com.dramevik.baobei.widget.RoundImageView;
import com.dramevik.yuandongbaby.R;

import java.util.List;

public class PostListTitleAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	/**
	 * Public so callers can read or replace the entries. The adapter does not notify the list of
	 * such changes by itself.
	 */
	public List<PostList> list;
	
	public PostListTitleAdapter(Context context, List<PostList> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// A row is inflated only when the list offers no recycled view. A recycled view already
		// carries its holder, and every field is rebound below, so nothing from its previous
		// position remains.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.listview_one_postlist, null);

			holder = new ViewHolder();

			holder.img = (RoundImageView) convertView.findViewById(R.id.title_listone_img);

			holder.title = (TextView) convertView.findViewById(R.id.title_listone_tv);
			holder.uname = (TextView) convertView.findViewById(R.id.title_listone_usename);
			holder.date = (TextView) convertView.findViewById(R.id.title_listone_mesdate);
			holder.message = (TextView) convertView.findViewById(R.id.title_listone_mesno);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		PostList listtitle = list.get(position);

		holder.img.setTag(listtitle.getUpic());
		BaobeiApplication.load(holder.img, listtitle.getUpic(), R.drawable.default_bg);
		
		holder.title.setText(listtitle.getTitle());
		holder.uname.setText(listtitle.getUname());
		holder.date.setText(listtitle.getCreatetime());
		holder.message.setText(listtitle.getMessagecount());

		return convertView;
	}

	private static class ViewHolder {
		private RoundImageView img;
		private TextView uname;
		private TextView date;
		private TextView title;
		private TextView message;
	}

}
