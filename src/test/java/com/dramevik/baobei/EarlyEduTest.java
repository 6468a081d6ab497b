/*
 * Runs the early-education screens in Robolectric against the local backend: the games list, the
 * song categories, downloads into Data.MediaDirectory, the player around
 * PlayerService.mediaPlayer, the float button and both downloads lists. Screens are reached by
 * clicking through home and replaying each started Intent into a built activity. ShadowMediaPlayer
 * reports every source as 2000 ms long, which fixes the seek and song-end timings. Downloads are
 * checked both as files and through the DBHelper record. Backend.offline and Backend.answering
 * wrap the steps that must meet an unreachable or refusing server.
 */
package com.dramevik.baobei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManagerGlobal;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dramevik.baobei.dao.DBHelper;
import com.dramevik.baobei.dao.MediaListDao;
import com.dramevik.baobei.dao.PCGameDao;
import com.dramevik.baobei.dao.mediaBean;
import com.dramevik.baobei.earlyedu.Earlyedu1TextActivity;
import com.dramevik.baobei.floatview.FloatView;
import com.dramevik.baobei.floatview.operatePanel;
import com.dramevik.baobei.media.PlayerService;
import com.dramevik.baobei.utility.Data;
import com.dramevik.yuandongbaby.R;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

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

/** Early education: parent-child games, children's songs, download, player, float button, my downloads. */
@RunWith(RobolectricTestRunner.class)
public class EarlyEduTest {

	/**
	 * The song URL; when a song plays from the list, the player's data source must equal it.
	 */
	private static final String SONG_URL = "http://files.example/audio/1.wav";
	/**
	 * Length of the served file, resolved from the working directory; a finished download must
	 * have exactly this many bytes.
	 */
	private static final long SONG_BYTES = new File("stubs/server/data/audio/1.wav").length();
	/**
	 * Song-category tiles in order: tile n, counted from 1, is TILES[n - 1] and opens tid=n.
	 */
	private static final int[] TILES = { R.id.frag_earedu2_rel1, R.id.frag_earedu2_rel2, R.id.frag_earedu2_rel3,
			R.id.frag_earedu2_rel4, R.id.frag_earedu2_rel5, R.id.frag_earedu2_rel6 };

	@Before
	public void setUp() throws Exception {
		Backend.start();
		// The float button is static (one per process); a new test host starts a new process.
		Field fv = operatePanel.class.getDeclaredField("fv");
		// The field is cleared before each test, so a float button left by an earlier test in the
		// same process is not reused.
		fv.setAccessible(true);
		fv.set(null, null);
		new File(Data.Directory).getParentFile().mkdirs(); // Android/data, as a device has it
		// Every source is 2000 ms long and prepares without delay, so a seek to the middle lands
		// at 1000 ms and 1100 ms more passes the end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
	}

	private static void idle() {
		// Runs all queued main-looper work, such as layout, preparation and posted view updates,
		// before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static void click(ListView list, int position) {
		ListAdapter a = list.getAdapter();
		// Passes the row view and item id as well as the position, which counts the header, so the
		// first song is position 1.
		list.performItemClick(a.getView(position, null, list), position, a.getItemId(position));
	}

	private static void loadMore(ListView list) {
		ListAdapter a = list.getAdapter();
		a.getView(a.getCount() - 1, null, list).performClick(); // the footer
	}

	/** The shown row of a list position. */
	private static View row(ListView list, int position) {
		idle(); // laid out
		// Child indexes start at the first visible position. The title assertion catches a mapping
		// to the wrong child, for example after a scroll.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertEquals(title(list, position), text(row, R.id.listone_media_title));
		return row;
	}

	private static String title(ListView list, int position) {
		// Header and footer positions hold no MediaListDao, so only song rows may be asked.
		return ((MediaListDao) list.getItemAtPosition(position)).getTitle();
	}

