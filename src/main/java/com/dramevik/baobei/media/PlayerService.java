/*
 * Chooses between a local file and a stream, then hands the choice to the one shared player.
 */
package com.dramevik.baobei.media;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Holds the app's one MediaPlayer for the children's songs. {@link #playUrl} makes the player
 * the first time and afterwards resets and reuses the same one, so listeners set on it once
 * (MediaActivity) stay; it only prepares the track (asynchronously): the prepared listener starts
 * playback.
 */
public class PlayerService {

	private static final String TAG = "PlayerService";

	public static MediaPlayer mediaPlayer;

	/**
	 * Prepares a track: the downloaded file at {@code localPath} when {@code isdownload} is 1 and
	 * the path is not empty, else the stream at {@code url}.
	 */
	public static void playUrl(String localPath, String url, int isdownload) {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		} else {
			// reset returns the player to the idle state, the only state in which setDataSource is
			// allowed.
			mediaPlayer.reset();
		}
		// A song marked downloaded but with an empty path falls back to streaming from url.
		boolean local = isdownload == 1 && localPath != null && localPath.length() > 0;
		try {
			mediaPlayer.setDataSource(local ? localPath : url);
			mediaPlayer.prepareAsync();
		} catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
			Log.w(TAG, "cannot play " + (local ? localPath : url) + ": " + e);
		}
	}
}
