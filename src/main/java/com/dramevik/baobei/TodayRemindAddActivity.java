/*
 * Form for a new reminder: a date picker fills tv1 as yyyy-MM-dd, a time picker fills tv2 as H:mm,
 * and edit holds the reminder text. Saving checks that all three are filled and that the chosen
 * minute lies after the current minute. It then stores the row, reads back the newest id, and
 * schedules a wake-up alarm to AlarmReceiver using that id as the request code. Finally it returns
 * to TodayRemindActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.dramevik.baobei;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.dramevik.baobei.dao.DBHelper;
import com.dramevik.baobei.dao.todayremindBean;
import com.dramevik.baobei.receiver.AlarmReceiver;
import com.dramevik.yuandongbaby.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TodayRemindAddActivity extends Activity {
    private Button btn_back, btn_set;
    private LinearLayout lin1, lin2;
    private TextView tv1, tv2;
    private EditText edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_todayremindadd);
        this.findViews();
        this.setListeners();
    }

    private void setListeners() {
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TodayRemindAddActivity.this.finish();
            }
        });
        lin2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Calendar can = Calendar.getInstance();
                // The dialog opens at the current hour and minute in 24-hour mode.
                TimePickerDialog t = new TimePickerDialog(TodayRemindAddActivity.this, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Only minutes are padded, so 9 h 5 min shows "9:05"; the save step still
                        // parses this with HH:mm.
                        String min = String.valueOf(minute);
                        if (min.length() == 1) {
                            min = "0" + min;
                        }
                        tv2.setText(hourOfDay + ":" + min);

                    }
                }, can.get(Calendar.HOUR_OF_DAY), can.get(Calendar.MINUTE), true);
                t.show();
            }
        });
        lin1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Month from Calendar is zero-based and is passed to the dialog in that form.
                Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
                Date mydate = new Date(); // 获取当前日期Date对象
                mycalendar.setTime(mydate);// 为Calendar对象设置时间为当前日期

                int year = mycalendar.get(Calendar.YEAR); // 获取Calendar对象中的年
                int month = mycalendar.get(Calendar.MONTH);// 获取这个月
                int day = mycalendar.get(Calendar.DATE);// 获取天

                DatePickerDialog t = new DatePickerDialog(TodayRemindAddActivity.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, so March arrives as 2 and becomes "03".
                        String mon = String.valueOf(monthOfYear + 1);
                        if (mon.length() == 1) {
                            mon = "0" + mon;
                        }
                        String day = String.valueOf(dayOfMonth);
                        if (day.length() == 1) {
                            day = "0" + day;
                        }
                        tv1.setText(year + "-" + mon + "-" + day);
                    }
                }, year, month, day);
                t.show();

            }
        });
        btn_set.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in the order date, time, event text; only the first missing field is
                // reported.
                if (tv1.getText().equals("")) {
                    Toast.makeText(TodayRemindAddActivity.this, "请输入日期！", Toast.LENGTH_SHORT).show();
                } else if (tv2.getText().equals("")) {
                    Toast.makeText(TodayRemindAddActivity.this, "请输入时间！", Toast.LENGTH_SHORT).show();
                } else if (edit.getText().toString().equals("")) {
                    Toast.makeText(TodayRemindAddActivity.this, "请输入提醒事件！", Toast.LENGTH_SHORT).show();
                } else {
                    // Minute precision, so both moments below lose their seconds.
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");//设置日期格式
                    long diff = 0;
                    // If parsing throws, diff stays 0 and the next check rejects the input.
                    try {
                        Date d1 = df.parse(tv1.getText() + " " + tv2.getText());
                        // Formatting and re-parsing now drops seconds, so diff is whole minutes.
                        // Example: chosen 14:30, now 14:10:45, d2 is 14:10, diff is 1,200,000 ms.
                        String s_today = df.format(new Date());
                        Date d2 = df.parse(s_today);
                        diff = d1.getTime() - d2.getTime();
                    } catch (Exception e) {
                    }
                    // A time in the current minute or earlier gives diff <= 0 and is rejected.
                    if (diff <= 0) {
                        Toast.makeText(TodayRemindAddActivity.this, "请输入正确的日期时间！", Toast.LENGTH_SHORT).show();

                    } else {
                        //保存数据到数据库
                        DBHelper db = new DBHelper(TodayRemindAddActivity.this);
                        todayremindBean tb = new todayremindBean();
                        // The row must be saved before findLastId so that the newest id belongs to
                        // this reminder.
                        tb.saveToasyRmind(db, tv1.getText().toString(), tv2.getText().toString(), edit.getText().toString());

                        // The id becomes the PendingIntent request code, the same one the list
                        // screen uses to cancel the alarm.
                        int lastid = tb.findLastId(db);
                        setAlarm(lastid, diff);

                        Intent i = new Intent(TodayRemindAddActivity.this, TodayRemindActivity.class);
                        // Clears activities above an existing TodayRemindActivity, so this form
                        // leaves the back stack.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                }
            }
        });
    }

    //设置定时提醒事件
    private void setAlarm(int lastid, long diff) {
        AlarmManager alarm = (AlarmManager) super.getSystemService(Context.ALARM_SERVICE);
        Intent alarmintent = new Intent(this, AlarmReceiver.class);
        alarmintent.setAction("com.dramevik.alarm");
        alarmintent.putExtra("ischeck", true);
        alarmintent.putExtra("alarm", lastid);
        // FLAG_UPDATE_CURRENT replaces the extras of any pending intent already using this request
        // code.
        PendingIntent sender1 = PendingIntent.getBroadcast(this, lastid, alarmintent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Example: diff 5,400,000 ms gives 90 min, so hour 1 and min 30. Now 14:10:45 plus 1 h 30
        // min with seconds zeroed gives 15:40:00, the chosen minute.
        int min = (int) (diff / 1000 / 60);
        int hour = min / 60;
        min = min % 60;
        calendar.add(Calendar.HOUR_OF_DAY, hour);
        calendar.add(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);
        // RTC_WAKEUP uses wall-clock time and may wake the device to deliver the broadcast.
        alarm.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender1);
    }

    private void findViews() {
        btn_back = (Button) this.findViewById(R.id.title_back);
        lin1 = (LinearLayout) this.findViewById(R.id.todremadd_lin1);
        lin2 = (LinearLayout) this.findViewById(R.id.todremadd_lin2);
        tv1 = (TextView) this.findViewById(R.id.todremadd_tv1);
        tv2 = (TextView) this.findViewById(R.id.todremadd_tv2);
        edit = (EditText) this.findViewById(R.id.todremadd_edit);
        btn_set = (Button) this.findViewById(R.id.tool_btn);
    }

    @Override
    protected void onResume() {
        StatService.onPageStart(this, "添加提醒");
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatService.onPageEnd(this, "添加提醒");
        super.onPause();
    }
}
