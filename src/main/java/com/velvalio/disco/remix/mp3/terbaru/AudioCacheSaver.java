/*
 * IntentService that writes the in-memory map registered under the FILENAME extra to the file of
 * that name in the app's private files. It reports SAVED or ERROR by local broadcast. A missing
 * map and an IOException both give ERROR, and the map itself is not changed.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import android.app.IntentService;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Writes the map registered with AudioCacheService under a file name to that file in the app's
 * files. It is started as a foreground service.
 */
public class AudioCacheSaver extends IntentService {
	private static final String PREFIX = "com.example.disco.remix.mp3.terbaru.";
	private static final String FILENAME = PREFIX + "extra.FILENAME";

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	/** Makes the service foreground, as startForegroundService requires. Also used by AudioCacheUpdater. */
	static void showForegroundNotification(Service service) {
		// AudioCacheUpdater calls this too, so both foreground services post the same notification
		// id, and a later call replaces the notification instead of adding a second one.
		Notification notification = new NotificationCompat.Builder(service, "audio_cache")
				.setContentTitle(service.getString(R.string.audio_manager_notification_channel))
				.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.build();
		service.startForeground(R.id.audio_cache_notification, notification);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Called on every start before the intent is queued, so the service is in the foreground
		// before onHandleIntent runs on the worker thread.
		showForegroundNotification(this);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra(FILENAME);
		AudioCacheMap map = AudioCacheService.getCache(filename);
		String status = "ERROR";
		try {
			if (map != null) {
				map.save(getFileStreamPath(filename));
				status = "SAVED";
			}
		} catch (IOException e) {
		}
		Intent result = new Intent(PREFIX + "AudioCacheSaver.broadcast." + status);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra(FILENAME, filename);
		LocalBroadcastManager.getInstance(this).sendBroadcast(result);
	}
}
