/*
 * Shows the logged-in user's profile screen. onCreate binds the views, builds four tab fragments
 * switched by a radio group, and fills the avatar and nickname from the "logmes" preferences.
 * Tapping the avatar gets an image from the gallery or the camera, passes its file path through
 * CropImageActivity in onActivityResult, uploads the cropped file, and then posts the returned
 * picture address to a profile endpoint. Tapping the nickname posts the new name to two endpoints
 * in sequence, and the name is saved locally only if both succeed. The callbacks share the http
 * and progressDialog fields.
 */
package com.dramevik.baobei;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dramevik.baobei.adapter.FragmentTabAdapter;
import com.dramevik.baobei.adapter.FragmentTabAdapter.OnRgsExtraCheckedChangedListener;
import com.dramevik.baobei.personcenter.MyCollectionFragment;
import com.dramevik.baobei.personcenter.MyDownloadFragment;
import com.dramevik.baobei.personcenter.MyPostFragment;
import com.dramevik.baobei.personcenter.MyReplyFragment;
import com.dramevik.baobei.picmoreselect.CropImageActivity;
import com.dramevik.baobei.utility.Data;
import com.dramevik.baobei.widget.RoundImageView;
import com.dramevik.yuandongbaby.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心界面
 */
public class PersonCenterActivity extends Activity {
	/**
	 * Tab pages in position order, 0 to 3. The adapter's listener receives the same position,
	 * which picks the matching indicator view.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();

	private RoundImageView user_img;// 头像
	private TextView user_name;// 昵称
	private TextView title_tv;// 退出登录
	private Button btn_back;// 返回
	private ProgressDialog progressDialog;
	private HttpUtils http;
	private SharedPreferences userInfo;
	/**
	 * Login values cached by setImage. s_uid is sent with both avatar requests, and s_uname is the
	 * fallback nickname for the profile post.
	 */
	private String s_uid;
	private String s_userid;
	private String s_uname;
	private String s_pwd;
	private String s_face;

	/**
	 * rg1 drives tab switching. rb1 to rb4 are indicator views, and exactly one of them is visible
	 * for the selected tab.
	 */
	private RadioGroup rg1;
	private TextView rb1;
	private TextView rb2;
	private TextView rb3;
	private TextView rb4;

	/**
	 * Request codes that tell onActivityResult which step finished. They must stay distinct from
	 * each other.
	 */
	private static final int FLAG_CHOOSE_IMG = 0x05;// 本地相册
	private static final int FLAG_CHOOSE_PHONE = 0x06;// 拍照修改头像

