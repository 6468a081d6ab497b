// A small working replacement of the SlidingMenu library's SlidingMenu, written from the app's
// callers: a FrameLayout holding a menu ("behind") on the left and the content above it. Shown,
// the content slides right by the menu's width and the menu is visible; hidden, the menu is
// GONE. toggle() flips it. With TOUCHMODE_FULLSCREEN a drag to the right on the content opens
// it (not when it starts on an ignored view) and a drag to the left closes it; a tap on the
// content beside an open menu closes it. The menu follows the content by the behind scroll
// scale and fades by the fade degree while dragged; a shadow of the shadow width is drawn at
// the content's left edge.
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private final FrameLayout behind;
    private final FrameLayout above;
    private final List<View> ignoredViews = new ArrayList<View>();
    private final Paint shadowPaint = new Paint();
    private final Paint fadePaint = new Paint();
    private final int touchSlop;

    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_FULLSCREEN;
    private float behindScrollScale = 0.33f;
    private int shadowWidth;
    private int behindWidth = -1;
    private float fadeDegree;
    private boolean showing;

    private float downX, downY;
    private boolean dragging, tracking;
    private float dragOffset;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        behind.setVisibility(View.GONE);
        setWillNotDraw(false);
    }

    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getContent() {
        return above.getChildCount() > 0 ? above.getChildAt(0) : null;
    }

    public View getMenu() {
        return behind.getChildCount() > 0 ? behind.getChildAt(0) : null;
    }

    /**
     * The mode is only stored and returned, and the menu is always on the left. In the library,
     * RIGHT puts it on the right.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Only TOUCHMODE_FULLSCREEN opens the menu by a drag here; any other value stops drags on the
     * closed content. The library's margin mode opens it from a drag at the edge.
     */
    public void setTouchModeAbove(int touchMode) {
        this.touchModeAbove = touchMode;
    }

    public void setBehindScrollScale(float scale) {
        this.behindScrollScale = scale;
        applyOffset(showing ? menuWidth() : 0);
    }

    public void setShadowWidthRes(int resId) {
        setShadowWidth(getResources().getDimensionPixelSize(resId));
    }

    public void setShadowWidth(int pixels) {
        this.shadowWidth = pixels;
        invalidate();
    }

    public void setBehindWidthRes(int resId) {
        setBehindWidth(getResources().getDimensionPixelSize(resId));
    }

    public void setBehindWidth(int pixels) {
        this.behindWidth = pixels;
        LayoutParams lp = (LayoutParams) behind.getLayoutParams();
        lp.width = pixels;
        behind.setLayoutParams(lp);
        applyOffset(showing ? menuWidth() : 0);
    }

    public void setFadeDegree(float degree) {
        this.fadeDegree = degree;
    }

    public void addIgnoredView(View v) {
        if (!ignoredViews.contains(v)) {
            ignoredViews.add(v);
        }
    }

    public void removeIgnoredView(View v) {
        ignoredViews.remove(v);
    }

    public boolean isMenuShowing() {
        return showing;
    }

    public void showMenu() {
        setShowing(true);
    }

    public void showContent() {
        setShowing(false);
    }

    public void toggle() {
        setShowing(!showing);
    }

    /**
     * Jumps straight to the new position, while the library's showMenu, showContent and toggle
     * animate by default.
     */
    private void setShowing(boolean show) {
        showing = show;
        dragging = false;
        applyOffset(show ? menuWidth() : 0);
    }

    /** The menu's width: the behind width if set, else 80% of this view's width. */
    private int menuWidth() {
        if (behindWidth >= 0) {
            return behindWidth;
        }
        int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return (int) (w * 0.8f);
    }

    /** Places the content offset pixels to the right and the menu beside it. */
    private void applyOffset(float offset) {
        dragOffset = offset;
        int w = menuWidth();
        above.setTranslationX(offset);
        behind.setTranslationX((offset - w) * behindScrollScale);
        behind.setVisibility(offset > 0 ? View.VISIBLE : View.GONE);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyOffset(showing ? menuWidth() : 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float offset = dragOffset;
        if (offset <= 0) {
            return;
        }
        int w = menuWidth();
        if (fadeDegree > 0 && w > 0) {
            fadePaint.setColor(((int) (255 * fadeDegree * (1 - Math.min(1f, offset / w))) << 24));
            canvas.drawRect(0, 0, offset, getHeight(), fadePaint);
        }
        // A built-in gradient is drawn whenever the width is above 0. The library draws a shadow
        // only when a shadow drawable is set.
        if (shadowWidth > 0) {
            shadowPaint.setShader(new LinearGradient(offset - shadowWidth, 0, offset, 0,
                    0x00000000, 0x44000000, Shader.TileMode.CLAMP));
            canvas.drawRect(offset - shadowWidth, 0, offset, getHeight(), shadowPaint);
        }
    }

    private boolean onIgnoredView(MotionEvent ev) {
        Rect r = new Rect();
        for (View v : ignoredViews) {
            if (v.isShown() && v.getGlobalVisibleRect(r) && r.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // An open menu: a touch on the content beside it belongs to us (closes it).
                tracking = showing ? downX >= dragOffset
                        : touchModeAbove == TOUCHMODE_FULLSCREEN && !onIgnoredView(ev);
                return showing && tracking;
            case MotionEvent.ACTION_MOVE:
                if (tracking && touchModeAbove == TOUCHMODE_FULLSCREEN) {
                    float dx = ev.getX() - downX;
                    // Closed, only a drag to the right (opening) is taken from the content.
                    boolean opening = showing || dx > 0;
                    if (opening && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                        dragging = true;
                        return true;
                    }
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!tracking) {
            return false;
        }
        float dx = ev.getX() - downX;
        int w = menuWidth();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(dx) > touchSlop && touchModeAbove == TOUCHMODE_FULLSCREEN) {
                    dragging = true;
                }
                if (dragging) {
                    applyOffset(Math.max(0, Math.min(w, (showing ? w : 0) + dx)));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    setShowing(dragOffset > w / 2f);
                } else if (showing) {
                    showContent();
                }
                tracking = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                setShowing(showing);
                tracking = false;
                return true;
            default:
                return true;
        }
    }
}
