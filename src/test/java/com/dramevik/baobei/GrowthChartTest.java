/*
 * Robolectric tests that walk the growth chart from the home menu through the chart, sex, birthday
 * and records screens, checking the chart's dataset, the labels drawn by the label layer and the
 * verdicts stored with each record. Tests share the database reached through DBHelper, the
 * devrecBean singleton and the "devrec_share" preferences, and seed them before opening any
 * screen. Each hop between screens goes through open(), which asserts which activity the previous
 * screen started and builds it from that same intent. Before each test the default zone becomes
 * UTC and the LocalBroadcastManager singleton is dropped; the zone is restored afterwards.
 */
package com.dramevik.baobei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dramevik.baobei.dao.DBHelper;
import com.dramevik.baobei.dao.devrecBean;
import com.dramevik.baobei.xychart.BoyorgirlActivity;
import com.dramevik.baobei.xychart.DateActivity;
import com.dramevik.baobei.xychart.Developmentrecord;
import com.dramevik.baobei.xychart.DevelopmentrecordActivity;
import com.dramevik.baobei.xychart.XYChartData;
import com.dramevik.baobei.xychart.XychartActivity;
import com.dramevik.baobei.xychart.Xychartdraw;
import com.dramevik.yuandongbaby.R;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The growth chart's screens (toolbox tab → XychartActivity), then the verdict rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class GrowthChartTest {
	/**
	 * The Robolectric application; every screen and the DBHelper below work against its database
	 * and preferences.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final DBHelper db = new DBHelper(app);
	private final devrecBean bean = devrecBean.getInstance();
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void wholeDays() {
		// Ages are counted in whole days: no clock change may fall between birthday and today.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	@Before
	public void newProcess() throws Exception {
		// The chart's screens talk through LocalBroadcastManager, one per process: each test starts with none.
		Field f = LocalBroadcastManager.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		// Clearing the static instance makes the next getInstance build a fresh manager, so
		// receivers registered by an earlier test's screens cannot answer this test's broadcasts.
		f.set(null, null);
	}

	@After
	public void restoreZone() {
		// Puts back the zone captured when the test object was built, so later test classes see
		// the machine's zone again.
		TimeZone.setDefault(zone);
	}

	/** The labels Xychartdraw draws, in order: the host gives a SurfaceView no surface, so the test gives it one. */
	static class Surface extends Canvas {
		final List<String> text = new ArrayList<String>();
		final List<float[]> at = new ArrayList<float[]>();

		Surface() {
			// The bitmap only gives the Canvas something to wrap; drawText is overridden, so
			// nothing is painted on it.
			super(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawText(String t, float x, float y, Paint p) {
			// Text and position are appended together, so text.get(i) was drawn at at.get(i).
			text.add(t);
			at.add(new float[] { x, y });
		}
	}

	/** Gives the label layer a surface to draw on. */
	private Surface surface(Xychartdraw labels) throws Exception {
		final Surface surface = new Surface();
		Field holder = Xychartdraw.class.getDeclaredField("surfaceHolder");
		holder.setAccessible(true);
		// Every lockCanvas call hands back the same recording canvas, so labels from all redraws
		// pile up in one list; every other holder call returns null.
		holder.set(labels, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { SurfaceHolder.class },
				(p, m, a) -> m.getName().equals("lockCanvas") ? surface : null));
		return surface;
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static void settle() {
		// Runs main-looper tasks due within the next second, including delayed posts, so
		// broadcasts and redraws land before the asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		// Fails unless the last screen started exactly the expected activity;
		// getNextStartedActivity also consumes that intent.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// setup() runs create, start, resume and makes the screen visible, so views have sizes and
		// receivers are registered.
		return Robolectric.buildActivity(cls, i).setup();
	}

	/** Home → side menu's toolbox → 成长曲线. */
	private XychartActivity openChart() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.menu_btn3).performClick();
		// The toolbox screen is built on its own after the menu click, and its second row starts
		// the chart.
		BoxActivity box = Robolectric.buildActivity(BoxActivity.class).setup().get();
		box.findViewById(R.id.box_rela2).performClick();
		return open(box, XychartActivity.class).get();
	}

	private static XYMultipleSeriesDataset data(XychartActivity chart) throws Exception {
		return (XYMultipleSeriesDataset) field(chart, "mDataset");
	}

	private static void assertCurves(XychartActivity chart, List<double[]> curves) throws Exception {
		// Four curves of 41 points each must match the bundled table exactly (tolerance 0); the
		// series after them hold the records.
		for (int i = 0; i < 4; i++)
			for (int k = 0; k < 41; k++)
				assertEquals(curves.get(i)[k], data(chart).getSeriesAt(i).getY(k), 0);
	}

	/** The record button of the open chart, then the records screen it leads to. */
	private ActivityController<DevelopmentrecordActivity> records(XychartActivity chart) {
		chart.findViewById(R.id.disease_title_tw).performClick();
		return open(chart, DevelopmentrecordActivity.class);
	}

	/** 添加记录, type the two values, 确定; the screen saves, tells the chart and finishes. */
	private void add(ActivityController<DevelopmentrecordActivity> rec, String high, String weight) {
		enter(rec, high, weight);
		finished(rec);
	}

	private static void enter(ActivityController<DevelopmentrecordActivity> rec, String high, String weight) {
		rec.get().findViewById(R.id.devrec_title_tv).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.diahw_edit_1)).setText(high);
		((EditText) d.findViewById(R.id.diahw_edit_2)).setText(weight);
		d.findViewById(R.id.diahw_btn_1).performClick();
	}

	/** The records screen as the birthday screen opens it, for a child of that sex and age in days. */
	private ActivityController<DevelopmentrecordActivity> born(String sex, int days) {
		Calendar birth = Calendar.getInstance();
		// With the zone fixed to UTC, this birthday is exactly `days` days before today.
		birth.add(Calendar.DAY_OF_MONTH, -days);
		// Month is Calendar's zero-based month, passed under the extra name "mouth" as the screen
		// reads it.
		Intent i = new Intent(app, DevelopmentrecordActivity.class).putExtra("sex", sex)
				.putExtra("year", birth.get(Calendar.YEAR)).putExtra("mouth", birth.get(Calendar.MONTH))
				.putExtra("day", birth.get(Calendar.DAY_OF_MONTH));
		return Robolectric.buildActivity(DevelopmentrecordActivity.class, i).setup();
	}

	/** The screen finished after a broadcast: the system then pauses and destroys it (its receiver goes). */
	private static void finished(ActivityController<? extends Activity> c) {
		settle();
		// Robolectric does not move a finished activity through its lifecycle, so isFinishing only
		// shows finish() was called.
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
	}

	private static void confirmDelete() {
		ShadowDialog.getLatestDialog().findViewById(R.id.diadel_btn_1).performClick();
	}

	@Test
	public void chartShowsTheCurvesOfTheSexPansAndLabelsTheBands() throws Exception {
		// The second and third arguments are the height and weight the chart plots, and the
		// seventh is the record's x position (5.2 reappears as getX below).
		bean.savedevrec(db, new Developmentrecord(1, "64", "7.2", "0", "0", "2026-01-01", "3.5", "girl"));
		bean.savedevrec(db, new Developmentrecord(2, "69", "8.1", "0", "0", "2026-03-01", "5.2", "girl"));
		XychartActivity chart = openChart();
		Xychartdraw labels = (Xychartdraw) chart.findViewById(R.id.Xychartdraw);
		Surface surface = surface(labels);
		settle();

		assertCurves(chart, XYChartData.getListType(3));
		// Four curves plus one series per saved record: two records give six series, the later
		// record in series 5.
		assertEquals(6, data(chart).getSeriesCount());
		assertEquals(5.2, data(chart).getSeriesAt(5).getX(0), 0);
		assertEquals(69, data(chart).getSeriesAt(5).getY(0), 0);
		assertEquals("身高(CM)", ((TextView) chart.findViewById(R.id.xychart_ytv)).getText().toString());
		// Height view is checked first; switching to weight must change the axis title, the curves
		// and the record point's y.
		assertBandLabels(surface, labels);

		chart.findViewById(R.id.xychar_rb_2).performClick();
		settle();
		assertEquals("体重(KG)", ((TextView) chart.findViewById(R.id.xychart_ytv)).getText().toString());
		assertCurves(chart, XYChartData.getListType(4));
		assertEquals(6, data(chart).getSeriesCount());
		assertEquals(8.1, data(chart).getSeriesAt(5).getY(0), 0);

		// A drag to the left over the chart (the label layer lets it through) shows later ages.
		XYMultipleSeriesRenderer r = (XYMultipleSeriesRenderer) field(chart, "mRenderer");
		// Captured before the drag so the left swipe of 80 pixels can be shown to have moved the
		// window to larger x.
		double from = r.getXAxisMin();
		// Cleared so the label check after the drag sees only labels drawn for the moved window.
		surface.text.clear();
		surface.at.clear();
		View frame = (View) labels.getParent();
		long t = SystemClock.uptimeMillis();
		float y = frame.getHeight() / 2f;
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, y, 0));
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, y, 0));
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 120, y, 0));
		assertTrue(r.getXAxisMin() > from);
		assertBandLabels(surface, labels);
	}

	/** The five band labels, last drawn: at the right edge, top to bottom, inside the view. */
	private static void assertBandLabels(Surface s, View v) {
		// Only the last five texts count, since every earlier redraw also recorded its labels.
		int n = s.text.size();
		assertTrue(n >= 5);
		assertEquals(List.of(" 高", "偏高", "正常", "偏低", " 低"), s.text.subList(n - 5, n));
		// Starting at 0 makes the first label's y strictly positive; each later one must sit lower
		// while staying above the view's bottom.
		float last = 0;
		for (int i = n - 5; i < n; i++) {
			// Each label's x must be 30 dp in from the right edge; 0.5 allows for the float
			// conversion.
			assertEquals(v.getWidth() - Xychartdraw.dip2px(30), s.at.get(i)[0], 0.5);
			assertTrue(s.at.get(i)[1] > last && s.at.get(i)[1] < v.getHeight());
			last = s.at.get(i)[1];
		}
	}

	@Test
	public void firstRecordAsksBoyOrGirlThenARightBirthday() {
		XychartActivity chart = openChart();
		chart.findViewById(R.id.disease_title_tw).performClick();
		BoyorgirlActivity sex = open(chart, BoyorgirlActivity.class).get();
		sex.findViewById(R.id.boyorgirl_girl).performClick();
		DateActivity date = open(sex, DateActivity.class).get();
		DatePicker picker = (DatePicker) date.findViewById(R.id.date_picker);
		Calendar c = Calendar.getInstance();

		Calendar tomorrow = (Calendar) c.clone();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		Calendar over17 = (Calendar) c.clone();
		over17.add(Calendar.YEAR, -17);
		// Seventeen years and one day back is rejected, while exactly seventeen years back (below)
		// is accepted, so the accepted range ends at seventeen years inclusive.
		over17.add(Calendar.DAY_OF_MONTH, -1);
		for (Calendar wrong : List.of(tomorrow, over17)) {
			// Reset so the toast asserted is the one raised by this click, not the previous loop
			// pass.
			ShadowToast.reset();
			picker.updateDate(wrong.get(Calendar.YEAR), wrong.get(Calendar.MONTH), wrong.get(Calendar.DAY_OF_MONTH));
			date.findViewById(R.id.date_btn_1).performClick();
			assertEquals("请输入正确的生日", ShadowToast.getTextOfLatestToast());
			// A rejected date starts nothing, so the picker screen stays.
			assertNull(shadowOf(date).getNextStartedActivity());
		}

		picker.updateDate(c.get(Calendar.YEAR) - 17, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		date.findViewById(R.id.date_btn_1).performClick();
		DevelopmentrecordActivity rec = open(date, DevelopmentrecordActivity.class).get();
		// The records screen shows the date as year-month-day with a one-based month and no zero
		// padding.
		assertEquals((c.get(Calendar.YEAR) - 17) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH),
				((TextView) rec.findViewById(R.id.devrec_tv)).getText().toString());
		assertEquals(R.drawable.xychar_girl,
				shadowOf(rec.findViewById(R.id.devrec_img).getBackground()).getCreatedFromResId());
		assertEquals(0, ((ListView) rec.findViewById(R.id.devrec_listview)).getCount());
	}

	@Test
	public void recordsAddWithVerdictsAndDeleteOneOrAll() throws Exception {
		// A baby boy 200 days old with one record, as the records screen leaves it.
		Calendar birth = Calendar.getInstance();
		birth.add(Calendar.DAY_OF_MONTH, -200);
		String birthday = birth.get(Calendar.YEAR) + "-" + (birth.get(Calendar.MONTH) + 1) + "-" + birth.get(Calendar.DAY_OF_MONTH);
		// With these preferences set, the record button goes straight to the records screen rather
		// than asking for sex and birthday.
		app.getSharedPreferences("devrec_share", Context.MODE_PRIVATE).edit().putBoolean("isdata", true)
				.putString("sex", "boy").putString("birthday", birthday).commit();
		bean.savedevrec(db, new Developmentrecord(1, "60", "6", "0", "0", "2026-06-01", "2.5", "boy"));
		XychartActivity chart = openChart();

		ActivityController<DevelopmentrecordActivity> rec = records(chart);
		assertEquals(birthday, ((TextView) rec.get().findViewById(R.id.devrec_tv)).getText().toString());
		assertEquals(R.drawable.xychar_boy,
				shadowOf(rec.get().findViewById(R.id.devrec_img).getBackground()).getCreatedFromResId());
		rec.get().findViewById(R.id.devrec_title_tv).performClick();
		Dialog empty = ShadowDialog.getLatestDialog();
		// Confirming with both fields empty must toast and keep the dialog open.
		empty.findViewById(R.id.diahw_btn_1).performClick();
		assertEquals("请输入身高或体重", ShadowToast.getTextOfLatestToast());
		assertTrue(empty.isShowing());
		empty.dismiss();
		add(rec, "69", "8.5");
		assertEquals(6, data(chart).getSeriesCount());
		assertEquals(69, data(chart).getSeriesAt(5).getY(0), 0);
		// For a boy 200 days old the saved point sits at 3 + 20/90, about 3.2222; the small
		// tolerance absorbs the division.
		assertEquals(3 + 20 / 90.0, data(chart).getSeriesAt(5).getX(0), 1e-9);

		rec = records(chart);
		// Another app's broadcasts with the screens' actions reach neither: nothing is deleted, nothing crashes.
		app.sendBroadcast(new Intent("com.example.HighandWigthDialog").putExtra("key", 2));
		app.sendBroadcast(new Intent("com.example.XychartActivity"));
		settle();
		assertFalse(rec.get().isFinishing());
		ListView list = (ListView) rec.get().findViewById(R.id.devrec_listview);
		assertEquals(2, list.getCount());
		// Row 0 is the seeded record and row 1 the one just added; both of its verdict columns
		// must show the within-range text.
		View row = list.getChildAt(1);
		assertEquals("69", ((TextView) row.findViewById(R.id.list_one_devroc_tv1)).getText().toString());
		assertEquals("在标准差范围内", ((TextView) row.findViewById(R.id.list_one_devroc_tv3)).getText().toString());
		assertEquals("在标准差范围内", ((TextView) row.findViewById(R.id.list_one_devroc_tv4)).getText().toString());
		// Long-pressing a row asks for confirmation; confirming deletes that row only, so the
		// remaining record moves from series 5 to series 4.
		list.getChildAt(0).performLongClick();
		confirmDelete();
		finished(rec);
		assertEquals(5, data(chart).getSeriesCount());
		assertEquals(69, data(chart).getSeriesAt(4).getY(0), 0);

		rec = records(chart);
		// A long press on this view deletes every record, leaving only the four curves.
		rec.get().findViewById(R.id.devrec_relative).performLongClick();
		confirmDelete();
		finished(rec);
		assertEquals(4, data(chart).getSeriesCount());
		chart.findViewById(R.id.disease_title_tw).performClick();
		// With all records gone the record button goes back to the sex screen, as on first use.
		open(chart, BoyorgirlActivity.class);
	}

	@Test
	public void verdictsForBelowWithinAndAboveTheCurves() {
		// A boy exactly 60 days old: his age falls on a curve point (2月), where no division by zero may decide.
		String[][] values = { { "50", "3.5" }, { "59", "5.8" }, { "68", "9" } };
		for (String[] v : values)
			add(born("boy", 60), v[0], v[1]);
		List<Developmentrecord> saved = bean.findList(db);
		assertEquals(3, saved.size());
		// The stored verdicts are the strings "-2", "0" and "2" for below, within and above, for
		// height and weight alike.
		String[] verdicts = { "-2", "0", "2" };
		for (int k = 0; k < 3; k++) {
			assertEquals(verdicts[k], saved.get(k).getHigh_standard());
			assertEquals(verdicts[k], saved.get(k).getWight_standard());
		}
		// A girl of 500 days (between 15 and 18 months) weighing 11.3 kg lies between the -1 and +1 curves.
		add(born("girl", 500), "80", "11.3");
		assertEquals("0", bean.findList(db).get(3).getWight_standard());
	}

	@Test
	public void aRecordPastTheChartsLastAgeIsRefused() {
		// The birthday was entered over a year ago (17 years back at most): the child is now past the chart's 18 years.
		Calendar birth = Calendar.getInstance();
		// Eighteen years and a day back puts the child past the chart's last age, unlike the
		// seventeen-year limit the birthday screen allows.
		birth.add(Calendar.YEAR, -18);
		birth.add(Calendar.DAY_OF_MONTH, -1);
		app.getSharedPreferences("devrec_share", Context.MODE_PRIVATE).edit().putBoolean("isdata", true).putString("sex", "girl")
				.putString("birthday", birth.get(Calendar.YEAR) + "-" + (birth.get(Calendar.MONTH) + 1) + "-" + birth.get(Calendar.DAY_OF_MONTH)).commit();
		// Built with no extras, so the screen takes sex and birthday from the preferences set
		// above.
		ActivityController<DevelopmentrecordActivity> rec = Robolectric.buildActivity(DevelopmentrecordActivity.class).setup();
		enter(rec, "165", "55");
		settle();
		assertEquals("年龄超出成长曲线范围", ShadowToast.getTextOfLatestToast());
		assertFalse(rec.get().isFinishing());
		// The refused record must not reach the database either.
		assertTrue(bean.findList(db).isEmpty());
	}

	@Test
	public void labelsOfARecordAtFourMonthsStayInsideTheChart() throws Exception {
		bean.savedevrec(db, new Developmentrecord(1, "62", "6.5", "0", "0", "2026-01-01", "2.5", "girl"));
		XychartActivity chart = openChart();
		Xychartdraw labels = (Xychartdraw) chart.findViewById(R.id.Xychartdraw);
		Surface surface = surface(labels);
		// Weight and back to height: the window shows 1 to 3, and the labels follow the curves at 3.
		chart.findViewById(R.id.xychar_rb_2).performClick();
		chart.findViewById(R.id.xychar_rb_1).performClick();
		settle();
		assertBandLabels(surface, labels);
	}
}
