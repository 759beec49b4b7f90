/*
 * Runnable that removes dialog 3 from the activity and shows a long toast reporting that track
 * info could not be fetched.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import android.widget.Toast;

final class Audio249600ToastTask implements Runnable {
  final Audio249600 mActivity;

  Audio249600ToastTask(Audio249600 activity) {
    this.mActivity = activity;
  }

  @Override
  public void run() {

    mActivity.removeDialog(3);

    Toast.makeText(mActivity, R.string.unable_to_get_track_info,
        Toast.LENGTH_LONG).show();

  }
}
