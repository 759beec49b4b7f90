/*
 * Runnable for a failed track-info lookup on Audio249594. Unlike the other two track-info paths,
 * it leaves pendingTrackItem, trackInfoTask and the track fields unchanged.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import android.widget.Toast;

final class Audio249594TrackInfoErrorRunnable implements Runnable {
    final Audio249594 activity;

    Audio249594TrackInfoErrorRunnable(Audio249594 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Closes dialog 3 and shows a long toast.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
