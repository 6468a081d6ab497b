/*
 * Puts a CustomListView with three rows into an activity and checks its header positions,
 * load-more footer and pull-to-refresh. The list adds a header at position 0, so adapter counts
 * are rows plus one, plus one more while a footer is attached. layout forces a measure and layout
 * at 480 by 800 so scroll callbacks run, and drag sends a synthetic down, moves and up. Each load
 * or refresh callback is expected to fire once and then wait for its complete call.
 */
package com.dramevik.baobei.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** CustomListView as the list screens use it: positions, load-more footer, pull-to-refresh. */
@RunWith(RobolectricTestRunner.class)
public class CustomListViewTest {

	/**
	 * Rebuilt before every test as the whole content view, with an adapter of three rows.
	 */
	private CustomListView list;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new CustomListView(activity);
		activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			rows.add("row " + i);
		}
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
	}

	private void layout() {
		// Marking it dirty makes the following measure and layout redo the children even when the
		// size has not changed.
		list.requestLayout();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	private void drag(int fromY, int toY) {
		// Event times are offsets from one start time, so the moves read as one continuous
		// gesture.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		// Moves in 50-pixel steps; from 10 to 600 that is y = 60, 110, …, 560, eleven moves, then
		// the up at 600.
		for (int y = fromY + 50; y <= toY; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + toY + 1, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void headerIsPositionZeroAndNotClickable() {
		ListAdapter adapter = list.getAdapter();
		// Three rows plus the header give 4.
		assertEquals(4, adapter.getCount());
		// The header is disabled, so taps on it are not taken as item clicks.
		assertFalse(adapter.isEnabled(0));
		assertTrue(adapter.isEnabled(1));
		// Callers subtract 1: position 1 is the first row.
		assertEquals("row 0", list.getItemAtPosition(1));
		assertEquals("row 2", list.getItemAtPosition(3));
	}

	@Test
	public void footerFollowsTheRowsOnlyWhileLoadMoreIsOn() {
		// No footer until a load-more listener is set.
		assertEquals(0, list.getFooterViewsCount());
		list.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
			}
		});
		assertEquals(1, list.getFooterViewsCount());
		// Header, three rows and footer make 5; the footer comes after the rows, so row positions
		// are unchanged.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("row 2", list.getItemAtPosition(3));

		list.setCanLoadMore(false); // a short page: no more pages
		assertEquals(0, list.getFooterViewsCount());
		assertEquals(4, list.getAdapter().getCount());

		list.setCanLoadMore(true); // after a refresh
		assertEquals(1, list.getFooterViewsCount());
		assertEquals(5, list.getAdapter().getCount());
	}

	@Test
	public void loadMoreFiresOnceUntilComplete() {
		final int[] loads = { 0 };
		list.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loads[0]++;
			}
		});
		ListAdapter adapter = list.getAdapter();
		// The footer is the last adapter position; its view is taken so clicks can be sent to it
		// directly.
		View footer = adapter.getView(adapter.getCount() - 1, null, list);

		// Three rows fit in 800 pixels, so the last row is visible after layout and load-more
		// fires without a scroll.
		layout(); // the last row comes into view
		assertEquals(1, loads[0]);
		// While that load is still running, neither another layout nor a footer click starts a
		// second one.
		layout();
		footer.performClick();
		assertEquals(1, loads[0]);

		// Once the load is marked complete, a footer click starts the next one.
		list.onLoadMoreComplete();
		footer.performClick();
		assertEquals(2, loads[0]);
	}

	@Test
	public void pullRefreshesOnlyWithARefreshListener() {
		layout();
		View header = list.getAdapter().getView(0, null, list);
		// The header starts folded away with negative top padding.
		int folded = header.getPaddingTop();
		assertTrue(folded < 0);

		// Without a refresh listener, even a 590-pixel pull leaves the header folded.
		drag(10, 600);
		assertEquals(folded, header.getPaddingTop());

		final int[] refreshes = { 0 };
		list.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshes[0]++;
			}
		});
		drag(10, 600);
		// With a listener the same pull triggers exactly one refresh.
		assertEquals(1, refreshes[0]);
		assertEquals(0, header.getPaddingTop()); // the header shows while refreshing

		list.onRefreshComplete();
		// Completing the refresh folds the header back to its starting padding.
		assertEquals(folded, header.getPaddingTop());
	}
}
