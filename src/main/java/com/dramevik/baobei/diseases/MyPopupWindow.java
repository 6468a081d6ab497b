/*
 * Builds a drop-down menu popup from the popup_window layout with six rows, and each row leads
 * back to MainActivity. A tap starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP and an int extra
 * popno, which is -1 for the first row and 2 to 6 for the others. The caller shows and dismisses
 * the returned window.
 */
package com.dramevik.baobei.diseases;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dramevik.baobei.MainActivity;
import com.dramevik.yuandongbaby.R;

public class MyPopupWindow {

	private PopupWindow popupwindow;
	/**
	 * The listeners read this field, not the argument. If getPopupWindow is called again with
	 * another context, the rows of the earlier window start activities from the new context.
	 */
	private Context context;
	
	public PopupWindow getPopupWindow(final Context context) {
		this.context = context;
		//获取自定义布局popup_window的视图
		LayoutInflater lif = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout menuView = (LinearLayout)lif.inflate(R.layout.popup_window, null);
		//创建PopupWindow实例，宽度和高度均为WRAP_CONTENT
		popupwindow = new PopupWindow(menuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupwindow.setTouchable(true);
		// Since the window is not focusable and does not take outside touches, a touch elsewhere
		// does not close it, and the caller has to call dismiss.
		popupwindow.setFocusable(false);
		popupwindow.setOutsideTouchable(false);
		// The BitmapDrawable is built with no bitmap, so it gives the window an empty background.
		popupwindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
		
		popupwindow.setAnimationStyle(R.style.AnimationPreview);
		//控件处理
		LinearLayout lin1 = (LinearLayout)menuView.findViewById(R.id.popwin_lin1);
		LinearLayout lin2 = (LinearLayout)menuView.findViewById(R.id.popwin_lin2);
		LinearLayout lin3 = (LinearLayout)menuView.findViewById(R.id.popwin_lin3);
		LinearLayout lin4 = (LinearLayout)menuView.findViewById(R.id.popwin_lin4);
		LinearLayout lin5 = (LinearLayout)menuView.findViewById(R.id.popwin_lin5);
		LinearLayout lin6 = (LinearLayout)menuView.findViewById(R.id.popwin_lin6);
		
		lin1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MyPopupWindow.this.context, MainActivity.class);
				// CLEAR_TOP finishes the activities above an existing MainActivity in the task,
				// such as the screen that opened this popup.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// -1 marks the first row; each other row sends its own row number.
				i.putExtra("popno", -1);
				MyPopupWindow.this.context.startActivity(i);
			}
		});
		lin2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MyPopupWindow.this.context, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("popno", 2);
				MyPopupWindow.this.context.startActivity(i);
			}
		});
		lin3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MyPopupWindow.this.context, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("popno", 3);
				MyPopupWindow.this.context.startActivity(i);
			}
		});
		lin4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MyPopupWindow.this.context, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("popno", 4);
				MyPopupWindow.this.context.startActivity(i);
			}
		});
		lin5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MyPopupWindow.this.context, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("popno", 5);
				MyPopupWindow.this.context.startActivity(i);
			}
		});
		lin6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MyPopupWindow.this.context, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("popno", 6);
				MyPopupWindow.this.context.startActivity(i);
			}
		});
		
		return popupwindow;	
	}

}
