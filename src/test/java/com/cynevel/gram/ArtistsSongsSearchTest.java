/*
 * Drives the Artists, Songs and Search screens against a catalog of 45 artists in the 80s genre,
 * the first genre the app loads. Each test starts the main screen and lets the first artists page
 * load. It then taps rows or sends tab switches and checks the rows, tab tags and toasts. rows
 * reads each row's title through the adapter, and tap clicks a row by position, so the checks use
 * the views a user sees.
 */
package com.cynevel.gram;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynevel.gram.activities.MP3Artists;
import com.cynevel.gram.activities.MP3Main;
import com.cynevel.gram.activities.MP3MainArtists;
import com.cynevel.gram.activities.MP3Search;
import com.cynevel.gram.activities.MP3Songs;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3, 4 and 6: Artists, an artist's Songs and Search, against the catalog stand-in. */
public class ArtistsSongsSearchTest extends AppTest {
	private MP3Main main;
	private MP3MainArtists artistsTab;

	/** 45 artists of the first genre, "artist-1" to "artist-45" with ids 1 to 45, and "the-band". */
	@Before
	public void serveGenre() throws Exception {
		List<String> lines = new ArrayList<>();
		// Artists 1 to 44 each get one song named after their number. Artist 45 is named the-band
		// and has two songs joined by |.
		for (int i = 1; i <= 44; i++) lines.add("80s\t" + i + "\tartist-" + i + "\tSong " + i);
		lines.add("80s\t45\tthe-band\tFirst Song|Second Song");
		serve(lines.toArray(new String[0]));
	}

	private void start() {
		main = startMain();
		// The artists tab is itself a tab host that holds the Artists and Songs screens.
		artistsTab = tab(main, MP3MainArtists.ID_ARTISTS);
		runTasks();
	}

