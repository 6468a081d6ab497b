package com.dramevik.baobei.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Tabs of android.app.Fragments in one container, switched by the radio buttons of a RadioGroup.
 * The first fragment is shown at start; checking the n-th RadioButton of the group shows fragment
 * n and hides the others, then tells {@link OnRgsExtraCheckedChangedListener} the button's id and
 * its index n.
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {

	public interface OnRgsExtraCheckedChangedListener {
		void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
	}

	private final Activity activity;
	private final List<Fragment> fragments;
	private final int containerId;
	private final RadioGroup radioGroup;
	private OnRgsExtraCheckedChangedListener listener;
	/** Fragments this adapter has added (their transaction may not have run yet). */
	private final Set<Fragment> added = new HashSet<Fragment>();

	public FragmentTabAdapter(Activity activity, List<Fragment> fragments, int containerId,
			RadioGroup radioGroup) {
		this.activity = activity;
		this.fragments = fragments;
		this.containerId = containerId;
		this.radioGroup = radioGroup;
		if (!fragments.isEmpty()) {
			showTab(0);
		}
		radioGroup.setOnCheckedChangeListener(this);
	}

	public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int index = indexOf(checkedId);
		if (index < 0 || index >= fragments.size()) {
			return;
		}
		showTab(index);
		if (listener != null) {
			listener.OnRgsExtraCheckedChanged(group, checkedId, index);
		}
	}

	/** The position of the RadioButton with this id among the group's RadioButtons, or -1. */
	private int indexOf(int checkedId) {
		int index = 0;
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			View child = radioGroup.getChildAt(i);
			if (!(child instanceof RadioButton)) {
				continue;
			}
			if (child.getId() == checkedId) {
				return index;
			}
			index++;
		}
		return -1;
	}

	private void showTab(int index) {
		FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			if (i == index) {
				if (!fragment.isAdded() && added.add(fragment)) {
					ft.add(containerId, fragment);
				}
				ft.show(fragment);
			} else if (fragment.isAdded() || added.contains(fragment)) {
				ft.hide(fragment);
			}
		}
		ft.commitAllowingStateLoss();
	}
}
