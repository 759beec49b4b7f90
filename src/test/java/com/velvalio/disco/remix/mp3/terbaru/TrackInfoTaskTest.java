/*
 * Drives MetadataTask against a local HTTP server and AssetInfoTask against shadowed media tags,
 * recording which callback each task reaches. The server handler reads the volatile status, page
 * and answer fields when a request arrives, so a test sets them before starting a task; the
 * requested latch tells a test that a request reached the server. Callbacks append plain strings
 * to reports, and each test waits on that list or its own result before asserting.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** The track-info tasks as the screens start them. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTaskTest {
	private HttpServer server;
	private String streamUrl;
	/** What the server answers on /7.html; any other path is a 404. */
	private volatile int status = 200;
	private volatile String page;
	/**
	 * Opens once the first request reaches the handler; later requests leave it at zero.
	 */
	private final CountDownLatch requested = new CountDownLatch(1);
	/**
	 * A count of zero lets the handler reply at once; a test that sets a count of one holds the
	 * reply until it counts down.
	 */
	private volatile CountDownLatch answer = new CountDownLatch(0);
	private final List<String> reports = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		// Port 0 binds a free port, read back into streamUrl.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/7.html", exchange -> {
			requested.countDown();
			try {
				// The wait result is ignored: after ten seconds the page goes out anyway.
				answer.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			byte[] body = page.getBytes("UTF-8");
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// Tasks get this /stream URL; the page they report is the one served on /7.html.
		streamUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/stream";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Turns each callback into one string; a connection error keeps no message.
	 */
	private final TrackInfoTask.ResultListener resultListener = new TrackInfoTask.ResultListener() {
		@Override
		public void taskFinished(TrackResult r) {
			reports.add("finished " + r.getSongTitle());
		}

		@Override
		public void onBadHtmlError(String output) {
			reports.add("bad " + output);
		}

		@Override
		public void onHttpError(int code, String output) {
			reports.add("http " + code + " " + output);
		}

		@Override
		public void onConnectionError(String output) {
			reports.add("connection");
		}
	};

	@Test
	public void statusPageGivesTrackResult() throws Exception {
		// Comma fields map in order: 12 current, 1 online, 30 peak, 100 max, 8 unique, 128
		// bitrate; the rest, Artist - Song, Live, stays whole as the title, comma included.
		page = "<html><body>12,1,30,100,8,128,Artist - Song, Live</body></html>";
		// A one-element array lets the anonymous callback hand its result out.
		final TrackResult[] result = new TrackResult[1];
		new MetadataTask(new TrackInfoTask.Callback() {
			@Override
			public void onTrackInfo(TrackResult r) {
				result[0] = r;
			}
		}).execute(streamUrl);
		AppHost.settle(() -> result[0] != null);
		TrackResult r = result[0];
		assertEquals("12 1 30 100 8 128 Artist - Song, Live", r.currentListeners + " " + r.online + " " + r.peakListeners + " "
				+ r.maxListeners + " " + r.uniqueListeners + " " + r.bitrate + " " + r.getSongTitle());
	}

	@Test
	public void badPageAndHttpErrorReachTheirErrorPaths() throws Exception {
		page = "<html><body>Server busy</body></html>";
		new MetadataTask(resultListener).execute(streamUrl);
		// Waiting for the first report before changing status and page keeps the first request
		// from being answered with the 404.
		AppHost.settle(() -> reports.size() == 1);
		status = 404;
		page = "Not found";
		new MetadataTask(resultListener).execute(streamUrl);
		AppHost.settle(() -> reports.size() == 2);
		assertEquals("[bad <html><body>Server busy</body></html>, http 404 Not found]", reports.toString());
	}

	@Test
	public void assetTagsComeBack() throws Exception {
		AssetFileDescriptor fd = RuntimeEnvironment.getApplication().getAssets().openFd("Audio249583/playlist_1/disco_night.mp3");
		// The shadow metadata is keyed by the same descriptor, offset and length as the
		// AssetFileDescriptor given to the task.
		DataSource source = DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Disco Night");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Velvalio");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Remix");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2020");
		new AssetInfoTask(new TrackInfoTask.Listener() {
			@Override
			public void onTrackInfoLoaded(String title, String artist, String album, String year) {
				reports.add(title + "/" + artist + "/" + album + "/" + year);
			}
		}).execute(fd);
		AppHost.settle(() -> !reports.isEmpty());
		assertEquals("[Disco Night/Velvalio/Remix/2020]", reports.toString());
	}

	@Test
	public void cancelledTaskReportsNothing() throws Exception {
		page = "<html><body>12,1,30,100,8,128,Song</body></html>";
		answer = new CountDownLatch(1);
		final MetadataTask task = new MetadataTask(resultListener);
		task.execute(streamUrl);
		// Cancelled while the server holds the page back: the page still arrives, unreported.
		assertTrue(requested.await(10, TimeUnit.SECONDS));
		// The cancel falls after the request arrived and before the reply, so the task is still
		// waiting on the page.
		task.cancel(true);
		answer.countDown();
		// FINISHED means the task has ended, so an empty list shows no callback ran for the
		// cancelled task.
		AppHost.settle(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals("[]", reports.toString());
	}
}
