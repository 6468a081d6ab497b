/*
 * Lists media entries with a thumbnail, title and time, shades even rows light gray, and shows a
 * download control on each row. For an entry whose isdownload flag is 0, tapping the green icon
 * starts a MediaDownload with the entry's body, title, time and litpic. It then marks the entry as
 * downloaded in list and broadcasts a notice with ischange set. Entries already flagged show a
 * gray icon and the downloaded label instead. Row views are cached by position in map and rebound
 * on each getView call.
 */
package com.dramevik.baobei.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramevik.baobei.BaobeiApplication;
import com.dramevik.baobei.dao.MediaListDao;
import com.dramevik.baobei.media.MediaDownload;
import com.dramevik.baobei.utility.Data;
import com.dramevik.yuandongbaby.R;

import java.util.List;
import java.util.WeakHashMap;

public class MediaListAdapter extends BaseAdapter {

	/**
	 * Views keyed by list position. Because a position gets back its own saved view, the even-row
	 * background set below never lands on an odd row.
	 */
	WeakHashMap<Integer, View> map = new WeakHashMap<Integer, View>();

	private LayoutInflater mInflater;
	public List<MediaListDao> list;
	private Context context;

	public MediaListAdapter(Context context, List<MediaListDao> list) {
		super();
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = map.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_one_media, null);
			holder = new ViewHolder();
			holder.relat = (RelativeLayout) convertView
					.findViewById(R.id.listone_media_Relat);
			holder.img = (ImageView) convertView
					.findViewById(R.id.listone_media_img);
			holder.img_down = (ImageView) convertView
					.findViewById(R.id.listone_media_imgdownload);
			holder.title = (TextView) convertView
					.findViewById(R.id.listone_media_title);
			holder.time = (TextView) convertView
					.findViewById(R.id.listone_media_time);
			holder.text_down = (TextView) convertView
					.findViewById(R.id.listone_media_yidownload);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Odd rows keep the layout's own background; for example, positions 0, 2 and 4 are gray.
		if (position % 2 == 0) {
			holder.relat.setBackgroundResource(R.color.light_gray);
		}
		MediaListDao listtitle = list.get(position);
		String img = Data.firstUrl + listtitle.getLitpic();
		holder.img.setTag(img);
		BaobeiApplication.loadsmallimg(holder.img, img, R.drawable.default_bg);
		holder.time.setText(listtitle.getTime());
		holder.title.setText(listtitle.getTitle());

		if (listtitle.getIsdownload() == 0) {
			holder.img_down.setBackgroundResource(R.drawable.download_green);
			holder.img_down.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					MediaDownload md = new MediaDownload();
					// The entry is read again at click time, so the item at this position in the
					// current list is the one that gets downloaded and flagged.
					MediaListDao mdd = list.get(position);
					md.DownLoadUrl(context, mdd.getBody(), mdd.getTitle(),
							mdd.getTime(), mdd.getLitpic());
					// Setting the flag to 1 changes only the data; this row switches to the gray
					// icon and label the next time getView binds it.
					mdd.setIsdownload(1);
					list.set(position, mdd);

					Intent intent = new Intent("com.example.MediaListActivity");
					intent.putExtra("ischange", true);
					context.sendBroadcast(intent);
				}
			});
			holder.text_down.setVisibility(View.INVISIBLE);
		} else {
			holder.img_down.setBackgroundResource(R.drawable.download_gray);
			// The view may have been bound while the item was not downloaded: no second download.
			holder.img_down.setOnClickListener(null);
			holder.text_down.setVisibility(View.VISIBLE);
		}

		map.put(position, convertView);
		return convertView;
	}

	private static class ViewHolder {
		private ImageView img_down;
		private TextView title;
		private RelativeLayout relat;
		private TextView time;
		private ImageView img;
		private TextView text_down;

	}

}
