/*
 * Lists dibulist entries one per row, each showing an image loaded from the entry's litpic, its
 * title and its description. There is no header row, so row r shows entry r directly. Row views
 * are kept by position in map and rebound on every getView call.
 */
package com.dramevik.baobei.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramevik.baobei.BaobeiApplication;
import com.dramevik.baobei.dao.NursingDao;
import com.dramevik.yuandongbaby.R;

import java.util.List;
import java.util.WeakHashMap;

public class BabyNursingUpdateAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<NursingDao> dibulist;
	private Context context;

	/**
	 * Built rows keyed by position. getView consults this map instead of the recycled convertView,
	 * so a position gets back the view it had before if one was saved.
	 */
	WeakHashMap<Integer, View> map = new WeakHashMap<Integer, View>();

	public BabyNursingUpdateAdapter(Context context, List<NursingDao> dibulist) {
		super();
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.dibulist = dibulist;
	}

	@Override
	public int getCount() {
		return dibulist.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = map.get(position);
		ViewHolder holder = null;

		// A new view is inflated only for a position with no saved view, and its holder caches the
		// three child views found once.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_one_nursing, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView
					.findViewById(R.id.nursing_listone_mid_img);
			holder.title = (TextView) convertView
					.findViewById(R.id.nursing_listone_mid_title);
			holder.content = (TextView) convertView
					.findViewById(R.id.nursing_listone_mid_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 数据
		holder.img.setTag(dibulist.get(position).getLitpic());
		// Every call rebinds the image, title and description, so changes to a dibulist entry show
		// the next time getView runs for that position.
		BaobeiApplication.load(holder.img, dibulist.get(position).getLitpic(),
				R.drawable.default_bg);
		holder.title.setText(dibulist.get(position).getTitle());
		holder.content.setText(dibulist.get(position).getDescription());

		map.put(position, convertView);
		return convertView;
	}

	private class ViewHolder {
		private ImageView img;
		private TextView content;
		private TextView title;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver arg0) {
		// A null observer is ignored instead of being passed to the base class.
		if (arg0 != null) {
			super.unregisterDataSetObserver(arg0);
		}
	}

}
