/*
 * Tests the Genres, Settings, Web and Ad screens and the Close menu item. Each test serves two
 * genres, 80s and anime, with one artist each, so a change of genre shows a different first
 * artist. Screens inside the main host are opened by selecting their tab. MP3Web and MP3Ad are
 * built directly from Intents that carry url and title extras. Offline cases remove the active
 * network through the ConnectivityManager shadow.
 */
package com.cynevel.gram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cynevel.gram.activities.MP3Ad;
import com.cynevel.gram.activities.MP3Artists;
import com.cynevel.gram.activities.MP3Contact;
import com.cynevel.gram.activities.MP3Genres;
import com.cynevel.gram.activities.MP3Loader;
import com.cynevel.gram.activities.MP3Main;
import com.cynevel.gram.activities.MP3MainArtists;
import com.cynevel.gram.activities.MP3Search;
import com.cynevel.gram.activities.MP3Settings;
import com.cynevel.gram.activities.MP3Web;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2, 5, 7, 9 and 10: Ad page, Genres, Settings, Web page and Close. */
public class ScreensTest extends AppTest {
	/**
	 * Only the URL handed to each WebView is checked, not the page content.
	 */
	private static final String PAGE = "http://localhost:8080/page.html";

	@Before
	public void serveTwoGenres() throws Exception {
		serve("80s\t1\tfirst-artist\tSong", "anime\t2\tsecond-artist\tSong");
	}

	private static <T extends Activity> T openTab(MP3Main main, String tag) {
		main.getTabHost().setCurrentTabByTag(tag);
		return tab(main, tag);
	}

	private static void goOffline() {
		Context app = RuntimeEnvironment.getApplication();
		// A null active network makes Utils.isOnline return false.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private static MP3Web web() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MP3Web.class).putExtra("url", PAGE).putExtra("title", "Help page");
		return Robolectric.buildActivity(MP3Web.class, i).setup().get();
	}

	private static MP3Ad ad(String url) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MP3Ad.class).putExtra("url", url);
		return Robolectric.buildActivity(MP3Ad.class, i).setup().get();
	}

	@Test
	public void pickingAnotherGenreRestartsOnIt() {
		MP3Main main = startMain();
		MP3Genres genres = openTab(main, MP3Genres.TAG);
		ListView list = list(genres);
		TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title);
		assertEquals("80s", first.getText().toString());
		// The selected genre, index 0 by default, is drawn black and the other genre white.
		assertEquals(Color.BLACK, first.getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.title)).getCurrentTextColor());

		// Tapping the genre already selected starts nothing.
		list.performItemClick(null, 0, 0);
		assertNull(shadowOf(genres).getNextStartedActivity());
		// Picking genre 1 saves it and finishes Genres. The app then goes through MP3Loader to a
		// new main screen, whose artists come from the anime genre.
		list.performItemClick(null, 1, 1);
		assertEquals(1, MP3Prefs.getGenre(genres));
		assertTrue(genres.isFinishing());
		MP3Main restarted = follow(follow(genres, MP3Loader.class), MP3Main.class);
		MP3Artists artists = tab(tab(restarted, MP3MainArtists.ID_ARTISTS), MP3MainArtists.ID_ARTISTS);
		runTasks();
		ListView artistList = list(artists);
		assertEquals("1. SECOND ARTIST", ((TextView) artistList.getAdapter().getView(0, null, artistList).findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void qualityButtonFlipsAndBroadcastsTheSettings() {
		// The static player state is set before the screen opens. With mode 1, the playlist mode,
		// the broadcast is expected to carry playlistIndex 7 and playing true.
		MP3PlayerService.streamMode = 1;
		MP3PlayerService.isStartedPlay = true;
		MP3PlayerApp.playlistIndex = 7;
		MP3Settings settings = openTab(startMain(), MP3Settings.TAG);
		ImageButton quality = (ImageButton) settings.findViewById(R.id.quality);
		// Quality starts off, because nothing is saved and getQuality defaults to false.
		assertEquals(R.drawable.off_big, shadowOf(quality.getDrawable()).getCreatedFromResId());

		quality.performClick();
		assertTrue(MP3Prefs.getQuality(settings));
		assertEquals(R.drawable.on_big, shadowOf(quality.getDrawable()).getCreatedFromResId());
		assertEquals(settings.getString(R.string.settings_toast_on), ShadowToast.getTextOfLatestToast());
		// The application's latest broadcast is the settings change.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent changed = sent.get(sent.size() - 1);
		assertEquals("com.rock.mp3player.intent.settings.changed", changed.getAction());
		assertEquals(1, changed.getIntExtra("KEY_MODE", -1));
		assertEquals(7, changed.getIntExtra("KEY_PLAY_INDEX", -1));
		assertTrue(changed.getBooleanExtra("KEY_PLAYING", false));

		quality.performClick();
		assertEquals(R.drawable.off_big, shadowOf(quality.getDrawable()).getCreatedFromResId());
		assertEquals(settings.getString(R.string.settings_toast_off), ShadowToast.getTextOfLatestToast());
		// Static fields outlive the test, so the service flags are reset for later tests.
		MP3PlayerService.streamMode = 0;
		MP3PlayerService.isStartedPlay = false;
	}

	@Test
	public void webPageShowsItsTitleAndLoadsAndReloads() {
		MP3Web web = web();
		// The title extra is shown upper-cased.
		assertEquals("HELP PAGE", ((TextView) web.findViewById(R.id.title)).getText().toString());
		WebView view = (WebView) web.findViewById(R.id.web);
		View progress = web.findViewById(R.id.progress);
		assertEquals(PAGE, shadowOf(view).getLastLoadedUrl());
		// Finishing the page hides the spinner. Menu item 1 then reloads, which shows the spinner
		// again and loads the same URL.
		shadowOf(view).getWebViewClient().onPageFinished(view, PAGE);
		assertEquals(View.INVISIBLE, progress.getVisibility());
		shadowOf(web).clickMenuItem(1);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(PAGE, shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void offlineWebPageShowsTheErrorDialogOnly() {
		goOffline();
		MP3Web web = web();
		// Offline, no URL is loaded and the error dialog is shown instead.
		assertNull(shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void adPageLoadsItsUrlOrStartsTheApp() {
		MP3Ad page = ad(PAGE);
		assertEquals(PAGE, shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl());
		// An empty url finishes the ad page and starts MP3Loader instead.
		MP3Ad empty = ad("");
		assertTrue(empty.isFinishing());
		follow(empty, MP3Loader.class);
	}

	@Test
	public void closeStopsThePlayerAndFinishesEachScreen() {
		MP3Main main = startMain();
		// Every screen comes from the same main screen, plus a standalone web page.
		Activity[] screens = {
			tab(tab(main, MP3MainArtists.ID_ARTISTS), MP3MainArtists.ID_ARTISTS),
			openTab(main, MP3Search.TAG), openTab(main, MP3Genres.TAG),
			openTab(main, MP3Settings.TAG), openTab(main, MP3Contact.TAG), web() };
		for (Activity screen : screens) {
			// Menu item 2 is Close on these screens. Each screen must finish and stop
			// MP3PlayerService, with one stop recorded per screen.
			shadowOf(screen).clickMenuItem(2);
			assertTrue(screen.isFinishing());
			Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
			assertEquals(MP3PlayerService.class.getName(), stopped.getComponent().getClassName());
		}
		MP3Ad page = ad(PAGE);
		// The ad page's Close uses item id 320.
		shadowOf(page).clickMenuItem(320);
		assertTrue(page.isFinishing());
		assertEquals(MP3PlayerService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}
}
