/*
 * Checks mediaBean's download table by song name. isDownMedia gives 1 or 0, findOneMedia returns
 * the stored row or null, and findOneMediaList maps every stored download into a MediaListDao. In
 * that mapping the stored file path becomes the body, the duration becomes the time, and
 * isdownload is 1.
 */
package com.dramevik.baobei.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Downloads: a song counts as downloaded by its name, and plays from its stored path. */
@RunWith(RobolectricTestRunner.class)
public class MediaBeanTest {
	private final DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
	private final mediaBean bean = mediaBean.getInstance();

	@Test
	public void isDownMediaAndFindOneMediaGoByName() {
		// Before any save both lookups give their empty results, 0 and null.
		assertEquals(0, bean.isDownMedia(db, "Twinkle"));
		assertNull(bean.findOneMedia(db, "Twinkle"));

		bean.savePath(db, "Twinkle", "/sdcard/media/Twinkle.mp3", "02:10", "/img/t.png");

		assertEquals(1, bean.isDownMedia(db, "Twinkle"));
		// Matching is by exact name, so a different name still reads as not downloaded.
		assertEquals(0, bean.isDownMedia(db, "Lullaby"));
		assertEquals("/sdcard/media/Twinkle.mp3", bean.findOneMedia(db, "Twinkle").getPath());
		assertNull(bean.findOneMedia(db, "Lullaby"));
	}

	@Test
	public void findOneMediaListGivesEveryDownloadAsADownloadedSong() {
		bean.savePath(db, "Twinkle", "/sdcard/media/Twinkle.mp3", "02:10", "/img/t.png");
		bean.savePath(db, "Lullaby", "/sdcard/media/Lullaby.mp3", "03:00", "/img/l.png");

		List<MediaListDao> list = bean.findOneMediaList(db);

		assertEquals(2, list.size());
		// Second in the list because it was saved second; the list is expected in insertion order.
		MediaListDao song = list.get(1);
		assertEquals("Lullaby", song.getTitle());
		assertEquals("/img/l.png", song.getLitpic());
		assertEquals("/sdcard/media/Lullaby.mp3", song.getBody());
		assertEquals("03:00", song.getTime());
		// Every entry from this list is flagged as downloaded.
		assertEquals(1, song.getIsdownload());
	}

	@Test
	public void sqldropTableDropsTheTable() {
		db.execSQL(mediaBean.sqldropTable());
		assertEquals(0, db.findList("sqlite_master", null, "name='" + mediaBean.TABLE_NAME + "'", null, null, null, null).getCount());
	}
}
