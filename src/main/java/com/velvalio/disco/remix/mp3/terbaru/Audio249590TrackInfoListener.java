/*
 * Turns the TrackInfo delivered for one AudioItem into Audio249590's track-info state and then
 * opens dialog 2.
 */
package com.velvalio.disco.remix.mp3.terbaru;

final class Audio249590TrackInfoListener implements TrackInfoListener {
    final Audio249590 activity;
    final AudioItem item;

    Audio249590TrackInfoListener(final Audio249590 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown.
        this.activity.removeDialog(3);
        // Both pending references are dropped before the fields are filled, so the finished lookup
        // is no longer tracked once the dialog opens.
        this.activity.trackInfoTask = null;
        this.activity.pendingTrackInfoItem = null;
        this.activity.trackInfoTitle = this.item.title;
        // A null result stores empty strings, so no artist, album or year is left over from a
        // previous item.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
            this.activity.trackInfoYear = trackInfo.year;
        }
        else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // Shoutcast is always cleared. Title and description always come from the item, not from
        // trackInfo.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        // All fields are assigned before showDialog(2) runs; its onPrepareDialog fills the views.
        this.activity.showingTrackInfo = true;
        // The scroll position is reset, so a new item's details start at the top instead of where
        // the previous item was scrolled to.
        this.activity.trackInfoScrollY = 0;
        this.activity.showDialog(2);
    }
}
