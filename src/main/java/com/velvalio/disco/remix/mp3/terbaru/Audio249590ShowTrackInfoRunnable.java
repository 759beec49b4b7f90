/*
 * Runnable that opens Audio249590's track-info dialog for one item without any fetched tags. It
 * closes dialog 3, drops the pending task and item, fills the fields from the item alone and then
 * shows dialog 2.
 */
package com.velvalio.disco.remix.mp3.terbaru;

/**
 * Shows the item with only its title and description, the same as a null result in the
 * TrackInfoListener.
 */
final class Audio249590ShowTrackInfoRunnable implements Runnable {
    final Audio249590 activity;
    final AudioItem item;

    Audio249590ShowTrackInfoRunnable(final Audio249590 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    public final void run() {
        this.activity.removeDialog(3);
        // Both references are cleared, so the screen no longer holds the finished lookup while the
        // dialog is open.
        this.activity.trackInfoTask = null;
        this.activity.pendingTrackInfoItem = null;
        // Here the scroll position is reset before the fields are set, not after as in the
        // listener.
        this.activity.trackInfoScrollY = 0;
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        // Set before showDialog(2), as the listener does, so the flag is true by the time the
        // dialog is built or prepared.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
