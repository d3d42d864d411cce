/*
 * Hosts two tab activities, an artist list and a song list, in a TabHost whose tab strip is
 * hidden, so the only way to change tabs is through code. The activity registers itself in
 * MP3PlayerApp.artistsTab and listens for an artists-switch broadcast. That broadcast names the
 * tab to show. When it names the Songs tab, the artist id and name are forwarded in a second
 * broadcast and the main tab is switched back to Artists.
 */
package com.cynevel.gram.activities;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cynevel.gram.MP3PlayerApp;
import com.cynevel.gram.R;

import java.util.HashMap;

public class MP3MainArtists extends TabActivity {
	
	public static final String TAG = "Main";
	public static final String ID_ARTISTS = "Artists";
	public static final String ID_SONGS = "Songs";
	
	private MainArtistsReceiver mBroadcast = null;
	private TabHost tab;
	public MP3Songs songs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Publishes this instance in a shared static, so other code can reach this TabHost while
		// the activity lives.
		MP3PlayerApp.artistsTab = this;
		this.mBroadcast = null;
		setContentView(R.layout.main);
		
        tab = getTabHost();
		Intent i;
		// ARTISTS -----------------------------
		i = new Intent(this, MP3Artists.class);
		// Tag and title are both the Artists constant; the title only reaches the hidden tab
		// strip.
		tab.addTab(createTab(i, ID_ARTISTS, ID_ARTISTS, R.drawable.tab_artists));
		// SONGS -----------------------------------
		i = new Intent(this, MP3Songs.class);
		// Starting extras for the song list: mode 0, id 0 and an empty name; later choices arrive
		// by broadcast rather than through this intent.
		i.putExtra("mode", 0);
		i.putExtra("id", 0L);
		i.putExtra("name", "");		
		tab.addTab(createTab(i, ID_SONGS, ID_ARTISTS, R.drawable.tab_artists));
        
		// With the strip gone, the user cannot tap between tabs; only setCurrentTabByTag calls
		// change them.
		tab.getTabWidget().setVisibility(View.GONE);
		// Selecting Songs first makes the TabHost create its activity now, not on the first
		// switch; Artists is then the tab left showing.
		tab.setCurrentTabByTag(ID_SONGS);
		tab.setCurrentTabByTag(ID_ARTISTS);
		
		// Every creation of this activity replaces the shared track map with an empty one.
		MP3PlayerApp.alltracks = new HashMap<>();
		register();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Safe to call again after onCreate, because register() does nothing while a receiver is
		// held.
		register();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregister();
	}
	
	private TabHost.TabSpec createTab(Intent intent, String id, String title, int icon) {	    
	    View tabview = getLayoutInflater().inflate(R.layout.tabs_bg, null);
	    TextView text = (TextView) tabview.findViewById(R.id.tab_text);
	    ImageView image = (ImageView)tabview.findViewById(R.id.tab_icon);
	    text.setText(title);
	    image.setImageResource(icon);
	    
	    TabHost.TabSpec ret = tab.newTabSpec(id);
	    ret.setIndicator(tabview);
	    ret.setContent(intent);
	    return ret;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	public void register() {
		// The null check keeps a second receiver from being registered; unregister() clears the
		// field so the pair can run again.
		if (this.mBroadcast == null) {
			this.mBroadcast = new MainArtistsReceiver();
			IntentFilter mIntentFilter = new IntentFilter();
			mIntentFilter.addAction("com.rock.mp3player.intent.artists.switch");
			registerReceiver(this.mBroadcast, mIntentFilter);
		}
	}
	
	public void unregister() {
		if (this.mBroadcast != null) {
			unregisterReceiver(this.mBroadcast);
			this.mBroadcast = null;
		}
	}
	
	
    private class MainArtistsReceiver extends BroadcastReceiver {
    	
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				long artistID;
				String artistName;
				String action = intent.getAction();
				String tabid = intent.getStringExtra("tab");
				if (action.equals("com.rock.mp3player.intent.artists.switch")) {
					tab.setCurrentTabByTag(tabid);
					if (tabid.equals(ID_SONGS)) {
						artistID = intent.getLongExtra("id", 0);
						artistName = intent.getStringExtra("name");
						Intent mIntent = new Intent("com.rock.mp3player.intent.songs.tab");
						mIntent.putExtra("id", artistID);
						mIntent.putExtra("name", artistName);
						sendBroadcast(mIntent);
						// After forwarding the artist to the song list, the outer main tab is
						// switched to the artists section by tag.
						MP3PlayerApp.switchMainTab(MP3MainArtists.this, ID_ARTISTS);
					}
				}
			}
		}
    }
}
