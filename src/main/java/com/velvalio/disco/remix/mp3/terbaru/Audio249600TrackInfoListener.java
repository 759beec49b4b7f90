/*
 * Receives the track info for a requested song and fills the activity's track-info fields before
 * showing dialog 2. Title and description come from the requested song, while artist, album and
 * year come from the result or are set to empty strings when it is null. The scroll position is
 * set back to 0 so the dialog opens at the top.
 */
package com.velvalio.disco.remix.mp3.terbaru;

final class Audio249600TrackInfoListener implements TrackInfoListener {
  final Audio249600 mActivity;
  final AudioItem mRequestedSong;

  Audio249600TrackInfoListener(Audio249600 activity, AudioItem requestedSong) {
    this.mActivity = activity;
    this.mRequestedSong = requestedSong;
  }

  @Override
  public void onTrackInfo(TrackInfo trackInfo) {
    mActivity.removeDialog(3);

    mActivity.dismissTrackInfoProgress();

    mActivity.trackInfoTitle = mRequestedSong.title;
    if (trackInfo != null) {
      mActivity.trackInfoArtist = trackInfo.artist;
      mActivity.trackInfoAlbum = trackInfo.album;
      mActivity.trackInfoYear = trackInfo.year;
    } else {
      mActivity.trackInfoArtist = "";
      mActivity.trackInfoAlbum = "";
      mActivity.trackInfoYear = "";
    }
    mActivity.trackInfoShoutcast = "";
    mActivity.trackInfoDescription = mRequestedSong.description;

  
    mActivity.showingTrackInfo = true;

    mActivity.trackInfoScrollY = 0;
    mActivity.showDialog(2);

  }
}
