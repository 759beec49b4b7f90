/*
 * Static connectivity checks against ConnectivityManager's active network. Both return false while
 * no context has been set.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state for callers that hold no Context. AudioApplication hands over the application context.
 */
public class NetworkUtils {
	/**
	 * Package-visible and null until it is assigned from outside.
	 */
	static Context context;

	/** A network is connected, so downloads can run. */
	public static boolean isAvailable() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected();
	}

	/** The connected network is Wi-Fi, so cached files are kept. */
	public static boolean isWifiConnected() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo getActiveNetwork() {
		// No context means no manager, and so no network.
		ConnectivityManager manager = context == null ? null : (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}
}
