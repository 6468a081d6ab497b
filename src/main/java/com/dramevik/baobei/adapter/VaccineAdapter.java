/*
 * Shows a header row followed by replies. Position 0 holds the title and text given to the
 * constructor, and each later position shows one VaccineReply with avatar, author, time and
 * content. Rows are cached by position in a WeakHashMap rather than taken from convertView, so the
 * header view is never reused for a reply. settext and setlist swap the data without notifying, so
 * the caller must call notifyDataSetChanged for the list to redraw.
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
import com.dramevik.baobei.dao.VaccineReply;
import com.dramevik.baobei.widget.RoundImageView;
import com.dramevik.yuandongbaby.R;

import java.util.List;
import java.util.WeakHashMap;

public class VaccineAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private Context context;

	private List<VaccineReply> list;
	
	private String text;
	private String title;
	
	public VaccineAdapter(Context c,String text,String title,List<VaccineReply> list) {
		mInflater = LayoutInflater.from(c);
		this.context = c;
		this.list = list;
		this.title = title;
		this.text = text;
	}

	public void settext(String text) {
		this.text = text;
	}

	public void setlist(List<VaccineReply> list) {
		this.list = list;
	}

	WeakHashMap<Integer, View> map = new WeakHashMap<Integer, View>();

	public int getCount() {
		// One extra row for the header, so an empty reply list still yields the header alone.
		return list.size() + 1;
	}

	public View getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		if (position == 0) {

			ViewHolderTitle viewholdertitle;

			// The cached header view is rebound on every call, so text set through settext appears
			// on the next redraw.
			if (map.get(position) == null) {

				convertView = mInflater.inflate(R.layout.listview_one_top_vaccine, null);

				viewholdertitle = new ViewHolderTitle();

				viewholdertitle.title = (TextView) convertView.findViewById(R.id.discom_listone_top_title);
				viewholdertitle.context = (TextView) convertView.findViewById(R.id.discom_listone_top_tv);

				convertView.setTag(viewholdertitle);

			} else {
				convertView = map.get(position);
				viewholdertitle = (ViewHolderTitle) convertView.getTag();
			}

			// The title is placed inside a fixed Chinese sentence asking what everyone says about
			// the child and that title.
			viewholdertitle.title.setText("关于孩子" + title + "大家都怎么说");
			// The holder field named context holds the header's body text view.
			viewholdertitle.context.setText(text);

		} else {

			ViewHolder holder;

			if (map.get(position) == null) {

				convertView = mInflater.inflate(R.layout.listview_one_vaccine, null);

				holder = new ViewHolder();

				holder.img = (RoundImageView) convertView.findViewById(R.id.listone_comdis_img);
				holder.uname = (TextView) convertView.findViewById(R.id.listone_comdis_usename);
				holder.date = (TextView) convertView.findViewById(R.id.title_comdis_time);
				holder.text = (TextView) convertView.findViewById(R.id.title_comdis_tv);

				convertView.setTag(holder);

			} else {
				convertView = map.get(position);
				holder = (ViewHolder) convertView.getTag();
			}

			// Reply rows are offset by one, so position 1 shows list index 0.
			holder.img.setTag(list.get(position - 1).getUpic());
			BaobeiApplication.load(holder.img, list.get(position - 1).getUpic(), R.drawable.personcenter_nophoto);

			holder.uname.setText(list.get(position - 1).getUname());
			holder.date.setText(list.get(position - 1).getCreatetime());
			holder.text.setText(list.get(position - 1).getContent());

		}

		map.put(position, convertView);

		return convertView;
	}

	private static class ViewHolderTitle {
		private TextView title;
		private TextView context;
	}

	private static  class ViewHolder {
		private RoundImageView img;
		private TextView uname;
		private TextView date;
		private TextView text;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Null observers are dropped, since the base class rejects them.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
}
