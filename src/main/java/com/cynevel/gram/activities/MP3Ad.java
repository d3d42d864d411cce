/*
 * Shows a web page named by the "url" extra of the launching intent in a WebView; when that extra
 * is missing or empty, it hands over straight to MP3Loader and closes. onCreate reads the extra,
 * configures the WebView in setup and then calls reload, which loads the page only when
 * Utils.isOnline reports a connection. A progress bar is shown before each load and hidden again
 * when the page finishes. The Close menu item stops MP3PlayerService as well as finishing this
 * activity.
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

import com.cynevel.gram.MP3PlayerService;
import com.cynevel.gram.R;
import com.cynevel.utils.Utils;

public class MP3Ad extends Activity {

	public static final String TAG = "MP3Ad";

	// Menu identifiers
	private static final int MENU_ITEM_CLOSE = 320;

	// UI
	private WebView mWeb;
	private ProgressBar mProgress;
	
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		setContentView(R.layout.ad);
		
		// Read parameters if any
		Intent intent = getIntent();
		Bundle dta = intent.getExtras();
		if (dta != null) {
			this.url = dta.getString("url");
		}
		// A null Bundle leaves url null, so both a missing extra and an empty string take this
		// branch, and the WebView is never set up.
		if (url == null || url.length() == 0) {
			// Start the app
			startApp();
			finish();
			return;
		}

		// Initialize UI
		mProgress = (ProgressBar) findViewById(R.id.progress);
		mProgress.setVisibility(View.INVISIBLE);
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
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_ITEM_CLOSE, 0, R.string.close).setIcon(R.drawable.ic_menu_close);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_ITEM_CLOSE:
				close();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Stops MP3PlayerService as well, not just this screen.
	 */
	public void close() {
		Intent svc = new Intent(this, MP3PlayerService.class);
		stopService(svc);
		finish();
	}
	
	/**
	 * JavaScript and DOM storage are enabled and caching is off (LOAD_NO_CACHE), so each load
	 * fetches the page from the network again.
	 */
	private void setup() {
		mWeb.setBackgroundColor(0xFF777777);
		mWeb.getSettings().setDomStorageEnabled(true);
		mWeb.getSettings().setLoadsImagesAutomatically(true);
		mWeb.getSettings().setDefaultTextEncodingName("UTF-8");
		mWeb.getSettings().setJavaScriptEnabled(true);
		mWeb.getSettings().setAllowFileAccess(true);
		mWeb.getSettings().setCacheMode( WebSettings.LOAD_NO_CACHE );
		mWeb.setVerticalScrollBarEnabled(true);
		mWeb.setHorizontalScrollBarEnabled(false);
		mWeb.getSettings().setBuiltInZoomControls(true);
		mWeb.getSettings().setUseWideViewPort(true);
		mWeb.setInitialScale(100);

		mWeb.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
			}
		});

		// Every link is loaded inside this same WebView by returning true, instead of being passed
		// on to another app.
		mWeb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i(TAG, "Overiding " + url);
				view.loadUrl(url);
				return (true);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mProgress.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}
		});

	}
	
	/**
	 * When offline, only an error dialog is shown; the WebView stays blank and nothing retries the
	 * load later.
	 */
	private void reload() {
		if (!Utils.isOnline(this)) {
			String msg = getResources().getString(R.string.error_connection);
			Utils.showDialog(this, getResources().getString(R.string.error), msg);
			return;
		}
		// The progress bar made visible here is hidden again by onPageFinished in the
		// WebViewClient installed by setup.
		mWeb.clearView();
		mProgress.setVisibility(View.VISIBLE);
		Log.i(TAG, "Loading " + url);
		mWeb.loadUrl(url);
	}

	private void startApp() {
		Intent intent = new Intent(this, MP3Loader.class);
		startActivity(intent);
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

}
