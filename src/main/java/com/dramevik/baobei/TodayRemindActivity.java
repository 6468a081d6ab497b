/*
 * Shows the stored reminders loaded through todayremindBean. An empty-state layout appears when
 * there are none, and a confirmation dialog deletes one reminder and cancels its alarm. The list
 * is loaded only in onCreate (setAdapter), not in onResume. After a deletion the list is re-read
 * from the database and pushed into the adapter. Reminders added through TodayRemindAddActivity
 * appear only when onCreate runs again.
 */
package com.dramevik.baobei;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.dramevik.baobei.adapter.TodayRemindAdapter;
import com.dramevik.baobei.dao.DBHelper;
import com.dramevik.baobei.dao.TodayRemindDao;
import com.dramevik.baobei.dao.todayremindBean;
import com.dramevik.baobei.receiver.AlarmReceiver;
import com.dramevik.yuandongbaby.R;

import java.util.List;

public class TodayRemindActivity extends Activity {
    private Button btn_back, btn_add;
    private RelativeLayout relative;
    private ListView listview;
    private DBHelper db;
    private todayremindBean tb;
    /**
     * Mirrors the adapter's data, so a clicked position indexes it directly to find the row's
     * database id.
     */
    private List<TodayRemindDao> list;
    private TodayRemindAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_todayremind);
        this.findViews();
        this.setAdapter();
        this.setListeners();
    }

    private void setAdapter() {
        db = new DBHelper(this);
        tb = new todayremindBean();

        list = tb.findAllDiary(db);
        // relative is the empty-state layout; it is hidden when at least one reminder exists and
        // otherwise keeps its layout visibility.
        if (list.size() > 0) {
            relative.setVisibility(View.GONE);
        }
        adapter = new TodayRemindAdapter(this, list);
        listview.setAdapter(adapter);
        listview.setDivider(null);                 //去掉listview的分割线
    }

    private void setListeners() {
        //点击取消提醒
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Item 0 ("取消") only dismisses the dialog; item 1 ("确定") deletes the reminder.
                new AlertDialog.Builder(TodayRemindActivity.this).setTitle("您要取消该体醒吗？").setItems(new String[]{"取消", "确定"},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    dialog.dismiss();
                                } else if (which == 1) {
                                    // The database id is also the request code the add screen used
                                    // for the alarm's PendingIntent, so it identifies the alarm to
                                    // cancel.
                                    int id = list.get(position).getId();
                                    tb.removeOneToadyRemind(db, id);
                                    //取消该事件的定时提醒
                                    AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                                    // To cancel, the intent must match the scheduled one in
                                    // component, action and request code; extras play no part in
                                    // that match, so none are added here.
                                    Intent alarmintent = new Intent(TodayRemindActivity.this, AlarmReceiver.class);
                                    alarmintent.setAction("com.dramevik.alarm");
                                    PendingIntent sender1 = PendingIntent.getBroadcast(TodayRemindActivity.this, id, alarmintent, PendingIntent.FLAG_UPDATE_CURRENT);
                                    alarm.cancel(sender1);

                                    // Re-reading from the database rather than removing by
                                    // position keeps the list and the ids in step with what is
                                    // stored.
                                    list = tb.findAllDiary(db);
                                    adapter.setList(list);
                                    adapter.notifyDataSetChanged();
                                    relative.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                                }
                            }
                        }).show();
            }
        });
        //返回
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //添加
        btn_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(TodayRemindActivity.this, TodayRemindAddActivity.class);
                startActivity(i);
            }
        });
    }

    private void findViews() {
        btn_back = (Button) this.findViewById(R.id.title_back);
        btn_add = (Button) this.findViewById(R.id.title_right);

        relative = (RelativeLayout) this.findViewById(R.id.todayremind_relat);
        listview = (ListView) this.findViewById(R.id.todayremind_listview);
    }

    @Override
    protected void onResume() {
        // The page label opened here must match the one closed in onPause for the page time to be
        // tracked.
        StatService.onPageStart(this, "今日提醒事件");
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatService.onPageEnd(this, "今日提醒事件");
        super.onPause();

    }
}
