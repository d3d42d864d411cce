/*
 * Lists the artists of the current genre page by page from a JSON web service, with a trailing
 * "more" row that fetches the next page. onResume starts a load through downloadData when the
 * static artists list is empty. The ArtistsLoader task fetches one page in the background, then on
 * the UI thread appends it to artists and advances offset. The loading flag, set in onPreExecute
 * and cleared in onPostExecute, makes downloadData ignore requests while a page is in flight.
 * Clicking a row opens that artist's songs tab, and the adapter numbers and highlights rows from
 * artists and clickIndex.
 */
package com.cynevel.gram.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.cynevel.gram.MP3PlayerApp;
import com.cynevel.gram.R;
import com.cynevel.gram.database.MP3Artist;
import com.cynevel.gram.objects.MP3Genre;
import com.cynevel.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MP3Artists extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	public static final String TAG = "MP3Artists";

	// Menu identifiers
	private static final int MENU_ITEM_RELOAD = Menu.FIRST;
	private static final int MENU_ITEM_CLOSE = Menu.FIRST + 1;

	// UI components
	private ListView mList;
	private TextView mTitle;
	private TextView mInfo;
	private ProgressBar mProgress;
	private ArtistsListAdapter mAdapter;
	private ArtistsLoader mTask;
	private AdView mAd;
	
	// Data
	public static List<MP3Artist> artists;
	/**
	 * Index of the next page to request; it is reset to 0 on reload and raised by the page size
	 * after each successful page.
	 */
	int offset = 0;
	/**
	 * Total count reported by the server; the "more" row is kept only while artists holds fewer
	 * entries than this.
	 */
	public long total = 0;
	public boolean loaded = false;
	private boolean loading = false;

	// Index of the last clicked row
	public int clickIndex = -1;
	
	private MP3Artist more;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		setContentView(R.layout.artists);
		
		// Prepare data container
		artists = new ArrayList<MP3Artist>();

		// Entry that loads more artists
		more = new MP3Artist();
		// Id -1 marks this row as the "more" entry for the adapter and the click handler, while
		// real artists get ids from offset upward.
		more.setId(-1L);
		more.setName(getResources().getString(R.string.more_artists));

		// Initialize groups
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(R.string.artists);
		mInfo = (TextView) findViewById(R.id.info);
		mInfo.setText("");
		mInfo.setVisibility(View.GONE);
		mProgress = (ProgressBar) findViewById(R.id.progress);
		mProgress.setVisibility(View.INVISIBLE);

		// Initialize list view
		mList = (ListView) findViewById(R.id.list);
		mList.setCacheColorHint(0);
		mList.setSelector(R.drawable.selector_blank);
		mList.setDividerHeight(0);
		mList.setOnItemClickListener(this);
		mList.setDrawSelectorOnTop(false);
		// Scrolling keeps clearing the list selection, so the row highlight in getView is left to
		// clickIndex rather than to a stale selection.
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mList.setSelection(ListView.INVALID_POSITION);
			}
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				mList.setSelection(ListView.INVALID_POSITION);
			}
		});

		// Load ad
		mAd = (AdView) findViewById(R.id.admob);
		mAd.loadAd(new AdRequest());

		// Instantiate list adapter
		mAdapter = new ArtistsListAdapter(this);
		mList.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Reload data if needed
		if (artists == null || artists.size() == 0) {
			downloadData(true);			
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		back();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}

	/**
	 * Cancels a running ArtistsLoader on back, destroy and the Close menu, so its parsing loop
	 * stops adding items.
	 */
	public void back() {
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
	}

	public void onClick(View v) {/* Do nothing */ }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_ITEM_RELOAD, 0, R.string.reload).setIcon(R.drawable.ic_menu_refresh);
		menu.add(0, MENU_ITEM_CLOSE, 0, R.string.close).setIcon(R.drawable.ic_menu_close);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_ITEM_RELOAD:
				MP3Artists.this.downloadData(true);
				return true;
			case MENU_ITEM_CLOSE:
				back();
				MP3PlayerApp.close(this);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onItemClick(AdapterView<?> adp, View arg1, int pos, long id) {
		// clickIndex is set and the rows are redrawn before dispatch, so the tapped row shows
		// highlighted while the next screen or page loads.
		clickIndex = pos;
		mAdapter.notifyDataSetChanged();
		MP3Artist artist = (MP3Artist) adp.getItemAtPosition(pos);
		if (artist != null) {
			// Id -1 marks the "more" row built in onCreate. Clicking it moves offset forward by
			// one page once that page has loaded, and appends it without clearing the list.
			if (artist.getId() == -1L) {
				downloadData(false);
				
				// Show interstitial ad
				MP3PlayerApp.interstitial(this);
			} else {
				MP3PlayerApp.switchArtistsTab(this, "Songs", artist.getArtist(), artist.getName());
				
				// Show interstitial ad
				MP3PlayerApp.interstitial(this);
			}
		}
	}
	
	/**
	 * With reload true, loading restarts from offset 0 with an empty list; with false, the page at
	 * the current offset is appended. Calls made while a page is loading are dropped.
	 */
	public void downloadData(boolean reload) {
		if (loading)
			return;
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
		mTask = new ArtistsLoader(this, reload);
		mTask.execute();
	}
	
	// Adapter to display data
	public class ArtistsListAdapter extends BaseAdapter {

		Context mContext;

		public ArtistsListAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return (artists != null) ? artists.size() : 0;
		}

		public Object getItem(int position) {
			return (getCount() == 0 || position < 0 || position >= getCount()) ? null : artists.get(position);
		}

		public long getItemId(int position) {
			MP3Artist artist = (MP3Artist) getItem(position);
			return (artist == null) ? -1L : artist.getId();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null)
				row = getLayoutInflater().inflate(R.layout.artists_list, null);
			FrameLayout lyContainer = (FrameLayout) row.findViewById(R.id.container);
			TextView tvTitle = (TextView) row.findViewById(R.id.title);
			boolean m = false;
			MP3Artist artist = (MP3Artist) getItem(position);
			if (artist != null) {
				// Dashes in the name become spaces. Real artists are prefixed with their 1-based
				// position and upper-cased, so "some-name" at position 0 shows as "1. SOME NAME".
				// The "more" row keeps its text and gets a fixed colour.
				String n = artist.getName().replace("-", " ");
				if (artist.getId() != -1L) {
					n = String.format("%d", (position+1)) + ". " + n.toUpperCase();
				} else {
					m = true;
				}
				tvTitle.setText(n);
			}
			int sel = mList.getSelectedItemPosition();
			if (position == sel || position == clickIndex) {
				tvTitle.setTextColor(Color.BLACK);
				lyContainer.setBackgroundResource(R.drawable.bar_active);
			} else {
				tvTitle.setTextColor(Color.WHITE);
				lyContainer.setBackgroundResource(R.drawable.bar_normal);
			}
			if (m) 
				tvTitle.setTextColor(0xffffca00);
			return row;
		}
	}
	
	private class ArtistsLoader extends AsyncTask<Void, String, Boolean> {

		private Context mContext;
		private String mMsg;
		private List<MP3Artist> items;
		private boolean mReload;

		/**
		 * The constructor runs on the UI thread and clears clickIndex before the task executes;
		 * for a reload it also empties artists and resets offset.
		 */
		public ArtistsLoader(Context c, boolean reload) {
			mMsg = null;
			mContext = c;
			mReload = reload;
			mMsg = c.getResources().getString(R.string.error_occurred);
			items = new ArrayList<MP3Artist>();
			clickIndex = -1;
			if (mReload) {
				offset = 0;
				artists.clear();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.i(TAG, "onPreExecute");
			mProgress.setVisibility(View.VISIBLE);
			mInfo.setText("");
			mInfo.setVisibility(View.VISIBLE);
			loading = true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mProgress.setVisibility(View.INVISIBLE);
			mInfo.setVisibility(View.INVISIBLE);
			if (result != null && result.booleanValue()) {
				// The "more" row is removed before appending so that it always stays last. With
				// total 45 and page size 20, successive loads give 20, 40 and 45 rows, and "more"
				// is added only after the first two, while offset goes 0, 20, 40, 60.
				artists.remove(MP3Artists.this.more);
				for (int i=0; i < items.size(); i++) {
					artists.add(items.get(i));
				}
				if (artists.size() < total) {
					artists.add(MP3Artists.this.more);
				}
				MP3Artists.this.mAdapter.notifyDataSetChanged();
				MP3Artists.this.loaded = true;
				offset += MP3PlayerApp.getPageSize();
			} else {
				Toast toast = Toast.makeText(mContext, mMsg, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.show();
			}
			loading = false;
		}

		@Override
		protected void onProgressUpdate(String... msg) {
			super.onProgressUpdate(msg);
			try {
				if (msg[0] != null) mInfo.setText(msg[0]);
			} catch (Exception e) {/* Ok to ignore */ }
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			publishProgress("Reading...");

			MP3Genre genre = MP3PlayerApp.getCurrentGenre(mContext);
			if (genre == null) {
				mMsg = "Invalid genre!";
				return (false);
			}
			
			// The time parameter makes every request URL distinct; index and size select the page.
			String url = genre.artists + "?index=" + MP3Artists.this.offset + "&size=" + MP3PlayerApp.getPageSize() + "&time=" + System.currentTimeMillis();
			Log.i(TAG, "Url: " + url);
			byte[] buffer = Utils.getUrl(url);
			if (buffer == null) {
				return (false);
			}

			String data = new String(buffer);
			data = data.trim();

			if (data.length() == 0) {
				return (false);
			}

			JSONObject jo;
			boolean success = false;
			try {
				jo = new JSONObject(new JSONTokener(data));
				if (jo != null) {
					// The reply must hold "result". On "error", its "message" becomes the toast
					// text; on "success", "message" holds the total count as a number.
					String result = jo.getString("result");
					if (result.equalsIgnoreCase("error")) {
						mMsg = jo.getString("message");
					} else if (result.equalsIgnoreCase("success")) {
						MP3Artists.this.total = jo.getLong("message");
						Log.i(TAG, "Total: " + MP3Artists.this.total);
						// Success requires a "data" key. Entries whose copy fails are skipped, but
						// ids still follow the array index, so with offset 20 the third entry gets
						// id 22 either way.
						if (jo.has("data")) {
							JSONArray ja = jo.optJSONArray("data");
							if (ja != null) {
								publishProgress("Processing...");
								JSONObject jao;
								MP3Artist artist;
								int size = ja.length();
								for (int i=0; i < size; i++) {
									jao = ja.getJSONObject(i);
									artist = new MP3Artist();
									if (artist.copy(jao)) {
										artist.setId(MP3Artists.this.offset + i);
										items.add(artist);
										// Cancellation is checked after each added item so a
										// cancelled task stops early; its items are never shown,
										// because a cancelled AsyncTask skips onPostExecute.
										if (this.isCancelled()) break;
									}
								}
							}
							success = true;
						}
					}
				}
			} catch (JSONException je) {
				// A malformed reply ends here and returns false, so the toast shows the generic
				// error text unless a server message was already read.
				Log.i(TAG, "doInBackground: " + je);
			}
			return (success);
		}
	}

}
