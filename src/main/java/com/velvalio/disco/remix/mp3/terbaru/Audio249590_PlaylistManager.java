/*
 * Background IntentService that loads, expands and saves a playlist on one worker thread,
 * reporting progress through a status value kept in private SharedPreferences and reporting
 * results through local broadcasts. A LOAD reads a file through a PlaylistLoader, checks its age
 * and puts the result in the static shared playlist. An EXPAND builds a larger playlist from that
 * shared one plus four string-array resources, and may then save it. A SAVE writes the shared
 * playlist to a file. CANCEL is acted on in onStartCommand on the main thread, which flags the
 * current loader or builder while the worker is busy; receivers fetch the playlist with
 * getSharedPlaylist and match it by the id in the broadcast.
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

public class Audio249590_PlaylistManager extends IntentService {
	
	// Actions
	static final String ACTION_LOAD = "com.velvalio.disco.remix.mp3.terbaru.Audio249590.PlaylistManager.action.LOAD";
	static final String ACTION_EXPAND = "com.velvalio.disco.remix.mp3.terbaru.Audio249590.PlaylistManager.action.EXPAND";
	static final String ACTION_SAVE = "com.velvalio.disco.remix.mp3.terbaru.Audio249590.PlaylistManager.action.SAVE";
	static final String ACTION_CANCEL = "com.velvalio.disco.remix.mp3.terbaru.Audio249590.PlaylistManager.action.CANCEL";
	
	// Extras
	static final String EXTRA_FILENAME = "com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.FILENAME";
	static final String EXTRA_FILES_RES_ID = "com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_MAX_AGE_MILLISECS = "com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_PLAYLIST_ID = "com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_STATUS = "com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.STATUS";
	
	// Broadcasts
	static final String BROADCAST_PLAYLIST_LOADED = "com.velvalio.disco.remix.mp3.terbaru.Audio249590.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.velvalio.disco.remix.mp3.terbaru.Audio249590.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = "com.velvalio.disco.remix.mp3.terbaru.Audio249590.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED = "com.velvalio.disco.remix.mp3.terbaru.Audio249590.PlaylistManager.broadcast.PLAYLIST_SAVED";		
	static final String BROADCAST_ERROR = "com.velvalio.disco.remix.mp3.terbaru.Audio249590.PlaylistManager.broadcast.ERROR";
	
	// Misc.
	private static final long DEFAULT_MAX_AGE_MILLIS = 24 * 60 * 60 * 1000L; // One day
	
	/**
	 * Written by the worker thread through setStatus and read on the main thread in onStartCommand
	 * and onDestroy, hence volatile; other components read the copy kept in preferences instead.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Builder of the current EXPAND, kept in a field so onStartCommand and onDestroy can cancel it
	 * from the main thread.
	 */
	private volatile Playlist.PlaylistBuilder expander;
    /**
     * Holds the loader of the current LOAD or, during a save, the loader wrapping the playlist
     * being saved; the cancellation paths check for status SAVING so a save is not cut short.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Set by a CANCEL intent and not cleared anywhere here, so it affects the LOAD and EXPAND work
     * still handled by this service instance.
     */
    private volatile boolean cancelled;
    
    // Last loaded or expanded playlist, shared in memory
	private static Playlist sharedPlaylist;
	
	/**
	 * Set in onCreate; results and errors all go out through this local manager, so receivers must
	 * register with LocalBroadcastManager.
	 */
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * The name passed to IntentService labels its worker thread.
	 */
	public Audio249590_PlaylistManager() {
		super("Audio249590_PlaylistManager");
	}

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, which applies only when
	 * maxAgeMillis > 0.
	 */
	static Intent createLoadIntent(Context context, String filename) {

		Intent intent = new Intent(ACTION_LOAD, null, context, Audio249590_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Null until a LOAD or EXPAND succeeds or setSharedPlaylist is called; receivers of
	 * PLAYLIST_LOADED or PLAYLIST_EXPANDED read it here and compare its id with EXTRA_PLAYLIST_ID.
	 */
	static Playlist getSharedPlaylist() {
		return sharedPlaylist;
	}
	
	static void setSharedPlaylist(Playlist playlist) {
		sharedPlaylist = playlist;
	}
		
	/**
	 * Reads the status that setStatus last committed to the same preferences file, so callers
	 * outside the service can follow progress; with nothing stored it returns UNKNOWN.
	 */
	static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(
				"com.velvalio.disco.remix.mp3.terbaru.Audio249590.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS",
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(final ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * Runs after stopSelf, including the call a CANCEL triggers; the loader is stopped by setting
	 * cancelMode, and the loader and builder are touched only while running or pending.
	 */
	@Override
	public void onDestroy() {
		
		// Stop a load still in progress unless a save is running
		if (status != PlaylistStatus.SAVING) {
	    	  if (loader != null && (loader.isRunning() || loader.isPending())) {
	    		  loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCELLED;
	    	  }
		}
	      
		if (expander != null && (expander.isRunning() || expander.isPending())) {
		  expander.cancel();
		}
		  
		super.onDestroy();
	}

	/**
	 * Runs on the worker thread one intent at a time, so a queued LOAD waits for an EXPAND in
	 * progress; each branch sets status first so getStatus reflects the action before any work
	 * starts.
	 */
	@Override
	protected void onHandleIntent(Intent wi) {
		
		if (wi != null) {
			
			final String action = wi.getAction();

			if (ACTION_LOAD.equals(action)) {
				
				setStatus(PlaylistStatus.LOADING);
				
				String filename = wi.getStringExtra(EXTRA_FILENAME);
				// Intents from createLoadIntent carry 0 here; an intent without the extra uses
				// 86,400,000 ms, one day.
				long maxAgeMillis = wi.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLIS);
				Playlist playlist = null;
				
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMillis);
					
					// Cancellation is checked before the result, so a playlist that finished
					// loading just as CANCEL arrived is dropped and reported as CANCELLED_LOADING.
					if (cancelled || (loader != null && loader.isCancelled()) ||
								(expander != null && expander.isCancelled()) ) {
						
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);

					} else if (playlist != null) {
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						
						// The playlist is shared in memory instead of being passed in the Intent
						sharedPlaylist = playlist;
						
						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id); // For matching
						broadcastManager.sendBroadcast(broadcast);
					} else {
						// Reached when loadPlaylist returned null without being cancelled;
						// EXTRA_STATUS holds whatever status loadPlaylist left, such as STALE,
						// NOT_FOUND or ERROR_LOADING.
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcast);
					}
				} else {
					// A null or empty filename skips loading entirely.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				
			} else if (ACTION_EXPAND.equals(action)) {
				
				Playlist playlist = null;
				boolean saveAfterExpanding = false;;
				
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion starts from the in-memory playlist of the last LOAD, EXPAND or
				// setSharedPlaylist; nothing is read from disk here.
				Playlist playlistToExpand = sharedPlaylist;
				if (playlistToExpand != null) {
					
					final String playlistId = playlistToExpand.id;
					// Missing resource ids default to 0; the four arrays are handed to addTracks
					// together.
					final int filesResId = wi.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = wi.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descrResId = wi.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = wi.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					
					final String filename = wi.getStringExtra(EXTRA_FILENAME);
					
					// A null filename also passes this test; savePlaylist then rejects it and
					// reports ERROR_SAVING.
					if (!"".equals(filename) &&
							wi.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
						saveAfterExpanding = true;
					}
					
					// A CANCEL that arrived before building returns early with the playlist id and
					// leaves sharedPlaylist unchanged.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.id);
						return;
					} else if (playlistToExpand != null) {
						final Resources r = getResources();
						if (r != null) {
			        		expander = new Playlist.PlaylistBuilder(playlistToExpand.id, playlistToExpand.name);
			        		if (expander != null) {
			        			
								final String[] files = r.getStringArray(filesResId);
								final String[] titles = r.getStringArray(titlesResId);
								final String[] descriptions = r.getStringArray(descrResId);
								final String[] trackTypes = r.getStringArray(trackTypesResId);
								
								// Copies the source playlist's type, source, version, options and
								// owner class; with the id and name given to the builder,
								// receivers can match the expanded playlist by the same id.
								expander.type = playlistToExpand.type;
								expander.source = playlistToExpand.source;
								expander.version = playlistToExpand.version;
								expander.options = playlistToExpand.options;
								expander.ownerClassName = playlistToExpand.ownerClassName;
								
								playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					
					// Checked after build, so a CANCEL during addTracks or build discards the
					// result even if build returned a playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						// Should not be cancelled if you're here.
						setStatus(PlaylistStatus.EXPANDED);
						// The audio service is told before the broadcast is sent and before
						// sharedPlaylist is replaced.
						AudioService.onPlaylistExpanded(playlist);
						
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						
						// The playlist is shared in memory instead of being passed in the Intent
						sharedPlaylist = playlist;
						
						broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id); // For matching
						broadcastManager.sendBroadcast(broadcast);
						
						// Saving runs on this worker thread after the broadcast, moving status to
						// SAVING and then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
					        savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// With no shared playlist to expand, the error broadcast carries only the
					// status.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {

				// savePlaylist sets SAVING again; a null sharedPlaylist or an empty filename ends
				// in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(sharedPlaylist, wi.getStringExtra(EXTRA_FILENAME));
				
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Runs on the main thread as each intent arrives, before it is queued for onHandleIntent,
	 * which lets CANCEL reach work already running on the worker thread.
	 */
	@Override
	public int onStartCommand(Intent wi, int flags, int startId) {
		
		if (wi != null) {
			
			if (ACTION_CANCEL.equals(wi.getAction())) {
				cancelled = true; 
				
				  // A save in progress is left to finish, as in onDestroy.
				  if (loader != null && status != PlaylistStatus.SAVING) {
					  loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCELLED;
				  }
				  
				  if (expander != null) {
					  expander.cancel();
				  }
					
				// Stopping leads to onDestroy, which repeats these cancellations for any loader or
				// builder still running or pending.
				stopSelf();
			}
		}
		return super.onStartCommand(wi, flags, startId);
	}
	
	/**
	 * Returns the playlist only when the load finished, did not fail and was fresh enough; every
	 * other outcome returns null and leaves the reason in status. The local sharedPlaylist shadows
	 * the static field, which the caller sets on success.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		
		Playlist sharedPlaylist = null;
	    loader = new Playlist.PlaylistLoader();
	    if (loader != null) {
			try {
				// now is taken before load. Example: with maxAgeMillis 86,400,000 and a timestamp
				// 90,000,000 ms before now, the age exceeds the limit and the result is STALE; a
				// timestamp after now gives a negative age and is also STALE.
				final long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					final long ageMillis = now - loader.timestamp;
					if (maxAgeMillis > 0 && (ageMillis < 0 ||
							ageMillis > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						sharedPlaylist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(sharedPlaylist);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
	    }
	    return sharedPlaylist;
	}
	
	/**
	 * Stores the saving loader in the shared loader field, where status SAVING keeps
	 * onStartCommand and onDestroy from cancelling it.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		
		if (playlist != null && filename != null && !"".equals(filename)) {
			
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				// Returns right after the success broadcast, so the error block below also runs
				// for a null playlist or a null or empty filename.
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		
		// Reached only when saving failed
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Every status change goes through here, updating both the field this service reads and the
	 * preferences value that getStatus reads.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}

	private void saveStatus(final String key, final PlaylistStatus status) {
		final SharedPreferences prefs = getSharedPreferences(
				"com.velvalio.disco.remix.mp3.terbaru.Audio249590.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString(key, status.name());
				// commit writes to disk before returning, so the stored status is in place before
				// the next step on this thread.
				ed.commit();
			}
		}
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * EXTRA_STATUS carries the current status so receivers can tell a cancellation from an error;
	 * the filename and id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcast);
	}
	
	/**
	 * Same prefix as the ACTION_ and BROADCAST_ names; the EXTRA_ names use a different one, and
	 * the preferences file name is this string without the trailing dot.
	 */
	public static String getPrefix() {
		return "com.velvalio.disco.remix.mp3.terbaru.Audio249590.PlaylistManager.";
	}
}
