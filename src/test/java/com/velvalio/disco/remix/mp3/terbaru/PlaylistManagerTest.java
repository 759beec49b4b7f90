package com.velvalio.disco.remix.mp3.terbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** The first screen's playlist manager, driven by the intents its screen sends. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	private static final String PREFIX = "com.example.disco.remix.mp3.terbaru.Audio249583.PlaylistManager.";
	private static final String EXTRA = "com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.";
	private static final String FILE = "Audio249583_playlist.json";

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Intent> broadcasts = AppHost.record(PREFIX + "broadcast.PLAYLIST_LOADED",
			PREFIX + "broadcast.PLAYLIST_NOT_LOADED", PREFIX + "broadcast.PLAYLIST_EXPANDED",
			PREFIX + "broadcast.PLAYLIST_SAVED", PREFIX + "broadcast.ERROR");

	private Intent send(String action) {
		Intent intent = new Intent(PREFIX + "action." + action, null, app, Audio249583_PlaylistManager.class);
		intent.putExtra(EXTRA + "FILENAME", FILE);
		app.startService(intent);
		return intent;
	}

	private Intent await(String broadcast) {
		AppHost.settle(() -> !broadcasts.isEmpty());
		Intent intent = broadcasts.remove(0);
		assertEquals(PREFIX + "broadcast." + broadcast, intent.getAction());
		return intent;
	}

	private void expandAndSave() {
		Playlist.PlaylistBuilder shell = new Playlist.PlaylistBuilder(app);
		shell.id = "Audio249583/playlist_1";
		Audio249583_PlaylistManager.setCurrentPlaylist(shell.build());
		Intent expand = send("EXPAND");
		expand.putExtra(EXTRA + "FILES_RES_ID", R.array.Audio249583_track_files);
		expand.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio249583_track_titles);
		expand.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio249583_track_descriptions);
		expand.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio249583_track_types);
		expand.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
		await("PLAYLIST_EXPANDED");
		await("PLAYLIST_SAVED");
	}

	@Test
	public void expandedPlaylistIsSavedAndLoadsBackFresh() {
		expandAndSave();
		Playlist expanded = Audio249583_PlaylistManager.getCurrentPlaylist();
		assertEquals(3, expanded.size());
		assertEquals("Dangdut Groove", expanded.getItem(1).title);

		Audio249583_PlaylistManager.setCurrentPlaylist(null);
		send("LOAD");
		assertEquals("Audio249583/playlist_1", await("PLAYLIST_LOADED").getStringExtra(EXTRA + "PLAYLIST_ID"));
		Playlist loaded = Audio249583_PlaylistManager.getCurrentPlaylist();
		assertEquals(PlaylistStatus.FRESH, Audio249583_PlaylistManager.readStatus(app));
		assertEquals("Audio249583/playlist_1", loaded.folder);
		assertEquals("terbaru_mix.mp3", loaded.getItem(2).uri);
		assertSame(AudioItem.TrackType.asset, loaded.getItem(2).type);
		assertEquals("A dangdut beat, remixed.", loaded.getItem(1).description);
	}

	@Test
	public void missingAndStaleFilesAreNotLoaded() throws Exception {
		send("LOAD");
		assertEquals("NOT_FOUND", await("PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));

		expandAndSave();
		File file = app.getFileStreamPath(FILE);
		JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		json.put("timestamp", System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
		Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
		send("LOAD");
		assertEquals("STALE", await("PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void cancelStopsTheLoad() {
		expandAndSave();
		send("CANCEL");
		send("LOAD");
		assertEquals("CANCELLED_LOADING", await("ERROR").getStringExtra(EXTRA + "STATUS"));
	}
}
