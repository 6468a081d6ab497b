/*
 * Logs a user in with a third-party token, registering the token as a new account when the server
 * does not know it. LogSinaWeibo starts the flow by posting the token as both userid and pwd to
 * the login endpoint. If that returns status "1", the returned profile is saved to the "logmes"
 * preferences. Any other status chains to RegPostdate, which posts the token to the registration
 * endpoint and saves the result. Both requests share one progress dialog. When type is 1, a
 * successful login or registration also sends a "com.example.login" broadcast with islog set to
 * true.
 */
package com.dramevik.baobei.personcenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class otherLogin {

	private String logurl = "http://www.sample-portal.example/member/phonelogin.php";//第三方登陆URL
	/**
	 * A value of 1 turns on the login broadcast, and any other value skips it.
	 */
	private int type = 0;
	private Context context;
	private String token;	
	/**
	 * Keeps the token so the login callback can pass it to RegPostdate.
	 */
	private String newloguid;

	private ProgressDialog progressDialog;
   //type 是1则向登陆页面发广播登陆状态   0是空内容
	public otherLogin(Context context,int type,String token) {
		this.context = context;
		this.type = type;
		this.token = token;
	}
	//启动第三方登陆请求
	public void LogSinaWeibo() {
		LogPostdate(token);
	}

	//向服务器发是否已经注册的请求，没有注册的话就请求注册接口
	private void LogPostdate(String loguid) {
		newloguid = loguid;
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		//提交数据
		params.addBodyParameter("dopost","login");
		// The same token is used as both account and password, with dopost set to "login".
		params.addBodyParameter("userid",loguid);
		params.addBodyParameter("pwd",loguid);
		http.send(HttpRequest.HttpMethod.POST, logurl, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				showProgress("提交中....",context);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The dialog is closed before parsing, so a parse error cannot leave it showing.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// Status "1" means the account exists. Any other status triggers registration
					// with the saved token. A JSON error instead shows the login-failure toast and
					// does not register.
					if (jsonObject.getString("status").equals("1")) {
						String uid = jsonObject.getString("uid");
						String userid = jsonObject.getString("userid");
						String pwd = jsonObject.getString("pwd");
						String uname = jsonObject.getString("uname");
						String face = jsonObject.getString("face");
						//保存登陆信息到本地
						SharedPreferences userInfo = context.getSharedPreferences(
								"logmes", Context.MODE_PRIVATE);
						// All five profile values come from the server response, unlike the
						// registration path, which derives them.
						userInfo.edit().putBoolean("islog", true).commit();
						userInfo.edit().putString("uid", uid).commit();
						userInfo.edit().putString("userid", userid).commit();
						userInfo.edit().putString("pwd", pwd).commit();
						userInfo.edit().putString("uname",uname).commit();
						userInfo.edit().putString("face",face).commit();
						Log.i("mylog", "成功uid"+userid);
						if (type==1) {
							//发广播给登陆页面，更改顶栏登陆状态
							Intent intent1 = new Intent("com.example.login");
							intent1.putExtra("islog", true);
							context.sendBroadcast(intent1);
						}
					} else {
						//没有注册，需要注册
						RegPostdate(newloguid);
					}

				} catch (JSONException e) {
					Toast.makeText(context, "登陆失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(context, "登陆失败", Toast.LENGTH_SHORT).show();
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});

	}
	//注册接口
	private void RegPostdate(String uid) {

		HttpUtils http = new HttpUtils();
		// The same registration endpoint that RegisteredActivity uses, with the token as both
		// userid and userpwd.
		String uploadHost = "http://www.sample-portal.example/member/regnewphone.php";

		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", uid);
		params.addBodyParameter("userpwd",uid);
		http.send(HttpRequest.HttpMethod.POST, uploadHost, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						// Reuses the dialog created during the login request, if one was created.
						showProgress("提交中....",context);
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

						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							if (jsonObject.getString("status").equals("1")) {
								jsonObject.getString("msg");

								String uid = jsonObject.getString("uid");
								String userid = jsonObject.getString("userid");
								
								SharedPreferences userInfo = context.getSharedPreferences(
										"logmes", Context.MODE_PRIVATE);
								userInfo.edit().putBoolean("islog", true).commit();
								userInfo.edit().putString("uid", uid).commit();
								userInfo.edit().putString("userid", userid).commit();
								// pwd and uname are both stored as the returned userid, and face
								// as an empty string.
								userInfo.edit().putString("pwd", userid).commit();
								userInfo.edit().putString("uname",userid).commit();
								userInfo.edit().putString("face","").commit();
								if (type==1) {
									Intent intent1 = new Intent("com.example.login");
									intent1.putExtra("islog", true);
									context.sendBroadcast(intent1);
								}

							} else {
								Toast.makeText(context, "注册失败", Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							Toast.makeText(context, "注册失败", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(context, "注册失败", Toast.LENGTH_SHORT).show();
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}

				});
	}
	//加载提示控件
	public  void showProgress(String message,Context con) {
		// The dialog is tied to the context passed on the first call and cannot be cancelled by
		// the user.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(con);
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}
	public  void hideProgress() {
		// Does nothing when no dialog has been created.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
