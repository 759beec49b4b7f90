/*
 * Runs playlist work on the IntentService worker thread, one intent at a time: LOAD reads a saved
 * playlist and checks its age, EXPAND rebuilds the current playlist from four string-array
 * resources, and SAVE writes the current playlist to a file. CANCEL is handled at once in
 * onStartCommand on the main thread, flagging the running loader or expander and stopping the
 * service. Results are shared through the static currentPlaylist and local broadcasts, which carry
 * the filename, playlist id or status name as extras. Every status change goes through setStatus,
 * which also stores it in shared preferences so the static helpers can query it. EXPAND and SAVE
 * depend on an earlier LOAD, EXPAND or setCurrentPlaylist having filled currentPlaylist.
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

public class Audio249594_PlaylistManager extends IntentService {

  public Audio249594_PlaylistManager() {
    // IntentService uses this name for its worker thread.
    super(Audio249594_PlaylistManager.class.getSimpleName());
  }

  // actions handled by the service
  public static String getActionPrefix() {
    // Action and broadcast names share this prefix; the extra keys below are separate literals and
    // do not use it.
    return "com.velvalio.disco.remix.mp3.terbaru.Audio249594.PlaylistManager.";
  }

  public static final String LOAD = getActionPrefix() + "action.LOAD";
  public static final String EXPAND = getActionPrefix() + "action.EXPAND";
  public static final String SAVE = getActionPrefix() + "action.SAVE";
  public static final String CANCEL = getActionPrefix() + "action.CANCEL";

  // broadcast actions sent by the service

  public static final String PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
  public static final String PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
  public static final String PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
  public static final String PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
  public static final String ERROR = getActionPrefix() + "broadcast.ERROR";

  // extra data keys used in intents and broadcast intents
  public static final String EXTRA_FILENAME = "com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.FILENAME";
  public static final String EXTRA_FILES_RES_ID = "com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.FILES_RES_ID";
  public static final String EXTRA_TITLES_RES_ID = "com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.TITLES_RES_ID";
  public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  public static final String EXTRA_TRACK_TYPES_RES_ID = "com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  
  public static final String EXTRA_MAX_AGE_MILLISECS = "com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.MAX_AGE_MILLISECS";
  public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  public static final String EXTRA_PLAYLIST_ID = "com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.PLAYLIST_ID";
  public static final String EXTRA_STATUS = "com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.STATUS";

  /**
   * Static, so it outlives any one service instance while the process lives; LOAD and EXPAND write
   * it on success, and EXPAND and SAVE read it.
   */
  private static Playlist currentPlaylist;
  
  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  static void setCurrentPlaylist(Playlist playlist) {
    Audio249594_PlaylistManager.currentPlaylist = playlist;
  }

  // Shared preference key for the playlist status
  private static String STATUS_PLAYLIST = "STATUS";

  /**
   * Set on the main thread by onStartCommand and read on the worker thread, hence volatile;
   * nothing in this class sets it back to false, so later LOAD or EXPAND requests to the same
   * instance report cancellation.
   */
  private volatile boolean cancelled;

  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /**
   * Replaced by each load, save and expand so CANCEL and onDestroy act on the latest one; volatile
   * because those run on the main thread while the worker thread assigns them.
   */
  private volatile Playlist.PlaylistLoader playlistLoader;
  private volatile Playlist.PlaylistBuilder playlistExpander;

  private LocalBroadcastManager localBroadcast;

  @Override
  public void onCreate() {
    super.onCreate();
    this.localBroadcast = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // While saving, the loader is the one writing the file, so it is not cancelled and the save
    // can finish.
    if (status != PlaylistStatus.SAVING) {
      if (playlistLoader != null) {
        if (playlistLoader.isRunning() || playlistLoader.isPending()) {
          playlistLoader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCELLED;
        }
      }
    }

    if (playlistExpander != null) {
      if (playlistExpander.isPending() || playlistExpander.isRunning()) {
        playlistExpander.cancel();
      }
    }
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      String action = intent.getAction();
      // Intercepted here because onHandleIntent would only see CANCEL after the running job ended;
      // super still queues the intent, and onHandleIntent ignores it.
      if (CANCEL.equals(action)) {
        cancelled = true;
        // A save in progress is left to finish, as in onDestroy.
        if (playlistLoader != null && status != PlaylistStatus.SAVING) {
          playlistLoader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCELLED;
        }
        if (playlistExpander != null) {
          playlistExpander.cancel();
        }
        // Stopping the service brings on onDestroy, which applies the same cancellation to
        // anything still pending or running.
        stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();

      if (LOAD.equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Without the extra the maximum age is 86400000 ms (24 hours); createLoadIntent passes 0
        // to skip the check.
        long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
            86400000L);
        if ((filename == null) || filename.equals("")) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        } else {
          Playlist playlist = loadPlaylist(filename, maxAgeMillis);
          // Checked after loading because CANCEL may have flagged the loader or expander while the
          // load ran; any one of the three flags wins over a loaded playlist.
          if (cancelled || (playlistLoader != null && playlistLoader.isCancelled())
              || (playlistExpander != null && playlistExpander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          } else if (playlist != null) {
            if (playlist != null) {
              Intent actionIntent;
              // send broadcast message
              actionIntent = new Intent();
              actionIntent.setAction(PLAYLIST_LOADED);
              actionIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // set a field in the service for accessing the playlist 
              currentPlaylist = playlist;
              actionIntent.putExtra(EXTRA_FILENAME, filename);
              actionIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
              localBroadcast.sendBroadcast(actionIntent);
            }
          } else {
            // notify that the playlist could not be loaded
            Intent actionIntent = actionIntent = new Intent();
            actionIntent.setAction(PLAYLIST_NOT_LOADED);
            actionIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The status here is whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
            actionIntent.putExtra(EXTRA_STATUS, status.name());
            actionIntent.putExtra(EXTRA_FILENAME, filename);
            localBroadcast.sendBroadcast(actionIntent);
          }
        }
      } else if (EXPAND.equals(action)) {
        Playlist playlist;
        setStatus(PlaylistStatus.EXPANDING);
        
        Playlist oldPlaylist = currentPlaylist;
        // Expansion needs a playlist from an earlier request; without one the error broadcast
        // carries neither filename nor id.
        if (oldPlaylist == null) {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
          return;
        }

        String oldPlaylistId = oldPlaylist.id;
        
        // Each of the four ids must name a string-array resource, since all four are looked up
        // below.
        int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        
        // Saving is requested only when the filename is not empty; a null filename still reads the
        // flag, and savePlaylist then rejects it with ERROR_SAVING.
        boolean saveAfterExpansion = (!"".equals(filename))
          ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;
        
        if (cancelled) {
          playlist = null;
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, oldPlaylist.id);
          return;
        } else if (oldPlaylist != null) {
          // expand playlists that have a list of individual files
          Resources r = getResources();
          if (r == null) {
            playlist = null;
          } else {
            // The new builder keeps the old id, name and metadata, so receivers see the same
            // playlist id with the tracks from the resource arrays.
            playlistExpander = new Playlist.PlaylistBuilder(oldPlaylist.id, oldPlaylist.name);
            if (playlistExpander != null) {
              String[] files = r.getStringArray(filesResId);
              String[] titles = r.getStringArray(titlesResId);
              String[] descriptions = r.getStringArray(descriptionsResId);
              String[] trackTypes = r.getStringArray(trackTypesResId);
              playlistExpander.description = oldPlaylist.description;
              playlistExpander.artworkUrl = oldPlaylist.artworkUrl;
              playlistExpander.author = oldPlaylist.author;
              playlistExpander.genre = oldPlaylist.genre;
              playlistExpander.ownerClassName = oldPlaylist.ownerClassName;
  
              playlist = playlistExpander.addTracks(files, titles, descriptions,
                  trackTypes)
                  .build();
            } else {
              playlist = null;
            }
           }
          
        } else {
          playlist = null;
        }
        
        // CANCEL may call cancel on the expander from the main thread while build runs, so the
        // result is thrown away if that happened.
        if (playlistExpander != null && playlistExpander.isCancelled()) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, oldPlaylistId);
          return;
        }
        
        if (playlist != null) {
          setStatus(PlaylistStatus.EXPANDED);
          // Notify the audio service that the playlist has been expanded
          AudioService.onPlaylistExpanded(playlist);

          if (playlist != null) {
            Intent actionIntent;
            // send broadcast message
            actionIntent = new Intent();
            actionIntent.setAction(PLAYLIST_EXPANDED);
            actionIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // set a field in the service for accessing the playlist 
            Audio249594_PlaylistManager.currentPlaylist = playlist;
            actionIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            localBroadcast.sendBroadcast(actionIntent);
          }
          // Runs on the same worker thread after the broadcast, so the status moves from EXPANDED
          // through SAVING to SAVED or ERROR_SAVING.
          if (saveAfterExpansion) {
            savePlaylist(playlist, filename);
          }

        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, oldPlaylistId);
        }
      } else if (SAVE.equals(action)) {
        // Setting SAVING first keeps onDestroy and CANCEL from flagging the loader during the
        // save.
        setStatus(PlaylistStatus.SAVING);
        Playlist playlist = Audio249594_PlaylistManager.currentPlaylist;
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        savePlaylist(playlist, filename);
      } else if (CANCEL.equals(action)) {
        // handled in onStartCommand
      }
    }
  }
  /**
   * Keeps the in-memory status and the stored copy in step; commit writes synchronously, which is
   * acceptable here because this runs on the worker thread.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    saveStatus(STATUS_PLAYLIST, status);
  }

  private void broadcastError(String filename, String playlistId) {
    /*
     * Notify that an error has occurred
     */
    Intent errorIntent = new Intent();
    errorIntent.setAction(ERROR);
    errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
    // The status name lets receivers tell which step failed, e.g. ERROR_LOADING versus
    // CANCELLED_LOADING.
    errorIntent.putExtra(EXTRA_STATUS, this.status.name());
    if (filename != null) {
      errorIntent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    localBroadcast.sendBroadcast(errorIntent);

  }

  private void broadcastPlaylistSaved(String filename) {
    /*
     * Notify that the playlist has been saved
     */
    Intent saveIntent = new Intent();
    saveIntent.setAction(PLAYLIST_SAVED);
    saveIntent.addCategory(Intent.CATEGORY_DEFAULT);
    saveIntent.putExtra(EXTRA_FILENAME, filename);
    localBroadcast.sendBroadcast(saveIntent);
  }

  /**
   * Returns the playlist only when it loads and is fresh; otherwise returns null with status
   * STALE, NOT_FOUND or ERROR_LOADING, or, for a cancel without failure, still LOADING for the
   * caller to turn into CANCELLED_LOADING.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    playlistLoader = new Playlist.PlaylistLoader();
    if (playlistLoader == null) {
      return null;
    }
    Playlist playlist = null;
    try {
      // Taken before the load so time spent reading the file does not count toward the playlist's
      // age.
      long nowMillis = System.currentTimeMillis();
      playlistLoader.load(this, filename);
      if (playlistLoader.isCancelled() || playlistLoader.hasFailed()) {
        if (playlistLoader.hasFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return null;
      }
      // Check the age of the playlist against the desired max
      // age
      long thenMillis = playlistLoader.timestamp;
      long ageMillis = nowMillis - thenMillis;
      // With a max age of 86400000 and a timestamp 172800000 ms old, ageMillis exceeds the max and
      // the result is STALE; a timestamp in the future gives a negative age, which is also STALE;
      // a max age of 0 or less skips the check.
      if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
        setStatus(PlaylistStatus.STALE);
      } else {
        playlist = playlistLoader.getPlaylist(this);
        setStatus(PlaylistStatus.FRESH);
        // AudioService is told only about fresh playlists; stale ones are not handed on.
        AudioService.onPlaylistLoaded(playlist);
      }
    } catch (FileNotFoundException e) {
      setStatus(PlaylistStatus.NOT_FOUND);
    } catch (IOException e) {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_LOADING);
    }

    return playlist;
  }

  private void savePlaylist(Playlist playlist, String filename) {
    if ((playlist == null) || (filename == null) || "".equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);

    // The loader is replaced by one wrapping the playlist to write, so CANCEL and onDestroy now
    // see this one.
    playlistLoader = new Playlist.PlaylistLoader(playlist);
    if (playlistLoader == null) {
      return;
    }
    try {
      playlistLoader.save(this, filename);
      setStatus(PlaylistStatus.SAVED);
      broadcastPlaylistSaved(filename);
    } catch (IOException e) {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }

  // Preference save support
  private void saveStatus(String key, PlaylistStatus status) {
    // The preferences file name must match the one in readStatus.
    SharedPreferences prefs = getSharedPreferences("com.velvalio.disco.remix.mp3.terbaru.Audio249594.PlaylistManager", MODE_PRIVATE);
    if (prefs == null) {
      return;
    }
    SharedPreferences.Editor editor = prefs.edit();
    if (editor == null) {
      return;
    }
    editor.putString(key, status.name());
    editor.commit();
  }

  /**
   * Lets other components read the last stored status without binding to the service; a status
   * such as LOADING stays stored if the process ends before the next setStatus.
   */
  static PlaylistStatus readStatus(ContextWrapper context) {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = context.getSharedPreferences("com.velvalio.disco.remix.mp3.terbaru.Audio249594.PlaylistManager", Context.MODE_PRIVATE);
    // With no stored key the result is UNKNOWN.
    if ((prefs == null) || !prefs.contains(STATUS_PLAYLIST)) {
      return result;
    }
    String statusPlaylist = prefs.getString(STATUS_PLAYLIST, PlaylistStatus.UNKNOWN.name());
    // valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus constant
    // name.
    result = PlaylistStatus.valueOf(statusPlaylist);
    return result;
  }

  static boolean isExpanding(ContextWrapper context) {
    return readStatus(context) == PlaylistStatus.EXPANDING;
  }

  /**
   * True while a LOAD or EXPAND request is in progress, judged only from the stored status.
   */
  static boolean isLoadingOrExpanding(ContextWrapper context) {
    PlaylistStatus statusPlaylist = readStatus(context);
    return statusPlaylist == PlaylistStatus.LOADING
    || statusPlaylist == PlaylistStatus.EXPANDING;
  }
  
  static boolean isSavingOrExpanding(ContextWrapper context) {
    PlaylistStatus statusPlaylist = readStatus(context);
    return statusPlaylist == PlaylistStatus.SAVING
        || statusPlaylist == PlaylistStatus.EXPANDING;
  }

  /**
   * Utility method - intent for loading a playlist regardless of its age
   * 
   * @param filename
   * @return an intent that can be used to start the service with
   */
  static Intent createLoadIntent(Context context, String filename) {
    Intent intent;
    // An explicit intent that starts this service with the LOAD action.
    intent = new Intent(LOAD, null, context, Audio249594_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    // loadPlaylist tests maxAgeMillis > 0 before checking the age, so 0 marks any successfully
    // read playlist FRESH.
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L/*
                                               * pass 0 to skip the age check
                                               */);

    return intent;
  }
}
