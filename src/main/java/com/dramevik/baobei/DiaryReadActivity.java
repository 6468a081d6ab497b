/*
 * Pages through diary entries with horizontal flings, one entry per page, and can delete the entry
 * shown. firstSet loads the list through recordBean.findAllDiaryList and builds the page at the
 * static point; -1 gives an empty page. ChangeView inflates lin_diaryread and fills the date, text
 * and thumbnails. pullNextMonth and pullPerMonth move point by one within the list bounds, add the
 * new page beside the current one, animate, then remove the old page, so the flipper keeps a
 * single child. Touches on the grid and the text go to gestureDetector, whose listener maps flings
 * to those moves.
 */
package com.dramevik.baobei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.mobstat.StatService;
import com.dramevik.baobei.adapter.DiaryGridAdapter;
import com.dramevik.baobei.dao.DBHelper;
import com.dramevik.baobei.dao.DiaryDao;
import com.dramevik.baobei.dao.recordBean;
import com.dramevik.baobei.diary.DiaryImageDialog;
import com.dramevik.baobei.utility.Data;
import com.dramevik.yuandongbaby.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DiaryReadActivity extends Activity {
	private Button title_back;  
	private TextView text_cal;


	private DBHelper db=null;
	private recordBean rb=null;

	private ViewFlipper flipper = null;
	public static final File FILE_PIC_SCREENSHOT = new File(Data.DiaryDirectory);

	private String s_date;
	private List<DiaryDao> list=null;
	/**
	 * Index into list of the entry on screen, with -1 meaning none. Because it is static, its
	 * value comes from outside this instance and persists after finish.
	 */
	public static int point=-1;

	private GestureDetector gestureDetector;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diaryread);
		s_date=getIntent().getStringExtra("date");
		// onGestureListener is a field initialised at construction, so it already exists here. The
		// detector must exist before the touch listeners attached in ChangeView fire.
		this.gestureDetector =new GestureDetector(DiaryReadActivity.this,onGestureListener);

		findViews();
		firstSet();
		setListener();
	}
	private void setListener() {
		text_cal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ChangeView overwrites s_date with the shown entry's date, so this deletes the
				// page on screen rather than the launch date, unless point was -1.
				rb.removeOneDate(db, s_date);
				Intent intent=new Intent("com.example.diary");
				intent.putExtra("name", "diary");
				sendBroadcast(intent);
				finish();
			}
		});
		title_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void firstSet() {
		if(db==null){
			db=new DBHelper(DiaryReadActivity.this);
			rb=new recordBean();
		}
		// The list is fetched once with the launch date; later pages only index into it through
		// point.
		list=rb.findAllDiaryList(db,s_date);
		ChangeView(point,true);
	}
	private void ChangeView(int thispoint,boolean isfirst){
		LayoutInflater layout_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = layout_inflater.inflate(R.layout.lin_diaryread, null);
		final GridView gridview=(GridView)layout.findViewById(R.id.diarec_gridview);
		TextView tv_date=(TextView)layout.findViewById(R.id.diarec_date);
		TextView tv_text=(TextView)layout.findViewById(R.id.diarec_tv);

		// With -1 the page is inflated and added but left blank.
		if(thispoint!=-1){
			s_date=list.get(thispoint).getDate();
			// The date needs three dash-separated parts, so "Y-M-D" becomes "Y年M月D日"; with fewer
			// parts, date[2] is out of range.
			String[] date=s_date.split("-");
			String text_date=date[0]+"年"+date[1]+"月"+date[2]+"日";
			tv_date.setText(text_date);

			String text=list.get(thispoint).getDiatext();
			tv_text.setText(text);

			// An empty Diapath splits to a single "" element, which hides the grid.
			final String[] img_path = list.get(thispoint).getDiapath().split(",");
			if(img_path[0].equals("")){
				gridview.setVisibility(View.GONE);
			}else{
				ArrayList<Bitmap> pathList=addFilePath(img_path);
				gridview.setVisibility(View.VISIBLE);
				DiaryGridAdapter adapter = new DiaryGridAdapter(DiaryReadActivity.this, pathList);
				gridview.setAdapter(adapter);
				gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
				gridview.setOnItemClickListener(new OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						DiaryImageDialog dialog=new DiaryImageDialog(DiaryReadActivity.this,img_path,position);
						dialog.show();
						dialog.setCanceledOnTouchOutside(true); 
					}
				});
			}
			tv_text.setLongClickable(true);

			// The grid and the text hand their touches to the detector so a fling over them still
			// turns the page. The return value reports whether the detector consumed the event.
			gridview.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return  gestureDetector.onTouchEvent(event);
				}
			});
			tv_text.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return  gestureDetector.onTouchEvent(event);
				}
			});
		}

		// The first page is appended, so it lands at 0 and is shown. Later pages go in at 1, next to
		// the current page, which is then removed so the flipper holds one view.
		if(isfirst){
			flipper.addView(layout);
		}else{
			flipper.addView(layout,1);
		}
	}
	/**
	 * Same sampling as in DiaryAllActivity: bounds are read first, and the larger side ratio to
	 * 100dp, rounded up, becomes inSampleSize.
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

			// For example, with dp=300 px and a 900x1500 image, wratio=3 and hratio=5, so scale=5.
			int wratio=(int)Math.ceil(width/(float)dp);
			int hratio=(int)Math.ceil(height/(float)dp);

			int scale=1;
			if(hratio>1 || wratio>1){
				if(hratio>wratio){
					scale=hratio;
				}else{
					scale=wratio;
				}
			}
			// A separate Options is needed because options stays bounds-only for the next name.
			Options o2=new BitmapFactory.Options();
			o2.inSampleSize=scale;
			
			o2.inJustDecodeBounds=false;
			Bitmap newbitmap= BitmapFactory.decodeFile(img_one_path,o2);
			pathList.add(newbitmap);
		}
		return pathList;
	}

	GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean result = false;
			// Only the horizontal distance between the down and up events counts; velocity is
			// ignored. For example, 400 to 250 is 150 > 120 and goes to the next entry, while 250
			// to 400 is -150 and goes back.
			if ((e1.getX() - e2.getX()) > 120) {
				// 向左滑动
				pullNextMonth();
				result = true;
			} else if ((e1.getX() - e2.getX()) < -120) {
				// 向右滑动
				pullPerMonth();
				result = true;
			}
			return result;
		}
	};
	private void pullNextMonth(){
		// At the last entry a fling does nothing. From -1 with a non-empty list, this moves to
		// entry 0.
		if(point+1<list.size()){
			point++;
			ChangeView(point,false);
			flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
			// The new page sits at index 1, so showNext reaches it and removing index 0 leaves it
			// alone at 0.
			flipper.showNext();
			flipper.removeViewAt(0);
		}
	}
	private void pullPerMonth(){
		if(point-1>=0){
			point--;
			ChangeView(point,false);
			flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
			// With two children, showPrevious from index 0 wraps to index 1, the new page, and the
			// old page at 0 is then removed.
			flipper.showPrevious();
			flipper.removeViewAt(0);
		}
	}
	private void findViews() {
		title_back=(Button)findViewById(R.id.title_back);
		text_cal=(TextView)findViewById(R.id.title_right);
		flipper = (ViewFlipper) findViewById(R.id.calendar_flipper);
		// Clears any children from the layout so the first page added by ChangeView lands at index
		// 0.
		flipper.removeAllViews();
	}
	@Override
	protected void onResume() {
		// The page name must match the one in onPageEnd so StatService pairs the two calls.
		StatService.onPageStart(this, "查看日记");
		super.onResume();
	}
	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "查看日记");
		super.onPause();
	}
}
