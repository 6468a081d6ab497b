package com.dramevik.baobei;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dramevik.baobei.widget.ProgressWebView;
import com.dramevik.yuandongbaby.R;

/**
 * Shows the page of the "url" extra with the "title" extra in the title bar.
 */
public class WebViewActivity extends Activity {
	private ProgressWebView webView;
	private Button btn_back, btn_right;
	private TextView tv;
	private String title, url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_page);
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
		findViews();
		setWebView();
	}

	private void setWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webView.getSettings().setDomStorageEnabled(true);
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	private void findViews() {
		webView = (ProgressWebView) findViewById(R.id.webpage_web);
		webView.setContext(this);
		tv = (TextView) findViewById(R.id.distext_title);
		tv.setText(title == null ? "" : title);
		btn_right = (Button) findViewById(R.id.title_right);
		btn_right.setVisibility(View.GONE);
		btn_back = (Button) findViewById(R.id.title_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes back through the pages opened inside the view first.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		StatService.onPageStart(this, "网页");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "网页");
		super.onPause();
	}
}
