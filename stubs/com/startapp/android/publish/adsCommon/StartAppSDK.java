/*
 * Stand-in for the StartApp ad SDK, which no package registry serves. It shows no ads and uses no
 * network. Like the SDK, it keeps the consent that the app hands over, in its own preferences file.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {

	public static void init(Context context, String appId, boolean returnAds) {
	}

	/** Keeps the latest consent for the given consent type and the time it was given. */
	public static void setUserConsent(Context context, String consentType, long timestamp, boolean enabled) {
		context.getSharedPreferences("StartAppSDK", Context.MODE_PRIVATE).edit()
				.putBoolean(consentType, enabled)
				.putLong(consentType + "_timestamp", timestamp)
				.commit();
	}
}
