/*
 * Turns a picked photo into a square avatar file. onCreate decodes and crops at once and keeps the
 * bitmap in cropped. The OK button only writes that bitmap out, so the user sees exactly what is
 * saved. crop first reads just the bounds to choose a power-of-two sample size. It then cuts the
 * centre square, scales it to at most SIZE and rotates it by degrees. A missing or undecodable
 * image ends the screen without setting a result, so the caller sees RESULT_CANCELED.
 */
package com.dramevik.baobei.picmoreselect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dramevik.baobei.utility.Data;
import com.dramevik.yuandongbaby.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Square crop for the avatar: the "path" extra's image is cut to its centre square (turned upright
 * by its EXIF orientation) and shown; "确定" writes it as a JPEG and returns RESULT_OK with the
 * file's "path".
 */
public class CropImageActivity extends Activity {
	/** Side of the written square, in pixels. */
	private static final int SIZE = 400;
	private Button btn_back, btn_ok;
	private TextView title;
	private ImageView img;
	/**
	 * Made once in onCreate and read by the OK button; it is never null once the listeners are
	 * set.
	 */
	private Bitmap cropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cropimage);
		findViews();
		cropped = crop(getIntent().getStringExtra("path"));
		if (cropped == null) {
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		img.setImageBitmap(cropped);
		// Listeners are set only after a successful crop, so save never gets a null bitmap.
		setListeners();
	}

	private void findViews() {
		btn_back = (Button) findViewById(R.id.title_back);
		btn_ok = (Button) findViewById(R.id.title_right);
		btn_ok.setText("确定");
		title = (TextView) findViewById(R.id.distext_title);
		title.setText("裁剪头像");
		img = (ImageView) findViewById(R.id.cropimage_img);
	}

	private void setListeners() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On a failed write the screen stays open so the user can try again.
				String path = save(cropped);
				if (path == null) {
					Toast.makeText(CropImageActivity.this, "图片保存失败", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("path", path);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/** The centre square of the image at path, at most SIZE pixels a side, or null. */
	private Bitmap crop(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int ratio = 1;
		// Doubles the sample size while the shorter side, shrunk once more, would still be at
		// least SIZE. For 3000x4000: 1500 passes (2), 750 passes (4), 375 fails, so ratio 4
		// decodes about 750x1000. Failed bounds give -1, which keeps ratio 1.
		while (Math.min(options.outWidth, options.outHeight) / (ratio * 2) >= SIZE) {
			ratio *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = ratio;
		Bitmap b = BitmapFactory.decodeFile(path, options);
		if (b == null) {
			return null;
		}
		// Continuing the example, side is 750 and scale is 400/750, so the result is 400x400. A
		// source smaller than SIZE is kept at its own size.
		int side = Math.min(b.getWidth(), b.getHeight());
		Matrix m = new Matrix();
		float scale = side > SIZE ? (float) SIZE / side : 1f;
		m.postScale(scale, scale);
		m.postRotate(degrees(path));
		// The offsets centre the square: (750-750)/2 = 0 across and (1000-750)/2 = 125 down. A
		// square stays square under 90, 180 or 270 degrees.
		return Bitmap.createBitmap(b, (b.getWidth() - side) / 2, (b.getHeight() - side) / 2, side,
				side, m, true);
	}

	/**
	 * Only the three plain rotations are turned. A normal, missing, mirrored or unreadable
	 * orientation gives 0.
	 */
	private int degrees(String path) {
		try {
			int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			if (o == ExifInterface.ORIENTATION_ROTATE_90) {
				return 90;
			} else if (o == ExifInterface.ORIENTATION_ROTATE_180) {
				return 180;
			} else if (o == ExifInterface.ORIENTATION_ROTATE_270) {
				return 270;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/** Writes b as a JPEG under the post folder (the cache folder if that cannot be made). */
	private String save(Bitmap b) {
		File dir = new File(Data.PostDirectory);
		// Falls back to the app's cache folder only when the post folder is missing and cannot be
		// made.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			dir = getCacheDir();
		}
		// The millisecond time stamp keeps each saved crop under its own name.
		File f = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			// Quality 90 of 100.
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return f.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Closed in finally so the file handle is freed on success and on failure alike.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
