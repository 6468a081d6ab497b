/*
 * Shows growth records as rows of five text columns: height, weight, the height and weight
 * standard ratings turned into readable phrases by setString, and the birthday value. Row views
 * are recycled through convertView. A Holder keeps the five text views, so rebinding skips the
 * lookups.
 */
package com.dramevik.baobei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dramevik.baobei.xychart.Developmentrecord;
import com.dramevik.yuandongbaby.R;

import java.util.List;

public class DevelopmentrecordAdapter extends BaseAdapter {

	private Context con;
	private List<Developmentrecord> list;

	public DevelopmentrecordAdapter(Context con, List<Developmentrecord> list) {
		this.con = con;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder ;
		// A fresh row inflates the layout and stores its Holder as the view's tag, and a recycled
		// row reads that tag back.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(con).inflate(R.layout.listview_one_devrec, null);
			holder.textview1 = (TextView) convertView
					.findViewById(R.id.list_one_devroc_tv1);
			holder.textview2 = (TextView) convertView
					.findViewById(R.id.list_one_devroc_tv2);
			holder.textview3 = (TextView) convertView
					.findViewById(R.id.list_one_devroc_tv3);
			holder.textview4 = (TextView) convertView
					.findViewById(R.id.list_one_devroc_tv4);
			holder.textview5 = (TextView) convertView
					.findViewById(R.id.list_one_devroc_tv5);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Concatenating with an empty string turns each value into text for setText.
		holder.textview1.setText(list.get(position).getHigh() + "");
		holder.textview2.setText(list.get(position).getWight() + "");
		holder.textview3.setText(setString(list.get(position).getHigh_standard()));
		holder.textview4.setText(setString(list.get(position).getWight_standard()));
		holder.textview5.setText(list.get(position).getBirthday()+"");
		return convertView;
	}

	/**
	 * Maps the codes "2", "1", "0", "-1" and "-2" to phrases for above two or one standard
	 * deviations, within range, and below one or two. Any other string comes back unchanged; for
	 * example, "3" stays "3". The argument must not be null, because equals is called on it.
	 */
	public String setString(String standard){
		if(standard.equals("2")){
			standard = "高于2个标准差";
		}else if(standard.equals("1")){
			standard = "高于1个标准差";
		}else if(standard.equals("0")){
			standard = "在标准差范围内";
		}else if(standard.equals("-1")){
			standard = "低于1个标准差";
		}else if(standard.equals("-2")){
			standard = "低于2个标准差";
		}
		return standard;
	}
	
	final static class Holder {
		TextView textview1;
		TextView textview2;
		TextView textview3;
		TextView textview4;
		TextView textview5;
	}
}
