/*
 * Callbacks that a track info task makes as it starts, is cancelled, fails or succeeds.
 */
package com.velvalio.disco.remix.mp3.terbaru;

/**
 * Follows a track info task. success gets a TrackResult from MetadataTask, or an AudioItem
 * holding the tags from AssetInfoTask and StreamInfoTask.
 */
public interface AudioTaskListener {
	void preExecute();

	void cancel();

	void fail(Throwable t, String message);

	void success(Object result);
}
