/*
 * Runs as a background IntentService that loads, expands and saves one shared playlist on a single
 * worker thread, handling one queued intent at a time. Each step records a PlaylistStatus both in
 * a field and in private SharedPreferences, so other components can poll it through readStatus and
 * the is... helpers. Outcomes go out as local broadcasts whose extras carry the status, filename
 * and playlist id. A successful load or expansion replaces the static currentPlaylist, which later
 * expand and save intents read, so an expand needs a playlist loaded or set first.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio249587_PlaylistManager extends IntentService {

	/**
	 * Action and broadcast strings are this prefix plus a suffix, so receivers must match the full
	 * concatenated string.
	 */
	private static final String ACTION_PREFIX = "com.example.disco.remix.mp3.terbaru.Audio249587"
			+ ".PlaylistManager.";

	// extras use a prefix of their own, without the "Audio249587" part
	private static final String EXTRA_PREFIX = "com.example.disco.remix.mp3.terbaru.PlaylistManager.";

	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

	private static final String PLAYLIST_LOADED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";

	private static final String PLAYLIST_NOT_LOADED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

	private static final String PLAYLIST_EXPANDED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

	private static final String PLAYLIST_SAVED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

	private static final String PLAYLIST_ERROR_BROADCAST = ACTION_PREFIX + "broadcast.ERROR";

	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";

	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";

	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";

	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

	private static final String PREFS_NAME = "com.example.disco.remix.mp3.terbaru.Audio249587.PlaylistManager";

	private static final String KEY_STATUS = "STATUS";
	
	// default maximum age of a playlist is 24 hours
	private static final long MAX_AGE_MILLISECS_DEFAULT = (24 * 60 * 60 * 1000);

	/**
	 * Lets other classes build matching action strings; extra keys use EXTRA_PREFIX, which cannot
	 * be derived from this value.
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Volatile because onStartCommand and onDestroy read these on the main thread while
	 * onHandleIntent replaces them on the worker thread. Each load or save installs a new loader
	 * and each expand a new builder; nothing clears them, so a cancel reaches the most recent one.
	 */
	private volatile Playlist.PlaylistLoader loader;

	private volatile Playlist.PlaylistBuilder expander;


	private LocalBroadcastManager broadcastManager;

	/**
	 * In-memory copy of the last status set; sendError and the not-loaded broadcast report it, and
	 * the cancel paths test it for SAVING.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	// a maximum age of 0 means the loaded playlist never counts as stale
	static Intent newLoadIntent(Context context, String filename) {

		// Builds an explicit intent for this service; pass it to startService to queue a load.
		Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audio249587_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, filename);
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return loadIntent;
	}

	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {

		// UNKNOWN is returned until some status has been stored; setStatus stores enum names,
		// which valueOf maps back.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null && prefs.contains(KEY_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * EXPANDING makes both isLoading and isSaving true, since an expand builds a new playlist and
	 * may then save it.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper contextWrapper) {
		
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Static, so the last loaded or expanded playlist outlives each instance of the service, which
	 * stops itself when its queue empties.
	 */
	private static Playlist currentPlaylist;
	
	static Playlist getCurrentPlaylist() {
		
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		
		currentPlaylist = playlist;
	}
	
	/**
	 * Set only by a CANCEL intent and checked by the LOAD and EXPAND branches; nothing in this
	 * class clears it.
	 */
	private volatile boolean cancelled;


	public Audio249587_PlaylistManager() {
		// The name passed to the superclass names the IntentService worker thread.
		super(Audio249587_PlaylistManager.class.getSimpleName());
	}

	
	private void setStatus(final PlaylistStatus status) {
		
		this.status = status;
		// The field and the stored preference are updated together, so in-process checks and
		// readStatus agree.
		saveStatus(KEY_STATUS, status);
	}

	private void saveStatus(String prefKey, final PlaylistStatus status) {

		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(prefKey, status.name());
				// commit is synchronous, so the status is stored before the next step on the
				// worker thread runs.
				prefsEditor.commit();
			}
		}
	}
	
	/**
	 * Returns null when the load is cancelled, fails, finds the file stale or missing, or hits an
	 * I/O error. On cancel the status is left as it was; a failed read is ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader == null) {
			return playlist;
		}
		try {
			// Taken before the load so the age is measured from when loading began, not after the
			// file was read.
			final long systemMillisecsAtStart = System.currentTimeMillis();
			loader.load(this, filename);
			if (loader.isCancelled() || loader.hasFailed()) {
				if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return playlist;
			}
			long playlistAgeMillisecs = systemMillisecsAtStart - loader.timestamp; // uses system milliseconds 
			// Example: with the 86,400,000 ms default and an age of 90,000,000 ms the playlist is
			// STALE; a negative age, a timestamp after the start time, is stale too. A max age of
			// 0 skips this test entirely.
			if (maxAgeMillisecs > 0 && (playlistAgeMillisecs < 0 || playlistAgeMillisecs > maxAgeMillisecs)) {
				setStatus(PlaylistStatus.STALE);
			} else {
				playlist = loader.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				// AudioService is told about the playlist before onHandleIntent sends the loaded
				// broadcast.
				AudioService.onPlaylistLoaded(playlist);
			}
		} catch (FileNotFoundException exp) {
			// FileNotFoundException is an IOException, so its catch must come first to yield
			// NOT_FOUND rather than ERROR_LOADING.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException exp) {
			exp.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	private void sendPlaylistSaved(String filename) {
		
		Intent savedBroadcastIntent = new Intent();
		savedBroadcastIntent.setAction(PLAYLIST_SAVED_BROADCAST);
		savedBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		savedBroadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(savedBroadcastIntent);
	}

	/**
	 * The status extra comes from the field, so callers set the failure status before calling;
	 * null filename or id extras are left out.
	 */
	private void sendError(String filename, String playlistId) {
		
		Intent errorBroadcastIntent = new Intent();
		errorBroadcastIntent.setAction(PLAYLIST_ERROR_BROADCAST);
		errorBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorBroadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			errorBroadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			errorBroadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(errorBroadcastIntent);
	}

	private void savePlaylist(Playlist playlist, String filename) {

		// A null playlist, as when SAVE arrives with no current playlist, or a null or empty
		// filename ends as ERROR_SAVING without touching the loader.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendError(filename, null);
			return;
		}
		// While the status is SAVING, onStartCommand and onDestroy leave the loader running.
		setStatus(PlaylistStatus.SAVING);

		// A new loader wrapping the playlist replaces the field, so the save writes from it rather
		// than from an earlier load.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
		try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			sendPlaylistSaved(filename);
		} catch (IOException exp) {
			exp.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendError(filename, null);
		}
	}

	@Override
	public void onCreate() {

		super.onCreate();
		// Created here, before any intent is handled, because every broadcast helper relies on it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent == null) {
			return;
		}
		
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			// LOADING is set before the filename check, so a missing name passes through LOADING
			// and then ERROR_LOADING.
			setStatus(PlaylistStatus.LOADING);

			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// An absent extra gives the 24-hour default; newLoadIntent always puts 0, which
			// disables the age check.
			long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_MILLISECS_DEFAULT);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				sendError(filename, null);
				return;
			}
			Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
			// A cancel overrides the result: even a playlist that loaded is dropped and reported
			// as an error with CANCELLED_LOADING.
			if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				sendError(filename, null);
				return;				
			}
			// The not-loaded broadcast carries whatever loadPlaylist set, such as STALE, NOT_FOUND
			// or ERROR_LOADING.
			if (playlist == null) {
				final Intent notLoadedBroadcastIntent = new Intent();
				notLoadedBroadcastIntent.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
				notLoadedBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				notLoadedBroadcastIntent.putExtra(EXTRA_STATUS, status.name());
				notLoadedBroadcastIntent.putExtra(EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(notLoadedBroadcastIntent);
			} else if (playlist != null) {
				final Intent playlistBroadcastIntent = new Intent();
				playlistBroadcastIntent.setAction(PLAYLIST_LOADED_BROADCAST);
				playlistBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// Replaced before broadcasting, so receivers calling getCurrentPlaylist see the
				// new playlist.
				currentPlaylist = playlist;
				playlistBroadcastIntent.putExtra(EXTRA_FILENAME, filename);
				playlistBroadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
				broadcastManager.sendBroadcast(playlistBroadcastIntent);
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);

			// Retrieve the arrays of files, titles, descriptions and track types from
			// the application's resources.

			Playlist playlist = null;
			// Expansion starts from the current playlist; with none, it fails at once with
			// ERROR_EXPANDING and no ids in the error.
			final Playlist previousPlaylist = currentPlaylist;
			if (previousPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				sendError(null, null);
				return;
			}
			final String previousPlaylistId = previousPlaylist.id;
			
			// Missing resource id extras default to 0.
			final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// A null filename still makes doSave true when the flag is set, as !"".equals(null) is
			// true; savePlaylist then rejects it with ERROR_SAVING.
			final boolean doSave = !"".equals(filename)
					&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				sendError(null, previousPlaylistId);
				return;
			} else {
				final Resources resources = getResources();
				if (resources != null) {
					// The expanded playlist keeps the previous id and name, and the next lines
					// carry over its other metadata.
					expander = new Playlist.PlaylistBuilder(previousPlaylist.id, previousPlaylist.name);
					if (expander != null) {
						final String[] files = resources.getStringArray(filesResId);
						final String[] titles = resources.getStringArray(titlesResId);
						final String[] descriptions = resources.getStringArray(descriptionsResId);
						final String[] trackTypes = resources.getStringArray(trackTypesResId);

						expander.description = previousPlaylist.description;
						expander.author = previousPlaylist.author;
						expander.genre = previousPlaylist.genre;
						expander.language = previousPlaylist.language;
						expander.ownerClassName = previousPlaylist.ownerClassName;

						// The four resource arrays go to addTracks in the order files, titles,
						// descriptions, track types.
						playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
					}
				}
			}
			// Checked after the build, so a cancel during expansion discards the result and
			// reports the previous playlist id.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				sendError(null, previousPlaylistId);
				return;
			}
			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				sendError(null, previousPlaylistId);
			} else if (playlist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService receives the expanded playlist, before currentPlaylist is replaced.
				AudioService.onPlaylistExpanded(playlist);
				if (playlist != null) {
					final Intent playlistBroadcastIntent = new Intent();
					playlistBroadcastIntent.setAction(PLAYLIST_EXPANDED_BROADCAST);
					playlistBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					currentPlaylist = playlist;
					playlistBroadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(playlistBroadcastIntent);
				}
				// Saving follows the broadcast, so the status moves from EXPANDED to SAVING and
				// then to SAVED or ERROR_SAVING.
				if (doSave) {
					savePlaylist(playlist, filename);
				}
			}
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);

			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Saves whatever is current at the time the intent is handled, including a
			// just-expanded playlist.
			savePlaylist(currentPlaylist, filename);
		} else if (ACTION_CANCEL.equals(action)) {
			// cancelling is handled in onStartCommand
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Runs on the main thread, so it can reach work already in progress on the worker
				// thread; queued intents would not see it in time.
				cancelled = true;
				// A save in progress is left to finish, as in onDestroy.
				if (loader != null && status != PlaylistStatus.SAVING) {
					loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stopping the service also runs onDestroy, which cancels any work that is still
				// running or pending.
				stopSelf();	
			}
		}
		// The superclass still queues this intent, and onHandleIntent ignores CANCEL.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {

		// Only work that is running or pending is cancelled, and a loader is spared while a save
		// is in progress.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null
					&& (loader.isRunning() || loader.isPending())) {
				loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCELLED;
			}
		}
		if (expander != null
				&& (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}
}
