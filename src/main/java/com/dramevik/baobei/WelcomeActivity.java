/*
 * Launch screen with two paths chosen by the "first" flag in the "isfirst" preferences. When the
 * flag is unset, a three-page guide is stepped through by leftward flings, and a fling past page 3
 * stores the flag and opens MainActivity. Otherwise it requests a splash image URL and loads it
 * into img_top, while a Runnable posted with a 2000 ms delay opens MainActivity and finishes.
 * onDestroy drops that pending Runnable, so leaving early does not start MainActivity.
 */
package com.dramevik.baobei;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dramevik.baobei.widget.ViewPagerIndicator;
import com.dramevik.yuandongbaby.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity {
    private ImageView img_top, img_bottom;
    private ViewPagerIndicator viewPagerIndicator;
    private SharedPreferences isfirst;
    private GestureDetector gestureDetector; //获得手势对象
    private String url = null;
    private HttpUtils http;
    /**
     * Guide page from 1 to 3; only onFling moves it forward, and there is no backward step.
     */
    private int pageNo = 1; //定义当前是第几页
    private Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_welcome);
         // 获得一个SharedPreferences来检验是否第一次进入
        isfirst = getSharedPreferences("isfirst", MODE_PRIVATE);
        // Defaults to false, so a fresh install takes the guide path.
        boolean b_isfirst=isfirst.getBoolean("first", false);

        img_top=(ImageView) this.findViewById(R.id.welcome_img);
        img_bottom=(ImageView) this.findViewById(R.id.welcome_img_bottom);
        viewPagerIndicator = (ViewPagerIndicator) this.findViewById(R.id.welcome_circlePageIndicator);

        if(b_isfirst==false){  //第一次安装
            this.firstset();
        }else{
        	http = new HttpUtils();
    		String uploadHost="http://admin.example/plus/api/api.php?dopost=appprofile";
    		RequestParams params=new RequestParams();
    		this.uploadMethod(params, uploadHost);
        	
        	img_top.setBackgroundResource(R.drawable.welcome_top);
            // Navigation is timer-driven and does not wait for the image request.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Intent intent =new Intent(WelcomeActivity.this,MainActivity.class);
                    startActivity(intent);
                    WelcomeActivity.this.finish();
                }
            }, 2000);
        }
    }
    @Override
    protected void onDestroy() {
        // A null token removes every pending Runnable and message on this handler, including the
        // delayed navigation.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    private void firstset() {   //第一次进入的初始化
        img_bottom.setVisibility(View.GONE);
        viewPagerIndicator.setVisibility(View.VISIBLE);
        // A count of 3 matches the three guide images welcome_1 to welcome_3.
        viewPagerIndicator.setCount(3);
        viewPagerIndicator.initViews();
        viewPagerIndicator.setCurrentPosition(0);
        //指引页面
        img_top.setBackgroundResource(R.drawable.welcome_1);
        // When the touch listener returns false for the down event, a long-clickable view still
        // takes the gesture in its own onTouchEvent, so later move and up events reach the
        // detector.
        img_top.setLongClickable(true);
        gestureDetector = new GestureDetector(this,onGestureListener );//常用手势事件侦测

        img_top.setOnTouchListener(new View.OnTouchListener() {  //侦听手势拖动
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });

    }
    //GestureDetector 创建了对象后，我们通过 GestureDetector.OnGestureListener 接口给其添加处理手势事件
    //GestureDetector.SimpleOnGestureListener 手势监听实现的写法。
    GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {//快速滑动手势
            boolean result = false;
            // e1 is the start and e2 the end; a start X more than 120 px right of the end is a
            // leftward swipe (500 to 300 gives 200). Other flings are ignored.
            if ((e1.getX() - e2.getX())>120) {   //左拉
                if (pageNo==1) {
                    img_top.setBackgroundResource(R.drawable.welcome_2);
                    pageNo = 2;
                    viewPagerIndicator.setCurrentPosition(1);
                }else if (pageNo==2) {
                    img_top.setBackgroundResource(R.drawable.welcome_3);
                    pageNo = 3;
                    viewPagerIndicator.setCurrentPosition(2);
                }else if (pageNo==3) {
                    // commit writes synchronously before navigating, so the next launch skips the
                    // guide.
                    isfirst.edit().putBoolean("first", true).commit();		//写入是否第一次进入信息
                    Intent intent =new Intent(WelcomeActivity.this,MainActivity.class);
                    startActivity(intent);
                    WelcomeActivity.this.finish();
                }

                // true is returned only for a leftward fling, including on page 3.
                result=true;
            }
            return result;
        }

    };
    public void uploadMethod(RequestParams params, String uploadHost) {
		http.send(HttpRequest.HttpMethod.POST,uploadHost,params,new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
						
				// A parse error or a status other than 1 leaves the welcome_top background set in
				// onCreate.
				try {
					JSONObject jsonObject=new JSONObject(responseInfo.result);
				    int status=jsonObject.getInt("status");
				    if(status==1){
                        url=jsonObject.getString("data");
                        // The URL is set as the view's tag before the view, URL and welcome_top
                        // resource are handed to BaobeiApplication.load.
                        img_top.setTag(url);
                        BaobeiApplication.load(img_top,url,R.drawable.welcome_top);
				    }

				} catch (JSONException e) {
				}
				
			}
			
			// A failure is ignored; the default image stays and the delayed navigation still runs.
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
}
