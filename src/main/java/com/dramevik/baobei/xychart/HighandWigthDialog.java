/*
 * Dialog that reads a height and a weight and sends them as a local broadcast on the
 * "com.example.HighandWigthDialog" action. It puts no "key" extra, so DevelopmentrecordActivity's
 * receiver treats the broadcast as a new record. Both buttons close the dialog; the confirm button
 * does so only after both fields pass the empty check.
 */
package com.dramevik.baobei.xychart;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dramevik.yuandongbaby.R;

/**
 * 发育记录，录入身高、体重时弹出的自定义dialog
 */
public class HighandWigthDialog extends Dialog{
	
	private Button btn_queding,btn_quxiao;
	private EditText edit_high,edit_wight;
	/**
	 * The context given at construction, used for the toast and for LocalBroadcastManager.
	 */
	private Context c;

	public HighandWigthDialog(Context context) {
		super(context);
		c=context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_highwight);

		findviews();
		setlisterens();
		
	}
	private void setlisterens() {
		
		btn_queding.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {
				String high=edit_high.getText().toString();
				String wight=edit_wight.getText().toString();
				// Only empty fields are rejected; the dialog stays open and shows a toast.
				if(high.equals("")||high==null||wight.equals("")||wight==null){
					Toast.makeText(c.getApplicationContext(),
							"请输入身高或体重",Toast.LENGTH_SHORT).show();
				}else{
					Intent intent=new Intent("com.example.HighandWigthDialog");
					intent.putExtra("high", high);
					intent.putExtra("weight", wight);
					LocalBroadcastManager.getInstance(c).sendBroadcast(intent);
					
					// Cancels only after the broadcast has been sent. The receiver handles it on
					// its own, whether or not the dialog is still showing.
					HighandWigthDialog.this.cancel();
				}
			}
		});
		btn_quxiao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HighandWigthDialog.this.cancel();
			}
		});
		
	}
	private void findviews() {
		btn_queding=(Button) findViewById(R.id.diahw_btn_1);
		btn_quxiao=(Button) findViewById(R.id.diahw_btn_2);
		edit_high=(EditText) findViewById(R.id.diahw_edit_1);
		edit_wight=(EditText) findViewById(R.id.diahw_edit_2);
	}
}
