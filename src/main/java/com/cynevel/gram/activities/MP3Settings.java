/*
 * Shows a single on/off quality setting kept in MP3Prefs and lets the user flip it. Each flip
 * redraws the button from the stored value and broadcasts a settings-changed intent. That intent
 * carries the player's current stream mode, the track index for that mode and whether playback has
 * started, read from static fields of MP3PlayerService and MP3PlayerApp.
 */
package com.cynevel.gram.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.cynevel.gram.MP3PlayerApp;
import com.cynevel.gram.MP3PlayerService;
import com.cynevel.gram.MP3Prefs;
import com.cynevel.gram.R;

public class MP3Settings extends Activity implements View.OnClickListener {
	
	public static final String TAG = "MP3Settings";
	private static final int MENU_ITEM_CLOSE = 2;
	
	private ImageButton mQuality;
	private AdView mAd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		setContentView(R.layout.settings);
		
		mAd = (AdView) findViewById(R.id.admob);
		AdRequest adRequest = new AdRequest();
	    mAd.loadAd(adRequest);
		
		mQuality = (ImageButton) findViewById(R.id.quality);
		mQuality.setOnClickListener(this);
		updateState();
	}
	
	private void updateState() {
		// The button image is always drawn from the stored preference, never from a local copy, so
		// it matches whatever was last saved.
		boolean b = MP3Prefs.getQuality(this);
		mQuality.setImageResource((b ? R.drawable.on_big : R.drawable.off_big));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == mQuality) {
			MP3Prefs.setQuality(this, !MP3Prefs.getQuality(this));
			updateState();
			settingsChanged();
			// The preference is read again after the toggle, so the toast reports the new state.
			Toast.makeText(this, (MP3Prefs.getQuality(this) ? R.string.settings_toast_on : R.string.settings_toast_off), Toast.LENGTH_LONG).show();
		}
	}

	private void settingsChanged() {
		int mode = MP3PlayerService.streamMode;
		int index = 0;
		boolean auto = MP3PlayerService.isStartedPlay;
		// Mode 2 uses homeIndex, 0 uses trackIndex and 1 uses playlistIndex. Any other mode sends
		// index 0. For example, mode 1 with playlistIndex 4 broadcasts index 4.
		if (mode == 2)
			index = MP3PlayerApp.homeIndex;
		else if (mode == 0)
			index = MP3PlayerApp.trackIndex;
		else if (mode == 1)
			index = MP3PlayerApp.playlistIndex;
		Intent i = new Intent("com.rock.mp3player.intent.settings.changed");
		i.putExtra("KEY_PLAY_INDEX", index);
		i.putExtra("KEY_MODE", mode);
		i.putExtra("KEY_PLAYING", auto);
		sendBroadcast(i);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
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
}
