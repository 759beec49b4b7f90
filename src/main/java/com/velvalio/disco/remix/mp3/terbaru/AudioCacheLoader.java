/*
 * IntentService that, on its worker thread, reads the cache data file named by the FILENAME extra
 * from the app's private files. It reports the outcome as a local broadcast whose action ends in
 * LOADED, FILE_NOT_FOUND or ERROR.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;

/**
 * Loads a cache data file from the app's files and registers its map with
 * AudioCacheService.putCache before broadcasting LOADED.
 */
public class AudioCacheLoader extends IntentService {
	private static final String PREFIX = "com.example.disco.remix.mp3.terbaru.";
	private static final String FILENAME = PREFIX + "extra.FILENAME";
	private static final String MERGE_AND_DELETE = PREFIX + "extra.MERGE_AND_DELETE";

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra(FILENAME);
		File file = getFileStreamPath(filename);
		String status = "LOADED";
		if (!file.exists()) {
			status = "FILE_NOT_FOUND";
		} else {
			try {
				// The map is registered before the broadcast is sent, so a receiver of LOADED can
				// fetch it by file name with AudioCacheService.getCache.
				AudioCacheService.putCache(filename, AudioCacheMap.load(file));
			} catch (IOException | RuntimeException e) {
				status = "ERROR";
			}
		}
		Intent result = new Intent(PREFIX + "AudioCacheLoader.broadcast." + status);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra(FILENAME, filename);
		// The MERGE_AND_DELETE flag, false if the request lacked it, is passed back unchanged, so
		// the receiver knows what the request asked for.
		result.putExtra(MERGE_AND_DELETE, intent.getBooleanExtra(MERGE_AND_DELETE, false));
		LocalBroadcastManager.getInstance(this).sendBroadcast(result);
	}
}
