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

/**
 * An IntentService for loading, saving and expanding playlists asynchronously.
 * Results are reported through local broadcasts.
 *
 * For LOAD_PLAYLIST the intent carries the extras FILENAME and MAX_AGE_MILLISECS.
 *
 * For EXPAND_PLAYLIST the intent carries the extras FILES_RES_ID, TITLES_RES_ID,
 * DESCRIPTIONS_RES_ID and TRACK_TYPES_RES_ID (resource ids of string-arrays used for the
 * tracks of the expanded playlist), and optionally FILENAME and SAVE_AFTER_EXPANDING to
 * save the expanded playlist.
 *
 * For SAVE_PLAYLIST the intent carries the extra FILENAME.
 */
public class Audio249585_PlaylistManager extends IntentService {
	/** Defines string constants used in the application */
	public static class EXTRA {
		/** Intent extra value containing the filename of a playlist to load or save */
		public static final String FILENAME = "com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.FILENAME";
		/** Intent extra value containing the ID of a playlist to load or expand. */
		public static final String PLAYLIST_ID = "com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.PLAYLIST_ID";
		/** Intent extra value containing the playlist status */
		public static final String STATUS = "com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.STATUS";
		/**
		 * Intent extra value containing the maximum acceptable age, in milliseconds, of a
		 * playlist older than which the STALE status is set and the playlist
		 * is not loaded.
		 */
		public static final String MAX_AGE_MILLISECS = "com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.MAX_AGE_MILLISECS";
		/**
		 * Intent extra value containing the resource identifier (int) of an array of
		 * files for the tracks of a playlist
		 */
		public static final String FILES_RES_ID = "com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.FILES_RES_ID";
		/**
		 * Intent extra value containing the resource identifier (int) of an array of
		 * titles for the tracks of a playlist.
		 */
		public static final String TITLES_RES_ID = "com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.TITLES_RES_ID";
		/**
		 * Intent extra value containing the resource identifier (int) of an array of
		 * descriptions for the tracks of a playlist
		 */
		public static final String DESCRIPTIONS_RES_ID = "com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
		/**
		 * Intent extra value containing the resource identifier (int) of an array of
		 * type specifiers for the tracks of a playlist.
		 */
		public static final String TRACK_TYPES_RES_ID = "com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID";
		/**
		 * Boolean extra for EXPAND_PLAYLIST. When true, the expanded playlist is saved under
		 * FILENAME after the PLAYLIST_EXPANDED broadcast. If FILENAME is absent, the save is still
		 * attempted and ends in ERROR_SAVING.
		 */
		public static final String SAVE_AFTER_EXPANDING = "com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	}
	/**
	 * Actions of the local broadcasts this service sends. Every one also carries CATEGORY_DEFAULT.
	 */
	public static class BROADCAST {
		/** A playlist has been loaded sucessfully */
		public static final String PLAYLIST_LOADED = "com.velvalio.disco.remix.mp3.terbaru.Audio249585.PlaylistManager.broadcast.PLAYLIST_LOADED";
		/** A playlist has been saved to disc */
		public static final String PLAYLIST_SAVED = "com.velvalio.disco.remix.mp3.terbaru.Audio249585.PlaylistManager.broadcast.PLAYLIST_SAVED";
		/** A playlist has been expanded */
		public static final String PLAYLIST_EXPANDED = "com.velvalio.disco.remix.mp3.terbaru.Audio249585.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
		/** Loading, expanding or saving a playlist failed or was cancelled */
		public static final String ERROR = "com.velvalio.disco.remix.mp3.terbaru.Audio249585.PlaylistManager.broadcast.ERROR";
		/** A playlist could not be loaded.
		 * The STATUS and FILENAME intent extras contain the status and the requested file.
		 */
		public static final String PLAYLIST_NOT_LOADED = "com.velvalio.disco.remix.mp3.terbaru.Audio249585.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	}
	/** Defines the allowed actions to be specified in a PlaylistManager intent */
	public static class ACTION {
		/** Load a playlist */
		public static final String LOAD_PLAYLIST = Audio249585_PlaylistManager.getActionPrefix() + "action.LOAD";
		/** Expand a playlist */
		public static final String EXPAND_PLAYLIST = Audio249585_PlaylistManager.getActionPrefix() + "action.EXPAND";
		/** Save a playlist */
		public static final String SAVE_PLAYLIST = Audio249585_PlaylistManager.getActionPrefix() + "action.SAVE";
		/**
		 * Cancel loading or expanding a playlist.
		 */
		public static final String CANCEL_PLAYLIST = Audio249585_PlaylistManager.getActionPrefix() + "action.CANCEL";
	}

