package com.dramevik.baobei.diary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramevik.baobei.utility.Data;

/**
 * Shows a diary's pictures (Data.DiaryDirectory/&lt;name&gt;.jpg) one at a time, starting at
 * {@code index}: swipe between them, or tap to go to the next one (a tap on the last one closes
 * the dialog).
 */
public class DiaryImageDialog extends Dialog {

	private final String[] names;
	private final int index;
	private ViewPager pager;
	private TextView counter;

	public DiaryImageDialog(Context context, String[] names, int index) {
		super(context);
		this.names = names == null ? new String[0] : names;
		this.index = index;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Context context = getContext();
		FrameLayout root = new FrameLayout(context);
		root.setBackgroundColor(Color.BLACK);
		pager = new ViewPager(context);
		root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		counter = new TextView(context);
		counter.setTextColor(Color.WHITE);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		counter.setPadding(pad, pad, pad, pad);
		root.addView(counter, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setContentView(root);
		Window window = getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}

		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return names.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				ImageView image = new ImageView(container.getContext());
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				image.setImageBitmap(decode(Data.DiaryDirectory + "/" + names[position] + ".jpg"));
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (position + 1 < names.length) {
							pager.setCurrentItem(position + 1);
						} else {
							dismiss();
						}
					}
				});
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showCounter(position);
			}
		});
		int start = Math.max(0, Math.min(index, names.length - 1));
		pager.setCurrentItem(start, false);
		showCounter(start);
	}

	private void showCounter(int position) {
		counter.setText(names.length == 0 ? "" : (position + 1) + "/" + names.length);
	}

	/** Decodes a picture at about the screen's size; null if it cannot be read. */
	private Bitmap decode(String path) {
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		int max = Math.max(dm.widthPixels, dm.heightPixels);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (max > 0 && (options.outWidth / (sample * 2) >= max || options.outHeight / (sample * 2) >= max)) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
