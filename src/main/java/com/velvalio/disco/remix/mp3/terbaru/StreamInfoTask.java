/*
 * A TrackInfoTask that reads tags with MediaMetadataRetriever in doInBackground and passes the
 * TrackInfo, or the failure, to deliverTags on the main thread. Each constructor only picks which
 * contract receives the result.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import android.media.MediaMetadataRetriever;
import java.util.HashMap;

/**
 * Reads title, artist, album and year of a remote or local file, execute(uri) with a URL or a
 * file path.
 */
public class StreamInfoTask extends TrackInfoTask<String> {

	public StreamInfoTask(TrackInfoTask.Listener listener) {
		super(listener);
	}

	public StreamInfoTask(TrackInfoTask.Callback callback) {
		super(callback);
	}

	public StreamInfoTask(AudioTaskListener listener) {
		super(listener);
	}

	public StreamInfoTask(TrackInfoCallback callback) {
		super(callback);
	}

	public StreamInfoTask(TrackInfoListener listener) {
		super(listener);
	}

	public StreamInfoTask(TrackInfoTask.ResultListener listener) {
		super(listener);
	}

	@Override
	protected Object doInBackground(String... params) {
		// Only the first parameter is read; any others are ignored.
		String uri = params[0];
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// The one-argument form takes paths only; a URL needs the form with headers.
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				retriever.setDataSource(uri, new HashMap<String, String>());
			} else {
				retriever.setDataSource(uri);
			}
			return readTags(retriever);
		} catch (RuntimeException e) {
			return e;
		} finally {
			release(retriever);
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		this.deliverTags(result);
	}
}
