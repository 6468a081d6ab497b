/*
 * Draws a small draggable button in its own overlay window and passes plain taps on to normal
 * click handling. The shown flag records whether the window manager holds the view, so show and
 * hide can be called repeatedly. While the button is shown, onTouchEvent moves the window by
 * rewriting params.x and params.y relative to the position at ACTION_DOWN. A move past the touch
 * slop turns the gesture into a drag.
 */
package com.dramevik.baobei.floatview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dramevik.yuandongbaby.R;

/**
 * The floating play/pause button: an ImageView shown over other windows. {@link #show()} adds it
 * to the window manager and {@link #hide()} removes it; both may be called any number of times
 * (no second add, no removal when it is not shown). It can be dragged; a tap is a click.
 */
public class FloatView extends ImageView {

	private static final String TAG = "FloatView";

	private final WindowManager windowManager;
	private final WindowManager.LayoutParams params;
	/**
	 * True only between a successful addView and the next hide.
	 */
	private boolean shown;

	/**
	 * The finger position and window offset at ACTION_DOWN. Every move is measured from these
	 * rather than from the previous move, so rounding errors never build up.
	 */
	private float downRawX;
	private float downRawY;
	private int downX;
	private int downY;
	private boolean dragging;

	@SuppressWarnings("deprecation")
	public FloatView(Context context) {
		super(context);
		windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		setImageResource(R.drawable.vadio_in);
		// TYPE_PHONE is not allowed for app overlays from API 26 on, so newer systems need
		// TYPE_APPLICATION_OVERLAY.
		int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		// 56 dp converted to pixels, for example 168 px at density 3.
		int size = (int) (56 * context.getResources().getDisplayMetrics().density);
		// Not focusable and not touch-modal, so key events go to the app below and touches outside
		// the button pass through to it.
		params = new WindowManager.LayoutParams(size, size, type,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		params.x = size / 2;
		params.y = size * 2;
	}

	/** Shows the button over other windows; nothing happens if it is already shown. */
	public void show() {
		// getParent is non-null while the view is attached, so a second addView, which would
		// throw, is avoided even if shown is stale.
		if (shown || getParent() != null) {
			return;
		}
		try {
			windowManager.addView(this, params);
			shown = true;
		} catch (RuntimeException e) {
			// no permission to draw over other apps
			Log.w(TAG, "float button not shown: " + e);
		}
	}

	/** Removes the button; nothing happens if it is not shown. */
	public void hide() {
		if (!shown) {
			return;
		}
		// Cleared before removal, so the view counts as hidden even if the removal fails.
		shown = false;
		try {
			// At once, so that a show() right after finds the button gone.
			windowManager.removeViewImmediate(this);
		} catch (RuntimeException e) {
			Log.w(TAG, "float button not removed: " + e);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!shown) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downRawX = event.getRawX();
			downRawY = event.getRawY();
			downX = params.x;
			downY = params.y;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getRawX() - downRawX;
			float dy = event.getRawY() - downRawY;
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (!dragging && (Math.abs(dx) > slop || Math.abs(dy) > slop)) {
				dragging = true;
				// A drag is no click: the view forgets the press.
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (dragging) {
				// Gravity is right|bottom, so x and y count from the right and bottom edges.
				params.x = (int) (downX - dx);
				params.y = (int) (downY - dy);
				windowManager.updateViewLayout(this, params);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				// Consumes the ACTION_UP that ends a drag, so the view's click handling never sees
				// it.
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}
}