    public Audio249585_PlaylistManager() {
        // IntentService uses this name for its worker thread, which handles queued intents one at
        // a time.
        super("Audio249585_PlaylistManager");
    }
    /**
     * Generates an intent to load a playlist without an age limit
     * @param playlistFilename The name of the playlist file, including possible path
     */
    static Intent createLoadIntent(Context context, String playlistFilename) {
		// Names this service class explicitly, so the intent reaches it without intent-filter
		// matching.
		Intent intent = new Intent(ACTION.LOAD_PLAYLIST, null,
				context, Audio249585_PlaylistManager.class);
		intent.putExtra(EXTRA.FILENAME, playlistFilename);
		// 0 turns the age check off. An intent without this extra falls back to 86,400,000 ms (24
		// hours) in onHandleIntent.
		intent.putExtra(EXTRA.MAX_AGE_MILLISECS, 0L);
		return intent;
    }
	/** The playlist that was last loaded */
	private static Playlist currentPlaylist;
	/** The expander being used to expand the playlist */
	private volatile Playlist.PlaylistBuilder expander;
    /** The loader being used to load the playlist */
    private volatile Playlist.PlaylistLoader loader;
    /** Whether playlist processing has been cancelled */
    private volatile boolean cancelled;
    /** The current status of the service */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * The LocalBroadcastManager for
	 * sending local broadcasts to let other components know about operation
	 * results.
	 */
	private LocalBroadcastManager broadcastManager;

    /**
     * Loads a playlist synchronously and records the resulting status
     * @param maxAgeMillisecs The maximum number of milliseconds between
     *   the current time and the playlist's timestamp
     *   (0 to skip the check)
     */
	private Playlist loadPlaylist(String playlistFilename, long maxAgeMillisecs) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		PlaylistStatus status = null;
		if (loader != null) {
			try {
				// The age is measured from when loading started, not from when it finished.
				long now = System.currentTimeMillis();
				loader.load(this, playlistFilename);
				if (loader.isCancelled() || loader.hasFailed()) {
					if (loader.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return null;
				}
				// Check how old the playlist is.
				long age = now - loader.timestamp;
				// A timestamp in the future (negative age) also counts as stale. Example: a max of
				// 86,400,000 and a timestamp 25 hours old gives an age of 90,000,000, which is
				// STALE.
				if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs) ) {
					// The playlist is older than the maximum age specified.
					// Set STALE without loading the playlist.
					setStatus(PlaylistStatus.STALE);
					return null;
				}
				// Build the playlist
				playlist = loader.getPlaylist(this);
				status = PlaylistStatus.FRESH;
				setStatus(status);
				// AudioService is told about the playlist before the PLAYLIST_LOADED broadcast
				// goes out.
				AudioService.onPlaylistLoaded(playlist);
				return playlist;
			}
			catch (FileNotFoundException ex) {
				status = PlaylistStatus.NOT_FOUND;
			} catch (IOException ex) {
				ex.printStackTrace();
				status = PlaylistStatus.ERROR_LOADING;
			}
			setStatus(status);
        }
        return playlist;
	}

