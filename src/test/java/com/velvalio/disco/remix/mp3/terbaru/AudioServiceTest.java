/*
 * Tests AudioService with the Audio249583 playlist built from its resource arrays. Its three
 * tracks, by index, are Disco Night, Dangdut Groove and Terbaru Mix. Each test starts the service
 * with play, pause, next, previous or stop intents, some carrying a TRACK_INDEX. It then waits in
 * await until both getState and the newest STATE_CHANGED broadcast agree on the wanted state.
 * Track ends are driven by idling the main looper past AppHost.TRACK_MILLIS, and repeat modes are
 * set directly on the service between steps.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/** AudioService driven by the intents the screens send. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	private static final String P = "com.example.disco.remix.mp3.terbaru.";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Holds the STATE_CHANGED broadcasts that AppHost.record collects; await reads the newest one.
	 */
	private final List<Intent> states = AppHost.record(P + "broadcast.STATE_CHANGED");
	private AudioService service;
	private Playlist playlist;

	@Before
	public void setUp() {
		this.service = AppHost.service(AudioService.class);
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this.app);
		builder.id = "Audio249583/playlist_1";
		builder.ownerClassName = "com.velvalio.disco.remix.mp3.terbaru.Audio249583";
		this.playlist = builder.fromResources(this.app, R.array.Audio249583_track_files, R.array.Audio249583_track_titles,
				R.array.Audio249583_track_descriptions, R.array.Audio249583_track_types).build();
		this.service.setPlaylist(this.playlist);
		this.service.setResumePlayback(false);
	}

	private void send(String action, int index) {
		Intent intent = new Intent(action, null, this.app, AudioService.class);
		// A negative index sends no TRACK_INDEX, so the service acts on its current track.
		if (index >= 0) {
			intent.putExtra(P + "extra.TRACK_INDEX", index);
		}
		this.app.startService(intent);
	}

	private void await(AudioService.PlaybackState state, String title) {
		// The service's state and the newest broadcast must both match. A state that was set
		// without its broadcast does not pass.
		AppHost.settle(() -> this.service.getState() == state && !this.states.isEmpty()
				&& state.name().equals(this.states.get(this.states.size() - 1).getStringExtra(P + "extra.STATE")));
		if (title != null) {
			assertEquals(title, this.service.getNowPlayingText());
		}
	}

	/** Lets the playing track run to its end. */
	private void finishTrack() {
		// Idling 100 ms past the track length makes sure the completion has fired.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppHost.TRACK_MILLIS + 100));
	}

	@Test
	public void playsAnAssetAndItsNotificationReopensTheScreen() {
		send(this.service.getPlayAction(), 1);
		await(AudioService.PlaybackState.Playing, "Dangdut Groove");
		// The first broadcast is Preparing, sent before Playing.
		assertEquals("Preparing", this.states.get(0).getStringExtra(P + "extra.STATE"));
		assertEquals(AppHost.TRACK_MILLIS, this.service.getDuration());
		assertEquals(1, this.playlist.getCurrentIndex());

		Notification notification = shadowOf(this.service).getLastForegroundNotification();
		Intent reopen = shadowOf(notification.contentIntent).getSavedIntent();
		// The notification's content intent opens the playlist's ownerClassName and marks it
		// fromNotification.
		assertEquals("com.velvalio.disco.remix.mp3.terbaru.Audio249583", reopen.getComponent().getClassName());
		assertTrue(reopen.getBooleanExtra("fromNotification", false));
	}

	@Test
	public void pausesAndResumesTheSameTrack() {
		send(this.service.getPlayAction(), 0);
		await(AudioService.PlaybackState.Playing, "Disco Night");
		send(this.service.getPauseAction(), -1);
		await(AudioService.PlaybackState.Paused, "Disco Night");
		assertTrue(this.service.hasTrack());
		send(this.service.getPlayAction(), -1);
		await(AudioService.PlaybackState.Playing, "Disco Night");
	}

	@Test
	public void nextPreviousAndCompletionFollowTheRepeatMode() {
		send(this.service.getPlayAction(), 2);
		await(AudioService.PlaybackState.Playing, "Terbaru Mix");
		send(this.service.getNextAction(), -1);
		// Next on the last track with repeat off changes nothing, so there is no new state to wait
		// for and the host is only settled.
		AppHost.settle(() -> true);
		assertEquals("Terbaru Mix", this.service.getNowPlayingText());

		this.service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
		// With ALL_TRACKS, next from index 2 wraps to 0, and previous from 0 wraps back to 2.
		send(this.service.getNextAction(), -1);
		await(AudioService.PlaybackState.Playing, "Disco Night");
		send(this.service.getPrevAction(), -1);
		await(AudioService.PlaybackState.Playing, "Terbaru Mix");
		// Clearing the list makes await need a new STATE_CHANGED. Otherwise the earlier Playing
		// entry would pass before the track changes.
		this.states.clear();
		finishTrack();
		await(AudioService.PlaybackState.Playing, "Disco Night");

		// With ONE_TRACK, the end of Disco Night starts Disco Night again.
		this.service.setRepeatMode(Playlist.RepeatMode.ONE_TRACK);
		this.states.clear();
		finishTrack();
		await(AudioService.PlaybackState.Playing, "Disco Night");

		this.service.setRepeatMode(Playlist.RepeatMode.OFF);
		send(this.service.getPlayAction(), 2);
		await(AudioService.PlaybackState.Playing, "Terbaru Mix");
		// With repeat off, the end of the last track stops playback, and no title is checked.
		finishTrack();
		await(AudioService.PlaybackState.Stopped, null);
	}

	@Test
	public void stopEndsPlayback() {
		send(this.service.getPlayAction(), 0);
		await(AudioService.PlaybackState.Playing, "Disco Night");
		send(this.service.getStopAction(), -1);
		// Stop clears the now-playing text, the track, the position (-1) and the foreground
		// notification.
		await(AudioService.PlaybackState.Stopped, "");
		assertFalse(this.service.hasTrack());
		assertEquals(-1, this.service.getPosition());
		assertNull(shadowOf(this.service).getLastForegroundNotification());
	}

	@Test
	public void aFinishedDownloadLoadsItsPlaylistAndPlaysTheTrack() throws Exception {
		// The playlist is saved under the file name the load intent reads, then dropped from the
		// service.
		new Playlist.PlaylistLoader(this.playlist).save(this.app, "Audio249583_playlist.json");
		this.service.setPlaylist(null);
		Intent play = new Intent(this.service.getPlayAction(), null, this.app, AudioService.class);
		play.putExtra(P + "extra.TRACK_INDEX", 2);
		play.putExtra(P + "extra.PLAYLIST_ID", "Audio249583/playlist_1");
		// The service gets the playlist id and a PendingIntent to the manager's load intent. With
		// no playlist of its own, it must load the saved file before playing track 2.
		play.putExtra(P + "extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this.app, 1,
				Audio249583_PlaylistManager.newLoadIntent(this.app, "Audio249583_playlist.json"), PendingIntent.FLAG_IMMUTABLE));
		this.app.startService(play);
		await(AudioService.PlaybackState.Playing, "Terbaru Mix");
		assertEquals("Audio249583/playlist_1", this.service.getPlaylist().id);
	}
}
