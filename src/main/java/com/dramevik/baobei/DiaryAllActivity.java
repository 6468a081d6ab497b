/*
 * Shows everything recorded for the date passed in the "date" extra: height and weight, diary text
 * and scaled-down thumbnails of the attached images. onCreate binds the views, then firstSet loads
 * one DiaryAllOnedayDao through recordBean and fills whichever sections are flagged present, then
 * the back button is wired. addFilePath turns stored image names into bitmaps for
 * DiaryGridAdapter. Tapping a thumbnail opens DiaryImageDialog with the same name array and the
 * tapped position.
 */
package com.dramevik.baobei;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.dramevik.baobei.adapter.DiaryGridAdapter;
import com.dramevik.baobei.dao.DBHelper;
import com.dramevik.baobei.dao.DiaryAllOnedayDao;
import com.dramevik.baobei.dao.recordBean;
import com.dramevik.baobei.diary.DiaryImageDialog;
import com.dramevik.baobei.utility.Data;
import com.dramevik.yuandongbaby.R;

import java.util.ArrayList;

public class DiaryAllActivity extends Activity {
	private TextView tv_hight,tv_weight,tv_text;
	private GridView gridview;
	private Button btn_back;

	private DBHelper db=null;
	private recordBean rb=null;

	private String s_date;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diaryall);
		// s_date is null when the launching intent has no "date" extra, and it is passed to the
		// lookup as is.
		s_date=getIntent().getStringExtra("date");
		findViews();
		firstSet();
		setListeners();
	}
	private void setListeners() {
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void firstSet() {
		// db and rb are created together, so rb is set whenever db is.
		if(db==null){
			db=new DBHelper(DiaryAllActivity.this);
			rb=new recordBean();
		}
		final DiaryAllOnedayDao dao=rb.findOneDayAllDiary(db, s_date);

		if(dao!=null && dao.getIshw()==1){
			// The stored value has the form "height,weight", so "72,9.5" gives hw[0]="72" and
			// hw[1]="9.5".
			String[] hw=dao.getHw().split(",");
			tv_hight.setText(hw[0]);
			tv_weight.setText(hw[1]);
		}

		if(dao!=null && dao.getIsdiary()==1){
			tv_text.setText(dao.getDiatext());
			// Diapath holds comma-separated image names with no directory or extension. An empty
			// value splits to a single "" element, which the next test uses to hide the grid.
			final String[] img_path = dao.getDiapath().split(",");
			if(img_path[0].equals("")){
				gridview.setVisibility(View.GONE);
			}else{
				ArrayList<Bitmap> pathList=addFilePath(img_path);
				gridview.setVisibility(View.VISIBLE);
				DiaryGridAdapter adapter = new DiaryGridAdapter(DiaryAllActivity.this, pathList);
				gridview.setAdapter(adapter);
				gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
				gridview.setOnItemClickListener(new OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The dialog gets the raw names, not the bitmaps; position lines up
						// because addFilePath keeps the name order.
						DiaryImageDialog dialog=new DiaryImageDialog(DiaryAllActivity.this,img_path,position);
						dialog.show();
						dialog.setCanceledOnTouchOutside(true); 
					}
				});
			}
		}
	}
	/**
	 * Builds one bitmap per name, in input order, from Data.DiaryDirectory/name.jpg.
	 */
	private ArrayList<Bitmap> addFilePath(String[] img_path) {
		ArrayList<Bitmap> pathList=new ArrayList<Bitmap>();
		int dp=MainActivity.dip2px(100);
		
		// read only the bounds first to pick a sample size near 100dp
		Options options=new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		for(int i=0;i<img_path.length;i++){
			String img_one_path=Data.DiaryDirectory+"/"+img_path[i]+".jpg";
			BitmapFactory.decodeFile(img_one_path,options);

			int width=options.outWidth;
			int height=options.outHeight;

			// Rounding up keeps the decoded size at or below dp. For example, with dp=300 px and a
			// 1200x900 image, wratio=4 and hratio=3, so scale=4 and the decode is about 300x225.
			int wratio=(int)Math.ceil(width/(float)dp);
			int hratio=(int)Math.ceil(height/(float)dp);

			// Scale stays 1 when both sides already fit within dp, so such images decode at full
			// size.
			int scale=1;
			if(hratio>1 || wratio>1){
				if(hratio>wratio){
					scale=hratio;
				}else{
					scale=wratio;
				}
			}
			// A fresh Options is used because options keeps inJustDecodeBounds set for the next
			// loop pass; reusing it would return no pixels.
			Options o2=new BitmapFactory.Options();
			o2.inSampleSize=scale;
			
			
			o2.inJustDecodeBounds=false;
			Bitmap newbitmap= BitmapFactory.decodeFile(img_one_path,o2);
			pathList.add(newbitmap);
		}
		return pathList;
	}
	private void findViews() {
		btn_back=(Button)findViewById(R.id.title_back);
		tv_hight=(TextView)findViewById(R.id.diahw_rela1_edit);
		tv_weight=(TextView)findViewById(R.id.diahw_rela2_edit);
		gridview = (GridView) findViewById(R.id.diarec_gridview);
		tv_text=(TextView)findViewById(R.id.diarec_tv);
		// This lets long diary text scroll inside the TextView.
		tv_text.setMovementMethod(ScrollingMovementMethod.getInstance()); 
	}
}
