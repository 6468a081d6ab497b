package com.dramevik.baobei.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 自定义列表项内容，包括该自定义项的logo、按钮文字和监听器。
 */
public class CustomerLogo {
	// logo图片
	public Bitmap logo;

	// logo下的文字
	public String label;

	// 点击该项时执行的监听器
	public View.OnClickListener listener;
}
