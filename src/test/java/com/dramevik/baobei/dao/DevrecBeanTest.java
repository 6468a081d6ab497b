/*
 * Saves growth records through devrecBean the way the growth screen does, taking each new id as
 * findlastCount plus one, and checks that bookkeeping across saves, single removes and removing
 * all. findlastCount acts as the highest stored id, or 0 for an empty table. So after id 2 of ids
 * 1 to 3 is removed, it still gives 3.
 */
package com.dramevik.baobei.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dramevik.baobei.xychart.Developmentrecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Growth records: the screen gives each new record findlastCount + 1 as its id. */
@RunWith(RobolectricTestRunner.class)
public class DevrecBeanTest {
	private final DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
	private final devrecBean bean = devrecBean.getInstance();

	/**
	 * The id is also appended to a fixed date prefix and used as another field, so the date has a
	 * valid one-digit day only for ids 1 to 9.
	 */
	private void saveNext(String high, String weight) {
		int id = bean.findlastCount(db) + 1;
		assertTrue(bean.savedevrec(db, new Developmentrecord(id, high, weight,
				"", "", "2024-01-0" + id, "" + id, "boy")));
	}

	/**
	 * Ids are collected in the order findList returns them; the assertions expect ascending id
	 * order.
	 */
	private List<Integer> ids() {
		List<Integer> ids = new ArrayList<Integer>();
		for (Developmentrecord r : bean.findList(db))
			ids.add(r.getId());
		return ids;
	}

	@Test
	public void findlastCountIsTheHighestIdAndZeroWhenEmpty() {
		assertEquals(0, bean.findlastCount(db));
		saveNext("50", "3.2");
		saveNext("55", "4.1");
		saveNext("60", "5.0");

		assertEquals(3, bean.findlastCount(db));
		Developmentrecord second = bean.findList(db).get(1);
		assertEquals("55", second.getHigh());
		assertEquals("4.1", second.getWight());
		// Id 3 is already stored, so savedevrec must return false rather than add a second row
		// with that id.
		assertFalse("an id already taken is not saved", bean.savedevrec(db,
				new Developmentrecord(3, "1", "1", "", "", "", "", "boy")));
	}

	@Test
	public void removeOneAndRemoveAll() {
		saveNext("50", "3.2");
		saveNext("55", "4.1");
		saveNext("60", "5.0");

		assertTrue(bean.remove(db, 2));
		assertEquals(List.of(1, 3), ids());
		// Removing the middle id leaves a gap, and findlastCount still reports 3 because it is the
		// highest id, not the row count.
		assertEquals(3, bean.findlastCount(db));

		bean.removeAll(db);
		assertEquals(List.of(), ids());
		// With the table empty the count falls back to 0, so the next saveNext would reuse id 1.
		assertEquals(0, bean.findlastCount(db));
	}

	@Test
	public void sqldropTableDropsTheTable() {
		db.execSQL(devrecBean.sqldropTable());
		assertEquals(0, db.findList("sqlite_master", null, "name='" + devrecBean.TABLE_NAME + "'", null, null, null, null).getCount());
	}
}
