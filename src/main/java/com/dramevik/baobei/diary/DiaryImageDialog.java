/*
 * Reuses PostImageDialog's paging and tap handling for diary pictures and overrides only how one
 * page is filled. bind turns a name into a file path and decodes a bitmap scaled down to the
 * screen.
 */
package com.dramevik.baobei.diary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.dramevik.baobei.post.PostImageDialog;
import com.dramevik.baobei.utility.Data;

import java.util.Arrays;

/**
 * Shows a diary's pictures (Data.DiaryDirectory/&lt;name&gt;.jpg) one at a time, starting at
 * {@code index}, as PostImageDialog shows a post's: swipe between them, or tap to go to the next
 * one (a tap on the last one closes the dialog).
 */
public class DiaryImageDialog extends PostImageDialog {

	private final String[] names;

	public DiaryImageDialog(Context context, String[] names, int index) {
		// The base class gets the same names as a list, while bind reads the array by position, so
		// the two must hold the same entries.
		super(context, names == null ? null : Arrays.asList(names), index);
		this.names = names;
	}

	@Override
	protected void bind(ImageView image, int position) {
		image.setImageBitmap(decode(Data.DiaryDirectory + "/" + names[position] + ".jpg"));
	}

	/** Decodes a picture at about the screen's size; null if it cannot be read. */
	private Bitmap decode(String path) {
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		int max = Math.max(dm.widthPixels, dm.heightPixels);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample size while half the current size is still at least max on either
		// side. Example: a 4000x3000 picture on a screen whose longer side is 1920 gives sample 2,
		// a 2000x1500 bitmap. An unreadable file reports sizes of -1, so sample stays 1 and the
		// second decode returns null.
		while (max > 0 && (options.outWidth / (sample * 2) >= max || options.outHeight / (sample * 2) >= max)) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
