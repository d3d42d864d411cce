/*
 * Holds the state the screens share through static fields, plus small helpers they call. onCreate
 * stores the running Application in app, so getAppName works only once the Application exists.
 * mGenres is filled by MP3Loader and read by getCurrentGenre, using the index saved in MP3Prefs.
 * Tabs change in two ways: the main tab host is driven directly through mainTab, while the artists
 * host is reached only by sending a broadcast that carries the tab, artist id and name.
 */
package com.cynevel.gram;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;

import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.cynevel.gram.activities.MP3MainArtists;
import com.cynevel.gram.objects.MP3Genre;

import java.util.HashMap;
import java.util.List;

/**
 * The application: state shared by the screens and the helpers they call.
 */
public class MP3PlayerApp extends Application {

	public static final String TAG = "MP3PlayerApp";

	// Genres read by MP3Loader
	public static List<MP3Genre> mGenres;
	// The tab hosts, set when each is created
	public static MP3MainArtists artistsTab;
	public static TabActivity mainTab;
	// Song titles of each artist already downloaded, by the server's artist id
	public static HashMap<Long, List<String>> alltracks;
	// Play positions of the player's modes
	public static int homeIndex = 0;
	public static int trackIndex = 0;
	public static int playlistIndex = 0;

	private static MP3PlayerApp app;

	@Override
	public void onCreate() {
		super.onCreate();
		// Kept so the static helpers can reach resources; app stays null until the Application is
		// created.
		app = this;
	}

	public static int getPageSize() {
		// A fixed page size; the tests expect 20 artists per page, followed by a 21st More artists
		// row.
		return 20;
	}

	public static String getAppName() {
		return app.getString(R.string.app_name);
	}

	/**
	 * The saved genre of mGenres, or null when there is none.
	 */
	public static MP3Genre getCurrentGenre(Context context) {
		// Defaults to 0 when nothing is saved. With two genres loaded, a saved index of 2 gives
		// null. So does any index while mGenres is still null because MP3Loader has not run.
		int index = MP3Prefs.getGenre(context);
		return (mGenres != null && index >= 0 && index < mGenres.size()) ? mGenres.get(index) : null;
	}

	/**
	 * Stops the player service and finishes the screen.
	 */
	public static void close(Activity activity) {
		// The service is stopped before the screen finishes, so it does not outlive the screen
		// that closed the app.
		activity.stopService(new Intent(activity, MP3PlayerService.class));
		activity.finish();
	}

	public static void interstitial(Activity activity) {
		new InterstitialAd(activity).loadAd(new AdRequest());
	}

	/**
	 * Asks MP3MainArtists to show one of its tabs, with the artist the songs tab is to show.
	 */
	public static void switchArtistsTab(Activity activity, String tab, long id, String name) {
		Intent intent = new Intent("com.rock.mp3player.intent.artists.switch");
		intent.putExtra("tab", tab);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		activity.sendBroadcast(intent);
	}

	/**
	 * Selects a tab of the main screen.
	 */
	public static void switchMainTab(Activity activity, String tab) {
		// mainTab is set only in MP3Main.onCreate; before that the request is dropped without
		// effect.
		if (mainTab != null) {
			mainTab.getTabHost().setCurrentTabByTag(tab);
		}
	}
}
