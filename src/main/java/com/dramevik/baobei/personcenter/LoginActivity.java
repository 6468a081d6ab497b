/*
 * Signs a user in, either with an account and password posted to a PHP endpoint or through a
 * ShareSDK platform (Sina Weibo or QQ). The login button checks both fields and the network, then
 * getjson builds the POST body and uploadMethod sends it. A status of "1" stores the returned
 * profile in the "logmes" preferences and closes the page. ShareSDK outcomes arrive at onComplete
 * or onError, which post a Message through UIHandler so handleMessage does the follow-up. A
 * receiver that lives as long as the activity also closes the page when a login broadcast arrives,
 * and the isotherpage extra decides whether closing also opens PersonCenterActivity.
 */
package com.dramevik.baobei.personcenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dramevik.baobei.PersonCenterActivity;
import com.dramevik.yuandongbaby.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements PlatformActionListener, Handler.Callback{

	private Button btn_login, btn_reg, btn_back;
	private ImageView img_sina, img_qq, log_img1, log_img2;
	private EditText edit1, edit2;
	/**
	 * Copies of the two fields, taken on each login click. getjson sends them as userid and pwd,
	 * so they must be set before it runs.
	 */
	private String s_edit1, s_edit2;
	private HttpUtils http;
	/**
	 * Created lazily by showProgress and reused for every request.
	 */
	private ProgressDialog progressDialog;
	private String url = "http://www.baby-portal.example/member/phonelogin.php";
	private LoginBroadcast mReceiver;
	private IntentFilter intentFilter;
	/**
	 * Read once in onCreate. When true, a successful login only finishes, returning to the caller
	 * instead of opening PersonCenterActivity.
	 */
	private boolean isotherpage;// 判断是否是其他页面跳转过来的
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		isotherpage = getIntent().getBooleanExtra("isotherpage", false);
		findViews();
		setListeners();
		mReceiver = new LoginBroadcast();
		intentFilter = new IntentFilter("com.example.login");
		// Registered here and unregistered in onDestroy. The two calls must stay paired, or the
		// receiver leaks or unregistering throws.
		registerReceiver(mReceiver, intentFilter);
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// The page start here and the page end in onPause use the same page name, so the
		// statistics service can pair them.
		StatService.onPageStart(this, "登陆页面");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "登陆页面");
		super.onPause();
	}

	public class LoginBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if (arg1.getAction().equals("com.example.login")) {
				// Only an islog extra of true acts, and any other broadcast with this action is
				// ignored. Like a password login, it opens PersonCenterActivity unless the page
				// came from another page, then finishes.
				if (arg1.getExtras().getBoolean("islog", false)) {
					if (!isotherpage) {
						Intent i = new Intent(LoginActivity.this, PersonCenterActivity.class);
						startActivity(i);
					}
					finish();
				}
			}
		}

	}

	private void setListeners() {
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 获得系统的网络链接对象
				ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				// The network state is read here but checked only after both fields are non-empty,
				// so the empty-field prompts take priority over the network prompt.
				NetworkInfo info = cwjManager.getActiveNetworkInfo();

				// 获得编辑框的内容
				s_edit1 = edit1.getText().toString();
				s_edit2 = edit2.getText().toString();

				// 判断编辑框是否为空
				if (!"".equals(s_edit1) && s_edit1 != null) {
					if (!"".equals(s_edit2) && s_edit2 != null) {

						// 判断网络是否可用
						if (info != null && info.isAvailable()) {
							getjson(true, false, false);
						} else {
							// 网络不可用
							Toast.makeText(LoginActivity.this, "请检查您的网络",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(LoginActivity.this, "请输入您的密码",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(LoginActivity.this, "请输入您的账号",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		btn_reg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(LoginActivity.this, RegisteredActivity.class);
				startActivity(i);
				// Because this page finishes here, backing out of registration does not return to
				// it.
				finish();
			}
		});

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		edit1.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {

				// Gaining focus swaps the icon and the field background to their highlighted
				// drawables, and losing focus restores the plain ones. The password listener below
				// does the same with its own icon.
				if (arg1) {
					log_img1.setBackgroundResource(R.drawable.log_img1_true);
					edit1.setBackgroundResource(R.drawable.log_img3_true);
				} else {
					log_img1.setBackgroundResource(R.drawable.login_img_1);
					edit1.setBackgroundResource(R.drawable.login_img_3);
				}

			}
		});

		edit2.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {

				if (arg1) {
					log_img2.setBackgroundResource(R.drawable.log_img2_true);
					edit2.setBackgroundResource(R.drawable.log_img3_true);
				} else {
					log_img2.setBackgroundResource(R.drawable.login_img_2);
					edit2.setBackgroundResource(R.drawable.login_img_3);
				}

			}
		});

		img_sina.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Platform p = ShareSDK.getPlatform("SinaWeibo");
				// Because this activity is the listener, the result of showUser arrives at its
				// onComplete, onError or onCancel.
				p.setPlatformActionListener(LoginActivity.this);
				p.SSOSetting(true); // true表示不使用SSO方式授权
				p.showUser(null);

			}
		});

		img_qq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Platform p = ShareSDK.getPlatform("QQ");
				p.setPlatformActionListener(LoginActivity.this);
				p.SSOSetting(false); // true表示不使用SSO方式授权
				p.showUser(null);
			}
		});
	}

	private void findViews() {
		btn_login = (Button) findViewById(R.id.log_btn2);
		edit1 = (EditText) findViewById(R.id.log_edit_1);
		edit2 = (EditText) findViewById(R.id.log_edit_2);
		btn_reg = (Button) findViewById(R.id.log_btn1);
		btn_back = (Button) findViewById(R.id.title_back);
		img_sina = (ImageView) findViewById(R.id.log_img_sina);
		img_qq = (ImageView) findViewById(R.id.log_img_qq);
		log_img1 = (ImageView) findViewById(R.id.log_edit_img1);
		log_img2 = (ImageView) findViewById(R.id.log_edit_img2);
	}

	private void getjson(final boolean isfirst, final boolean isloadmore,
			final boolean isupdate) {
		// A new HttpUtils is made on each call and stored in http, which uploadMethod uses, so
		// uploadMethod can only run after getjson has set it.
		http = new HttpUtils();
		RequestParams params = new RequestParams();// 创建RequestParams存放post数据

		// 添加post数据
		params.addBodyParameter("dopost", "login");
		params.addBodyParameter("userid", s_edit1);
		params.addBodyParameter("pwd", s_edit2);
		// The three flags are forwarded unchanged.
		uploadMethod(params, url, isfirst, isloadmore, isupdate);

	}

	public void uploadMethod(RequestParams params, String uploadHost,
			final boolean isfirst, final boolean isloadmore,
			final boolean isupdate) {
		// onStart shows the non-cancelable dialog, and both onSuccess and onFailure hide it, so
		// every request ends with it dismissed.
		http.send(HttpRequest.HttpMethod.POST, uploadHost, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						showProgress("提交中....", LoginActivity.this);
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						hideProgress();
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							// getString throws JSONException if any expected key is missing, which
							// reaches the catch below and shows the generic failure toast. Any
							// status other than "1" is reported as a wrong user name or password.
							if (jsonObject.getString("status").equals("1")) {
								String uid = jsonObject.getString("uid");
								String userid = jsonObject.getString("userid");
								String pwd = jsonObject.getString("pwd");
								String uname = jsonObject.getString("uname");
								String face = jsonObject.getString("face");
								
								// 将数据进行保存
								SharedPreferences userInfo = getSharedPreferences("logmes", MODE_PRIVATE);
								// islog is written first, and each value is committed on its own
								// before the next is written.
								SharedPreferences.Editor editor = userInfo.edit().putBoolean("islog", true);
								editor.commit();
								userInfo.edit().putString("uid", uid).commit();
								userInfo.edit().putString("userid", userid).commit();
								userInfo.edit().putString("pwd", pwd).commit();
								userInfo.edit().putString("uname", uname).commit();
								userInfo.edit().putString("face", face).commit();
								
								// The soft keyboard is hidden before the page finishes.
								setInputMethod();
								if (!isotherpage) {
									Intent i = new Intent(LoginActivity.this, PersonCenterActivity.class);
									startActivity(i);
								}
								finish();
							} else {
								Toast.makeText(LoginActivity.this, "用户名或密码错误",
										Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							Toast.makeText(LoginActivity.this, "登陆失败", Toast.LENGTH_SHORT)
									.show();
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(LoginActivity.this, "登陆失败", Toast.LENGTH_SHORT).show();
						hideProgress();
					}
				});
	}

	/**
	 * 显示提示框
	 */
	public void showProgress(String message, Context con) {
		// The dialog is built only once, with the first context passed in, and only its message
		// changes on later calls. setCancelable(false) keeps the user from dismissing it while a
		// request runs.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(con);
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	/**
	 * 隐藏提示框
	 */
	public void hideProgress() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	private void setInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// If no view has focus, getCurrentFocus returns null, and the resulting exception is
		// dropped by the empty catch, so the keyboard is left as it is.
		if (imm.isActive()) {
			try {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {

			}

		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		// arg1 selects the outcome. A value of 0 comes from onComplete and carries the token
		// suffix in obj, and a value of 1 comes from onError.
		switch (msg.arg1) {
		case 0:
			// The same path runs for QQ and for Sina Weibo, since onComplete passes no platform
			// information in the message.
			otherLogin sl = new otherLogin(LoginActivity.this, 1,
					(String) msg.obj);
			sl.LogSinaWeibo();
			break;

		case 1:
			Toast.makeText(this, "登陆失败", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
		return false;
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {

	}

	@Override
	public void onComplete(Platform platform, int arg1,
			HashMap<String, Object> arg2) {

		// 取授权令牌的最后10位
		String token = platform.getDb().getToken();
		// Takes the last ten characters: for a 32-character token this is substring(22, 32).
		String tokenSuffix = token.substring(token.length() - 10, token.length());
		Message msg = new Message();
		msg.arg1 = 0;
		msg.obj = tokenSuffix;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		// A failure only leads to the toast in handleMessage, and the Throwable is not passed on.
		Message msg = new Message();
		msg.arg1 = 1;
		UIHandler.sendMessage(msg, this);
	}

}
