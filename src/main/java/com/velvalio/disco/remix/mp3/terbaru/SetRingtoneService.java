/*
 * onStartCommand reads the item, asset folder and ringtone type from the intent and hands them to
 * a new thread for each request. setRingtone checks them, open picks an input stream by the kind
 * of source, and send posts the outcome as a local broadcast before the start id is stopped. No
 * state is shared between requests.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import android.app.Service;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sets a track as the default ringtone, notification sound or alarm sound. The track (a bundled
 * asset, a local file or an http URL) is copied off the main thread into the public Ringtones,
 * Notifications or Alarms folder, which is then made the default of that type. The result is
 * broadcast as RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends Service {
	private static final String PREFIX = "com.example.disco.remix.mp3.terbaru.SetRingtoneService.";
	private static final String EXTRA_AUDIO_ITEM = PREFIX + "AUDIO_ITEM";
	private static final String EXTRA_AUDIO_FOLDER = PREFIX + "AUDIO_FOLDER";
	private static final String EXTRA_RINGTONE_TYPE = PREFIX + "RINGTONE_TYPE";
	private static final String BROADCAST_RINGTONE_SET = PREFIX + "RINGTONE_SET";
	private static final String BROADCAST_ERROR = PREFIX + "ERROR";
	private static final String EXTRA_ERROR_MESSAGE = "com.example.disco.remix.mp3.terbaru.extra.ERROR_MESSAGE";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// A null intent carries nothing to set, so its start id is stopped at once.
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		final AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
		final String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
		// A missing type extra reads as 0, which matches no RingtoneManager type and ends as an
		// ERROR broadcast.
		final int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, 0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					setRingtone(item, folder, type);
					send(new Intent(BROADCAST_RINGTONE_SET));
				} catch (IOException | RuntimeException e) {
					Intent error = new Intent(BROADCAST_ERROR);
					error.putExtra(EXTRA_ERROR_MESSAGE, String.valueOf(e.getMessage()));
					send(error);
				} finally {
					stopSelf(startId);
				}
			}
		}).start();
		return START_NOT_STICKY;
	}

	private void setRingtone(AudioItem item, String folder, int type) throws IOException {
		String directory;
		// The type is checked before the item, so a bad type is reported even when the track is
		// also missing.
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				directory = Environment.DIRECTORY_RINGTONES;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				directory = Environment.DIRECTORY_NOTIFICATIONS;
				break;
			case RingtoneManager.TYPE_ALARM:
				directory = Environment.DIRECTORY_ALARMS;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		if (item == null || item.uri == null || item.uri.length() == 0) {
			throw new IOException("No track");
		}
		if (item.type.isLiveStream()) {
			throw new IOException("A live stream cannot be set");
		}
		File dir = Environment.getExternalStoragePublicDirectory(directory);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Unable to create " + dir);
		}
		// The copy keeps the track's last path segment as its name, e.g. uri dir/song.mp3 gives
		// Ringtones/song.mp3, and an earlier file of that name is overwritten.
		File file = new File(dir, Uri.parse(item.uri).getLastPathSegment());
		InputStream in = open(item, folder);
		try {
			// If the output cannot be opened, the outer finally still closes the input.
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		// Reached only after the whole copy succeeded; a failed read leaves the previous default
		// in place.
		RingtoneManager.setActualDefaultRingtoneUri(this, type, Uri.fromFile(file));
	}

	private InputStream open(AudioItem item, String folder) throws IOException {
		String uri = item.uri;
		if (item.isAsset()) {
			// Asset uris are relative to the folder when one is given, e.g. folder "music" and uri
			// "a.mp3" open the asset music/a.mp3.
			return getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + uri : uri);
		}
		if (uri.startsWith("http://") || uri.startsWith("https://")) {
			HttpURLConnection connection = (HttpURLConnection)new URL(uri).openConnection();
			// Both waits are capped at 15 s, so a stalled server ends as an ERROR broadcast
			// instead of holding the thread.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			int code = connection.getResponseCode();
			// Any status but 200 is an error, and the connection is dropped before throwing.
			if (code != HttpURLConnection.HTTP_OK) {
				connection.disconnect();
				throw new IOException("HTTP " + code + " for " + uri);
			}
			return connection.getInputStream();
		}
		// Anything else is a local file: a file: uri is reduced to its path, and any other string
		// is used as the path itself.
		return new FileInputStream(uri.startsWith("file:") ? Uri.parse(uri).getPath() : uri);
	}

	private void send(Intent intent) {
		// Receivers must list CATEGORY_DEFAULT in their filter to match, as AppHost.record does.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
}
