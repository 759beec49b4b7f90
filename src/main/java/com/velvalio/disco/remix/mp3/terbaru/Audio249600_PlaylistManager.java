package com.velvalio.disco.remix.mp3.terbaru;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * <p/>
 * A single thread for (background) loading, expanding & saving of playlists.
 * <p/>
 * All processing done by this IntentService is reported back to the client via
 * local broadcast messages.
 * <p/>
 */
public class Audio249600_PlaylistManager extends IntentService {

    /**
     * The most recently loaded or expanded playlist.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Set on the main thread in onStartCommand and read on the worker thread, hence volatile.
     * Nothing resets it, so once set, every later LOAD or EXPAND in this service instance reports
     * cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Our {@link LocalBroadcastManager}: send local events to listeners.
     */
    private LocalBroadcastManager localBroadcaster;
    /**
     * The status of the PlaylistManager for subsequent response to client
     * requests for status (apart from being told in broadcast messages!)
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Loads and saves playlist files.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Expands a playlist from resource arrays.
     */
    private volatile Playlist.PlaylistBuilder expander;

    public Audio249600_PlaylistManager() {
        // The name is given to the IntentService worker thread.
        super("Audio249600_PlaylistManager");
    }

    /**
     * Return an Intent setup to command the PLAYLIST MANAGER to load a playlist
     */
    static Intent createLoadIntent(Context context, String playlistFilename) {
        // Explicit component, so only this service receives the command.
        Intent intent = new Intent("com.example.disco.remix.mp3.terbaru.Audio249600.PlaylistManager.action.LOAD",
                null, context, Audio249600_PlaylistManager.class);
        intent.putExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.FILENAME", playlistFilename);
        // a max age of 0 disables the staleness check
        intent.putExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Load and return the playlist from a file. A playlist older than the
     * given max age is not returned and sets the status to STALE.
     *
     * @return the loaded playlist, or null if one couldn't be loaded from the
     * file.
     */
    private Playlist loadPlaylist(String playlistFilename, long maxAgeMillis) {
        // A new loader for each load; onStartCommand and onDestroy cancel whichever loader this
        // field holds at that moment.
        loader = new Playlist.PlaylistLoader();
        Playlist returnPlaylist = null;
        if (loader != null) {
            try {
                // Taken before loading, so time spent reading the file doesn't add to the
                // playlist's age.
                long nowTimeMilliseconds = System.currentTimeMillis();
                loader.load(this, playlistFilename);
                // check if loader was cancelled or failed while loading
                if (loader.isCancelled() || loader.hasFailed()) {
                    // A failed read is ERROR_LOADING; a cancel sets no status here, and
                    // onHandleIntent then reports it through its own check of loader.isCancelled().
                    if (loader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return returnPlaylist;
                }
                // Treat the playlist as stale if it is older than the
                // requested max age.
                long ageMilliseconds = nowTimeMilliseconds
                        - loader.timestamp;
                // A max age of 0 or less disables the check. A negative age, meaning a save time
                // later than now, also counts as stale. Example with the 86400000 ms (24 h)
                // default: a playlist saved 25 h ago has age 90000000 > 86400000, so it is STALE.
                if ((maxAgeMillis > 0)
                        && ((ageMilliseconds < 0)
                        || (ageMilliseconds > maxAgeMillis))) {
                    setStatus(PlaylistStatus.STALE);
                    return returnPlaylist;
                }
                returnPlaylist = loader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                // hand the loaded playlist to the audio service
                AudioService.onPlaylistLoaded(returnPlaylist);
            } catch (FileNotFoundException x) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException x) {
                x.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return returnPlaylist;
    }

    /**
     * Return the action prefix used in {@link Intent} Actions broadcast by this
     * service.
     */
    public static String getActionPrefix() {
        // Only broadcast actions use this prefix. Extra keys use
        // "com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.", without "Audio249600", so
        // they can't be built from it.
        return "com.example.disco.remix.mp3.terbaru.Audio249600.PlaylistManager.";
    }

    /**
     * Return the last saved status of the PlaylistManager
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        // Reads the persisted status, so a caller needs only a context, not a binding. The value
        // is the last one written and can be from an earlier run.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = null;
        prefs = cw.getSharedPreferences(
                "com.example.disco.remix.mp3.terbaru.Audio249600.PlaylistManager", Context.MODE_PRIVATE);
        if ((prefs != null)
                && (prefs.contains("STATUS")))
            status = PlaylistStatus.valueOf(prefs.getString(
                    "STATUS", PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    /**
     * Set the currentPlaylist packaged as a static so that other components
     * can access it directly.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audio249600_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Save a playlist to a file, then broadcast a message.
     */
    private void savePlaylist(Playlist playlist, String playlistFilename) {
        if ((playlist == null) || (playlistFilename == null)
                || ("".equals(playlistFilename))) {
            // A null or empty filename is rejected here. This also covers EXPAND with
            // SAVE_AFTER_EXPANDING and no filename, since that check only excludes "".
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFilename, null);
            return;
        }

        // SAVING must be set before the loader is created; onDestroy skips cancelling the loader
        // while the status is SAVING, so the write can finish.
        setStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistLoader(
                playlist);
        if (loader == null) {
            return;
        }

        try {
            loader.save(this, playlistFilename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(playlistFilename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFilename, null);
        }
    }

    /**
     * Remember the given status and write it to the shared preferences.
     */
    private void setStatus(PlaylistStatus status) {
        // Always set the status before calling broadcastError, which copies the current status
        // into the error message.
        this.status = status;
        writeStatus("STATUS", status);
    }

    /**
     * Broadcast a LOCAL message that we have (successfully) saved a playlist to
     * the given file.
     */
    private void broadcastPlaylistSaved(String playlistFilename) {
        Intent intent = new Intent();
        intent.setAction("com.example.disco.remix.mp3.terbaru.Audio249600.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.FILENAME",
                playlistFilename);
        localBroadcaster.sendBroadcast(intent);
    }

    /**
     * Write given key/value status to the apps's shared preferences
     */
    private void writeStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = null;
        // Editor for writing to them
        SharedPreferences.Editor editor = null;
        prefs = getSharedPreferences(
                "com.example.disco.remix.mp3.terbaru.Audio249600.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit() writes synchronously, so a readStatus right after this call sees the
                // new value.
                editor.commit();
            }
        }
    }

    /**
     * Broadcast a LOCAL error message after playlist failed to load or expand
     * or save.
     */
    private void broadcastError(String playlistFilename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.example.disco.remix.mp3.terbaru.Audio249600.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries whatever status was set just before; receivers use it to tell a failed load,
        // expand or save from a cancel.
        intent.putExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.STATUS", status.name());
        if (playlistFilename != null)
            intent.putExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.FILENAME",
                    playlistFilename);
        if (playlistId != null)
            intent.putExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        localBroadcaster.sendBroadcast(intent);
    }

