package com.velvalio.disco.remix.mp3.terbaru;

/**
 * Metadata callback bound to one player instance and one AudioItem.
 */
final class Audio249594MetadataCallback implements MetadataTask.PlaylistCallback {
    final Audio249594 mylocalMP;
    final AudioItem mymyMediaFile;

    Audio249594MetadataCallback(Audio249594 audio249594, AudioItem audioItem) {
        this.mylocalMP = audio249594;
        this.mymyMediaFile = audioItem;
    }

    @Override
    public final void onResult(TrackResult result) {
        this.mylocalMP.showTrackInfo(this.mymyMediaFile, result);
    }

    @Override
    public final void onError(String error, int reason) {
        // Only reasons -3 and -1 keep the error text in lastBadHtml. All other reasons are
        // ignored.
        if (reason == -3 || reason == -1) {
            this.mylocalMP.lastBadHtml = error;
        }
    }
}
