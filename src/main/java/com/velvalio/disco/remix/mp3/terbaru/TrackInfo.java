/*
 * Plain holder filled by TrackInfoTask.readTags and read by deliverTags.
 */
package com.velvalio.disco.remix.mp3.terbaru;

/**
 * The tags of an audio file; a tag the file lacks is null.
 */
public class TrackInfo {
	public String title;
	public String artist;
	public String album;
	public String year;
}
