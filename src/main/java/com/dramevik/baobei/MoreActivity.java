package com.dramevik.baobei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dramevik.baobei.utility.BackToExit;
import com.dramevik.yuandongbaby.R;

/**
 * 更多 (MainActivity tab 5): 我的收藏 and 我的下载.
 */
public class MoreActivity extends Activity {
    private RelativeLayout relat1; //我的收藏
    private RelativeLayout relat2; //我的下载
    private TextView btn_menu;
    private final BackToExit backToExit = new BackToExit();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        findViews();
        setListeners();
    }

    private void findViews() {
        relat1 = (RelativeLayout) findViewById(R.id.more_rela1);
        relat2 = (RelativeLayout) findViewById(R.id.more_rela2);
        btn_menu = (TextView) findViewById(R.id.main_menu);
    }

    private void setListeners() {
        relat1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MoreActivity.this, MyCollectionActivity.class);
                startActivity(i);
            }
        });
        relat2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MoreActivity.this, MyDownloadActivity.class);
                startActivity(i);
            }
        });
        btn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.mainActivity.showMenu();
            }
        });
    }

    @Override
    protected void onResume() {
        StatService.onPageStart(this, "更多");
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatService.onPageEnd(this, "更多");
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToExit.press(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
