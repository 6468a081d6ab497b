package com.dramevik.baobei;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dramevik.yuandongbaby.R;

/**
 * 关于我们: the app's icon, name and version.
 */
public class AboutActivity extends Activity {
	private Button btn_back, btn_right;
	private TextView title, tv_name, tv_version;
	private ImageView img_icon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		findViews();
		firstSet();
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void firstSet() {
		title.setText("关于我们");
		btn_right.setVisibility(View.GONE);
		PackageManager pm = getPackageManager();
		img_icon.setImageDrawable(getApplicationInfo().loadIcon(pm));
		tv_name.setText(getApplicationInfo().loadLabel(pm));
		String version = "";
		try {
			version = pm.getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		tv_version.setText("版本号：" + (version == null ? "" : version));
	}

	private void findViews() {
		btn_back = (Button) findViewById(R.id.title_back);
		btn_right = (Button) findViewById(R.id.title_right);
		title = (TextView) findViewById(R.id.distext_title);
		img_icon = (ImageView) findViewById(R.id.about_icon);
		tv_name = (TextView) findViewById(R.id.about_name);
		tv_version = (TextView) findViewById(R.id.about_version);
	}

	@Override
	protected void onResume() {
		StatService.onPageStart(this, "关于我们");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "关于我们");
		super.onPause();
	}
}
