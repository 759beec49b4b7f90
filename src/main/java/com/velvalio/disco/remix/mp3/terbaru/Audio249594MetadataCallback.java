/*
 * Sends a metadata result or error for one AudioItem back to its Audio249594 screen.
 */
package com.velvalio.disco.remix.mp3.terbaru;

/**
 * Metadata callback bound to one player instance and one AudioItem.
 */
final class Audio249594MetadataCallback implements MetadataTask.PlaylistCallback {
    final Audio249594 activity;
    final AudioItem item;

    Audio249594MetadataCallback(Audio249594 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(TrackResult result) {
        // The bound item is passed along with the result, so showTrackInfo pairs the result with
        // the track that was requested.
        this.activity.showTrackInfo(this.item, result);
    }

    @Override
    public final void onError(String error, int reason) {
        // Only reasons -3 and -1 keep the error text in lastBadHtml. All other reasons are
        // ignored.
        if (reason == -3 || reason == -1) {
            this.activity.lastBadHtml = error;
        }
    }
}
