/*
 * Tests AudioCacheService against a local HttpServer on a free port. The server answers with a
 * whole song, an HTML page under an .mp3 name, a slow chunked song, or a 404. Each test starts
 * work either through the bound service's own methods or through DOWNLOAD and DELETE intents built
 * by send. It then waits on the item's CacheState through state and checks the file on disk.
 * Direct calls and intents are mixed within single tests, and every check reads back through the
 * one cache field.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

/**
 * AudioCacheService bound as the screens bind it and sent their DOWNLOAD / DELETE intents, its
 * helpers run as the host runs them, downloading from an HTTP server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
	/**
	 * Action and extra names are built on this prefix, for example PREFIX +
	 * AudioCache.action.DOWNLOAD, and not on the test's package name.
	 */
	private static final String PREFIX = "com.example.disco.remix.mp3.terbaru.";
	/**
	 * The body of every normal answer is 10000 bytes, so a finished download must be exactly
	 * SONG.length long.
	 */
	private static final byte[] SONG = new byte[10000];

	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;
	private String base;
	private AudioCacheService cache;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, and base is then built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool lets the 20 s slow.mp3 answer run without holding up other requests.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::serve);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		cache = AppHost.bind(AudioCacheService.class);
	}

	@After
	public void tearDown() {
		// stop(0) closes at once and cuts off any slow answer still writing.
		server.stop(0);
	}

	// song.mp3: audio; page.mp3: an html page; slow.mp3: audio that takes 20 s; any other: 404
	private void serve(HttpExchange exchange) {
		String path = exchange.getRequestURI().getPath();
		boolean slow = path.equals("/slow.mp3");
		try (OutputStream out = exchange.getResponseBody()) {
			if (!slow && !path.equals("/song.mp3") && !path.equals("/page.mp3")) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			exchange.getResponseHeaders().set("Content-Type", path.equals("/page.mp3") ? "text/html; charset=utf-8" : "audio/mpeg");
			// For slow.mp3 a length of 0 means a chunked body of unknown size. The other answers
			// declare exactly 10000 bytes.
			exchange.sendResponseHeaders(200, slow ? 0 : SONG.length);
			// slow.mp3 writes SONG 1000 times with 20 ms pauses. That comes to about 20 s and
			// 10,000,000 bytes, long enough to cancel mid-way.
			for (int i = 0; i < (slow ? 1000 : 1); i++) {
				out.write(SONG);
				out.flush();
				Thread.sleep(slow ? 20 : 0);
			}
		} catch (Exception e) {
			// the client went away
		}
	}

	private CacheItem.CacheState state(String url) {
		return cache.getItem(url).state;
	}

	private void send(String action, String url) {
		// The URL travels in the FROM_URI extra, and the explicit component routes the intent to
		// AudioCacheService.
		app.startService(new Intent(PREFIX + "AudioCache.action." + action, null, app, AudioCacheService.class).putExtra(PREFIX + "extra.FROM_URI", url));
	}

	@Test
	public void downloadLandsInCacheAndAutoplays() throws Exception {
		String url = base + "song.mp3";
		// The service fires this PendingIntent when the download finishes, and Robolectric records
		// it as a test.PLAY broadcast.
		PendingIntent play = PendingIntent.getBroadcast(app, 0, new Intent("test.PLAY"), PendingIntent.FLAG_IMMUTABLE);
		assertTrue(cache.download(url, false, true, play));
		AppHost.settle(() -> state(url) == CacheItem.CacheState.DOWNLOADED);
		CacheItem item = cache.getItem(url);
		assertTrue(item.flagged);
		File file = new File(cache.getFilePath(item.fileName));
		assertEquals(cache.getCacheDirectory(), file.getParent());
		assertEquals(SONG.length, file.length());
		assertEquals("test.PLAY", shadowOf(app).getBroadcastIntents().get(0).getAction());
		// Foreground mode has ended once the download is done.
		assertTrue(shadowOf(cache).isForegroundStopped());
		// Already in the cache: no download starts, so no "Downloading" notification is shown.
		assertTrue(cache.download(url, false, false, null));
		assertTrue(shadowOf(cache).isForegroundStopped());
	}

	@Test
	public void overwriteReplacesCachedFile() throws Exception {
		String url = base + "song.mp3";
		send("DOWNLOAD", url);
		AppHost.settle(() -> state(url) == CacheItem.CacheState.DOWNLOADED);
		File file = new File(cache.getPath(url));
		new FileOutputStream(file).close(); // a broken copy
		// The true argument makes the service fetch again over the emptied file. The length check
		// proves the 10000 bytes were written back.
		assertTrue(cache.download(url, true, false, null));
		AppHost.settle(() -> state(url) == CacheItem.CacheState.DOWNLOADED);
		assertEquals(SONG.length, file.length());
	}

	@Test
	public void htmlPageOrMissingFileEndsInError() throws Exception {
		// page.mp3 must fail on its text/html type and missing.mp3 on the 404. Neither may leave a
		// file behind.
		for (String name : new String[] {"page.mp3", "missing.mp3"}) {
			String url = base + name;
			send("DOWNLOAD", url);
			AppHost.settle(() -> state(url) == CacheItem.CacheState.ERROR);
			assertFalse(new File(cache.getPath(url)).exists());
		}
	}

	@Test
	public void cancelStopsRunningDownload() throws Exception {
		String url = base + "slow.mp3";
		// Only the slow URL keeps a download running long enough to be seen as DOWNLOADING and
		// then cancelled.
		cache.queueDownload(url);
		AppHost.settle(() -> state(url) == CacheItem.CacheState.DOWNLOADING);
		cache.cancelDownload(url);
		AppHost.settle(() -> state(url) == CacheItem.CacheState.CANCELLED);
		assertFalse(new File(cache.getPath(url)).exists());
		// Neither the final file nor its .part file may survive the cancel.
		assertFalse(new File(cache.getPath(url) + ".part").exists());
	}

	@Test
	public void deleteRemovesFile() throws Exception {
		String url = base + "song.mp3";
		send("DOWNLOAD", url);
		AppHost.settle(() -> state(url) == CacheItem.CacheState.DOWNLOADED);
		File file = new File(cache.getPath(url));
		assertTrue(file.exists());
		send("DELETE", url);
		// DELETE brings the item back to READY and clears its flag as well as removing the file.
		AppHost.settle(() -> state(url) == CacheItem.CacheState.READY);
		assertFalse(file.exists());
		assertFalse(cache.getItem(url).flagged);
	}

	@Test
	public void selectFileSavesAndReloads() throws Exception {
		String url = base + "song.mp3";
		cache.selectFile("a_cache.dat");
		cache.setItemStatus(url, CacheItem.CacheState.QUEUED);
		cache.selectFile("b_cache.dat");
		// Switching away from a_cache.dat writes it to app storage, and the wait is for that file
		// to appear.
		AppHost.settle(() -> app.getFileStreamPath("a_cache.dat").exists());
		// url was set only in a_cache.dat, so the b cache must not know it.
		assertFalse(cache.isInCache(url));
		AudioCacheService.putCache("a_cache.dat", null); // only the file holds it now
		cache.selectFile("a_cache.dat");
		// After putCache dropped it, the QUEUED state can only come back by reading the saved
		// file.
		AppHost.settle(() -> state(url) == CacheItem.CacheState.QUEUED);
	}

	@Test
	public void mergeCacheMergesOldFileAndDeletesIt() throws Exception {
		String oldUrl = base + "old.mp3";
		String url = base + "song.mp3";
		File old = app.getFileStreamPath("Audio249583_cache.dat");
		cache.selectFile("Audio249583_cache.dat");
		cache.setItemStatus(oldUrl, CacheItem.CacheState.QUEUED);
		cache.selectFile("audio_cache.dat");
		// The old per-screen cache must exist on disk before it can be merged.
		AppHost.settle(old::exists);
		AudioCacheService.putCache("Audio249583_cache.dat", null);
		cache.setItemStatus(url, CacheItem.CacheState.QUEUED);
		// mergeCache reads the old file into the current audio_cache.dat and then deletes it. The
		// item already in audio_cache.dat stays QUEUED.
		cache.mergeCache("Audio249583_cache.dat");
		AppHost.settle(() -> !old.exists() && state(oldUrl) == CacheItem.CacheState.QUEUED);
		assertEquals(CacheItem.CacheState.QUEUED, state(url));
	}
}
