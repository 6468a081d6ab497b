/*
 * Shows a nursing article in a ProgressWebView. It expects a "title" extra for the header and a
 * Parcelable NursingDao under "bundle", which must be present because its URL is read at once. The
 * share button opens a OnekeyShare dialog carrying the article title and URL. A custom "collect"
 * entry in that dialog saves the article's title, picture, shortened description and URL through
 * collectionBean, then closes the dialog.
 */
package com.dramevik.baobei;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.dramevik.baobei.dao.DBHelper;
import com.dramevik.baobei.dao.NursingDao;
import com.dramevik.baobei.dao.collectionBean;
import com.dramevik.baobei.onekeyshare.OnekeyShare;
import com.dramevik.baobei.widget.ProgressWebView;
import com.dramevik.yuandongbaby.R;

//护理网页
public class NursingWebViewActivity extends Activity {
    private ProgressWebView webView;
    /**
     * Replaced in onCreate by the URL from the NursingDao extra.
     */
    private String url="";
    private String title;
    private Button btn_back;
    private Button btn_shared;
    private TextView tv_threedian;
    private collectionBean cb;
    private DBHelper db;
    private NursingDao nursingDao;
    private TextView tv;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // The extras are read before findViews, because findViews puts the title into the header
        // text view.
        title=getIntent().getStringExtra("title");
        nursingDao=getIntent().getParcelableExtra("bundle");
        url=nursingDao.getUrl();
        findViews();
        setWebView();

    }

    private void setWebView() {
        webView.loadUrl(url);
        // JavaScript and DOM storage are switched on for article pages that rely on scripts or
        // local storage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setDomStorageEnabled(true);
        // Turns off saving of the web view's state with the activity's instance state.
        webView.setSaveEnabled(false);
        btn_shared.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not silent and with no platform, so the share editor is shown and the user picks
                // the target.
                showShare(false, null, false);
            }
        });
    }

    private void findViews() {
        webView= (ProgressWebView) findViewById(R.id.onlcon_web);
        webView.setContext(this);
        btn_shared=(Button)findViewById(R.id.title_right);
        tv = (TextView) findViewById(R.id.distext_title);
        tv.setText(title);
        btn_back=(Button)findViewById(R.id.title_back);
        tv_threedian=(TextView)findViewById(R.id.webview_threedian);
        tv_threedian.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    private void showShare(boolean silent, String platform, boolean captureView) {
        final OnekeyShare oks = new OnekeyShare();
        // The notification uses the app icon and name.
        oks.setNotification(R.drawable.ic_launcher,this.getString(R.string.app_name));
        String des=nursingDao.getDescription();
        String s_title=nursingDao.getTitle();
        if(des.length()>25){
            des.substring(0, 24);
        }
        // The shared text is the article title, then the URL on its own line.
        oks.setTitle(s_title);
        oks.setText(s_title + "\n" + url);
        oks.setImageUrl("http://media.example/images/ic_launcher.png");
        oks.setUrl(url);
        oks.setTitleUrl(url);
        oks.setSilent(silent);
        if (platform != null) {
            oks.setPlatform("SinaWeibo");
        }
        // 令编辑页面显示为Dialog模式
        oks.setDialogMode();
        // 在自动授权时可以禁用SSO方式
        oks.disableSSOWhenAuthorize();
        // The icon and label build an extra "collect" entry in the share dialog, handled by the
        // listener below.
        Bitmap logo = BitmapFactory.decodeResource(this.getResources(), R.drawable.sc);
        String label = "收藏";
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                // The database helper and bean are created on the first tap and reused on later
                // taps.
                if(db==null){db= new DBHelper(NursingWebViewActivity.this);
                    cb= new collectionBean();}
              String des=nursingDao.getDescription();
                // A description longer than 30 characters is cut to its first 29; for example, 40
                // characters become 29, while exactly 30 are kept whole.
                if(des.length()>30)
                   des=des.substring(0,29);
                cb.saveCollection(db, nursingDao.getTitle(), nursingDao.getLitpic(), des, nursingDao.getUrl());
                Toast.makeText(NursingWebViewActivity.this,"收藏成功",Toast.LENGTH_SHORT).show();
                // Closes the share dialog once the article is saved and the toast is shown.
                oks.finish();
            }
        };
        oks.setCustomerLogo(logo, label, listener);
        oks.setEditPageBackground(null);

        oks.show(this);
    }
    /**
     * Reported to StatService under the same page name as onPause, so time on this screen is
     * counted.
     */
    protected void onResume() {
        StatService.onPageStart(this, "护理文章网页");
        super.onResume();
    }
    protected void onPause() {
        StatService.onPageEnd(this, "护理文章网页");
        super.onPause();
    }
}
