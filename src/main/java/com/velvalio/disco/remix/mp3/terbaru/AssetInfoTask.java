/*
 * Background task that reads tag metadata from an asset's byte range with MediaMetadataRetriever.
 * The constructors only forward the different listener types to TrackInfoTask. doInBackground
 * returns either the tags or the caught exception as one Object, and onPostExecute passes that
 * Object to deliverTags.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import java.io.IOException;

/**
 * Reads title, artist, album and year of a bundled asset, execute(fd). The descriptor is closed
 * when the read is done.
 */
public class AssetInfoTask extends TrackInfoTask<AssetFileDescriptor> {

	public AssetInfoTask(TrackInfoTask.Listener listener) {
		super(listener);
	}

	public AssetInfoTask(TrackInfoTask.Callback callback) {
		super(callback);
	}

	public AssetInfoTask(AudioTaskListener listener) {
		super(listener);
	}

	public AssetInfoTask(TrackInfoCallback callback) {
		super(callback);
	}

	public AssetInfoTask(TrackInfoListener listener) {
		super(listener);
	}

	public AssetInfoTask(TrackInfoTask.ResultListener listener) {
		super(listener);
	}

	@Override
	protected Object doInBackground(AssetFileDescriptor... params) {
		AssetFileDescriptor fd = params[0];
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// An asset descriptor points into the packaged file, so the start offset and length
			// select only this track's bytes.
			retriever.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			return readTags(retriever);
		} catch (RuntimeException e) {
			return e;
		} finally {
			// Runs on success and on failure. The retriever is released and the descriptor closed
			// after a single use, so the same descriptor cannot be passed to another execute.
			release(retriever);
			try {
				fd.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		this.deliverTags(result);
	}
}
