/*
 * Builds MP3PlayerApp.mGenres from three parallel string-array resources, taking one genre per
 * index, then replaces itself with MP3Main.
 */
package com.cynevel.gram.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.cynevel.gram.MP3PlayerApp;
import com.cynevel.gram.R;
import com.cynevel.gram.objects.MP3Genre;

import java.util.ArrayList;

/**
 * Reads the genre list that ships with the app into MP3PlayerApp.mGenres and starts the main
 * screen.
 */
public class MP3Loader extends Activity {

	public static final String TAG = "MP3Loader";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Resources res = getResources();
		String[] titles = res.getStringArray(R.array.genre_titles);
		String[] artists = res.getStringArray(R.array.genre_artists);
		String[] tracks = res.getStringArray(R.array.genre_tracks);
		ArrayList<MP3Genre> genres = new ArrayList<MP3Genre>();
		// The titles array sets the count, so the artists and tracks arrays must be at least as
		// long, or the loop throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < titles.length; i++) {
			genres.add(new MP3Genre(titles[i], artists[i], tracks[i]));
		}
		// Set before MP3Main starts, so getCurrentGenre finds the genres when the tabs begin
		// loading.
		MP3PlayerApp.mGenres = genres;

		startActivity(new Intent(this, MP3Main.class));
		// finish keeps the loader off the back stack. overridePendingTransition is called right
		// after startActivity and finish, where Android applies it, to fade between the screens.
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
