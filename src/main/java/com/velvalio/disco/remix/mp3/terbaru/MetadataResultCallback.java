/*
 * Passes the metadata lookup result for one item to the owner's showTrackInfo. On error codes -3
 * or -1 it keeps the returned HTML on the owner and ignores other codes.
 */
package com.velvalio.disco.remix.mp3.terbaru;

final class MetadataResultCallback implements MetadataTask.PlaylistCallback {
	final AudioItem item;
	final Audio249585 owner;

	MetadataResultCallback(Audio249585 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onError(String html, int errorCode) {
		if (errorCode == -3 || errorCode == -1) {
			owner.lastBadHtml = html;
		}
	}

	@Override
	public final void onResult(TrackResult trackResult) {
		owner.showTrackInfo(item, trackResult);
	}

}
