/*
 * Runs collectionBean against a DBHelper on the test application context: it saves articles, reads
 * them back as NursingDao rows, deletes one by id and drops the table. Each test builds its own
 * DBHelper and uses the bean's getInstance. The exact list sizes asserted assume every test starts
 * with no saved rows.
 */
package com.dramevik.baobei.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Collections: saved articles come back in the order saved and are removed by their id. */
@RunWith(RobolectricTestRunner.class)
public class CollectionBeanTest {
	private final DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
	private final collectionBean bean = collectionBean.getInstance();

	@Test
	public void savedArticlesAreListedInTheOrderSaved() {
		bean.saveCollection(db, "Fever", "http://x/f.png", "what to do", "http://x/f.html");
		bean.saveCollection(db, "Cough", "http://x/c.png", "when to worry", "http://x/c.html");

		List<NursingDao> list = bean.findAllCollection(db);

		assertEquals(2, list.size());
		assertEquals("Fever", list.get(0).getTitle());
		NursingDao cough = list.get(1);
		assertEquals("Cough", cough.getTitle());
		assertEquals("http://x/c.png", cough.getLitpic());
		assertEquals("when to worry", cough.getDescription());
		assertEquals("http://x/c.html", cough.getUrl());
	}

	@Test
	public void removeOneDateRemovesOnlyThatArticle() {
		bean.saveCollection(db, "Fever", "", "", "http://x/f.html");
		bean.saveCollection(db, "Cough", "", "", "http://x/c.html");

		// The id is taken from the listed row, not assumed, so the test does not depend on how ids
		// are numbered; removeOneDate must return true for an existing id.
		assertTrue(bean.removeOneDate(db, bean.findAllCollection(db).get(0).getId()));

		List<NursingDao> list = bean.findAllCollection(db);
		assertEquals(1, list.size());
		// Only the second article remains, so removal did not touch other rows.
		assertEquals("Cough", list.get(0).getTitle());
	}

	@Test
	public void sqldropTableDropsTheTable() {
		db.execSQL(collectionBean.sqldropTable());
		// sqlite_master holds one row per table; zero rows with the table's name means the drop
		// took effect.
		assertEquals(0, db.findList("sqlite_master", null, "name='" + collectionBean.TABLE_NAME + "'", null, null, null, null).getCount());
	}
}
