/*
 * Passes a metadata result for one track to the activity's showTrackInfo; on an error it keeps the
 * response text only for codes -3 and -1 and ignores other codes.
 */
package com.velvalio.disco.remix.mp3.terbaru;

final class TrackMetadataCallback implements MetadataTask.PlaylistCallback {

	final Audio249593 audio;

	final AudioItem track;

	TrackMetadataCallback(Audio249593 activity, AudioItem item) {
		this.audio = activity;
		this.track = item;
	}

	@Override
	public final void onResult(TrackResult result) {
		audio.showTrackInfo(track, result);
	}

	@Override
	public final void onError(String response, int responseCode) {
		if((responseCode == -3 || responseCode == -1))
			audio.lastBadHtml = response;
	}
}
