/*
 * Reports soft-keyboard show and hide by watching its own height. The tallest height seen at the
 * current width stands for the keyboard-free layout, and a drop of more than 100dp below it counts
 * as the keyboard. The first layout or a width change resets that baseline and reports
 * KEYBOARD_STATE_INIT, and the listener hears only changes of state, never the same state twice in
 * a row.
 */
package com.dramevik.baobei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that tells when the soft keyboard opens or closes, judged from its own height:
 * the window shrinks it when the keyboard opens (adjustResize) and gives the height back when the
 * keyboard closes.
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {

	public static final int KEYBOARD_STATE_SHOW = -3;
	public static final int KEYBOARD_STATE_HIDE = -2;
	public static final int KEYBOARD_STATE_INIT = -1;

	public interface IOnKeyboardStateChangedListener {
		void onKeyboardStateChanged(int state);
	}

	private IOnKeyboardStateChangedListener listener;
	/** The tallest height seen at the current width: the height with no keyboard. */
	private int fullHeight;
	private boolean keyboardShown;

	public KeyboardListenRelativeLayout(Context context) {
		super(context);
	}

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// oldh is 0 only on the first sizing; a new width means a rotation or resize, where the
		// old full height no longer applies.
		if (oldh == 0 || w != oldw) {
			// First layout or a rotation: start again from this height.
			fullHeight = h;
			keyboardShown = false;
			notifyState(KEYBOARD_STATE_INIT);
			return;
		}
		fullHeight = Math.max(fullHeight, h);
		// Less than a keyboard's worth (100dp) of change is something else (a bar, a toast).
		int threshold = (int) (100 * getResources().getDisplayMetrics().density);
		// Example at density 3: the threshold is 300px, so full height 1920 dropping to 1100 gives
		// 820 > 300 and reports SHOW, and a return to 1920 gives 0 and reports HIDE, while a drop
		// to 1850 (70px) changes nothing.
		if (!keyboardShown && fullHeight - h > threshold) {
			keyboardShown = true;
			notifyState(KEYBOARD_STATE_SHOW);
		} else if (keyboardShown && fullHeight - h <= threshold) {
			keyboardShown = false;
			notifyState(KEYBOARD_STATE_HIDE);
		}
	}

	private void notifyState(int state) {
		if (listener != null) {
			listener.onKeyboardStateChanged(state);
		}
	}
}
