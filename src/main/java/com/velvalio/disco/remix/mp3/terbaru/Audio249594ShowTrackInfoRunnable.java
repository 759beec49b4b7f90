package com.velvalio.disco.remix.mp3.terbaru;

final class Audio249594ShowTrackInfoRunnable implements Runnable {
    final Audio249594 mylocalMP;
    final AudioItem mymyMediaFile;

    Audio249594ShowTrackInfoRunnable(Audio249594 audio249594, AudioItem audioItem) {
        this.mylocalMP = audio249594;
        this.mymyMediaFile = audioItem;
    }

    @Override
    public final void run() {
        this.mylocalMP.removeDialog(3);
        this.mylocalMP.pendingTrackItem = null;
        this.mylocalMP.trackInfoTask = null;
        this.mylocalMP.trackInfoScrollY = 0;
        this.mylocalMP.trackInfoTitle = this.mymyMediaFile.title;
        this.mylocalMP.trackInfoArtist = "";
        this.mylocalMP.trackInfoAlbum = "";
        this.mylocalMP.trackInfoYear = "";
        this.mylocalMP.trackInfoShoutcast = "";
        this.mylocalMP.trackInfoDescription = this.mymyMediaFile.description;
        this.mylocalMP.showingTrackInfo = true;
        this.mylocalMP.showDialog(2);
    }
}
