/*
 * Runs audio playback as a service that is both started and bound. Screens bind through
 * ServiceBinder, set a playlist, then send action intents, and onStartCommand routes each one to
 * play, pause, stop, previous or next. Each new track gets a fresh MediaPlayer that prepares
 * asynchronously, and PlayerListener ignores callbacks from any player other than the current one.
 * Every state change is copied into the held playlist and sent as a local broadcast, and reaching
 * Playing puts the service in the foreground. The static instance lets the playlist managers hand
 * over loaded or expanded playlists from their worker thread; the handler then applies them on the
 * main thread.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plays the items of a playlist one at a time with MediaPlayer: bundled assets from the playlist
 * folder, remote files and live streams from their URL. Screens bind to it, hand it their
 * playlist and drive it with the PLAY, PAUSE, STOP, PREVIOUS and NEXT actions; it reports back
 * through local broadcasts and shows a foreground notification while playing.
 */
public class AudioService extends Service {
	/**
	 * Preparing lasts from startTrack until onPrepared. hasTrack counts only Playing and Paused,
	 * so position and duration read -1 while a track prepares.
	 */
	public enum PlaybackState {
		Preparing,
		Stopped,
		Playing,
		Paused
	}

	/**
	 * Every action, extra and broadcast name below is this prefix plus a suffix, so senders and
	 * receivers match only on the full string.
	 */
	private static final String PREFIX = "com.example.disco.remix.mp3.terbaru.";
	private static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
	private static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
	private static final String ACTION_STOP = PREFIX + "audio.action.STOP";
	private static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";
	private static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";

	/**
	 * TRACK_INDEX, PLAYLIST_ID and PLAYLIST_LOAD_INTENT arrive with PLAY requests; the others go
	 * out on the broadcasts below.
	 */
	private static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
	private static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
	private static final String EXTRA_PLAYLIST_ID = PREFIX + "extra.PLAYLIST_ID";
	private static final String EXTRA_PLAYLIST_LOAD_INTENT = PREFIX + "extra.PLAYLIST_LOAD_INTENT";
	private static final String EXTRA_STATE = PREFIX + "extra.STATE";
	private static final String EXTRA_SEEK_POSITION = PREFIX + "extra.SEEK_POSITION";
	private static final String EXTRA_NOW_PLAYING_TEXT = PREFIX + "extra.NOW_PLAYING_TEXT";
	private static final String EXTRA_ERROR_MESSAGE = PREFIX + "extra.ERROR_MESSAGE";

	/**
	 * These are sent only through LocalBroadcastManager, so they reach receivers in this process.
	 */
	private static final String BROADCAST_STATE_CHANGED = PREFIX + "broadcast.STATE_CHANGED";
	private static final String BROADCAST_POSITION_CHANGED = PREFIX + "broadcast.POSITION_CHANGED";
	private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED";
	private static final String BROADCAST_TRACK_CHANGED = PREFIX + "broadcast.TRACK_CHANGED";
	private static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";

	/**
	 * The channel is created on API 26 and up each time a notification is built, and the single id
	 * makes each startForeground replace the same notification.
	 */
	private static final String CHANNEL_ID = "audio_playback";
	private static final int NOTIFICATION_ID = 1;

	/** The running service, for the managers' static calls. */
	private static volatile AudioService instance;
	/** Owning screen by playlist id, for playlists that come without one (expanded, loaded). */
	private static final Map<String, String> owners = new ConcurrentHashMap<String, String>();

	/** Set to 0 by the screens on each hand-over. */
	public int startPosition;

	/**
	 * Runs on the main looper; the static manager callbacks post through it so that they change
	 * the playlist and the player on the main thread, like the rest of the service.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The playlist being played, null until setPlaylist or a finished pending load; its current
	 * index is the playing track's index.
	 */
	private Playlist playlist;
	/**
	 * Used by getRepeatMode only while no playlist is held; setRepeatMode writes both this field
	 * and the playlist's mode.
	 */
	private Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
	private PlaybackState state = PlaybackState.Stopped;
	/**
	 * Replaced on every startTrack, with the old one released, and null after stop; PlayerListener
	 * compares against it to drop callbacks from older players.
	 */
	private MediaPlayer player;
	private AudioItem currentItem;
	/** Asset path or URL of the track in the player. */
	private String currentSource;
	/** Playlist id and track of a PLAY request that waits for its playlist to be loaded. */
	private String pendingPlaylistId;
	/**
	 * Only meaningful while pendingPlaylistId is non-null.
	 */
	private int pendingIndex;

