/*
 * IntentService that records a finished download in a cache data file on its worker thread. It
 * then sends the request back as a local broadcast whose action ends in SAVED or ERROR.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;

/**
 * Records a finished download (KEY, PATH) in a cache data file that is not the active one: in its
 * map if AudioCacheService holds it, else in the file, which is then saved. It is started as a
 * foreground service. The broadcast echoes the request's extras (AUTOPLAY, AUTOPLAY_INTENT).
 */
public class AudioCacheUpdater extends IntentService {
	private static final String PREFIX = "com.example.disco.remix.mp3.terbaru.";

	public AudioCacheUpdater() {
		super("AudioCacheUpdater");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AudioCacheSaver.showForegroundNotification(this);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra(PREFIX + "extra.AUDIO_CACHE_FILENAME");
		String key = intent.getStringExtra(PREFIX + "extra.KEY");
		String status = "SAVED";
		try {
			File file = getFileStreamPath(filename);
			AudioCacheMap map = AudioCacheService.getCache(filename);
			if (map == null) {
				// A registered map is updated in place, so its holders see the change at once.
				// Otherwise the file is loaded, or a new map of the default size is made when no
				// file exists yet.
				map = file.exists() ? AudioCacheMap.load(file) : new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
			}
			map.setPath(key, intent.getStringExtra(PREFIX + "extra.PATH"));
			map.setFlag(key, true);
			// Status is set last, after path and flag, so a status listener on a registered map
			// already finds hasFile true when DOWNLOADED arrives.
			map.setStatus(key, CacheItem.CacheState.DOWNLOADED);
			map.save(file);
		} catch (IOException | RuntimeException e) {
			status = "ERROR";
		}
		Intent result = new Intent(PREFIX + "AudioCacheUpdater.broadcast." + status);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtras(intent);
		LocalBroadcastManager.getInstance(this).sendBroadcast(result);
	}
}
