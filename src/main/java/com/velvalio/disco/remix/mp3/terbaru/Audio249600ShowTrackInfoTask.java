/*
 * Runnable that replaces dialog 3 with dialog 2 on an Audio249600 screen. It sets every track-info
 * field first, so the dialog reads no values left from another song.
 */
package com.velvalio.disco.remix.mp3.terbaru;

/**
 * Shows the track info dialog with only the title and description of the song
 * 
 */
final class Audio249600ShowTrackInfoTask implements Runnable {
  /**
   * Used when no track info is available for the playing song.
   */
  final Audio249600 mActivity;
  final AudioItem mPlayingSong;

  Audio249600ShowTrackInfoTask(Audio249600 activity, AudioItem playingSong) {
    this.mActivity = activity;
    this.mPlayingSong = playingSong;
  }

  @Override
  public void run() {

    mActivity.removeDialog(3);

    // This screen ends the pending lookup through dismissTrackInfoProgress, rather than by
    // clearing the task and item fields directly.
    mActivity.dismissTrackInfoProgress();

    mActivity.trackInfoScrollY = 0;

    mActivity.trackInfoTitle = mPlayingSong.title;
    // These fields are cleared so details from the previous song do not appear beside this title.
    mActivity.trackInfoArtist = "";
    mActivity.trackInfoAlbum = "";
    mActivity.trackInfoYear = "";
    mActivity.trackInfoShoutcast = "";
    mActivity.trackInfoDescription = mPlayingSong.description;


    // Set after all the text fields and right before showDialog(2), the same order the other
    // screens use.
    mActivity.showingTrackInfo = true;

    mActivity.showDialog(2);
  }
}
