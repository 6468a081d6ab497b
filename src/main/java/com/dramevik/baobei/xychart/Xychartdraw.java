/*
 * A transparent SurfaceView layered above its window that writes five band labels in a right-hand
 * column beside a chart. The caller passes drawText the four band lines as fractions of the view
 * height, measured from the bottom. drawText locks the surface, clears it and draws each label
 * just above its line, with the last label placed below the lowest line. Sizes are converted
 * through dip2px, which scales by MainActivity.scale. The SurfaceHolder callbacks are empty, so
 * the surface changes only when drawText is called.
 */
package com.dramevik.baobei.xychart;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dramevik.baobei.MainActivity;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Xychartdraw extends SurfaceView implements SurfaceHolder.Callback{
	/**
	 * Only the two-argument constructor sets this and surfaceHolder. drawText needs both, so only
	 * views built through that constructor can draw.
	 */
	Paint paint=null;
	SurfaceHolder surfaceHolder=null;
	boolean mRunning=false;
	Canvas canvas=null;
	Context context;
	private float drawHigh;
	private float drawWidth;
	
	public Xychartdraw(Context ct) {
		super(ct);
		context=ct;
		this.getHolder().setFormat(PixelFormat.TRANSPARENT);
		}
	public Xychartdraw(Context ct, AttributeSet attrs) {
		super(ct,attrs);
		context=ct;
		this.setFocusable(false);
		this.setFocusableInTouchMode(false);
            surfaceHolder = this.getHolder(); // 取得holder
            surfaceHolder.addCallback(this); // holder加入回调接口
            // On-top z-order together with the TRANSLUCENT format shows the chart beneath wherever
            // the surface is cleared.
            setZOrderOnTop(true);
            this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            canvas=new Canvas();
            paint = new Paint();
            
    		paint.setColor(Color.parseColor("#595959"));
}
	public Xychartdraw(Context ct, AttributeSet attrs, int defStyle) {
		super(ct,attrs,defStyle);
		context=ct;
}

	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
    	Paint p = new Paint();  
    	p.setColor(Color.BLACK);
        p.setAlpha(255); // 设置画笔透明度  
        p.setTextSize(30);
	}
    public void drawText(float high2,float high1,float high_1,float high_2){
        paint.setTextSize(dip2px(14));
		paint.setTypeface(Typeface.MONOSPACE);
		// A SurfaceView's onDraw never runs, so the size is read here. The right 30dp is left
		// free for the labels.
		drawHigh=this.getHeight();
		drawWidth=this.getWidth()- dip2px(30);
    	//绘画刷新
        synchronized (surfaceHolder) {  
            // Locking inside the holder's monitor keeps concurrent drawText calls from
            // interleaving lock and post.
            canvas = surfaceHolder.lockCanvas();  
            // No surface yet (or any more): nothing to draw on.
            if (canvas == null) return;
            // CLEAR wipes the previous labels. Without it, labels from earlier calls would stay
            // visible.
            canvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);  
			// The text baseline is height × (1 − fraction) − 3dp. For example, with height 1000px,
			// scale 2 and high2 0.8, the baseline is at 200 − 6 = 194.
			canvas.drawText(" 高",drawWidth,(float) (drawHigh*(1.0-high2)-dip2px(3)),paint);
			canvas.drawText("偏高",drawWidth,(float) (drawHigh*(1.0-high1)-dip2px(3)),paint);
			canvas.drawText("正常",drawWidth,(float) (drawHigh*(1.0-high_1)-dip2px(3)),paint);
			canvas.drawText("偏低",drawWidth,(float) (drawHigh*(1.0-high_2)-dip2px(3)),paint);
			// " 低" has no line beneath it, so it is placed 37dp below the high_2 line, under the
			// lowest band.
			canvas.drawText(" 低",drawWidth,(float) (drawHigh*(1.0-high_2)+dip2px(37)),paint);
            surfaceHolder.unlockCanvasAndPost(canvas);  
        }  
    }
	/**
	 * Adding 0.5 rounds half up for positive values. For example, scale 1.5 and 14dp give 21 + 0.5
	 * = 21.5, which the int cast truncates to 21.
	 */
	public static int dip2px(float dpValue) {  
        return (int) (MainActivity.scale * dpValue + 0.5f);  
    }
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
       
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}
	
	 
}
