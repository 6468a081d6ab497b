/*
 * Shows the version name and description passed in the starting Intent, and lets the user start an
 * app update or leave. onCreate reads the extras before findView, because findView fills the texts
 * from them. setListener then wires the update and back buttons.
 */
package com.dramevik.baobei.personcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dramevik.yuandongbaby.R;

public class CheckupdateActivity extends Activity {
	private TextView tv1;
	private TextView tv2;
	private Button btn_back;
	private Button Btn;
	private String appname;
		private String url = null;
		private String apkname;
		private String verdescription;//版本特征
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.activity_checkupdate);

			Intent intent = getIntent();
			appname = intent.getStringExtra("appname");
			apkname = intent.getStringExtra("apkname");
			url = intent.getStringExtra("apkurl");
			verdescription =intent.getStringExtra("verdescription");
			findView();
			setListener();
		}

		@Override
		protected void onResume() {
			super.onResume();
		}
		@Override
		protected void onPause() {
			super.onPause();
		}

		private void setListener() {
			//更新按钮--点击更新
				Btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Only the download URL comes from the Intent; the app name, file name,
						// version code 2 and version name 2.0 are fixed here. An empty URL, or any
						// exception while building or starting the update, shows the same network
						// error toast.
						try { 
							Update update = new Update();
							update.setAppname("健康宝宝");
							update.setApkname("健康宝宝.apk");
							update.setApkUrl(url);
							update.setVerCode(2);
							update.setVerName("2.0");
							if(url.equals("")||url==null){
								Toast.makeText(CheckupdateActivity.this, "网络出错", Toast.LENGTH_SHORT).show();
							}else{
								// The toast is shown right after the Update is handed to
								// UpdateManager, without waiting for any result.
								UpdateManager.getUpdateManager().checkAppUpdate(CheckupdateActivity.this, update);
								Toast.makeText(CheckupdateActivity.this, "版本更新中", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Toast.makeText(CheckupdateActivity.this, "网络出错", Toast.LENGTH_SHORT).show();
						}
					}
				});
				btn_back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckupdateActivity.this.finish();
						
					}
				});
		}

		private void findView() {
			tv1 = (TextView) findViewById(R.id.update_tv1);
			tv1.setText("版本名称:"+appname);
			tv2=(TextView) findViewById(R.id.update_tv2);
			tv2.setText("版本特征：\n"+verdescription);
			Btn = (Button) findViewById(R.id.update_btn);
			btn_back = (Button) findViewById(R.id.title_back);
		}
	}
