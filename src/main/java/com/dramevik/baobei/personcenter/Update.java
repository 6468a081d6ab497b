/*
 * Holds what is known about a newer app version. UpdateManager reads the app and version names for
 * its question, the apk name for the download file and the apk url as the download source.
 */
package com.dramevik.baobei.personcenter;

/**
 * A newer version of the app: names, download url and version, as CheckupdateActivity fills it.
 */
public class Update {
	private String appname;
	/**
	 * File name for the download; null or "" makes UpdateManager use update.apk.
	 */
	private String apkname;
	private String apkUrl;
	private int verCode;
	private String verName;

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getApkname() {
		return apkname;
	}

	public void setApkname(String apkname) {
		this.apkname = apkname;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public int getVerCode() {
		return verCode;
	}

	public void setVerCode(int verCode) {
		this.verCode = verCode;
	}

	public String getVerName() {
		return verName;
	}

	public void setVerName(String verName) {
		this.verName = verName;
	}
}