	private static boolean saved(String title) {
		// isDownMedia returns 1 when a download record exists under this title.
		return new mediaBean().isDownMedia(new DBHelper(RuntimeEnvironment.getApplication()), title) == 1;
	}

	/** Home (MainActivity and its first tab), then the early-education tile. */
	private static Activity earlyEdu() {
		Robolectric.buildActivity(MainActivity.class).setup();
		Activity home = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
		// firstpage_img_2 opens early education, whose first tab holds the games list.
		home.findViewById(R.id.firstpage_img_2).performClick();
		Activity edu = Robolectric.buildActivity(EarlyEduActivity.class, next(home)).setup().get();
		idle();
		return edu;
	}

	/** The songs tab of early education, then tile n: the song list, once its first page is in. */
	private static MediaListActivity songs(Activity edu, int n) {
		edu.findViewById(R.id.earedu_rb2).performClick();
		edu.findViewById(TILES[n - 1]).performClick();
		MediaListActivity songs = Robolectric.buildActivity(MediaListActivity.class, next(edu)).setup().get();
		ListView list = songs.findViewById(R.id.listview_all_pulllistview);
		Backend.await(() -> list.getAdapter() != null);
		return songs;
	}

	private static ActivityController<MediaActivity> player(Activity from) {
		ActivityController<MediaActivity> c = Robolectric.buildActivity(MediaActivity.class, next(from)).setup();
		idle(); // prepared: the song starts
		return c;
	}

	@Test
	public void gamesPageOnAndOpenTheTappedGame() {
		Activity edu = earlyEdu();
		ListView list = edu.findViewById(R.id.dowanw_pulllistview);
		Backend.await(() -> list.getAdapter() != null);
		assertEquals(12, list.getAdapter().getCount()); // header, 10 games, load-more footer

		// Position 10 is the tenth game, the last of the first page, since the header sits at 0.
		click(list, 10); // the last row of the page
		Activity game = Robolectric.buildActivity(Earlyedu1TextActivity.class, next(edu)).setup().get();
		assertEquals("小火车", text(game, R.id.distext_title));
		assertTrue(text(game, R.id.earlyedu1text_text).contains("玩法"));

		loadMore(list);
		// After load-more, position 12 is the twelfth and last game.
		Backend.await(() -> list.getAdapter().getCount() == 13); // 12 games, the short page ends paging
		click(list, 12);
		assertEquals("听声音找东西", ((PCGameDao) next(edu).getParcelableExtra("pg")).getTitle());
	}

	@Test
	public void eachSongTileOpensItsCategoryTenAPage() {
		Activity edu = earlyEdu();
		edu.findViewById(R.id.earedu_rb2).performClick();
		for (int n = 1; n <= 6; n++) {
			edu.findViewById(TILES[n - 1]).performClick();
			// Each tile starts an Intent whose url extra ends with its own tid, from 1 to 6.
			assertTrue(next(edu).getStringExtra("url").endsWith("dopost=musicinfo&tid=" + n));
		}
		ListView list = songs(edu, 1).findViewById(R.id.listview_all_pulllistview);
		// Header, ten songs and the footer.
		assertEquals(12, list.getAdapter().getCount());
		assertEquals("儿歌1-01", title(list, 1));
		loadMore(list);
		Backend.await(() -> list.getAdapter().getCount() == 13);
		// The second page brings songs 11 and 12, so position 12 is the last song.
		assertEquals("儿歌1-12", title(list, 12));

		ListView six = songs(edu, 6).findViewById(R.id.listview_all_pulllistview);
		// Category 6 gives a list of only 3 positions, with its first song at position 1.
		assertEquals(3, six.getAdapter().getCount());
		assertEquals("儿歌6-01", title(six, 1));
	}

