/*
 * Fetches a stream server's status page in the background, parses it into a TrackResult and
 * reports it to whichever listener type the task was built with. doInBackground leaves the HTTP
 * code, the page text and any connection error in fields. onPostExecute uses those fields on the
 * main thread to tell a connection failure, an HTTP error and an unparseable page apart.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import android.text.Html;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the Shoutcast status of a live stream, execute(streamUrl). The status page is 7.html on
 * the stream's host and port; its text is one line of current listeners, stream status, peak
 * listeners, max listeners, unique listeners, bitrate and song title, separated by commas.
 */
public class MetadataTask extends TrackInfoTask<String> {

	/** A metadata request's result; codes -3 and -1 come with the text of an unusable page. */
	public interface PlaylistCallback {
		void onResult(TrackResult result);

		void onError(String html, int code);
	}

	private static final int TIMEOUT_MILLIS = 15000;

	/** Set by doInBackground when no TrackResult comes back. */
	private IOException connectionError;
	/**
	 * 0 when the connection failed before any response.
	 */
	private int httpCode;
	/**
	 * For codes of 400 and up this holds the error stream's text, so the server's message is kept.
	 */
	private String html;

	public MetadataTask(TrackInfoTask.Callback callback) {
		super(callback);
	}

	public MetadataTask(AudioTaskListener listener) {
		super(listener);
	}

	public MetadataTask(TrackInfoCallback callback) {
		super(callback);
	}

	public MetadataTask(TrackInfoTask.ResultListener listener) {
		super(listener);
	}

	@Override
	protected Object doInBackground(String... params) {
		try {
			URL stream = new URL(params[0]);
			// Keeps the protocol, host and port of the stream URL and swaps only the path.
			// Example: host:8000/stream gives host:8000/7.html; a URL with no port passes -1,
			// which means the protocol's default port.
			URL page = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
			HttpURLConnection connection = (HttpURLConnection) page.openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			// The server answers a client that does not look like a browser with the stream itself.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			try {
				this.httpCode = connection.getResponseCode();
				// getErrorStream may return null, which read turns into an empty page.
				this.html = read(this.httpCode >= 400 ? connection.getErrorStream() : connection.getInputStream());
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			this.connectionError = e;
			return null;
		}
		// An HTTP error returns null without parsing, so onPostExecute reports it by its code.
		return this.httpCode < 400 ? parse(this.html) : null;
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/** The TrackResult of a status page, or null when the page is not one. */
	private static TrackResult parse(String html) {
		// The song title may hold commas: it is everything after the sixth.
		String[] values = Html.fromHtml(html).toString().trim().split(",", 7);
		// Html.fromHtml strips tags first, so <body>3,1,10,100,5,128,Artist - Song</body> gives
		// the seven values. Fewer than seven, as on an ordinary HTML page, means null.
		if (values.length < 7) {
			return null;
		}
		TrackResult result = new TrackResult();
		try {
			result.currentListeners = Integer.parseInt(values[0].trim());
			result.online = Integer.parseInt(values[1].trim());
			result.peakListeners = Integer.parseInt(values[2].trim());
			result.maxListeners = Integer.parseInt(values[3].trim());
			result.uniqueListeners = Integer.parseInt(values[4].trim());
			result.bitrate = Integer.parseInt(values[5].trim());
		} catch (NumberFormatException e) {
			return null;
		}
		result.songTitle = values[6].trim();
		return result;
	}

	/**
	 * Reports the result, or which of the three failures happened: a failed connection, an HTTP
	 * error (with the server's text) or a page that is not a status page (with its text).
	 */
	@Override
	protected void onPostExecute(Object result) {
		TrackResult trackResult = (TrackResult) result;
		// badHtml means the request got a response under 400 but parse returned null. Example: a
		// 200 page reading "Offline" gives the message "Not a status page".
		boolean badHtml = trackResult == null && this.connectionError == null && this.httpCode < 400;
		String message = this.connectionError != null ? this.connectionError.toString() : badHtml ? "Not a status page" : "HTTP " + this.httpCode;
		Object l = this.listener;
		// The first matching listener type decides how the result is reported. Callback always
		// gets a result, an empty one on any failure, so it cannot tell failures apart.
		if (l instanceof Callback) {
			((Callback) l).onTrackInfo(trackResult != null ? trackResult : TrackResult.empty());
		} else if (l instanceof AudioTaskListener) {
			// On failure connectionError is null unless the connection itself failed, so an HTTP
			// error or bad page reaches fail with a null Throwable.
			if (trackResult != null) {
				((AudioTaskListener) l).success(trackResult);
			} else {
				((AudioTaskListener) l).fail(this.connectionError, message);
			}
		} else if (l instanceof TrackInfoCallback) {
			// On success this listener also gets the raw page with the result.
			if (trackResult != null) {
				((TrackInfoCallback) l).onHtmlSuccessful(this.html, trackResult);
				return;
			}
			// An HTTP error or bad page passes the raw text first and then the message; a
			// connection failure passes only the message.
			if (this.connectionError == null) {
				((TrackInfoCallback) l).onHtmlRetrieved(this.html);
			}
			((TrackInfoCallback) l).onHtmlError(message);
		} else if (l instanceof ResultListener) {
			// Only ResultListener gets a separate callback for each of the three failures.
			if (trackResult != null) {
				((ResultListener) l).taskFinished(trackResult);
			} else if (this.connectionError != null) {
				((ResultListener) l).onConnectionError(message);
			} else if (badHtml) {
				((ResultListener) l).onBadHtmlError(this.html);
			} else {
				((ResultListener) l).onHttpError(this.httpCode, this.html);
			}
		}
	}
}
