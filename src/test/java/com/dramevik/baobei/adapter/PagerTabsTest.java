/*
 * Wires a ScrollableTabView and a FragmentsViewPagerAdapter to the same ViewPager and checks that
 * page selection still reaches the adapter's extra listener after the tab view has been tied to
 * the pager. Every index passed to onExtraPageSelected is recorded. The pager is then moved
 * directly and through a tab click, with one entry expected per change and the clicked tab marked
 * selected.
 */
package com.dramevik.baobei.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramevik.baobei.widget.ScrollableTabView;
import com.dramevik.baobei.widget.TabAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** FragmentsViewPagerAdapter with a ScrollableTabView on the same pager, as NursingActivity has them. */
@RunWith(RobolectricTestRunner.class)
public class PagerTabsTest {

	/**
	 * A TextView is enough for a page; only the count and order of the fragments matter here.
	 */
	public static class PageFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return new TextView(getActivity());
		}
	}

	@Test
	public void pageChangesReachTheExtraListenerWhileTabsShareThePager() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		ScrollableTabView tabview = new ScrollableTabView(activity);
		ViewPager pager = new ViewPager(activity);
		pager.setId(View.generateViewId());
		root.addView(tabview);
		// Zero height with weight 1 gives the pager all the vertical space the tab view leaves.
		root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		activity.setContentView(root);

		List<Fragment> fragments = new ArrayList<Fragment>(
				Arrays.<Fragment>asList(new PageFragment(), new PageFragment(), new PageFragment()));
		FragmentsViewPagerAdapter adapter = new FragmentsViewPagerAdapter(activity.getFragmentManager(), pager,
				fragments);
		// Indices are appended in call order, so the list shows both how many callbacks arrived
		// and for which pages.
		final List<Integer> selected = new ArrayList<Integer>();
		adapter.setOnExtraPageChangeListener(new FragmentsViewPagerAdapter.OnExtraPageChangeListener() {
			@Override
			public void onExtraPageSelected(int i) {
				selected.add(i);
			}
		});
		// In NursingActivity's order: the tabs are tied to the pager after the adapter.
		tabview.setAdapter(new TabAdapter() {
			@Override
			public View getView(int position) {
				TextView tab = new TextView(activity);
				tab.setText("tab " + position);
				return tab;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getSize() {
				// Three tabs, one per fragment given to the adapter.
				return 3;
			}
		});
		// Called after the adapter has hooked the pager; the assertions below check that the extra
		// listener still hears selections after this call.
		tabview.setViewPage(pager);

		pager.setCurrentItem(2);
		// Moving the pager straight to page 2 gives exactly one callback, with 2.
		assertEquals(Arrays.asList(2), selected);

		// The tab views are expected as children of the tab view's first child, one per position.
		ViewGroup tabs = (ViewGroup) tabview.getChildAt(0);
		// Clicking tab 1 should move the pager to page 1, which adds 1 to the recorded indices.
		tabs.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(Arrays.asList(2, 1), selected);
		assertTrue(tabs.getChildAt(1).isSelected());
	}
}
