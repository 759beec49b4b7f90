/*
 * Clears the pending metadata lookup on the activity, fills its track-info fields with the item's
 * title and description and blanks the rest, then shows dialog 2 scrolled to the top.
 */
package com.velvalio.disco.remix.mp3.terbaru;

final class TrackInfoRunnable
    implements Runnable
{

	final Audio249593 audio;

	final AudioItem track;

	TrackInfoRunnable(Audio249593 activity, AudioItem item)
	{
		audio = activity;
		track = item;
	}

	@Override
	public final void run()
	{
		audio.removeDialog(3);
		audio.metadataTask = null; audio.pendingItem = null;
		audio.trackInfoScrollY = 0;
		audio.trackInfoTitle = track.title;
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = track.description;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
