/*
 * Robolectric tests that drive the MainActivity host and its tab activities as a user would: each
 * screen is built with Robolectric.buildActivity, and each click is checked through the clicked
 * activity's shadow for the screen it started. setUp starts the backend, keeps its server for the
 * feedback checks, creates external Android/data, clears the static PlayerService.mediaPlayer and
 * registers SONG with ShadowMediaPlayer so it can be played without a network. Most tests open
 * MainActivity before any tab, because the checks go through its static fields mTabHost,
 * mSlidingMenu, mainActivity and op. Tabs are then built as activities of their own, outside the
 * host.
 */
package com.dramevik.baobei;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dramevik.baobei.dao.NursingDao;
import com.dramevik.baobei.media.PlayerService;
import com.dramevik.baobei.personcenter.CheckupdateActivity;
import com.dramevik.baobei.personcenter.LoginActivity;
import com.dramevik.baobei.post.PostListActivity;
import com.dramevik.baobei.utility.Data;
import com.dramevik.baobei.vaccine.VaccineActivity;
import com.dramevik.baobei.widget.ViewPagerIndicator;
import com.dramevik.baobei.xychart.XychartActivity;
import com.dramevik.yuandongbaby.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubserver.BackendServer;

/** The home screen, the side menu, the tabs and settings, as a user goes through them. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The address that playSong hands to PlayerService; setUp registers media info for it, so the
     * shadow player accepts it as a data source.
     */
    private static final String SONG = "http://files.example/audio/1.wav";
    /**
     * Kept so that the feedback tests can read what the backend stored: feedback() is a list whose
     * entries are arrays with the text first.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        // Creates Android/data under the external storage before any activity starts; mkdirs
        // returns false, without failing, when the folder already exists.
        new File(Environment.getExternalStorageDirectory(), "Android/data").mkdirs();
        // mediaPlayer is static, so a player left over from an earlier test would otherwise carry
        // into this one; playSong relies on playUrl setting it again.
        PlayerService.mediaPlayer = null;
        // ShadowMediaPlayer refuses data sources it has no info for; this entry gives SONG a 60000
        // ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /**
     * Shorthand for opening with no start intent.
     */
    private static <T extends Activity> T open(Class<T> cls) {
        return open(cls, null);
    }

    /**
     * setup runs create, start, postCreate, resume and visible, so the returned activity already
     * has its views and click listeners.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Clicks the view and returns the screen it started, which must be cls. */
    private static Intent click(Activity from, int id, Class<?> cls) {
        return click(from, from.findViewById(id), cls);
    }

    /**
     * Fails with the expected class's simple name when the click started nothing, then compares
     * the started component's class name with cls.
     */
    private static Intent click(Activity from, View view, Class<?> cls) {
        view.performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so several clicks on one
        // activity each check their own start.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started for " + cls.getSimpleName(), next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Starts SONG at position 0 with an empty first argument and leaves the player playing.
     */
    private static void playSong() {
        PlayerService.playUrl("", SONG, 0);
        // Runs whatever playUrl posted to the main looper before start is called.
        shadowOf(Looper.getMainLooper()).idle();
        PlayerService.mediaPlayer.start(); // as MediaActivity's prepared listener does
    }

    /**
     * Each tab's menu button opens the shared sliding menu, and the host's matching menu button
     * selects that tab and closes the menu again.
     */
    @Test
    public void sideMenuButtonsShowTheirTabsAndCloseTheMenu() {
        Activity main = open(MainActivity.class);
        Activity[] tabs = { open(FirstPageActivity.class), open(DiaryActivity.class), open(BoxActivity.class),
                open(SettingActivity.class), open(MoreActivity.class) };
        int[] buttons = { R.id.menu_btn1, R.id.menu_btn2, R.id.menu_btn3, R.id.menu_btn4, R.id.menu_btn5 };
        // Counts down from index 4, so each pass switches to a tab other than the one the previous
        // pass selected; tags are the 1-based index as text, e.g. i = 2 expects "3".
        for (int i = 4; i >= 0; i--) {
            // The button is in the tab's layout, but the menu it opens is the one that
            // MainActivity holds statically.
            tabs[i].findViewById(R.id.main_menu).performClick();
            assertTrue(MainActivity.mSlidingMenu.isMenuShowing());
            // The menu buttons are looked up in MainActivity's layout, not in the tab's.
            main.findViewById(buttons[i]).performClick();
            assertEquals(String.valueOf(i + 1), MainActivity.mTabHost.getCurrentTabTag());
            assertFalse(MainActivity.mSlidingMenu.isMenuShowing());
        }
    }

    /**
     * Each of the six popup entries sends the user back to MainActivity with
     * FLAG_ACTIVITY_CLEAR_TOP; the new host then either starts a screen or selects a tab.
     */
    @Test
    public void popupMenuEntriesReturnToMainActivityWhereTheyBelong() {
        ActivityController<MainActivity> old = Robolectric.buildActivity(MainActivity.class).setup();
        // The song starts before the popup is used, so that each pass can check it still plays
        // after a host is destroyed.
        playSong();
        // The more tab's first row starts MyCollectionActivity, which is then built from that
        // intent.
        MyCollectionActivity sub = open(MyCollectionActivity.class,
                click(open(MoreActivity.class), R.id.more_rela1, MyCollectionActivity.class));
        // title_right shows the popup, which is read back as the application's latest popup
        // window.
        sub.findViewById(R.id.title_right).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        int[] entries = { R.id.popwin_lin1, R.id.popwin_lin2, R.id.popwin_lin3, R.id.popwin_lin4, R.id.popwin_lin5,
                R.id.popwin_lin6 };
        // lands pairs with entries: null means the entry only selects a tab (index 4 selects tag
        // "2", index 0 tag "1"); otherwise it is the class that the new host starts during its
        // setup.
        Class<?>[] lands = { null, EarlyEduActivity.class, NursingActivity.class, PostListActivity.class, null,
                AskDoctorActivity.class };
        for (int k = 0; k < entries.length; k++) {
            Intent back = click(sub, pop.getContentView().findViewById(entries[k]), MainActivity.class);
            assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            // The host reads the intent during setup, so what it starts or which tab it selects
            // can be checked right after.
            ActivityController<MainActivity> now = Robolectric.buildActivity(MainActivity.class, back).setup();
            Intent landed = shadowOf(now.get()).getNextStartedActivity();
            if (lands[k] == null) {
                assertNull(landed);
                assertEquals(k == 4 ? "2" : "1", MainActivity.mTabHost.getCurrentTabTag());
            } else {
                assertEquals(lands[k].getName(), landed.getComponent().getClassName());
            }
            // CLEAR_TOP with the standard launch mode: the old instance goes after the new one is up,
            // and must leave the song, the float button and the statics to the new one.
            old.pause().stop().destroy();
            // mainActivity and op must refer to the newest host, although the older one was
            // destroyed after it came up.
            assertSame(now.get(), MainActivity.mainActivity);
            assertNotNull(MainActivity.op);
            assertTrue(PlayerService.mediaPlayer.isPlaying());
            // The next pass destroys this host after building the next one, so exactly two hosts
            // exist while each entry is checked.
            old = now;
        }
    }

    /**
     * The top items fill a looping pager, with one dot each and a caption; a click on a page opens
     * the article page.
     */
    @Test
    public void homeCarouselFollowsTheTopItems() {
        open(MainActivity.class);
        FirstPageActivity home = open(FirstPageActivity.class);
        ViewPager pager = home.findViewById(R.id.firstpage_viewPager);
        // The adapter is set only once the top items have come back from the backend.
        Backend.await(() -> pager.getAdapter() != null);
        ViewGroup dots = home.findViewById(R.id.firstpage_circlePageIndicator);
        TextView title = home.findViewById(R.id.firstpage_text);
        assertEquals(5, pager.getAdapter().getCount()); // 3 items and a copy at each end
        assertEquals(3, dots.getChildCount());
        assertEquals("春季宝宝护理要点", title.getText().toString());
        ViewPagerIndicator built = new ViewPagerIndicator(home); // built in code, then counted and built again
        built.setCount(2);
        built.initViews();
        // A second initViews must not add another set of dots, so the count stays at 2.
        built.initViews();
        assertEquals(2, built.getChildCount());

        // Page 3 of 5 is the third real item, because page 0 is the copy of the last one: the
        // caption follows it, dot 2 changes, and dots 0 and 1 keep the same drawable.
        pager.setCurrentItem(3);
        assertEquals("接种疫苗前后注意什么", title.getText().toString());
        assertNotEquals(dots.getChildAt(0).getBackground(), dots.getChildAt(2).getBackground());
        assertSame(dots.getChildAt(0).getBackground(), dots.getChildAt(1).getBackground());

        View page = null;
        // The image can be on more than one pager child (the end copies), so the loop keeps the
        // last clickable child tagged with the third image.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i);
            if (v.hasOnClickListeners() && (Data.firstUrl + "/img/3.png").equals(v.getTag())) {
                page = v;
            }
        }
        page.performClick();
        Intent article = shadowOf(home).getNextStartedActivity();
        assertEquals(NursingWebViewActivity.class.getName(), article.getComponent().getClassName());
        // The article page gets the whole NursingDao under "bundle"; its id, 3, matches the image
        // that was clicked.
        NursingDao item = article.getParcelableExtra("bundle");
        assertEquals("3", item.getId());
        assertEquals("http://files.example/html/1.html", item.getUrl());
    }

    /**
     * MainActivity forwards resume, pause and destroy to its LocalActivityManager, and on destroy
     * it stops the phone listener and drops the tab from FirstPageActivity.activityList.
     */
    @Test
    public void hostPassesItsLifecycleToTheTabsAndLetsThemGo() {
        ActivityController<MainActivity> host = Robolectric.buildActivity(MainActivity.class).create();
        StringBuilder calls = new StringBuilder(); // no tab can start in this manager here, so it records what reaches it
        // setField replaces the private field, so the host's dispatch calls reach the overrides
        // above instead of a real manager.
        ReflectionHelpers.setField(host.get(), "mLocalActivityManager", new LocalActivityManager(host.get(), false) {
            @Override public void dispatchResume() { calls.append(" resume"); }
            @Override public void dispatchPause(boolean finishing) { calls.append(" pause"); }
            @Override public void dispatchDestroy(boolean finishing) { calls.append(" destroy"); }
        });
        TelephonyManager phone = (TelephonyManager) host.get().getSystemService(Context.TELEPHONY_SERVICE);
        // Taken after create, so that after destroy the test can check it is the same listener,
        // now registered with LISTEN_NONE rather than replaced.
        PhoneStateListener listener = shadowOf(phone).getListener();
        ActivityController<FirstPageActivity> home = Robolectric.buildActivity(FirstPageActivity.class).setup();
        // Start is not forwarded; resume, pause and destroy must each reach the manager once, in
        // that order.
        host.start().resume().pause().stop().destroy();
        // FirstPageActivity keeps its instances in a static list, and its destroy must remove this
        // one.
        home.pause().stop().destroy();
        assertEquals(" resume pause destroy", calls.toString());
        assertSame(listener, shadowOf(phone).getListener());
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(phone).getEventFlags());
        assertFalse(FirstPageActivity.activityList.contains(home.get()));
    }

    /**
     * Every tile and the clock on the home tab start their own screens.
     */
    @Test
    public void homeTilesAndClockOpenTheirScreens() {
        open(MainActivity.class);
        FirstPageActivity home = open(FirstPageActivity.class);
        click(home, R.id.firstpage_img_1, DiseasesActivity.class);
        click(home, R.id.firstpage_img_2, EarlyEduActivity.class);
        click(home, R.id.firstpage_img_3, NursingActivity.class);
        click(home, R.id.firstpage_img_4, PostListActivity.class);
        click(home, R.id.firstpage_img_5, AskDoctorActivity.class);
        click(home, R.id.firstpage_clock, TodayRemindActivity.class);
    }

    /**
     * The toolbox tab's two rows and the more tab's two rows each start one screen.
     */
    @Test
    public void toolboxAndMoreTabsOpenTheirScreens() {
        open(MainActivity.class);
        BoxActivity box = open(BoxActivity.class);
        click(box, R.id.box_rela1, VaccineActivity.class);
        click(box, R.id.box_rela2, XychartActivity.class);
        MoreActivity more = open(MoreActivity.class);
        click(more, R.id.more_rela1, MyCollectionActivity.class);
        click(more, R.id.more_rela2, MyDownloadActivity.class);
    }

    /**
     * The settings rows for the person centre, about and the more-apps list, including the pages
     * that the list opens.
     */
    @Test
    public void settingsPersonCentreAboutAndMoreWonderful() {
        open(MainActivity.class);
        SettingActivity setting = open(SettingActivity.class);
        // The same row starts LoginActivity until logmes says islog; after the commit it starts
        // PersonCenterActivity, so the preference is read at click time.
        click(setting, R.id.setting_rela1, LoginActivity.class);
        setting.getSharedPreferences("logmes", Context.MODE_PRIVATE).edit().putBoolean("islog", true)
                .putString("uid", "1001").putString("userid", "13800000000").putString("uname", "妈妈").commit();
        click(setting, R.id.setting_rela1, PersonCenterActivity.class);

        AboutActivity about = open(AboutActivity.class, click(setting, R.id.setting_rela4, AboutActivity.class));
        assertEquals("宝贝", ((TextView) about.findViewById(R.id.about_name)).getText().toString());
        assertEquals("版本号：1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());

        MorewonderfulActivity more = open(MorewonderfulActivity.class,
                click(setting, R.id.setting_rela5, MorewonderfulActivity.class));
        // Each button starts WebViewActivity with title and url extras; the opened page must show
        // that title and load exactly that url.
        for (int id : new int[] { R.id.morwon_btn_1, R.id.morwon_btn_2, R.id.morwon_btn_3 }) {
            Intent row = click(more, id, WebViewActivity.class);
            WebViewActivity web = open(WebViewActivity.class, row);
            assertEquals(row.getStringExtra("title"),
                    ((TextView) web.findViewById(R.id.distext_title)).getText().toString());
            assertEquals(row.getStringExtra("url"),
                    shadowOf((WebView) web.findViewById(R.id.webpage_web)).getLastLoadedUrl());
        }
    }

    /**
     * Feedback text typed in settings reaches the backend, which stores it.
     */
    @Test
    public void settingsFeedbackIsStoredByTheBackend() {
        open(MainActivity.class);
        EvaluationsuggestionActivity feedback = open(EvaluationsuggestionActivity.class,
                click(open(SettingActivity.class), R.id.setting_rela2, EvaluationsuggestionActivity.class));
        EditText edit = feedback.findViewById(R.id.tool_edit);
        // nanoTime makes the text unique, so the last stored entry can only come from this test.
        String text = "儿歌很好听，希望多加一些 " + System.nanoTime();
        edit.setText(text);
        feedback.findViewById(R.id.tool_btn).performClick();
        // The success toast marks the upload as done; by then the field has been emptied.
        Backend.await(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", edit.getText().toString());
        assertEquals(text, server.feedback().get(server.feedback().size() - 1)[0]);
    }

    /**
     * A higher backend version shows the badge; confirming the update downloads the apk and starts
     * the package installer on it.
     */
    @Test
    public void settingsUpdateDownloadsTheApkAndOpensTheInstaller() throws Exception {
        open(MainActivity.class);
        SettingActivity setting = open(SettingActivity.class);
        View badge = setting.findViewById(R.id.setting_update_4);
        // The badge turns visible once the backend's version answer has been handled, which must
        // happen before the row is clicked.
        Backend.await(() -> badge.getVisibility() == View.VISIBLE);
        CheckupdateActivity update = open(CheckupdateActivity.class,
                click(setting, R.id.setting_rela3, CheckupdateActivity.class));
        update.findViewById(R.id.update_btn).performClick();
        // The download then runs off the main thread, so the test waits for the installer start;
        // it peeks so that the intent stays queued for the next line.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.await(() -> shadowOf(update).peekNextStartedActivity() != null);
        Intent install = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The file is saved under Data.Directory with a fixed name.
        assertEquals(new File(Data.Directory, "健康宝宝.apk").getAbsolutePath(), apk.getAbsolutePath());
        // The served copy is read from the directory in the stubserver.data property,
        // stubs/server/data by default, and the downloaded bytes must match it exactly.
        File served = new File(System.getProperty("stubserver.data", "stubs/server/data"), "apk/app.apk");
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(apk.toPath()));
    }

    /**
     * The first back press on the home and settings tabs only shows a hint; a second press soon
     * after finishes the tab.
     */
    @Test
    public void secondBackPressWithinTwoSecondsFinishesHomeAndSettings() {
        open(MainActivity.class);
        // Keys other than back are not consumed, so dispatchKeyEvent returns false.
        assertFalse(open(FirstPageActivity.class).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        for (Activity tab : new Activity[] { open(FirstPageActivity.class), open(SettingActivity.class) }) {
            // Toasts are reset for each tab, so that tab's first press is checked on its own
            // toast.
            ShadowToast.reset();
            tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals("再按一次后退键退出应用程序", ShadowToast.getTextOfLatestToast());
            assertFalse(tab.isFinishing());
            // The clock does not move between the presses, so this one falls inside the two
            // seconds.
            tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(tab.isFinishing()); // as a tab, its finish finishes MainActivity
        }
    }

    /**
     * MainActivity's phone listener pauses the song while a call rings or is off the hook and
     * plays it again when the line is idle.
     */
    @Test
    public void ringingPhonePausesTheSongAndHangUpResumesIt() {
        MainActivity main = open(MainActivity.class);
        playSong();
        org.robolectric.shadows.ShadowTelephonyManager phone =
                shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE));
        // setCallState notifies the listener that MainActivity registered with the shadow
        // telephony manager.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        assertFalse(PlayerService.mediaPlayer.isPlaying());
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        assertFalse(PlayerService.mediaPlayer.isPlaying());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertTrue(PlayerService.mediaPlayer.isPlaying());
    }

    /**
     * Empty text and text of five characters or fewer are refused with a toast, and nothing is
     * sent.
     */
    @Test
    public void feedbackRefusesEmptyAndTooShortText() {
        open(MainActivity.class);
        EvaluationsuggestionActivity feedback = open(EvaluationsuggestionActivity.class);
        // The count is taken from the server first, so that a refused send can be shown to add
        // nothing.
        int before = server.feedback().size();
        EditText edit = feedback.findViewById(R.id.tool_edit);
        feedback.findViewById(R.id.tool_btn).performClick();
        assertEquals("请输入您的反馈意见", ShadowToast.getTextOfLatestToast());
        edit.setText("很好");
        feedback.findViewById(R.id.tool_btn).performClick();
        assertEquals("请输入多于5个字的反馈意见", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // no upload dialog
        // Lets anything posted to the main looper run before the stored count is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, server.feedback().size());
    }

    /**
     * With the installed versionCode equal to the backend's, no badge is shown and the update row
     * only says the app is current.
     */
    @Test
    public void noUpdateWhenTheInstalledVersionIsTheBackendOne() {
        Context app = RuntimeEnvironment.getApplication();
        // Sets the installed versionCode to 2, the value that the default backend answers with.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        open(MainActivity.class);
        SettingActivity setting = open(SettingActivity.class);
        // vercode is the private field that holds the backend's answer as text; waiting for it
        // ensures the comparison has been made.
        Backend.await(() -> "2".equals(ReflectionHelpers.getField(setting, "vercode")));
        assertEquals(View.GONE, setting.findViewById(R.id.setting_update_4).getVisibility());
        setting.findViewById(R.id.setting_rela3).performClick();
        assertEquals("目前是最新版本!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A backend verCode lower than the installed one also gives no badge and no download.
     */
    @Test
    public void noUpdateWhenTheBackendVersionIsNotHigher() throws Exception {
        File data = Files.createTempDirectory("nover").toFile();
        // A data folder whose appversion.txt gives verCode 1 and an empty apkurl.
        Files.write(new File(data, "appversion.txt").toPath(), "verCode=1\napkurl=\n".getBytes(StandardCharsets.UTF_8));
        BackendServer current = BackendServer.start(0, data);
        String port = System.getProperty("http.proxyPort");
        // The app's requests go through the http.proxyPort property, so this test's server takes
        // the place of the default one.
        System.setProperty("http.proxyPort", String.valueOf(current.port()));
        try {
            open(MainActivity.class);
            SettingActivity setting = open(SettingActivity.class);
            Backend.await(() -> ReflectionHelpers.getField(setting, "vercode") != null);
            assertEquals(View.GONE, setting.findViewById(R.id.setting_update_4).getVisibility());
            setting.findViewById(R.id.setting_rela3).performClick();
            assertEquals("目前是最新版本!", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(setting).getNextStartedActivity());
        } finally {
            // Restores the old port, so that later tests reach the shared backend again.
            System.setProperty("http.proxyPort", port);
            current.stop();
        }
    }
}
