/*
 * Stand-in for the ad SDK's full-screen ad: it shows no ads and makes no network calls.
 */
package com.google.ads;

import android.app.Activity;

public class InterstitialAd {

	public InterstitialAd(Activity activity) {
	}

	public void loadAd(AdRequest request) {
	}
}
