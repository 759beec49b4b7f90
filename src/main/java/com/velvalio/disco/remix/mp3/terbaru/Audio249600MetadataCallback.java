/*
 * Hands the results of a MetadataTask lookup to the Audio249600 activity: a result shows track
 * info for the song given at construction, and an error with code -3 or -1 keeps the returned text
 * on the activity.
 */
package com.velvalio.disco.remix.mp3.terbaru;

final class Audio249600MetadataCallback implements MetadataTask.PlaylistCallback {
  final Audio249600 mActivity;
  final AudioItem mPlayingSong;

  Audio249600MetadataCallback(Audio249600 activity, AudioItem playingSong) {
    this.mActivity = activity;
    this.mPlayingSong = playingSong;
  }

  @Override
  public void onError(String html, int responseCode) {
    // keep the returned text for these two failure codes
    if (responseCode == -3
        || responseCode == -1) {
      mActivity.lastBadHtml = html;
    }
  }

  @Override
  public void onResult(TrackResult track) {
    mActivity.showTrackInfo(mPlayingSong, track);
  }
}
