/*
 * Drives one floating button that toggles playback of PlayerService.mediaPlayer. Building a panel
 * creates the static FloatView once, makes this panel its click listener and shows it. Each panel
 * keeps its own toggleState, and clicks change it only when the player is really in the expected
 * state. simulateKey sends a key event from a background thread.
 */
package com.dramevik.baobei.floatview;

import android.app.Instrumentation;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.dramevik.baobei.media.PlayerService;
import com.dramevik.yuandongbaby.R;

/**
 * 悬浮按钮类
 */
public class operatePanel extends View implements View.OnClickListener {
  private boolean mshowBM = false;
  /**
   * Static, so all panels share one FloatView, built with the application's context (it outlives
   * the first panel's activity). Each new panel takes over its click listener.
   */
  static FloatView fv ;
  
  private Context mContext;
  
  public operatePanel(Context context) {
    super(context);
    mContext = context;
    initView();
  }

  public operatePanel(Context context, AttributeSet aSet) {
    super(context, aSet);
    mContext = context;
    initView();
  }
  
  // 初始化画面
  private void initView() {
    if(fv==null)
    {
    	fv = new FloatView(mContext.getApplicationContext());
    }
    
    // This runs on every construction, so the most recently built panel gets the clicks, and only
    // that panel's toggleState changes.
    fv.setOnClickListener(this);

    if(fv != null){
    	fv.show();
    }

  }

/**
 * When 0, the next click tries to pause; when 1, it tries to resume. This belongs to each
 * instance, unlike fv, which all panels share.
 */
int toggleState = 0;
  /**
   * 点击切换播放/暂停
   * 
   * @param v 点击按钮view
   */
  @Override
  public void onClick(View v) {
	  if(toggleState==0)
	  {
		  // If the player is null or already paused, the click does nothing and toggleState stays
		  // 0.
		  if(PlayerService.mediaPlayer!=null&&PlayerService.mediaPlayer.isPlaying())
		  {
			  fv.setImageResource(R.drawable.vadio_off);
			  PlayerService.mediaPlayer.pause();
			  toggleState =1;
	      }
	  }
	  else
	  {
		  // Resumes only a player that exists and is not playing; otherwise the state stays 1.
		  if(PlayerService.mediaPlayer!=null&&!PlayerService.mediaPlayer.isPlaying())
		  {
			  fv.setImageResource(R.drawable.vadio_in);
			  PlayerService.mediaPlayer.start();
			  toggleState =0;
		  }
	  }
  }
  
  public void show() {
      if (fv != null) {
          fv.show();
      }
      // Resets to the playing icon and state 0 whatever the player is doing, so the next click
      // tries to pause.
      fv.setImageResource(R.drawable.vadio_in);
      toggleState= 0;
  }
  
  public void hide() {
      if (fv != null) {
          fv.hide();
      }
  }
  
  /**
   * 模拟按键
   * @param KeyCode 按键code
   */
  public void simulateKey(final int  KeyCode) {
    
    // Instrumentation's synchronous key injection may not run on the main application thread, so
    // it runs on a new thread. Failures there are only logged.
    new Thread() {
      @Override
      public void run() {
        try {
          //使用Instrumentation模拟按键
          Instrumentation inst = new Instrumentation();
          inst.sendKeyDownUpSync(KeyCode);
        } catch (Exception e) {
          Log.d("lq", "sendKeyDownUpSync Exception:" + e.toString());
          Log.e("Exception when sendKeyDownUpSync", e.toString());
        }
      }
    }.start();
  }
  
}
