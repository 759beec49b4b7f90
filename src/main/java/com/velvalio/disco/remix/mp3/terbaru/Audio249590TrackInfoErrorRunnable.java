/*
 * Runnable for a failed lookup on Audio249590. It closes dialog 3 and shows a long
 * unable_to_get_track_info toast, and it leaves the pending task, the item and the track fields as
 * they were.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import android.widget.Toast;

final class Audio249590TrackInfoErrorRunnable implements Runnable {
    final Audio249590 activity;

    Audio249590TrackInfoErrorRunnable(final Audio249590 activity) {
        this.activity = activity;
    }
    
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
