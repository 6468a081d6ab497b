/*
 * Keeps a row of tab views and a ViewPager in step. The pager's page changes reach selectTab
 * through pageListener, and tab taps move the pager and call selectTab themselves. setAdapter and
 * setViewPage may come in either order, because each ends by selecting the pager's current page,
 * and selectTab ignores positions that have no tab.
 */
package com.dramevik.baobei.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A horizontally scrolling row of tabs for a ViewPager. The tabs come from a {@link TabAdapter};
 * a tap on tab n shows pager page n, and a page change marks (and scrolls to) its tab. It adds its
 * own page-change listener to the pager and leaves any other listener in place (the pager's
 * adapter may have one).
 */
public class ScrollableTabView extends HorizontalScrollView {

	private static final int COLOR_SELECTED = Color.parseColor("#4CAF50");
	private static final int COLOR_NORMAL = Color.parseColor("#333333");

	private final LinearLayout tabs;
	private ViewPager pager;

	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			selectTab(position);
		}
	};

	public ScrollableTabView(Context context) {
		this(context, null);
	}

	public ScrollableTabView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrollableTabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setHorizontalScrollBarEnabled(false);
		// Filling the viewport lets the weight-1 tabs stretch across the full width when together
		// they are narrower than it.
		setFillViewport(true);
		tabs = new LinearLayout(context);
		tabs.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabs, new HorizontalScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Builds one tab per adapter position. */
	public void setAdapter(TabAdapter adapter) {
		tabs.removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getSize(); i++) {
			View tab = adapter.getView(i);
			final int position = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pager != null) {
						pager.setCurrentItem(position);
					}
					selectTab(position);
				}
			});
			tabs.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 1f));
		}
		// With no pager yet, the first tab is marked.
		selectTab(pager != null ? pager.getCurrentItem() : 0);
	}

	/** Ties the tabs to a pager; the pager's other page-change listeners stay. */
	public void setViewPage(ViewPager viewPager) {
		if (pager != null) {
			// Unhooks from the previous pager so it no longer moves these tabs.
			pager.removeOnPageChangeListener(pageListener);
		}
		pager = viewPager;
		if (pager != null) {
			pager.addOnPageChangeListener(pageListener);
			selectTab(pager.getCurrentItem());
		}
	}

	/** Marks tab {@code position} as the selected one and scrolls it into the middle. */
	public void selectTab(int position) {
		int count = tabs.getChildCount();
		if (position < 0 || position >= count) {
			return;
		}
		for (int i = 0; i < count; i++) {
			View tab = tabs.getChildAt(i);
			// setSelected drives any selected-state drawables of the tab; only TextView tabs also
			// get the colour change.
			tab.setSelected(i == position);
			if (tab instanceof TextView) {
				((TextView) tab).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
			}
		}
		final View tab = tabs.getChildAt(position);
		// Posted so the scroll uses widths and positions from a finished layout, which are not
		// there yet right after setAdapter adds the tabs.
		post(new Runnable() {
			@Override
			public void run() {
				// Centres the tab: left 500, tab width 100 and view width 400 give 500 - 150 =
				// 350, which puts the tab at 150..250 of the view.
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
			}
		});
	}
}
