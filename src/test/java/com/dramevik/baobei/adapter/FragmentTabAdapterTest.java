/*
 * Builds a radio group of three buttons above a frame container in a live activity, hands three
 * fragments to FragmentTabAdapter, and checks the tab switch. Checking a button should add that
 * button's fragment to the container, hide the one shown before, and report the button id and
 * index to the extra listener. Fragment transactions are only queued when committed, so
 * executePendingTransactions runs before each group of assertions.
 */
package com.dramevik.baobei.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** FragmentTabAdapter as PersonCenterActivity uses it: radio buttons switch the fragments of one container. */
@RunWith(RobolectricTestRunner.class)
public class FragmentTabAdapterTest {

	/**
	 * Its view is a bare TextView, so the test can check which parent the view is attached to; it
	 * is public and static because framework fragments must be for the fragment manager to
	 * re-create them.
	 */
	public static class TabFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return new TextView(getActivity());
		}
	}

	@Test
	public void checkedButtonShowsItsFragmentAndReportsItsIndex() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		RadioGroup group = new RadioGroup(activity);
		for (int i = 0; i < 3; i++) {
			RadioButton button = new RadioButton(activity);
			// RadioGroup tracks its buttons by id, and the checkedId reported to the listener is
			// compared with this id later, so every button needs a real one.
			button.setId(View.generateViewId());
			group.addView(button);
		}
		FrameLayout container = new FrameLayout(activity);
		// The adapter receives the container only as an id, so the container needs an id that
		// resolves in the activity's view hierarchy.
		container.setId(View.generateViewId());
		root.addView(group);
		root.addView(container);
		// The layout is attached before the adapter is built so the container id can be found when
		// the first fragment is added.
		activity.setContentView(root);

		List<Fragment> fragments = new ArrayList<Fragment>();
		for (int i = 0; i < 3; i++) {
			fragments.add(new TabFragment());
		}
		FragmentTabAdapter tabs = new FragmentTabAdapter(activity, fragments, container.getId(), group);
		// Holds checkedId then index; the starting values 0 and -1 make both assertions fail if
		// the listener never fires.
		final int[] reported = { 0, -1 };
		tabs.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
			@Override
			public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
				reported[0] = checkedId;
				reported[1] = index;
			}
		});
		// Right after construction, and with no button checked, the first fragment is expected to
		// be in the container and visible.
		activity.getFragmentManager().executePendingTransactions();
		assertSame(container, fragments.get(0).getView().getParent());
		assertFalse(fragments.get(0).isHidden());

		RadioButton third = (RadioButton) group.getChildAt(2);
		// Checking the third button fires the group's change listener with index 2, its child
		// position in the group.
		third.setChecked(true);
		activity.getFragmentManager().executePendingTransactions();

		assertEquals(third.getId(), reported[0]);
		assertEquals(2, reported[1]);
		assertSame(container, fragments.get(2).getView().getParent());
		assertFalse(fragments.get(2).isHidden());
		assertTrue(fragments.get(0).isHidden());
		// Hiding leaves the first fragment's view in place but sets it to GONE.
		assertEquals(View.GONE, fragments.get(0).getView().getVisibility());
		// The middle fragment was never selected, so it must never have been added: fragments are
		// added only on their first selection.
		assertFalse(fragments.get(1).isAdded());
	}
}
