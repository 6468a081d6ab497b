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
import com.dramevik.baobei.vaccine.VaccineActivity;
import com.dramevik.baobei.xychart.XychartActivity;
import com.dramevik.yuandongbaby.R;

/**
 * 工具箱 (MainActivity tab 3): 疫苗接种 and 成长曲线.
 */
public class BoxActivity extends Activity {
    private RelativeLayout relat1; //疫苗接种
    private RelativeLayout relat2; //成长曲线
    private TextView btn_menu;
    private final BackToExit backToExit = new BackToExit();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_box);
        findViews();
        setListeners();
    }

    private void findViews() {
        relat1 = (RelativeLayout) findViewById(R.id.box_rela1);
        relat2 = (RelativeLayout) findViewById(R.id.box_rela2);
        btn_menu = (TextView) findViewById(R.id.main_menu);
    }

    private void setListeners() {
        relat1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(BoxActivity.this, VaccineActivity.class);
                startActivity(i);
            }
        });
        relat2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(BoxActivity.this, XychartActivity.class);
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
        StatService.onPageStart(this, "工具箱");
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatService.onPageEnd(this, "工具箱");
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
