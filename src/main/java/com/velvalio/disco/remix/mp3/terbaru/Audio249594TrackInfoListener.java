/*
 * Takes the TrackInfo for one AudioItem of an Audio249594 screen and fills the screen's track-info
 * fields from it, using empty strings when it is null.
 */
package com.velvalio.disco.remix.mp3.terbaru;

final class Audio249594TrackInfoListener implements TrackInfoListener {
    final Audio249594 activity;
    final AudioItem item;

    Audio249594TrackInfoListener(Audio249594 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Closes dialog 3, then rebuilds every track-info field before dialog 2 is shown.
        this.activity.removeDialog(3);
        // The lookup is over once this runs, so the pending item and task are cleared before the
        // dialog appears.
        this.activity.pendingTrackItem = null;
        this.activity.trackInfoTask = null;
        this.activity.trackInfoTitle = this.item.title;
        // A null trackInfo clears artist, album and year to empty strings, so values from an
        // earlier track never show.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
            this.activity.trackInfoYear = trackInfo.year;
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // Shoutcast is always empty here, and title and description always come from the item,
        // never from trackInfo.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.showingTrackInfo = true;
        // Reset, so dialog 2 opens at the top for every item.
        this.activity.trackInfoScrollY = 0;
        // Shown last, after all fields are filled and showingTrackInfo is set.
        this.activity.showDialog(2);
    }
}
