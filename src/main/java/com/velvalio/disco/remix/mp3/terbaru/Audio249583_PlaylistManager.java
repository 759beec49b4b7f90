/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through in-app local broadcasts. Each step records a PlaylistStatus in
 * a volatile field and in shared preferences. The static isExpanding-style checks read that stored
 * status from any component, and error broadcasts carry it. The last loaded or expanded playlist
 * is kept in a static field, which EXPAND extends from string-array resources and SAVE writes out.
 * A CANCEL intent is acted on in onStartCommand on the main thread, flagging the running loader or
 * builder so that the busy worker notices.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import static com.velvalio.disco.remix.mp3.terbaru.PlaylistStatus.*;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio249583_PlaylistManager extends IntentService {
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Written by the worker thread and read by onStartCommand and onDestroy on the main thread,
	 * hence volatile; it is also what broadcasts put in STATUS_EXTRA.
	 */
	private volatile PlaylistStatus status = UNKNOWN;
	/**
	 * Set by a CANCEL intent and checked by the worker after loading and before expanding.
	 */
	private volatile boolean cancelled;
	/**
	 * Replaced by each load and save, so onDestroy and a cancel reach whichever loader is current
	 * through this field.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder expander;

	/**
	 * Static, so it outlives the service instance; it is what EXPAND extends and SAVE writes.
	 */
	private static Playlist currentPlaylist;

	private static final String ACTION_PREFIX = 
			"com.example.disco.remix.mp3.terbaru.Audio249583.PlaylistManager.";
	/**
	 * The prefix without its trailing dot, used as the shared-preferences file name for the
	 * status.
	 */
	private static final String PREFS_NAME = ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1);
	private static final String STATUS_PREF = "STATUS";

	private static final String FILES_RES_ID_EXTRA = 
			"com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.FILES_RES_ID";
	private static final String TITLES_RES_ID_EXTRA = 
			"com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.TITLES_RES_ID";
	private static final String DESCRIPTIONS_RES_ID_EXTRA = 
			"com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String TRACK_TYPES_RES_ID_EXTRA = 
			"com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String FILENAME_EXTRA = 
			"com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.FILENAME";
	private static final String PLAYLIST_ID_EXTRA = 
			"com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.PLAYLIST_ID";
	private static final String STATUS_EXTRA = 
			"com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.STATUS";
	private static final String MAX_AGE_MILLISECS_EXTRA = 
			"com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String SAVE_AFTER_EXPANDING_EXTRA = 
			"com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String FILE_LOADED_BROADCAST = 
			ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String FILE_NOT_LOADED_BROADCAST = 
			ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_EXPANDED_BROADCAST = 
			ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String PLAYLIST_SAVED_BROADCAST = 
			ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String ERROR_BROADCAST = 
			ACTION_PREFIX + "broadcast.ERROR";

	private static final String LOAD_ACTION = ACTION_PREFIX + "action.LOAD";
	private static final String SAVE_ACTION = ACTION_PREFIX + "action.SAVE";
	private static final String CANCEL_ACTION = ACTION_PREFIX + "action.CANCEL";
	private static final String EXPAND_ACTION = ACTION_PREFIX + "action.EXPAND";

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	public Audio249583_PlaylistManager() {
		super("Audio249583_PlaylistManager");
	}

	// Load request without a maximum age, so any saved playlist is accepted
	static Intent newLoadIntent(Context context, String filename) {
		Intent intent = new Intent(LOAD_ACTION, null, context, Audio249583_PlaylistManager.class);
		intent.putExtra(FILENAME_EXTRA, filename);
		intent.putExtra(MAX_AGE_MILLISECS_EXTRA, 0L);
		return intent;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Broadcasts go through the app-local manager, so only receivers registered in this
		// process get them.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A save in progress is left to finish, while a pending or running load is marked
		// cancelled when the service goes away.
		if (
				status != SAVING
				&& loader != null
				&& (loader.isRunning() || loader.isPending())
				) {
			loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCELLED;
		}
		if (
				expander != null
				&& (expander.isRunning() || expander.isPending())
				) {
			// The builder's cancel is checked by the worker after addTracks, which then reports
			// CANCELLED_EXPANDING.
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (LOAD_ACTION.equals(action)) {
				// LOADING is stored first so that isLoadingOrExpanding reports true while the file
				// is read.
				updateStatus(LOADING);
				final String filename = intent.getStringExtra(FILENAME_EXTRA);
				// By default a playlist older than one day is not loaded
				final long maxAgeMillis = intent.getLongExtra(MAX_AGE_MILLISECS_EXTRA, 24*60*60*1000);
				// A null or empty name is rejected before any file access, and ERROR_LOADING goes
				// out in the error broadcast.
				if (filename == null || "".equals(filename)) {
					updateStatus(ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				// Null means not loaded, and loadPlaylist has already stored the reason as the
				// status. The exception is a plain cancellation, where the status is still
				// LOADING.
				Playlist playlist = loadPlaylist(filename, maxAgeMillis);
				// A cancel, whether from the flag or from a loader or builder marked cancelled,
				// overrides the result even if a playlist was read.
				if (
						! cancelled
						&& (loader == null || ! loader.isCancelled())
						&& (expander == null || ! expander.isCancelled())
						) {
					if (playlist != null) {
						broadcastPlaylistLoaded(playlist, filename);
					} else {
						broadcastPlaylistNotLoaded(filename);
					}
				} else {
					updateStatus(CANCELLED_LOADING);
					broadcastError(filename, null);
				}
			} else if (EXPAND_ACTION.equals(action)) {
				updateStatus(EXPANDING);
				Playlist playlist = null;
				String expandedPlaylistId = null;
				String filename = null;
				Resources resources = null;
				int filesResId = 0;
				int titlesResId = 0;
				int descriptionsResId = 0;
				int trackTypesResId = 0;
				boolean saveAfterExpanding = false;

				// The static is read once, so a concurrent replacement cannot change which
				// playlist is extended midway.
				Playlist existingPlaylist = currentPlaylist;
				if (existingPlaylist != null) {
					expandedPlaylistId = existingPlaylist.id;
					
					// Missing extras default to resource id 0, for which Resources.getStringArray
					// throws NotFoundException.
					filesResId = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
					titlesResId = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
					descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
					trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);
					filename = intent.getStringExtra(FILENAME_EXTRA);
					// Sanity check filename and auto-save parameters before long loading :-
					saveAfterExpanding = 
							! "".equals(filename) 
							&& intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false);
					if (cancelled) {
						updateStatus(CANCELLED_EXPANDING);
						broadcastError(null, existingPlaylist.id);
						return;
					} else if (existingPlaylist != null) {
						resources = getResources();
						if (resources != null) {
							// The builder starts from the existing id and name and copies the
							// remaining fields, so the result keeps the playlist's identity and
							// adds the resource tracks.
							expander = new Playlist.PlaylistBuilder(existingPlaylist.id, existingPlaylist.name);
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								expander.description = existingPlaylist.description;
								expander.source = existingPlaylist.source;
								expander.category = existingPlaylist.category;
								expander.createdAt = existingPlaylist.createdAt;
								expander.ownerClassName = existingPlaylist.ownerClassName;
								playlist = 
										expander
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}
				} else {
					updateStatus(ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				// The builder can be cancelled from the main thread while addTracks runs, and a
				// built playlist is then discarded.
				if (expander != null && expander.isCancelled()) {
					updateStatus(CANCELLED_EXPANDING);
					broadcastError(null, existingPlaylist.id);
					return;
				}
				if (playlist != null) {
					updateStatus(EXPANDED);
					// AudioService gets the expanded playlist. The broadcast below replaces
					// currentPlaylist.
					AudioService.onPlaylistExpanded(playlist);

					broadcastPlaylistExpanded(playlist, expandedPlaylistId);
					
					// Saving comes after the expanded broadcast, so listeners already hold the new
					// playlist; the status then moves from EXPANDED to SAVING.
					if (saveAfterExpanding) {
						savePlaylist(playlist, filename);
					}
				} else {
					updateStatus(ERROR_EXPANDING);
					broadcastError(null, expandedPlaylistId);
				}
			} else if (SAVE_ACTION.equals(action)) {
				updateStatus(SAVING);
				// Saves whatever playlist is current; a null playlist or a null or empty filename
				// ends in ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(FILENAME_EXTRA));
			} else if (CANCEL_ACTION.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (CANCEL_ACTION.equals(action)) {
				// onStartCommand runs on the main thread while onHandleIntent may be busy on the
				// worker, so the flags set here reach the running job. The CANCEL intent itself is
				// still queued by super and does nothing when it is handled.
				cancelled = true;
				// A save in progress is left to finish, as in onDestroy.
				if (loader != null && status != SAVING) {
					loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf ends the service, and onDestroy then repeats the cancel marking for
				// anything still pending.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		// Reads the persisted status, so it works from any context without a service instance.
		return readStatus(context) == EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == LOADING || status == EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == SAVING || status == EXPANDING;
	}
	
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before reading, so the age compares the saved timestamp with
				// the start of the request.
				long fileTimeAtStartOfLoad = System.currentTimeMillis();
				loader.load(this, filename);
				// Returns null; a file that cannot be read as a playlist is ERROR_LOADING.
				if (loader.isCancelled() || loader.hasFailed()) {
					if (loader.hasFailed()) {
						updateStatus(ERROR_LOADING);
					}
					// loaded playlist is being discarded
					return playlist;
				}
				// Example: a start of 1,000,000 and a saved timestamp of 900,000 give an age of
				// 100,000 ms, which the one-day default of 86,400,000 accepts. A timestamp after
				// the start gives a negative age and counts as stale, and a maxAgeMillis of 0
				// skips the check.
				long ageMillis = fileTimeAtStartOfLoad - loader.timestamp;
				if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
					// loaded playlist is not up-to-date enough and is therefore being discarded
					updateStatus(STALE);
					return playlist;
				}
				// FRESH is stored and the audio service is told before the caller broadcasts, so
				// listeners that read the status see the final state.
				playlist = loader.getPlaylist(this);
				updateStatus(FRESH);
				AudioService.onPlaylistLoaded(playlist);
			} catch (FileNotFoundException e) {
				// A missing file becomes NOT_FOUND rather than an error, and the caller reports it
				// as not loaded.
				updateStatus(NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus(ERROR_LOADING);
			}
		}
		return playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// Input is rejected before touching disk, and the error broadcast carries the filename
		// when one was given.
		if (
				playlist == null
				|| filename == null
				|| "".equals(filename)
				) {
			updateStatus(ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		updateStatus(SAVING);
		// The loader field is reused for saving, and the SAVING status keeps cancel and onDestroy
		// from marking this loader cancelled.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
		try {
			loader.save(this, filename);
			updateStatus(SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			updateStatus(ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	private void updateStatus(PlaylistStatus newStatus) {
		status = newStatus;
		// commit writes synchronously, so the new status is stored once this returns.
		saveStatus(STATUS_PREF, newStatus);
	}
	
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (preferences != null) {
			if (preferences.contains(STATUS_PREF)) {
				// valueOf throws IllegalArgumentException for a string that names no constant;
				// saveStatus stores name(), which maps back.
				status = PlaylistStatus.valueOf(
						preferences.getString(
								STATUS_PREF, UNKNOWN.name()));
			}
		}
		return status;
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor prefsEditor = preferences.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(key, status.name());
				prefsEditor.commit();
			}
		}
	}

	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		Intent intent = new Intent();
		intent.setAction(FILE_LOADED_BROADCAST);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The playlist is stored before sending so receivers can fetch it through
		// getCurrentPlaylist, since only its id travels in the intent.
		currentPlaylist = playlist;
		intent.putExtra(FILENAME_EXTRA, filename);
		intent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(FILE_NOT_LOADED_BROADCAST);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the reason the playlist was not returned: STALE, NOT_FOUND or ERROR_LOADING.
		intent.putExtra(STATUS_EXTRA, status.name());
		intent.putExtra(FILENAME_EXTRA, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastError(String filename, String expandedPlaylistId) {
		Intent intent = new Intent();
		intent.setAction(ERROR_BROADCAST);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Callers set the status first, because it tells receivers which step failed or was
		// cancelled.
		intent.putExtra(STATUS_EXTRA, status.name());
		if (filename != null) {
			intent.putExtra(FILENAME_EXTRA, filename);
		}
		if (expandedPlaylistId != null) {
			intent.putExtra(PLAYLIST_ID_EXTRA, expandedPlaylistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_SAVED_BROADCAST);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(FILENAME_EXTRA, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(Playlist playlist, String expandedPlaylistId) {
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_EXPANDED_BROADCAST);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Replaced before sending, as with a load, so receivers see the expanded playlist.
		currentPlaylist = playlist;
		intent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}
}
