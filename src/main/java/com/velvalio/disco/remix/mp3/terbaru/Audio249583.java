/*
 * Drives a music player screen for a playlist built from resource arrays: it shows the track list,
 * transport controls, seek bar and shuffle and repeat indicators, and forwards requests to
 * AudioService, mostly as startService intents and for seeking by direct call. The playlist either
 * comes straight from resources or, when expandable, is loaded, expanded and saved by
 * Audio249583_PlaylistManager, whose results arrive as local broadcasts handled by
 * PlaylistManagerReceiver. AudioService state changes come back through AudioServiceReceiver, and
 * once AudioCacheService binds, CacheSyncTask reconciles its entries with the list. Services are
 * bound and receivers registered in onStart and released in onStop, so audioService and
 * cacheService can be null until their connections arrive. Track context menus set sounds after
 * permission steps, share text, manage downloads and open a track-info dialog fed by background
 * metadata tasks.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Acts as the click listener for its own transport buttons and as the PlaylistAdapter's
 * track-click and context-menu callback, so list rows and controls share playTrack and the menu
 * handling.
 */
public class Audio249583
extends AndromoActivity
implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.OnTrackContextListener {
	private static boolean firstRun = true;
	/**
	 * Static, so one checker is shared by every instance; isParentReachable passes it this
	 * activity and "material".
	 */
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
	/**
	 * -1 means not yet chosen; onCreate fills it from AudioTextUtils.getAccentColor, and the share
	 * actions pass it to AudioTextUtils.getShareName for the fallback text.
	 */
	int themeColor = -1;
	/**
	 * Menu group of a sound request held across permission dialogs and the write-settings screen:
	 * 1 ringtone, 2 notification, 3 alarm, -1 nothing pending. It is also used as the permission
	 * request code, so onRequestPermissionsResult can tell which sound type was asked for.
	 */
	private int pendingType = -1;
	/**
	 * Track index paired with pendingType, -1 when nothing is pending; onActivityResult resumes
	 * the request only when both are set.
	 */
	private int pendingPosition = -1;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * Both colours are replaced by applyTheme: accentColor tints the transport controls and the
	 * title and time text, dimColor tints the inactive shuffle and repeat indicators.
	 */
	private int accentColor = -536870913;
	private int dimColor = -536870913;
	private int toolbarColor;
	/**
	 * Set only by playerConnection once the binder arrives. bindRequested is set as soon as
	 * bindService is called, so onStart does not bind twice and onStop unbinds even before the
	 * connection has come in.
	 */
	private boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * These flags decide which entries onCreateTrackContextMenu adds and are checked again in
	 * onContextItemSelected before the action runs.
	 */
	private boolean allowRingtone = true;
	private boolean allowNotification = true;
	private boolean allowAlarm = true;
	private boolean allowShare = true;
	/**
	 * When true the share item is forced into the action bar with an icon; otherwise it is removed
	 * from the menu.
	 */
	private boolean showShareAction = true;
	/**
	 * Flipped on each blinkTimer tick after the visibility is set from the old value, so ticks
	 * alternate VISIBLE and INVISIBLE.
	 */
	private boolean blinkVisible = false;
	/**
	 * The trackInfo fields are the content of the track-info dialog: filled just before
	 * showDialog(2), read in onPrepareDialog and written to the instance state so the dialog can
	 * be rebuilt after recreation.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched while the progress dialog is up; cleared when a result is
	 * shown or the fetch is cancelled. It is saved in the bundle, and its presence makes a
	 * recreated screen treat track info as being restored.
	 */
	AudioItem pendingItem;
	/**
	 * Running metadata task, kept so the progress dialog's cancel and onDestroy can cancel it.
	 */
	TrackInfoTask infoTask;
	/**
	 * Compared with a live stream's uri by hasNewBadHtml; when they are equal the stream metadata
	 * request is skipped and the dialog shows the title only. Saved and restored under
	 * "LastBad7Html".
	 */
	volatile String lastBadHtml;
	/**
	 * Whether the playlist goes through Audio249583_PlaylistManager (load, expand, save) rather
	 * than straight from resources; it gates saving in onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * True only for a fresh launch not started from a notification; cleared once autoplay has been
	 * decided in setupList or onServiceConnected.
	 */
	private boolean shouldAutoPlay;
	private boolean retainedInstance;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private MenuItem refreshItem;
	/**
	 * Remembers that the refresh animation should run once refreshItem exists; onCreateOptionsMenu
	 * starts it then.
	 */
	private boolean progressRunning;
	/**
	 * Whether the refresh menu item is kept; set for expandable playlists.
	 */
	private boolean needRefreshAction;
	private View trackInfoView;
	private CacheSyncTask cacheTask;
	private AudioCacheInterface metadataTask;
	/**
	 * Last text given to setTrackTitle, kept even if the title view was not found, so it can be
	 * saved, restored and compared with the no_track string.
	 */
	private String statusText;
	/**
	 * Created while the activity is constructed, so its messages run on the main thread;
	 * showTrackInfo and the asset error path use it to run dialog work after the current call
	 * returns.
	 */
	private final Handler handler = new Handler();
	private Playlist playlist;
	/**
	 * Read once in onCreate from the default display.
	 */
	private int displayRotation = -1;
	/**
	 * Track index from the launch intent's AutoPlayTrack extra, -1 when absent; it takes
	 * precedence over shouldAutoPlay and is reset to -1 after use.
	 */
	private int autoPlayTrack = -1;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView titleView;
	private SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private LocalBroadcastManager broadcastManager;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private AudioService audioService;
	private AudioCacheService cacheService;
	private boolean cacheBound;
	/**
	 * Updates the seek bar and elapsed time once a second. It reschedules itself only while the
	 * service reports playing, so pausing or stopping ends the chain until refreshPlayerState
	 * posts it again.
	 */
	private Runnable progressUpdater = new Runnable(){

		@Override
		public final void run() {
			if (audioService == null) {
				return;
			}
			if (seekBar != null) {
				int position = audioService.getPosition();
				// A position of -1 means the service has none to report, so the label falls back
				// to "0:00".
				if (position != -1) {
					seekBar.setProgress(position);
					Audio249583.this.setCurrentTime(TimeFormat.format(position));
				} else {
					seekBar.setProgress(position);
					Audio249583.this.setCurrentTime("0:00");
				}
				if (audioService.isPlaying()) {
					seekBar.postDelayed(this, 1000L);
				}
			}
		}
	};
	/**
	 * Blinks the elapsed-time label while playback is paused; started on the Paused state and on
	 * reconnecting to a paused session, ended by stopBlinking, which also leaves the label
	 * visible.
	 */
	private BlinkController blinkTimer = new BlinkController(new Runnable(){

		@Override
		public final void run() {
			if (Audio249583.this.currentTimeView != null) {
				Audio249583.this.currentTimeView.setVisibility(Audio249583.this.blinkVisible ? View.VISIBLE : View.INVISIBLE);
				Audio249583.this.blinkVisible = !Audio249583.this.blinkVisible;
			}
		}
	});
	/**
	 * Binds this screen to AudioService. When the service connects it is synced with this screen's
	 * playlist, and any autoplay requested from onCreate is run under refreshList's rule.
	 */
	private ServiceConnection playerConnection = new ServiceConnection(){

		@Override
		public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			// The service is taken from the binder's serviceRef; the checks that follow allow
			// audioService to be null.
			Audio249583.this.audioService = (AudioService)((ServiceBinder)iBinder).serviceRef.get();
			Audio249583.this.serviceBound = true;
			Audio249583.this.refreshPlayerState();
			// Reconnecting to a session paused on this playlist resumes the blinking elapsed time.
			if (Audio249583.this.audioService != null && Audio249583.this.isPlaylistActive() && Audio249583.this.audioService.getState() == AudioService.PlaybackState.Paused && Audio249583.this.blinkTimer != null) {
				Audio249583.this.blinkTimer.start();
			}
			if (Audio249583.this.playlist != null && Audio249583.this.audioService != null) {
				Playlist playlist = Audio249583.this.audioService.getPlaylist();
				// A service with no playlist, or an empty one, takes this screen's playlist,
				// starting from position 0 without resuming an earlier track.
				if (playlist == null || playlist.size() == 0) {
					Audio249583.this.audioService.setPlaylist(Audio249583.this.playlist);
					Audio249583.this.audioService.startPosition = 0;
					Audio249583.this.audioService.setResumePlayback(false);
				} else if (Audio249583.this.playlist.isSamePlaylist(playlist)) {
					Audio249583.this.playlist = playlist;
					Audio249583.this.audioService.startPosition = 0;
					Audio249583.this.audioService.setResumePlayback(false);
					PlaylistAdapter playlistAdapter = (PlaylistAdapter)Audio249583.this.recyclerView.getAdapter();
					if (playlistAdapter != null) {
						playlistAdapter.setPlaylist(playlist);
					}
				}
				// An explicit track from the launch intent takes precedence over plain autoplay of
				// track 0. As in refreshList, either plays only when the service is stopped, or
				// paused on a different playlist. Both flags are cleared so that a later reconnect
				// does not restart playback.
				boolean mayPlay = Audio249583.this.audioService.isStopped() || Audio249583.this.audioService.isPaused() && !Audio249583.this.playlist.isSamePlaylist(Audio249583.this.audioService.getPlaylist());
				if (Audio249583.this.autoPlayTrack >= 0) {
					if (mayPlay) {
						Audio249583.this.playTrack(Audio249583.this.autoPlayTrack);
					}
					Audio249583.this.autoPlayTrack = -1;
					Audio249583.this.shouldAutoPlay = false;
				} else if (Audio249583.this.shouldAutoPlay) {
					if (mayPlay) {
						Audio249583.this.playTrack(0);
					}
					Audio249583.this.shouldAutoPlay = false;
				}
			}
			// Refreshed here because getShuffleMode and getRepeatMode can fall back to the
			// service's modes.
			Audio249583.this.updateShuffleIndicator(Audio249583.this.getShuffleMode());
			Audio249583.this.updateRepeatIndicator(Audio249583.this.getRepeatMode());
		}

