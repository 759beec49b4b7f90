/*
 * Holds a Shoutcast server's counts and current song as public fields, plus one shared empty
 * instance that the tag tasks hand out.
 */
package com.velvalio.disco.remix.mp3.terbaru;

/**
 * The status of a Shoutcast stream, as its server's 7.html page tells it.
 */
public class TrackResult {
	/**
	 * Built with default values, 0 and "", so empty() reads as offline with no listeners and no
	 * song.
	 */
	private static final TrackResult EMPTY = new TrackResult();

	/** Stream status: 0 is offline, anything else online. */
	public int online;
	public int currentListeners;
	public int uniqueListeners;
	public int peakListeners;
	public int maxListeners;
	public int bitrate;
	String songTitle = "";

	/** The shared "no data" instance; callers compare it by reference. */
	public static TrackResult empty() {
		return EMPTY;
	}

	/** The song now playing, "" when none. */
	public String getSongTitle() {
		return this.songTitle;
	}
}
