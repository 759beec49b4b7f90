package com.velvalio.disco.remix.mp3.terbaru;

final class Audio249594TrackInfoListener implements TrackInfoListener {
    final Audio249594 mylocalMP;
    final AudioItem mymyMediaFile;

    Audio249594TrackInfoListener(Audio249594 audio249594, AudioItem audioItem) {
        this.mylocalMP = audio249594;
        this.mymyMediaFile = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Closes dialog 3, then rebuilds every track-info field before dialog 2 is shown.
        this.mylocalMP.removeDialog(3);
        this.mylocalMP.pendingTrackItem = null;
        this.mylocalMP.trackInfoTask = null;
        this.mylocalMP.trackInfoTitle = this.mymyMediaFile.title;
        // A null trackInfo clears artist, album and year to empty strings, so values from an
        // earlier track never show.
        if (trackInfo != null) {
            this.mylocalMP.trackInfoArtist = trackInfo.artist;
            this.mylocalMP.trackInfoAlbum = trackInfo.album;
            this.mylocalMP.trackInfoYear = trackInfo.year;
        } else {
            this.mylocalMP.trackInfoArtist = "";
            this.mylocalMP.trackInfoAlbum = "";
            this.mylocalMP.trackInfoYear = "";
        }
        this.mylocalMP.trackInfoShoutcast = "";
        this.mylocalMP.trackInfoDescription = this.mymyMediaFile.description;
        this.mylocalMP.showingTrackInfo = true;
        this.mylocalMP.trackInfoScrollY = 0;
        // Shown last, after all fields are filled and showingTrackInfo is set.
        this.mylocalMP.showDialog(2);
    }
}
