/*
 * Settings screen that opens the personal centre, feedback, update check, about and "more" pages,
 * and checks for a newer app version in the background. onCreate binds the views, attaches the
 * listeners and then fires the version POST. The response fills the apk fields and sets isupdate,
 * which the update row reads on click, so a click before the response arrives shows the "already
 * latest" toast. Every created instance joins the static activityList, so two back presses within
 * two seconds finish all of them. isExit is static and a Timer task clears it.
 */
package com.dramevik.baobei;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dramevik.baobei.personcenter.CheckupdateActivity;
import com.dramevik.baobei.personcenter.LoginActivity;
import com.dramevik.yuandongbaby.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity {
    private RelativeLayout relat1; //个人中心
    private RelativeLayout relat2; //评价建议
    private RelativeLayout relat3; //检查新版本
    private RelativeLayout relat4; //关于我们
    private RelativeLayout relat5; //更多精彩
    /**
     * Static and shared by every instance: onCreate adds this and onDestroy removes it. The
     * double-back handler finishes every non-null entry still in it.
     */
    public static List<Activity> activityList = new ArrayList<Activity>();
    private TextView btn_menu;
    private HttpUtils http;
    /**
     * Filled only by a successful version response with status 1 and null otherwise; all but
     * vercode are forwarded as extras to CheckupdateActivity.
     */
    private String appname, apkname, apkurl, vercode, verdescription;
    /**
     * Becomes true only when the server's verCode is greater than the installed versionCode;
     * nothing resets it for the life of this instance.
     */
    private boolean isupdate = false;

    /**
     * Update indicator, made visible only when a newer version is found; otherwise it keeps the
     * visibility set in the layout.
     */
    private ImageView img_ganth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_setting);
        activityList.add(this);
        this.findViews();
        this.setListeners();
        // Runs after findViews because the response callback touches img_ganth.
        this.getjson();
    }

    private void getjson() {
        http = new HttpUtils();
        // The endpoint is chosen by the query string, so the request carries empty params.
        String uploadHost = "http://admin.example/plus/api/api.php?dopost=appversion";
        RequestParams params = new RequestParams();
        this.uploadMethod(params, uploadHost);
    }

    /**
     * 请求最新版本信息
     *
     * @param params
     * @param uploadHost
     */
    public void uploadMethod(RequestParams params, String uploadHost) {
        http.send(HttpRequest.HttpMethod.POST, uploadHost, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // Any status other than 1 leaves the fields and isupdate as they were.
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        JSONObject jsonobject = jsonObject.getJSONObject("data");
                        appname = jsonobject.getString("appname");
                        apkname = jsonobject.getString("apkname");
                        apkurl = jsonobject.getString("apkurl");
                        vercode = jsonobject.getString("verCode");
                        verdescription = jsonobject.getString("verdescription");
                        // Example: verCode "12" against installed versionCode 11 sets isupdate and
                        // shows the indicator; "11" against 11 changes nothing.
                        int code = Integer.parseInt(vercode);
                        if (code > getPackageManager().getPackageInfo(getPackageName(), 0).versionCode) {
                            isupdate = true;
                            img_ganth.setVisibility(View.VISIBLE);
                        }

                    }
                } catch (JSONException | PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

            }

            // A network failure is ignored, so isupdate stays false and the update row shows the
            // toast.
            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops this instance from the shared list and cancels its own Timer, so a pending reset
        // task no longer runs once the screen is gone.
        activityList.remove(this);
        tExit.cancel();
        super.onDestroy();
    }

    private void setListeners() {
        relat1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Login state comes from the "logmes" preferences; with no stored "islog" value
                // the default false opens LoginActivity.
                SharedPreferences set = getSharedPreferences("logmes", MODE_PRIVATE);
                Boolean islog = set.getBoolean("islog", false);
                if (islog == false) {//未登录
                    Intent i = new Intent(SettingActivity.this, LoginActivity.class);
                    startActivity(i);
                } else {                      //已登录
                    Intent i = new Intent(SettingActivity.this, PersonCenterActivity.class);
                    startActivity(i);
                }
            }
        });
        relat2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(SettingActivity.this, EvaluationsuggestionActivity.class);
                startActivity(i);
            }
        });
        relat3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 检查更新的地方
                if (isupdate == false) {
                    // Also shown while the version request is still pending or after it failed,
                    // since isupdate is still false then.
                    Toast.makeText(SettingActivity.this, "目前是最新版本!", Toast.LENGTH_SHORT).show();
                } else {
                    Intent i = new Intent(SettingActivity.this, CheckupdateActivity.class);
                    i.putExtra("appname", appname);
                    i.putExtra("apkname", apkname);
                    i.putExtra("apkurl", apkurl);
                    i.putExtra("verdescription", verdescription);
                    startActivity(i);
                }

            }
        });
        relat4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(SettingActivity.this, AboutActivity.class);
                startActivity(i);

            }
        });
        relat5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(SettingActivity.this, MorewonderfulActivity.class);
                startActivity(i);
            }
        });
        btn_menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Calls showMenu on the instance held in the static MainActivity.mainActivity.
                MainActivity.mainActivity.showMenu();
            }
        });
    }

    private void findViews() {
        relat1 = (RelativeLayout) this.findViewById(R.id.setting_rela1);
        relat2 = (RelativeLayout) this.findViewById(R.id.setting_rela2);
        relat3 = (RelativeLayout) this.findViewById(R.id.setting_rela3);
        relat4 = (RelativeLayout) this.findViewById(R.id.setting_rela4);
        relat5 = (RelativeLayout) this.findViewById(R.id.setting_rela5);

        btn_menu = (TextView) this.findViewById(R.id.main_menu);

        img_ganth = (ImageView) this.findViewById(R.id.setting_update_4);
    }

    /**
     * Static, so the first-press state is shared by all SettingActivity instances.
     */
    private static Boolean isExit = false;
    /**
     * One Timer per instance; it schedules the 2000 ms reset and is cancelled in onDestroy.
     */
    Timer tExit = new Timer();
    //退出标志复位
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            isExit = false;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: the first back press sets isExit, shows the hint and schedules a reset in 2000
        // ms. A second press inside that window finishes every listed activity. After the window,
        // a press counts as a first press again.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            if (isExit == false) {
                isExit = true;
                Toast.makeText(this, "再按一次后退键退出应用程序", Toast.LENGTH_SHORT).show();
                // A TimerTask can be scheduled only once, so each first press builds a fresh task.
                task = null;
                task = new TimerTask() {

                    @Override
                    public void run() {
                        isExit = false;
                    }
                };
                tExit.schedule(task, 2000);
            } else {           //直接退出，活着的都关闭
                // finish() does not remove entries at once, because onDestroy runs later, so the
                // list stays stable while this index loop runs.
                for (int i = 0; i < activityList.size(); i++) {
                    if (null != activityList.get(i)) {
                        activityList.get(i).finish();
                    }
                }
            }
        // Back is always consumed, so the default back action never closes this screen; other keys
        // go to the superclass.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
