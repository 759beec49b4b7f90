package com.velvalio.disco.remix.mp3.terbaru;

import android.widget.Toast;

final class Audio249590TrackInfoErrorRunnable implements Runnable {
    final Audio249590 activity;

    Audio249590TrackInfoErrorRunnable(final Audio249590 activity) {
        this.activity = activity;
    }
    
    public final void run() {
        this.activity.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
