/*
 * Builds a diary entry for the date passed in the launching intent: the user types text, attaches
 * images from an album picker or the camera, sees them as downsampled thumbnails in a grid, and
 * saves. Two lists hold the image source paths and their thumbnails at matching indices, and every
 * append, replace and remove touches both, so a grid position maps to a path. Picker and camera
 * results come back through onActivityResult, which calls addFilePath to append or to replace at
 * the position stored before launch. Saving re-encodes each image as a downscaled JPEG via
 * saveToLocal, stores the comma-joined names through recordBean, broadcasts the change and
 * finishes.
 */
package com.dramevik.baobei;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.dramevik.baobei.adapter.DiaryGridAdapter;
import com.dramevik.baobei.dao.DBHelper;
import com.dramevik.baobei.dao.recordBean;
import com.dramevik.baobei.picmoreselect.PicbookActivity;
import com.dramevik.baobei.utility.Data;
import com.dramevik.yuandongbaby.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class DiaryRecordActivity extends Activity {
	private TextView title_back, Title_save;
	private DBHelper db = null;
	private recordBean rb = null;
	private String s_date;
	private EditText edit;
	private GridView gridview;
	private DiaryGridAdapter adapter;
	/**
	 * Source paths of the attached images; index i here always pairs with the thumbnail at index i
	 * in pathList, and grid positions index into both.
	 */
	private ArrayList<String> s_img = new ArrayList<String>();//图片路径
	/**
	 * Holds decoded thumbnails, not paths; this list is what the grid adapter displays.
	 */
	private ArrayList<Bitmap> pathList = new ArrayList<Bitmap>();
	private ImageView img_btn1, img_btn2;
	private ProgressDialog progressDialog;
	/**
	 * Four request codes let onActivityResult tell album from camera and append from replace.
	 */
	private static final int FLAG_CHOOSE_IMG = 5;
	private static final int FLAG_CHOOSE_IMG_CHANGE = 7;
	private static final int FLAG_CHOOSE_PHONE = 6;
	private static final int FLAG_CHOOSE_PHONE_CHANGE = 8;
	/**
	 * Kept between starting the camera and its result, where the same File is rebuilt from this
	 * name because the camera's reply data is not read.
	 */
	private static String localTempImageFileName = "";
	/**
	 * Grid position whose image is being replaced; set when a change is launched and read by
	 * addFilePath when isadd is false.
	 */
	private static int CHANGE_PHOTO_NO = 0;
	/**
	 * Camera output and the re-encoded JPEGs written on save both go in this directory.
	 */
	public static final File FILE_PIC_SCREENSHOT = new File(
			Data.DiaryDirectory);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diaryrecord);
		s_date = getIntent().getStringExtra("date");
		Data.mkdirDiay();
		// findViews must run first, since setAdapter and setListener use the view fields it fills.
		findViews();
		setAdapter();
		setListener();
	}

	private void setAdapter() {
		adapter = new DiaryGridAdapter(this, pathList);
		gridview.setAdapter(adapter);
		// A transparent selector removes the pressed highlight on grid cells.
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	private void setListener() {
		img_btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Four images at most, whether from the album or the camera.
				if (s_img.size() >= 4) return;
				new AlertDialog.Builder(DiaryRecordActivity.this)
						.setTitle("请选择图片来源")
						.setItems(
								new String[] { "相册", "相机" },
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										if (which == 0) {
											Intent intent = new Intent(
													DiaryRecordActivity.this,
													PicbookActivity.class);
											// The album picker is told how many slots remain, e.g.
											// with one image held it gets 3.
											intent.putExtra("allphoto", 4
													- s_img.size());
											startActivityForResult(intent,
													FLAG_CHOOSE_IMG);
										} else if(which == 1){
											if (Environment
													.getExternalStorageState()
													.equals(Environment.MEDIA_MOUNTED)) {
												try {
													// The file name is the current time in milliseconds
													// plus ".png", which onActivityResult reuses to find
													// the photo.
													localTempImageFileName = "";
													localTempImageFileName = String
															.valueOf(new Date()
																	.getTime())
															+ ".png";
													File filePath = FILE_PIC_SCREENSHOT;
													if (!filePath.exists()) {
														filePath.mkdirs();
													}
													Intent intent = new Intent(
															MediaStore.ACTION_IMAGE_CAPTURE);
													File f = new File(
															filePath,
															localTempImageFileName);
													// The camera writes the full image to this file URI
													// given as EXTRA_OUTPUT.
													Uri u = Uri.fromFile(f);
													intent.putExtra(
															"orientation", 0);
													intent.putExtra(
															MediaStore.EXTRA_OUTPUT,
															u);
													startActivityForResult(
															intent,
															FLAG_CHOOSE_PHONE);
												} catch (ActivityNotFoundException e) {
													Toast.makeText(DiaryRecordActivity.this, "无法打开相机", Toast.LENGTH_SHORT).show();
												}
											}
										}
									}
								}).show();
			}
		});

		// 点击事件
		gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Only positions that have a stored path open the menu; any other position does
				// nothing.
				if (position < s_img.size()) {
					new AlertDialog.Builder(DiaryRecordActivity.this)
							.setTitle("请选择")
							.setItems(
									new String[] { "移除图片", "从相册选择更换图片",
											"拍照更换图片" },
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (which == 0) {
												// Removing the same index from both lists keeps
												// paths and thumbnails aligned.
												s_img.remove(position);
												pathList.remove(position);
												adapter.setlist(pathList);
												adapter.notifyDataSetChanged();
											} else if (which == 1) {
												Intent intent = new Intent(
														DiaryRecordActivity.this,
														PicbookActivity.class);
												// A replacement asks the album for a single photo.
												intent.putExtra("allphoto", 1);
												startActivityForResult(intent,
														FLAG_CHOOSE_IMG_CHANGE);
												// Safe to set after the launch call, because the
												// result is delivered only after this click handler
												// returns.
												CHANGE_PHOTO_NO = position;
											} else if(which == 2){
												if (Environment
														.getExternalStorageState()
														.equals(Environment.MEDIA_MOUNTED)) {
													try {
														localTempImageFileName = "";
														localTempImageFileName = String
																.valueOf(new Date()
																		.getTime())
																+ ".png";
														File filePath = FILE_PIC_SCREENSHOT;
														if (!filePath.exists()) {
															filePath.mkdirs();
														}
														Intent intent = new Intent(
																MediaStore.ACTION_IMAGE_CAPTURE);
														File f = new File(
																filePath,
																localTempImageFileName);
														Uri u = Uri.fromFile(f);
														intent.putExtra(
																"orientation",
																0);
														intent.putExtra(
																MediaStore.EXTRA_OUTPUT,
																u);
														startActivityForResult(
																intent,
																FLAG_CHOOSE_PHONE_CHANGE);
														CHANGE_PHOTO_NO = position;
													} catch (ActivityNotFoundException e) {
														Toast.makeText(DiaryRecordActivity.this, "无法打开相机", Toast.LENGTH_SHORT).show();
													}
												}
											}
										}
									}).show();

				} else {
					return;
				}
			}
		});

		img_btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears every image from both lists, then the text, leaving an empty entry.
				for (int i = (s_img.size() - 1); i >= 0; i--) {
					s_img.remove(i);
					pathList.remove(i);
				}
				adapter.setlist(pathList);
				adapter.notifyDataSetChanged();
				edit.setText("");
			}
		});

		Title_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving needs text; images alone are refused, while whitespace-only text passes
				// this check.
				if (edit.getText().toString().equals("")) {
					Toast.makeText(DiaryRecordActivity.this, "请输入日记内容!",
							Toast.LENGTH_SHORT).show();
				} else {
					// The database helper and record object are created on the first save and
					// reused after.
					if (db == null) {
						db = new DBHelper(DiaryRecordActivity.this);
						rb = new recordBean();
					}
					if (progressDialog == null) {
						progressDialog = new ProgressDialog(
								DiaryRecordActivity.this);
						progressDialog.setCancelable(false);
					}
					progressDialog.setMessage("保存中...");
					progressDialog.show();
					// saveToLocal runs on the UI thread before the record is written, and its
					// comma-joined names become the image field of the record.
					if (rb.saveDiaryRecord(db, s_date, edit.getText()
							.toString(), saveToLocal(s_img))) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(DiaryRecordActivity.this, "添加成功!",
								Toast.LENGTH_SHORT).show();
						// Announces the new diary entry to receivers listening for this action.
						Intent intent = new Intent("com.example.diary");
						intent.putExtra("name", "diary");
						sendBroadcast(intent);
						finish();
					}
				}
			}
		});

		title_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FLAG_CHOOSE_IMG && resultCode == Activity.RESULT_OK) {
			// The picker returns chosen paths under "morepath"; each is appended in order.
			ArrayList<String> list = data.getStringArrayListExtra("morepath");
			for (int i = 0; i < list.size(); i++) {
				addFilePath(list.get(i), true);
			}
		} else if (requestCode == FLAG_CHOOSE_IMG_CHANGE
				&& resultCode == Activity.RESULT_OK) {
			ArrayList<String> list = data.getStringArrayListExtra("morepath");
			// Each returned path is written into the same CHANGE_PHOTO_NO index; with one photo
			// requested that is a single replacement.
			for (int i = 0; i < list.size(); i++) {
				addFilePath(list.get(i), false);
			}
		} else if ((requestCode == FLAG_CHOOSE_PHONE
				|| requestCode == FLAG_CHOOSE_PHONE_CHANGE)
				&& resultCode == RESULT_OK) {
			File f = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
			boolean add = true;
			// A photo taken to change an image replaces it rather than being appended.
			if(requestCode == FLAG_CHOOSE_PHONE_CHANGE){
				add = false;
			}
			addFilePath(f.getAbsolutePath(), add);
		}
	}

	/**
	 * Decodes a thumbnail of about 100 dp for path, then appends it with the path or overwrites
	 * index CHANGE_PHOTO_NO in both lists, and refreshes the grid.
	 */
	private void addFilePath(String path, boolean isadd) {
		// 缩略图
		int THUMBNAIL_SIZE = MainActivity.dip2px(100);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 不去真的解析图片，只是获取图片的头部信息，包含宽高
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds only the header is read, so outWidth and outHeight are known
		// without allocating the full bitmap.
		BitmapFactory.decodeFile(path, options);
		// 得到图片大小
		int width = options.outWidth;
		int height = options.outHeight;
		// Example with a 300 px thumbnail size: a 3000 by 2000 image gives wratio 10 and hratio 7,
		// so ratio is 10, the larger, keeping both sides near or below the target.
		int wratio = (int) Math.ceil((float) width / THUMBNAIL_SIZE);// 计算宽度缩放比例
		int hratio = (int) Math.ceil((float) height / THUMBNAIL_SIZE);// 计算高度缩放比例
		int ratio = 1;// 缩放比例
		// An image already within the thumbnail size in both directions keeps ratio 1 and decodes
		// at full size.
		if (hratio > 1 || wratio > 1) {
			if (hratio > wratio) {
				ratio = hratio;
			} else {
				ratio = wratio;
			}
		}
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = ratio;// 设置缩放比例
		// 重新创建一个位图
		o2.inJustDecodeBounds = false;
		Bitmap newbitmap = BitmapFactory.decodeFile(path, o2);
		if(isadd){
			// 放入集合
			s_img.add(path);
			pathList.add(newbitmap);
		}else{
			s_img.set(CHANGE_PHOTO_NO, path);
			pathList.set(CHANGE_PHOTO_NO, newbitmap);
		}
		// The grid is shown once at least one image is held.
		if (pathList.size() > 0) {
			gridview.setVisibility(View.VISIBLE);
		}
		adapter.setlist(pathList);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Re-encodes each listed image as a JPEG at quality 75 in the diary directory, overwrites each
	 * list entry with the new file path, and returns the new base names (no directory or
	 * extension) joined by commas.
	 */
	public String saveToLocal(ArrayList<String> s_img) {
		StringBuffer buffer = new StringBuffer();
		try {
			for (int i = 0; i < s_img.size(); i++) {
				// The index is appended to the timestamp, so images saved in the same
				// millisecond still get distinct names, e.g. timestamp then "2" for the third
				// image.
				String path = String.valueOf(new Date()
						.getTime())
						+ i;
				// Example: index 2 saved at millisecond T gets name "T2" and file "T2.jpg".
				String newpath = FILE_PIC_SCREENSHOT + "/" + path + ".jpg";
				BitmapFactory.Options options = new BitmapFactory.Options();
				// 不去真的解析图片，只是获取图片的头部信息，包含宽高
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(s_img.get(i), options);
				// 得到图片的宽，高
				int width = options.outWidth;
				int height = options.outHeight;
				int ratio = 1;// 缩放比例
				// Sampling depends on shape: landscape width is capped near 800, portrait width
				// near 400, square near 600. Example: 3000 by 2000 gives ceil(3.75) = 4; 1080 by
				// 1920 gives ceil(2.7) = 3.
				if (width > height) {
					if (width <= 800) {
						ratio = 1;
					} else {
						ratio = (int) Math.ceil(width / 800f);
					}
				} else if (width < height) {
					if (width <= 400) {
						ratio = 1;
					} else {
						ratio = (int) Math.ceil(width / 400f);
					}
				} else if (width == height) {
					if (width <= 600) {
						ratio = 1;
					} else {
						ratio = (int) Math.ceil(width / 600f);
					}
				}
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = ratio;// 设置缩放比例
				// 重新创建一个位图
				o2.inJustDecodeBounds = false;
				Bitmap newbitmap = BitmapFactory.decodeFile(s_img.get(i), o2);
				// An image that can no longer be read (removed, or the camera saved nothing) is left out.
				if (newbitmap == null) continue;
				FileOutputStream fos = new FileOutputStream(newpath);
				// 把位图的内容写进输出流
				newbitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
				// The argument is the activity's own list, so after saving s_img points to the new
				// JPEG copies.
				s_img.set(i, newpath);
				fos.flush();
				fos.close();
				// Names are separated by commas, with none after the entry at the last index.
				if (i < s_img.size() - 1) {
					buffer.append(path + ",");
				} else {
					buffer.append(path);
				}
			}
		} catch (FileNotFoundException e) {
			// On a write failure the loop stops and the names gathered so far are returned.
			e.printStackTrace();
		} catch (IOException e) {
		}
		return buffer.toString();
	}

	private void findViews() {
		title_back = (TextView) this.findViewById(R.id.title_back);
		Title_save = (TextView) this.findViewById(R.id.title_right);
		gridview = (GridView) this.findViewById(R.id.diarec_gridview);
		edit = (EditText) this.findViewById(R.id.diarec_edit);
		img_btn1 = (ImageView) this.findViewById(R.id.diarec_btn1);
		img_btn2 = (ImageView) this.findViewById(R.id.diarec_btn2);
	}

	@Override
	protected void onResume() {
		// Page start here and page end in onPause bracket the visible time under the same label.
		StatService.onPageStart(DiaryRecordActivity.this, "记录日记");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPageEnd(DiaryRecordActivity.this, "记录日记");
		super.onPause();
	}
}
