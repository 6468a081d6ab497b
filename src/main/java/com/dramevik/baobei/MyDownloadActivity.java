/*
 * Shows the downloaded media records read from the local database in a list, with a placeholder
 * layout when there are none. Tapping an entry opens MediaActivity with the whole list and the
 * tapped position. A confirmed long-press removes the record from the database, the entry from the
 * list and the file at its stored path. The title menu button toggles a shared popup menu. Page
 * start and end are reported to StatService as the screen resumes and pauses.
 */
package com.dramevik.baobei;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.dramevik.baobei.adapter.MediaListAdapter;
import com.dramevik.baobei.dao.DBHelper;
import com.dramevik.baobei.dao.MediaListDao;
import com.dramevik.baobei.dao.mediaBean;
import com.dramevik.baobei.diseases.MyPopupWindow;
import com.dramevik.yuandongbaby.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 我的下载Activity
 */
public class MyDownloadActivity extends Activity {

    private Button btn_back;// 回退按钮
    private Button btn_menu;
    private ListView listview;
    private RelativeLayout lin;
    private mediaBean mb;
    private DBHelper db;
    private MediaListAdapter adapter;
    private ArrayList<MediaListDao> postlist;
    private PopupWindow popwin;
    private boolean isPopup = false;

    /**
     * The order matters: the database helper and bean must exist before firstset reads the list,
     * and findViews must run first because firstset uses the list view and placeholder.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mydownload);

        db = new DBHelper(this);
        mb = new mediaBean();
        findViews();
        firstset();
        setAdapter();
        setListeners();
    }

    private void setListeners() {

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDownloadActivity.this.finish();
            }
        });

        btn_menu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // isPopup only follows this button's own taps, so each tap alternates between
                // showing and dismissing; the drop-down sits 120 px left of and 30 px below the
                // button's lower-left corner.
                if (isPopup == true) {
                    isPopup = false;
                    popwin.dismiss();
                } else {
                    isPopup = true;
                    popwin.showAsDropDown(btn_menu, -120, 30);
                }
            }
        });

    }

    private void firstset() {

        // When the query gives null or no rows, the placeholder stays visible and no adapter is
        // set, so the list shows nothing.
        postlist = mb.findOneMediaList(db);
        if (postlist != null && postlist.size() != 0) {
            lin.setVisibility(View.GONE);
            adapter = new MediaListAdapter(this, postlist);
            listview.setAdapter(adapter);
            listview.setDivider(null);
        }
        // The popup is built here, so onDestroy depends on firstset having run.
        MyPopupWindow mypop = new MyPopupWindow();
        popwin = mypop.getPopupWindow(this);
    }

    @Override
    protected void onDestroy() {
        popwin.dismiss(); // a popup still shown would outlive the screen
        super.onDestroy();
    }

    private void setAdapter() {

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent i = new Intent(MyDownloadActivity.this, MediaActivity.class);
                // The whole list goes along with the position so MediaActivity can reach the
                // neighbouring entries; this extra requires MediaListDao to be Parcelable.
                i.putParcelableArrayListExtra("list", postlist);
                i.putExtra("position", position);
                startActivity(i);
            }
        });

        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                new AlertDialog.Builder(MyDownloadActivity.this).setTitle("您确定要删除此下载吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The id and the file path are read before remove, because
                                // removing shifts later entries down; for example, deleting index
                                // 2 of five moves the old index 3 to index 2.
                                mb.removeOneDate(db, postlist.get(position).getId());
                                String filePath = postlist.get(position).getBody();
                                postlist.remove(position);
                                // Redraws the list from the changed data before the file is
                                // removed from storage.
                                adapter.notifyDataSetChanged();
                                File file = new File(filePath);
                                file.delete();
                            }
                        }).setNegativeButton("取消", null).show();
                // Returning true consumes the long-press, so the item-click handler does not also
                // open the media screen.
                return true;
            }
        });
    }

    private void findViews() {

        btn_back = (Button) findViewById(R.id.title_back);

        listview = (ListView) findViewById(R.id.listview_all_pulllistview);
        listview.setDivider(null);
        lin = (RelativeLayout) findViewById(R.id.todayremind_relat);

        btn_menu = (Button) findViewById(R.id.title_right);

    }

    protected void onResume() {
        // Pairs with onPageEnd under the same page name, so the time on this screen is counted.
        StatService.onPageStart(this, "我的下载");
        super.onResume();
    }

    protected void onPause() {
        StatService.onPageEnd(this, "我的下载");
        super.onPause();
    }
}