	@Test
	public void downloadFromTheRowAndFromThePlayer() {
		MediaListActivity songs = songs(earlyEdu(), 1);
		ListView list = songs.findViewById(R.id.listview_all_pulllistview);
		View row1 = row(list, 1);
		View row2 = row(list, 2);
		// Before any download the marker is INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, row1.findViewById(R.id.listone_media_yidownload).getVisibility());

		row1.findViewById(R.id.listone_media_imgdownload).performClick();
		// Waits for the database record, then checks that the file holds every byte of the served
		// song.
		Backend.await(() -> saved("儿歌1-01"));
		assertEquals(SONG_BYTES, new File(Data.MediaDirectory, "儿歌1-01.wav").length());
		idle();
		// The marker changes only after idling, when the row is updated on the main thread.
		assertEquals(View.VISIBLE, row1.findViewById(R.id.listone_media_yidownload).getVisibility());
		int toasts = ShadowToast.shownToastCount();
		row1.findViewById(R.id.listone_media_imgdownload).performClick(); // downloaded: no second download
		idle();
		// No new toast at all, so the second tap neither starts a download nor reports one.
		assertEquals(toasts, ShadowToast.shownToastCount());

		click(list, 2);
		ActivityController<MediaActivity> c = player(songs);
		// The player's own download button saves the song being played, here the one at position
		// 2.
		c.get().findViewById(R.id.media_btn_down).performClick();
		Backend.await(() -> saved("儿歌1-02"));
		assertEquals(SONG_BYTES, new File(Data.MediaDirectory, "儿歌1-02.wav").length());
		c.get().findViewById(R.id.title_back).performClick();
		// The player is paused, stopped and destroyed before row2 is checked; the list row for
		// song 2 then shows the downloaded marker.
		c.pause().stop().destroy();
		idle();
		assertEquals(View.VISIBLE, row2.findViewById(R.id.listone_media_yidownload).getVisibility());
	}

	@Test
	public void playerPausesSkipsSeeksAndGoesOn() throws Exception {
		MediaListActivity songs = songs(earlyEdu(), 1);
		click((ListView) songs.findViewById(R.id.listview_all_pulllistview), 10); // last song of the page
		ActivityController<MediaActivity> c = player(songs);
		MediaActivity player = c.get();
		// The service's static player is shared by every player screen, so the same object is
		// checked after each skip.
		MediaPlayer mp = PlayerService.mediaPlayer;
		assertEquals("儿歌1-10", text(player, R.id.media_title));
		assertEquals(DataSource.toDataSource(SONG_URL), shadowOf(mp).getDataSource());
		assertTrue(mp.isPlaying());

		View play = player.findViewById(R.id.media_btn_mid);
		// The wait runs inside the offline block, so the failed fetch is seen before the backend
		// is back.
		Backend.offline(() -> { // the next page cannot be had: the song stays, paused
			player.findViewById(R.id.media_btn_right).performClick();
			Backend.await(() -> !mp.isPlaying());
		});
		assertEquals("儿歌1-10", text(player, R.id.media_title));
		play.performClick();
		assertTrue(mp.isPlaying());
		play.performClick();
		assertFalse(mp.isPlaying());
		player.findViewById(R.id.media_btn_left).performClick(); // previous, while paused
		idle();
		assertEquals("儿歌1-09", text(player, R.id.media_title));
		assertTrue(mp.isPlaying());
		play.performClick(); // the new song pauses at the first tap
		assertFalse(mp.isPlaying());
		play.performClick();
		assertTrue(mp.isPlaying());
		player.findViewById(R.id.media_btn_right).performClick();
		idle();
		assertEquals("儿歌1-10", text(player, R.id.media_title));
		assertTrue(mp.isPlaying());

		SeekBar bar = player.findViewById(R.id.media_seekbar); // a tap at the middle of the bar
		// The tap point is the left padding plus half the track between the paddings, which is the
		// middle of a 2000 ms song.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
		idle(); // the seek completes
		// 1000 ms is half of the 2000 ms set in setUp, within 50 ms. Idling 1100 ms more passes
		// 2000, so the song completes and the next page is fetched.
		assertEquals(1000, mp.getCurrentPosition(), 50);

		// The song ends: the next page comes and its first song plays.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		Backend.await(() -> "儿歌1-11".equals(text(player, R.id.media_title)));
		idle();
		assertTrue(mp.isPlaying());
		player.findViewById(R.id.media_btn_right).performClick(); // the last song
		idle();
		player.findViewById(R.id.media_btn_right).performClick(); // none after it: it stays, paused
		assertEquals("儿歌1-12", text(player, R.id.media_title));
		assertFalse(mp.isPlaying());
		play.performClick();
		assertTrue(mp.isPlaying());
		c.pause().stop().destroy();
	}

