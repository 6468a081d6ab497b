/*
 * Lists the sub-replies of one reply, each with avatar, author, content and a running number. It
 * serves as the adapter of the inner ListView in a reply row. Views are recycled through
 * convertView, with a ViewHolder3 kept as the tag.
 */
package com.dramevik.baobei.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramevik.baobei.BaobeiApplication;
import com.dramevik.baobei.MainActivity;
import com.dramevik.baobei.dao.PostReplyChild;
import com.dramevik.baobei.widget.RoundImageView;
import com.dramevik.yuandongbaby.R;

import java.util.List;

public class PostTwoAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private Context c;
	
	private List<PostReplyChild> child;

	public PostTwoAdapter(Context context, List<PostReplyChild> list_child) {
		this.mInflater = LayoutInflater.from(context);
		this.c = context;
		this.child = list_child;
	}

	/**
	 * The list must not be null; an empty list yields no rows.
	 */
	public int getCount() {
		return child.size();
	}

	/**
	 * No row object or id is exposed, so callers work by position only.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder3 viewHolder;

		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.listview_one_posttwo_reply, null);

			viewHolder = new ViewHolder3();

			viewHolder.img = (RoundImageView) convertView.findViewById(R.id.posttwo_img);

			viewHolder.uname = (TextView) convertView.findViewById(R.id.posttwo_uname);
			viewHolder.text = (TextView)convertView.findViewById(R.id.posttwo_reply_text);
			// The width from MainActivity.post_text_two_width is applied only at inflation, since
			// recycled rows keep their layout parameters. The cast requires the text view to sit
			// inside a LinearLayout.
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) viewHolder.text.getLayoutParams(); 
			linearParams.width = MainActivity.post_text_two_width;
			viewHolder.text.setLayoutParams(linearParams);
			viewHolder.no = (TextView)convertView.findViewById(R.id.posttwo_no);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder3)convertView.getTag();
		}

		viewHolder.img.setTag(child.get(position).getUpic());
		BaobeiApplication.load(viewHolder.img, child.get(position).getUpic(), R.drawable.default_bg);

		String replyuname = child.get(position).getUname();
		viewHolder.uname.setText(replyuname);
		
		viewHolder.text.setText(child.get(position).getContent());

		// The number shown is one-based, so the first sub-reply shows "1".
		viewHolder.no.setText((position + 1) + "");

		return convertView;
	}

	static class ViewHolder3 {
		public RoundImageView img;
		public TextView uname;
		public TextView text;
		public TextView no;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Null is skipped so the base class never receives it.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
}
