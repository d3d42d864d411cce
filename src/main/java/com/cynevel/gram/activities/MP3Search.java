/*
 * Searches the artist list of the current genre for names matching a typed phrase and shows the
 * matches in a numbered list. A tap on the start button runs searchData, which cancels any running
 * SearchLoader and starts a new one. The loader fetches the genre's artists URL in the background,
 * parses the JSON reply and filters the names. On success it hands its own list to updateList; on
 * failure it shows a toast. A tapped artist opens its songs through the artists tab host. A row
 * whose id is -1 instead raises offset by one page and searches again.
 */
package com.cynevel.gram.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class MP3Search extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	public static final String TAG = "MP3Search";
	private static final int MENU_ITEM_RELOAD = 1;
	private static final int MENU_ITEM_CLOSE = 2;
	/**
	 * Raised by one page size per tap on a row with id -1; the loader in this class never reads
	 * it.
	 */
	public int offset = 0;
	public long total;

	
	private EditText mPhrase;
	private TextView mTitle;
	private ProgressBar mProgress;
	private ListView mList;
	private ImageButton mStart;
	
	private SearchLoader mTask;
	/**
	 * Never filled in this class; each loader keeps its own list, which is what updateList
	 * receives.
	 */
	private List<MP3Artist> artists;
	/**
	 * Position of the last tapped row. updateList falls back to it when the list has no selection,
	 * so a refreshed list scrolls back near that row.
	 */
	private int currentIndex;
	private TextView mInfo;
	private AdView mAd;
	private String phrase;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		this.artists = new ArrayList<MP3Artist>();
		setContentView(R.layout.search);
		
		this.mPhrase = (EditText) findViewById(R.id.phrase);
		this.mPhrase.setBackgroundColor(0x00FFFFFF);
		this.mTitle = (TextView) findViewById(R.id.title);
		this.mTitle.setText(getResources().getString(R.string.search) + " - " + getResources().getString(R.string.artists));
		this.mInfo = (TextView) findViewById(R.id.info);
		this.mInfo.setText("");
		this.mInfo.setVisibility(View.GONE);
		mProgress = (ProgressBar) findViewById(R.id.progress);
		mProgress.setVisibility(View.INVISIBLE);		
		mList = (ListView) findViewById(R.id.list);
		mList.setCacheColorHint(Color.TRANSPARENT);
		mList.setSelector(R.drawable.selector);
		mList.setDividerHeight(0);
		mList.setOnItemClickListener(this);
		mStart = (ImageButton) findViewById(R.id.start);
		mStart.setOnClickListener(this);

		mAd = (AdView) findViewById(R.id.admob);
		AdRequest adRequest = new AdRequest();
	    mAd.loadAd(adRequest);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeTask();
	}
	
	public void closeTask() {
		if (this.mTask != null) {
    		this.mTask.cancel(true);
    		this.mTask = null;
    	}
	}

	@Override
	public void onClick(View v) {
		if (v == mStart) {
			MP3PlayerApp.interstitial(this);
			// Stored in a field so a later "more" row tap can repeat the same search.
			phrase = this.mPhrase.getText().toString();
			searchData(phrase);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_ITEM_RELOAD, 0, R.string.reload).setIcon(R.drawable.ic_menu_refresh);
		menu.add(0, MENU_ITEM_CLOSE, 0, R.string.close).setIcon(R.drawable.ic_menu_close);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		case MENU_ITEM_CLOSE:
			MP3PlayerApp.close(this);
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		MP3Artist artist = (MP3Artist) parent.getItemAtPosition(pos);
    	if (artist != null) {
    		currentIndex = pos;
    		if (artist.getId() == -1) {
    			this.offset += MP3PlayerApp.getPageSize();
    			searchData(phrase);
    		}
    		else {
    			// Passes the artist's getArtist() value and its name, so the tab host can show
    			// that artist's songs in the Songs tab.
    			MP3PlayerApp.switchArtistsTab(MP3Search.this, MP3MainArtists.ID_SONGS, artist.getArtist(), artist.getName());
    		}
    	}
	}
	
	public void searchData(String phrase) {
		// Only the newest loader shows its results; each one fills its own artists list.
		closeTask();
    	Utils.hideKeyboard(MP3Search.this, mList);
    	this.mTask = new SearchLoader(this, phrase);
    	this.mTask.execute();
	}
	
	public void updateList(List<MP3Artist> artists) {
		int selection = mList.getSelectedItemPosition();
		if (selection == ListView.INVALID_POSITION) {
			selection = currentIndex;
		}
		SearchListAdapter adapter = new SearchListAdapter(this, artists);
		mList.setAdapter(adapter);
		
		// Guards against a saved position past the end of a shorter result list; in that case the
		// list is left at its default scroll.
		if (selection >= 0 && selection < adapter.getCount()) {
			mList.setSelection(selection);
		}
	}
	
	public class SearchListAdapter extends BaseAdapter {	
		Context mContext;
		List<MP3Artist> mList;
	
		public SearchListAdapter(Context c, List<MP3Artist> list){
			mContext = c;
			mList = list;
		}
	
		public int getCount() {
			return (mList != null ? mList.size() : 0);
		}
	
		public Object getItem(int position) {
			return ((getCount() != 0 && position >= 0 && position < getCount()) ? mList.get(position) : null);
		}
	
		public long getItemId(int position) {
			MP3Artist i = (MP3Artist) getItem(position);
			return (i == null ? -1 : i.getId());
		}
	
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				LayoutInflater vi = getLayoutInflater();
				v = vi.inflate(R.layout.artists_list, null);
			}
			TextView tvTitle = (TextView) v.findViewById(R.id.title);
			MP3Artist item = (MP3Artist) getItem(position);
			if (item != null) {
				// Hyphens in the stored name show as spaces. Normal rows are upper-cased and
				// numbered from one, so position 2 named "foo-bar" shows "3. FOO BAR". A row with
				// id -1 shows its name unnumbered and in its stored case.
				String title = item.getName().replace("-", " ");
				if (item.getId() != -1)
					title = String.format("%d", (position + 1)) + "." + " " + title.toUpperCase();
				tvTitle.setText(title);
			}
			return v;
		}
	}

	private class SearchLoader extends AsyncTask<Void, String, Boolean> {
	
		private Context mContext;
		private String mPhrase = null;
		private String mMsg = null;
		// This loader's own results, so a cancelled loader still running can't touch the shown list.
		private List<MP3Artist> artists;
		
		
		public SearchLoader(Context context, String phrase){
			mContext = context;
			mPhrase = phrase;
			// Starts as the generic error text; the search overwrites it only on known failures,
			// so any other false result shows this string.
			mMsg = getResources().getString(R.string.error_unknown);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress.setVisibility(View.VISIBLE);
			mInfo.setText("");
			mInfo.setVisibility(View.GONE);
		}
	
		@Override
		protected void onPostExecute(Boolean result) {
			mProgress.setVisibility(View.INVISIBLE);
			mInfo.setVisibility(View.GONE);
			// The null check covers a missing result, since the Boolean is unboxed in the
			// comparison.
			if (result != null && result  == true) {
				Utils.hideKeyboard(mContext, mList);
				updateList(artists);
			} else {
				if (mMsg == null) {
					mMsg = "An error occured!";
				}
				Toast toast = Toast.makeText(mContext, mMsg, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.show();
			}
		}
	
		@Override
		protected void onProgressUpdate(String... msg) {
			super.onProgressUpdate(msg);
			try {
				// A non-null message becomes status text; a null one redraws the list from this
				// loader's results. Any exception here is swallowed so a progress update never
				// stops the task.
				if (msg[0] != null) {
					mInfo.setText(msg[0]);
				} else {
					updateList(artists);
				}
			} catch (Exception e) {

			}
		}
	
		@Override
		protected Boolean doInBackground(Void... arg0) {
			mPhrase = mPhrase.trim();
			// Trimming then turning inner spaces into hyphens matches the hyphenated form the
			// names are stored in, as getView's reverse replace shows.
			mPhrase = mPhrase.replace(" ", "-");			
			return searchArtistsByGenre();
		}
	
		protected boolean searchArtistsByGenre() {
			String phrases[];
			boolean ret = false;
			byte[] res;
			
			phrases = mPhrase.split(" ");
			MP3Genre genre = MP3PlayerApp.getCurrentGenre(mContext);
			if (genre == null) {
				mMsg = "Invalid genre!";
				ret = false;
			} else {
				String url = genre.artists;
				res = Utils.getUrl(url);
				if (res == null) {
					mMsg = "Unable to load genre!";
					ret = false;
				} else {
					// Decodes the reply with the platform default charset.
					String data = new String(res);
					data = data.trim();
					if (data.length() == 0) {
						mMsg = "No genre data returned!";
						ret = false;					
					} else {
						artists = new ArrayList<MP3Artist>();
						try {
							MP3Artist artist;
							JSONObject jo, jao;
							JSONArray ja;
							
							// The reply must be an object with a "result" of "error" or "success".
							// A "success" reply carries the total count as a number in "message"
							// and the artists array in "data". Any other result leaves ret false
							// and mMsg at its starting text.
							jo = new JSONObject(new JSONTokener(data));
							if (jo != null) {
								String result = jo.getString("result");
								if (result.equalsIgnoreCase("error")) {
									mMsg = jo.getString("message");
								} else if (result.equalsIgnoreCase("success")) {
									long total = jo.getLong("message");
									Log.i(TAG, "Total: " + total);
									if (jo.has("data")) {
										ja = jo.optJSONArray("data");
										if (ja != null) {
											boolean found;
											int size = ja.length();
											publishProgress(getResources().getString(R.string.loading));
											for (int i = 0; i < size; i++) {
												jao = ja.getJSONObject(i);
												artist = new MP3Artist();
												if (artist.copy(jao)) {
													// The id becomes the entry's index in the server's
													// data array, which is also its order before
													// filtering.
													artist.setId(i);
													found = false;
													if (phrases != null && phrases.length != 0) {
														for (int p = 0; p < phrases.length; p++) {
															String phrase = phrases[p];
															if (phrase != null) {
																phrase = phrase.trim().toLowerCase();
																String artis = artist.name.trim().toLowerCase();
																// The contains test already covers the other three,
																// so a name matches when it includes the phrase
																// anywhere. An empty phrase is contained in every
																// name, so an empty search returns the first 50
																// valid entries.
																if (artis.equals(phrase) || 
																artis.contains(phrase) ||
																artis.startsWith(phrase) ||
																artis.endsWith(phrase)) {
																	found = true;
																	break;
																}
															}
														}
													} else {
														found = true;
													}
													if (found == true) {
														ret = true;
														artists.add(artist);
														
														// Caps the results at 50 matches, however many
														// entries the array holds.
														if (artists.size() >= 50) {
															break;
														}
													}
												}
											}
											// Finding no match leaves ret false, so the "No
											// results!" toast is shown in place of an empty list.
											if (artists.size()  == 0) {
												mMsg = "No results!";
											}
										}							
									}
								}
							}
						} catch (JSONException e) {
							// A parse failure partway through discards any matches already
							// gathered, because ret false means onPostExecute never shows them.
							mMsg = "Data conversion error!";
							ret = false;
						}
					}
				}
			}
			return ret;
		}
	}
}
