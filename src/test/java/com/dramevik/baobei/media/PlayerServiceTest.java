/*
 * Drives PlayerService's static playUrl against Robolectric's ShadowMediaPlayer, which prepares
 * only data sources registered beforehand. The tests check that a second track reuses the same
 * static MediaPlayer and its prepared listener. They also check which source is played, depending
 * on the local path, the stream address and the downloaded flag. The static mediaPlayer is cleared
 * before and after each test so no player leaks between tests.
 */
package com.dramevik.baobei.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** PlayerService as MediaActivity uses it: one player, listeners set once, tracks one after another. */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

	private static final String SONG1 = "http://media.example/audio/1.mp3";
	private static final String SONG2 = "http://media.example/audio/2.mp3";
	private static final String LOCAL = "/sdcard/Android/data/com.dramevik.yuandongbaby/media/2.mp3";

	@Before
	public void setUp() {
		// With the static cleared, the first playUrl in each test creates a new player.
		PlayerService.mediaPlayer = null;
		for (String source : new String[] { SONG1, SONG2, LOCAL }) {
			// Each source gets a duration of 1000 ms and no preparation delay; an unregistered
			// source would fail to prepare.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
	}

	@After
	public void tearDown() {
		PlayerService.mediaPlayer = null;
	}

	@Test
	public void secondTrackReusesThePlayerAndItsListeners() {
		// The first argument is the local path and the last the downloaded flag; with an empty
		// path and flag 0 the stream address is played.
		PlayerService.playUrl("", SONG1, 0);
		MediaPlayer player = PlayerService.mediaPlayer;
		final int[] prepared = { 0 };
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared[0]++;
			}
		});
		// Preparation is delivered through the main looper, so onPrepared runs only when the
		// looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, prepared[0]);
		assertFalse(player.isPlaying()); // the prepared listener decides to start

		PlayerService.playUrl("", SONG2, 0);
		// The second track reuses the same player object, so the listener set earlier counts its
		// preparation too.
		assertSame(player, PlayerService.mediaPlayer);
		assertEquals(DataSource.toDataSource(SONG2), shadowOf(player).getDataSource());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, prepared[0]);
	}

	@Test
	public void downloadedTrackPlaysTheLocalFile() {
		// Flag 1 with a non-empty path plays the file instead of the stream.
		PlayerService.playUrl(LOCAL, SONG2, 1);
		assertEquals(DataSource.toDataSource(LOCAL), shadowOf(PlayerService.mediaPlayer).getDataSource());
		// Marked downloaded but no file recorded: the stream.
		PlayerService.playUrl("", SONG2, 1);
		assertEquals(DataSource.toDataSource(SONG2), shadowOf(PlayerService.mediaPlayer).getDataSource());
	}
}
