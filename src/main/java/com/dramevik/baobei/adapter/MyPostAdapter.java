/*
 * Lists PostList entries, each row showing the poster's picture in a RoundImageView with the post
 * title, content and creation time. The picture is loaded from getUpic with default_bg as the
 * placeholder. Row views are recycled through convertView, with a ViewHolder that keeps the four
 * child views.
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

public class MyPostAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	public List<PostList> list;

	public MyPostAdapter(Context context, List<PostList> list) {
		super();
		mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the list entry itself, and the position serves as its id.
	 */
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row inflates listview_one_mypost and keeps its holder as the tag. A recycled row
		// reuses that holder, so only the data binding below runs.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_one_mypost, null);
			holder = new ViewHolder();

			holder.img = (RoundImageView) convertView
					.findViewById(R.id.title_listone_img);
			holder.title = (TextView) convertView
					.findViewById(R.id.title_listone_tv);
			holder.text = (TextView) convertView
					.findViewById(R.id.title_listone_text);
			holder.date = (TextView) convertView
					.findViewById(R.id.title_listone_mesdate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PostList listtitle = list.get(position);

		// Every field is rebound, so a recycled row keeps no text from the post it showed before.
		holder.img.setTag(listtitle.getUpic());
		BaobeiApplication.load(holder.img, listtitle.getUpic(),
				R.drawable.default_bg);
		holder.title.setText(listtitle.getTitle());
		holder.text.setText(listtitle.getContent());
		holder.date.setText(listtitle.getCreatetime());
		
		return convertView;
	}

	private static class ViewHolder {
		private RoundImageView img;
		private TextView title;
		private TextView text;
		private TextView date;
	}
}
