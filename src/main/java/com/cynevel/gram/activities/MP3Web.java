/*
 * Shows one web page, given by the "title" and "url" intent extras, in a WebView under an
 * upper-cased title. onCreate reads the extras, sets up the views and calls setup() and then
 * reload(). setup() configures the WebView and its clients. reload() shows a progress bar while a
 * page loads, and onPageFinished hides it. The options menu offers reload and close. Every link
 * followed on the page loads in the same WebView.
 */
package com.cynevel.gram.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.cynevel.gram.MP3PlayerApp;
import com.cynevel.gram.R;
import com.cynevel.utils.Utils;

public class MP3Web extends Activity implements View.OnClickListener {
	
	public static final String TAG = "MP3Web";
	private static final int MENU_ITEM_RELOAD = 1;
	private static final int MENU_ITEM_CLOSE = 2;
	
	
	private WebView mWeb;
	private ProgressBar mProgress;
	private TextView mTitle;
	private String title;
	private String url;
	private AdView mAd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		setContentView(R.layout.web);
		Intent i = getIntent();
		Bundle b = i.getExtras();
		if (b != null) {
			// Both values stay null when the intent has no extras, and title is upper-cased a few
			// lines later.
			this.title = b.getString("title");
			this.url = b.getString("url");
		}
		
		mProgress = (ProgressBar) findViewById(R.id.progress);
		mProgress.setVisibility(View.INVISIBLE);
		mAd = (AdView) findViewById(R.id.admob);
		AdRequest adRequest = new AdRequest();
	    mAd.loadAd(adRequest);
		mTitle = (TextView) findViewById(R.id.title);
		// The heading is the "title" extra in upper case.
		mTitle.setText(title.toUpperCase());

		mWeb = (WebView) findViewById(R.id.web);
		setup();
		reload();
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
		// Defaults to true, so both reload and close report the item as handled; other ids go to
		// the superclass.
		boolean ret = true;
		switch (item.getItemId()) {
		case MENU_ITEM_RELOAD:
			reload();
			break;
			
		case MENU_ITEM_CLOSE:
			MP3PlayerApp.close(this);
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
	
	private void setup() {
		mWeb.setBackgroundColor(0xff777777);
		mWeb.getSettings().setDomStorageEnabled(true);
		mWeb.getSettings().setLoadsImagesAutomatically(true);
		mWeb.getSettings().setDefaultTextEncodingName("UTF-8");
		// JavaScript and DOM storage are on, so script-driven pages work. File access is off, and
		// LOAD_NO_CACHE makes every load go to the network.
		mWeb.getSettings().setJavaScriptEnabled(true);
		mWeb.getSettings().setAllowFileAccess(false);
		mWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWeb.setVerticalScrollBarEnabled(true);
		mWeb.setHorizontalScrollBarEnabled(false);
		mWeb.getSettings().setBuiltInZoomControls(true);
		mWeb.getSettings().setUseWideViewPort(true);
		// Starts at 100% scale with a wide viewport and built-in zoom, so the page opens at full
		// size and can be pinched smaller.
		mWeb.setInitialScale(100);

		mWeb.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				
			}
		});
		
		mWeb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i(TAG, "Overiding " + url);
				// Each link is loaded in this same WebView, and returning true tells the WebView
				// the load is already handled.
				view.loadUrl(url);
				return true;
			}
			
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mProgress.setVisibility(View.INVISIBLE);
			}
			
			// Load errors are left with no action here.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}
		});
	}
	
	private void reload() {
		// When offline, only a dialog is shown and the current page stays as it is.
		if (!Utils.isOnline(this)) {
			Utils.showDialog(this, getResources().getString(R.string.error), getResources().getString(R.string.error_connection));
		} else {
			// Blanks the old page before the progress bar appears, so stale content is not shown
			// during the new load.
			mWeb.clearView();
			mProgress.setVisibility(View.VISIBLE);						
			Log.i(TAG, "Loading " + url);
			mWeb.loadUrl(url);
		}
	}
}
