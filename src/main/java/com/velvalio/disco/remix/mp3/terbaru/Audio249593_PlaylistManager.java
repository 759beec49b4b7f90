/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome through local broadcasts. Each step writes a PlaylistStatus both to a
 * volatile field and to a private SharedPreferences file, so the static is...() helpers can read
 * progress from other components without binding to the service. The most recent loaded or
 * expanded playlist sits in a static field that later expand and save requests read, so those
 * requests only have work once a load, an expansion or setLastPlaylist has filled it. Cancel
 * intents are caught in onStartCommand on the main thread and set flags that the worker code
 * checks after its loader or builder returns.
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

public class Audio249593_PlaylistManager extends IntentService {
    private static final String ACTION_PREFIX = "com.example.disco.remix.mp3.terbaru.Audio249593.PlaylistManager.";
    private static final String ACTION_LOAD_PLAYLIST = "com.example.disco.remix.mp3.terbaru.Audio249593.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND_PLAYLIST = "com.example.disco.remix.mp3.terbaru.Audio249593.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE_PLAYLIST = "com.example.disco.remix.mp3.terbaru.Audio249593.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL_PLAYLIST = "com.example.disco.remix.mp3.terbaru.Audio249593.PlaylistManager.action.CANCEL";
    private static final String EXTRA_STATUS = "com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILENAME = "com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String STATUS_PREFERENCE_FILE = "com.example.disco.remix.mp3.terbaru.Audio249593.PlaylistManager";
    private static final String BROADCAST_PLAYLIST_ERROR = "com.example.disco.remix.mp3.terbaru.Audio249593.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.example.disco.remix.mp3.terbaru.Audio249593.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.example.disco.remix.mp3.terbaru.Audio249593.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.example.disco.remix.mp3.terbaru.Audio249593.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.example.disco.remix.mp3.terbaru.Audio249593.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String KEY_STATUS = "STATUS";
    /**
     * Shared by every service instance and caller without locking here; written by successful load
     * and expand broadcasts and by setLastPlaylist, read by expand and save requests.
     */
    private static Playlist lastPlaylist;
    private LocalBroadcastManager broadcastManager;
    /**
     * The loader, builder, status and flag are written on the worker thread and read on the main
     * thread in onStartCommand and onDestroy, hence volatile.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;
    /**
     * Starts as UNKNOWN for each new instance, while the persisted copy keeps whatever the
     * previous instance wrote last.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Nothing in this class resets the flag, so once set, later load and expand requests handled
     * by the same instance report a cancelled status.
     */
    private volatile boolean cancelled;

    public Audio249593_PlaylistManager() {
        super("Audio249593_PlaylistManager");
    }