	private static List<String> rows(Activity a) {
		ListView list = list(a);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString());
		}
		return rows;
	}

	private static void tap(Activity a, int pos) {
		ListView list = list(a);
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
	}

	private void assertSongsOf(String name, String... songs) {
		MP3Songs songsTab = tab(artistsTab, MP3MainArtists.ID_SONGS);
		// The songs tab must be current inside the artists host while the main host stays on
		// Artists.
		assertEquals(MP3MainArtists.ID_SONGS, artistsTab.getTabHost().getCurrentTabTag());
		assertEquals(MP3MainArtists.ID_ARTISTS, main.getTabHost().getCurrentTabTag());
		assertEquals(name, ((TextView) songsTab.findViewById(R.id.title)).getText().toString());
		assertEquals(Arrays.asList(songs), rows(songsTab));
	}

	@Test
	public void artistsArePagedByMoreAndReloadStartsOver() throws Exception {
		start();
		MP3Artists artists = tab(artistsTab, MP3MainArtists.ID_ARTISTS);
		List<String> rows = rows(artists);
		// 20 artists plus a More row make 21 rows. Each row is a number and the name upper-cased
		// with its hyphen shown as a space, so artist-1 reads 1. ARTIST 1.
		assertEquals(21, rows.size());
		assertEquals("1. ARTIST 1", rows.get(0));
		assertEquals("More artists...", rows.get(20));
		// With the server stopped, the first More load fails. After serving again, two taps before
		// the tasks run must add only one page: 40 artists plus More makes 41 rows.
		catalog.stop();
		tap(artists, 20);
		runTasks();
		serveGenre();
		tap(artists, 20);
		tap(artists, 20);
		runTasks();
		assertEquals(41, rows(artists).size());
		assertEquals("21. ARTIST 21", rows(artists).get(20));
		// The last page holds artists 41 to 45 and no More row, so the list has 45 rows.
		tap(artists, 40);
		runTasks();
		rows = rows(artists);
		assertEquals(45, rows.size());
		assertEquals("45. THE BAND", rows.get(44));
		// Menu item 1 reloads, which starts over at the first page of 21 rows.
		shadowOf(artists).clickMenuItem(1);
		runTasks();
		assertEquals(21, rows(artists).size());
	}

	@Test
	public void unknownGenreShowsTheServerMessage() throws Exception {
		// The default catalog is stopped first because the new one takes the same port. With no
		// 80s artists, the server's message naming the genre is toasted and the list stays empty.
		catalog.stop();
		serve("salsa\t1\tsomeone\tSong");
		start();
		assertEquals("Unknown genre 80s", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list(tab(artistsTab, MP3MainArtists.ID_ARTISTS)).getAdapter().getCount());
	}

	@Test
	public void tappingAnArtistShowsItsSongs() {
		start();
		// Row 1 is artist-2, whose songs come from the server.
		tap(tab(artistsTab, MP3MainArtists.ID_ARTISTS), 1);
		runTasks();
		assertSongsOf("artist-2", "Song 2");
	}

	@Test
	public void songsComeFromTheHeldListsOrTheServerError() {
		start();
		// An id placed in alltracks is shown without a request. Id 98 is unknown to the server,
		// whose error message becomes the toast.
		MP3PlayerApp.alltracks.put(99L, Arrays.asList("Held Song"));
		MP3PlayerApp.switchArtistsTab(main, MP3MainArtists.ID_SONGS, 99L, "held");
		runTasks();
		assertSongsOf("held", "Held Song");
		MP3PlayerApp.switchArtistsTab(main, MP3MainArtists.ID_SONGS, 98L, "unknown");
		runTasks();
		assertEquals("Unknown artist 98", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchFindsArtistsAndOpensTheirSongs() {
		start();
		main.getTabHost().setCurrentTabByTag(MP3Search.TAG);
		MP3Search search = tab(main, MP3Search.TAG);
		EditText phrase = (EditText) search.findViewById(R.id.phrase);
		// A phrase that matches no artist gives the No results toast.
		phrase.setText("nothing like it");
		search.findViewById(R.id.start).performClick();
		runTasks();
		assertEquals("No results!", ShadowToast.getTextOfLatestToast());

		phrase.setText("the band");
		search.findViewById(R.id.start).performClick();
		runTasks();
		// The band matches only the-band, numbered from 1 in the search list.
		assertEquals(Arrays.asList("1. THE BAND"), rows(search));
		tap(search, 0);
		runTasks();
		assertSongsOf("the-band", "First Song", "Second Song");
	}

	/** The first search's download is held until the second search has found its results. */
	@Test
	public void aReplacedSearchStillRunningLeavesTheNewResults() throws Exception {
		start();
		main.getTabHost().setCurrentTabByTag(MP3Search.TAG);
		MP3Search search = tab(main, MP3Search.TAG);
		CountDownLatch arrived = new CountDownLatch(1), release = new CountDownLatch(1);
		// Port 8081 answers every request with the same two artists. Only the first request waits
		// for release, and later ones reply at once.
		HttpServer slow = HttpServer.create(new InetSocketAddress("localhost", 8081), 0);
		slow.setExecutor(Executors.newCachedThreadPool());
		slow.createContext("/", ex -> {
			if (arrived.getCount() > 0) {
				arrived.countDown();
				try { release.await(); } catch (InterruptedException e) { }
			}
			byte[] body = "{\"result\":\"success\",\"message\":2,\"data\":[{\"id\":1,\"name\":\"artist-1\"},{\"id\":45,\"name\":\"the-band\"}]}".getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		slow.start();
		// Points the current genre's artist URL at the slow server. This changes the shared
		// MP3Genre object for the rest of the test.
		MP3PlayerApp.getCurrentGenre(search).artists = "http://localhost:8081/80s/artists";
		List<Runnable> held = new ArrayList<>();
		// Collects each search's background work in a list so the test can run it by hand: the
		// first search on its own thread, the second inline.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		EditText phrase = (EditText) search.findViewById(R.id.phrase);
		phrase.setText("artist");
		search.findViewById(R.id.start).performClick();
		Thread first = new Thread(held.get(0));
		first.start();
		arrived.await();
		phrase.setText("the band");
		search.findViewById(R.id.start).performClick();
		// The second search completes before the first is released, so the first result arrives
		// last; the rows must still be the second search's.
		held.get(1).run();
		release.countDown();
		first.join();
		// Delivers the results queued on the main looper before the rows are read.
		shadowOf(getMainLooper()).idle();
		slow.stop(0);
		assertEquals(Arrays.asList("1. THE BAND"), rows(search));
	}
}
