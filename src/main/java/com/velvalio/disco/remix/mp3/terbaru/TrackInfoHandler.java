package com.velvalio.disco.remix.mp3.terbaru;

final class TrackInfoHandler
    implements TrackInfoListener
{

	final Audio249593 audio;

	final AudioItem track;

	TrackInfoHandler(Audio249593 activity, AudioItem item)
	{
		audio = activity;
		track = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		// A null trackinfo leaves artist, album and year empty. All fields are set before
		// the scroll offset is reset and showDialog(2).
		audio.removeDialog(3);
		audio.metadataTask = null; audio.pendingItem = null;
		audio.trackInfoTitle = track.title;
		if(trackinfo != null)
		{
			audio.trackInfoArtist = trackinfo.artist;
			audio.trackInfoAlbum = trackinfo.album;
			audio.trackInfoYear = trackinfo.year;
		} else
		{
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = track.description;
		audio.showingTrackInfo = true;
		audio.trackInfoScrollY = 0;
		audio.showDialog(2);
	}
}