		@Override
		public final void onServiceDisconnected(ComponentName componentName) {
			Audio249583.this.serviceBound = false;
		}
	};
	private ServiceConnection cacheConnection = new ServiceConnection(){

		@Override
		public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			// selectFile and mergeCache run before CacheSyncTask starts reading cache entries for
			// the playlist.
			Audio249583.this.cacheService = (AudioCacheService)((ServiceBinder)iBinder).serviceRef.get();
			Audio249583.this.cacheBound = true;
			Audio249583.this.cacheService.selectFile("audio_cache.dat");
			Audio249583.this.cacheService.mergeCache("Audio249583_cache.dat");
			Audio249583.this.cacheTask = new CacheSyncTask();
			// The task reads the playlist and both services through this field.
			Audio249583.this.cacheTask.activity = Audio249583.this;
			Audio249583.this.cacheTask.execute();
		}

		@Override
		public final void onServiceDisconnected(ComponentName componentName) {
			// Clears the bound flag so the next onStart binds the cache service again.
			Audio249583.this.cacheBound = false;
			Audio249583.this.metadataTask = null;
		}
	};

	/**
	 * Builds the "listening to" share text for an item. With a title, artist, album and year
	 * follow in parentheses in that order, comma separated and skipping empty ones, and a
	 * shareable uri is appended after a space. Example: title "Song", no artist, album "Hits",
	 * year "2001" gives "Song (Hits, 2001)"; a title with no details gets no parentheses.
	 */
	private String describeItem(AudioItem audioItem) {
		String text = "";
		if (audioItem != null) {
			String title = audioItem.title;
			if (title != null && title.length() > 0) {
				String artist = audioItem.artist;
				String album = audioItem.album;
				String year = audioItem.year;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Parentheses appear only when at least one detail is present.
				if (hasArtist || hasAlbum || hasYear) {
					String details = title + " (";
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum) {
							details = details + ", " + album;
						}
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (!hasAlbum) {
						if (hasYear) {
							details = details + year;
						}
					} else {
						details = details + album;
						if (hasYear) {
							details = details + ", " + year;
						}
					}
					title = details + ")";
				}
				if (audioItem.hasShareableUri()) {
					text = (title.length() > 0 ? title + " " : title) + audioItem.uri;
				} else {
					text = title;
				}
			} else {
				String url = audioItem.uri;
				if (url != null && url.length() > 0) {
					text = audioItem.uri;
				}
			}
		}
		// The text is wrapped in the listening_to string even when it is empty.
		return this.getString(R.string.listening_to, text);
	}

	/**
	 * Second step of setting a sound: records the request, then asks for WRITE_EXTERNAL_STORAGE,
	 * through a rationale dialog when the platform suggests one, or sets the sound at once if
	 * already granted. On the request paths the pending fields stay set until
	 * onRequestPermissionsResult or a dialog outcome consumes them; on the granted path they are
	 * cleared here.
	 */
	private void ensureStoragePermission(int menuGroup, int trackIndex) {
		this.pendingType = menuGroup;
		this.pendingPosition = trackIndex;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				this.showPermissionDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener(){

					@Override
					public final void onClick(DialogInterface dialogInterface, int which) {
						// Only the positive button leads on to the system request; negative or any
						// other button drops the pending request.
						switch (which) {
							default: {
								Audio249583.this.pendingType = -1;
								Audio249583.this.pendingPosition = -1;
								break;
							}
							case DialogInterface.BUTTON_NEGATIVE: {
								Audio249583.this.pendingType = -1;
								Audio249583.this.pendingPosition = -1;
								break;
							}
							case DialogInterface.BUTTON_POSITIVE: {
								// pendingType is the request code, so onRequestPermissionsResult
								// maps it back to alarm, notification or ringtone.
								ActivityCompat.requestPermissions(Audio249583.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Audio249583.this.pendingType);
							}
						}
					}
				}, new DialogInterface.OnCancelListener(){

					@Override
					public final void onCancel(DialogInterface dialogInterface) {
						Audio249583.this.pendingType = -1;
						Audio249583.this.pendingPosition = -1;
					}
				});
				return;
			}
			// The request code is the menu group, as in the rationale path.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, menuGroup);
			return;
		}
		// Group 1 sets the ringtone, 2 the notification sound and 3 the alarm sound; other values
		// set nothing.
		switch (menuGroup) {
			default: {
				break;
			}
			case 3: {
				this.setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
				break;
			}
			case 2: {
				this.setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				break;
			}
			case 1: {
				this.setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
			}
		}
		this.pendingType = -1;
		this.pendingPosition = -1;
	}

	/**
	 * Asks Audio249583_PlaylistManager to load the saved JSON playlist with the given age limit in
	 * milliseconds; onCreate passes 86400000 (24 hours) or 0. The answer arrives as
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED at PlaylistManagerReceiver, and the latter triggers
	 * expandPlaylist.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.example.disco.remix.mp3.terbaru.Audio249583.PlaylistManager.action.LOAD", null, this, Audio249583_PlaylistManager.class);
		intent.putExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.FILENAME", "Audio249583_playlist.json");
		intent.putExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		this.startService(intent);
	}

	/**
	 * Receives the stream metadata result, or null when reading an asset failed. It clears the
	 * fetch state and posts the dialog switch to the handler so it runs on the main thread after
	 * the current call.
	 */
	private void showTrackInfo(final AudioItem audioItem, final TrackResult trackResult) {
		this.infoTask = null;
		this.pendingItem = null;
		if (this.handler != null) {
			this.handler.post(new Runnable(){

				@Override
				public final void run() {
					Audio249583.this.removeDialog(3);
					String streamDetails = "";
					// Both null and the shared empty result, compared by identity, fall through to
					// the plain title.
					if (trackResult != null && trackResult != TrackResult.empty()) {
						String separator = System.getProperty("line.separator");
						// A non-empty stream song title is appended after a blank line: title
						// "Radio" and song "Tune" give "Radio", an empty line, then "Tune".
						Audio249583.this.trackInfoTitle = trackResult.getSongTitle().length() > 0 ? audioItem.title + separator + separator + trackResult.getSongTitle() : audioItem.title;
						// Stream details take one line each: online or offline status, current and
						// unique listeners, peak, maximum and bitrate.
						streamDetails = Audio249583.this.getString(trackResult.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + separator + Audio249583.this.getString(R.string.metadata_current_listeners, trackResult.currentListeners, trackResult.uniqueListeners) + separator + Audio249583.this.getString(R.string.metadata_peak_listeners, trackResult.peakListeners) + separator + Audio249583.this.getString(R.string.metadata_max_listeners, trackResult.maxListeners) + separator + Audio249583.this.getString(R.string.metadata_bitrate, trackResult.bitrate);
					} else {
						Audio249583.this.trackInfoTitle = audioItem.title;
					}
					Audio249583.this.trackInfoShoutcast = streamDetails;
					// Stream results carry no artist, album or year, so these are blanked and
					// onPrepareDialog hides their sections.
					Audio249583.this.trackInfoArtist = "";
					Audio249583.this.trackInfoAlbum = "";
					Audio249583.this.trackInfoYear = "";
					Audio249583.this.trackInfoDescription = audioItem.description;
					Audio249583.this.trackInfoScrollY = 0;
					Audio249583.this.showingTrackInfo = true;
					// Dialog 2 is the info dialog; dialog 3, the progress dialog, was removed
					// above.
					Audio249583.this.showDialog(2);
					Audio249583.this.hasNewBadHtml(audioItem.uri);
				}
			});
		}
	}

	/**
	 * Tints the shuffle button: accent while shuffling, dim otherwise; the sequential branch also
	 * resets the icon.
	 */
	private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
		ImageButton imageButton = (ImageButton)this.findViewById(R.id.indicator_shuffle);
		if (imageButton != null) {
			int color;
			switch (shuffleMode) {
				case SEQUENTIAL: {
					imageButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					color = this.dimColor;
					break;
				}
				case SHUFFLE: {
					color = this.accentColor;
					break;
				}
				default: {
					imageButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					imageButton.setColorFilter(this.dimColor, PorterDuff.Mode.SRC_IN);
					return;
				}
			}
			imageButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Applies the mode to both the screen's playlist and the service's playlist, which may be
	 * different objects, then updates the indicator, stores the mode and shows the message; a null
	 * or empty message shows no toast.
	 */
	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
		if (this.playlist != null) {
			this.playlist.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				this.playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (this.audioService != null) {
			servicePlaylist = this.audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = shuffleMode;
			// The service playlist is shuffled separately only when there is no local playlist or
			// its order differs from the local one.
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (this.playlist == null || !servicePlaylist.hasSameOrder(this.playlist))) {
				servicePlaylist.shuffle();
			}
		}
		this.updateShuffleIndicator(shuffleMode);
		SharedPreferences sharedPreferences = this.getPrefs();
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				// Stored as the enum name under PLAYLIST_MODE, which getSavedShuffleMode reads
				// back; commit writes synchronously before returning.
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			this.showToast(message);
		}
	}

	/**
	 * OFF shows the plain icon dimmed; ONE_TRACK switches to the repeat-one icon and ALL_TRACKS to
	 * the plain icon, both in the accent colour.
	 */
	private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
		ImageView imageView = (ImageView)this.findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			int color;
			switch (repeatMode) {
				case OFF: {
					imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					color = this.dimColor;
					break;
				}
				case ONE_TRACK: {
					imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					color = this.accentColor;
					break;
				}
				case ALL_TRACKS: {
					imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					imageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
					color = this.accentColor;
					break;
				}
				default: {
					imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					imageView.setColorFilter(this.dimColor, PorterDuff.Mode.SRC_IN);
					return;
				}
			}
			imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Sets the mode on the service and the local playlist, updates the indicator, stores the enum
	 * name under REPEAT_MODE for getSavedRepeatMode and toasts a non-empty message.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
		if (this.audioService != null) {
			this.audioService.setRepeatMode(repeatMode);
		}
		if (this.playlist != null) {
			this.playlist.repeatMode = repeatMode;
		}
		this.updateRepeatIndicator(repeatMode);
		SharedPreferences sharedPreferences = this.getPrefs();
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			this.showToast(message);
		}
	}

	/**
	 * One listener serves both buttons and tells them apart by its which argument; cancelling the
	 * dialog goes to the separate cancel listener.
	 */
	private void showPermissionDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
	}

	/**
	 * When both buttons are found exactly one is visible: pause only while playing from this
	 * screen's playlist, play otherwise. Missing buttons are looked up lazily and skipped if still
	 * absent.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean showPause = playing && this.isPlaylistActive();
		if (this.playButton == null) {
			this.playButton = (ImageButton)this.findViewById(R.id.play);
		}
		if (this.playButton != null) {
			if (showPause) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			if (showPause) {
				this.pauseButton.setVisibility(View.VISIBLE);
				return;
			}
			this.pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * True only with a bound cache service, a non-empty name and an existing file at the service's
	 * path for it.
	 */
	private boolean isCachedFileAvailable(String fileName) {
		return this.cacheService != null && fileName != null && fileName.length() > 0 && new File(this.cacheService.getFilePath(fileName)).exists();
	}

	/**
	 * True for any non-null url that differs from lastBadHtml, so with no stored value every
	 * stream url counts as new; a null url never does.
	 */
	private boolean hasNewBadHtml(String url) {
		return url != null && !url.equals(this.lastBadHtml);
	}

	/**
	 * First step when writing system settings is not allowed: after the user agrees, the system
	 * write-settings screen opens for this package with request code 50, and onActivityResult
	 * continues with the storage step.
	 */
	private void requestWriteSettingsPermission(int menuGroup, int trackIndex) {
		this.pendingType = menuGroup;
		this.pendingPosition = trackIndex;
		this.showPermissionDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener(){

			@Override
			public final void onClick(DialogInterface dialogInterface, int which) {
				switch (which) {
					default: {
						Audio249583.this.pendingType = -1;
						Audio249583.this.pendingPosition = -1;
						break;
					}
					case DialogInterface.BUTTON_NEGATIVE: {
						Audio249583.this.pendingType = -1;
						Audio249583.this.pendingPosition = -1;
						break;
					}
					case DialogInterface.BUTTON_POSITIVE: {
						Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
						intent.setData(Uri.parse("package:" + Audio249583.this.getPackageName()));
						Audio249583.this.startActivityForResult(intent, 50);
					}
				}
			}
		}, new DialogInterface.OnCancelListener(){

			@Override
			public final void onCancel(DialogInterface dialogInterface) {
				Audio249583.this.pendingType = -1;
				Audio249583.this.pendingPosition = -1;
			}
		});
	}

	/*
	 * Copies the repeat position and playback state of the service's playlist
	 * into the given playlist, then hands it to the service.
	 */
	private void mergePlaylistState(Playlist newPlaylist) {
		if (this.audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = this.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.sync();
				// Position is carried over only when the service holds a different object from the
				// screen's playlist but the same playlist as the new one; a service playing some
				// other playlist leaves everything untouched and is not handed the new list.
				if (!servicePlaylist.isSameAs(this.playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service playlist's current index is kept if it still points at the
					// service's current item; otherwise the new playlist is searched for that
					// item, then for its uri. Example: service index 4 but the current item sits
					// at 2 in the new list gives 2; not found gives -1, and the new playlist keeps
					// its own index.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
						AudioItem currentItem = this.audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.uri);
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new playlist takes the service's playback state; a service without a
				// playlist still receives the new one below.
				newPlaylist.playbackState = this.audioService.getState();
			}
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.startPosition = 0;
		}
	}

	/**
	 * One Toast is reused, so a new message replaces the text of the one showing instead of
	 * queuing behind it.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (this.toast != null) {
				this.toast.setText(message);
				this.toast.show();
			}
		}
	}

	/**
	 * A colour of -1 means derive the accent from the toolbar theme's primary colour; if that
	 * theme cannot be resolved the previous accent stays. dimColor starts equal to the accent and
	 * becomes the theme's secondary colour for that accent when the theme resolves.
	 */
	private void applyTheme(int color) {
		if (color == -1) {
			int themeRes = ThemeUtils.resolveThemeId(this, R.attr.toolbar_theme);
			if (themeRes != 0) {
				color = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeRes));
				this.accentColor = color;
			}
		} else {
			this.accentColor = color;
		}
		this.dimColor = this.accentColor;
		int themeRes = ThemeUtils.resolveThemeId(this, R.attr.toolbar_theme);
		if (themeRes != 0) {
			this.dimColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, themeRes), this.accentColor);
		}
		// Accent tints play, pause, prev, next, the title and both time labels; dim tints the
		// shuffle and repeat indicators.
		ImageView playView = (ImageView)this.findViewById(R.id.play);
		if (playView != null) {
			playView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseView = (ImageView)this.findViewById(R.id.pause);
		if (pauseView != null) {
			pauseView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
		}
		TextView trackTitleView = (TextView)this.findViewById(R.id.track_title);
		if (trackTitleView != null) {
			trackTitleView.setTextColor(this.accentColor);
		}
		TextView timeCurrentView = (TextView)this.findViewById(R.id.time_current);
		if (timeCurrentView != null) {
			timeCurrentView.setTextColor(this.accentColor);
		}
		ImageView prevView = (ImageView)this.findViewById(R.id.prev);
		if (prevView != null) {
			prevView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView nextView = (ImageView)this.findViewById(R.id.next);
		if (nextView != null) {
			nextView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView shuffleView = (ImageView)this.findViewById(R.id.indicator_shuffle);
		if (shuffleView != null) {
			shuffleView.setColorFilter(this.dimColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView repeatView = (ImageView)this.findViewById(R.id.indicator_repeat);
		if (repeatView != null) {
			repeatView.setColorFilter(this.dimColor, PorterDuff.Mode.SRC_IN);
		}
		TextView timeTotalView = (TextView)this.findViewById(R.id.time_total);
		if (timeTotalView != null) {
			timeTotalView.setTextColor(this.accentColor);
		}
	}

	/**
	 * Final step: checks in turn that external storage is mounted, a playlist exists, the index is
	 * valid, the item is not a live stream and, for the ringtone type only, that the device has
	 * phone service, with its own toast for each failure. On success SetRingtoneService receives
	 * the item, the playlist folder and the type.
	 */
	private void setRingtone(int trackIndex, int soundType) {
		if (!Audio249583.isExternalStorageMounted()) {
			Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.ringtoneTypeName(soundType)), Toast.LENGTH_LONG).show();
			return;
		}
		if (this.playlist == null) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}
		AudioItem audioItem = this.playlist.isValidIndex(trackIndex) ? this.playlist.getItem(trackIndex) : null;
		if (audioItem == null) {
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			return;
		}
		if (audioItem.type.isLiveStream()) {
			Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.ringtoneTypeName(soundType)), Toast.LENGTH_LONG).show();
			return;
		}
		if (!this.hasPhoneService() && soundType == RingtoneManager.TYPE_RINGTONE) {
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent(this, SetRingtoneService.class);
		intent.putExtra("com.example.disco.remix.mp3.terbaru.SetRingtoneService.AUDIO_ITEM", audioItem);
		intent.putExtra("com.example.disco.remix.mp3.terbaru.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
		intent.putExtra("com.example.disco.remix.mp3.terbaru.SetRingtoneService.RINGTONE_TYPE", soundType);
		this.startService(intent);
	}

	/**
	 * Looks up the total-time label lazily and does nothing if the layout lacks it.
	 */
	private void setTotalTime(String text) {
		if (this.totalTimeView == null) {
			this.totalTimeView = (TextView)this.findViewById(R.id.time_total);
		}
		if (this.totalTimeView != null) {
			this.totalTimeView.setText(text);
		}
	}

	/**
	 * Makes trackIndex current locally, hands the playlist to the service from position 0 without
	 * resume and starts the play action for that index. Nothing is sent when the adapter has no
	 * item there or no service is connected.
	 */
	private void playTrack(int trackIndex) {
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(trackIndex);
		}
		PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.recyclerView.getAdapter();
		AudioItem audioItem = null;
		if (playlistAdapter != null) {
			audioItem = playlistAdapter.getItem(trackIndex);
		}
		if (audioItem != null && this.audioService != null) {
			this.audioService.setPlaylist(this.playlist);
			this.audioService.startPosition = 0;
			this.audioService.setResumePlayback(false);
			Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
			intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.TRACK_INDEX", trackIndex);
			this.startService(intent);
			// Dropping the cached title view lets refreshPlayerState write the service's
			// now-playing text, since it only overwrites the title when the view is null or shows
			// no_track.
			this.titleView = null;
			// If not yet bound, the play intent also binds; onServiceConnected then refreshes the
			// controls instead of the call below.
			if (!this.serviceBound) {
				this.bindRequested = true;
				this.bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
				return;
			}
			this.refreshPlayerState();
		}
	}

	private void setCurrentTime(String text) {
		if (this.currentTimeView == null) {
			this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
		}
		if (this.currentTimeView != null) {
			this.currentTimeView.setText(text);
		}
	}

	private static String eventPrefix() {
		return "Audio".toLowerCase() + "_event";
	}

	/**
	 * Maps the three RingtoneManager types to their display names; any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int soundType) {
		int resId;
		switch (soundType) {
			default: {
				throw new IllegalArgumentException("Invalid type: " + soundType);
			}
			case RingtoneManager.TYPE_ALARM: {
				resId = R.string.alarm_sound;
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION: {
				resId = R.string.notification_sound;
				break;
			}
			case RingtoneManager.TYPE_RINGTONE: {
				resId = R.string.ringtone;
			}
		}
		return this.getString(resId);
	}

	/**
	 * statusText is updated even when the view is missing, so the saved and compared text follows
	 * what was requested.
	 */
	private void setTrackTitle(String text) {
		this.statusText = text;
		if (this.titleView == null) {
			this.titleView = (TextView)this.findViewById(R.id.track_title);
		}
		if (this.titleView != null) {
			this.titleView.setText(text);
		}
	}

	/**
	 * Rebuilds the playlist from the resource arrays through Audio249583_PlaylistManager: an empty
	 * playlist with the fixed id, current modes and owner class is set as the manager's current
	 * one, the array ids and file name go in the intent, and the manager is told to save after
	 * expanding. The refresh animation runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING
	 * broadcast stops it.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.example.disco.remix.mp3.terbaru.Audio249583.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio249583_PlaylistManager.class);
		Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
		playlistBuilder.id = "Audio249583/playlist_1";
		playlistBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
		playlistBuilder.shuffleMode = this.getShuffleMode();
		playlistBuilder.repeatMode = this.getRepeatMode();
		playlistBuilder.ownerClassName = this.getClass().getName();
		Audio249583_PlaylistManager.setCurrentPlaylist(playlistBuilder.build());
		intent.putExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.FILES_RES_ID", R.array.Audio249583_track_files);
		intent.putExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio249583_track_titles);
		intent.putExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio249583_track_descriptions);
		intent.putExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio249583_track_types);
		intent.putExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.FILENAME", "Audio249583_playlist.json");
		intent.putExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		this.startService(intent);
		this.startRefreshAnimation();
	}

	/**
	 * Creates the adapter the first time and later just swaps in the current playlist, then
	 * restores the scroll position. Autoplay follows the same rule as onServiceConnected; without
	 * a service the autoplay flags are left for onServiceConnected to consume.
	 */
	private void setupList() {
		if (this.recyclerView == null) {
			return;
		}
		if (this.recyclerView.getAdapter() == null) {
			this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audio249583));
		} else {
			PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.recyclerView.getAdapter();
			if (playlistAdapter != null) {
				playlistAdapter.setPlaylist(this.playlist);
			}
		}
		this.restoreListPosition();
		if (this.playlist != null && this.audioService != null) {
			if (this.autoPlayTrack >= 0) {
				boolean sameAs = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
				// Playback starts only when the service is stopped, or paused on a different
				// playlist; a paused session of this playlist is left alone.
				if (this.audioService.isStopped() || this.audioService.isPaused() && !sameAs) {
					this.playTrack(this.autoPlayTrack);
				}
				this.autoPlayTrack = -1;
			} else {
				if (!this.shouldAutoPlay) {
					return;
				}
				boolean sameAs = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
				if (this.audioService.isStopped() || this.audioService.isPaused() && !sameAs) {
					this.playTrack(0);
				}
			}
			this.shouldAutoPlay = false;
		}
	}

	/**
	 * Modes live in this named file, separate from the per-activity preferences used for the list
	 * position.
	 */
	private SharedPreferences getPrefs() {
		return this.getSharedPreferences("com.example.disco.remix.mp3.terbaru.AudioActivity", MODE_PRIVATE);
	}

	/**
	 * The stored value normally wins: getSavedRepeatMode returns OFF when nothing is stored, so
	 * the playlist, service and OFF fallbacks apply only when no preferences object is returned.
	 */
	private Playlist.RepeatMode getRepeatMode() {
		Playlist.RepeatMode repeatMode = this.getSavedRepeatMode();
		if (repeatMode == null) {
			repeatMode = this.playlist != null ? this.playlist.repeatMode : (this.audioService != null ? this.audioService.getRepeatMode() : Playlist.RepeatMode.OFF);
		}
		return repeatMode;
	}

	/**
	 * Same order as getRepeatMode: stored value, which defaults to SEQUENTIAL, then playlist,
	 * service and SEQUENTIAL.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode shuffleMode = this.getSavedShuffleMode();
		if (shuffleMode == null) {
			shuffleMode = this.playlist != null ? this.playlist.shuffleMode : (this.audioService != null ? this.audioService.getShuffleMode() : Playlist.ShuffleMode.SEQUENTIAL);
		}
		return shuffleMode;
	}

	/**
	 * valueOf throws IllegalArgumentException if the stored text is not a constant name; the same
	 * holds for the shuffle mode.
	 */
	private Playlist.RepeatMode getSavedRepeatMode() {
		SharedPreferences sharedPreferences = this.getPrefs();
		if (sharedPreferences != null) {
			return Playlist.RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
		}
		return null;
	}

	private Playlist.ShuffleMode getSavedShuffleMode() {
		SharedPreferences sharedPreferences = this.getPrefs();
		if (sharedPreferences != null) {
			return Playlist.ShuffleMode.valueOf(sharedPreferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
		}
		return null;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return this.getString(R.string.Audio249583_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * Reads listIndex from this activity's own preferences, 0 when absent, and scrolls there.
	 */
	private void restoreListPosition() {
		SharedPreferences sharedPreferences = this.getPreferences(MODE_PRIVATE);
		if (sharedPreferences != null) {
			int listIndex = sharedPreferences.getInt("listIndex", 0);
			if (this.layoutManager != null) {
				this.layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	/**
	 * Stores the first fully visible row, or 0 when none is fully visible (-1), together with the
	 * playlist's state name and current index.
	 */
	private void saveListPosition() {
		if (this.layoutManager != null) {
			int listIndex = this.layoutManager.findFirstCompletelyVisibleItemPosition();
			if (listIndex == -1) {
				listIndex = 0;
			}
			SharedPreferences sharedPreferences = this.getPreferences(MODE_PRIVATE);
			if (sharedPreferences != null) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				if (editor != null) {
					editor.putInt("listIndex", listIndex);
					if (this.playlist != null) {
						editor.putString("playerState", this.playlist.playbackState.name());
						editor.putInt("currentTrack", this.playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	private void resetSeekBar() {
		if (this.seekBar == null) {
			this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		}
		if (this.seekBar != null) {
			this.seekBar.setProgress(0);
		}
		this.setCurrentTime("0:00");
	}

	/**
	 * The central check for whether the service is playing from this screen's playlist;
	 * AudioServiceReceiver, the seek listener, the play and pause buttons and prev and next
	 * routing depend on it.
	 */
	private boolean isPlaylistActive() {
		return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
	}

	/**
	 * Before API 23 there is no runtime write-settings gate, so writing is treated as allowed.
	 */
	private boolean canWriteSettings() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(this);
		}
		return true;
	}

	/**
	 * A missing TelephonyManager counts as phone service; PHONE_TYPE_NONE, as on devices without
	 * telephony, does not.
	 */
	private boolean hasPhoneService() {
		TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * "mounted" is the value of Environment.MEDIA_MOUNTED.
	 */
	private static boolean isExternalStorageMounted() {
		return "mounted".equals(Environment.getExternalStorageState());
	}

	/**
	 * Expands the refresh action when the menu item exists; otherwise sets progressRunning so
	 * onCreateOptionsMenu starts it once the item is there.
	 */
	private void startRefreshAnimation() {
		if (this.refreshItem != null) {
			MenuItemCompat.expandActionView(this.refreshItem);
			this.progressRunning = false;
			return;
		}
		this.progressRunning = true;
	}

	private void stopRefreshAnimation() {
		if (this.refreshItem != null) {
			MenuItemCompat.collapseActionView(this.refreshItem);
		}
		this.progressRunning = false;
	}

	/**
	 * Re-fetches the seek bar each time because onStop drops it. When this playlist is active it
	 * shows duration, position, total time and title, restarts the updater while playing and
	 * installs the seek listener; otherwise it disables and zeroes the controls, shows no_track,
	 * stops blinking and redraws the list.
	 */
	private void refreshPlayerState() {
		this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		if (this.seekBar != null) {
			if (this.audioService != null && this.isPlaylistActive()) {
				this.seekBar.setEnabled(true);
				if (this.audioService.hasTrack()) {
					this.seekBar.setMax(this.audioService.getDuration());
					// The title is replaced only when not yet set or still showing no_track, so
					// text already delivered by a broadcast is kept.
					if (this.titleView == null || this.statusText == null || this.statusText.equals(this.getString(R.string.no_track))) {
						this.setTrackTitle(this.audioService.getNowPlayingText());
					}
					int millis = this.audioService.getPosition();
					// -1 means no position; the bar and label then show zero.
					if (millis != -1) {
						this.seekBar.setProgress(millis);
						this.setCurrentTime(TimeFormat.format(millis));
					} else {
						this.seekBar.setProgress(0);
						this.setCurrentTime("0:00");
					}
					millis = this.audioService.getDuration();
					this.setTotalTime(millis != -1 ? TimeFormat.format(millis) : "0:00");
					if (this.audioService.isPlaying()) {
						this.seekBar.postDelayed(this.progressUpdater, 1000L);
					}
				} else {
					this.seekBar.setProgress(0);
				}
				this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

					@Override
					public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Only user drags seek, and only on the active playlist; the label follows
						// the thumb either way.
						if (fromUser && Audio249583.this.audioService != null) {
							if (Audio249583.this.isPlaylistActive()) {
								Audio249583.this.audioService.seekTo(progress);
							}
							Audio249583.this.setCurrentTime(TimeFormat.format(progress));
						}
					}

					@Override
					public final void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public final void onStopTrackingTouch(SeekBar seekBar) {
					}
				});
				this.updatePlayPauseButtons(this.audioService.isPlaying());
				return;
			}
			this.seekBar.setEnabled(false);
			this.seekBar.setProgress(0);
			this.updatePlayPauseButtons(false);
			this.setCurrentTime("0:00");
			this.setTotalTime("0:00");
			this.setTrackTitle(this.getString(R.string.no_track));
			this.stopBlinking();
			RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * The playlist is set on the manager's static holder before the save intent is sent.
	 */
	private void savePlaylist() {
		Intent intent = new Intent("com.example.disco.remix.mp3.terbaru.Audio249583.PlaylistManager.action.SAVE", null, this, Audio249583_PlaylistManager.class);
		intent.putExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.FILENAME", "Audio249583_playlist.json");
		Audio249583_PlaylistManager.setCurrentPlaylist(this.playlist);
		this.startService(intent);
	}

	/**
	 * Needs the label to have been found, so calls before any time update do nothing.
	 */
	private void stopBlinking() {
		if (this.blinkTimer != null && this.currentTimeView != null) {
			this.blinkTimer.stop();
			this.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Negative indexes, such as a row with no adapter position, are ignored.
	 */
	@Override
	public final void onTrackClick(int trackIndex) {
		if (trackIndex < 0) {
			return;
		}
		this.playTrack(trackIndex);
		Audio249583.eventPrefix();
		this.getActivityTitleForAnalytics();
	}

	/**
	 * Each entry's group id names the action and its item id carries the track index, which
	 * onContextItemSelected reads back: 6 track info, 1 ringtone (only with phone service), 2
	 * notification, 3 alarm, 4 share. An invalid index adds nothing.
	 */
	@Override
	public final void onCreateTrackContextMenu(ContextMenu contextMenu, int trackIndex) {
		if (this.playlist == null) {
			return;
		}
		if (!this.playlist.isValidIndex(trackIndex)) {
			return;
		}
		AudioItem audioItem = this.playlist.getItem(trackIndex);
		if (audioItem != null) {
			contextMenu.setHeaderTitle(audioItem.title);
			contextMenu.add(6, trackIndex, Menu.NONE, R.string.audio_context_menu_track_info);
		} else {
			contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
		}
		if (this.allowRingtone && this.hasPhoneService()) {
			contextMenu.add(1, trackIndex, Menu.NONE, R.string.audio_context_menu_ringtone);
		}
		if (this.allowNotification) {
			contextMenu.add(2, trackIndex, Menu.NONE, R.string.audio_context_menu_notification_sound);
		}
		if (this.allowAlarm) {
			contextMenu.add(3, trackIndex, Menu.NONE, R.string.audio_context_menu_alarm_sound);
		}
		if (this.allowShare) {
			contextMenu.add(4, trackIndex, Menu.NONE, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Request code 50 comes back from the write-settings screen. The grant is re-checked with
	 * canWriteSettings rather than taken from resultCode; if granted and a request is pending it
	 * moves on to the storage step, otherwise the pending request is dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 50) {
			if (this.canWriteSettings()) {
				if (this.pendingType != -1 && this.pendingPosition != -1) {
					this.ensureStoragePermission(this.pendingType, this.pendingPosition);
				}
			} else {
				this.pendingType = -1;
				this.pendingPosition = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Routes the transport buttons. Play starts the current track, or 0 without a playlist; prev
	 * and next go to the service only when it plays this playlist, otherwise they move the local
	 * current index and redraw the list.
	 */
	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}
		switch (view.getId()) {
			default: {
				return;
			}
			case R.id.play: {
				if (this.audioService != null) {
					this.audioService.setPlaylist(this.playlist);
					this.audioService.startPosition = 0;
					Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
					intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
					intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYER_TYPE", 0);
					this.startService(intent);
					Audio249583.eventPrefix();
					this.getActivityTitleForAnalytics();
					return;
				}
				return;
			}
			case R.id.pause: {
				if (this.audioService != null) {
					this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
					return;
				}
				return;
			}
			case R.id.stop: {
				if (this.audioService != null) {
					this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
					return;
				}
				return;
			}
			case R.id.prev: {
				if (this.isPlaylistActive()) {
					this.startService(new Intent(this.audioService.getPrevAction(), null, this, this.audioService.getClass()));
					return;
				}
				if (this.playlist != null) {
					this.playlist.previous();
					RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					return;
				}
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				return;
			}
			case R.id.next: {
				if (this.isPlaylistActive()) {
					this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
					return;
				}
				if (this.playlist != null) {
					this.playlist.advance(Playlist.AdvanceType.MANUAL);
					RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					return;
				}
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				return;
			}
			case R.id.indicator_shuffle: {
				// Toggles between SEQUENTIAL and SHUFFLE based on the effective mode.
				if (this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
					return;
				}
				this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
				return;
			}
			// The repeat button leaves the switch and reaches the cycle below; every other id has
			// returned already.
			case R.id.indicator_repeat: 
		}
		// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, toasting each new mode.
		Playlist.RepeatMode repeatMode = this.getRepeatMode();
		switch (repeatMode) {
			default: {
				return;
			}
			case OFF: {
				this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
				return;
			}
			case ONE_TRACK: {
				this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
				return;
			}
			// ALL_TRACKS falls out of the switch to the OFF step.
			case ALL_TRACKS: 
		}
		this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
	}

	/**
	 * Dispatches on the group id set when the menu was built, with the item id as track index; an
	 * item id of -1 goes to the superclass. Groups 1 to 3 pass through the write-settings and then
	 * the storage permission steps before a sound is set.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == -1) {
			return super.onContextItemSelected(item);
		}
		int groupId = item.getGroupId();
		// Storing the item and showing dialog 3 makes onPrepareDialog start the fetch.
		if (groupId == 6) {
			if (this.playlist != null) {
				AudioItem audioItem = this.playlist.getItem(itemId);
				if (audioItem != null) {
					this.pendingItem = audioItem;
					this.showDialog(3);
				}
			}
			return true;
		}
		switch (groupId) {
			case 1: {
				if (this.allowRingtone) {
					if (this.canWriteSettings()) {
						this.ensureStoragePermission(1, itemId);
						break;
					}
					this.requestWriteSettingsPermission(1, itemId);
				}
				break;
			}
			case 2: {
				if (this.allowNotification) {
					if (this.canWriteSettings()) {
						this.ensureStoragePermission(2, itemId);
						break;
					}
					this.requestWriteSettingsPermission(2, itemId);
				}
				break;
			}
			case 3: {
				if (this.allowAlarm) {
					if (this.canWriteSettings()) {
						this.ensureStoragePermission(3, itemId);
						break;
					}
					this.requestWriteSettingsPermission(3, itemId);
				}
				break;
			}
			case 4: {
				if (this.allowShare) {
					Intent intent = null;
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(itemId);
						if (audioItem != null) {
							String text = this.describeItem(audioItem);
							// Uses a generic listening_to text with the share name when
							// describeItem gave an empty string.
							String shareText = text.length() == 0 ? this.getString(R.string.listening_to, AudioTextUtils.getShareName(this, this.themeColor)) : text;
							intent = new Intent("android.intent.action.SEND");
							intent.setType("text/plain");
							intent.putExtra("android.intent.extra.TEXT", shareText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						this.startActivity(intent);
					}
				}
				break;
			}
			// Download with autoplay, for remote items that are not live streams: a PendingIntent
			// to play this track, carrying the playlist id, the manager prefix, the title and a
			// PendingIntent that reloads the saved playlist, goes to the cache service, or to a
			// DOWNLOAD intent when it is not bound.
			case 11: {
				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(itemId);
					if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
						// Separate request codes from RequestCodes.next keep the two
						// PendingIntents from matching each other, since PendingIntents with equal
						// intents and the same request code are shared.
						int requestCode = RequestCodes.next();
						Playlist currentPlaylist = this.playlist;
						String title = audioItem.title;
						Intent playIntent = new Intent("com.example.disco.remix.mp3.terbaru.audio.action.PLAY", null, this, AudioService.class);
						playIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.TRACK_INDEX", itemId);
						playIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYER_TYPE", 0);
						if (currentPlaylist != null) {
							playIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYLIST_ID", currentPlaylist.id);
						}
						playIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYLIST_MANAGER_PREFIX", Audio249583_PlaylistManager.getActionPrefix());
						if (title != null && !title.isEmpty()) {
							playIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.TITLE", title);
						}
						Intent loadIntent = Audio249583_PlaylistManager.newLoadIntent(this, "Audio249583_playlist.json");
						playIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
						PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
						if (autoplayIntent != null) {
							if (this.cacheService != null) {
								this.cacheService.download(audioItem.uri, false, true, autoplayIntent);
							} else {
								Intent downloadIntent = new Intent("com.example.disco.remix.mp3.terbaru.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.FROM_URI", audioItem.uri);
								downloadIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.AUTOPLAY", true);
								downloadIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.AUTOPLAY_INTENT", autoplayIntent);
								this.startService(downloadIntent);
							}
							Audio249583.eventPrefix();
							this.getActivityTitleForAnalytics();
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			}
			// Queues a plain download: directly when the cache service is bound, otherwise through
			// a DOWNLOAD intent with autoplay off.
			case 12: {
				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(itemId);
					if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
						if (this.cacheService == null) {
							Intent downloadIntent = new Intent("com.example.disco.remix.mp3.terbaru.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.FROM_URI", audioItem.uri);
							downloadIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.AUTOPLAY", false);
							this.startService(downloadIntent);
							break;
						}
						this.cacheService.queueDownload(audioItem.uri);
					}
				}
				break;
			}
			case 13: {
				// Cancelling needs the bound cache service; without it nothing happens.
				if (this.playlist != null && this.cacheService != null) {
					AudioItem audioItem = this.playlist.getItem(itemId);
					if (audioItem != null) {
						this.cacheService.cancelDownload(audioItem.uri);
					}
				}
				break;
			}
			// Both groups play the track.
			case 14: 
			case 15: {
				this.playTrack(itemId);
				Audio249583.eventPrefix();
				this.getActivityTitleForAnalytics();
				break;
			}
			case 16: {
				// Pause here, and stop in group 17, apply only to the track currently playing from
				// this playlist, and reset the start position first.
				if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
					this.audioService.startPosition = 0;
					this.audioService.setResumePlayback(false);
					this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
				}
				break;
			}
			case 17: {
				if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
					this.audioService.startPosition = 0;
					this.audioService.setResumePlayback(false);
					this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
				}
				break;
			}
			// Restarts progress: for the current track of the active playlist the service seeks to
			// 0 and the cached progress is zeroed; for other tracks only the cached progress is
			// zeroed, which needs the cache service. The list is redrawn only if something
			// changed.
			case 18: {
				if (this.audioService != null && this.playlist != null) {
					boolean changed = false;
					if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
						this.audioService.startPosition = 0;
						this.audioService.setResumePlayback(false);
						this.audioService.seekTo(0);
						if (this.cacheService != null) {
							this.cacheService.setItemProgress(this.playlist.getItemUri(itemId), 0);
						}
						changed = true;
					} else if (this.cacheService != null) {
						this.cacheService.setItemProgress(this.playlist.getItemUri(itemId), 0);
						changed = true;
					}
					if (changed) {
						RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
			// Deletes the cached copy, directly or through a DELETE intent when the cache service
			// is not bound.
			case 19: {
				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(itemId);
					if (audioItem != null) {
						if (this.cacheService == null) {
							Intent deleteIntent = new Intent("com.example.disco.remix.mp3.terbaru.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.FROM_URI", audioItem.uri);
							this.startService(deleteIntent);
							break;
						}
						this.cacheService.deleteCache(audioItem.uri);
					}
				}
				break;
			}
			default: {
				return super.onContextItemSelected(item);
			}
		}
		return true;
	}

	/**
	 * Order matters: controls are inflated and wired before lookups, the recycler and its layout
	 * manager exist before setupList may run, and saved state and launch extras are read before
	 * choosing how to obtain the playlist.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
		this.setToolbarTitle(R.string.Audio249583_activity_title);
		ViewStub viewStub = (ViewStub)this.findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated layout's own root id instead of assigning one.
			viewStub.setInflatedId(View.NO_ID);
			if (viewStub.inflate() == null) {
				viewStub.setVisibility(View.GONE);
			}
		}
		if (this.playButton == null) {
			this.playButton = (ImageButton)this.findViewById(R.id.play);
		}
		if (this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton)this.findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton)this.findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		ImageButton shuffleButton = (ImageButton)this.findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}
		ImageButton repeatButton = (ImageButton)this.findViewById(R.id.indicator_repeat);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}
		// The layout must provide the recycler; it is used without a null check here and
		// elsewhere.
		this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
		this.recyclerView.setHasFixedSize(true);
		this.layoutManager = new LinearLayoutManager(this);
		this.recyclerView.setLayoutManager(this.layoutManager);
		if (this.themeColor == -1) {
			this.themeColor = AudioTextUtils.getAccentColor(this);
		}
		// restoringTrackInfo is true when track info was showing or a fetch was pending. The saved playlist is
		// then accepted regardless of age (max age 0) instead of within 24 hours.
		boolean restoringTrackInfo = false;
		if (bundle != null) {
			restoringTrackInfo = bundle.getBoolean("ShowingTrackInfo");
			this.showingTrackInfo = restoringTrackInfo;
			// Keys must match those written in onSaveInstanceState.
			this.lastBadHtml = bundle.getString("LastBad7Html");
			this.pendingItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
			if (this.pendingItem != null) {
				restoringTrackInfo = true;
			}
			this.trackInfoTitle = bundle.getString("TrackInfoTitle");
			this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
			this.trackInfoArtist = bundle.getString("TrackInfoArtist");
			this.trackInfoYear = bundle.getString("TrackInfoYear");
			this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
			this.trackInfoDescription = bundle.getString("TrackInfoDescription");
			this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
			this.statusText = bundle.getString("StatusText");
			if (this.statusText != null) {
				this.setTrackTitle(this.statusText);
			}
			// Restores a pending refresh animation, which onCreateOptionsMenu starts once the menu
			// exists.
			this.progressRunning = bundle.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
			this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
		}
		Intent intent = this.getIntent();
		boolean fromNotification = false;
		if (intent != null) {
			this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			fromNotification = intent.getBooleanExtra("fromNotification", false);
		}
		this.shouldAutoPlay = bundle == null && !fromNotification;
		// While the manager is idle, an expandable playlist is loaded through it and shown when
		// PLAYLIST_LOADED arrives, and a fixed one is built from the resource arrays and shown at
		// once.
		if (!Audio249583_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio249583_track_types, R.array.Audio249583_track_files);
			if (this.playlistExpandable) {
				this.needRefreshAction = true;
				this.loadPlaylist(!this.showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
			} else {
				// Uses the same id as expandPlaylist.
				Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
				playlistBuilder.id = "Audio249583/playlist_1";
				Playlist.PlaylistBuilder resourceBuilder = playlistBuilder.fromResources(this, R.array.Audio249583_track_files, R.array.Audio249583_track_titles, R.array.Audio249583_track_descriptions, R.array.Audio249583_track_types);
				resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
				resourceBuilder.shuffleMode = this.getShuffleMode();
				resourceBuilder.repeatMode = this.getRepeatMode();
				resourceBuilder.ownerClassName = this.getClass().getName();
				this.playlist = resourceBuilder.build();
				this.setupList();
			}
		} else {
			// While the manager is busy its result arrives through PlaylistManagerReceiver. On a
			// fresh start the expandable flags are recomputed, after recreation the saved ones
			// stand, and an ongoing expansion gets its refresh animation back.
			if (bundle == null) {
				this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio249583_track_types, R.array.Audio249583_track_files);
			}
			if (Audio249583_PlaylistManager.isExpanding(this)) {
				this.startRefreshAnimation();
			}
		}
		// The volume keys adjust the music stream, and so playback volume, on this screen.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdHelper.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
		// The window service's default display gives the current rotation.
		Display display = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
		if (display != null) {
			this.displayRotation = display.getRotation();
		}
		// -1 derives colours from the toolbar theme; onToolbarSwatchReady may later apply a picked
		// accent.
		this.applyTheme(-1);
	}

	/**
	 * Dialog 3 is an indeterminate progress dialog shown while track info loads; cancelling it
	 * cancels the task and removes the dialog so it is rebuilt next time. Dialog 2 is the
	 * track-info dialog, whose inflated view is kept for onPrepareDialog and for saving its scroll
	 * position.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			default: {
				return super.onCreateDialog(id);
			}
			case 3: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(this.getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

					@Override
					public final void onCancel(DialogInterface dialogInterface) {
						if (infoTask != null) {
							infoTask.cancel(true);
							infoTask = null;
							pendingItem = null;
							Audio249583.this.removeDialog(3);
						}
					}
				});
				return progressDialog;
			}
			case 2: 
		}
		this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
		return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){

			@Override
			public final void onClick(DialogInterface dialogInterface, int which) {
				// Closing by OK or by cancel marks the info dialog as no longer showing, so it is
				// not restored after recreation.
				Audio249583.this.showingTrackInfo = false;
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public final void onCancel(DialogInterface dialogInterface) {
				Audio249583.this.showingTrackInfo = false;
			}
		}).create();
	}

	/**
	 * The share item is forced into the action bar with an icon or removed. The refresh item is
	 * kept only when needRefreshAction is set, and its reference is stored so the refresh
	 * animation can expand and collapse it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = this.getMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		if (this.showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		if (this.needRefreshAction) {
			this.refreshItem = menu.findItem(R.id.refresh);
			if (this.progressRunning) {
				this.startRefreshAnimation();
			}
		} else {
			this.refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menuInflater, menu, false);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdHelper.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
	}

	/**
	 * Cancels any metadata fetch and drops the service reference before the superclass tears down.
	 */
	@Override
	public void onDestroy() {
		if (this.infoTask != null) {
			this.infoTask.cancel(true);
			this.infoTask = null;
		}
		this.pendingItem = null;
		this.audioService = null;
		super.onDestroy();
	}

	/**
	 * Refresh saves the scroll position and re-expands; repeat choices need a playlist. Share uses
	 * the service's now-playing text plus a shareable uri of its current item, or describeItem on
	 * the local current track when the service has no track; empty text falls back to the generic
	 * share name.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
			case R.id.goto_current_track: {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			}
			case R.id.refresh: {
				this.saveListPosition();
				this.expandPlaylist();
				Audio249583.eventPrefix();
				this.getActivityTitleForAnalytics();
				handled = true;
				break;
			}
			case R.id.repeat_mode_all: {
				if (this.playlist != null) {
					this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			}
			case R.id.repeat_mode_off: {
				if (this.playlist != null) {
					this.setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			}
			case R.id.repeat_mode_single: {
				if (this.playlist != null) {
					this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			}
			case R.id.share: {
				String text = "";
				if (this.audioService != null && this.audioService.hasTrack()) {
					String title = this.audioService.getNowPlayingText();
					// The no_track placeholder is never shared as a title.
					if (title != null && title.length() > 0 && !title.equals(this.getString(R.string.no_track))) {
						text = this.getString(R.string.listening_to, title);
					}
					AudioItem currentItem = this.audioService.getCurrentItem();
					if (currentItem != null && currentItem.hasShareableUri()) {
						if (text.length() > 0) {
							text = text + " ";
						}
						text = text + currentItem.uri;
					}
				} else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
					text = this.describeItem(this.playlist.getCurrentItem());
				}
				String shareText = text.length() == 0 ? this.getString(R.string.listening_to, AudioTextUtils.getShareName(this, this.themeColor)) : text;
				Intent intent = new Intent("android.intent.action.SEND");
				intent.setType("text/plain");
				intent.putExtra("android.intent.extra.TEXT", shareText);
				this.startActivity(intent);
				handled = true;
				break;
			}
			case R.id.shuffle_mode_off: {
				this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				handled = false;
				break;
			}
			case R.id.shuffle_mode_on: {
				this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				handled = false;
				break;
			}
			case R.id.stop: {
				if (this.audioService != null) {
					this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
				}
				handled = true;
				break;
			}
			default: {
				handled = false;
			}
		}
		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * The list position is saved on every pause, so restoreListPosition finds it when the list is
	 * set up again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		this.saveListPosition();
		this.retainedInstance = false;
	}

	/**
	 * Dialog 2 is filled from the trackInfo fields: artist, album, year, stream details and
	 * description each show heading, divider and text only when non-empty, and hide all three
	 * otherwise. Dialog 3 starts the fetch for pendingItem: stream metadata for live streams,
	 * embedded tags for assets and remote files.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (this.showingTrackInfo && this.trackInfoView != null) {
				TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					titleText.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0 ? this.trackInfoTitle : this.getString(R.string.track_has_no_title));
				}
				View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
				if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(this.trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
				View albumLine = this.trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
				if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(this.trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
				View yearLine = this.trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
				if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(this.trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
				if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(this.trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
				if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(this.trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll applies after the dialog has laid out its text.
							scrollView.post(new Runnable(){

								@Override
								public final void run() {
									scrollView.scrollTo(0, Audio249583.this.trackInfoScrollY);
								}
							});
						}
						return;
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
				return;
			}
		} else if (id == 3) {
			final AudioItem audioItem = this.pendingItem;
			if (audioItem != null) {
				// A live stream whose uri equals lastBadHtml skips the metadata request and shows
				// the title only.
				if (audioItem.type.isLiveStream()) {
					if (this.hasNewBadHtml(audioItem.uri)) {
						this.pendingItem = audioItem;
						TrackInfoTask.Callback shoutcastListener = new TrackInfoTask.Callback(){

							@Override
							public void onTrackInfo(TrackResult result) {
								Audio249583.this.showTrackInfo(audioItem, result);
							}
						};
						MetadataTask shoutcastTask = new MetadataTask(shoutcastListener);
						this.infoTask = shoutcastTask;
						shoutcastTask.execute(new String[]{audioItem.uri});
						return;
					}
					this.showTrackInfo(audioItem, TrackResult.empty());
					return;
				}
				this.pendingItem = audioItem;
				TrackInfoTask.Listener tagListener = new TrackInfoTask.Listener(){

					@Override
					public void onTrackInfoLoaded(String title, String artist, String album, String year) {
						Audio249583.this.infoTask = null;
						Audio249583.this.pendingItem = null;
						Audio249583.this.removeDialog(3);
						Audio249583.this.trackInfoTitle = title != null && title.length() > 0 ? title : audioItem.title;
						Audio249583.this.trackInfoArtist = artist;
						Audio249583.this.trackInfoAlbum = album;
						Audio249583.this.trackInfoYear = year;
						Audio249583.this.trackInfoShoutcast = "";
						Audio249583.this.trackInfoDescription = audioItem.description;
						Audio249583.this.trackInfoScrollY = 0;
						Audio249583.this.showingTrackInfo = true;
						Audio249583.this.showDialog(2);
					}
				};
				// Assets are opened from the app's assets; an IOException shows the dialog with
				// only the item's own title and description.
				if (audioItem.isAsset()) {
					AssetInfoTask assetTask = new AssetInfoTask(tagListener);
					this.infoTask = assetTask;
					try {
						String url = audioItem.uri;
						// After a recreate the playlist can still be loading; its folder is then the
						// playlist id, as the builders give it.
						String folder = this.playlist != null ? this.playlist.folder : "Audio249583/playlist_1";
						// Example: folder "Audio249583/playlist_1" and uri "a.mp3" give
						// "Audio249583/playlist_1/a.mp3"; a null or empty folder leaves the uri as
						// the path.
						String path = folder != null && !"".equals(folder) ? folder + "/" + url : url;
						assetTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(path)});
						return;
					}
					catch (IOException exception) {
						exception.printStackTrace();
						this.infoTask = null;
						this.pendingItem = null;
						if (this.handler != null) {
							this.handler.post(new Runnable(){

								@Override
								public final void run() {
									Audio249583.this.showTrackInfo(audioItem, null);
								}
							});
						}
						return;
					}
				}
				// Items that are neither live streams nor assets are read by StreamInfoTask from
				// their uri.
				StreamInfoTask remoteTask = new StreamInfoTask(tagListener);
				this.infoTask = remoteTask;
				remoteTask.execute(new String[]{audioItem.uri});
				return;
			}
			// With no pending item, such as after a cancelled fetch, the progress dialog is
			// removed after this prepare call returns.
			if (this.handler != null) {
				this.handler.post(new Runnable(){

					@Override
					public final void run() {
						Audio249583.this.removeDialog(3);
					}
				});
			}
		}
	}

	/**
	 * Checks the submenu entries matching the effective shuffle and repeat modes each time the
	 * menu opens.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu subMenu = shuffleItem.getSubMenu();
			if (subMenu != null) {
				MenuItem checkedItem = subMenu.findItem(this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu subMenu = repeatItem.getSubMenu();
			if (subMenu != null) {
				Playlist.RepeatMode repeatMode = this.getRepeatMode();
				int checkedId = R.id.repeat_mode_off;
				switch (repeatMode) {
					case ONE_TRACK: {
						checkedId = R.id.repeat_mode_single;
						break;
					}
					case ALL_TRACKS: {
						checkedId = R.id.repeat_mode_all;
						break;
					}
					default: {
						break;
					}
				}
				MenuItem checkedItem = subMenu.findItem(checkedId);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The request code is the menu group set in ensureStoragePermission; only a granted first
	 * result sets the sound. The pending request is cleared afterwards whatever the outcome,
	 * including for unrelated codes passed to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
			case 3: {
				if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) break;
				this.setRingtone(this.pendingPosition, RingtoneManager.TYPE_ALARM);
				break;
			}
			case 2: {
				if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) break;
				this.setRingtone(this.pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
				break;
			}
			case 1: {
				if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) break;
				this.setRingtone(this.pendingPosition, RingtoneManager.TYPE_RINGTONE);
			}
		}
		this.pendingType = -1;
		this.pendingPosition = -1;
	}

	/**
	 * Returning to a stopped screen with an expandable playlist rereads the manager's status:
	 * EXPANDED triggers a fresh expansion, SAVED reloads the saved file with the 24-hour limit.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (this.playlistExpandable) {
			AdHelper.refresh();
			PlaylistStatus playlistStatus = Audio249583_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				this.expandPlaylist();
				return;
			}
			if (playlistStatus == PlaylistStatus.SAVED) {
				this.loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * retainedInstance is set when the platform asks for state to carry across a configuration
	 * change.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		this.retainedInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Saves the track-info dialog content, the pending fetch item, title text and refresh flags
	 * under the keys onCreate reads. The scroll offset is read from the live view and written only
	 * while the dialog is showing; otherwise onCreate reads 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		if (this.pendingItem != null) {
			bundle.putParcelable("GettingTrackInfo", this.pendingItem);
		}
		bundle.putString("LastBad7Html", this.lastBadHtml);
		bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		if (this.showingTrackInfo && this.trackInfoView != null) {
			View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				this.trackInfoScrollY = scrollView.getScrollY();
				bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		bundle.putString("TrackInfoTitle", this.trackInfoTitle);
		bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
		bundle.putString("TrackInfoArtist", this.trackInfoArtist);
		bundle.putString("TrackInfoYear", this.trackInfoYear);
		bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", this.trackInfoDescription);
		bundle.putBoolean("StartProgressWhenActionReady", this.progressRunning);
		bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
		bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		bundle.putString("StatusText", this.statusText);
	}

	/**
	 * Binds to AudioService once, guarded by bindRequested because the connection arrives
	 * asynchronously, binds to AudioCacheService, and registers the three local receivers.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// The player type preference is reread on every start.
		this.playerType = PodcastPreferences.getPlayerType(this);
		if (!this.serviceBound && !this.bindRequested) {
			this.bindRequested = true;
			Intent intent = new Intent("com.example.disco.remix.mp3.terbaru.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYER_TYPE", 0);
			// BIND_AUTO_CREATE creates the service if it is not running.
			this.bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (!this.cacheBound) {
			this.bindService(new Intent("com.example.disco.remix.mp3.terbaru.AudioCache.action.START", null, this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
		}
		IntentFilter intentFilter = null;
		// Each receiver is registered only when its field is null; onStop unregisters and clears
		// them, so every start registers a fresh set.
		if (this.audioServiceReceiver == null) {
			intentFilter = new IntentFilter("com.example.disco.remix.mp3.terbaru.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.example.disco.remix.mp3.terbaru.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.example.disco.remix.mp3.terbaru.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.example.disco.remix.mp3.terbaru.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.example.disco.remix.mp3.terbaru.broadcast.ERROR");
			intentFilter.addCategory("android.intent.category.DEFAULT");
			this.audioServiceReceiver = new AudioServiceReceiver();
			if (this.audioServiceReceiver != null) {
				this.broadcastManager.registerReceiver(this.audioServiceReceiver, intentFilter);
			}
		}
		if (this.ringtoneReceiver == null) {
			intentFilter = new IntentFilter("com.example.disco.remix.mp3.terbaru.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.example.disco.remix.mp3.terbaru.SetRingtoneService.ERROR");
			intentFilter.addCategory("android.intent.category.DEFAULT");
			this.ringtoneReceiver = new SetRingtoneReceiver();
			if (this.ringtoneReceiver != null) {
				this.broadcastManager.registerReceiver(this.ringtoneReceiver, intentFilter);
			}
		}
		if (this.playlistReceiver == null) {
			intentFilter = new IntentFilter("com.example.disco.remix.mp3.terbaru.Audio249583.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.example.disco.remix.mp3.terbaru.Audio249583.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.example.disco.remix.mp3.terbaru.Audio249583.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.example.disco.remix.mp3.terbaru.Audio249583.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.example.disco.remix.mp3.terbaru.Audio249583.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory("android.intent.category.DEFAULT");
			this.playlistReceiver = new PlaylistManagerReceiver();
			if (this.playlistReceiver != null) {
				this.broadcastManager.registerReceiver(this.playlistReceiver, intentFilter);
			}
		}
		// Brings the controls up to date with whatever service is known now; the connection
		// callback refreshes again once it binds.
		this.refreshPlayerState();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, stops the
	 * cache sync, unbinds both services, unregisters the receivers and drops cached views so the
	 * next start looks them up again.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (this.playlistExpandable && !Audio249583_PlaylistManager.isSavingOrExpanding(this)) {
			this.savePlaylist();
		}
		if (this.cacheTask != null) {
			this.cacheTask.cancel(true);
			this.cacheTask = null;
		}
		// bindRequested covers a bind whose connection has not arrived, which still has to be
		// unbound.
		if (this.serviceBound || this.bindRequested) {
			this.unbindService(this.playerConnection);
			this.serviceBound = false;
			this.bindRequested = false;
		}
		if (this.cacheBound) {
			this.unbindService(this.cacheConnection);
			this.cacheBound = false;
		}
		if (this.audioServiceReceiver != null) {
			this.broadcastManager.unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		if (this.ringtoneReceiver != null) {
			this.broadcastManager.unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}
		if (this.playlistReceiver != null) {
			this.broadcastManager.unregisterReceiver(this.playlistReceiver);
			this.playlistReceiver = null;
		}
		this.titleView = null;
		this.seekBar = null;
		this.stopRefreshAnimation();
	}

	/**
	 * A toolbar colour of -1 leaves the controls background alone; the accent, which may itself be
	 * -1, goes to applyTheme.
	 */
	@Override
	protected void onToolbarSwatchReady(int toolbarColor, int accentColor) {
		if (toolbarColor != -1) {
			this.toolbarColor = toolbarColor;
			LinearLayout linearLayout = (LinearLayout)this.findViewById(R.id.music_controls);
			if (linearLayout != null) {
				linearLayout.setBackgroundColor(this.toolbarColor);
			}
		}
		this.applyTheme(accentColor);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected void setContentView() {
		this.setContentView(R.layout.audio_main);
	}

	/**
	 * Receives SetRingtoneService results; both the success and the error action are accepted
	 * without further handling.
	 */
	public class SetRingtoneReceiver
	extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.example.disco.remix.mp3.terbaru.SetRingtoneService.RINGTONE_SET".equals(action)) {
				return;
			}
			if ("com.example.disco.remix.mp3.terbaru.SetRingtoneService.ERROR".equals(action)) {
				return;
			}
		}
	}

	/**
	 * Applies the outcome of manager work. For PLAYLIST_LOADED and PLAYLIST_EXPANDED the manager's
	 * current playlist replaces the screen's, takes the stored modes, inherits the service's
	 * position through mergePlaylistState and is shown; PLAYLIST_NOT_LOADED falls back to
	 * expanding from resources, and an expansion error stops the refresh animation.
	 */
	public class PlaylistManagerReceiver
	extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.example.disco.remix.mp3.terbaru.Audio249583.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				boolean updateService = true;
				// Decided before the playlist field is replaced: the service is updated only when
				// it is connected and holds either no playlist or the same playlist as the old
				// one.
				if (Audio249583.this.audioService == null || Audio249583.this.audioService.getPlaylist() != null && !Audio249583.this.audioService.getPlaylist().isSamePlaylist(Audio249583.this.playlist)) {
					updateService = false;
				}
				Playlist.RepeatMode repeatMode = Audio249583.this.getRepeatMode();
				Playlist.ShuffleMode shuffleMode = Audio249583.this.getShuffleMode();
				Playlist loadedPlaylist = Audio249583_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					Audio249583.this.playlist = loadedPlaylist;
					// The stored modes override whatever the loaded playlist carried.
					Audio249583.this.playlist.repeatMode = repeatMode;
					Audio249583.this.playlist.shuffleMode = shuffleMode;
					Audio249583.this.mergePlaylistState(Audio249583.this.playlist);
					Audio249583.this.setupList();
					Audio249583.this.updateShuffleIndicator(Audio249583.this.getShuffleMode());
					Audio249583.this.updateRepeatIndicator(Audio249583.this.getRepeatMode());
					// The loaded playlist is written back through the manager; the expanded branch
					// below skips this because the expand request already asked the manager to
					// save.
					Audio249583.this.savePlaylist();
					if (updateService) {
						Audio249583.this.audioService.setPlaylist(Audio249583.this.playlist);
						Audio249583.this.audioService.startPosition = 0;
					}
					Audio249583.this.refreshPlayerState();
					if (Audio249583.this.audioService != null && Audio249583.this.isPlaylistActive() && Audio249583.this.audioService.getState() == AudioService.PlaybackState.Paused && Audio249583.this.blinkTimer != null) {
						Audio249583.this.blinkTimer.start();
					}
				}
				return;
			}
			if ("com.example.disco.remix.mp3.terbaru.Audio249583.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				Audio249583.this.expandPlaylist();
				return;
			}
			if ("com.example.disco.remix.mp3.terbaru.Audio249583.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean updateService = true;
				if (Audio249583.this.audioService == null || Audio249583.this.audioService.getPlaylist() != null && !Audio249583.this.audioService.getPlaylist().isSamePlaylist(Audio249583.this.playlist)) {
					updateService = false;
				}
				Playlist.RepeatMode repeatMode = Audio249583.this.getRepeatMode();
				Playlist.ShuffleMode shuffleMode = Audio249583.this.getShuffleMode();
				Playlist expandedPlaylist = Audio249583_PlaylistManager.getCurrentPlaylist();
				if (expandedPlaylist != null) {
					Audio249583.this.playlist = expandedPlaylist;
					Audio249583.this.playlist.repeatMode = repeatMode;
					Audio249583.this.playlist.shuffleMode = shuffleMode;
					Audio249583.this.mergePlaylistState(Audio249583.this.playlist);
					Audio249583.this.setupList();
					Audio249583.this.updateShuffleIndicator(Audio249583.this.getShuffleMode());
					Audio249583.this.updateRepeatIndicator(Audio249583.this.getRepeatMode());
					if (updateService) {
						Audio249583.this.audioService.setPlaylist(Audio249583.this.playlist);
						Audio249583.this.audioService.startPosition = 0;
					}
				}
				// Stopped whether or not a playlist was obtained.
				Audio249583.this.stopRefreshAnimation();
				return;
			}
			if ("com.example.disco.remix.mp3.terbaru.Audio249583.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				return;
			}
			if ("com.example.disco.remix.mp3.terbaru.Audio249583.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.STATUS");
				if (status != null) {
					// valueOf throws IllegalArgumentException for an unknown status name; only
					// ERROR_EXPANDING is acted on.
					switch (PlaylistStatus.valueOf(status)) {
						case ERROR_EXPANDING: {
							Audio249583.this.stopRefreshAnimation();
							return;
						}
						default: {
							return;
						}
					}
				}
			}
		}
	}

	public class AudioCacheServiceReceiver
	extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Turns AudioService broadcasts into UI updates; every broadcast is ignored unless the service
	 * is playing from this screen's playlist.
	 */
	public class AudioServiceReceiver
	extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!Audio249583.this.isPlaylistActive()) {
				return;
			}
			if ("com.example.disco.remix.mp3.terbaru.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.example.disco.remix.mp3.terbaru.extra.STATE");
				intent.getIntExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYER_TYPE", 0);
				// A null or unknown state name makes valueOf throw.
				switch (AudioService.PlaybackState.valueOf(state)) {
					// Preparing shows the new title, switches to the pause button and zeroes the
					// position.
					case Preparing: {
						if (Audio249583.this.audioService != null) {
							Audio249583.this.setTrackTitle(Audio249583.this.audioService.getNowPlayingText());
						}
						Audio249583.this.updatePlayPauseButtons(true);
						Audio249583.this.stopBlinking();
						if (Audio249583.this.seekBar != null) {
							Audio249583.this.seekBar.setProgress(0);
						}
						Audio249583.this.setCurrentTime("0:00");
						break;
					}
					// Stopped resets the seek bar and clears the title unless it already shows
					// no_track.
					case Stopped: {
						Audio249583.this.resetSeekBar();
						Audio249583.this.updatePlayPauseButtons(false);
						Audio249583.this.stopBlinking();
						if (Audio249583.this.statusText != null && !Audio249583.this.statusText.equals(Audio249583.this.getString(R.string.no_track))) {
							Audio249583.this.setTrackTitle("");
						}
						break;
					}
					// Playing redoes the full refresh, which also restarts the progress updater.
					case Playing: {
						Audio249583.this.refreshPlayerState();
						Audio249583.this.updatePlayPauseButtons(true);
						Audio249583.this.stopBlinking();
						break;
					}
					case Paused: {
						Audio249583.this.updatePlayPauseButtons(false);
						if (Audio249583.this.blinkTimer != null) {
							Audio249583.this.blinkTimer.start();
						}
						break;
					}
					default: {
						break;
					}
				}
				// Each state change redraws the list.
				RecyclerView.Adapter adapter = Audio249583.this.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				return;
			}
			if ("com.example.disco.remix.mp3.terbaru.broadcast.POSITION_CHANGED".equals(action)) {
				if (Audio249583.this.seekBar != null) {
					int position = intent.getIntExtra("com.example.disco.remix.mp3.terbaru.extra.SEEK_POSITION", 0);
					Audio249583.this.seekBar.setProgress(position);
					Audio249583.this.setCurrentTime(TimeFormat.format(position));
				}
				return;
			}
			if ("com.example.disco.remix.mp3.terbaru.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.example.disco.remix.mp3.terbaru.extra.NOW_PLAYING_TEXT");
				if (text != null && text.length() != 0) {
					// While stopped, a new text is blanked if the title shows anything other than
					// no_track; an empty or missing text shows no_track.
					if (Audio249583.this.audioService != null && Audio249583.this.audioService.getState() == AudioService.PlaybackState.Stopped && Audio249583.this.statusText != null && !Audio249583.this.statusText.equals(Audio249583.this.getString(R.string.no_track))) {
						text = "";
					}
				} else {
					text = Audio249583.this.getString(R.string.no_track);
				}
				Audio249583.this.setTrackTitle(text);
				return;
			}
			if ("com.example.disco.remix.mp3.terbaru.broadcast.TRACK_CHANGED".equals(action)) {
				return;
			}
			if ("com.example.disco.remix.mp3.terbaru.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.example.disco.remix.mp3.terbaru.extra.ERROR_MESSAGE");
				if (message != null) {
					Audio249583.this.setTrackTitle(message);
				}
			}
		}
	}

	/**
	 * Reconciles the cache entry of each playlist item with network and playback state in the
	 * background and returns whether anything changed, so onPostExecute can redraw the list. The
	 * loop stops early once cancelled, as onStop does.
	 */
	final class CacheSyncTask
	extends AsyncTask {
		Audio249583 activity;

		/**
		 * With wifi off or the cached file missing, a flagged entry loses its flag and a
		 * downloaded one drops to NONE; with wifi and the file present, downloaded entries are
		 * flagged. When the service is known, queued remote non-stream items are queued again
		 * while online, and the current item of the active playlist gets STREAMING, PLAYING or
		 * PAUSED.
		 */
		@Override
		protected final Object doInBackground(Object[] params) {
			Playlist playlist = this.activity.playlist;
			boolean changed = false;
			if (playlist != null && this.activity.cacheService != null) {
				boolean wifi = NetworkUtils.isWifiConnected();
				boolean online = NetworkUtils.isAvailable();
				if (this.activity.audioService != null) {
					boolean active = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
					// When another playlist is active, an empty item is used for the comparison.
					AudioItem currentItem = active ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
					int count = this.activity.playlist.size();
					for (int i = 0; i < count && !this.isCancelled(); i++) {
						AudioItem audioItem = this.activity.playlist.getItem(i);
						if (audioItem != null) {
							String url = audioItem.uri;
							boolean isCurrent = audioItem.matches(currentItem);
							if (this.activity.cacheService.isInCache(url)) {
								CacheItem cacheItem = this.activity.cacheService.getItem(url);
								if (cacheItem.flagged) {
									// Example: a flagged entry with wifi connected and its file
									// present is left alone; on mobile data its flag is cleared.
									if (!(wifi && this.activity.isCachedFileAvailable(cacheItem.fileName))) {
										this.activity.cacheService.setItemFlag(url, false);
										changed = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									if (wifi && this.activity.isCachedFileAvailable(cacheItem.fileName)) {
										this.activity.cacheService.setItemFlag(url, true);
									} else {
										this.activity.cacheService.setItemStatus(url, CacheItem.CacheState.NONE);
									}
									changed = true;
								}
								CacheItem.CacheState state = cacheItem.state;
								if (online && state == CacheItem.CacheState.QUEUED) {
									if (audioItem.isRemote() && !audioItem.type.isLiveStream()) {
										this.activity.cacheService.queueDownload(audioItem.uri);
									}
								} else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!active || !isCurrent)) {
									this.activity.cacheService.setItemStatus(url, CacheItem.CacheState.STOPPED);
									changed = true;
								}
							}
							if (active && isCurrent) {
								CacheItem.CacheState status;
								if (this.activity.audioService.isPlaying()) {
									if (this.activity.audioService.isStreaming()) {
										status = CacheItem.CacheState.STREAMING;
									} else {
										status = CacheItem.CacheState.PLAYING;
									}
								} else {
									// A current item that is neither playing nor paused keeps
									// whatever status it had.
									if (!this.activity.audioService.isPaused()) {
										continue;
									}
									status = CacheItem.CacheState.PAUSED;
								}
								this.activity.cacheService.setItemStatus(url, status);
								changed = true;
							}
						}
					}
				} else {
					int count = this.activity.playlist.size();
					for (int i = 0; i < count && !this.isCancelled(); i++) {
						AudioItem audioItem = this.activity.playlist.getItem(i);
						if (audioItem != null) {
							String url = audioItem.uri;
							if (this.activity.cacheService.isInCache(url)) {
								CacheItem cacheItem = this.activity.cacheService.getItem(url);
								if (cacheItem.flagged) {
									// Without a service only the flag and downloaded-state
									// reconciliation runs.
									if (wifi && this.activity.isCachedFileAvailable(cacheItem.fileName)) {
										continue;
									}
									this.activity.cacheService.setItemFlag(url, false);
								} else {
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
										continue;
									}
									if (wifi && this.activity.isCachedFileAvailable(cacheItem.fileName)) {
										this.activity.cacheService.setItemFlag(url, true);
									} else {
										this.activity.cacheService.setItemStatus(url, CacheItem.CacheState.NONE);
									}
								}
								changed = true;
							}
						}
					}
				}
			}
			return changed;
		}

		@Override
		protected final void onCancelled() {
		}

		/**
		 * The result is the Boolean from doInBackground; a cancelled task, or one whose activity
		 * has no recycler, redraws nothing.
		 */
		@Override
		protected final void onPostExecute(Object result) {
			Boolean changed = (Boolean)result;
			if (!this.isCancelled() && changed && this.activity.recyclerView != null) {
				RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

}
