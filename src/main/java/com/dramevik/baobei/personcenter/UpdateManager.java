/*
 * Runs the update flow for an Update in three steps: a yes/no dialog, a download with a progress
 * dialog, then the package installer. Each step starts only from the callback of the one before.
 * The dialog's positive button calls download, and the download's success callback calls
 * installApk with the written file. A failed download or a missing installer ends the flow with a
 * toast.
 */
package com.dramevik.baobei.personcenter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dramevik.baobei.utility.Data;

import java.io.File;

/**
 * Asks whether to install a newer version; on yes it downloads the apk into the app's folder with
 * a progress dialog and opens the package installer on it.
 */
public class UpdateManager {
	/**
	 * Created on the first getUpdateManager call and reused after that; it holds no state of its
	 * own.
	 */
	private static UpdateManager updateManager;

	private UpdateManager() {
	}

	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	public void checkAppUpdate(final Context context, final Update update) {
		// Missing names become empty rather than "null". The version gets a leading space only
		// when present, so the message reads, for example, name + " 2.1", or the name alone.
		String name = update.getAppname() == null ? "" : update.getAppname();
		String ver = update.getVerName() == null ? "" : " " + update.getVerName();
		new AlertDialog.Builder(context)
				.setTitle("软件版本更新")
				.setMessage("发现新版本：" + name + ver + "\n是否立即下载更新？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button starts a download; the negative button has no
						// listener and just closes the dialog.
						download(context, update);
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	private void download(final Context context, Update update) {
		String apkname = update.getApkname();
		if (apkname == null || apkname.equals("")) {
			apkname = "update.apk";
		}
		// The file goes straight into Data.Directory, so a later update with the same apk name
		// uses the same path.
		String target = Data.Directory + "/" + apkname;
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("正在下载新版本...");
		// The user cannot close it; only onSuccess or onFailure dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.show();
		new HttpUtils().download(update.getApkUrl(), target, true, true, new RequestCallBack<File>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// A total that is zero or less (size unknown) leaves the bar unchanged and avoids
				// dividing by zero. With the default maximum of 100 the value is a percentage:
				// 2500 of 10000 bytes gives 25.
				if (total > 0) {
					progressDialog.setProgress((int) (current * 100 / total));
				}
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				progressDialog.dismiss();
				installApk(context, responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				progressDialog.dismiss();
				Toast.makeText(context, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void installApk(Context context, File apk) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// Needed because the context passed in need not be an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(i);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "无法打开安装程序", Toast.LENGTH_SHORT).show();
		}
	}
}
