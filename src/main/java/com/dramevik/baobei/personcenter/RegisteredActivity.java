/*
 * Registration screen that reads an account, a password and a password confirmation, checks them
 * locally, and posts the account and password to the server. The button click validates the fields
 * and checks for an active network before calling getjson. getjson builds the form and
 * uploadMethod sends it. On a status of "1" the login state is written to the "logmes"
 * preferences, the keyboard is hidden, and PersonCenterActivity opens in place of this screen. The
 * three focus listeners only swap icon and field backgrounds. findviews must run before
 * setListener, because the listeners use the view fields it sets.
 */
package com.dramevik.baobei.personcenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dramevik.baobei.PersonCenterActivity;
import com.dramevik.yuandongbaby.R;

import org.json.JSONException;
import org.json.JSONObject;

///注册页面
public class RegisteredActivity extends Activity {

	/**
	 * edit1 holds the account, edit2 the password and edit3 the confirmation, judging by how the
	 * click handler checks them.
	 */
	private EditText edit1;
	private EditText edit2;
	private EditText edit3;
	/**
	 * Each icon sits beside the field with the same number and changes its background when that
	 * field gains or loses focus.
	 */
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private Button btn;
	private Button btn_back;

	/**
	 * Registration endpoint that receives userid and userpwd as POST body fields.
	 */
	private String url = "http://www.sample-portal.example/member/regnewphone.php";

	/**
	 * The field text is copied here on each click, and getjson and onSuccess read these copies, so
	 * the stored password is the one that was submitted.
	 */
	private String s_edit1;
	private String s_edit2;
	private String s_edit3;

