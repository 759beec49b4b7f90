/*
 * The simplest contract deliverTags serves, handed the tags unchanged.
 */
package com.velvalio.disco.remix.mp3.terbaru;

/**
 * Receives the tags of a file; info is null when they could not be read.
 */
public interface TrackInfoListener {
	void onTrackInfo(TrackInfo info);
}