    /**
     * Return a handle to the most recently loaded or expanded playlist.
     */
    static Playlist getCurrentPlaylist() {
        return Audio249600_PlaylistManager.currentPlaylist;
    }

    /**
     * @return true if playlist manager is currently expanding a playlist.
     */
    static boolean isExpanding(ContextWrapper cw) {
        return (readStatus(cw) == PlaylistStatus.EXPANDING);
    }

    /**
     * @return true if playlist manager is currently loading or expanding a
     * playlist.
     */
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * @return true if playlist manager is currently saving or expanding a
     * playlist.
     */
    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Get a handle to the (app instance) LocalBroadcastManager
        localBroadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        //If we save, we must allow the saving to complete
        if ((status != PlaylistStatus.SAVING) && (loader != null)
                && (loader.isPending() || loader.isRunning())) {
            // Skipped while SAVING, so a partly written playlist file is not left behind.
            loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCELLED;
        }
        if ((expander != null)
                && ((expander.isPending()) || (expander.isRunning()))) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.example.disco.remix.mp3.terbaru.Audio249600.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                // NOTE This is used to calculate if playlist is too old given
                // when it was saved
                final long maxAgeMillis = intent.getLongExtra(
                        "com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        DateUtils.DAY_IN_MILLIS);
                final String playlistFilename = intent
                        .getStringExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.FILENAME");
                if ((playlistFilename != null) && (!"".equals(playlistFilename))) {
                    Playlist playlist = loadPlaylist(
                            playlistFilename, maxAgeMillis);
                    // Checks the service flag and both workers, since CANCEL can arrive on the
                    // main thread at any point during loadPlaylist.
                    if (cancelled
                            || ((loader != null) && (loader.isCancelled()))
                            || ((expander != null) && (expander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFilename, null);
                    } else if (playlist != null) {
                        // If loading completed successfully and not
                        // cancelled,
                        // we will NOT automatically
                        // launch a message to expand or save - it is
                        // up to the (client) app, not PlaylistManager
                        // to do so
                        if (playlist != null) {
                            Intent loadedPlaylistIntent = new Intent();
                            loadedPlaylistIntent
                                    .setAction("com.example.disco.remix.mp3.terbaru.Audio249600.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            loadedPlaylistIntent
                                    .addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before broadcasting, so a receiver calling getCurrentPlaylist
                            // sees the new playlist.
                            currentPlaylist = playlist;
                            loadedPlaylistIntent
                                    .putExtra(
                                            "com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.FILENAME",
                                            playlistFilename);
                            loadedPlaylistIntent
                                    .putExtra(
                                            "com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.PLAYLIST_ID",
                                            playlist.id);
                            localBroadcaster.sendBroadcast(loadedPlaylistIntent);
                        }
                    } else {
                        // The STATUS extra says why nothing was returned: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        Intent notLoadedBroadcastIntent = new Intent();
                        notLoadedBroadcastIntent
                                .setAction("com.example.disco.remix.mp3.terbaru.Audio249600.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoadedBroadcastIntent.putExtra(
                                "com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.STATUS", status.name());
                        notLoadedBroadcastIntent.putExtra(
                                "com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.FILENAME",
                                playlistFilename);
                        localBroadcaster.sendBroadcast(notLoadedBroadcastIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                }
            } else // otherwise another ACTION message
                if ("com.example.disco.remix.mp3.terbaru.Audio249600.PlaylistManager.action.EXPAND".equals(action)) {
                    setStatus(PlaylistStatus.EXPANDING);
                    // EXPAND works on the playlist from the last LOAD or EXPAND; without one it
                    // fails with ERROR_EXPANDING.
                    final Playlist sourcePlaylist = currentPlaylist;
                    if (sourcePlaylist != null) {
                        // Kept so errors can be reported under the source playlist's id.
                        String beforePlaylistId = sourcePlaylist.id;
                        // All four resource ids must be supplied; each one defaults to 0, which is
                        // not a valid resource id.
                        final int filesResId = intent.getIntExtra(
                                "com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.FILES_RES_ID", 0);
                        final int titlesResId = intent.getIntExtra(
                                "com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.TITLES_RES_ID", 0);
                        final int descriptionsResId = intent.getIntExtra(
                                "com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                        final int trackTypesResId = intent.getIntExtra(
                                "com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                        final String playlistFilename = intent
                                .getStringExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.FILENAME");
                        boolean afterExpandSave = false;
                        // getStringExtra may return null here, and a null filename passes this
                        // check; savePlaylist then fails with ERROR_SAVING.
                        if (!"".equals(playlistFilename)) {
                            afterExpandSave = intent.getBooleanExtra(
                                    "com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                        }
                        Playlist playlist = null;
                        if (cancelled) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, sourcePlaylist.id);
                            return;
                        } else if (sourcePlaylist != null) {
                            Resources res = getResources();
                            if (res != null) {
                                // Stored in the field so onStartCommand and onDestroy can cancel
                                // it while the tracks are being added.
                                expander = new Playlist.PlaylistBuilder(
                                        sourcePlaylist.id, sourcePlaylist.name);
                                if (expander != null) {
                                    String[] files = res.getStringArray(filesResId);
                                    String[] titles = res
                                            .getStringArray(titlesResId);
                                    String[] descriptions = res
                                            .getStringArray(descriptionsResId);
                                    // track types are packaged as string arrays
                                    String[] trackTypes = res
                                            .getStringArray(trackTypesResId);
                                    // wire in each source playlist attribute
                                    Playlist.PlaylistBuilder builder = expander;
                                    // The expanded playlist keeps the source playlist's id, title,
                                    // description, version, category and timestamp; only the
                                    // tracks come from the resource arrays.
                                    builder.description = sourcePlaylist.description;
                                    builder.version = sourcePlaylist.version;
                                    builder.category = sourcePlaylist.category;
                                    builder.timestamp = sourcePlaylist.timestamp;
                                    builder.ownerClassName = sourcePlaylist.ownerClassName;
                                    playlist = builder.addTracks(files,
                                            titles, descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }
                        if ((expander != null)
                                && (expander.isCancelled())) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, beforePlaylistId);
                        } else if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // The audio service is given the expanded playlist, before
                            // currentPlaylist is replaced by it.
                            AudioService.onPlaylistExpanded(playlist);
                            if (playlist != null) {
                                Intent expandedPlaylistIntent = new Intent();
                                expandedPlaylistIntent
                                        .setAction("com.example.disco.remix.mp3.terbaru.Audio249600.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                expandedPlaylistIntent
                                        .addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = playlist;
                                expandedPlaylistIntent.putExtra(
                                        "com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.PLAYLIST_ID",
                                        playlist.id);
                                localBroadcaster.sendBroadcast(expandedPlaylistIntent);
                            }
                            // save the subsequently expanded current playlist
                            if (afterExpandSave) {
                                // Runs after PLAYLIST_EXPANDED is sent, so a listener gets that
                                // broadcast first and PLAYLIST_SAVED or an error afterwards.
                                savePlaylist(playlist, playlistFilename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, beforePlaylistId);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, null);
                    }
                } else if ("com.example.disco.remix.mp3.terbaru.Audio249600.PlaylistManager.action.SAVE".equals(action)) {
                    // Set here as well as in savePlaylist, so a null currentPlaylist still moves
                    // from SAVING to ERROR_SAVING.
                    setStatus(PlaylistStatus.SAVING);
                    savePlaylist(currentPlaylist,
                            intent.getStringExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.FILENAME"));
                } else if ("com.example.disco.remix.mp3.terbaru.Audio249600.PlaylistManager.action.CANCEL".equals(action)) {
                    // cancelling is handled in onStartCommand
                }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread while the worker may be busy. Handling CANCEL
        // here is what lets it interrupt a running load or expand instead of waiting in the queue
        // behind it.
        if ((intent != null) && ("com.example.disco.remix.mp3.terbaru.Audio249600.PlaylistManager.action.CANCEL"
                .equals(intent.getAction()))) {
            cancelled = true;
            // A save in progress is left to finish, as in onDestroy.
            if ((loader != null) && (status != PlaylistStatus.SAVING)) {
                loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Asks the service to stop; onDestroy then cancels any pending or running loader or
            // expander.
            stopSelf();
        }
        // The CANCEL intent is still queued, but it does nothing once it reaches onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
