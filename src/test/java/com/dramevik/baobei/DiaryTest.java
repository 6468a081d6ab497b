/*
 * Runs the diary tab and the reminder screens the way a user would, in Robolectric. Tests write
 * records directly through DBHelper and the recordBean singleton, or through the screens. Each
 * screen is opened with the intent the previous one started. The tests then check grid cells,
 * dialogs, toasts, saved rows, photo files, scheduled alarms and notifications. The helpers turn
 * calendar days into grid positions, drive the date and time pickers, and feed album and camera
 * results back as activity results.
 */
package com.dramevik.baobei;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dramevik.baobei.dao.DBHelper;
import com.dramevik.baobei.dao.recordBean;
import com.dramevik.baobei.dao.todayremindBean;
import com.dramevik.baobei.diary.DiaryImageDialog;
import com.dramevik.baobei.service.AlarmService;
import com.dramevik.baobei.utility.Data;
import com.dramevik.yuandongbaby.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The diary tab and its screens, and the reminders with their alarm, as a user goes through them. */
@RunWith(RobolectricTestRunner.class)
public class DiaryTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final DBHelper db = new DBHelper(app);
	/**
	 * A singleton, so the same instance serves every test in the JVM.
	 */
	private final recordBean rb = recordBean.getInstance();

	@Before
	public void device() {
		// Android/data exists on a device. Data's paths were fixed when it loaded (first test's storage).
		new File(Environment.getExternalStorageDirectory(), "Android/data").mkdirs();
		// Data.Directory was fixed when Data loaded, so its parent is created again for each
		// test's storage.
		new File(Data.Directory).getParentFile().mkdirs();
		// Marks external storage as mounted, so code that checks the state before reading or
		// writing goes ahead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// MainActivity is built before each test, so whatever its setup initialises has run before
		// any screen under test opens.
		Robolectric.buildActivity(MainActivity.class).setup();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.findViewById(android.R.id.content), id);
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static AlertDialog menu() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static Calendar day(int monthsOn, int dayOfMonth) {
		Calendar c = Calendar.getInstance();
		// Moving to the 1st before adding months avoids clamping and rollover: from the 31st,
		// adding a month would clamp, and day(1, 3) always lands on the 3rd of next month.
		// dayOfMonth must exist in the target month, or set rolls into the following one.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, monthsOn);
		c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		return c;
	}

	private static Calendar daysOn(int n) {
		Calendar c = Calendar.getInstance();
		// Keeps the current time of day, so daysOn(1) is exactly one day from now.
		c.add(Calendar.DATE, n);
		return c;
	}

	private static String date(Calendar c) {
		// Locale.US keeps the digits ASCII, so the string matches the dates the records are saved
		// under.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
	}

	/** A day's cell in its month: blank cells up to the weekday of the 1st, then the days. */
	private static int pos(Calendar c) {
		Calendar first = (Calendar) c.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// Assumes weeks start on Sunday. If the 1st is a Wednesday, DAY_OF_WEEK is 4, so the 1st
		// sits at 4 - 1 + 1 - 1 = 3 after three blank cells, and the 10th sits at 12.
		return first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + c.get(Calendar.DAY_OF_MONTH) - 1;
	}

	private static String cell(Activity tab, Calendar c) {
		GridView grid = tab.findViewById(R.id.diary_grid);
		// Builds a fresh view at that position instead of reading a child, so cells that are not
		// laid out can still be checked.
		return ((TextView) grid.getAdapter().getView(pos(c), null, grid)).getText().toString();
	}

	private static String month(Calendar c) {
		// MONTH is zero-based, hence the +1 in the heading text.
		return c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月";
	}

	/** Taps a day of the diary tab; the menu it offers. */
	private static AlertDialog tapDay(Activity tab, Calendar c) {
		GridView grid = tab.findViewById(R.id.diary_grid);
		// Fires the grid's item listener with position and id both set to the cell position.
		grid.performItemClick(grid.getAdapter().getView(pos(c), null, grid), pos(c), pos(c));
		// The latest AlertDialog shown; if the tap opened none, this is an older dialog and the
		// next checks fail on it.
		return menu();
	}

	private static Intent choose(AlertDialog menu, int item, Activity from) {
		// Runs the app's item handler, idles so posted work runs, and returns the activity that
		// was started, or null if none.
		shadowOf(menu).clickOnItem(item);
		idle();
		return shadowOf(from).getNextStartedActivity();
	}

	private static String image(File dir, String name, int size) throws IOException {
		dir.mkdirs();
		File f = new File(dir, name);
		// The format comes from the file name's last three letters, such as png or jpg; the image
		// is a black square, so its width later identifies it.
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), name.substring(name.length() - 3), f);
		return f.getAbsolutePath();
	}

	private static Intent picked(String... paths) {
		// The result intent an album pick returns, with the chosen paths under morepath.
		return new Intent().putStringArrayListExtra("morepath", new ArrayList<String>(Arrays.asList(paths)));
	}

	/** The page the flipper shows, its one child, visible. */
	private static View page(Activity read) {
		ViewFlipper flipper = read.findViewById(R.id.calendar_flipper);
		// Exactly one page must be in the flipper, so swiping replaces pages instead of stacking
		// them.
		assertEquals(1, flipper.getChildCount());
		assertEquals(View.VISIBLE, flipper.getCurrentView().getVisibility());
		return flipper.getCurrentView();
	}

	private static String shown(Activity read) {
		return text(page(read), R.id.diarec_date) + " " + text(page(read), R.id.diarec_tv);
	}

	private static String page(Calendar c, String text) {
		// The regex splits the date at its hyphens and puts a marker character after the year,
		// month and day; zero padding stays in month and day.
		return date(c).replaceFirst("(.*)-(.*)-(.*)", "$1年$2月$3日") + " " + text;
	}

	/** Swipes over the page's text: dx < 0 to the next diary, dx > 0 to the previous one. */
	private static void swipe(Activity read, float dx) {
		View v = page(read).findViewById(R.id.diarec_tv);
		long t = SystemClock.uptimeMillis();
		// A drag of dx pixels at y 200 over 20 ms, with one move at the halfway point.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300 + dx / 2, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300 + dx, 200, 0));
		idle();
	}

	/** Picks the date, and the time unless hour < 0. */
	private static void pick(Activity add, Calendar c, int hour, int minute) {
		// todremadd_lin1 opens the date picker and todremadd_lin2 the time picker; each is taken
		// as the latest dialog, updated, then confirmed with its positive button.
		click(add, R.id.todremadd_lin1);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// A negative hour leaves the time unset, which is how the missing-time check is reached.
		if (hour < 0) return;
		click(add, R.id.todremadd_lin2);
		TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
		t.updateTime(hour, minute);
		t.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void diaryTabShowsMonthsAndMarksRecordedDays() {
		// The four days cover each marking: the 1st has nothing, the 2nd both kinds, the 15th of
		// last month only a diary, and the 3rd of next month only height and weight.
		Calendar first = day(0, 1), both = day(0, 2), diary = day(-1, 15), hw = day(1, 3);
		rb.saveDiaryRecord(db, date(diary), "words", "");
		rb.saveHw(db, date(hw), "70,8");
		rb.saveDiaryRecord(db, date(both), "words", "");
		rb.saveHw(db, date(both), "70,8");
		DiaryActivity tab = open(DiaryActivity.class, null);
		assertEquals(month(first), text(tab, R.id.diary_month));
		assertEquals("1", cell(tab, first));
		// Reads the laid-out child here rather than a fresh adapter view, because the line check
		// below needs the real measured cell.
		TextView shown = (TextView) ((GridView) tab.findViewById(R.id.diary_grid)).getChildAt(pos(both));
		assertEquals("2\n日记\n身高", shown.getText().toString());
		assertTrue(shown.getLayout().getHeight() <= shown.getHeight()); // no line cut off
		// One month back, then two forward, ending on next month.
		click(tab, R.id.diary_prev);
		assertEquals(month(diary), text(tab, R.id.diary_month));
		assertEquals("15\n日记", cell(tab, diary));
		click(tab, R.id.diary_next);
		click(tab, R.id.diary_next);
		assertEquals("3\n身高", cell(tab, hw));
		// A day without a diary offers three items; the reading test picks index 3 for the 12th,
		// so a day with a diary lists a fourth.
		assertArrayEquals(new CharSequence[] { "写日记", "身高体重", "查看当天记录" }, shadowOf(tapDay(tab, hw)).getItems());
	}

	@Test
	public void writeDiaryWithPhotosFromAlbumAndCamera() throws IOException {
		Calendar today = Calendar.getInstance();
		File album = new File(Environment.getExternalStorageDirectory(), "DCIM");
		MediaStoreStandIn.install();
		DiaryActivity tab = open(DiaryActivity.class, null);
		// Item 0 of a day's menu starts DiaryRecordActivity with an intent that carries that day.
		DiaryRecordActivity rec = open(DiaryRecordActivity.class, choose(tapDay(tab, today), 0, tab));
		GridView grid = rec.findViewById(R.id.diarec_gridview);
		View add = rec.findViewById(R.id.diarec_btn1);

		add.performClick();
		Intent album4 = choose(menu(), 0, rec);
		// With all slots free, the album may return up to four photos.
		assertEquals(4, album4.getIntExtra("allphoto", 0));
		shadowOf(rec).receiveResult(album4, Activity.RESULT_OK,
				picked(image(album, "a.png", 30), image(album, "b.png", 40), image(album, "c.png", 50)));
		add.performClick();
		Intent camera = choose(menu(), 1, rec);
		// The camera intent names an output file; the test writes a 70-pixel picture there and
		// returns a result with no data, so the screen must read the file itself.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		image(shot.getParentFile(), shot.getName(), 70);
		shadowOf(rec).receiveResult(camera, Activity.RESULT_OK, null);
		// Three album photos plus the camera shot fill all four slots.
		assertEquals(4, grid.getAdapter().getCount());
		AlertDialog last = menu();
		add.performClick();
		// With four photos the add button opens no new dialog, so the latest dialog is still the
		// one from before.
		assertSame(last, menu()); // four at most

		// Trace: the photos are a30, b40, c50 and the shot at 70. Removing position 0 leaves b, c,
		// shot. Replacing position 1 puts d60 in place of c, giving widths 40, 60, 70.
		grid.performItemClick(null, 0, 0);
		shadowOf(menu()).clickOnItem(0); // removes a
		grid.performItemClick(null, 1, 1);
		Intent album1 = choose(menu(), 1, rec); // replaces c
		assertEquals(1, album1.getIntExtra("allphoto", 0));
		shadowOf(rec).receiveResult(album1, Activity.RESULT_OK, picked(image(album, "d.png", 60)));
		int[] widths = new int[grid.getAdapter().getCount()];
		// The adapter's items are decoded Bitmaps, so their widths identify the photos.
		for (int k = 0; k < widths.length; k++) widths[k] = ((Bitmap) grid.getAdapter().getItem(k)).getWidth();
		assertArrayEquals(new int[] { 40, 60, 70 }, widths);

		type(rec, R.id.diarec_edit, "第一次翻身");
		click(rec, R.id.title_right);
		idle();
		assertEquals("添加成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(rec.isFinishing());
		// The tab opened before the save already shows the diary mark for today.
		assertEquals(today.get(Calendar.DAY_OF_MONTH) + "\n日记", cell(tab, today));
		// getDiapath holds comma-separated names without the .jpg ending; all three must exist as
		// files in Data.DiaryDirectory.
		String[] names = rb.findOneDayAllDiary(db, date(today)).getDiapath().split(",");
		assertEquals(3, names.length);
		for (String n : names) assertTrue(n, new File(Data.DiaryDirectory, n + ".jpg").isFile());
	}

	@Test
	public void diaryIsSavedWithoutAPhotoRemovedSinceItWasChosen() throws IOException {
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: a missing file decodes to null
		Calendar d = day(0, 6);
		DiaryRecordActivity rec = open(DiaryRecordActivity.class, new Intent().putExtra("date", date(d)));
		click(rec, R.id.diarec_btn1);
		Intent album = choose(menu(), 0, rec);
		String gone = image(new File(Environment.getExternalStorageDirectory(), "DCIM"), "gone.png", 30);
		shadowOf(rec).receiveResult(album, Activity.RESULT_OK, picked(gone));
		// The chosen file is deleted before saving, so the save finds nothing to copy.
		new File(gone).delete();
		type(rec, R.id.diarec_edit, "照片删了");
		click(rec, R.id.title_right);
		idle();
		assertEquals("添加成功!", ShadowToast.getTextOfLatestToast());
		// The missing photo is dropped, not stored as a name.
		assertEquals("", rb.findOneDayAllDiary(db, date(d)).getDiapath());
	}

	@Test
	public void heightAndWeightSavedThenShownReadOnly() {
		Calendar d = day(0, 8);
		DiaryActivity tab = open(DiaryActivity.class, null);
		// Item 1 opens the height and weight screen for the tapped day.
		DiaryHwActivity hw = open(DiaryHwActivity.class, choose(tapDay(tab, d), 1, tab));
		type(hw, R.id.diahw_rela1_edit, "72.5");
		type(hw, R.id.diahw_rela2_edit, "9.1");
		click(hw, R.id.diahw_btn);
		idle();
		assertEquals("添加成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(hw.isFinishing());
		assertEquals("8\n身高", cell(tab, d));

		// Opening a day that already has height and weight gives a read-only screen, so no second
		// entry can be saved.
		hw = open(DiaryHwActivity.class, choose(tapDay(tab, d), 1, tab));
		assertEquals("72.5 9.1", text(hw, R.id.diahw_rela1_edit) + " " + text(hw, R.id.diahw_rela2_edit));
		assertFalse(hw.findViewById(R.id.diahw_rela1_edit).isEnabled() || hw.findViewById(R.id.diahw_rela2_edit).isEnabled());
		assertEquals(View.GONE, hw.findViewById(R.id.diahw_btn).getVisibility());
	}

	@Test
	public void viewDayShowsItsRecordsAndAPhotoOpensTheDialog() throws IOException {
		Calendar d = day(0, 10);
		// Named as the record's list expects: each name plus .jpg inside Data.DiaryDirectory.
		image(new File(Data.DiaryDirectory), "p1.jpg", 50);
		image(new File(Data.DiaryDirectory), "p2.jpg", 60);
		// Height and weight are saved as one comma-joined string and shown back as two fields.
		rb.saveHw(db, date(d), "75,10");
		rb.saveDiaryRecord(db, date(d), "会走路了", "p1,p2");
		DiaryActivity tab = open(DiaryActivity.class, null);
		// Item 2 opens the day's combined view of height, weight, text and photos.
		DiaryAllActivity all = open(DiaryAllActivity.class, choose(tapDay(tab, d), 2, tab));

		assertEquals("75 10", text(all, R.id.diahw_rela1_edit) + " " + text(all, R.id.diahw_rela2_edit));
		assertEquals("会走路了", text(all, R.id.diarec_tv));
		GridView photos = all.findViewById(R.id.diarec_gridview);
		assertEquals(2, photos.getAdapter().getCount());
		photos.performItemClick(null, 1, 1);
		assertTrue(ShadowDialog.getLatestDialog() instanceof DiaryImageDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void readDiariesSwipeBothWaysAndDeleteKeepsHeightWeight() {
		Calendar d5 = day(0, 5), d12 = day(0, 12), d20 = day(0, 20);
		// Saved out of date order, so the reader must order diaries by date, not by save order.
		rb.saveDiaryRecord(db, date(d20), "二十", "");
		rb.saveDiaryRecord(db, date(d12), "十二", "");
		rb.saveHw(db, date(d5), "70,8");
		rb.saveDiaryRecord(db, date(d5), "五", "");
		DiaryActivity tab = open(DiaryActivity.class, null);
		DiaryReadActivity read = open(DiaryReadActivity.class, choose(tapDay(tab, d12), 3, tab));
		assertEquals(page(d12, "十二"), shown(read));
		// A negative dx goes forward from the 12th to the 20th; the two positive swipes then go
		// back past the 12th to the 5th.
		swipe(read, -200);
		assertEquals(page(d20, "二十"), shown(read));
		swipe(read, 200);
		swipe(read, 200);
		assertEquals(page(d5, "五"), shown(read));

		// title_right deletes the diary that is shown, the 5th's; that day keeps its height mark,
		// and the 12th is untouched.
		click(read, R.id.title_right);
		idle();
		assertTrue(read.isFinishing());
		assertEquals("5\n身高", cell(tab, d5));
		assertEquals("12\n日记", cell(tab, d12));
	}

	@Test
	public void reminderAddedWithAlarmThenTappedAndDeleted() {
		// Points the app's HTTP requests at the local server before the home screen opens.
		Backend.start();
		FirstPageActivity home = open(FirstPageActivity.class, null);
		click(home, R.id.firstpage_clock);
		TodayRemindActivity list = open(TodayRemindActivity.class, shadowOf(home).getNextStartedActivity());
		// todayremind_relat is visible while the list is empty and gone once it has a row.
		assertEquals(View.VISIBLE, list.findViewById(R.id.todayremind_relat).getVisibility());
		click(list, R.id.title_right);
		TodayRemindAddActivity add = open(TodayRemindAddActivity.class, shadowOf(list).getNextStartedActivity());

		// Tomorrow at 09:05 is in the future whatever time the test runs, so the reminder is
		// accepted.
		Calendar when = daysOn(1);
		pick(add, when, 9, 5);
		type(add, R.id.todremadd_edit, "打疫苗");
		click(add, R.id.tool_btn);
		// The trigger time must be that day at 09:05:00 in the default time zone, with seconds
		// zeroed.
		long at = alarms().getNextScheduledAlarm().triggerAtTime;
		assertEquals(date(when) + " 09:05:00", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(at));

		list = open(TodayRemindActivity.class, shadowOf(add).getNextStartedActivity());
		ListView rows = list.findViewById(R.id.todayremind_listview);
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("打疫苗", text(row, R.id.todrem_listone_text1));
		assertEquals(View.GONE, list.findViewById(R.id.todayremind_relat).getVisibility());

		rows.performItemClick(row, 0, 0);
		// Item 1 of a row's menu deletes the reminder, and that also cancels its alarm.
		shadowOf(menu()).clickOnItem(1);
		idle();
		assertEquals(0, rows.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.findViewById(R.id.todayremind_relat).getVisibility());
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void alarmGoesOffAndNotifiesTheReminder() throws Exception {
		TodayRemindAddActivity add = open(TodayRemindAddActivity.class, null);
		pick(add, daysOn(1), 8, 0);
		type(add, R.id.todremadd_edit, "喂维生素D");
		click(add, R.id.tool_btn);

		// Sending the alarm's PendingIntent stands for the alarm firing; it must start
		// AlarmService.
		alarms().getNextScheduledAlarm().operation.send();
		idle();
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AlarmService.class.getName(), start.getComponent().getClassName());
		// The service is created and started by hand with the captured intent and start id 1.
		Robolectric.buildService(AlarmService.class, start).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("喂维生素D", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notification must open MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void diaryScreensRefuseEmptyTextAndFields() {
		Intent day = new Intent().putExtra("date", date(day(0, 2)));
		DiaryRecordActivity rec = open(DiaryRecordActivity.class, day);
		click(rec, R.id.title_right);
		// The text is checked before anything is saved; on the height screen, height is checked
		// before weight.
		assertEquals("请输入日记内容!", ShadowToast.getTextOfLatestToast());
		assertFalse(rec.isFinishing());

		DiaryHwActivity hw = open(DiaryHwActivity.class, day);
		click(hw, R.id.diahw_btn);
		assertEquals("请输入身高!", ShadowToast.getTextOfLatestToast());
		type(hw, R.id.diahw_rela1_edit, "70");
		click(hw, R.id.diahw_btn);
		assertEquals("请输入体重!", ShadowToast.getTextOfLatestToast());
		assertFalse(hw.isFinishing());
		// Neither refused screen reached the database.
		assertTrue(rb.findAllDiary(db).isEmpty());
	}

	@Test
	public void reminderRefusesEmptyFieldsAndAPastTime() {
		TodayRemindAddActivity add = open(TodayRemindAddActivity.class, null);
		View set = add.findViewById(R.id.tool_btn);
		// The checks run in order: date, time, event text, then a past time. Each step fills in
		// one more field, so the next message shows.
		set.performClick();
		assertEquals("请输入日期！", ShadowToast.getTextOfLatestToast());
		pick(add, daysOn(-1), -1, 0);
		set.performClick();
		assertEquals("请输入时间！", ShadowToast.getTextOfLatestToast());
		// Yesterday at 23:59 is always in the past, so once the text is filled the last check
		// refuses it.
		pick(add, daysOn(-1), 23, 59);
		set.performClick();
		assertEquals("请输入提醒事件！", ShadowToast.getTextOfLatestToast());
		type(add, R.id.todremadd_edit, "过去的事");
		set.performClick();
		assertEquals("请输入正确的日期时间！", ShadowToast.getTextOfLatestToast());

		// A refused reminder schedules no alarm, does not leave the screen and saves no row.
		assertNull(alarms().getNextScheduledAlarm());
		assertNull(shadowOf(add).getNextStartedActivity());
		assertTrue(new todayremindBean().findAllDiary(db).isEmpty());
	}
}