    /**
     * A max age of 0 makes loadPlaylist accept the saved playlist whatever its timestamp; without
     * the extra, onHandleIntent would fall back to one day.
     */
    static Intent createLoadIntent(Context ctx, String filename) {
        Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, ctx, Audio249593_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return intent;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Returns UNKNOWN when the file has no status key; stored values come from putStatusPreference
     * as enum names, which valueOf turns back into constants.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = wrapper.getSharedPreferences(STATUS_PREFERENCE_FILE, Context.MODE_PRIVATE);
        if (settings != null && settings.contains(KEY_STATUS)) {
            status = PlaylistStatus.valueOf(settings.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static void setLastPlaylist(Playlist playlist) {
        lastPlaylist = playlist;
    }

    static Playlist getLastPlaylist() {
        return lastPlaylist;
    }

    /**
     * These checks read the persisted status rather than the field, so they reflect the last
     * status any instance wrote.
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        return readStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel is handled here so it reaches the work that is already running on the worker thread.
        boolean possiblyBlockingAction = false;
        if (intent != null) {
            // Only the cancel action sets the flag; every intent, cancel included, still goes to
            // the superclass, and onHandleIntent has no branch for cancel.
            if (ACTION_CANCEL_PLAYLIST.equals(intent.getAction())) {
                possiblyBlockingAction = true;
            }
        }
        if (possiblyBlockingAction) {
            this.cancelled = true;
            // A save in progress is left to finish, as in onDestroy.
            if (this.loader != null && this.status != PlaylistStatus.SAVING) {
                this.loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            // Stopping the service leads to onDestroy, which cancels a loader or builder that is
            // still running or pending.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // By De Morgan, the loader is cancelled only when no save is underway, a loader exists,
        // and it is running or pending.
        if (!(this.status == PlaylistStatus.SAVING || this.loader == null || (!this.loader.isRunning() && !this.loader.isPending()))) {
            this.loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCELLED;
        }
        if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename;
        String resourcePlaylistId;
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                Playlist playlist;
                // LOADING is persisted before the filename check so status readers see the request
                // even when it fails at once.
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // 86400000 ms is 24 hours, the default age limit when the extra is absent.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                playlist = loadPlaylist(filename, maxAgeMillis);
                // Cancellation is checked after the load returns, so a cancelled request reports
                // CANCELLED_LOADING even if a playlist came back; a cancelled builder left from an
                // earlier expand in this instance also counts.
                if (this.cancelled || ((this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled()))) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                } else if (playlist != null) {
                    // At this point loadPlaylist has set FRESH, and the broadcast stores the
                    // playlist as the last playlist.
                    broadcastPlaylistLoaded(playlist, filename);
                    return;
                } else {
                    // EXTRA_STATUS carries the status loadPlaylist left behind, such as STALE or
                    // NOT_FOUND.
                    broadcastPlaylistNotLoaded(filename);
                    return;
                }
            } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Copying the static into a local keeps one playlist for the whole request even if
                // setLastPlaylist runs meanwhile.
                Playlist expandablePlaylist = lastPlaylist;
                if (expandablePlaylist != null) {
                    resourcePlaylistId = expandablePlaylist.id;
                    // An absent id reads as 0, which getStringArray rejects with
                    // Resources.NotFoundException, so callers must supply all four ids.
                    int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String expansionFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs both the flag and a non-empty name; a null name passes this
                    // test and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(expansionFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expandedPlaylist = null;
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, expandablePlaylist.id);
                        return;
                    } else if (expandablePlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Kept in the field so onStartCommand and onDestroy can cancel it
                            // while addTracks and build run.
                            this.expander = new Playlist.PlaylistBuilder(expandablePlaylist.id, expandablePlaylist.name);
                            if (this.expander != null) {
                                String[] files = resources.getStringArray(filesId);
                                String[] titles = resources.getStringArray(titlesId);
                                String[] descriptions = resources.getStringArray(descriptionsId);
                                String[] trackTypes = resources.getStringArray(trackTypesId);
                                Playlist.PlaylistBuilder builder = this.expander;
                                // The expanded playlist keeps the id, name and metadata of the
                                // source; only the tracks come from the resource arrays.
                                builder.description = expandablePlaylist.description;
                                builder.genre = expandablePlaylist.genre;
                                builder.author = expandablePlaylist.author;
                                builder.artworkUrl = expandablePlaylist.artworkUrl;
                                builder.ownerClassName = expandablePlaylist.ownerClassName;
                                expandedPlaylist = builder.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // The builder stays null only when getResources returned null;
                    // expandedPlaylist is then null and ERROR_EXPANDING is reported.
                    if (this.expander == null || !this.expander.isCancelled()) {
                        if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService is told first; the broadcast then replaces the last
                            // playlist with the expanded one.
                            AudioService.onPlaylistExpanded(expandedPlaylist);
                            if (expandedPlaylist != null) {
                                broadcastPlaylistExpanded(expandedPlaylist);
                            }
                            if (saveAfterExpanding) {
                                // The save runs in the same request, so the status moves from
                                // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                                savePlaylist(expandedPlaylist, expansionFilename);
                                return;
                            }
                            return;
                        }
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, resourcePlaylistId);
                        return;
                    }
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, resourcePlaylistId);
                    return;
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
            } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                // A null last playlist or a missing filename turns this into ERROR_SAVING inside
                // savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(lastPlaylist, intent.getStringExtra(EXTRA_FILENAME));
                return;
            }
        }
    }

    /**
     * Field and preference are updated together; the field serves cancel handling in this
     * instance, the preference serves the static readers.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatusPreference(KEY_STATUS, status);
    }

    /**
     * EXTRA_STATUS reflects the status set just before the call; load and save errors pass a
     * filename, expand errors a playlist id.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_ERROR);
        broadcastIntent.addCategory("android.intent.category.DEFAULT");
        broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
        broadcastIntent.addCategory("android.intent.category.DEFAULT");
        // Stored before sending so a receiver calling getLastPlaylist gets the loaded playlist.
        lastPlaylist = playlist;
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        this.broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcastIntent.addCategory("android.intent.category.DEFAULT");
        broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        broadcastIntent.addCategory("android.intent.category.DEFAULT");
        // Stored before sending so a receiver calling getLastPlaylist gets the expanded playlist.
        lastPlaylist = playlist;
        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        this.broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory("android.intent.category.DEFAULT");
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * commit() writes synchronously on the worker thread, so a readStatus call after setStatus
     * returns sees the new value.
     */
    private void putStatusPreference(String key, PlaylistStatus value) {
        SharedPreferences.Editor editor;
        SharedPreferences settings = getSharedPreferences(STATUS_PREFERENCE_FILE, MODE_PRIVATE);
        if (settings != null) {
            editor = settings.edit();
        } else {
            editor = null;
        }
        if (editor != null) {
            editor.putString(key, value.name());
            editor.commit();
        }
    }

    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // Replacing the field makes this loader the one cancel handling targets.
        this.loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (this.loader != null) {
            // The time is taken before loading, so age counts from the start of the request.
            long now = System.currentTimeMillis();
            try {
                this.loader.load(this, filename);
                if (!(this.loader.isCancelled() || this.loader.hasFailed())) {
                    // For example, a timestamp 1000 ms before now with the default limit of
                    // 86400000 gives FRESH; a timestamp after now gives a negative age, which is
                    // STALE unless the limit is 0 or less.
                    long age = now - this.loader.timestamp;
                    // A non-positive max age accepts a saved playlist of any age.
                    if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                        playlist = this.loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (this.loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // SAVING is set before the loader field is replaced, so a cancel arriving during the save
        // leaves this loader alone.
        setStatus(PlaylistStatus.SAVING);
        this.loader = new Playlist.PlaylistLoader(playlist);
        if (this.loader != null) {
            try {
                this.loader.save(this, filename);
                // SAVED is set only when save returns without an exception; an IOException turns
                // the request into ERROR_SAVING.
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }
}
