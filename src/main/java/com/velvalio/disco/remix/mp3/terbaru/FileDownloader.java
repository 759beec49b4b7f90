/*
 * Takes download and cancel requests as start intents, runs the downloads one by one on a
 * single-thread executor and reports each status as a local broadcast. A download is written to a
 * .part file next to the target and renamed only when it is complete, so the target never holds a
 * partial file. Cancels are recorded in a shared map on the main thread and checked by the worker
 * before it starts and after each read.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files over HTTP one at a time on a worker thread, for AudioCacheService. Each status
 * broadcast carries the request's extras. A CANCEL is taken at once, so it reaches a running
 * download: it cancels the downloads of its URI requested before its TIMESTAMP.
 */
public class FileDownloader extends Service {
	private static final String PREFIX = "com.example.disco.remix.mp3.terbaru.";
	private static final String BROADCAST = PREFIX + "FileDownloader.broadcast.";
	private static final String CANCEL_ACTION = PREFIX + "FileDownloader.action.CANCEL";
	private static final String FROM_URI = PREFIX + "extra.FROM_URI";
	private static final String TIMESTAMP = PREFIX + "extra.TIMESTAMP";

	/**
	 * A single thread, so requests run in arrival order, and each calls stopSelf(startId) when it
	 * is done.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	// Time of the last cancel of each URI
	private final Map<String, Long> cancels = new ConcurrentHashMap<>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		final boolean cancel = CANCEL_ACTION.equals(intent.getAction());
		String fromUri = intent.getStringExtra(FROM_URI);
		if (cancel && fromUri != null) {
			// Recorded here on the main thread rather than in the queue, so a running download
			// sees the cancel at its next read. Without a TIMESTAMP the current time is used.
			this.cancels.put(fromUri, intent.getLongExtra(TIMESTAMP, System.currentTimeMillis()));
		}
		this.executor.execute(new Runnable() {
			@Override
			public void run() {
				if (!cancel) {
					download(intent);
				}
				// stopSelf(startId) stops the service only for the latest start id, so requests
				// still queued keep it running.
				stopSelf(startId);
			}
		});
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		this.executor.shutdown();
		super.onDestroy();
	}

	private boolean isCancelled(String fromUri, long time) {
		Long cancelTime = this.cancels.get(fromUri);
		// A cancel stamped at or after the request time wins. Example: a request at 1000 with a
		// cancel at 1000 is cancelled, while a request at 1001 still runs.
		return cancelTime != null && cancelTime >= time;
	}

	private void download(Intent request) {
		String fromUri = request.getStringExtra(FROM_URI);
		// 0 when the extra is absent, so any recorded cancel for the URI cancels the request.
		long time = request.getLongExtra(TIMESTAMP, 0);
		File file = new File(request.getStringExtra(PREFIX + "extra.TO_PATH"));
		File part = new File(file.getPath() + ".part");
		if (isCancelled(fromUri, time)) {
			send("CANCELLED", request, null);
			return;
		}
		// Without OVERWRITE, an existing file is reported as DOWNLOADED without any network
		// access.
		if (!request.getBooleanExtra(PREFIX + "extra.OVERWRITE", false) && file.exists()) {
			send("DOWNLOADED", request, null);
			return;
		}
		HttpURLConnection connection = null;
		boolean cancelled = false;
		try {
			connection = (HttpURLConnection)new URL(fromUri).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			String accept = request.getStringExtra(PREFIX + "extra.ACCEPT_HEADER");
			if (accept != null) {
				connection.setRequestProperty("Accept", accept);
			}
			// Any code other than 200 becomes an ERROR broadcast through the catch below.
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " " + fromUri);
			}
			String type = connection.getContentType();
			ArrayList<String> refused = request.getStringArrayListExtra(PREFIX + "extra.UNACCEPTABLE_MIME_TYPES");
			// Only the media type before any parameters is compared, lower-cased. For example,
			// "Text/HTML; charset=utf-8" becomes "text/html", so the refused list must hold
			// lower-case types.
			if (type != null && refused != null && refused.contains(type.split(";")[0].trim().toLowerCase())) {
				throw new IOException("Unacceptable type " + type + " " + fromUri);
			}
			// An unknown length (-1) becomes 0, so receivers get a total of 0 when the size is not
			// known.
			long total = Math.max(connection.getContentLength(), 0);
			send("DOWNLOADING", request, null);
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				long bytes = 0;
				long lastProgress = 0;
				int count;
				while ((count = in.read(buffer)) > 0) {
					// Checked after each chunk is read, so a cancel takes effect at the next
					// chunk; the part file is deleted below.
					if (isCancelled(fromUri, time)) {
						cancelled = true;
						break;
					}
					out.write(buffer, 0, count);
					bytes += count;
					// Progress is sent at most once per 500 ms, and lastProgress starts at 0, so
					// the first chunk always reports.
					if (System.currentTimeMillis() - lastProgress >= 500) {
						lastProgress = System.currentTimeMillis();
						Intent progress = new Intent();
						progress.putExtra(PREFIX + "extra.PROGRESS_BYTES", bytes);
						progress.putExtra(PREFIX + "extra.TOTAL_BYTES", total);
						send("PROGRESS", request, progress);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// A cancelled download skips the rename and reaches the CANCELLED broadcast at the
			// end.
			if (cancelled) {
				part.delete();
			} else if (!part.renameTo(file)) {
				throw new IOException("Unable to write " + file);
			}
		} catch (IOException e) {
			// Any I/O failure, a malformed URL included, removes the part file and broadcasts
			// ERROR with the message. The finally block still disconnects.
			part.delete();
			Intent error = new Intent();
			error.putExtra(PREFIX + "extra.ERROR_MESSAGE", e.getMessage());
			send("ERROR", request, error);
			return;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		send(cancelled ? "CANCELLED" : "DOWNLOADED", request, null);
	}

	/** Broadcasts the status with the request's extras and those of more, if any. */
	private void send(String status, Intent request, Intent more) {
		Intent intent = new Intent(BROADCAST + status);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Every request extra is copied, so receivers can match a status to its request by URI,
		// path or timestamp.
		intent.putExtras(request);
		if (more != null) {
			intent.putExtras(more);
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
}
