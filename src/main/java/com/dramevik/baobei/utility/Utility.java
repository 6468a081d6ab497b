/*
 * Static helpers with no shared state. The list and grid sizers measure every row through the
 * adapter's getView with a width from widthSpec. They add the spacing and padding, then write the
 * result as the view's fixed height through setHeight. They must run again whenever the adapter's
 * data changes, since the height is fixed until the next call.
 */
package com.dramevik.baobei.utility;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the screens: asset text, the server's time stamps, the reply box's
 * send button, and full-height lists and grids nested inside a list row.
 */
public class Utility {

	/** The asset at path (under src/main/assets) as UTF-8 text, or "" when it cannot be read. */
	public static String getAssetsString(Context context, String path) {
		// try-with-resources closes the stream whether the read succeeds or throws.
		try (InputStream in = context.getAssets().open(path)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// Reads in 8 KB chunks until read returns -1 at the end of the asset.
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// A missing or unreadable asset gives "" and no exception.
			return "";
		}
	}

	/**
	 * The server's createtime (Unix seconds as text) as "yyyy-MM-dd HH:mm" in the device's time
	 * zone; text that is not a number is returned as it is.
	 */
	public static String getTime(String createtime) {
		if (createtime == null)
			return "";
		try {
			// trim lets surrounding whitespace through, so " 1500000000 " still parses.
			long seconds = Long.parseLong(createtime.trim());
			// Seconds times 1000 gives the milliseconds Date expects. Locale.CHINA only sets the
			// format symbols; the time zone is the device default, so "0" shows as 1970-01-01
			// 08:00 on a UTC+8 device.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(seconds * 1000L));
		} catch (NumberFormatException e) {
			// Text that is not a number, such as an already formatted date, passes through
			// unchanged.
			return createtime;
		}
	}

	/**
	 * Makes the send button show whether there is something to send: as the text changes, the
	 * button is selected and fully opaque while the text (without line breaks and spaces) is not
	 * empty, and faded otherwise. The button stays enabled: the callers set its click listener and
	 * say themselves when the text is empty.
	 */
	public static void setEdit(final EditText edit, final Button button) {
		// Sets the state once at the start, so prefilled text shows the button active at once.
		updateSendButton(edit.getText(), button);
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				updateSendButton(s, button);
			}
		});
	}

	private static void updateSendButton(CharSequence text, Button button) {
		// trim drops spaces and line breaks at both ends, so text of only blanks counts as empty.
		boolean hasText = text != null && text.toString().trim().length() > 0;
		button.setSelected(hasText);
		button.setAlpha(hasText ? 1f : 0.5f);
	}

	/**
	 * Sets the height of a list nested in a list row to the sum of its rows' heights and dividers,
	 * so that it shows every row without scrolling. Call it after setAdapter.
	 */
	public static void Setlistview(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return;
		int widthSpec = widthSpec(listView, 1);
		int total = 0;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			// A null convertView makes the adapter build a new row for each measurement, not reuse
			// a shown one.
			View item = adapter.getView(i, null, listView);
			// An UNSPECIFIED height lets each row report its full natural height.
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			total += item.getMeasuredHeight();
		}
		if (count > 1)
			total += listView.getDividerHeight() * (count - 1);
		setHeight(listView, total + listView.getPaddingTop() + listView.getPaddingBottom());
	}

	/**
	 * Sets the height of a grid nested in a list row to the sum of its rows' heights (each row as
	 * high as its highest cell) and the spacing between rows. Call it after setAdapter.
	 */
	public static void setGridView(GridView gridView) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null)
			return;
		// Before layout, getNumColumns may report a value below 1, and 1 is used then.
		int columns = Math.max(1, gridView.getNumColumns());
		int widthSpec = widthSpec(gridView, columns);
		int count = adapter.getCount();
		// Rounds up: 7 items in 3 columns make 3 rows, the last holding one cell.
		int rows = (count + columns - 1) / columns;
		int total = 0;
		for (int row = 0; row < rows; row++) {
			int rowHeight = 0;
			for (int i = row * columns; i < Math.min(count, (row + 1) * columns); i++) {
				View item = adapter.getView(i, null, gridView);
				item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				rowHeight = Math.max(rowHeight, item.getMeasuredHeight());
			}
			total += rowHeight;
		}
		if (rows > 1)
			total += gridView.getVerticalSpacing() * (rows - 1);
		setHeight(gridView, total + gridView.getPaddingTop() + gridView.getPaddingBottom());
	}

	/** At most the view's width (the screen's while it is not laid out yet) shared by columns. */
	private static int widthSpec(View view, int columns) {
		int width = view.getWidth();
		if (width <= 0)
			width = view.getResources().getDisplayMetrics().widthPixels;
		// Splits the width left after padding evenly: 1080 wide with 20 px padding each side and 3
		// columns gives 346 px per column.
		width = Math.max(0, width - view.getPaddingLeft() - view.getPaddingRight()) / columns;
		// AT_MOST lets a cell be narrower than its share but not wider.
		return View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
	}

	private static void setHeight(View view, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// A view without layout params gets MATCH_PARENT width with the computed height.
		if (params == null) {
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		} else {
			params.height = height;
			view.setLayoutParams(params);
		}
	}
}
