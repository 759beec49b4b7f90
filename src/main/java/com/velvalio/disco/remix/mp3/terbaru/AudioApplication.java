/*
 * Application.onCreate runs before any activity or service of the app is created. The static
 * context for NetworkUtils and the cache directory path for AudioCacheMap are therefore set before
 * those classes use them.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import android.app.Application;

import java.io.File;

/**
 * The application. It hands the cache helpers that take no Context what they need of it.
 */
public class AudioApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		NetworkUtils.context = this;
		// Only the path is stored; nothing here creates the audio directory.
		AudioCacheMap.directory = new File(getCacheDir(), "audio").getPath();
	}
}
