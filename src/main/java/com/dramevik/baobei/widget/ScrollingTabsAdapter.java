/*
 * Builds the tab views for a scrolling tab strip by implementing TabAdapter over a list of title
 * strings. Each tab is a Button inflated from a layout, and the number of tabs is the size of the
 * title list.
 */
package com.dramevik.baobei.widget;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.dramevik.yuandongbaby.R;

import java.util.List;

public class ScrollingTabsAdapter extends TabAdapter {
	private final Activity activity;
	private List<String> titles;

	public ScrollingTabsAdapter(final Activity act, List<String> titles) {
		this.activity = act;
		this.titles = titles;
	}

	@Override
	public View getView(int position) {
		Button tab;
		
		// A new Button is inflated on every call and is not attached to a parent. A position past
		// the end of the list keeps the layout's own text, and titles are upper-cased with the
		// default locale.
		tab =(Button) activity.getLayoutInflater().inflate(R.layout.scrollingtabs, null);
		if (position < titles.size()) {
			tab.setText(titles.get(position).toUpperCase());
		}

		return tab;
	}

	@Override
	public Object getItem(int position) {
		// This adapter carries no item objects, so it always returns null.
		return null;
	}

	@Override
	public int getSize() {
		return titles.size();
	}
}
