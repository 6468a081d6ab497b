/*
 * Lists PCGameDao entries, each row with a thumbnail, a title and body text. The image address is
 * built by prefixing Data.firstUrl to the entry's litpic and is loaded through loadsmallimg with
 * default_bg as the placeholder. Views are recycled through convertView with a ViewHolder.
 */
package com.dramevik.baobei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramevik.baobei.BaobeiApplication;
import com.dramevik.baobei.dao.PCGameDao;
import com.dramevik.baobei.utility.Data;
import com.dramevik.yuandongbaby.R;

import java.util.List;

public class EarlyeduAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	public List<PCGameDao> list;
	private boolean isdoct;

	public EarlyeduAdapter(Context context, List<PCGameDao> list) {
		super();
		mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the entry itself and uses the position as its id.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_one_earlyedu,
					null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView
					.findViewById(R.id.listone_earedu_img);
			holder.title = (TextView) convertView
					.findViewById(R.id.listone_earedu_title);
			holder.text = (TextView) convertView
					.findViewById(R.id.listone_earedu_text);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PCGameDao listtitle = list.get(position);
		// litpic is treated as a path appended to Data.firstUrl; for example, litpic "a.jpg" gives
		// firstUrl followed by "a.jpg", and that full string is also stored as the image view's
		// tag.
		String img = Data.firstUrl + listtitle.getLitpic();
		holder.img.setTag(img);
		BaobeiApplication.loadsmallimg(holder.img, img, R.drawable.default_bg);
		holder.title.setText(listtitle.getTitle());
		holder.text.setText(listtitle.getBody());
		return convertView;
	}

	private static class ViewHolder {
		private ImageView img;
		private TextView text;
		private TextView title;

	}
}
