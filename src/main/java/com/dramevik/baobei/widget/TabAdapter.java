/*
 * Defines the contract for tab sources: a tab count, a view for each position, and an item for
 * each position.
 */
package com.dramevik.baobei.widget;

import android.view.View;

public abstract class TabAdapter {
	public abstract View getView(int position);
	public abstract Object getItem(int position);
	public abstract int getSize();
}