	/**
	 * Replaced on every getjson call; uploadMethod uses it, so getjson must run first.
	 */
	private HttpUtils http;
	/**
	 * Created on first use and reused for later requests.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registered);
		findviews();
		setListener();
	}

	@Override
	protected void onResume() {
		// Starts page timing under the same name that onPause closes.
		StatService.onPageStart(this,"注册页面");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPageEnd(this,"注册页面");
		super.onPause();
	}

	//监听控件的相应事件
	private void setListener() {
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The network state is read before validation but checked only after every field
				// rule passes.
				ConnectivityManager cwjManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE); 
				NetworkInfo info = cwjManager.getActiveNetworkInfo();
				s_edit1 = edit1.getText().toString();
				s_edit2 = edit2.getText().toString();
				s_edit3 = edit3.getText().toString();
				// Rules run in order and only the first failure is shown. For example, a
				// 7-character account is rejected. Passwords "123" and "124" report a mismatch
				// before any length check. A matching "12345" fails the minimum of 6 characters.
				if (("".equals(s_edit1))||(s_edit1==null)) {
					Toast.makeText(RegisteredActivity.this, "请输入您的账号", Toast.LENGTH_SHORT).show();
				}else if (s_edit1.length()>6) {
					Toast.makeText(RegisteredActivity.this, "请输入6个字以内的账号", Toast.LENGTH_SHORT).show();
				} else if (("".equals(s_edit2))||(s_edit2==null)) {
					Toast.makeText(RegisteredActivity.this, "请输入您的密码", Toast.LENGTH_SHORT).show();
				}else if (!s_edit2.equals(s_edit3)) {
					Toast.makeText(RegisteredActivity.this, "您两次输入的密码不一致", Toast.LENGTH_SHORT).show();
				} else if (s_edit2.length()<6) {
					Toast.makeText(RegisteredActivity.this, "请输入长度超过5位数的密码", Toast.LENGTH_SHORT).show();
				}else {
					if (info!=null&&info.isAvailable()) {
						// The three flags are only passed on through getjson to uploadMethod.
						getjson(true, false, false);
					}else {
						Toast.makeText(RegisteredActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Gaining focus switches to the highlighted drawables, and losing focus restores the plain
		// ones.
		edit1.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					img1.setBackgroundResource(R.drawable.log_img1_true);
					edit1.setBackgroundResource(R.drawable.log_img3_true);
				}else {
					img1.setBackgroundResource(R.drawable.login_img_1);
					edit1.setBackgroundResource(R.drawable.login_img_3);
				}
			}
		});
		edit2.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					img2.setBackgroundResource(R.drawable.log_img2_true);
					edit2.setBackgroundResource(R.drawable.log_img3_true);
				}else {
					img2.setBackgroundResource(R.drawable.login_img_2);
					edit2.setBackgroundResource(R.drawable.login_img_3);
				}
			}
		});
		edit3.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// The confirmation field uses the same icon pair as the password field.
					img3.setBackgroundResource(R.drawable.log_img2_true);
					edit3.setBackgroundResource(R.drawable.log_img3_true);
				}else {
					img3.setBackgroundResource(R.drawable.login_img_2);
					edit3.setBackgroundResource(R.drawable.login_img_3);
				}
			}
		});
	}

	//取数据的方法
	private void getjson(boolean isfirst, boolean isloadmore, boolean isupdate) {

		http = new HttpUtils();
		RequestParams params = new RequestParams();
		// The account is sent as userid and the password as userpwd.
		params.addBodyParameter("userid", s_edit1);
		params.addBodyParameter("userpwd", s_edit2);
		uploadMethod(params, url, isfirst, isloadmore, isupdate);
	}

	//请求网络并解析数据
	public void uploadMethod(RequestParams params,String uploadHost, boolean isfirst, boolean isloadmore, boolean isupdate) {
		// onStart shows the dialog, and both onSuccess and onFailure hide it, so it closes
		// whatever the outcome.
		http.send(HttpRequest.HttpMethod.POST, uploadHost, params, new RequestCallBack<String>() {

			
			@Override
			public void onStart() {
				showProgress("提交中....",RegisteredActivity.this);
			}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				hideProgress();
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// Any status other than "1" shows the account-exists message. A body that is
					// not JSON, or that lacks a key, throws JSONException and ends in the failure
					// toast.
					if (jsonObject.getString("status").equals("1")) {
						String uid = jsonObject.getString("uid");
						String userid = jsonObject.getString("userid");
						// The saved uname is the returned userid, face is fixed to "noface", and
						// pwd is the text the user typed.
						SharedPreferences userInfo = getSharedPreferences("logmes", MODE_PRIVATE);
						userInfo.edit().putBoolean("islog", true).commit();
						userInfo.edit().putString("uid", uid).commit();
						userInfo.edit().putString("userid", userid).commit();
						userInfo.edit().putString("pwd", s_edit2).commit();
						userInfo.edit().putString("uname",userid).commit();
						userInfo.edit().putString("face","noface").commit();
						// The keyboard is hidden before leaving. finish() then removes this
						// screen, so pressing back from the person center does not return here.
						setInputMethod();
						Intent i = new Intent(RegisteredActivity.this,PersonCenterActivity.class);
						startActivity(i);
						finish();
					}else {
						Toast.makeText(RegisteredActivity.this, "用户名已存在", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(RegisteredActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(RegisteredActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
				hideProgress();
			}
		});
	}
	//关闭软键盘
	private void setInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
		// The catch absorbs any exception while hiding, for example when no view currently has
		// focus.
		if(imm.isActive()){ 
			try { 
				InputMethodManager imm1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
				imm1.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
			} 
		}
	}
	
	/**
	 * 显示进度条
	 * @param message     提示文本
	 */
	public  void showProgress(String message,Context con) {
		// Built once with the context passed on the first call and made non-cancelable, so the
		// user cannot dismiss it while a request runs. Later calls only change the message.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(con);
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}
	/**
	 * 隐藏进度条
	 */
	public  void hideProgress() {
		// Does nothing if no dialog was ever shown.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	//寻找资源控件
	private void findviews() {
		edit1 = (EditText) findViewById(R.id.reg_edit_1);
		edit2 = (EditText) findViewById(R.id.reg_edit_2);
		edit3 = (EditText) findViewById(R.id.reg_edit_3);
		img1 = (ImageView) findViewById(R.id.reg_edit_img1);
		img2 = (ImageView) findViewById(R.id.reg_edit_img2);
		img3 = (ImageView) findViewById(R.id.reg_edit_img3);
		btn = (Button) findViewById(R.id.reg_btn1);
		btn_back = (Button) findViewById(R.id.title_back);
	}

}
