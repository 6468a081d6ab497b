/*
 * Shows a confirmation dialog whose text is the given title. Confirming sends a local broadcast
 * with a fixed action and an integer "key" chosen from that title, then cancels the dialog.
 * Declining only cancels. Any component that wants the result must register for that action with
 * LocalBroadcastManager on the same context.
 */
package com.dramevik.baobei.xychart;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dramevik.yuandongbaby.R;

public class DelDialog extends Dialog {

	private TextView tv;
	private Button btn_queding;
	private Button btn_quxiao;
	
	private String title;
	private Context c;
	public DelDialog(Context context,String title) {
		super(context);
		this.c = context;
		this.title = title;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the title feature to be requested before content is set, so this call
		// must stay before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.dialog_del);		
		findviews();
		setlisterens();
	}
	private void setlisterens() {
		btn_queding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.example.HighandWigthDialog");
				// Only a title exactly equal to this string sends key 2. Any other title sends key
				// 1, so the caller's title text picks the action.
				if (title.equals("确定要删除全部记录吗?")){
					intent.putExtra("key", 2);
				}else{
					intent.putExtra("key", 1);
				}
				LocalBroadcastManager.getInstance(c).sendBroadcast(intent);
				DelDialog.this.cancel();
			}
		});
		btn_quxiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DelDialog.this.cancel();
			}
		});
	}

	private void findviews() {
		// The title is applied here, after setContentView, because the view only exists once the
		// layout is set.
		tv = (TextView) findViewById(R.id.diadel_title);
		tv.setText(title);
		btn_queding = (Button) findViewById(R.id.diadel_btn_1);
		btn_quxiao = (Button) findViewById(R.id.diadel_btn_2);
	}
}
