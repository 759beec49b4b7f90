/*
 * Subclasses read tags in doInBackground and return either a TrackInfo or the Throwable that
 * stopped them. onPostExecute passes that to deliverTags, which picks the contract by type and
 * maps the tags or the error onto its methods. onPreExecute tells an AudioTaskListener the task
 * has begun, and readTags and release do the retriever work inside doInBackground.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import java.io.IOException;

/**
 * Common type of the track info tasks. The result goes, in onPostExecute and so on the main
 * thread, to the one contract the task was built with. A cancelled task reports nothing: whoever
 * cancels it has already closed the progress dialog.
 */
public abstract class TrackInfoTask<Params> extends AsyncTask<Params, Void, Object> {

	public interface Callback {
		void onTrackInfo(TrackResult result);
	}

	public interface Listener {
		void onTrackInfoLoaded(String title, String artist, String album, String year);
	}

	public interface ResultListener {
		void taskFinished(TrackResult r);

		void onBadHtmlError(String output);

		void onHttpError(int code, String output);

		void onConnectionError(String output);
	}

	/** The contract: one of the nested interfaces, TrackInfoListener, AudioTaskListener or TrackInfoCallback. */
	final Object listener;

	TrackInfoTask(Object listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		// Only AudioTaskListener has a start hook; the other contracts hear nothing until the
		// result arrives.
		if (this.listener instanceof AudioTaskListener) {
			((AudioTaskListener) this.listener).preExecute();
		}
	}

	/** Reads the tags of the retriever's source. */
	static TrackInfo readTags(MediaMetadataRetriever retriever) {
		TrackInfo info = new TrackInfo();
		info.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
		info.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
		info.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
		info.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
		return info;
	}

	static void release(MediaMetadataRetriever retriever) {
		// release is declared to throw IOException; it is printed, not thrown, so it cannot
		// replace the result inside a caller's finally.
		try {
			retriever.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tag tasks: hands over the TrackInfo read, or reports the exception that stopped the read with
	 * no tags. Contracts made for station data get TrackResult.empty(), so the screens show the
	 * item's own title and description.
	 */
	void deliverTags(Object result) {
		TrackInfo info = result instanceof TrackInfo ? (TrackInfo) result : null;
		Throwable error = result instanceof Throwable ? (Throwable) result : null;
		// The Throwable's toString, meaning class name and message; on success this is the text
		// "null" and goes unused.
		String message = String.valueOf(error);
		Object l = this.listener;
		// Contracts are tried in this order and only the first match is called, so an object
		// implementing several gets one call; a listener matching none gets nothing.
		if (l instanceof Listener) {
			// A failed read still calls Listener, with every tag null.
			TrackInfo tags = info != null ? info : new TrackInfo();
			((Listener) l).onTrackInfoLoaded(tags.title, tags.artist, tags.album, tags.year);
		} else if (l instanceof TrackInfoListener) {
			((TrackInfoListener) l).onTrackInfo(info);
		} else if (l instanceof Callback) {
			((Callback) l).onTrackInfo(TrackResult.empty());
		} else if (l instanceof AudioTaskListener) {
			// Tags are copied into a fresh AudioItem, which leaves its other fields at their
			// defaults.
			if (info != null) {
				AudioItem tags = new AudioItem();
				tags.title = info.title;
				tags.artist = info.artist;
				tags.album = info.album;
				tags.year = info.year;
				((AudioTaskListener) l).success(tags);
			} else {
				((AudioTaskListener) l).fail(error, message);
			}
		} else if (l instanceof TrackInfoCallback) {
			if (info != null) {
				((TrackInfoCallback) l).onHtmlSuccessful(null, TrackResult.empty());
			} else {
				((TrackInfoCallback) l).onHtmlError(message);
			}
		} else if (l instanceof ResultListener) {
			if (info != null) {
				((ResultListener) l).taskFinished(TrackResult.empty());
			} else {
				((ResultListener) l).onConnectionError(message);
			}
		}
	}
}
