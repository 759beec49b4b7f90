/*
 * Takes the outcome of a metadata request for one AudioItem of an Audio249587 screen. A result
 * goes to the screen's showTrackInfo together with that item. An error may leave its message in
 * the screen's lastBadHtml field.
 */
package com.velvalio.disco.remix.mp3.terbaru;

final class Audio249587MetadataCallback implements MetadataTask.PlaylistCallback {
	private final Audio249587 activity;
	private final AudioItem item;

	Audio249587MetadataCallback(Audio249587 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onResult(TrackResult trackResult) {
		activity.showTrackInfo(item, trackResult);
	}

	@Override
	public void onError(String message, int status) {
		// Only statuses -3 and -1 keep the message in lastBadHtml; any other status is ignored.
		if (status == -3 || status == -1) {
			activity.lastBadHtml = message;
		}
	}
}