	/**
	 * Reads the status from SharedPreferences rather than from a service field, so other
	 * components can query it without a running service.
	 */
	static final PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Must match the preferences name in writeStatus, or statuses are written and read in
		// different files.
		final String PREF_NAME = "com.velvalio.disco.remix.mp3.terbaru.Audio249585.PlaylistManager";
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			// The stored string must be a PlaylistStatus name, as writeStatus stores it; valueOf
			// throws for any other value.
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
    /**
     * Gets the prefix of the actions and broadcasts of the PlaylistManager service.
     */
	public static String getActionPrefix() {
		return "com.velvalio.disco.remix.mp3.terbaru.Audio249585.PlaylistManager.";
	}
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
    /**
     * Saves a playlist to file synchronously, and sends a broadcast
		 * when the file has been saved.
     * @param playlist The playlist to save
		 * @param filename The file to save it in
     */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null or empty filename is still passed on, so the error broadcast carries FILENAME
		// only when it is non-null.
		if (playlist == null || filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_SAVING);
				sendErrorBroadcast(filename, null);
				return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Reuses the loader field for saving, which is how onDestroy tells from SAVING status not
		// to cancel it.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
		try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			sendSavedBroadcast(filename);
			return;
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		sendErrorBroadcast(filename, null);
	}
	/**
	 * Stores the current status of the service, also in its
	 * SharedPreferences file.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// Persisted on every change so the static isLoadingOrExpanding-style checks see it from
		// other components.
		writeStatus("STATUS", status);
	}
	/**
	 * Sends an intent to broadcast that an error occurred while loading, expanding
	 * or saving a playlist.
	 * @param filename Playlist filename
	 * @param playlistID Expanded playlist ID
	 */
	private void sendErrorBroadcast(String filename, String playlistID) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST.ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends whatever status was set last, so callers set the failure status before calling
		// this.
		intent.putExtra(EXTRA.STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA.FILENAME, filename);
		}
		if (playlistID != null) {
			intent.putExtra(EXTRA.PLAYLIST_ID, playlistID);
		}
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Sends an intent to broadcast that a playlist was saved in a specified file.
	 * @param filename Playlist filename
	 */
	private void sendSavedBroadcast(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST.PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA.FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	static final Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	/**
	 * Writes a status under the given key to the service's
	 * SharedPreferences file.
	 */
	private final void writeStatus(String key, PlaylistStatus status) {
		final String PREF_NAME = "com.velvalio.disco.remix.mp3.terbaru.Audio249585.PlaylistManager";
		SharedPreferences prefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so the status is on disk before the broadcast that
				// follows it.
				editor.commit();
			}
		}
	}

	static final boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static final boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static final boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
            super.onCreate();
            broadcastManager = LocalBroadcastManager.getInstance(this);
	}

        /**
         * Interrupts a playlist loading or expanding operation
         */
        @Override
	public void onDestroy() {
		// A save in progress is never cancelled on destroy; only loading or running loaders are.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
            if (intent == null) {
                    return;
            }
            Intent resultIntent;
            String filename;
            int filesResID, titlesResID, descriptionsResID, trackTypesResID;

            final String action = intent.getAction();

            if (ACTION.LOAD_PLAYLIST.equals(action)) {
		setStatus(PlaylistStatus.LOADING);

		filename = intent.getStringExtra(EXTRA.FILENAME);
		// Without the extra, playlists more than 24 hours old (86,400,000 ms) come back STALE.
		// createLoadIntent always passes 0 instead.
		long maxAgeMillisecs = intent.getLongExtra(EXTRA.MAX_AGE_MILLISECS, 86400000L);

		if (filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_LOADING);
			sendErrorBroadcast(filename, null);
			return;
		}
		Playlist playlist =
				loadPlaylist(filename, maxAgeMillisecs);
		// Cancellation may arrive on the main thread through onStartCommand or onDestroy, so the
		// flag, the loader and the expander are each checked.
		if (!cancelled &&
				(loader == null || !loader.isCancelled()) &&
				(this.expander == null || !this.expander.isCancelled())) {
			if (playlist != null) {
				sendEventBroadcast(playlist, filename, BROADCAST.PLAYLIST_LOADED);
			}
			else {
				resultIntent = new Intent();
				resultIntent.setAction(BROADCAST.PLAYLIST_NOT_LOADED);
				resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// Carries the status loadPlaylist left behind, such as STALE, NOT_FOUND or
				// ERROR_LOADING.
				resultIntent.putExtra(EXTRA.STATUS, status.name());
				resultIntent.putExtra(EXTRA.FILENAME, filename);
				broadcastManager.sendBroadcast(resultIntent);
			}
		}
		else {
			setStatus(PlaylistStatus.CANCELLED_LOADING);
			sendErrorBroadcast(filename, null);
		}
            }

            else if (ACTION.EXPAND_PLAYLIST.equals(action)) {
		setStatus(PlaylistStatus.EXPANDING);

		// Get currently loaded playlist
		Playlist prevPlaylist = getCurrentPlaylist();
		if (prevPlaylist == null) {
			setStatus(PlaylistStatus.ERROR_EXPANDING);
			sendErrorBroadcast(null, null);
			return;
		}
		String playlistID = prevPlaylist.id;
		Playlist playlist;
		// Get the resource IDs for the track files, titles, descriptions and type-specifiers
		filesResID = intent.getIntExtra(EXTRA.FILES_RES_ID, 0);
		titlesResID = intent.getIntExtra(EXTRA.TITLES_RES_ID, 0);
		descriptionsResID = intent.getIntExtra(EXTRA.DESCRIPTIONS_RES_ID, 0);
		trackTypesResID = intent.getIntExtra(EXTRA.TRACK_TYPES_RES_ID, 0);
		// Check whether the expanded playlist should be saved to a file
		String expansionFilename = intent.getStringExtra(EXTRA.FILENAME);
		// A missing FILENAME is not the empty string, so here it still counts as savable.
		boolean saveExpanded = !"".equals(expansionFilename) &&
				intent.getBooleanExtra(EXTRA.SAVE_AFTER_EXPANDING, false);
		if (cancelled) {
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			sendErrorBroadcast(null, prevPlaylist.id);
			playlist = null;
			return;
		}
		else if (prevPlaylist != null) {
			String[] files = null;
			String[] titles = null;
			String[] descriptions = null;
			String[] trackTypes = null;
			Resources res = getResources();
			if (res != null) {
				// Create a PlaylistBuilder that uses the loaded playlist's ID and name
				expander = new Playlist.PlaylistBuilder(prevPlaylist.id,
						prevPlaylist.name);
				if (expander != null) {
					files = res.getStringArray(filesResID);
					titles = res.getStringArray(titlesResID);
					descriptions = res.getStringArray(descriptionsResID);
					trackTypes = res.getStringArray(trackTypesResID);
					// Copy the loaded playlist's details to the builder
					expander.description = prevPlaylist.description;
					expander.author = prevPlaylist.author;
					expander.icon = prevPlaylist.icon;
					expander.ownerClassName = prevPlaylist.ownerClassName;
					// The builder is given the same tracks reference as the loaded playlist.
					expander.tracks = prevPlaylist.tracks;
					playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
				} else {
					playlist = null;
				}
			} else {
				playlist = null;
			}
		}
		else {
			playlist = null;
		}

		// A cancel during building wins even if build returned a playlist.
		if (expander != null && expander.isCancelled()) {
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			sendErrorBroadcast(null, playlistID);
			return;
		}

		if (playlist != null) {
			setStatus(PlaylistStatus.EXPANDED);
			AudioService.onPlaylistExpanded(playlist);
			sendEventBroadcast(playlist, null, BROADCAST.PLAYLIST_EXPANDED);
			if (saveExpanded) {
				// Saving happens after the expanded broadcast, so listeners see PLAYLIST_EXPANDED
				// before PLAYLIST_SAVED or ERROR.
				savePlaylist(playlist, expansionFilename);
			}
		}
		else {
			setStatus(PlaylistStatus.ERROR_EXPANDING);
			sendErrorBroadcast(null, playlistID);
		}
            }

            else if (ACTION.SAVE_PLAYLIST.equals(action)) {
		// savePlaylist may replace this with ERROR_SAVING when no playlist is loaded or FILENAME
		// is empty.
		setStatus(PlaylistStatus.SAVING);
		filename = intent.getStringExtra(EXTRA.FILENAME);
		savePlaylist(getCurrentPlaylist(), filename);
            }
	}

        @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Cancel the loading and/or expanding process
			if (ACTION.CANCEL_PLAYLIST.equals(action)) {
				// Runs on the main thread while onHandleIntent may still be busy on the worker
				// thread. The flag stays true for the life of this instance.
				cancelled = true;
				// A save in progress is left to finish, as in onDestroy.
				if (loader != null && status != PlaylistStatus.SAVING) {
					loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// The CANCEL intent is still queued to onHandleIntent, which matches no branch for it and
		// does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	private void sendEventBroadcast(Playlist playlist, String filename, String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// A successful load or expand becomes the playlist that later SAVE and EXPAND actions use.
		currentPlaylist = playlist;
		// The STATUS extra is not added; this is only called after a playlist
		// was loaded or expanded successfully.
		if (filename != null) {
			intent.putExtra(EXTRA.FILENAME, filename);
		}
		intent.putExtra(EXTRA.PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}
}
