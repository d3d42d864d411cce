/*
 * Runs the whole start-up on Robolectric against a catalog served from the sample data. The
 * launcher intent is resolved from the manifest, and each screen is then followed to the next with
 * the AppTest helpers. Every count and title asserted below comes from that data file, so editing
 * it means editing these expectations.
 */
package com.cynevel.gram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.cynevel.gram.activities.MP3Ad;
import com.cynevel.gram.activities.MP3Artists;
import com.cynevel.gram.activities.MP3Loader;
import com.cynevel.gram.activities.MP3Main;
import com.cynevel.gram.activities.MP3MainArtists;

import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The app's start: the launcher activity, followed to the main screen, on the sample data. */
public class StartTest extends AppTest {

	@Test
	public void launcherStartsMainWithTheFirstPageOfArtists() throws Exception {
		serve(Paths.get("stubs/catalog/sample.tsv"));
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
			.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Flag 0 resolves through the manifest's launcher filter, limited to this package.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		assertEquals(MP3Ad.class.getName(), launcher.activityInfo.name);

		MP3Ad ad = Robolectric.buildActivity(MP3Ad.class, launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name)).setup().get();
		// MP3Ad has already finished itself during setup, so it only passes control on to the next
		// screen.
		assertTrue(ad.isFinishing());
		MP3Loader loader = follow(ad, MP3Loader.class);
		// mGenres is static app state, read here once the loader has been reached.
		assertEquals(8, MP3PlayerApp.mGenres.size());
		assertEquals("80s", MP3PlayerApp.mGenres.get(0).title);
		MP3Main main = follow(loader, MP3Main.class);
		assertEquals(5, main.getTabWidget().getTabCount());
		assertEquals(MP3MainArtists.ID_ARTISTS, main.getTabHost().getCurrentTabTag());

		// The main screen's artists tab holds an activity whose own tab, with the same id, holds
		// MP3Artists.
		MP3Artists artists = tab(tab(main, MP3MainArtists.ID_ARTISTS), MP3MainArtists.ID_ARTISTS);
		runTasks();
		ListView list = list(artists);
		// 21 is twenty artists plus a trailing "More artists..." row.
		assertEquals(21, list.getAdapter().getCount());
		assertEquals("1. A HA", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText().toString());
		assertEquals("More artists...", ((TextView) list.getAdapter().getView(20, null, list).findViewById(R.id.title)).getText().toString());
	}
}
