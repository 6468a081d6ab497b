/*
 * Full-screen dialog that pages through picture urls. onCreate builds the view tree in code: a
 * black FrameLayout with a ViewPager and a bottom-centre counter. It sets an adapter that makes
 * one ImageView per page and fills it through bind. It then jumps to index without animation. The
 * page listener and the initial call both go through showCounter, so the counter always matches
 * the current page.
 */
package com.dramevik.baobei.post;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramevik.baobei.BaobeiApplication;
import com.dramevik.yuandongbaby.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a post's pictures (by url, through BaobeiApplication.load) one at a time, starting at
 * {@code index}: swipe between them, or tap to go to the next one (a tap on the last one closes
 * the dialog).
 */
public class PostImageDialog extends Dialog {

	private final List<String> urls;
	private final int index;
	private ViewPager pager;
	private TextView counter;

	public PostImageDialog(Context context, List<String> urls, int index) {
		super(context);
		// A null list becomes empty, so the adapter and counter never need a null check.
		this.urls = urls == null ? new ArrayList<String>() : urls;
		this.index = index;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which follows below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Context context = getContext();
		FrameLayout root = new FrameLayout(context);
		root.setBackgroundColor(Color.BLACK);
		pager = new ViewPager(context);
		root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		counter = new TextView(context);
		counter.setTextColor(Color.WHITE);
		// 12 dp in pixels; at density 2.0 that is 24.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		counter.setPadding(pad, pad, pad, pad);
		root.addView(counter, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setContentView(root);
		Window window = getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
			// Set after the content, so the dialog fills the screen instead of wrapping its
			// content.
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}

		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its ImageView itself.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				ImageView image = new ImageView(container.getContext());
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// Subclasses can override bind to fill the page another way.
				bind(image, position);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Taps move to the next page; a tap on the last page closes the dialog.
						if (position + 1 < urls.size()) {
							pager.setCurrentItem(position + 1);
						} else {
							dismiss();
						}
					}
				});
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Pages are made fresh in instantiateItem, so destroyed ones are simply dropped.
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showCounter(position);
			}
		});
		// Clamps the start page: index 7 with 5 urls gives 4, and a negative index gives 0. An
		// empty list gives max(0, -1) = 0.
		int start = Math.max(0, Math.min(index, urls.size() - 1));
		pager.setCurrentItem(start, false);
		// Called directly because moving to the start page does not go through the page listener
		// as a user swipe would.
		showCounter(start);
	}

	/** Shows picture {@code position} in its page. */
	protected void bind(ImageView image, int position) {
		BaobeiApplication.load(image, urls.get(position), R.drawable.default_bg);
	}

	private void showCounter(int position) {
		// Blank with no pictures, otherwise a 1-based count such as "3/5".
		counter.setText(urls.isEmpty() ? "" : (position + 1) + "/" + urls.size());
	}
}
