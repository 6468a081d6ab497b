package com.dramevik.baobei.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * A grid of picture thumbnails (diary and new-post screens). It shows the very list it is given,
 * so the screens change that list and call notifyDataSetChanged.
 */
public class DiaryGridAdapter extends BaseAdapter {

	private final Context context;
	private ArrayList<Bitmap> list;

	public DiaryGridAdapter(Context context, ArrayList<Bitmap> list) {
		this.context = context;
		this.list = list;
	}

	/** Shows this list (the same object) from now on. */
	public void setlist(ArrayList<Bitmap> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image;
		if (convertView instanceof ImageView) {
			image = (ImageView) convertView;
		} else {
			int size = (int) (80 * context.getResources().getDisplayMetrics().density);
			image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
		}
		image.setImageBitmap(list.get(position));
		return image;
	}
}
