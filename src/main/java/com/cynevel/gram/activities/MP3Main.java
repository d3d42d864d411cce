/*
 * Builds the main tab host and registers itself in MP3PlayerApp.mainTab so other screens can
 * switch its tabs. Each tab hosts an activity started from an Intent. Each is tagged with that
 * screen's id, which switchMainTab and the tests use to select it.
 */
package com.cynevel.gram.activities;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.cynevel.gram.MP3PlayerApp;
import com.cynevel.gram.R;

/**
 * The main screen: the Genres, Artists, Search, Settings and Contact tabs, each tagged with its
 * screen's id. It opens on the Artists tab.
 */
public class MP3Main extends TabActivity {

	public static final String TAG = "MP3Main";

	private TabHost tab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, so switchMainTab works as soon as the tabs exist.
		MP3PlayerApp.mainTab = this;
		setContentView(R.layout.main);

		tab = getTabHost();
		addTab(MP3Genres.class, MP3Genres.TAG, R.string.genres, R.drawable.tab_genre);
		addTab(MP3MainArtists.class, MP3MainArtists.ID_ARTISTS, R.string.artists, R.drawable.tab_artists);
		addTab(MP3Search.class, MP3Search.TAG, R.string.search, R.drawable.tab_search);
		addTab(MP3Settings.class, MP3Settings.TAG, R.string.settings, R.drawable.tab_settings);
		addTab(MP3Contact.class, MP3Contact.TAG, R.string.contact, R.drawable.tab_share);
		// The start tab is selected by tag, so the order of the addTab calls does not decide which
		// tab opens.
		tab.setCurrentTabByTag(MP3MainArtists.ID_ARTISTS);
	}

	/**
	 * Relies on tab having been set by onCreate before the first call.
	 */
	private void addTab(Class<?> screen, String id, int title, int icon) {
		tab.addTab(tab.newTabSpec(id)
			.setIndicator(getString(title), getResources().getDrawable(icon))
			.setContent(new Intent(this, screen)));
	}
}