	private static final int FLAG_MODIFY_FINISH = 0x07;// 修改完成
	/**
	 * Name of the file the camera is told to write. It is generated just before the capture and
	 * read again when the result arrives. Because it is static, it stays set if the activity is
	 * recreated within the same process.
	 */
	private static String localTempImageFileName = "";
	public static final File FILE_SDCARD = Environment
			.getExternalStorageDirectory();
	/**
	 * Folder for camera captures. Data.mkdirPost is called before each capture.
	 */
	public static final File FILE_PIC_SCREENSHOT = new File(
			Data.PostDirectory);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: views must be found before initData wires rg1 and the indicators.
		// initData must run before setImage, which reads userInfo.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personcenter);
		findViews();
		initData();
		setListeners();
		setImage();
	}

	/**
	 * Opens the preferences used by every later read and write, then attaches the four fragments
	 * to the container percen_framlay through FragmentTabAdapter.
	 */
	private void initData() {
		userInfo = getSharedPreferences("logmes", Context.MODE_PRIVATE);

		fragments.add(new MyPostFragment());
		fragments.add(new MyReplyFragment());
		fragments.add(new MyCollectionFragment());
		fragments.add(new MyDownloadFragment());

		FragmentTabAdapter disfratab = new FragmentTabAdapter(this, fragments,
				R.id.percen_framlay, rg1);
		// Shows only the indicator that matches the selected position. For example, position 2
		// makes rb3 visible and hides rb1, rb2 and rb4. Positions outside 0 to 3 change nothing.
		disfratab
				.setOnRgsExtraCheckedChangedListener(new OnRgsExtraCheckedChangedListener() {

					@Override
					public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
							int checkedId, int position) {
						switch (position) {
						case 0:
							rb1.setVisibility(View.VISIBLE);
							rb2.setVisibility(View.INVISIBLE);
							rb3.setVisibility(View.INVISIBLE);
							rb4.setVisibility(View.INVISIBLE);
							break;
						case 1:
							rb1.setVisibility(View.INVISIBLE);
							rb2.setVisibility(View.VISIBLE);
							rb3.setVisibility(View.INVISIBLE);
							rb4.setVisibility(View.INVISIBLE);
							break;
						case 2:
							rb1.setVisibility(View.INVISIBLE);
							rb2.setVisibility(View.INVISIBLE);
							rb3.setVisibility(View.VISIBLE);
							rb4.setVisibility(View.INVISIBLE);
							break;
						case 3:
							rb1.setVisibility(View.INVISIBLE);
							rb2.setVisibility(View.INVISIBLE);
							rb3.setVisibility(View.INVISIBLE);
							rb4.setVisibility(View.VISIBLE);
							break;

						default:
							break;
						}

					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onPageStart under the same label, so the statistics service can measure time
		// spent on this screen. Both labels must match.
		StatService.onPageEnd(this, "个人中心");
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "个人中心");
	}

	/**
	 * Loads the stored login fields; a missing key yields null. The face value feeds the avatar
	 * loader, with personcenter_nophoto as the fallback image.
	 */
	private void setImage() {
		s_uid = userInfo.getString("uid", null);
		s_userid = userInfo.getString("userid", null);
		s_uname = userInfo.getString("uname", null);
		s_pwd = userInfo.getString("pwd", null);
		s_face = userInfo.getString("face", null);
		user_img.setTag(s_face);
		BaobeiApplication.load(user_img, s_face, R.drawable.personcenter_nophoto);

		// A null nickname shows as empty text.
		user_name.setText(s_uname);
	}

	private void setListeners() {
		user_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(PersonCenterActivity.this)
						.setTitle("请选择图片来源")
						.setItems(new String[] { "相册", "相机" },
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										// which is the index into the item array, so 0 is the
										// gallery and 1 is the camera.
										if (which == 0) {
											Intent intent = new Intent();
											intent.setAction(Intent.ACTION_PICK);
											intent.setType("image/*");
											startActivityForResult(intent,
													FLAG_CHOOSE_IMG);

										} else if (which == 1) {
											// The camera is offered only when external storage is
											// mounted. Otherwise the tap does nothing and shows no
											// message.
											if (Environment
													.getExternalStorageState()
													.equals(Environment.MEDIA_MOUNTED)) {
												try {
													localTempImageFileName = "";
													// The current time in milliseconds plus ".png" gives
													// each capture a new file name.
													localTempImageFileName = String
															.valueOf(new Date()
																	.getTime())
															+ ".png";
													Data.mkdirPost();
													File filePath = FILE_PIC_SCREENSHOT;
													Intent intent = new Intent(
															MediaStore.ACTION_IMAGE_CAPTURE);
													File f = new File(
															filePath,
															localTempImageFileName);
													Uri u = Uri.fromFile(f);
													intent.putExtra(
															MediaStore.Images.ImageColumns.ORIENTATION,
															0);
													// EXTRA_OUTPUT makes the camera write the full image
													// to this file, so the camera branch of
													// onActivityResult rebuilds the path from
													// localTempImageFileName instead of reading the
													// returned Intent.
													intent.putExtra(
															MediaStore.EXTRA_OUTPUT,
															u);
													startActivityForResult(
															intent,
															FLAG_CHOOSE_PHONE);
												} catch (ActivityNotFoundException e) {
													Toast.makeText(PersonCenterActivity.this,
															"无法打开相机", Toast.LENGTH_SHORT).show();
												}
											}
										}
									}
								}).show();
			}
		});
		title_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logging out sets islog to false and clears every stored login field before
				// closing the screen.
				userInfo.edit().putBoolean("islog", false).commit();
				userInfo.edit().putString("uid", null).commit();
				userInfo.edit().putString("userid", null).commit();
				userInfo.edit().putString("pwd", null).commit();
				userInfo.edit().putString("uname", null).commit();
				userInfo.edit().putString("face", null).commit();
				finish();
			}
		});
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		user_name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh, empty field is created for each tap. Whatever text is in it when the
				// user confirms, even an empty string, goes to resetuname.
				final EditText inputServer = new EditText(
						PersonCenterActivity.this);
				Builder builder = new AlertDialog.Builder(
						PersonCenterActivity.this);
				builder.setTitle("请输入您要修改的昵称").setView(inputServer)
						.setNegativeButton("取消", null);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String inputName = inputServer.getText()
										.toString();
								resetuname(inputName);
							}
						});
				builder.show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Every step must return RESULT_OK; a cancelled pick, capture or crop falls through and
		// changes nothing.
		if (requestCode == FLAG_CHOOSE_IMG && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				Uri uri = data.getData();
				// A Uri with an authority is resolved through the content resolver to a file path
				// in the DATA column. A Uri without one has its path used directly.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					// 查询选择图片
					Cursor cursor = getContentResolver().query(uri,
							new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					// 返回 没找到选择图片
					if (null == cursor) {
						Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
						return;
					}
					// 光标移动至开头 获取图片路径（没有这一行或这一列时同样是没找到）
					int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if (!cursor.moveToFirst() || column < 0) {
						cursor.close();
						Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
						return;
					}
					// Whichever way the path is found, it goes to CropImageActivity, and the crop
					// result comes back as FLAG_MODIFY_FINISH.
					String path = cursor.getString(column);
					cursor.close();
					Intent intent = new Intent(PersonCenterActivity.this,
							CropImageActivity.class);
					intent.putExtra("path", path);
					PersonCenterActivity.this.startActivityForResult(intent,
							FLAG_MODIFY_FINISH);
				} else {
					Intent intent = new Intent(PersonCenterActivity.this,
							CropImageActivity.class);
					intent.putExtra("path", uri.getPath());
					PersonCenterActivity.this.startActivityForResult(intent,
							FLAG_MODIFY_FINISH);
				}
			}
		} else if (requestCode == FLAG_CHOOSE_PHONE
				&& resultCode == Activity.RESULT_OK) {
			// The camera branch ignores data and uses the file name saved before the capture.
			File f = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
			Intent intent = new Intent(PersonCenterActivity.this,
					CropImageActivity.class);
			intent.putExtra("path", f.getAbsolutePath());
			PersonCenterActivity.this.startActivityForResult(intent,
					FLAG_MODIFY_FINISH);
		} else if (requestCode == FLAG_MODIFY_FINISH
				&& resultCode == Activity.RESULT_OK) {
			if (data != null) {
				// The crop step returns the cropped file's path. The preview is shown before the
				// upload; if decoding fails, decodeFile returns null and the image view is
				// cleared.
				String path = data.getStringExtra("path");
				Bitmap b = BitmapFactory.decodeFile(path);
				user_img.setImageBitmap(b);
				// uploadMethod sends through the http field, so the field must be assigned before
				// that call. The timeout is 20000 ms, or 20 seconds.
				http = new HttpUtils();
				http.configTimeout(20000);
				String uploadHost = "http://www.avatar-upload.example/plus/userpic.php";
				RequestParams params = new RequestParams();
				params.addBodyParameter("uid", s_uid);
				params.addBodyParameter("action", "pic_edit");
				// The cropped file goes in a multipart body as the "face" part, together with uid
				// and action "pic_edit".
				params.addBodyParameter("face", new File(path));
				uploadMethod(params, uploadHost);
			}
		}
	}

	/**
	 * Posts the avatar, then chains a profile update. It expects the http field to be set by the
	 * caller.
	 */
	public void uploadMethod(RequestParams params, String uploadHost) {
		http.send(HttpRequest.HttpMethod.POST, uploadHost, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						// The dialog is created once and reused by the nickname flow, so the
						// message is reset on every start. It cannot be cancelled, so it stays up
						// until a success or failure callback dismisses it.
						if (progressDialog == null) {
							progressDialog = new ProgressDialog(
									PersonCenterActivity.this);
							progressDialog.setCancelable(false);
						}
						progressDialog.setMessage("头像上传中...");
						progressDialog.show();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						SharedPreferences userInfo = getSharedPreferences(
								"logmes", Context.MODE_PRIVATE);
						try {
							// The reply must contain resultinfo.list.pic. If any of these keys is
							// missing, a JSONException is thrown and the failure toast is shown.
							JSONObject jobj = new JSONObject(responseInfo.result);
							JSONObject resultinfo = jobj.getJSONObject("resultinfo");
							JSONObject list = resultinfo.getJSONObject("list");
							String touxiang = list.getString("pic");

							// The new picture address is saved before the profile post, so the
							// local value changes even if that second request fails.
							userInfo.edit().putString("face", touxiang)
									.commit();

							// This replaces the shared http field again, now with the library's
							// default timeout.
							http = new HttpUtils();
							String uploadHost = "http://admin.profile-api.example/plus/api/api.php?dopost=profile";
							RequestParams params = new RequestParams();
							params.addBodyParameter("uid", s_uid);
							// The stored nickname is preferred, and s_uname is used only when the
							// key is absent.
							params.addBodyParameter("uname", userInfo.getString("uname", s_uname));
							params.addBodyParameter("upic", touxiang);
							// The second request shows no progress dialog. Its outcome is reported
							// only by a toast.
							http.send(HttpRequest.HttpMethod.POST, uploadHost,
									params, new RequestCallBack<String>() {

										@Override
										public void onFailure(
												HttpException error, String msg) {
											Toast.makeText(
													PersonCenterActivity.this,
													"图片上传失败，请重新上传",
													Toast.LENGTH_SHORT).show();

										}

										@Override
										public void onSuccess(
												ResponseInfo<String> responseInfo) {
											Toast.makeText(
													PersonCenterActivity.this,
													"图片上传成功",
													Toast.LENGTH_SHORT).show();
										}
									});

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(PersonCenterActivity.this,
									"图片上传失败，请重新上传", Toast.LENGTH_SHORT)
									.show();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(PersonCenterActivity.this,
								"图片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
						// The dialog is dismissed on failure too, so the non-cancelable dialog
						// does not stay on screen.
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				});
	}
	/**
	 * Changes the nickname in two steps. The profile endpoint must return status 1, then the
	 * avatar host's "editname" action must return resultcode "0". Only after both are the
	 * preference and the label updated.
	 */
	private void resetuname(final String newname) {

		// The uid falls back to "0" and the face to "noface" when the keys are missing, so every
		// parameter has a value.
		String uid = userInfo.getString("uid", "0");
		String face = userInfo.getString("face", "noface");
		if (face.equals("") || face == null) {
			face = "noface";
		}
		http = new HttpUtils();
		String uploadHost = "http://admin.profile-api.example/plus/api/api.php?dopost=profile";
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("uname", newname);
		params.addBodyParameter("upic", face);

		http.send(HttpRequest.HttpMethod.POST, uploadHost, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						if (progressDialog == null) {
							progressDialog = new ProgressDialog(
									PersonCenterActivity.this);
							progressDialog.setCancelable(false);
						}
						progressDialog.setMessage("昵称上传中...");
						progressDialog.show();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						// Hides the soft keyboard left open by the nickname dialog.
						setInputMethod();
						try {
							JSONObject jobj = new JSONObject(responseInfo.result);
							// For example, status 0 gives a failure toast and the second request
							// is never sent.
							int resultcode = jobj.getInt("status");
							if (1 == resultcode) {
								// This local client shadows the http field, so the field is left
								// unchanged.
								HttpUtils http = new HttpUtils();
								String uploadHost = "http://www.avatar-upload.example/plus/userpic.php";
								RequestParams params = new RequestParams();
								params.addBodyParameter("action", "editname");
								params.addBodyParameter("uid", uid);
								params.addBodyParameter("uname", newname);

								http.send(
										HttpRequest.HttpMethod.POST,
										uploadHost,
										params,
										new RequestCallBack<String>() {

											@Override
											public void onStart() {
											}

											@Override
											public void onLoading(long total,
													long current,
													boolean isUploading) {
											}

											@Override
											public void onSuccess(
													ResponseInfo<String> responseInfo) {
												try {
													JSONObject jobj = new JSONObject(
															responseInfo.result);
													String code = jobj
															.getString("resultcode");
													// The second endpoint reports success as the string
													// "0" under resultcode, unlike the integer status of
													// the first.
													if (code.equals("0")) {
														userInfo.edit()
																.putString(
																		"uname",
																		newname)
																.commit();
														user_name
																.setText(newname);
													} else {
														Toast.makeText(
																PersonCenterActivity.this,
																"修改昵称失败！",
																Toast.LENGTH_SHORT)
																.show();
													}

												} catch (JSONException e) {
													Toast.makeText(
															PersonCenterActivity.this,
															"修改昵称失败！",
															Toast.LENGTH_SHORT)
															.show();
													e.printStackTrace();
												}

											}

											@Override
											public void onFailure(
													HttpException error,
													String msg) {
												Toast.makeText(
														PersonCenterActivity.this,
														"修改昵称失败！",
														Toast.LENGTH_SHORT)
														.show();
											}
										});
							} else {
								Toast.makeText(PersonCenterActivity.this,
										"修改昵称失败！", Toast.LENGTH_SHORT).show();
							}

						} catch (Exception e) {
							Toast.makeText(PersonCenterActivity.this,
									"修改昵称失败！", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(PersonCenterActivity.this, "修改昵称失败！",
								Toast.LENGTH_SHORT).show();
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				});

	}

	/**
	 * Hides the soft keyboard for the focused window. getCurrentFocus returns null when nothing
	 * has focus, and the resulting NullPointerException is swallowed.
	 */
	private void setInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			try {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (NullPointerException e) {
			}
		}
	}

	/**
	 * Must run first, since initData and setListeners use every field assigned here.
	 */
	private void findViews() {
		rg1 = (RadioGroup) findViewById(R.id.percen_rg);
		rb1 = (TextView) findViewById(R.id.percen_rb1_titleck);
		rb2 = (TextView) findViewById(R.id.percen_rb2_titleck);
		rb3 = (TextView) findViewById(R.id.percen_rb3_titleck);
		rb4 = (TextView) findViewById(R.id.percen_rb4_titleck);

		title_tv = (TextView) findViewById(R.id.title_right);
		user_name = (TextView) findViewById(R.id.percen_user_name);
		user_img = (RoundImageView) findViewById(R.id.percen_user_img);
		btn_back = (Button) findViewById(R.id.title_back);
	}

}
