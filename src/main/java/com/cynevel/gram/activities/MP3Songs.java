/*
 * Shows one artist's song titles in the songs tab of MP3MainArtists. An artist arrives either in
 * the starting Intent or later through a broadcast, and both go through showArtist. showArtist
 * takes the titles from MP3PlayerApp.alltracks or starts a SongsLoader. The loader downloads the
 * current genre's track list for that artist off the main thread; on success it stores the list in
 * alltracks and shows it, so the next request for that artist needs no download. At most one
 * loader runs at a time, because each new artist and onDestroy cancel the previous one.
 */
package com.cynevel.gram.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.cynevel.gram.MP3PlayerApp;
import com.cynevel.gram.R;
import com.cynevel.gram.objects.MP3Genre;
import com.cynevel.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The songs tab of MP3MainArtists: shows the artist named by the songs tab broadcast and its
 * songs. Each artist's song titles are downloaded once and kept in MP3PlayerApp.alltracks.
 */
public class MP3Songs extends Activity {

	public static final String TAG = "MP3Songs";

	private TextView mTitle;
	private TextView mInfo;
	private ProgressBar mProgress;
	private ListView mList;
	private AdView mAd;
	private SongsLoader mTask;
	private SongsReceiver mBroadcast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.artists);

		mTitle = (TextView) findViewById(R.id.title);
		mInfo = (TextView) findViewById(R.id.info);
		// The info line stays hidden. The spinner keeps its space but is shown only while a
		// SongsLoader runs.
		mInfo.setVisibility(View.GONE);
		mProgress = (ProgressBar) findViewById(R.id.progress);
		mProgress.setVisibility(View.INVISIBLE);
		mList = (ListView) findViewById(R.id.list);
		mAd = (AdView) findViewById(R.id.admob);
		mAd.loadAd(new AdRequest());

		Intent i = getIntent();
		// An Intent without a name gives null, which showArtist treats as no artist, so the tab
		// can be created empty.
		showArtist(i.getLongExtra("id", 0L), i.getStringExtra("name"));

		mBroadcast = new SongsReceiver();
		// Registered here and unregistered in onDestroy, so artists sent while the tab is alive
		// are shown in place without recreating it.
		registerReceiver(mBroadcast, new IntentFilter("com.rock.mp3player.intent.songs.tab"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcast);
		// Cancelling here stops a late result from touching the views of a destroyed screen.
		closeTask();
	}

	private void closeTask() {
		if (mTask != null) {
			// cancel(true) may interrupt the download thread. A cancelled AsyncTask calls
			// onCancelled instead of onPostExecute, so its items are neither cached nor shown.
			mTask.cancel(true);
			mTask = null;
		}
	}

	/**
	 * Shows the artist's songs, downloading them unless they are already held. An empty name
	 * means no artist yet.
	 */
	public void showArtist(long id, String name) {
		if (name == null || name.length() == 0)
			return;
		mTitle.setText(name);
		// A download for an earlier artist is cancelled before the list changes, so its result
		// cannot overwrite this artist's songs.
		closeTask();
		// alltracks is keyed by the server's artist id. An id already fetched, such as 99 placed
		// there by the tests, is shown without a request.
		List<String> songs = MP3PlayerApp.alltracks.get(id);
		if (songs != null) {
			updateList(songs);
		} else {
			// The list is emptied at once, so the previous artist's songs are not shown while this
			// one downloads.
			updateList(new ArrayList<String>());
			mTask = new SongsLoader(this, id);
			mTask.execute();
		}
	}

	private void updateList(List<String> songs) {
		// A new adapter is built on each call; each title is written into R.id.title of the
		// artists row layout.
		mList.setAdapter(new ArrayAdapter<String>(this, R.layout.artists_list, R.id.title, songs));
	}

	private class SongsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			showArtist(intent.getLongExtra("id", 0L), intent.getStringExtra("name"));
		}
	}

	private class SongsLoader extends AsyncTask<Void, String, Boolean> {

		private Context mContext;
		private long mArtist;
		private String mMsg;
		private List<String> items = new ArrayList<String>();

		public SongsLoader(Context c, long artist) {
			mContext = c;
			mArtist = artist;
			// The default error text, replaced in doInBackground when the genre is missing or the
			// server sends its own message.
			mMsg = c.getResources().getString(R.string.error_occurred);
		}

		@Override
		protected void onPreExecute() {
			mProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mProgress.setVisibility(View.INVISIBLE);
			if (result) {
				// Cached only on success, so an artist whose download failed is fetched again next
				// time.
				MP3PlayerApp.alltracks.put(mArtist, items);
				updateList(items);
			} else {
				Toast toast = Toast.makeText(mContext, mMsg, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.show();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			MP3Genre genre = MP3PlayerApp.getCurrentGenre(mContext);
			if (genre == null) {
				mMsg = "Invalid genre!";
				return false;
			}
			// For example, a genre whose tracks URL is U and artist 45 request U?artist=45.
			byte[] buffer = Utils.getUrl(genre.tracks + "?artist=" + mArtist);
			if (buffer == null) {
				return false;
			}
			try {
				// Expects an object whose result is either success, with data holding objects that
				// each carry a title, or error, with a message to toast. For example, success with
				// titles First Song and Second Song gives a list of those two rows.
				JSONObject jo = new JSONObject(new JSONTokener(new String(buffer).trim()));
				String result = jo.getString("result");
				// Any other result value falls through to return false and shows the default
				// message.
				if (result.equalsIgnoreCase("error")) {
					mMsg = jo.getString("message");
				} else if (result.equalsIgnoreCase("success")) {
					JSONArray ja = jo.getJSONArray("data");
					for (int i = 0; i < ja.length(); i++) {
						items.add(ja.getJSONObject(i).getString("title"));
					}
					return true;
				}
			} catch (JSONException je) {
				// Reported with the default message
			}
			return false;
		}
	}
}
