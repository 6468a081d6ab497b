/*
 * Exercises recordBean's per-day table, where saving a diary or a height/weight for a date updates
 * that date's row instead of adding another. rowsOn counts a date's rows with a raw query to prove
 * there is only one. Removing a date clears its diary but keeps its height/weight, and a date left
 * with neither drops out of findAllDiary. findAllDiaryList returns only days with a diary, in date
 * order, and sets DiaryReadActivity.point to the given date's index.
 */
package com.dramevik.baobei.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import com.dramevik.baobei.DiaryReadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The day row of the diary: one row per date holds that day's diary and its height/weight. */
@RunWith(RobolectricTestRunner.class)
public class RecordBeanTest {
	private final DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
	private final recordBean bean = recordBean.getInstance();

	/**
	 * Opens and closes the helper around its own query because it goes straight to DBHelper rather
	 * than through the bean; the cursor is closed before the helper.
	 */
	private int rowsOn(String date) {
		db.open();
		Cursor c = db.findList(recordBean.TABLE_NAME, new String[] { recordBean.ID },
				recordBean.DATE + "=?", new String[] { date }, null, null, null);
		int n = c.getCount();
		c.close();
		db.closeclose();
		return n;
	}

	@Test
	public void savingDiaryAndHwOnOneDateUpdatesItsRow() {
		bean.saveDiaryRecord(db, "2024-05-01", "first words", "a,b");
		bean.saveHw(db, "2024-05-01", "70,8.5");
		// A second diary save on the same date replaces the text and path instead of adding to
		// them.
		bean.saveDiaryRecord(db, "2024-05-01", "second words", "c");

		assertEquals(1, rowsOn("2024-05-01"));
		DiaryAllOnedayDao day = bean.findOneDayAllDiary(db, "2024-05-01");
		// Both flags are 1 because the one row received a diary and a height/weight.
		assertEquals(1, day.getIsdiary());
		assertEquals(1, day.getIshw());
		assertEquals("second words", day.getDiatext());
		assertEquals("c", day.getDiapath());
		assertEquals("70,8.5", day.getHw());
	}

	@Test
	public void removeOneDateKeepsHeightWeightAndClearsOnlyTheDiary() {
		bean.saveHw(db, "2024-05-02", "71,8.7");
		bean.saveDiaryRecord(db, "2024-05-02", "text", "p");
		bean.saveDiaryRecord(db, "2024-05-03", "diary only", "");

		bean.removeOneDate(db, "2024-05-02");
		// The second date had only a diary, so removing it leaves nothing recorded for that date.
		bean.removeOneDate(db, "2024-05-03");

		assertNull(bean.findOneDayDiary(db, "2024-05-02"));
		HwDao hw = bean.findOneDayHw(db, "2024-05-02");
		assertNotNull(hw);
		assertEquals("71,8.7", hw.getHw());
		Map<String, DiaryAllDao> all = bean.findAllDiary(db);
		// The first date's row survives with its diary flag at 0 because its height/weight is
		// still stored.
		assertEquals(0, all.get("2024-05-02").getIsdiary());
		// The diary-only date is gone from the map entirely.
		assertFalse(all.containsKey("2024-05-03"));
	}

	@Test
	public void findAllDiaryListGivesOnlyDaysWithADiaryInDateOrder() {
		bean.saveDiaryRecord(db, "2024-03-10", "march", "");
		// A height/weight-only date must not show up in the diary list.
		bean.saveHw(db, "2024-02-01", "60,6");
		bean.saveDiaryRecord(db, "2023-12-31", "new year's eve", "");
		bean.saveDiaryRecord(db, "2024-01-05", "january", "");

		List<DiaryDao> list = bean.findAllDiaryList(db, "2024-03-10");

		List<String> dates = new ArrayList<String>();
		for (DiaryDao d : list)
			dates.add(d.getDate());
		// Saved out of order, the three diaries come back sorted by date.
		assertEquals(List.of("2023-12-31", "2024-01-05", "2024-03-10"), dates);
		// The date passed in is third in that order, so point is set to its index, 2.
		assertEquals(2, DiaryReadActivity.point);
	}

	@Test
	public void sqldropTableDropsTheTable() {
		db.execSQL(recordBean.sqldropTable());
		assertEquals(0, db.findList("sqlite_master", null, "name='" + recordBean.TABLE_NAME + "'", null, null, null, null).getCount());
	}
}
