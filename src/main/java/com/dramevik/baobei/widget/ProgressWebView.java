/*
 * Builds a WebView with a child ProgressBar that is laid out at the top edge and follows the
 * scroll, and a chrome client that drives that bar from page load progress. The web client lets
 * http and https links load in place and turns every other scheme into an ACTION_VIEW intent. That
 * intent is started through the context field, which the constructor sets and setContext can
 * replace.
 */
package com.dramevik.baobei.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * A WebView with a thin horizontal bar along its top edge that shows the page's load progress and
 * goes away when the page has loaded. Web links open inside the view; other links (tel:, mailto:)
 * are handed to the system through the context given to {@link #setContext(Context)}.
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {

	private final ProgressBar progressBar;
	private Context context;

	public ProgressWebView(Context context) {
		this(context, null);
	}

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		Drawable track = new ColorDrawable(Color.TRANSPARENT);
		Drawable bar = new ClipDrawable(new ColorDrawable(Color.parseColor("#4CAF50")), Gravity.LEFT,
				ClipDrawable.HORIZONTAL);
		LayerDrawable layers = new LayerDrawable(new Drawable[] { track, bar });
		// The ProgressBar finds its layers by these ids; the clip layer under
		// android.R.id.progress is the one whose level widens from the left as progress rises.
		layers.setId(0, android.R.id.background);
		layers.setId(1, android.R.id.progress);
		progressBar.setProgressDrawable(layers);
		progressBar.setMax(100);
		// Never under 2px: density 0.5 gives 1.5, which becomes 1 and is raised to 2, while
		// density 3 gives 9.
		int height = Math.max(2, (int) (3 * context.getResources().getDisplayMetrics().density));
		// WebView lays its children out as an AbsoluteLayout, so x and y here are content
		// coordinates, which onScrollChanged keeps moving.
		addView(progressBar, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 0, 0));

		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress reaching 100 hides the bar; a later load below 100 shows it again.
				if (newProgress >= 100) {
					progressBar.setVisibility(GONE);
				} else {
					if (progressBar.getVisibility() != VISIBLE) {
						progressBar.setVisibility(VISIBLE);
					}
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
					return false;
				}
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					// Starting an activity from a context that is not an Activity needs
					// FLAG_ACTIVITY_NEW_TASK, or the call fails.
					if (!(ProgressWebView.this.context instanceof android.app.Activity)) {
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					ProgressWebView.this.context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// nothing handles this kind of link
				}
				// True even when no app takes the link, so the WebView never tries to load a
				// non-web scheme itself.
				return true;
			}
		});
	}

	/** The context that starts the activities for non-web links (the screen showing the page). */
	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Keeps the bar at the visible top edge while the page scrolls.
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
		lp.x = l;
		lp.y = t;
		progressBar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
