package com.dramevik.baobei.onekeyshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.sharesdk.framework.Platform;

/** The share panel as NursingWebViewActivity builds it: platforms and the "收藏" entry. */
@RunWith(RobolectricTestRunner.class)
public class OnekeyShareTest {

	private Activity activity;
	private final boolean[] collected = { false };

	@Before
	public void setUp() {
		Platform.clearShared();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private OnekeyShare panel() {
		final OnekeyShare oks = new OnekeyShare();
		oks.setTitle("宝宝护理");
		oks.setText("宝宝护理\nhttp://server.example/html/1.html");
		oks.setImageUrl("http://media.example/images/ic_launcher.png");
		oks.setUrl("http://server.example/html/1.html");
		oks.setTitleUrl("http://server.example/html/1.html");
		oks.setCustomerLogo(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "收藏", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				collected[0] = true;
				oks.finish();
			}
		});
		oks.show(activity);
		return oks;
	}

	/** The entry (the label's parent) whose label reads text. */
	private static View entry(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (View) root.getParent();
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = entry(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void collectEntryRunsItsListener() {
		panel();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		entry(dialog.getWindow().getDecorView(), "收藏").performClick();
		assertTrue(collected[0]);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void platformEntryHandsTheArticleToThePlatform() {
		panel();
		Dialog dialog = ShadowDialog.getLatestDialog();
		entry(dialog.getWindow().getDecorView(), "新浪微博").performClick();
		Platform.ShareParams shared = Platform.getLastShared("SinaWeibo");
		assertNotNull(shared);
		assertEquals("宝宝护理", shared.getTitle());
		assertEquals("http://server.example/html/1.html", shared.getUrl());
		assertEquals("http://media.example/images/ic_launcher.png", shared.getImageUrl());
		assertFalse(dialog.isShowing());
	}
}
