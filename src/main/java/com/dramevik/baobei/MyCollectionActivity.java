/*
 * Lists entries saved in the local database through collectionBean, opening each one's address in
 * WebViewActivity on tap and deleting it after a confirm dialog on long press. The empty-state
 * panel stays shown unless the load returns at least one entry, in which case it is hidden and the
 * adapter is attached. The title-bar button toggles the popup menu.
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
import com.dramevik.baobei.adapter.BabyNursingUpdateAdapter;
import com.dramevik.baobei.dao.DBHelper;
import com.dramevik.baobei.dao.NursingDao;
import com.dramevik.baobei.dao.collectionBean;
import com.dramevik.baobei.diseases.MyPopupWindow;
import com.dramevik.yuandongbaby.R;

import java.util.List;

/**
 * @ClassName: MyCollectionActivity
 * @Description: 我的收藏页
 */
public class MyCollectionActivity extends Activity {

	/**
	 * Filled once in onCreate; item positions index it directly, and confirmed deletions remove
	 * from it.
	 */
	private List<NursingDao> postlist;
	private BabyNursingUpdateAdapter adapter;
	private ListView listview;
	private RelativeLayout lin;
	private Button btn_back,btn_menu;
	private collectionBean cb;
	private DBHelper db;
	private PopupWindow popwin;
	private boolean isPopup = false;// 悬浮菜单是否显示

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycollection);
		db = new DBHelper(this);
		cb = new collectionBean();
		findViews();
		firstset();
		setAdapter();
		setListeners();
	}
	private void setListeners() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btn_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isPopup only follows this button's taps; each tap flips it and either dismisses
				// the popup or shows it below the button, offset 120 pixels left and 30 down.
				if(isPopup){
					isPopup = false;
					popwin.dismiss();
				}else{
					isPopup = true;
					popwin.showAsDropDown(btn_menu, -120,30);//在菜单按钮下方弹出
				}
			}
		});
	}

	private void firstset() {
		postlist = cb.findAllCollection(db);
		// A null or empty result leaves the panel visible and the list without an adapter.
		if (postlist != null && postlist.size() != 0) {
			lin.setVisibility(View.GONE);
			adapter = new BabyNursingUpdateAdapter(this, postlist);
			listview.setAdapter(adapter);
			listview.setDivider(null);
		}
		// The popup is created whether or not there are entries, so the menu button works on an
		// empty screen too.
		MyPopupWindow mypop = new MyPopupWindow();//得到MyPopupWindow类，获取popwindow
		popwin = mypop.getPopupWindow(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void setAdapter() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(MyCollectionActivity.this, WebViewActivity.class);
				i.putExtra("title", "护理");
				// Position is used as the list index as is, with no offset.
				i.putExtra("url", postlist.get(position).getUrl());
				startActivity(i);
			}
		});
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				new AlertDialog.Builder(MyCollectionActivity.this)
				.setTitle("您确定要删除此收藏吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The database row is removed by id before the list entry, since
						// postlist.get(position) must still find the tapped item; then the list is
						// redrawn.
						cb.removeOneDate(db, postlist.get(position).getId());
						postlist.remove(position);
						adapter.notifyDataSetChanged();
					}
				}).setNegativeButton("取消", null).show();
				// 已处理长按，避免松手后再触发点击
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
	/**
	 * Start and end use one label so the statistics service can pair them.
	 */
	protected void onResume() {
		StatService.onPageStart(this, "我的收藏");
		super.onResume();
	}

	protected void onPause() {
		StatService.onPageEnd(this, "我的收藏");
		super.onPause();
	}
}
