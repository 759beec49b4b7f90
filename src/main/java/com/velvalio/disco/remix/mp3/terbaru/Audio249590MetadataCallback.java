/*
 * Sends the outcome of a metadata request for one AudioItem back to its Audio249590 screen.
 */
package com.velvalio.disco.remix.mp3.terbaru;

/**
 * Callback for a metadata request about one item.
 */
final class Audio249590MetadataCallback implements MetadataTask.PlaylistCallback {
    final Audio249590 activity;
    final AudioItem item;

    Audio249590MetadataCallback(final Audio249590 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onResult(final TrackResult trackResult) {
        // The item captured at construction is passed along with the result, so showTrackInfo
        // knows which track the request was for.
        this.activity.showTrackInfo(this.item, trackResult);
    }
    
    @Override
    public final void onError(final String lastBadHtml, final int code) {
        // Only error codes -3 and -1 store the HTML. Other codes are ignored.
        if (code == -3 || code == -1) {
            this.activity.lastBadHtml = lastBadHtml;
        }
    }
}
