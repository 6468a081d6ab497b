package com.dramevik.baobei.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The grid of disease names on the common-diseases screen: one framed cell per name (names may
 * hold a line break).
 */
public class DiseasesGridAdapter extends BaseAdapter {

	private final Context context;
	private List<String> list;

	public DiseasesGridAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	/** Shows this list from now on (call notifyDataSetChanged or notifyDataSetInvalidated). */
	public void setList(List<String> list) {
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
		TextView cell;
		if (convertView instanceof TextView) {
			cell = (TextView) convertView;
		} else {
			float density = context.getResources().getDisplayMetrics().density;
			cell = new TextView(context);
			cell.setGravity(Gravity.CENTER);
			cell.setTextColor(Color.parseColor("#333333"));
			cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			int pad = (int) (6 * density);
			cell.setPadding(pad, pad, pad, pad);
			GradientDrawable frame = new GradientDrawable();
			frame.setColor(Color.WHITE);
			frame.setStroke(Math.max(1, (int) density), Color.parseColor("#DDDDDD"));
			cell.setBackground(frame);
			cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					(int) (56 * density)));
		}
		cell.setText(list.get(position));
		return cell;
	}
}
