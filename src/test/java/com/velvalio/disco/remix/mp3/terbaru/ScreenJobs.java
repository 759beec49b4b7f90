/*
 * Holds every job a screen test runs. Each concrete subclass supplies the screen class and
 * playlist id. The tests launch that screen through AppHost, drive its list, buttons, options menu
 * and context items, and check what the screen, AudioService and AudioCacheService show. A local
 * HttpServer answers remote and live-stream URLs. launchWithSavedPlaylist writes a playlist file
 * before launch so the screen loads it instead of its shipped tracks. Titles and files come from
 * resource arrays named after the screen's simple class name. Helpers settle the host after each
 * action, so the services have answered before any check.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.Process;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Each job of an audio screen, driven as a user drives it: taps, menu items and context items,
 * with the app's services joined by the host. A screen's test names the screen.
 */
public abstract class ScreenJobs {
	private static final String P = "com.example.disco.remix.mp3.terbaru.";

	protected final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Field initializers run in declaration order. name calls the abstract screen() during
	 * construction, so subclasses must return a constant, and titles and files need name to be set
	 * first.
	 */
	private final String name = this.screen().getSimpleName();
	private final String[] titles = this.array("_track_titles");
	private final String[] files = this.array("_track_files");
	private HttpServer server;
	private String base;
	private ActivityController<? extends Activity> controller;

	private String[] array(String suffix) {
		// Looks up the array named by the screen name plus the suffix, for example
		// Audio249583_track_titles.
		return this.app.getResources().getStringArray(
				this.app.getResources().getIdentifier(this.name + suffix, "array", this.app.getPackageName()));
	}

	/** The screen under test. */
	protected abstract Class<? extends Activity> screen();

	/** The id of the screen's playlist, e.g. "Audio249583/playlist_1". */
	protected abstract String playlistId();

	/** Whether the track info of an asset shows its tags; a screen that shows only the item's own title and description says no. */
	protected boolean showsAssetTags() {
		return true;
	}

