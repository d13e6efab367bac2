/*
 * Stand-in for the StartApp ad SDK, which no package registry serves. It shows no ads and uses no
 * network: it only lets the app's own code run. Only the members that the app calls are here.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Bundle;

public class StartAppAd {

	public StartAppAd(Context context) {
	}

	public static void disableAutoInterstitial() {
	}

	public static void disableSplash() {
	}

	/** No interstitial is shown on Back. */
	public static void onBackPressed(Context context) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
