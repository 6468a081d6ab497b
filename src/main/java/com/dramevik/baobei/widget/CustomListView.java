/*
 * ListView with a fixed refresh header and an optional load-more footer, driven by two paths.
 * Touch events go through trackPull, which moves the header by its top padding and steps state
 * through PULL, RELEASE and REFRESHING. Scroll callbacks go through checkLastRow, which fires
 * load-more once per arrival at the last row or per change in item count. The two paths share
 * state: fireLoadMore refuses while a refresh runs. The callers' completion calls reset
 * loadingMore and state.
 */
package com.dramevik.baobei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dramevik.yuandongbaby.R;

/**
 * A ListView with pull-to-refresh and load-more, used from XML by the list screens.
 * <p>
 * Positions: one header row (the refresh header) is always at position 0 and is not clickable,
 * so callers subtract 1 from an item position. While load-more is on, a footer row follows the
 * rows. Load-more is on once a load listener is set, and {@link #setCanLoadMore(boolean)} turns
 * it off (no more pages) and on again (after a refresh). Pull-to-refresh works only with a
 * refresh listener.
 * <p>
 * Load-more fires once, when the last row comes into view or the footer is tapped, and not again
 * until {@link #onLoadMoreComplete()}. A pull that passes the header's height and is released
 * fires the refresh listener; {@link #onRefreshComplete()} folds the header away again.
 */
