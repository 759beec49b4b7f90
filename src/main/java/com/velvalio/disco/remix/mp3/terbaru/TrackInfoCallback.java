/*
 * Contract for the track info tasks; for the tag tasks, deliverTags calls onHtmlSuccessful, or
 * onHtmlError with the exception text when the read fails.
 */
package com.velvalio.disco.remix.mp3.terbaru;

/**
 * Follows a track info task. onHtmlRetrieved gets the text of a status page that could not be
 * used, before onHtmlError; the tag tasks call onHtmlSuccessful with no page and no station data.
 */
public interface TrackInfoCallback {
	void onHtmlSuccessful(String html, TrackResult r);

	void onHtmlError(String error);

	void onHtmlRetrieved(String html);
}
