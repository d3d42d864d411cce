/*
 * Base for the app's Robolectric tests. A test can start a CatalogServer on port 8080 from a data
 * file or from lines, and AsyncTask work waits on a PausedExecutorService until runTasks drains
 * it. Helpers start the main screen the way MP3Loader does, follow started activities, and reach
 * tabs hosted in an ActivityGroup by their tag. The server is stopped after each test. A test that
 * serves a second time must stop the first server, because both use the same port.
 */
package com.cynevel.gram;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.widget.ListView;

import catalog.CatalogServer;
import com.cynevel.gram.activities.MP3Loader;
import com.cynevel.gram.activities.MP3Main;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app under Robolectric with the catalog stand-in on port 8080 and AsyncTasks held
 * until runTasks().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected CatalogServer catalog;
	protected PausedExecutorService bg;

	@Before
	public void holdTasks() {
		bg = new PausedExecutorService();
		// Installed before every test, so no AsyncTask runs until runTasks or the test's own
		// executor runs it.
		ShadowPausedAsyncTask.overrideExecutor(bg);
	}

	@After
	public void stopCatalog() {
		if (catalog != null) catalog.stop();
	}

	protected void serve(Path data) throws IOException {
		catalog = new CatalogServer(data, 8080);
	}

	/** Serves lines of the catalog's data format, written to a temporary file. */
	protected void serve(String... lines) throws IOException {
		Path data = Files.createTempFile("catalog", ".tsv");
		// Lines are joined with newlines. Each holds tab-separated fields as the tests use them:
		// genre, artist id, artist name, then song titles joined by |.
		Files.write(data, String.join("\n", lines).getBytes("UTF-8"));
		serve(data);
	}

	protected void runTasks() {
		// Repeats three times, so tasks started by results delivered on the main looper also run
		// and deliver.
		for (int i = 0; i < 3; i++) {
			bg.runAll();
			shadowOf(getMainLooper()).idle();
		}
	}

	/** Follows the activity that a finished one started. */
	protected <T extends Activity> T follow(Activity from, Class<T> expected) {
		// Checks the class name of the next Intent the finished activity started, then starts that
		// Intent through the full lifecycle of the expected activity.
		Intent next = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** The main screen, started as the loader starts it. */
	protected MP3Main startMain() {
		return follow(Robolectric.buildActivity(MP3Loader.class).setup().get(), MP3Main.class);
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T tab(ActivityGroup host, String tag) {
		// Tab screens are embedded activities held by the host's LocalActivityManager under their
		// tab tag. The cast is unchecked, so a wrong type fails at the caller.
		return (T) host.getLocalActivityManager().getActivity(tag);
	}

	protected static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.list);
	}
}