	@Override
	public void onCreate() {
		super.onCreate();
		// The static onPlaylistLoaded and onPlaylistExpanded do nothing while no instance is
		// published.
		instance = this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new ServiceBinder holding this service.
		return new ServiceBinder<AudioService>(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or an unknown action matches no branch and does nothing.
		String action = intent != null ? intent.getAction() : null;
		if (ACTION_PLAY.equals(action)) {
			onPlayRequest(intent);
		} else if (ACTION_PAUSE.equals(action)) {
			pause();
		} else if (ACTION_STOP.equals(action)) {
			stop();
		} else if (ACTION_PREVIOUS.equals(action)) {
			// previous only moves the index, and startTrack then restarts that track. Example: in
			// a one-track playlist under ALL_TRACKS, previous wraps from 0 back to 0, so the track
			// restarts.
			if (this.playlist != null && this.playlist.previous()) {
				startTrack(this.playlist.getCurrentIndex());
			}
		} else if (ACTION_NEXT.equals(action)) {
			// From the last track with repeat off, advance returns false and the current track
			// keeps playing.
			if (this.playlist != null && this.playlist.advance(Playlist.AdvanceType.MANUAL)) {
				startTrack(this.playlist.getCurrentIndex());
			}
		}
		// Not sticky, so the system does not recreate the service after its process is killed.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Releases the player before the service goes, so the decoder is not held past the
		// service's life.
		releasePlayer();
		stopForeground(true);
		// Cleared only when it still points here, so a newer instance keeps its slot.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * A PLAY request for another playlist than the one held (a finished download sends one) asks
	 * the playlist manager to load that playlist; onPlaylistLoaded then plays the track.
	 */
	private void onPlayRequest(Intent intent) {
		// -1 when the extra is absent; play treats that as resume, or start the current or first
		// track.
		int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
		String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
		// A request that names no playlist, or the held one, plays at once; any other id waits
		// until that playlist is loaded.
		if (playlistId != null && (this.playlist == null || !playlistId.equals(this.playlist.id))) {
			PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
			// With no load intent the request is dropped, because the return below runs either
			// way.
			if (loadIntent != null) {
				// Only one request can wait: a newer one overwrites the id and index of an older
				// one still waiting.
				this.pendingPlaylistId = playlistId;
				this.pendingIndex = index;
				try {
					loadIntent.send();
				} catch (PendingIntent.CanceledException e) {
					// Cleared so that a later load of that playlist is not taken as this request.
					this.pendingPlaylistId = null;
					broadcastError(getString(R.string.error_unable_to_load_playlist));
				}
			}
			return;
		}
		play(index);
	}

	/** Manager thread: a playlist was loaded from its file. */
	public static void onPlaylistLoaded(final Playlist p) {
		// Read once into a local, because instance may be cleared before the Runnable runs.
		final AudioService service = instance;
		if (service == null || p == null) {
			return;
		}
		service.handler.post(new Runnable() {
			@Override
			public void run() {
				// Only a playlist whose id matches the waiting request is taken; any other loaded
				// playlist is ignored here.
				if (p.id != null && p.id.equals(service.pendingPlaylistId)) {
					service.pendingPlaylistId = null;
					service.setPlaylist(p);
					// pendingIndex follows play's rules. Example: -1 on a freshly loaded playlist,
					// whose current index is -1, starts track 0 unless a track is paused.
					service.play(service.pendingIndex);
				}
			}
		});
	}

	/**
	 * Manager thread: receives the playlist an expansion built under the id of the one it replaces.
	 * A service that holds the old one takes it in its place, on the same track and modes.
	 */
	public static void onPlaylistExpanded(final Playlist p) {
		// Recorded before the instance check, so the owner is known even when no service is
		// running.
		rememberOwner(p);
		final AudioService service = instance;
		if (service == null || p == null) {
			return;
		}
		service.handler.post(new Runnable() {
			@Override
			public void run() {
				Playlist held = service.playlist;
				// held != p skips re-applying the same object, and isSamePlaylist compares ids, so
				// the expansion must carry the old id.
				if (held != null && held != p && held.isSamePlaylist(p)) {
					p.repeatMode = held.repeatMode;
					p.shuffleMode = held.shuffleMode;
					// The index is found again by URI because the expanded list may order tracks
					// differently; a playing item that is missing from it leaves the index at -1.
					p.setCurrentIndex(service.currentItem != null ? p.indexOfUri(service.currentItem.uri) : -1);
					// setPlaylist does not touch the player, so the track keeps playing under the
					// new playlist.
					service.setPlaylist(p);
				}
			}
		});
	}

	/**
	 * Only entries with both an id and an owner are stored; a later playlist with the same id
	 * overwrites the owner.
	 */
	private static void rememberOwner(Playlist p) {
		if (p != null && p.id != null && p.ownerClassName != null) {
			owners.put(p.id, p.ownerClassName);
		}
	}

	public Playlist getPlaylist() {
		return this.playlist;
	}

	/** Holds the playlist; a track that is playing goes on playing. */
	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		if (playlist != null) {
			rememberOwner(playlist);
			// A playlist without an owner, such as a loaded or expanded one, takes the owner last
			// remembered for its id, so the notification can still reopen that screen.
			if (playlist.ownerClassName == null && playlist.id != null) {
				playlist.ownerClassName = owners.get(playlist.id);
			}
			// Syncs the new playlist's copy of the state, since setState updates only the playlist
			// held at that moment.
			playlist.playbackState = this.state;
		}
	}

	/** With true, plays the playlist's current track unless already playing. */
	public void setResumePlayback(boolean resume) {
		// A Paused service goes through play too, where the same-source check resumes the paused
		// track instead of restarting it.
		if (resume && this.playlist != null && this.state != PlaybackState.Playing) {
			play(this.playlist.getCurrentIndex());
		}
	}

	public PlaybackState getState() {
		return this.state;
	}

	public AudioItem getCurrentItem() {
		return this.currentItem;
	}

	public int getPosition() {
		// -1 while preparing or stopped, so the player is only asked for its position once it is
		// prepared.
		return hasTrack() ? this.player.getCurrentPosition() : -1;
	}

	public int getDuration() {
		return hasTrack() ? this.player.getDuration() : -1;
	}

	public void seekTo(int ms) {
		if (hasTrack()) {
			this.player.seekTo(ms);
			// The broadcast carries the requested position rather than the player's, so listeners
			// get ms before the seek finishes.
			Intent intent = newBroadcast(BROADCAST_POSITION_CHANGED);
			intent.putExtra(EXTRA_SEEK_POSITION, ms);
			send(intent);
		}
	}

	public boolean isPlaying() {
		return this.state == PlaybackState.Playing;
	}

	public boolean isPaused() {
		return this.state == PlaybackState.Paused;
	}

	public boolean isStopped() {
		return this.state == PlaybackState.Stopped;
	}

	/** The current track comes from the network. */
	public boolean isStreaming() {
		// Preparing counts too, so a remote track shows as streaming while it buffers.
		return this.currentItem != null && this.currentItem.isRemote() && this.state != PlaybackState.Stopped;
	}

	/** A track is prepared in the player (playing or paused). */
	public boolean hasTrack() {
		return this.player != null && (this.state == PlaybackState.Playing || this.state == PlaybackState.Paused);
	}

	public String getNowPlayingText() {
		if (this.currentItem == null) {
			return "";
		}
		String title = this.currentItem.title;
		// Falls back to the URI; for example, an item whose title is empty shows its uri.
		return title != null && title.length() > 0 ? title : this.currentItem.uri;
	}

	public Playlist.RepeatMode getRepeatMode() {
		// The held playlist's mode wins; the field matters only when no playlist is held.
		return this.playlist != null ? this.playlist.repeatMode : this.repeatMode;
	}

	public void setRepeatMode(Playlist.RepeatMode repeatMode) {
		// Both are written, so getRepeatMode agrees whether or not a playlist is held.
		this.repeatMode = repeatMode;
		if (this.playlist != null) {
			this.playlist.repeatMode = repeatMode;
		}
	}

	public Playlist.ShuffleMode getShuffleMode() {
		// SEQUENTIAL when no playlist is held, because shuffle mode is stored only on the
		// playlist.
		return this.playlist != null ? this.playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
	}

	/**
	 * The action strings are private, so screens build their control intents from these getters.
	 */
	public String getPlayAction() {
		return ACTION_PLAY;
	}

	public String getPauseAction() {
		return ACTION_PAUSE;
	}

	public String getStopAction() {
		return ACTION_STOP;
	}

	public String getPrevAction() {
		return ACTION_PREVIOUS;
	}

	public String getNextAction() {
		return ACTION_NEXT;
	}

	/**
	 * Plays the track at index. A bad index (the screens send -1 when no track is selected) resumes
	 * a paused track, or starts the current or first track. The track already in the player is
	 * resumed, not restarted.
	 */
	private void play(int index) {
		Playlist p = this.playlist;
		if (p == null || p.size() == 0) {
			return;
		}
		// Examples: index -1 while Paused resumes. While Playing or Stopped with current index 3
		// of a 5-track list, play goes on with 3; with current index -1 it uses 0.
		if (!p.isValidIndex(index)) {
			if (this.state == PlaybackState.Paused) {
				resume();
				return;
			}
			index = p.isValidIndex(p.getCurrentIndex()) ? p.getCurrentIndex() : 0;
		}
		// The same source while Preparing or Playing reaches resume, which changes nothing because
		// the state is not Paused, so the preparation or playback just continues.
		if (this.state != PlaybackState.Stopped && sourceOf(p, p.getItem(index)).equals(this.currentSource)) {
			p.setCurrentIndex(index);
			resume();
			return;
		}
		startTrack(index);
	}

	/**
	 * Asset items are relative to the playlist folder: folder "a" and uri "b.mp3" give "a/b.mp3".
	 * Without a folder, and for other items, the uri is used as it stands.
	 */
	private static String sourceOf(Playlist p, AudioItem item) {
		if (item.isAsset() && p.folder != null && p.folder.length() > 0) {
			return p.folder + "/" + item.uri;
		}
		return item.uri;
	}

	private void startTrack(int index) {
		Playlist p = this.playlist;
		// A missing playlist or a bad index ends playback and stops the service through stop.
		AudioItem item = p != null ? p.getItem(index) : null;
		if (item == null) {
			stop();
			return;
		}
		// The old player is released first, so its late callbacks no longer match player and are
		// ignored.
		releasePlayer();
		p.setCurrentIndex(index);
		this.currentItem = item;
		this.currentSource = sourceOf(p, item);
		// Listeners get the track change, then the Preparing state, then the now-playing text, all
		// before preparation starts.
		send(newBroadcast(BROADCAST_TRACK_CHANGED));
		setState(PlaybackState.Preparing);
		Intent text = newBroadcast(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
		text.putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText());
		send(text);

		MediaPlayer mp = new MediaPlayer();
		PlayerListener listener = new PlayerListener();
		mp.setOnPreparedListener(listener);
		mp.setOnCompletionListener(listener);
		mp.setOnErrorListener(listener);
		// Must be set before prepareAsync to take effect.
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// Stored before the data source is set, so a failure in the try below is released by fail,
		// which calls stop and then releasePlayer.
		this.player = mp;
		try {
			if (item.isAsset()) {
				// Assets are opened as a byte range inside the app package, so the player gets a
				// descriptor, an offset and a length instead of a path.
				AssetFileDescriptor fd = getAssets().openFd(this.currentSource);
				try {
					mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				} finally {
					fd.close();
				}
			} else {
				mp.setDataSource(this.currentSource);
			}
			// The outcome arrives later in PlayerListener, through onPrepared or onError.
			mp.prepareAsync();
		} catch (IOException | RuntimeException e) {
			// RuntimeException also covers the player's IllegalStateException and
			// IllegalArgumentException. fail stops the service and broadcasts the message.
			fail(getString(R.string.error_unable_to_play, getNowPlayingText()));
		}
	}

	/**
	 * Ignored unless Playing; a pause sent while preparing does nothing, and the track still
	 * starts once it is prepared.
	 */
	private void pause() {
		if (this.state == PlaybackState.Playing) {
			this.player.pause();
			setState(PlaybackState.Paused);
		}
	}

	private void resume() {
		if (this.state == PlaybackState.Paused) {
			this.player.start();
			setState(PlaybackState.Playing);
		}
	}

	/**
	 * Runs on every stop, error and end of list. stopSelf ends only the started state, so a
	 * service that is still bound stays alive.
	 */
	private void stop() {
		releasePlayer();
		this.currentItem = null;
		this.currentSource = null;
		// No broadcast when already stopped, so repeated stops do not repeat STATE_CHANGED.
		if (this.state != PlaybackState.Stopped) {
			setState(PlaybackState.Stopped);
		}
		stopForeground(true);
		stopSelf();
	}

	private void fail(String message) {
		stop();
		broadcastError(message);
	}

	/** End of a track: repeat it, go on to the next one (wrapping when repeating all) or stop. */
	private void onTrackCompleted() {
		Playlist p = this.playlist;
		if (p == null) {
			stop();
		} else if (getRepeatMode() == Playlist.RepeatMode.ONE_TRACK) {
			// ONE_TRACK restarts the same index, reading the service's mode when no playlist is
			// held.
			startTrack(p.getCurrentIndex());
		} else if (p.advance(Playlist.AdvanceType.MANUAL)) {
			// Under OFF the last track does not wrap. Example: track 5 of 5 finishing makes
			// advance return false, and the service stops.
			startTrack(p.getCurrentIndex());
		} else {
			stop();
		}
	}

	private void releasePlayer() {
		if (this.player != null) {
			this.player.release();
			this.player = null;
		}
	}

	private void setState(PlaybackState newState) {
		this.state = newState;
		// Copied so that screens reading the playlist can mark the playing row.
		if (this.playlist != null) {
			this.playlist.playbackState = newState;
		}
		// Each move to Playing re-enters the foreground, which also refreshes the notification
		// text; Paused keeps the notification until stop.
		if (newState == PlaybackState.Playing) {
			startForeground(NOTIFICATION_ID, buildNotification());
		}
		Intent intent = newBroadcast(BROADCAST_STATE_CHANGED);
		intent.putExtra(EXTRA_STATE, newState.name());
		intent.putExtra(EXTRA_PLAYER_TYPE, 0);
		send(intent);
	}

	/** The notification reopens the screen that owns the playlist. */
	private Notification buildNotification() {
		// Creating a channel that already exists leaves it unchanged, so this runs on each build.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(
					CHANNEL_ID, getString(R.string.now_playing), NotificationManager.IMPORTANCE_LOW));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.ic_media_play)
				.setContentTitle(getString(R.string.now_playing))
				.setContentText(getNowPlayingText())
				.setOngoing(true);
		String owner = this.playlist != null ? this.playlist.ownerClassName : null;
		if (owner != null) {
			// The owner is stored as a class name, and setClassName targets that class within this
			// package.
			Intent intent = new Intent().setClassName(this, owner);
			intent.putExtra("fromNotification", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
			// extras each time; API 31 and up require a mutability flag.
			builder.setContentIntent(PendingIntent.getActivity(this, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		return builder.build();
	}

	private void broadcastError(String message) {
		Intent intent = newBroadcast(BROADCAST_ERROR);
		intent.putExtra(EXTRA_ERROR_MESSAGE, message);
		send(intent);
	}

	private static Intent newBroadcast(String action) {
		Intent intent = new Intent(action);
		// Receivers must list CATEGORY_DEFAULT in their intent filter to match these broadcasts.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}

	private void send(Intent intent) {
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * One listener per player, and every callback checks mp == player, so events from a released
	 * or replaced player are dropped.
	 */
	private class PlayerListener implements MediaPlayer.OnPreparedListener,
			MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
		@Override
		public void onPrepared(MediaPlayer mp) {
			if (mp == player) {
				mp.start();
				setState(PlaybackState.Playing);
			}
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			if (mp == player) {
				onTrackCompleted();
			}
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			if (mp == player) {
				fail(getString(R.string.error_unable_to_play, getNowPlayingText()));
			}
			// Returning true marks the error as handled, so MediaPlayer does not also call
			// onCompletion.
			return true;
		}
	}
}
