/*
 * Shows today's reminders as rows with the reminder text and its date and time. Rows are recycled
 * through convertView with a ViewHolder tag.
 */
package com.dramevik.baobei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dramevik.baobei.dao.TodayRemindDao;
import com.dramevik.yuandongbaby.R;

import java.util.List;

public class TodayRemindAdapter extends BaseAdapter{
 
	private LayoutInflater mInflater;
	
	public List<TodayRemindDao> list;
	
	public  TodayRemindAdapter(Context context,List<TodayRemindDao> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * Replaces the backing list only. The list view shows the new entries after
	 * notifyDataSetChanged is called.
	 */
	public void setList(List<TodayRemindDao> list) {
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The position serves as the item id, so ids are not stable when the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
 
			ViewHolder holder;
			
			if (convertView == null) {
			
				convertView = mInflater.inflate(R.layout.listview_one_todayremind, null);
			
				holder = new ViewHolder(); 
				
				holder.text = (TextView) convertView.findViewById(R.id.todrem_listone_text1);
				holder.time = (TextView) convertView.findViewById(R.id.todrem_listone_text2);
	
				convertView.setTag(holder);
			
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		
		TodayRemindDao listtitle = list.get(position);
		
			holder.text.setText(listtitle.getText());
			// Date and time are joined with three spaces, so date D and time T show as "D   T".
			holder.time.setText(listtitle.getDate()+"   "+listtitle.getTime());
	
		return convertView;
	}

	 private static class ViewHolder {
		 private TextView text;
		 private TextView time;
	 }

}
