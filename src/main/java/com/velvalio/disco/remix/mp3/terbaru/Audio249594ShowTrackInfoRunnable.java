/*
 * Runnable that shows Audio249594's track-info dialog for one item using the item's own title and
 * description, with artist, album, year and shoutcast empty. Dialog 3 is removed first and dialog
 * 2 is shown last.
 */
package com.velvalio.disco.remix.mp3.terbaru;

final class Audio249594ShowTrackInfoRunnable implements Runnable {
    final Audio249594 activity;
    final AudioItem item;

    Audio249594ShowTrackInfoRunnable(Audio249594 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // This screen keeps its pending item in pendingTrackItem, which is cleared together with
        // trackInfoTask.
        this.activity.pendingTrackItem = null;
        this.activity.trackInfoTask = null;
        this.activity.trackInfoScrollY = 0;
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
