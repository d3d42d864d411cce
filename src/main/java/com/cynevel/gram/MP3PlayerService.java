/*
 * Static flags that other screens read directly; binding is not offered, since onBind returns
 * null.
 */
package com.cynevel.gram;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The player's service, with the state that the settings screen reads. Playback is not part of
 * this code.
 */
public class MP3PlayerService extends Service {

	// 0 tracks, 1 playlist, 2 home
	public static int streamMode = 0;
	/**
	 * Read with streamMode when the settings screen reports the player state.
	 */
	public static boolean isStartedPlay = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
