/*
 * Feedback form that posts the typed text to a fixed endpoint. On a send tap, the text must be
 * non-empty and at least five characters. It is then sent with HttpUtils as form body parameters,
 * together with fixed app name and source fields. A non-cancelable progress dialog covers the
 * upload. Either callback dismisses the dialog and hides the soft keyboard, success also clears
 * the field, and a toast reports each outcome.
 */
package com.dramevik.baobei;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dramevik.yuandongbaby.R;

public class EvaluationsuggestionActivity extends Activity {
	private EditText edit;
	private Button btn;
	private Button btn_back;
	private HttpUtils http;
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluationsuggestion);
		findViews();
		setListener();
	}
	protected void onResume() {
		StatService.onPageStart(this, "意见反馈");
		super.onResume();
	}
	protected void onPause() {
		StatService.onPageEnd(this, "意见反馈");
		super.onPause();
	}
	private void setListener() {
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String s_edit=edit.getText().toString();
				// Empty input gets one message, and lengths 1 to 4 get the too-short message. For
				// example, "abcd" (length 4) is rejected while "abcde" is sent.
				if(("").equals(s_edit) || s_edit == null)
				{
					Toast.makeText(EvaluationsuggestionActivity.this, "请输入您的反馈意见", Toast.LENGTH_SHORT).show();
				}else if(s_edit.length()<5){
					Toast.makeText(EvaluationsuggestionActivity.this, "请输入多于5个字的反馈意见", Toast.LENGTH_SHORT).show();
				}else{
					// A fresh HttpUtils is made for each send. uploadMethod reads this field, so
					// it must be assigned before that call.
					http = new HttpUtils();
					String uploadHost = "http://www.feedback-site.example/plus/appfeedback.php?ac=add";
					RequestParams params = new RequestParams(); 
					params.addBodyParameter("content", s_edit);//意见
					params.addBodyParameter("appname", "android星禾健康宝贝");//app名称
					params.addBodyParameter("from", "健康宝贝android客户端");//自定义来源，这里是健康宝贝android客户端
					// The dialog is created on the first send and reused after that. Because it
					// cannot be cancelled, the back key cannot close it; only the upload callbacks
					// dismiss it.
					if (progressDialog == null) {
						progressDialog = new ProgressDialog(EvaluationsuggestionActivity.this); 
						progressDialog.setCancelable(false);
			        }
					progressDialog.setMessage("意见上传中...");
			        progressDialog.show();
					uploadMethod(params, uploadHost);
				}
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Sends params as a POST to uploadHost through the http field set by the click handler. The
	 * two empty callbacks mean no progress is shown beyond the dialog.
	 */
	public void uploadMethod(final RequestParams params,final String uploadHost) {
		    http.send(HttpRequest.HttpMethod.POST,
		            uploadHost,
		            params,
		            new RequestCallBack<String>() {
		        @Override
		        public void onStart() {
		        }
		        @Override
		        public void onLoading(long total, long current, boolean isUploading) {
		        }
		        @Override
		        public void onSuccess(ResponseInfo<String> responseInfo) {
		        	// The field is cleared only after a successful post, so the text stays in
		        	// place for another try after a failure.
		        	if(progressDialog!=null){
		        		progressDialog.dismiss();
		        	}
		        	setInputMethod();
		        	edit.setText("");
		        	Toast.makeText(EvaluationsuggestionActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
		        }
		        @Override
		        public void onFailure(HttpException error, String msg) {
		        	Toast.makeText(EvaluationsuggestionActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
		        	setInputMethod();
		        	if(progressDialog!=null){
		        		progressDialog.dismiss();
		        	}
		        }
		    });
		}
	private void findViews() {
		edit=(EditText)findViewById(R.id.tool_edit);
		btn=(Button)findViewById(R.id.tool_btn);
		btn_back=(Button)findViewById(R.id.title_back);
	}
	private void setInputMethod() {
		InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// The manager is asked to hide the keyboard only when it reports an active input view. It
		// uses the window token of the view that currently has focus.
		if(imm.isActive()){  
			InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
		}  
	}
}