	@Before
	public void startServer() throws Exception {
		this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		this.server.createContext("/", exchange -> {
			// /7.html answers with a status page, from which the live-stream test expects a 128
			// bitrate and Night Mix. Any other path gets 4000 bytes served as audio.
			boolean status = exchange.getRequestURI().getPath().equals("/7.html");
			byte[] body = status ? "<html><body>12,1,30,100,8,128,Night Mix</body></html>".getBytes(StandardCharsets.UTF_8) : new byte[4000];
			exchange.getResponseHeaders().set("Content-Type", status ? "text/html" : "audio/mpeg");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		this.server.start();
		this.base = "http://127.0.0.1:" + this.server.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		this.server.stop(0);
	}

	private Activity launch() {
		// The controller is kept so a test can destroy the screen and launch it again.
		this.controller = AppHost.launch(this.screen());
		return this.controller.get();
	}

	/** A saved playlist, written as the manager writes it, with an asset, a remote file and a live stream. */
	private Activity launchWithSavedPlaylist() throws Exception {
		JSONArray items = new JSONArray()
				.put(new JSONObject().put("title", "Local Song").put("uri", this.files[0]).put("type", "asset"))
				.put(new JSONObject().put("title", "Remote Song").put("uri", this.base + "song.mp3").put("type", "remote"))
				.put(new JSONObject().put("title", "Live Radio").put("uri", this.base + "live").put("type", "live"));
		// A current timestamp keeps the file fresh, so the screen loads it instead of its shipped
		// tracks. Rows 0, 1 and 2 are the asset, the remote file and the live stream.
		JSONObject playlist = new JSONObject().put("timestamp", System.currentTimeMillis()).put("id", this.playlistId())
				.put("name", this.playlistId()).put("folder", this.playlistId()).put("items", items);
		// The file name follows the manager's pattern: the screen's simple name plus
		// _playlist.json.
		try (OutputStream out = new FileOutputStream(this.app.getFileStreamPath(this.name + "_playlist.json"))) {
			out.write(playlist.toString().getBytes(StandardCharsets.UTF_8));
		}
		return this.launch();
	}

	private static String[] rows(Activity screen) {
		RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
		// Only the children the RecyclerView currently holds are read, each through its text1
		// view.
		String[] rows = new String[list.getChildCount()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = ((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText().toString();
		}
		return rows;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Settling lets the screen and the services answer the click before the caller checks
		// anything.
		AppHost.settle(() -> true);
	}

	private static AudioService player() {
		return AppHost.service(AudioService.class);
	}

	private static void awaitPlaying(Activity screen, String title) {
		AppHost.settle(() -> player().isPlaying() && title.equals(text(screen, R.id.track_title)));
	}

	/** The options menu as the action bar builds it. */
	private static Menu menu(Activity screen) {
		// A PopupMenu supplies an empty Menu, which the screen's create and prepare callbacks
		// fill. Checked states therefore match what the screen would show.
		Menu menu = new PopupMenu(screen, screen.findViewById(R.id.recycler)).getMenu();
		screen.onCreateOptionsMenu(menu);
		screen.onPrepareOptionsMenu(menu);
		return menu;
	}

	private static void select(Activity screen, int itemId) {
		screen.onOptionsItemSelected(menu(screen).findItem(itemId));
		AppHost.settle(() -> true);
	}

	/** Long-presses a row and picks the context item with that title. */
	private static void contextItem(Activity screen, int row, int titleId) {
		((RecyclerView) screen.findViewById(R.id.recycler)).getChildAt(row).performLongClick();
		// The long press opens an AlertDialog listing the row's context items. The wanted item is
		// matched by its displayed title.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = dialog.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (screen.getString(titleId).equals(String.valueOf(items.getAdapter().getItem(i)))) {
				shadowOf(items).performItemClick(i);
				AppHost.settle(() -> true);
				return;
			}
		}
		// A title that is not in the list fails the test here.
		throw new AssertionError("no context item " + screen.getString(titleId));
	}

	/** A context item no menu of the screen shows, delivered as a caller would. */
	private static void contextAction(Activity screen, int group, int row) {
		// Group and item id go straight to onContextItemSelected, with the row index carried as
		// the item id.
		screen.onContextItemSelected(new PopupMenu(screen, screen.findViewById(R.id.recycler)).getMenu().add(group, row, 0, ""));
	}

	private static String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsTheShippedTracks() {
		// With no saved playlist, the screen lists exactly its shipped titles, in order.
		assertEquals(Arrays.asList(this.titles), Arrays.asList(rows(this.launch())));
	}

	@Test
	public void tappingARowPlaysIt() {
		Activity screen = this.launch();
		((RecyclerView) screen.findViewById(R.id.recycler)).getChildAt(1).performClick();
		// While a track plays, the pause button shows and the play button is gone.
		awaitPlaying(screen, this.titles[1]);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
	}

	@Test
	public void pauseNextAndPrevious() {
		Activity screen = this.launch();
		// Launching alone starts track 0 playing.
		awaitPlaying(screen, this.titles[0]);
		click(screen, R.id.pause);
		// Once paused, the play button shows again. Next and previous then move between tracks 0
		// and 1.
		AppHost.settle(() -> player().isPaused() && screen.findViewById(R.id.play).getVisibility() == View.VISIBLE);
		click(screen, R.id.next);
		awaitPlaying(screen, this.titles[1]);
		click(screen, R.id.prev);
		awaitPlaying(screen, this.titles[0]);
	}

	@Test
	public void theTimeLabelBlinksWhilePaused() {
		Activity screen = this.launch();
		awaitPlaying(screen, this.titles[0]);
		View time = screen.findViewById(R.id.time_current);
		click(screen, R.id.pause);
		AppHost.settle(() -> player().isPaused());
		Set<Integer> seen = new HashSet<>();
		// Four samples 600 ms apart must see two different visibilities, so the label keeps
		// changing while paused.
		for (int i = 0; i < 4; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
			seen.add(time.getVisibility());
		}
		assertEquals(2, seen.size());
		click(screen, R.id.play);
		awaitPlaying(screen, this.titles[0]);
		// 700 ms after resuming the label is visible, so the blinking has stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertEquals(View.VISIBLE, time.getVisibility());
	}

	@Test
	public void seekBarSeeks() {
		Activity screen = this.launch();
		awaitPlaying(screen, this.titles[0]);
		SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
		// A user change to 1000 ms sets the label to 0:01 at once, before the player reaches that
		// position.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1000, true);
		assertEquals("0:01", text(screen, R.id.time_current));
		AppHost.settle(() -> player().getPosition() >= 1000);
	}

	@Test
	public void shuffleAndRepeatAreKeptAcrossARestart() {
		Activity screen = this.launch();
		click(screen, R.id.indicator_shuffle);
		assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
		// Each tap moves repeat on by one step: one song, all songs, off, then one song again.
		// Four taps therefore end on ONE_TRACK.
		int[] toasts = {R.string.repeating_current_song, R.string.repeating_all_songs, R.string.repeat_is_off, R.string.repeating_current_song};
		for (int toast : toasts) {
			click(screen, R.id.indicator_repeat);
			assertEquals(screen.getString(toast), ShadowToast.getTextOfLatestToast());
		}
		assertEquals(Playlist.RepeatMode.ONE_TRACK, player().getRepeatMode());
		this.controller.pause().stop().destroy();

		// The relaunched screen must show both modes checked in its options menu.
		Menu menu = menu(this.launch());
		assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
		assertTrue(menu.findItem(R.id.repeat_mode_single).isChecked());
	}

	@Test
	public void theSavedPlaylistLoadsAndRefreshRebuildsIt() throws Exception {
		Activity screen = this.launchWithSavedPlaylist();
		assertEquals("[Local Song, Remote Song, Live Radio]", Arrays.toString(rows(screen)));
		// Refresh replaces the three saved rows with the shipped tracks. The relaunch then shows
		// that the new list was saved.
		select(screen, R.id.refresh);
		AppHost.settle(() -> Arrays.equals(this.titles, rows(screen)));
		this.controller.pause().stop().destroy();
		assertEquals(Arrays.asList(this.titles), Arrays.asList(rows(this.launch())));
	}

	@Test
	public void trackInfoOfAnAssetShowsItsTags() throws Exception {
		Activity screen = this.launch();
		// Maps each file descriptor to asset@offset, so metadata registered for this asset is
		// found when the screen opens the same asset.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		// The asset path is the playlist id folder plus the first shipped file name.
		AssetFileDescriptor fd = this.app.getAssets().openFd(this.playlistId() + "/" + this.files[0]);
		DataSource asset = DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
		ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_TITLE, "Tagged Title");
		ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tagged Artist");
		ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_YEAR, "2019");
		contextItem(screen, 0, R.string.audio_context_menu_track_info);
		// Screens that skip tags show the resource title and description and hide the artist.
		if (!this.showsAssetTags()) {
			AppHost.settle(() -> ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null);
			assertEquals(this.titles[0], dialogText(R.id.title_text));
			assertEquals(this.array("_track_descriptions")[0], dialogText(R.id.description_text));
			assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.artist_text).getVisibility());
			return;
		}
		AppHost.settle(() -> ShadowDialog.getLatestDialog().findViewById(R.id.artist_text) != null
				&& "Tagged Artist".equals(dialogText(R.id.artist_text)));
		assertEquals("Tagged Title", dialogText(R.id.title_text));
		assertEquals("2019", dialogText(R.id.year_text));
		// No album was registered, so the album row stays hidden.
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.album_text).getVisibility());
	}

	@Test
	public void trackInfoOfALiveStreamShowsItsStatus() throws Exception {
		Activity screen = this.launchWithSavedPlaylist();
		// Row 2 is the saved live stream. Of the server's answers, only /7.html carries Night Mix
		// and 128.
		contextItem(screen, 2, R.string.audio_context_menu_track_info);
		AppHost.settle(() -> ShadowDialog.getLatestDialog().findViewById(R.id.shoutcast_text) != null);
		assertTrue(dialogText(R.id.title_text).endsWith("Night Mix"));
		assertTrue(dialogText(R.id.shoutcast_text).contains(screen.getString(R.string.metadata_bitrate, 128)));
	}

	/** What the user chooses on the system's write-settings page. */
	private void writeSettings(int mode) {
		// Sets the write-settings app op for this app's uid, as the user's choice on that page
		// would.
		shadowOf((AppOpsManager) this.app.getSystemService(Context.APP_OPS_SERVICE))
				.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), this.app.getPackageName(), mode);
	}

	@Test
	public void setAsRingtoneGoesThroughThePermissionFlow() throws Exception {
		Activity screen = this.launch();
		// With write-settings refused, the ringtone item first asks through a dialog. Its positive
		// button opens the settings page for a result.
		writeSettings(AppOpsManager.MODE_ERRORED);
		contextItem(screen, 1, R.string.audio_context_menu_ringtone);
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.settle(() -> true);
		Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The settings intent points at this package through a package: URI.
		assertEquals("package:" + this.app.getPackageName(), settings.getDataString());
		writeSettings(AppOpsManager.MODE_ALLOWED);
		shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);
		String[] storage = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
		shadowOf(this.app).grantPermissions(storage);
		// Storage permission is requested next. Granting it and answering with 0
		// (PERMISSION_GRANTED) lets the screen write the ringtone.
		screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode, storage, new int[] {0});
		AppHost.settle(() -> RingtoneManager.getActualDefaultRingtoneUri(this.app, RingtoneManager.TYPE_RINGTONE) != null);
		File ringtone = new File(RingtoneManager.getActualDefaultRingtoneUri(this.app, RingtoneManager.TYPE_RINGTONE).getPath());
		// Row 1 is files[1], so the default ringtone must be a non-empty file under that name.
		assertEquals(this.files[1], ringtone.getName());
		assertTrue(ringtone.length() > 0);
	}

	@Test
	public void aLiveStreamIsNotSetAsASound() throws Exception {
		Activity screen = this.launchWithSavedPlaylist();
		// Storage is granted up front, so only the live-stream check can stop the alarm sound.
		shadowOf(this.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		contextItem(screen, 2, R.string.audio_context_menu_alarm_sound);
		assertEquals(screen.getString(R.string.unable_to_set_live_stream, screen.getString(R.string.alarm_sound)), ShadowToast.getTextOfLatestToast());
		// The refusal leaves no default alarm sound set.
		assertEquals(null, RingtoneManager.getActualDefaultRingtoneUri(this.app, RingtoneManager.TYPE_ALARM));
	}

	@Test
	public void shareSendsTheListeningToText() {
		Activity screen = this.launch();
		awaitPlaying(screen, this.titles[0]);
		select(screen, R.id.share);
		Intent send = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text is listening_to formatted with the title that is playing.
		assertEquals(screen.getString(R.string.listening_to, this.titles[0]), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void downloadHandlerDownloadsARemoteItemAndPlaysIt() throws Exception {
		Activity screen = this.launchWithSavedPlaylist();
		// Group 11 with item id 1 targets the remote row. The screen downloads it through
		// AudioCacheService and then plays it.
		contextAction(screen, 11, 1);
		awaitPlaying(screen, "Remote Song");
		AudioCacheService cache = AppHost.service(AudioCacheService.class);
		CacheItem item = cache.getItem(this.base + "song.mp3");
		assertTrue(item.flagged);
		// The cached file holds all 4000 bytes the server sent, and the playing item is the remote
		// one, not an asset.
		assertEquals(4000, new File(cache.getFilePath(item.fileName)).length());
		assertFalse(player().getCurrentItem().isAsset());
	}
}
