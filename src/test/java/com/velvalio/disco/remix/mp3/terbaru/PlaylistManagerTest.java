/*
 * Runs the same playlist manager checks once per screen. The test finds each screen's
 * _PlaylistManager class by name and its static methods by signature through call. Tests send
 * EXPAND, LOAD and CANCEL intents naming the screen's playlist JSON file. They then take the
 * manager's broadcasts one at a time in await, checking their order and action. call(void.class,
 * ...) sets the manager's current playlist, call(Playlist.class) reads it back, and
 * call(PlaylistStatus.class, app) reads its load status.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Each screen's playlist manager, driven by the intents its screen sends. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagerTest {
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> screens() {
		// Each name gives the screen, its manager class, its JSON file and its resource arrays.
		return Arrays.asList(new Object[][] {{"Audio249583"}, {"Audio249585"}, {"Audio249587"}, {"Audio249590"},
				{"Audio249593"}, {"Audio249594"}, {"Audio249600"}});
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final String screen;
	private final String file;
	private final Class<?> manager;
	private final String prefix;
	/** Extras are named as the actions, without the screen. */
	private final String extra;
	private final List<Intent> broadcasts;

	public PlaylistManagerTest(String screen) throws Exception {
		this.screen = screen;
		this.file = screen + "_playlist.json";
		// Construction fails with ClassNotFoundException if a screen has no manager class of that
		// name.
		this.manager = Class.forName(getClass().getPackage().getName() + "." + screen + "_PlaylistManager");
		// The static no-argument method returning String gives the prefix for actions and
		// broadcasts.
		this.prefix = (String) call(String.class);
		// Extras drop the screen part of the prefix. For a prefix such as x.Audio249583. this
		// gives x.extra.
		this.extra = prefix.replace(screen + ".", "") + "extra.";
		this.broadcasts = AppHost.record(prefix + "broadcast.PLAYLIST_LOADED", prefix + "broadcast.PLAYLIST_NOT_LOADED",
				prefix + "broadcast.PLAYLIST_EXPANDED", prefix + "broadcast.PLAYLIST_SAVED", prefix + "broadcast.ERROR");
	}

	/** Calls the manager's static method of that signature (the names differ between screens). */
	private Object call(Class<?> returns, Object... args) throws Exception {
		for (Method method : manager.getDeclaredMethods()) {
			Class<?>[] params = method.getParameterTypes();
			// A method matches on being static, its return type, its argument count and its first
			// parameter type. That parameter is Playlist for a void setter and ContextWrapper
			// otherwise. The first match in getDeclaredMethods order is the one invoked.
			if (Modifier.isStatic(method.getModifiers()) && method.getReturnType() == returns && params.length == args.length
					&& (args.length == 0 || params[0] == (returns == void.class ? Playlist.class : ContextWrapper.class))) {
				method.setAccessible(true);
				return method.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(returns.getName());
	}

	private Playlist current() throws Exception {
		return (Playlist) call(Playlist.class);
	}

	private Intent send(String action) {
		Intent intent = new Intent(prefix + "action." + action, null, app, manager);
		// Every action names its file through FILENAME, such as Audio249583_playlist.json.
		intent.putExtra(extra + "FILENAME", file);
		app.startService(intent);
		return intent;
	}

	private Intent await(String broadcast) {
		// Waits for any broadcast and takes the oldest, so broadcasts are checked in the order
		// they were sent. An unexpected one fails the assertEquals.
		AppHost.settle(() -> !broadcasts.isEmpty());
		Intent intent = broadcasts.remove(0);
		assertEquals(prefix + "broadcast." + broadcast, intent.getAction());
		return intent;
	}

	private int array(String name) {
		// Resource ids come from names such as Audio249583_track_files; getIdentifier gives 0 when
		// the name is missing.
		return app.getResources().getIdentifier(screen + "_track_" + name, "array", app.getPackageName());
	}

	/** Sends the screen's EXPAND of an empty shell; the manager runs it when the host settles. */
	private void expand() throws Exception {
		Playlist.PlaylistBuilder shell = new Playlist.PlaylistBuilder(app);
		shell.id = screen + "/playlist_1";
		// The manager's current playlist becomes an empty shell that carries only its id.
		call(void.class, shell.build());
		Intent expand = send("EXPAND");
		// These extras are added after send. The manager reads them only when the host settles, so
		// nothing may settle in between.
		expand.putExtra(extra + "FILES_RES_ID", array("files"));
		expand.putExtra(extra + "TITLES_RES_ID", array("titles"));
		expand.putExtra(extra + "DESCRIPTIONS_RES_ID", array("descriptions"));
		expand.putExtra(extra + "TRACK_TYPES_RES_ID", array("types"));
		// With this flag, the manager broadcasts PLAYLIST_SAVED after PLAYLIST_EXPANDED, which
		// expandAndSave waits for in that order.
		expand.putExtra(extra + "SAVE_AFTER_EXPANDING", true);
	}

	private void expandAndSave() throws Exception {
		expand();
		await("PLAYLIST_EXPANDED");
		await("PLAYLIST_SAVED");
	}

	@Test
	public void expandedPlaylistIsSavedAndLoadsBackFresh() throws Exception {
		// The player holds the shell, with no screen open to hand it the expansion.
		AudioService player = AppHost.service(AudioService.class);
		expand();
		// The player takes the shell before the expand has run.
		player.setPlaylist(current());
		await("PLAYLIST_EXPANDED");
		await("PLAYLIST_SAVED");
		Resources resources = app.getResources();
		Playlist expanded = current();
		assertEquals(resources.getStringArray(array("files")).length, expanded.size());
		assertEquals(resources.getStringArray(array("titles"))[1], expanded.getItem(1).title);
		// The player ends up holding the very object the manager expanded.
		assertSame(expanded, player.getPlaylist());

		// The cast builds a one-element argument array holding null. call then finds the void
		// setter, which clears the manager's playlist.
		call(void.class, (Playlist) null);
		send("LOAD");
		assertEquals(screen + "/playlist_1", await("PLAYLIST_LOADED").getStringExtra(extra + "PLAYLIST_ID"));
		Playlist loaded = current();
		// The file just saved counts as FRESH. Its folder, uri, asset type and description come
		// back from the JSON.
		assertEquals(PlaylistStatus.FRESH, call(PlaylistStatus.class, app));
		assertEquals(screen + "/playlist_1", loaded.folder);
		assertEquals(resources.getStringArray(array("files"))[1], loaded.getItem(1).uri);
		assertSame(AudioItem.TrackType.asset, loaded.getItem(1).type);
		assertEquals(resources.getStringArray(array("descriptions"))[1], loaded.getItem(1).description);
	}

	@Test
	public void missingStaleAndBrokenFilesAreNotLoaded() throws Exception {
		send("LOAD");
		assertEquals("NOT_FOUND", await("PLAYLIST_NOT_LOADED").getStringExtra(extra + "STATUS"));

		expandAndSave();
		File saved = app.getFileStreamPath(file);
		JSONObject json = new JSONObject(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
		// Backdates the timestamp by 25 hours (90,000,000 ms), which the manager reports as STALE.
		json.put("timestamp", System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
		Files.write(saved.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
		send("LOAD");
		assertEquals("STALE", await("PLAYLIST_NOT_LOADED").getStringExtra(extra + "STATUS"));

		// Text that is not JSON gives ERROR_LOADING, and the status the manager keeps agrees.
		Files.write(saved.toPath(), "not a playlist".getBytes(StandardCharsets.UTF_8));
		send("LOAD");
		assertEquals("ERROR_LOADING", await("PLAYLIST_NOT_LOADED").getStringExtra(extra + "STATUS"));
		assertEquals(PlaylistStatus.ERROR_LOADING, call(PlaylistStatus.class, app));
	}

	@Test
	public void cancelStopsTheLoad() throws Exception {
		expandAndSave();
		// A CANCEL sent before LOAD makes that load end in an ERROR broadcast with
		// CANCELLED_LOADING instead of PLAYLIST_LOADED.
		send("CANCEL");
		send("LOAD");
		assertEquals("CANCELLED_LOADING", await("ERROR").getStringExtra(extra + "STATUS"));
	}

	@Test
	public void cancelBeforeAnExpandIsReportedOnce() throws Exception {
		send("CANCEL");
		expand();
		send("LOAD");
		// The pending cancel reaches the expand first, and the load after it still reports its own
		// cancel. Each comes as its own ERROR broadcast, the expand first.
		assertEquals("CANCELLED_EXPANDING", await("ERROR").getStringExtra(extra + "STATUS"));
		assertEquals("CANCELLED_LOADING", await("ERROR").getStringExtra(extra + "STATUS"));
	}
}
