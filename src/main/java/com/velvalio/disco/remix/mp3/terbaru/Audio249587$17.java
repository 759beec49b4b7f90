package com.velvalio.disco.remix.mp3.terbaru;

final class Audio249587$17 implements TrackInfoListener {
	private final Audio249587 activity;
	private final AudioItem item;

	Audio249587$17(Audio249587 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(3);
		Audio249587.hideProgress(activity);
		activity.trackTitle = item.title;
		// A null TrackInfo leaves artist, album and year empty. Unlike the $18 runnable,
		// resetTrackInfo here runs after the fields are set.
		if (trackInfo != null) {
			activity.trackArtist = trackInfo.artist;
			activity.trackAlbum = trackInfo.album;
			activity.trackYear = trackInfo.year;
		} else {
			activity.trackArtist = "";
			activity.trackAlbum = "";
			activity.trackYear = "";
		}
		activity.trackShoutcast = "";
		activity.trackDescription = item.description;
		Audio249587.updateTrackInfo(activity);
		activity.trackInfoLoaded = true;
		Audio249587.resetTrackInfo(activity);
		activity.showDialog(2);
	}
}