public class CustomListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	/**
	 * STATE_PULL and STATE_RELEASE are set only while a finger is down; STATE_REFRESHING lasts
	 * until onRefreshComplete.
	 */
	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;
	/** A finger movement of RATIO pixels pulls the header down by one pixel. */
	private static final int RATIO = 3;

	private View headView;
	private ProgressBar headProgress;
	private TextView headTips;
	/**
	 * Measured once in init; it is how far the header is hidden and how far a pull must go to
	 * reach RELEASE.
	 */
	private int headHeight;

	private View footView;
	private ProgressBar footProgress;
	private TextView footText;
	/**
	 * Tracks whether the footer is attached, so it is added and removed only once each.
	 */
	private boolean footAdded;

	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;
	private OnScrollListener userScrollListener;

	private int state = STATE_DONE;
	/**
	 * Whether the current gesture counts as a pull; it becomes true only while position 0 is in
	 * view.
	 */
	private boolean recording;
	private float startY;

	private boolean canLoadMore;
	private boolean loadingMore;
	/** Whether the last row was in view at the previous scroll callback. */
	private boolean lastRowShown;
	/** Item count when load-more last fired; a grown list may fire again without a scroll. */
	private int firedAtCount = -1;

	public CustomListView(Context context) {
		super(context);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		headView = inflater.inflate(R.layout.custom_listview_head, this, false);
		headProgress = (ProgressBar) headView.findViewById(R.id.clv_head_progress);
		headTips = (TextView) headView.findViewById(R.id.clv_head_tips);
		// Measured with UNSPECIFIED before any layout, to learn the header's natural height.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		// A top padding of minus its height hides the header completely.
		setHeadPadding(-headHeight);
		// Not selectable: a tap on the header is no item click.
		addHeaderView(headView, null, false);

		footView = inflater.inflate(R.layout.custom_listview_foot, this, false);
		footProgress = (ProgressBar) footView.findViewById(R.id.clv_foot_progress);
		footText = (TextView) footView.findViewById(R.id.clv_foot_text);
		footView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fireLoadMore();
			}
		});

		// super is needed here because this class overrides setOnScrollListener to only store the
		// caller's listener.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (userScrollListener != null) {
					userScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				checkLastRow(firstVisibleItem, visibleItemCount, totalItemCount);
				if (userScrollListener != null) {
					userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
							totalItemCount);
				}
			}
		});
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The list keeps its own scroll listener (load-more) and passes the calls on.
		userScrollListener = l;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
		// Removing the refresh listener also folds away any header left pulled or refreshing.
		if (listener == null && state != STATE_DONE) {
			setState(STATE_DONE);
		}
	}

	/** Sets the load-more listener and turns load-more on (null turns it off). */
	public void setOnLoadListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
		// A new listener always turns load-more back on, even after setCanLoadMore(false).
		canLoadMore = listener != null;
		updateFooter();
	}

	/** Turns load-more (and its footer row) on or off; it needs a load listener to be on. */
	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
		updateFooter();
	}

	/** Ends a refresh: the header folds away. */
	public void onRefreshComplete() {
		setState(STATE_DONE);
	}

	/** Ends a load-more: the footer offers loading again and load-more may fire again. */
	public void onLoadMoreComplete() {
		loadingMore = false;
		footProgress.setVisibility(View.GONE);
		footText.setText("点击加载更多");
	}

	private void updateFooter() {
		// The footer is shown only when load-more is allowed and a listener exists.
		boolean on = canLoadMore && loadMoreListener != null;
		if (on && !footAdded) {
			addFooterView(footView, null, false);
			footAdded = true;
		} else if (!on && footAdded) {
			removeFooterView(footView);
			footAdded = false;
		}
		// Turning load-more off also clears a running load, so turning it on again shows the idle
		// footer.
		if (!on) {
			loadingMore = false;
			footProgress.setVisibility(View.GONE);
			footText.setText("点击加载更多");
		}
	}

	private void checkLastRow(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Item rows only: a total of 12 with the header and footer is 10 rows. The last row sits
		// at position 10, and first 5 with 6 visible reaches 10, so it counts as shown.
		int rows = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
		boolean shown = false;
		if (rows > 0 && visibleItemCount > 0) {
			int lastRow = getHeaderViewsCount() + rows - 1;
			shown = firstVisibleItem + visibleItemCount - 1 >= lastRow;
		}
		// Fires when the last row newly comes into view, or when the count has changed since the
		// last firing. A loaded page that still fits on screen keeps the last row in view, and
		// load-more then goes on.
		if (shown && (!lastRowShown || totalItemCount != firedAtCount)) {
			if (fireLoadMore()) {
				// The count is recorded only on a real firing, so a refused attempt is tried again
				// on the next callback.
				firedAtCount = totalItemCount;
			}
		}
		lastRowShown = shown;
	}

	/** Fires the load listener unless load-more is off, already running or a refresh runs. */
	private boolean fireLoadMore() {
		// Load-more waits while a refresh runs, so the two loads never overlap.
		if (!canLoadMore || loadMoreListener == null || loadingMore || state == STATE_REFRESHING) {
			return false;
		}
		loadingMore = true;
		footProgress.setVisibility(View.VISIBLE);
		footText.setText("加载中…");
		loadMoreListener.onLoadMore();
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshListener != null) {
			trackPull(ev);
		}
		return super.onTouchEvent(ev);
	}

	private void trackPull(MotionEvent ev) {
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A pull can start only when the header position is in view at touch-down.
			recording = getFirstVisiblePosition() == 0;
			startY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!recording && getFirstVisiblePosition() == 0) {
				recording = true;
				// If the list scrolls back to the top mid-gesture, the pull is measured from this
				// point, not from the touch-down.
				startY = y;
			}
			if (recording && state != STATE_REFRESHING) {
				// With RATIO 3, 300 px of finger travel pulls 100 px. With a 120 px header that
				// gives padding -20 and PULL, and 360 px gives 120 and RELEASE.
				int pull = (int) ((y - startY) / RATIO);
				if (pull > 0) {
					setHeadPadding(pull - headHeight);
					setTips(pull >= headHeight ? STATE_RELEASE : STATE_PULL);
				} else if (state != STATE_DONE) {
					setState(STATE_DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a real release refreshes; a cancelled gesture in RELEASE just folds the header.
			if (state == STATE_RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				setState(STATE_REFRESHING);
				refreshListener.onRefresh();
			} else if (state != STATE_REFRESHING) {
				setState(STATE_DONE);
			}
			recording = false;
			break;
		default:
			break;
		}
	}

	/** Pull states only change the tips; the header height follows the finger. */
	private void setTips(int newState) {
		// Unlike setState, this leaves the padding to trackPull.
		state = newState;
		headProgress.setVisibility(View.GONE);
		headTips.setText(newState == STATE_RELEASE ? "松开刷新" : "下拉刷新");
	}

	private void setState(int newState) {
		state = newState;
		if (newState == STATE_REFRESHING) {
			// A padding of 0 shows the whole header while refreshing.
			setHeadPadding(0);
			headProgress.setVisibility(View.VISIBLE);
			headTips.setText("正在刷新…");
		} else {
			// Every state other than refreshing hides the header and resets its text.
			setHeadPadding(-headHeight);
			headProgress.setVisibility(View.GONE);
			headTips.setText("下拉刷新");
		}
	}

	private void setHeadPadding(int top) {
		headView.setPadding(0, top, 0, 0);
	}
}
