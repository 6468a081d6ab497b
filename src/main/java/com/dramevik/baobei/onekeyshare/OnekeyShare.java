/*
 * Builds a share chooser in code and performs the share through ShareSDK. The setters only store
 * values, and show(Context) reads them: it either shares straight to the named platform or builds
 * a bottom dialog of entries, four to a row. share copies the stored values into ShareParams and
 * reports the result as a toast posted to the main thread. The instance keeps the context and
 * dialog from the latest show.
 */
package com.dramevik.baobei.onekeyshare;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * The share panel: set what to share, then {@link #show(Context)} opens a dialog at the bottom of
 * the screen that lists the share platforms (from ShareSDK) and the customer entries (such as
 * "收藏"). A platform entry hands the title, text, links and image to that platform's share and
 * closes the panel; a customer entry runs its own listener (which may call {@link #finish()}).
 * With a platform set ({@link #setPlatform(String)}) show shares to it without the panel.
 */
public class OnekeyShare {

	/**
	 * Entries per row. Each row has a weight sum of COLUMNS and each entry a weight of 1, so a
	 * short last row keeps its cells the same width.
	 */
	private static final int COLUMNS = 4;

	private String title;
	private String titleUrl;
	private String text;
	private String imageUrl;
	private String url;
	/**
	 * When non-null, show() shares directly instead of building the panel. The name must be one
	 * ShareSDK knows.
	 */
	private String platform;
	private String notificationTitle;
	private boolean silent;
	private boolean dialogMode;
	private boolean disableSSO;
	private View editPageBackground;
	/**
	 * Entries are appended after the platforms in the order they were added. The list only grows,
	 * so an instance reused for several shows keeps every earlier entry.
	 */
	private final ArrayList<CustomerLogo> customerLogos = new ArrayList<CustomerLogo>();

	/**
	 * Set by show and read by share to get the context for toasts, so share depends on show having
	 * run first.
	 */
	private Context context;
	private Dialog dialog;

	/** The notification icon and title of the share result (the title leads the result toast). */
	public void setNotification(int icon, String title) {
		this.notificationTitle = title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** Whether to share without an edit page (there is none here: sharing is always direct). */
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	/** Shares straight to this platform instead of showing the panel. */
	public void setPlatform(String platform) {
		this.platform = platform;
	}

	/** Shows the panel as a dialog (it always is one here). */
	public void setDialogMode() {
		this.dialogMode = true;
	}

	/** Signs in without the platform's installed client (single sign-on off). */
	public void disableSSOWhenAuthorize() {
		this.disableSSO = true;
	}

	/** Adds an entry after the platforms: its logo and label, and what a tap on it does. */
	public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
		// Each call adds a new entry, so calling twice with the same label shows that label twice.
		CustomerLogo customerLogo = new CustomerLogo();
		customerLogo.logo = logo;
		customerLogo.label = label;
		customerLogo.listener = listener;
		customerLogos.add(customerLogo);
	}

	/** The view behind the edit page (there is no edit page here; kept for the callers). */
	public void setEditPageBackground(View background) {
		this.editPageBackground = background;
	}

	public void show(Context context) {
		this.context = context;
		if (platform != null) {
			Platform p = ShareSDK.getPlatform(context, platform);
			if (p != null) {
				share(p);
			}
			return;
		}
		// Each call builds a new panel and overwrites dialog. An older panel that is still showing
		// can then no longer be closed by finish().
		dialog = buildPanel(context);
		dialog.show();
	}

	/** Closes the panel. */
	public void finish() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private Dialog buildPanel(Context context) {
		Dialog panel = new Dialog(context);
		panel.requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = context.getResources().getDisplayMetrics().density;
		// 12 dp in pixels, used for padding and for the gap above the cancel entry.
		int pad = (int) (12 * density);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(pad, pad, pad, pad);

		TextView heading = new TextView(context);
		heading.setText("分享到");
		heading.setTextColor(Color.parseColor("#333333"));
		heading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		heading.setPadding(0, 0, 0, pad);
		root.addView(heading);

		ArrayList<View> entries = new ArrayList<View>();
		// Platforms appear in the order ShareSDK lists them, and null slots are skipped.
		Platform[] platforms = ShareSDK.getPlatformList(context);
		if (platforms != null) {
			for (final Platform p : platforms) {
				if (p == null) {
					continue;
				}
				View entry = platformEntry(context, p.getName());
				entry.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dismisses the panel before sharing, so the panel is gone whatever share
						// does next.
						finish();
						share(p);
					}
				});
				entries.add(entry);
			}
		}
		for (final CustomerLogo logo : customerLogos) {
			View entry = logoEntry(context, logo);
			entry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Customer entries leave the panel open. A null listener makes the tap do
					// nothing.
					if (logo.listener != null) {
						logo.listener.onClick(v);
					}
				}
			});
			entries.add(entry);
		}
		LinearLayout row = null;
		for (int i = 0; i < entries.size(); i++) {
			// Starts a new row every COLUMNS entries; with 6 entries, one row holds entries 0 to 3
			// and the next holds 4 and 5. row is null only before i reaches 0, and i = 0 always
			// creates a row first.
			if (i % COLUMNS == 0) {
				row = new LinearLayout(context);
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setWeightSum(COLUMNS);
				root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// A width of 0 with weight 1 splits the row into COLUMNS equal cells.
			row.addView(entries.get(i), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		}

		TextView cancel = new TextView(context);
		cancel.setText("取消");
		cancel.setGravity(Gravity.CENTER);
		cancel.setTextColor(Color.parseColor("#333333"));
		cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		cancel.setBackgroundColor(Color.parseColor("#EEEEEE"));
		cancel.setPadding(pad, pad, pad, pad);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		cancelParams.topMargin = pad;
		root.addView(cancel, cancelParams);

		panel.setContentView(root);
		panel.setCanceledOnTouchOutside(true);
		Window window = panel.getWindow();
		if (window != null) {
			// The transparent window background lets the white root show without the default
			// dialog frame. Bottom gravity at full width turns the dialog into a bottom sheet.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		return panel;
	}

	/** A platform entry: a coloured round badge with the name's first character, and the name. */
	private View platformEntry(Context context, String name) {
		String label = labelOf(name);
		TextView badge = new TextView(context);
		// labelOf never returns an empty string, so taking the first character cannot fail. An
		// unknown platform shows the first letter of its own name.
		badge.setText(label.substring(0, 1));
		badge.setGravity(Gravity.CENTER);
		badge.setTextColor(Color.WHITE);
		badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(Color.parseColor(colorOf(name)));
		badge.setBackground(circle);
		return entry(context, badge, label);
	}

	private View logoEntry(Context context, CustomerLogo logo) {
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setImageBitmap(logo.logo);
		// A null label shows as empty text, and a null logo leaves the image empty.
		return entry(context, image, logo.label == null ? "" : logo.label);
	}

	private View entry(Context context, View icon, String label) {
		float density = context.getResources().getDisplayMetrics().density;
		int size = (int) (48 * density);
		LinearLayout entry = new LinearLayout(context);
		entry.setOrientation(LinearLayout.VERTICAL);
		entry.setGravity(Gravity.CENTER_HORIZONTAL);
		entry.setPadding(0, (int) (8 * density), 0, (int) (8 * density));
		entry.setClickable(true);
		entry.addView(icon, new LinearLayout.LayoutParams(size, size));
		TextView text = new TextView(context);
		text.setText(label);
		text.setGravity(Gravity.CENTER);
		text.setTextColor(Color.parseColor("#333333"));
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		entry.addView(text);
		return entry;
	}

	/**
	 * Maps ShareSDK platform names to display labels. Unknown names are shown as given, and a null
	 * or empty name becomes "?" so the badge always has a character.
	 */
	private static String labelOf(String name) {
		if (name == null || name.length() == 0) {
			return "?";
		}
		switch (name) {
		case "SinaWeibo":
			return "新浪微博";
		case "TencentWeibo":
			return "腾讯微博";
		case "QZone":
			return "QQ空间";
		case "Wechat":
			return "微信好友";
		case "WechatMoments":
			return "微信朋友圈";
		case "ShortMessage":
			return "短信";
		case "Email":
			return "邮件";
		default:
			return name;
		}
	}

	/**
	 * Gives one fixed colour to SinaWeibo, one shared colour to QQ and QZone, and a default colour
	 * to every other name, including null.
	 */
	private static String colorOf(String name) {
		if ("SinaWeibo".equals(name)) {
			return "#E6162D";
		}
		if ("QQ".equals(name) || "QZone".equals(name)) {
			return "#12B7F5";
		}
		return "#4CAF50";
	}

	/** Hands what is set to the platform's share; the answer is shown as a toast. */
	private void share(Platform p) {
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(title);
		params.setTitleUrl(titleUrl);
		params.setText(text);
		params.setUrl(url);
		params.setImageUrl(imageUrl);
		p.SSOSetting(disableSSO);
		// The application context is used for toasts so that they do not hold on to the Activity
		// that opened the panel.
		final Context appContext = context.getApplicationContext();
		// A toast needs a thread with a looper, and the result callbacks may arrive on another
		// thread, so the toasts are posted to the main looper.
		final Handler main = new Handler(Looper.getMainLooper());
		// The listener is set again on every share, so each toast uses the context and title of
		// this call.
		p.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				toast(main, appContext, "分享成功");
			}

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				toast(main, appContext, "分享失败");
			}

			@Override
			public void onCancel(Platform platform, int action) {
				toast(main, appContext, "分享已取消");
			}
		});
		p.share(params);
	}

	private void toast(Handler main, final Context appContext, final String message) {
		// With notificationTitle "X", the toast reads "X: " followed by the message. With a null
		// or empty title, only the message is shown.
		final String shown = notificationTitle == null || notificationTitle.length() == 0
				? message : notificationTitle + ": " + message;
		main.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(appContext, shown, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
