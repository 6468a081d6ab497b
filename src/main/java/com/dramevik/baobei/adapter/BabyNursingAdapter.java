/*
 * Feeds the nursing list: row 0 is a header with a swipeable banner of toubulist entries, a dot
 * indicator and a caption, and each later row shows one dibulist entry as image, title and
 * description. getView builds the header and its pager anew each time row 0 is asked for, while
 * body rows are kept in map by position and rebound. The banner wraps around by placing a copy of
 * the last entry before the real pages and a copy of the first entry after them. The inner
 * PagerAdapter serves that fixed page list, and a page-change listener jumps from a copy to its
 * real page once scrolling stops. Tapping a real banner page opens NursingWebViewActivity with
 * that entry.
 */
package com.dramevik.baobei.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramevik.baobei.BaobeiApplication;
import com.dramevik.baobei.NursingWebViewActivity;
import com.dramevik.baobei.dao.NursingDao;
import com.dramevik.baobei.widget.ViewPagerIndicator;
import com.dramevik.yuandongbaby.R;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class BabyNursingAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * These header widgets are reassigned each time row 0 is built and are read later by the
	 * page-change listener, so the listener works on the most recently built header.
	 */
	private ViewPagerIndicator viewPagerIndicator;
	private ViewPager childViewPager;
	private List<NursingDao> toubulist;
	private List<NursingDao> dibulist;
	private TextView top_textview;
	private Context context;
	private TextView shorttitle;

	/**
	 * Views already built, keyed by list position. getView looks here first and ignores the
	 * convertView the list offers, so a position gets back its own earlier view when one was
	 * saved.
	 */
	WeakHashMap<Integer, View> map = new WeakHashMap<Integer, View>();

	public BabyNursingAdapter(Context context, List<NursingDao> toubulist,
			List<NursingDao> dibulist) throws Exception {
		super();
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.toubulist = toubulist;
		this.dibulist = dibulist;
	}

	@Override
	public int getCount() {
		// One extra row holds the banner header. With 5 dibulist entries the list has 6 rows, and
		// row r (r >= 1) shows dibulist entry r - 1.
		return dibulist.size() + 1;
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
		// A view saved for this position replaces the recycled one. For row 0 it is overwritten
		// below, because the header is inflated fresh on every call.
		convertView = map.get(position);
		ViewHolder holder = null;
		if (position == 0) {
			convertView = mInflater
					.inflate(R.layout.listview_one_top_nursing, null);
			childViewPager = (ViewPager) convertView
					.findViewById(R.id.nursing_listone_viewPager);
			viewPagerIndicator = (ViewPagerIndicator) convertView
					.findViewById(R.id.nursing_listone_circlePageIndicator);
			top_textview = (TextView) convertView
					.findViewById(R.id.nursing_listone_text2);
			// 数据
			final int toubusize = toubulist.size();
			// The indicator gets one dot per real entry; the two copy pages are not counted.
			viewPagerIndicator.setCount(toubusize);
			viewPagerIndicator.initViews();
			// No banner entries: the header stays without pages.
			if (toubusize == 0) {
				return convertView;
			}
			// Page order is [copy of last, entry 0 ... entry n-1, copy of first], so the pager
			// holds n + 2 pages. With n = 3 that is pages 0 to 4, where page 0 shows entry 2 and
			// page 4 shows entry 0.
			ArrayList<View> list = new ArrayList<View>();

			// Leading copy of the last page, for wrap-around scrolling
			ImageView i0 = new ImageView(context);
			i0.setScaleType(ImageView.ScaleType.FIT_XY);
			final String i0_img = toubulist.get(toubusize - 1).getLitpic();
			i0.setTag(i0_img);
			BaobeiApplication.load(i0, i0_img, R.drawable.default_bg);
			list.add(i0);

			for (int i = 0; i < toubusize; i++) {
				ImageView i1 = new ImageView(context);
				i1.setScaleType(ImageView.ScaleType.FIT_XY);
				final String i1_img = toubulist.get(i).getLitpic();
				i1.setTag(i1_img);
				BaobeiApplication.load(i1, i1_img, R.drawable.default_bg);
				final int thisi = i;
				// Only real pages get a click listener. thisi freezes the loop index, so each page
				// opens its own entry with a fixed title extra.
				i1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context,
								NursingWebViewActivity.class);
						intent.putExtra("bundle", toubulist.get(thisi));
						intent.putExtra("title", "护理");
						context.startActivity(intent);
					}
				});
				list.add(i1);
			}

			// Trailing copy of the first page, for wrap-around scrolling
			ImageView i3 = new ImageView(context);
			i3.setScaleType(ImageView.ScaleType.FIT_XY);
			i3.setTag(toubulist.get(0).getLitpic());
			BaobeiApplication.load(i3, toubulist.get(0).getLitpic(),
					R.drawable.default_bg);
			list.add(i3);
			childViewPager.setAdapter(new PagerAdapter(list));
			// Page 1 is entry 0, so the banner opens on the first real entry with its title shown.
			childViewPager.setCurrentItem(1);
			top_textview.setText(toubulist.get(0).getTitle());

			childViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int arg0) {
					// Copy pages 0 and n + 1 are skipped, and real page p stands for entry p - 1.
					// For example, with n = 3, page 2 selects dot 1 and shows entry 1's title.
					if (arg0 != toubusize + 1 && arg0 != 0) {
						viewPagerIndicator.setCurrentPosition(arg0 - 1);
						top_textview
								.setText(toubulist.get(arg0 - 1).getTitle());
					}

				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

					// The jump waits until the swipe has settled and is made
					// without animation, so the switch from a copy to its real page is not seen.
					if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
						int curr = childViewPager.getCurrentItem();
						// The last real page index is the count n + 2 minus 2, which is n. With n
						// = 3, resting on page 0 jumps to page 3 and resting on page 4 jumps to
						// page 1, the real pages that show the same images.
						int lastReal = childViewPager.getAdapter().getCount() - 2;
						if (curr == 0) {
							childViewPager.setCurrentItem(lastReal, false);
						} else if (curr > lastReal) {
							childViewPager.setCurrentItem(1, false);
						}
					}
				}
			});

		} else {
			// Body rows are built once per position and then reused from map. The holder keeps the
			// looked-up child views, so rebinding skips findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_one_nursing,
						null);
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
			holder.img.setTag(dibulist.get(position - 1).getLitpic());
			// Body row r binds dibulist entry r - 1, so the first row below the header shows entry
			// 0.
			BaobeiApplication.load(holder.img, dibulist.get(position - 1)
					.getLitpic(), R.drawable.default_bg);
			holder.title.setText(dibulist.get(position - 1).getTitle());
			holder.content
					.setText(dibulist.get(position - 1).getDescription());

		}
		// Saves the built view, the header included, for the lookup at the top of getView; the
		// early return for an empty banner does not reach this line.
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
		// A null observer is dropped here, so only non-null observers reach the base class.
		if (arg0 != null) {
			super.unregisterDataSetObserver(arg0);
		}
	}

	/**
	 * Pages over a fixed list of prebuilt views, where the view at an index is both the page and
	 * its key object.
	 */
	public class PagerAdapter extends android.support.v4.view.PagerAdapter {
		private ArrayList<View> pageViews;

		public PagerAdapter(ArrayList<View> pageViews) {
			super();
			this.pageViews = pageViews;
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the view itself as the key, so an identity check matches a
			// page to its view.
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			// Delegates to the base class, which keeps each page where it is when the data set
			// changes.
			return super.getItemPosition(object);
		}

		/**
		 * Removes the view at arg1 from the pager; the view stays in pageViews, so it can be added
		 * again when the page comes back.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageViews.get(arg1));
		}

		/**
		 * Adds the view for arg1 to arg0, which must be a ViewPager for the cast to succeed.
		 */
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pageViews.get(arg1));
			return pageViews.get(arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No page state is saved, and restoreState ignores what it is given.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}
}
