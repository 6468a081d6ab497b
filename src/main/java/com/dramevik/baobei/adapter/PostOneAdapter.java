/*
 * Builds a thread view. Position 0 shows the opening post held in PostLouzhu, and every later
 * position shows one PostReply with its sub-replies in an inner ListView. Rows are cached by
 * position in a WeakHashMap rather than taken from convertView, so header and reply views never
 * swap. A reply's button broadcasts that reply's id and author name.
 */
package com.dramevik.baobei.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dramevik.baobei.BaobeiApplication;
import com.dramevik.baobei.dao.PostLouzhu;
import com.dramevik.baobei.dao.PostReply;
import com.dramevik.baobei.utility.Utility;
import com.dramevik.baobei.widget.RoundImageView;
import com.dramevik.yuandongbaby.R;

import java.util.List;
import java.util.WeakHashMap;

public class PostOneAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private Context context;

	private PostLouzhu louzhu;

	private List<PostReply> reply_list;

	public PostOneAdapter(Context c, List<PostReply> list, PostLouzhu louzhu) {
		mInflater = LayoutInflater.from(c);
		this.context = c;
		this.reply_list = list;
		this.louzhu = louzhu;
	}

	/**
	 * Cache of built rows keyed by position. Because the header and reply layouts differ, keying
	 * by position stops a header view from being reused for a reply, and the other way round.
	 */
	WeakHashMap<Integer, View> map = new WeakHashMap<Integer, View>();

	/**
	 * One extra row for the opening post; for example, 3 replies give a count of 4.
	 */
	public int getCount() {
		return reply_list.size() + 1;
	}

	public View getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		if (position == 0) {

			ViewHolderLouzhu holder;

			if (map.get(position) == null) {

				convertView = mInflater.inflate(R.layout.listview_one_post_louzhu, null);

				holder = new ViewHolderLouzhu();

				holder.img = (RoundImageView) convertView.findViewById(R.id.title_listone_img);
				holder.uname = (TextView) convertView.findViewById(R.id.title_listone_usename);
				holder.mesNo = (TextView) convertView.findViewById(R.id.title_listone_mesno);
				holder.date = (TextView) convertView.findViewById(R.id.title_listone_mesdate);
				holder.title = (TextView) convertView.findViewById(R.id.title_listone_title);
				holder.text = (TextView) convertView.findViewById(R.id.title_listone_text);
				holder.gridview = (GridView) convertView.findViewById(R.id.title_listone_gridView);

				convertView.setTag(holder);

			} else {
				convertView = map.get(position);
				holder = (ViewHolderLouzhu) convertView.getTag();
			}

			holder.img.setTag(louzhu.getUpic());
			BaobeiApplication.load(holder.img, louzhu.getUpic(),
					R.drawable.personcenter_nophoto);

			holder.uname.setText(louzhu.getUname());
			holder.mesNo.setText(louzhu.getMseno());
			holder.date.setText(louzhu.getCreatetime());
			holder.title.setText(louzhu.getTitle());
			holder.text.setText(louzhu.getContent());

			// With no images the grid is hidden. Otherwise a new PostTwoGridAdapter is built for
			// the image list, and the grid goes to Utility.setGridView after its adapter is set.
			if (louzhu.getImage().size() == 0) {
				holder.gridview.setVisibility(View.GONE);
			} else {
				PostTwoGridAdapter adapter = new PostTwoGridAdapter(context, louzhu.getImage());
				holder.gridview.setAdapter(adapter);
				Utility.setGridView(holder.gridview);
			}

		} else {

			ViewHolder holder;

			if (map.get(position) == null) {

				convertView = mInflater.inflate(R.layout.listview_one_post, null);

				holder = new ViewHolder();

				holder.img = (RoundImageView) convertView.findViewById(R.id.post_listone_img);
				holder.listview = (ListView) convertView.findViewById(R.id.post_listone_listview);
				holder.date = (TextView) convertView.findViewById(R.id.post_listone_date);
				holder.text = (TextView) convertView.findViewById(R.id.post_listone_text);
				holder.btn = (TextView) convertView.findViewById(R.id.post_listone_btn);
				holder.username = (TextView) convertView.findViewById(R.id.username);

				convertView.setTag(holder);

			} else {
				convertView = map.get(position);
				holder = (ViewHolder) convertView.getTag();
			}

			// Reply rows are offset by one for the header: position 2 reads reply_list index 1.
			String s_img = reply_list.get(position - 1).getUpic();
			holder.img.setTag(s_img);
			BaobeiApplication.load(holder.img, s_img, R.drawable.default_bg);

			String replyuname = reply_list.get(position - 1).getUname();
			holder.username.setText(replyuname);

			// The listener is replaced on every bind and captures the final position, so the
			// broadcast always uses the reply this row showed when it was bound.
			holder.btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The broadcast action is com.example.PostActivity. It carries the reply id as
					// list_count and the reply's author as list_uname.
					Intent i = new Intent("com.example.PostActivity");
					i.putExtra("list_count", reply_list.get(position - 1).getReplyid());
					i.putExtra("list_uname", reply_list.get(position - 1).getUname());
					context.sendBroadcast(i);
				}
			});

			holder.text.setText(reply_list.get(position - 1).getContent());
			holder.date.setText(reply_list.get(position - 1).getCreatetime());

			// Each bind creates a new adapter for this reply's sub-replies. Utility.Setlistview
			// runs after setAdapter, and the divider is removed.
			PostTwoAdapter adapter = new PostTwoAdapter(context, reply_list.get(position - 1)
					.getSubreply());
			holder.listview.setAdapter(adapter);
			Utility.Setlistview(holder.listview);
			holder.listview.setDivider(null);

		}

		map.put(position, convertView);

		return convertView;
	}

	private static class ViewHolder {
		private RoundImageView img;
		private ListView listview;
		private TextView date;
		private TextView btn;
		private TextView username;
		private TextView text;
	}

	private static class ViewHolderLouzhu {
		private RoundImageView img;
		private GridView gridview;
		private TextView uname;
		private TextView mesNo;
		private TextView date;
		private TextView title;
		private TextView text;
	}

	/**
	 * Null is ignored because the base class rejects a null observer.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
}
