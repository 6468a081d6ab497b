/*
 * Shows a post's picture URLs as grid thumbnails. Tapping one opens a PostImageDialog over the
 * whole list, starting at the tapped index. Cells are cached by position in a WeakHashMap instead
 * of being taken from convertView.
 */
package com.dramevik.baobei.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dramevik.baobei.BaobeiApplication;
import com.dramevik.baobei.post.PostImageDialog;
import com.dramevik.yuandongbaby.R;

import java.util.List;
import java.util.WeakHashMap;

public class PostTwoGridAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private Context context;
	
	private List<String> img;

	public PostTwoGridAdapter(Context context, List<String> listimg) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.img = listimg;
	}

	/**
	 * Entries can be dropped once their keys are no longer strongly held, and that cell is then
	 * inflated again.
	 */
	WeakHashMap<Integer, View> map = new WeakHashMap<Integer, View>();

	public int getCount() {
		return img.size();
	}

	public View getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// Only a position with no cached view gets a newly inflated cell and holder.
		if (map.get(position) == null) {

			holder = new ViewHolder();
			
			convertView = mInflater.inflate(R.layout.listview_one_posttwo_gridview, null);

			holder.imageview = (ImageView) convertView.findViewById(R.id.posttwo_grid_img);

			convertView.setTag(holder);

		} else {
			convertView = map.get(position);
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.imageview.setTag(img.get(position));
		BaobeiApplication.load(holder.imageview, img.get(position), R.drawable.default_bg);
		
		// The listener is set again on each bind and captures this position, so the dialog opens
		// at the picture this cell shows.
		holder.imageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				PostImageDialog dialog = new PostImageDialog(context,img,position);
				dialog.show();
				dialog.setCanceledOnTouchOutside(true);
			}
		});

		map.put(position, convertView);

		return convertView;
	}

	private static class ViewHolder {
		private ImageView imageview;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Null is not forwarded, because the base class rejects it.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
}
