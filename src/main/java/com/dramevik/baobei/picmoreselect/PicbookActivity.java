/*
 * Lets the user pick up to allphoto images from the device's media store. loadBuckets reads every
 * image once and groups the same ImageItem objects into an all bucket and one bucket per folder. A
 * pick made in one folder therefore shows in every view. shown is the list the grid draws, and
 * selected keeps the picked paths in order, which gives each tile its number. Thumbnails decode
 * one at a time on a background thread into an LruCache. The main-thread handler puts them in the
 * cache and on the tile still showing that path.
 */
package com.dramevik.baobei.picmoreselect;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dramevik.yuandongbaby.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Album picker. The "allphoto" extra is how many images may be picked; the images of the media
 * store are shown by folder (first entry: all of them). "完成" returns RESULT_OK with the paths in
 * pick order as the String list "morepath".
 */
public class PicbookActivity extends Activity {
	private Button btn_back, btn_done;
	private TextView title;
	private Spinner spinner;
	private GridView gridview;
	private PicAdapter adapter;
	/**
	 * 1 when the caller passes no limit.
	 */
	private int allphoto;
	/** Index 0 holds every image; the folders follow. An image is the same ImageItem in both. */
	private List<ImageBucket> buckets = new ArrayList<ImageBucket>();
	/**
	 * Points at the chosen bucket's own list, not a copy; the adapter and the click listener read
	 * it by grid position.
	 */
	private List<ImageItem> shown = new ArrayList<ImageItem>();
	/**
	 * Picked paths in pick order; a path's index plus one is the number on its tile, and the list
	 * is what "完成" returns.
	 */
	private ArrayList<String> selected = new ArrayList<String>();
	private LruCache<String, Bitmap> cache;
	/**
	 * A single thread decodes thumbnails in the order they are asked for; onDestroy stops it.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Made on the main thread, so posted results run there and may touch the cache and views.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picbook);
		allphoto = getIntent().getIntExtra("allphoto", 1);
		// One eighth of the heap limit, counted in bytes through sizeOf. A 256 MB limit gives a 32
		// MB cache, and older thumbnails are evicted past that.
		cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
		findViews();
		loadBuckets();
		setAdapter();
		setListeners();
		// Shows "完成(0/n)" before any pick.
		updateDone();
	}

	@Override
	protected void onDestroy() {
		executor.shutdownNow();
		super.onDestroy();
	}

	private void findViews() {
		btn_back = (Button) findViewById(R.id.title_back);
		btn_done = (Button) findViewById(R.id.title_right);
		title = (TextView) findViewById(R.id.distext_title);
		title.setText("相册");
		spinner = (Spinner) findViewById(R.id.picbook_spinner);
		gridview = (GridView) findViewById(R.id.picbook_grid);
	}

	/** Reads the images of the media store, newest first, into buckets by folder name. */
	private void loadBuckets() {
		ImageBucket all = new ImageBucket();
		all.bucketName = "全部图片";
		all.imageList = new ArrayList<ImageItem>();
		// Keeps folders in order of first appearance; with the newest-first query, the folder
		// holding the newest image comes first.
		Map<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
		Cursor cu = null;
		try {
			// A failed query leaves cu null, which gives an empty album and the toast below.
			cu = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
							MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
					null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cu != null) {
			while (cu.moveToNext()) {
				String path = cu.getString(1);
				// Rows without a file path cannot be decoded or returned, so they are skipped.
				if (path == null || path.equals("")) {
					continue;
				}
				ImageItem item = new ImageItem();
				item.imageId = cu.getString(0);
				item.imagePath = path;
				// Images with no folder name share the bucket named "".
				String name = cu.getString(2) == null ? "" : cu.getString(2);
				ImageBucket bucket = map.get(name);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = name;
					bucket.imageList = new ArrayList<ImageItem>();
					map.put(name, bucket);
				}
				bucket.imageList.add(item);
				bucket.count++;
				all.imageList.add(item);
				all.count++;
			}
			cu.close();
		}
		buckets.add(all);
		buckets.addAll(map.values());
		// The grid starts on the all bucket, matching spinner position 0.
		shown = all.imageList;
		if (all.count == 0) {
			Toast.makeText(this, "相册中没有图片", Toast.LENGTH_SHORT).show();
		}
	}

	private void setAdapter() {
		List<String> names = new ArrayList<String>();
		for (ImageBucket b : buckets) {
			// Labels read like "全部图片 (42)"; the spinner positions line up with the bucket indexes.
			names.add(b.bucketName + " (" + b.count + ")");
		}
		ArrayAdapter<String> sa = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, names);
		sa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(sa);
		adapter = new PicAdapter();
		gridview.setAdapter(adapter);
	}

	private void setListeners() {
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Switching folders keeps every pick, because the flag lives on the shared
				// ImageItem and the path in selected.
				shown = buckets.get(position).imageList;
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = shown.get(position);
				// Unpicking is always allowed; the limit is checked only when adding. With
				// allphoto 3 and three picks, a fourth tap only shows the toast.
				if (item.isSelected) {
					item.isSelected = false;
					selected.remove(item.imagePath);
				} else if (selected.size() >= allphoto) {
					Toast.makeText(PicbookActivity.this, "最多只能选择" + allphoto + "张图片",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					item.isSelected = true;
					selected.add(item.imagePath);
				}
				// Redraws every tile because removing a path shifts the numbers of all later
				// picks.
				adapter.notifyDataSetChanged();
				updateDone();
			}
		});
		btn_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At least one image must be picked before a result is returned.
				if (selected.isEmpty()) {
					Toast.makeText(PicbookActivity.this, "请选择图片", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent();
				intent.putStringArrayListExtra("morepath", selected);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void updateDone() {
		btn_done.setText("完成(" + selected.size() + "/" + allphoto + ")");
	}

	/** Sets a thumbnail of path on img, decoding it off the main thread the first time. */
	private void loadThumb(final ImageView img, final String path) {
		// Grid cells are reused. The tag records the path this view shows now, so a decode that
		// finishes for an earlier path is cached but not drawn here.
		img.setTag(path);
		Bitmap b = cache.get(path);
		// On a miss this sets null, clearing the picture a reused cell still held until the decode
		// arrives.
		img.setImageBitmap(b);
		// After onDestroy the executor is shut down, and execute would throw.
		if (b != null || executor.isShutdown()) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				int ratio = 1;
				// Doubles while both sides, halved once more, stay at least 200. For 1200x900:
				// 600x450 passes (2), 300x225 passes (4), 150 fails, so the decode is 300x225.
				while (options.outWidth / (ratio * 2) >= 200 && options.outHeight / (ratio * 2) >= 200) {
					ratio *= 2;
				}
				options.inJustDecodeBounds = false;
				options.inSampleSize = ratio;
				final Bitmap bm = BitmapFactory.decodeFile(path, options);
				if (bm == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Cached on the main thread, where loadThumb reads it.
						cache.put(path, bm);
						if (path.equals(img.getTag())) {
							img.setImageBitmap(bm);
						}
					}
				});
			}
		});
	}

	class PicAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return shown.size();
		}

		@Override
		public Object getItem(int position) {
			return shown.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.picbook_grid_item, parent, false);
			}
			ImageView img = (ImageView) convertView.findViewById(R.id.picbook_item_img);
			TextView check = (TextView) convertView.findViewById(R.id.picbook_item_check);
			ImageItem item = shown.get(position);
			loadThumb(img, item.imagePath);
			if (item.isSelected) {
				// Numbers the tile by pick order, so the first pick shows 1.
				check.setText(String.valueOf(selected.indexOf(item.imagePath) + 1));
				check.setBackgroundColor(0xFF4CAF50);
			} else {
				check.setText("");
				check.setBackgroundColor(0x80000000);
			}
			return convertView;
		}
	}
}