	@Test
	public void leavingThePlayerShowsTheFloatButton() {
		MediaListActivity songs = songs(earlyEdu(), 1);
		click((ListView) songs.findViewById(R.id.listview_all_pulllistview), 1);
		ActivityController<MediaActivity> c = player(songs);
		MediaPlayer mp = PlayerService.mediaPlayer;
		// No float button while the player screen is in front.
		assertNull(floatButton());
		c.get().findViewById(R.id.title_back).performClick();
		c.pause().stop().destroy();
		// Leaving the player adds a FloatView window, whose taps pause and resume the same shared
		// player.
		View button = floatButton();
		button.performClick();
		assertFalse(mp.isPlaying());
		button.performClick();
		assertTrue(mp.isPlaying());

		click((ListView) songs.findViewById(R.id.listview_all_pulllistview), 2); // another song
		c = player(songs);
		assertEquals("儿歌1-02", text(c.get(), R.id.media_title));
		assertTrue(PlayerService.mediaPlayer.isPlaying());
		// Opening a player again removes the float button.
		assertNull(floatButton());
		c.pause().stop().destroy();
	}

	private static View floatButton() {
		// Searches every root view added to the window manager and returns the first FloatView, or
		// null.
		for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (v instanceof FloatView) {
				return v;
			}
		}
		return null;
	}

	@Test
	public void myDownloadsListPlayAndDelete() {
		MediaListActivity songs = songs(earlyEdu(), 1);
		ListView list = songs.findViewById(R.id.listview_all_pulllistview);
		row(list, 1).findViewById(R.id.listone_media_imgdownload).performClick();
		row(list, 2).findViewById(R.id.listone_media_imgdownload).performClick();
		// Both downloads run at once; waiting for both records means both files are done.
		Backend.await(() -> saved("儿歌1-01") && saved("儿歌1-02"));
		File first = new File(Data.MediaDirectory, "儿歌1-01.wav");

		// The more tab's My downloads: play one, delete one with a long press.
		Activity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.more_rela2).performClick();
		Activity downloads = Robolectric.buildActivity(MyDownloadActivity.class, next(more)).setup().get();
		idle();
		ListView mine = downloads.findViewById(R.id.listview_all_pulllistview);
		// Two saved songs and no header here; position 1 holds 儿歌1-02.
		assertEquals(2, mine.getAdapter().getCount());
		click(mine, 1);
		ActivityController<MediaActivity> c = player(downloads);
		assertEquals("儿歌1-02", text(c.get(), R.id.media_title));
		// Played from the saved file's path, not from the URL.
		assertEquals(DataSource.toDataSource(new File(Data.MediaDirectory, "儿歌1-02.wav").getPath()),
				shadowOf(PlayerService.mediaPlayer).getDataSource());
		assertTrue(PlayerService.mediaPlayer.isPlaying());
		c.pause().stop().destroy();

		// Position 0 is 儿歌1-01, the song the long press deletes.
		View row = row(mine, 0);
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		mine.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		// Holding for the tap and long-press timeouts plus 100 ms lets the long press fire before
		// the UP arrives.
		shadowOf(Looper.getMainLooper()).idleFor(
				Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		mine.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50, y, 0));
		idle();
		assertNull(next(downloads)); // the long press opens no player
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button confirms. File and record both go, and the list keeps one row.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, mine.getAdapter().getCount());
		assertFalse(first.exists());
		assertFalse(saved("儿歌1-01"));

		// The person centre's download tab (logged in, from the settings tab).
		RuntimeEnvironment.getApplication().getSharedPreferences("logmes", Context.MODE_PRIVATE).edit().putBoolean("islog", true)
				.putString("uid", "1001").putString("uname", "tester").commit();
		// The first settings row opens the person centre, whose fourth tab (index 3 in fragments)
		// lists downloads under a header.
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.setting_rela1).performClick();
		PersonCenterActivity centre = Robolectric.buildActivity(PersonCenterActivity.class, next(settings)).setup().get();
		centre.findViewById(R.id.percen_rb4).performClick();
		idle();
		ListView tab = centre.fragments.get(3).getView().findViewById(R.id.dowanw_pulllistview);
		assertEquals(2, tab.getAdapter().getCount()); // header and the song left
		click(tab, 1);
		c = player(centre);
		assertEquals("儿歌1-02", text(c.get(), R.id.media_title));
		c.pause().stop().destroy();
	}

	@Test
	public void failedFirstLoadOffersReload() throws Exception {
		Activity[] screens = new Activity[2]; // the games tab, the songs of tile 1
		Backend.offline(() -> {
			// Everything that loads, the waits included, stays inside offline, so both first loads
			// fail.
			screens[0] = earlyEdu();
			screens[0].findViewById(R.id.earedu_rb2).performClick();
			screens[0].findViewById(TILES[0]).performClick();
			screens[1] = Robolectric.buildActivity(MediaListActivity.class, next(screens[0])).setup().get();
			Backend.await(() -> failed(screens[0]) && failed(screens[1]));
		});
		int[] lists = { R.id.dowanw_pulllistview, R.id.listview_all_pulllistview };
		for (int k = 0; k < 2; k++) {
			// The loading panel showing the failure text acts as the reload control.
			View panel = screens[k].findViewById(R.id.loading);
			panel.performClick();
			ListView list = screens[k].findViewById(lists[k]);
			Backend.await(() -> list.getAdapter() != null);
			// With the backend answering, the tap brings the full first page (header, ten, footer)
			// and hides the panel.
			assertEquals(12, list.getAdapter().getCount());
			assertEquals(View.GONE, panel.getVisibility());
		}
	}

	@Test
	public void refusedFirstLoadKeepsTheReloadPanel() throws Exception {
		Activity[] screens = new Activity[2]; // the games tab, the songs of tile 1
		// Every request gets status 0, which both screens treat as a failed load, and they show
		// the same failure text.
		Backend.answering("{\"status\":0}", () -> {
			screens[0] = earlyEdu();
			screens[0].findViewById(R.id.earedu_rb2).performClick();
			screens[0].findViewById(TILES[0]).performClick();
			screens[1] = Robolectric.buildActivity(MediaListActivity.class, next(screens[0])).setup().get();
			Backend.await(() -> failed(screens[0]) && failed(screens[1]));
		});
		// After a refusal the panel stays shown on both screens.
		for (Activity a : screens)
			assertEquals(View.VISIBLE, a.findViewById(R.id.loading).getVisibility());
	}

	private static boolean failed(Activity a) {
		// Both screens write the same failure text to loading_tv.
		return "网络不给力，请点击重新加载".equals(text(a, R.id.loading_tv));
	}

	@Test
	public void failedDownloadSavesNothing() throws Exception {
		MediaListActivity songs = songs(earlyEdu(), 1);
		ListView list = songs.findViewById(R.id.listview_all_pulllistview);
		Backend.offline(() -> {
			row(list, 1).findViewById(R.id.listone_media_imgdownload).performClick();
			// The failure toast is awaited before the backend comes back.
			Backend.await(() -> "下载失败!".equals(ShadowToast.getTextOfLatestToast()));
		});
		// Neither a file nor a record is left behind.
		assertFalse(new File(Data.MediaDirectory, "儿歌1-01.wav").exists());
		assertFalse(saved("儿歌1-01"));
	}
}
