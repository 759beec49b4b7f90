package com.velvalio.disco.remix.mp3.terbaru;

import android.widget.Toast;

final class Audio249594TrackInfoErrorRunnable implements Runnable {
    final Audio249594 mylocalMP;

    Audio249594TrackInfoErrorRunnable(Audio249594 audio249594) {
        this.mylocalMP = audio249594;
    }

    @Override
    public final void run() {
        this.mylocalMP.removeDialog(3);
        // Closes dialog 3 and shows a long toast, since Toast.LENGTH_LONG is 1.
        Toast.makeText(this.mylocalMP, R.string.unable_to_get_track_info, 1).show();
    }
}
