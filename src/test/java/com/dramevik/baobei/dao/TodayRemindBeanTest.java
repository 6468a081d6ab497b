/*
 * Tests todayremindBean's reminder table. Every saveToasyRmind adds a row, and findLastId gives
 * the newest id or -1 when the table is empty. findText returns a reminder's text by id and an
 * empty string for an unknown id. removeOneToadyRemind deletes one row and returns whether a row
 * was deleted.
 */
package com.dramevik.baobei.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Reminders: each save is its own row, found again by its id (the alarm's id). */
@RunWith(RobolectricTestRunner.class)
public class TodayRemindBeanTest {
	private final DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
	private final todayremindBean bean = todayremindBean.getInstance();

	@Test
	public void findLastIdOnAnEmptyTableIsMinusOne() {
		assertEquals(-1, bean.findLastId(db));
	}

	@Test
	public void savedRemindersAreListedAndTheirTextFoundById() {
		bean.saveToasyRmind(db, "2024-06-01", "08:30", "vaccine");
		bean.saveToasyRmind(db, "2024-06-02", "20:00", "bath");

		List<TodayRemindDao> all = bean.findAllDiary(db);
		assertEquals(2, all.size());
		TodayRemindDao last = all.get(1);
		assertEquals("2024-06-02", last.getDate());
		assertEquals("20:00", last.getTime());
		// The last listed reminder carries the highest id, which is what findLastId returns.
		assertEquals(last.getId(), bean.findLastId(db));
		assertEquals("bath", bean.findText(db, last.getId()));
		assertEquals("vaccine", bean.findText(db, all.get(0).getId()));
		// One past the last id has no row, and findText gives an empty string, not null.
		assertEquals("", bean.findText(db, last.getId() + 1));
	}

	@Test
	public void removeOneRemindLeavesTheOthers() {
		bean.saveToasyRmind(db, "2024-06-01", "08:30", "vaccine");
		bean.saveToasyRmind(db, "2024-06-02", "20:00", "bath");
		// The id is read back instead of assumed, since numbering need not start at 1.
		int first = bean.findAllDiary(db).get(0).getId();

		assertTrue(bean.removeOneToadyRemind(db, first));
		// Deleting the same id again finds no row and returns false.
		assertFalse(bean.removeOneToadyRemind(db, first));

		List<TodayRemindDao> all = bean.findAllDiary(db);
		assertEquals(1, all.size());
		assertEquals("bath", all.get(0).getText());
	}

	@Test
	public void sqldropTableDropsTheTable() {
		db.execSQL(todayremindBean.sqldropTable());
		assertEquals(0, db.findList("sqlite_master", null, "name='" + todayremindBean.TABLE_NAME + "'", null, null, null, null).getCount());
	}
}
