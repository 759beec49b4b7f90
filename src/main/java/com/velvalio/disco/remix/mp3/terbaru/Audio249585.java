/*
 * Shows one playlist of audio tracks above a playback control bar, while playback itself runs in a
 * bound AudioService and cached copies are tracked by a bound AudioCacheService. The playlist is
 * either built at once from resource arrays or requested from Audio249585_PlaylistManager, whose
 * broadcasts swap in a new Playlist, sync it to the service and redraw the list. Controls and
 * context-menu entries send action intents to the services, and the service's local broadcasts
 * drive the seek bar, time labels, title and play/pause buttons. Bindings and receivers live from
 * onStart to onStop, and shuffle and repeat choices persist in shared preferences.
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
 * Handles its own control-button clicks and the PlaylistAdapter's row-click and context-menu
 * callbacks, so the adapter created in refreshTrackList receives this activity in all three
 * listener roles.
 */
public class Audio249585 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.OnTrackContextListener
{
    private static boolean initialized = true;
    /**
     * Shared by every instance; isParentReachable asks it whether the parent screen can be reached
     * under the "material" key.
     */
    private static AndromoActivity.ParentChecker activityHelper = new AndromoActivity.ParentChecker();
    private int themeColor;
    private String statusText;
    /**
     * Filled from the binder in onServiceConnected and set back to null in onDestroy. Code that
     * runs before binding completes, or after onDestroy, sees null here, which is why callers test
     * it before use.
     */
    private AudioService audioService;
    /**
     * Registered on the local broadcast manager in onStart, then unregistered and nulled in
     * onStop; the null test in onStart keeps a second registration from being made.
     */
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * True from the cache connection's onServiceConnected until its onServiceDisconnected or the
     * unbind in onStop; onStart binds the cache service only while this is false.
     */
    private boolean cacheBound;
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Started each time the cache service connects and cancelled in onStop, so a running sync is
     * asked to stop when the screen leaves view.
     */
    private CacheSyncTask cacheTask;
    private View trackInfoView;
    /**
     * trackInfoScrollY and the trackInfo strings below hold the content of track info dialog 2.
     * setTrackInfoFields writes them and onPrepareDialog reads them. They are saved to and
     * restored from the instance bundle, so the dialog survives recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose details are being fetched while progress dialog 3 shows. It is cleared when
     * the result arrives, on cancel, on an asset open failure and in onDestroy. It is saved under
     * "GettingTrackInfo" so a recreated activity can fetch again.
     */
    AudioItem pendingItem;
    TrackInfoTask trackInfoTask;
    /**
     * Compared against a live stream's uri in isNewTrackText; a stream whose uri equals it skips
     * the metadata fetch and shows an empty result. It is restored from the bundle key
     * "LastBad7Html", and volatile makes a write visible to reads on other threads.
     */
    volatile String lastBadHtml;
    /**
     * True when the track list comes through the playlist manager rather than straight from
     * resources; it decides whether onRestart reloads and whether onStop saves.
     */
    private boolean playlistExpandable;
    /**
     * Set in onCreate for a fresh launch not opened from a notification. It is consumed once by
     * onServiceConnected or refreshTrackList, whichever first sees both a playlist and a service.
     */
    private boolean autoPlayPending;
    /**
     * Set true in onRetainCustomNonConfigurationInstance and false again in onPause.
     */
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * Remembers a refresh-spinner request made while the refresh menu item did not exist yet.
     * onCreateOptionsMenu starts the spinner when it finds this set, and the flag is kept in the
     * bundle across recreation.
     */
    private boolean progressPending;
    /**
     * Keeps the refresh item in the options menu; false makes onCreateOptionsMenu remove it.
     */
    private boolean needRefreshAction;
    /**
     * True from the moment dialog 2 is shown until it is dismissed with OK or cancelled;
     * onPrepareDialog fills the dialog only while it is set.
     */
    boolean showingTrackInfo;
    /**
     * This screen's own playlist. It may be a different instance from the one the service plays;
     * isSamePlaylist decides whether the two count as the same list for controls and broadcasts.
     */
    private Playlist playlist;
    private AudioCacheInterface cacheBinding;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Resolved once in onCreate from AudioTextUtils.getAccentColor while still -1, then passed to
     * getShareName when share text would otherwise be empty.
     */
    int shareAccentColor;
    /**
     * pendingPermissionRequest (1 ringtone, 2 notification, 3 alarm) and pendingTrackIndex carry a
     * set-as-sound request across the write-settings screen and the permission prompt; -1 in
     * either means no request is pending.
     */
    private int pendingPermissionRequest;
    private int pendingTrackIndex;
    /**
     * Overwritten from PodcastPreferences in every onStart.
     */
    private PlayerType playerType;
    private Toast toast;
    /**
     * highlightColor tints active controls and indicators, and dimColor tints inactive ones;
     * applyThemeColors sets both.
     */
    private int highlightColor;
    private int dimColor;
    /**
     * serviceBound is true only while connected. serviceBindRequested marks a bind that has been
     * made but is not yet connected. onStop unbinds when either is set and clears both, so each
     * bind gets one unbind.
     */
    private boolean serviceBound;
    private boolean serviceBindRequested;
    /**
     * These five flags gate the ringtone, notification, alarm and share context entries and the
     * share options item; all start true and this class never changes them.
     */
    private boolean showRingtoneMenuItem;
    private boolean showNotificationMenuItem;
    private boolean showAlarmMenuItem;
    private boolean showShareMenuItem;
    private boolean showShareOptionsItem;
    /**
     * Flips on each blink tick; the tick shows the label when the flag is true, then inverts it
     * for the next tick.
     */
    private boolean blinkVisible;
    /**
     * Created in the constructor, so it posts to the thread that builds the activity; track info
     * callbacks use it to change dialogs there.
     */
    private final Handler handler;
    /**
     * The display rotation read at the end of onCreate.
     */
    private int lastRotation;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, -1 when absent. It takes
     * precedence over autoPlayPending and is reset to -1 once used.
     */
    private int autoPlayTrack;
    private ServiceConnection audioServiceConnection;
    private ServiceConnection cacheServiceConnection;
    /**
     * Blinks the current-time label while playback is paused; showTimeLabel stops it and restores
     * the label.
     */
    private BlinkController blinkHelper;
    /**
     * Updates the seek bar and time label from the service position once a second, re-posting
     * itself only while the service reports playing.
     */
    private Runnable progressRunnable;

    public Audio249585() {
        // -1 means "not set" for shareAccentColor, the pending permission request and track index, the
        // last rotation and the autoplay track.
        this.shareAccentColor = -1;
        this.pendingPermissionRequest = -1;
        this.pendingTrackIndex = -1;
        this.playerType = PlayerType.STREAM;
        this.toast = null;
        // Both colours start from the same constant and are replaced by applyThemeColors at the
        // end of onCreate.
        this.highlightColor = -536870913;
        this.dimColor = -536870913;
        this.serviceBound = false;
        this.serviceBindRequested = false;
        this.showRingtoneMenuItem = true;
        this.showNotificationMenuItem = true;
        this.showAlarmMenuItem = true;
        this.showShareMenuItem = true;
        this.showShareOptionsItem = true;
        this.blinkVisible = false;
        this.handler = new Handler();
        this.lastRotation = -1;
        this.autoPlayTrack = -1;
        this.audioServiceConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
                // The binder is cast to ServiceBinder and the service is taken from its
                // serviceRef; the later null tests on audioService allow for get() returning null.
                Audio249585.this.audioService = (AudioService)((ServiceBinder)binder).serviceRef.get();
                Audio249585.this.serviceBound = true;
                // The UI is refreshed before the playlist handoff below, so the controls first
                // reflect whatever the service was already doing.
                Audio249585.this.updateUi();
                // Reopening the screen while this playlist is paused in the service restarts the
                // time-label blink.
                if (Audio249585.this.audioService != null && Audio249585.this.isPlayingCurrentPlaylist() && Audio249585.this.audioService.getState() == AudioService.PlaybackState.Paused && Audio249585.this.blinkHelper != null) {
                    Audio249585.this.blinkHelper.start();
                }
                // There are three cases. If the service holds a non-empty list with the same
                // content, this screen adopts the service's instance and redraws the adapter from
                // it. If the service holds an empty list or none, this screen's list is handed
                // over. If it holds a different list, that list is left alone, so other playback
                // is not replaced.
                if (Audio249585.this.playlist != null && Audio249585.this.audioService != null) {
                    final Playlist playlist = Audio249585.this.audioService.getPlaylist();
                    if (playlist != null && playlist.size() != 0) {
                        if (Audio249585.this.playlist.isSamePlaylist(playlist)) {
                            Audio249585.this.playlist = playlist;
                            Audio249585.this.audioService.startPosition = 0;
                            Audio249585.this.audioService.setResumePlayback(false);
                            final PlaylistAdapter playlistAdapter = (PlaylistAdapter)Audio249585.this.recyclerView.getAdapter();
                            if (playlistAdapter != null) {
                                playlistAdapter.setPlaylist(playlist);
                            }
                        }
                    }
                    else {
                        Audio249585.this.audioService.setPlaylist(Audio249585.this.playlist);
                        Audio249585.this.audioService.startPosition = 0;
                        Audio249585.this.audioService.setResumePlayback(false);
                    }
                    // An explicit AutoPlayTrack from the launching intent wins over the generic
                    // autoplay of track 0. As in refreshTrackList, either plays only when the
                    // service is stopped, or paused on a different playlist. Both are consumed
                    // once here, so refreshTrackList does not start them again. If this.playlist
                    // is still null, both stay pending for refreshTrackList.
                    final boolean mayPlay = Audio249585.this.audioService.isStopped() || (Audio249585.this.audioService.isPaused() && !Audio249585.this.playlist.isSamePlaylist(Audio249585.this.audioService.getPlaylist()));
                    if (Audio249585.this.autoPlayTrack >= 0) {
                        if (mayPlay) {
                            Audio249585.this.playTrack(Audio249585.this.autoPlayTrack);
                        }
                        Audio249585.this.autoPlayTrack = -1;
                        Audio249585.this.autoPlayPending = false;
                    }
                    else if (Audio249585.this.autoPlayPending) {
                        if (mayPlay) {
                            Audio249585.this.playTrack(0);
                        }
                        Audio249585.this.autoPlayPending = false;
                    }
                }
                // Indicators are refreshed through getShuffleMode and getRepeatMode, which read
                // saved preferences first.
                Audio249585.this.updateShuffleIndicator(Audio249585.this.getShuffleMode());
                Audio249585.this.updateRepeatIndicator(Audio249585.this.getRepeatMode());
            }

            @Override
            public final void onServiceDisconnected(final ComponentName componentName) {
                // Only the flag is cleared; audioService keeps its last reference until onDestroy.
                Audio249585.this.serviceBound = false;
            }
        };
        this.cacheServiceConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
                // The cache connection fills the reference, marks it bound and immediately
                // launches a CacheSyncTask against the current playlist.
                Audio249585.this.cacheService = (AudioCacheService)((ServiceBinder)binder).serviceRef.get();
                Audio249585.this.cacheBound = true;
                // selectFile is called before mergeCache, so audio_cache.dat is chosen before this
                // screen's own Audio249585_cache.dat is merged.
                Audio249585.this.cacheService.selectFile("audio_cache.dat");
                Audio249585.this.cacheService.mergeCache("Audio249585_cache.dat");
                Audio249585.this.cacheTask = new CacheSyncTask();
                // The task reads the activity through this field rather than through an
                // outer-class reference.
                Audio249585.this.cacheTask.audio = Audio249585.this;
                Audio249585.this.cacheTask.execute();
            }

            @Override
            public final void onServiceDisconnected(final ComponentName componentName) {
                Audio249585.this.cacheBound = false;
                Audio249585.this.cacheBinding = null;
            }
        };
        this.blinkHelper = new BlinkController(new Runnable() {
            @Override
            public final void run() {
                // Visibility 0 is VISIBLE and 4 is INVISIBLE. INVISIBLE keeps the label's space,
                // so the controls do not shift while it blinks.
                if (Audio249585.this.currentTimeView != null) {
                    Audio249585.this.currentTimeView.setVisibility(Audio249585.this.blinkVisible ? 0 : 4);
                    Audio249585.this.blinkVisible = !Audio249585.this.blinkVisible;
                }
            }
        });
        this.progressRunnable = new Runnable() {
            @Override
            public final void run() {
                // Does nothing when the service or seek bar is gone, for example after onStop
                // nulls seekBar, which also ends the once-a-second chain.
                if (Audio249585.this.audioService != null) {
                    if (Audio249585.this.seekBar != null) {
                        int position;
                        // A position of -1 from the service shows 0:00; any other value is
                        // rendered by TimeFormat.format.
                        if ((position = Audio249585.this.audioService.getPosition()) != -1) {
                            Audio249585.this.seekBar.setProgress(position);
                            Audio249585.this.setCurrentTimeText(TimeFormat.format(position));
                        }
                        else {
                            Audio249585.this.seekBar.setProgress(position);
                            Audio249585.this.setCurrentTimeText("0:00");
                        }
                        // Rescheduling only while playing means a pause or stop ends the chain;
                        // updateUi posts it again when playback resumes.
                        if (Audio249585.this.audioService.isPlaying()) {
                            Audio249585.this.seekBar.postDelayed(Audio249585.this.progressRunnable, 1000L);
                        }
                    }
                }
            }
        };
    }

    /**
     * Builds share text: the title, followed by a parenthesised list of whichever of artist, album
     * and year are non-empty, then the item's uri when hasShareableUri is true. With no title the
     * uri is used alone. The result always goes through the listening_to format, so even a null
     * item yields that format with an empty argument. Example: title Song, artist A, no album,
     * year 1999 and shareable uri u give Song (A, 1999) u.
     */
    private String buildListeningText(final AudioItem audioItem) {
        String listeningText = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                final String artist = audioItem.artist;
                final String album = audioItem.album;
                final String year = audioItem.year;
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    // Examples of the branches below: artist only gives Song (A); album and year
                    // with no artist give Song (B, 1999); year only gives Song (1999).
                    String details = title + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    else if (!hasAlbum) {
                        if (hasYear) {
                            details = details + year;
                        }
                    }
                    else {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    title = details + ")";
                }
                if (audioItem.hasShareableUri()) {
                    listeningText = (title.length() > 0 ? title + " " : title) + audioItem.uri;
                }
                else {
                    listeningText = title;
                }
            }
            else {
                // With no title the uri is used alone, and an empty uri leaves the text empty.
                final String uri = audioItem.uri;
                if (uri != null && uri.length() > 0) {
                    listeningText = audioItem.uri;
                }
            }
        }
        return this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.listening_to, listeningText);
    }

    /**
     * The first step for setting a ringtone, notification or alarm sound. requestCode is 1, 2 or 3
     * and trackIndex the track index. Both are kept in fields so the flow can resume after a
     * rationale dialog, a permission prompt or the settings screen, and they are reset to -1 on
     * every path that ends the flow.
     */
    private void checkPermissionAndSetSound(final int requestCode, final int trackIndex) {
        this.pendingPermissionRequest = requestCode;
        this.pendingTrackIndex = trackIndex;
        // Without storage write permission, a rationale dialog is shown first when the platform
        // asks for one; otherwise the permission prompt opens straight away. Either way the
        // request finishes in onRequestPermissionsResult under the same request code.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                this.showConfirmDialog(this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                        // which is -1 for the positive button and -2 for the negative one, since
                        // showConfirmDialog wires both buttons to this listener.
                        switch (which) {
                            case -2: {
                                Audio249585.this.pendingPermissionRequest = -1;
                                Audio249585.this.pendingTrackIndex = -1;
                                break;
                            }
                            case -1: {
                                // The pending request number doubles as the permission request
                                // code, so onRequestPermissionsResult can tell ringtone,
                                // notification and alarm apart.
                                ActivityCompat.requestPermissions(Audio249585.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, Audio249585.this.pendingPermissionRequest);
                                break;
                            }
                            default: {
                                Audio249585.this.pendingPermissionRequest = -1;
                                Audio249585.this.pendingTrackIndex = -1;
                                break;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        Audio249585.this.pendingPermissionRequest = -1;
                        Audio249585.this.pendingTrackIndex = -1;
                    }
                });
            }
            else {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, requestCode);
            }
        }
        else {
            // Permission is already held, so the request code picks the sound type. A code outside
            // 1 to 3 does nothing before the fields are cleared.
            switch (requestCode) {
                case 1: {
                    this.setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case 2: {
                    this.setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case 3: {
                    this.setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                }
            }
            this.pendingPermissionRequest = -1;
            this.pendingTrackIndex = -1;
        }
    }

    /**
     * maxAgeMillisecs is the maximum age in milliseconds passed to the playlist manager. Callers
     * pass 86400000
     * (24 hours) or 0.
     */
    private void loadPlaylist(final long maxAgeMillisecs) {
        // The manager replies with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. PlaylistManagerReceiver
        // adopts the list on the first and falls back to expandPlaylist on the second.
        final Intent intent = new Intent("com.velvalio.disco.remix.mp3.terbaru.Audio249585.PlaylistManager.action.LOAD", null, this, Audio249585_PlaylistManager.class);
        intent.putExtra("com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.FILENAME", "Audio249585_playlist.json");
        intent.putExtra("com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        this.startService(intent);
    }

    /**
     * Fills the dialog fields from a fetch result. For a result other than TrackResult.empty()
     * (compared by reference), the song title goes two line separators below the item title, and
     * five lines of status, listener counts and bitrate fill the shoutcast field. Artist, album
     * and year are always blanked here, so onPrepareDialog hides those sections; the description
     * comes from the item.
     */
    private void setTrackInfoFields(final AudioItem item, final TrackResult result) {
        String shoutcast;
        if (result != null && result != TrackResult.empty()) {
            final String property = System.getProperty("line.separator");
            this.trackInfoTitle = result.getSongTitle().length() > 0 ? item.title + property + property + result.getSongTitle() : item.title;
            shoutcast = this.getString(result.online != 0 ? com.velvalio.disco.remix.mp3.terbaru.R.string.metadata_status_online : com.velvalio.disco.remix.mp3.terbaru.R.string.metadata_status_offline) + property
                    + this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + property
                    + this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.metadata_peak_listeners, result.peakListeners) + property
                    + this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.metadata_max_listeners, result.maxListeners) + property
                    + this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.metadata_bitrate, result.bitrate);
        }
        else {
            this.trackInfoTitle = item.title;
            shoutcast = "";
        }
        this.trackInfoShoutcast = shoutcast;
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.description;
    }

    /**
     * Called from a track info task's callback. Task and pending item are cleared at once, so a
     * cancel or onDestroy no longer touches the finished task. The dialog swap is posted to the
     * handler so it runs on that handler's thread. Removing dialog 3 before showing dialog 2
     * replaces the spinner with the result.
     */
    void showTrackInfo(final AudioItem item, final TrackResult result) {
        this.trackInfoTask = null;
        this.pendingItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    Audio249585.this.removeDialog(3);
                    Audio249585.this.setTrackInfoFields(item, result);
                    // Fresh content starts scrolled to the top, unlike a restore after recreation,
                    // which keeps the saved offset.
                    Audio249585.this.trackInfoScrollY = 0;
                    Audio249585.this.showingTrackInfo = true;
                    Audio249585.this.showDialog(2);
                    Audio249585.this.isNewTrackText(item.uri);
                }
            });
        }
    }

    /**
     * Applies the mode to both this screen's playlist and the service's, redraws the shuffle
     * indicator and stores the mode name under PLAYLIST_MODE. It toasts s when s is non-empty; the
     * options menu passes null to stay silent.
     */
    private void setShuffleMode(final Playlist.ShuffleMode shuffleMode, final String s) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        Playlist playlist;
        if (this.audioService != null) {
            playlist = this.audioService.getPlaylist();
        }
        else {
            playlist = null;
        }
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            // The service copy is shuffled only when hasSameOrder reports that it differs from
            // this screen's list. A list that is shared with this screen and was just shuffled
            // above is therefore not shuffled a second time.
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (this.playlist == null || !playlist.hasSameOrder(this.playlist))) {
                playlist.shuffle();
            }
        }
        this.updateShuffleIndicator(shuffleMode);
        final SharedPreferences sharedPreferences = this.getPrefs();
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes the preference to disk before returning.
                edit.commit();
            }
        }
        if (s != null && s.length() > 0) {
            this.showToast(s);
        }
    }

    /**
     * SHUFFLE keeps the current drawable and tints it with highlightColor. SEQUENTIAL resets the
     * shuffle icon and dims it. Any other mode is dimmed and returns early.
     */
    private void updateShuffleIndicator(final Playlist.ShuffleMode shuffleMode) {
        final ImageButton imageButton = (ImageButton)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.indicator_shuffle);
        if (imageButton != null) {
            int color = 0;
            switch (shuffleMode) {
                case SHUFFLE: {
                    color = this.highlightColor;
                    break;
                }
                case SEQUENTIAL: {
                    imageButton.setImageDrawable(this.getResources().getDrawable(com.velvalio.disco.remix.mp3.terbaru.R.drawable.ic_shuffle_black_24dp));
                    color = this.dimColor;
                    break;
                }
                default: {
                    imageButton.setImageDrawable(this.getResources().getDrawable(com.velvalio.disco.remix.mp3.terbaru.R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(this.dimColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
            }
            imageButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sets the mode on the service and on this screen's playlist, redraws the indicator, stores
     * the name under REPEAT_MODE and toasts s when it is non-empty.
     */
    private void setRepeatMode(final Playlist.RepeatMode repeatMode, final String s) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
        this.updateRepeatIndicator(repeatMode);
        final SharedPreferences sharedPreferences = this.getPrefs();
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (s != null && s.length() > 0) {
            this.showToast(s);
        }
    }

    /**
     * OFF shows the plain repeat icon dimmed, and ONE_TRACK shows the repeat-one icon highlighted.
     * ALL_TRACKS shows the plain icon highlighted once the final setColorFilter call runs. Other
     * modes are dimmed and return early.
     */
    private void updateRepeatIndicator(final Playlist.RepeatMode repeatMode) {
        final ImageView imageView = (ImageView)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.indicator_repeat);
        if (imageView != null) {
            int color = 0;
            switch (repeatMode) {
                case OFF: {
                    imageView.setImageDrawable(this.getResources().getDrawable(com.velvalio.disco.remix.mp3.terbaru.R.drawable.ic_repeat_black_24dp));
                    color = this.dimColor;
                    break;
                }
                case ONE_TRACK: {
                    imageView.setImageDrawable(this.getResources().getDrawable(com.velvalio.disco.remix.mp3.terbaru.R.drawable.ic_repeat_one_black_24dp));
                    color = this.highlightColor;
                    break;
                }
                case ALL_TRACKS: {
                    imageView.setImageDrawable(this.getResources().getDrawable(com.velvalio.disco.remix.mp3.terbaru.R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(ThemeUtils.resolveColor(this, com.velvalio.disco.remix.mp3.terbaru.R.attr.colorPrimary));
                    color = this.highlightColor;
                    break;
                }
                default: {
                    imageView.setImageDrawable(this.getResources().getDrawable(com.velvalio.disco.remix.mp3.terbaru.R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(this.dimColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
            }
            imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * False without a bound cache service or with a null or empty name; otherwise checks whether
     * the path the cache service gives for that name exists on disk.
     */
    private boolean cachedFileExists(final String fileName) {
        return this.cacheService != null && fileName != null && fileName.length() > 0 && new File(this.cacheService.getFilePath(fileName)).exists();
    }

    /**
     * True for a non-null string that differs from lastBadHtml. Null gives false, so a live stream
     * with no uri gets the empty result instead of a fetch.
     */
    private boolean isNewTrackText(final String s) {
        return s != null && !s.equals(this.lastBadHtml);
    }

    /**
     * Hands a newly loaded playlist to the service while keeping the service on the track it
     * holds. Callers pass this.playlist itself, after replacing it. If the service's list is
     * neither the same as the new one by isSameAs nor of the same content by isSamePlaylist,
     * nothing is handed over, so playback from another screen is kept. If the service has no list,
     * the handover happens directly.
     */
    private void syncServicePlaylist(final Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            final Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.sync();
                if (!servicePlaylist.isSameAs((Object)this.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Keep the track the service is on selected in the new playlist
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's own index is kept if it still points at the item being played.
                    // Otherwise the item is searched for in the new list, first as an item and
                    // then by uri. For example, a track that moved from index 3 to 5 after a
                    // reload ends up selected at 5, and a track no longer present leaves the new
                    // list's index as it was.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        final AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    // An index of -1, or one outside the list, is not applied.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied over so the list shows playing or paused
                // correctly before the handover.
                newPlaylist.playbackState = this.audioService.getState();
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.startPosition = 0;
        }
    }

    /**
     * Both buttons share one click listener, which tells them apart by the which argument; a back
     * press or outside tap goes to the cancel listener.
     */
    private void showConfirmDialog(final String s, final DialogInterface.OnClickListener onClickListener, final DialogInterface.OnCancelListener onCancelListener) {
        new AlertDialog.Builder(this).setMessage(s).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
    }

    /**
     * The pause button shows only when playing is true and the service is on this playlist. In every
     * other case play is shown, so exactly one of the two is visible (8 is GONE, 0 is VISIBLE).
     */
    private void updatePlayPauseButtons(final boolean playing) {
        int showPause = 0;
        if (playing && this.isPlayingCurrentPlaylist()) {
            showPause = 1;
        }
        // Each button is looked up once and cached, and a missing view is skipped.
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.play);
        }
        if (this.playButton != null) {
            if (showPause != 0) {
                this.playButton.setVisibility(View.GONE);
            }
            else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause != 0) {
                this.pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shown when the system write-settings permission is missing. OK opens the system screen that
     * manages it for this package with request code 50, and onActivityResult resumes the flow from
     * pendingPermissionRequest and pendingTrackIndex. Cancel, any other button or a cancel clears
     * both.
     */
    private void checkWriteSettingsAndSetSound(final int requestCode, final int trackIndex) {
        this.pendingPermissionRequest = requestCode;
        this.pendingTrackIndex = trackIndex;
        this.showConfirmDialog(this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialogInterface, final int which) {
                switch (which) {
                    case -2: {
                        Audio249585.this.pendingPermissionRequest = -1;
                        Audio249585.this.pendingTrackIndex = -1;
                        break;
                    }
                    case -1: {
                        final Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.velvalio.disco.remix.mp3.terbaru"));
                        Audio249585.this.startActivityForResult(intent, 50);
                        break;
                    }
                    default: {
                        Audio249585.this.pendingPermissionRequest = -1;
                        Audio249585.this.pendingTrackIndex = -1;
                        break;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(final DialogInterface dialogInterface) {
                Audio249585.this.pendingPermissionRequest = -1;
                Audio249585.this.pendingTrackIndex = -1;
            }
        });
    }

    /**
     * One Toast is reused, so a new message replaces the text of the previous one rather than
     * queuing another toast.
     */
    private void showToast(final String text) {
        if (text != null && text.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(text);
                this.toast.show();
            }
        }
    }

    /**
     * Sets highlightColor from the argument, or from the toolbar theme's primary colour when the
     * argument is -1. It then derives dimColor from the toolbar theme's secondary colour, keeping
     * dimColor equal to highlightColor when no toolbar theme resolves. Transport buttons, title
     * and time labels take the highlight; the shuffle and repeat indicators take the dimmed colour
     * until their update methods recolour them. With -1 and no toolbar theme, highlightColor keeps
     * its previous value.
     */
    private void applyThemeColors(final int highlightColor) {
        if (highlightColor == -1) {
            final int resolveThemeId = ThemeUtils.resolveThemeId(this, com.velvalio.disco.remix.mp3.terbaru.R.attr.toolbar_theme);
            if (resolveThemeId != 0) {
                this.highlightColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, resolveThemeId));
            }
        }
        else {
            this.highlightColor = highlightColor;
        }
        this.dimColor = this.highlightColor;
        final int themeId = ThemeUtils.resolveThemeId(this, com.velvalio.disco.remix.mp3.terbaru.R.attr.toolbar_theme);
        if (themeId != 0) {
            this.dimColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, themeId), this.highlightColor);
        }
        final ImageView playView = (ImageView)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.play);
        if (playView != null) {
            playView.setColorFilter(this.highlightColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView pauseView = (ImageView)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(this.highlightColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView titleView = (TextView)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(this.highlightColor);
        }
        final TextView currentTimeView = (TextView)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.time_current);
        if (currentTimeView != null) {
            currentTimeView.setTextColor(this.highlightColor);
        }
        final ImageView prevView = (ImageView)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.prev);
        if (prevView != null) {
            prevView.setColorFilter(this.highlightColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView nextView = (ImageView)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.next);
        if (nextView != null) {
            nextView.setColorFilter(this.highlightColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView shuffleView = (ImageView)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.indicator_shuffle);
        if (shuffleView != null) {
            shuffleView.setColorFilter(this.dimColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView repeatView = (ImageView)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.indicator_repeat);
        if (repeatView != null) {
            repeatView.setColorFilter(this.dimColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView totalTimeView = (TextView)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.time_total);
        if (totalTimeView != null) {
            totalTimeView.setTextColor(this.highlightColor);
        }
    }

    /**
     * trackIndex is a track index and soundType a sound type (1, 2 or 4). It refuses without
     * mounted external
     * storage, for live streams, and for ringtones on devices without telephony. Otherwise it
     * hands item, folder and type to SetRingtoneService, whose outcome arrives as a RINGTONE_SET
     * or ERROR broadcast.
     */
    private void setAsSound(final int trackIndex, final int soundType) {
        // Storage is checked first, then the playlist, then the item. Each failure shows its own
        // long toast and starts nothing.
        if (isExternalStorageMounted()) {
            if (this.playlist != null) {
                AudioItem item;
                if (this.playlist.isValidIndex(trackIndex)) {
                    item = this.playlist.getItem(trackIndex);
                }
                else {
                    item = null;
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.unable_to_set_live_stream, this.getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
                    }
                    else if (!this.hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, com.velvalio.disco.remix.mp3.terbaru.R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        final Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.example.disco.remix.mp3.terbaru.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.example.disco.remix.mp3.terbaru.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                        intent.putExtra("com.example.disco.remix.mp3.terbaru.SetRingtoneService.RINGTONE_TYPE", soundType);
                        this.startService(intent);
                    }
                }
                else {
                    Toast.makeText(this, com.velvalio.disco.remix.mp3.terbaru.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, com.velvalio.disco.remix.mp3.terbaru.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.unable_to_set_no_external_storage, this.getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looked up once and cached; this reference is kept across onStop, unlike trackTitleView and
     * seekBar.
     */
    private void setTotalTimeText(final String text) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(text);
        }
    }

    /**
     * trackIndex must index both the playlist and the adapter. Nothing starts while the adapter
     * has no item
     * there or the service is unbound. The playlist is handed over and its position reset before
     * the PLAY intent carries the index.
     */
    private void playTrack(final int trackIndex) {
        if (this.playlist != null) {
            // The current index is set first, so the playlist handed to the service below already
            // points at the chosen track.
            this.playlist.setCurrentIndex(trackIndex);
        }
        final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.recyclerView.getAdapter();
        AudioItem audioItem;
        if (playlistAdapter != null) {
            audioItem = (AudioItem)playlistAdapter.getItem(trackIndex);
        }
        else {
            audioItem = null;
        }
        if (audioItem != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.startPosition = 0;
            this.audioService.setResumePlayback(false);
            final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.TRACK_INDEX", trackIndex);
            this.startService(intent);
            // Dropping the cached title view makes updateUi take the service's now-playing text as
            // the new title, because its title refresh runs whenever trackTitleView is null.
            this.trackTitleView = null;
            // If the service is not bound yet, binding it with BIND_AUTO_CREATE leads to
            // onServiceConnected, which calls updateUi itself. serviceBindRequested stops onStart
            // from issuing a second bind in the meantime.
            if (!this.serviceBound) {
                this.serviceBindRequested = true;
                this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                this.updateUi();
            }
        }
    }

    private void setCurrentTimeText(final String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    /**
     * Returns "audio_event".
     */
    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps RingtoneManager TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM to their display names.
     * Any other value throws IllegalArgumentException, and callers here pass only those three.
     */
    private String getSoundTypeName(final int soundType) {
        int nameId = 0;
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE: {
                nameId = com.velvalio.disco.remix.mp3.terbaru.R.string.ringtone;
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                nameId = com.velvalio.disco.remix.mp3.terbaru.R.string.notification_sound;
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                nameId = com.velvalio.disco.remix.mp3.terbaru.R.string.alarm_sound;
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + soundType);
            }
        }
        return this.getString(nameId);
    }

    /**
     * statusText is stored even when the view is missing, because updateUi, the receivers and the
     * saved bundle compare or restore it.
     */
    private void setTrackTitleText(final String statusText) {
        this.statusText = statusText;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(statusText);
        }
    }

    /**
     * Builds an empty Playlist shell with the fixed id, the current modes and this class as owner,
     * and registers it as the manager's current playlist. It then sends EXPAND with the four
     * resource array ids and asks the manager to save afterwards. The spinner started here stops
     * on PLAYLIST_EXPANDED, on an ERROR_EXPANDING status, or in onStop.
     */
    private void expandPlaylist() {
        final Intent intent = new Intent("com.velvalio.disco.remix.mp3.terbaru.Audio249585.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio249585_PlaylistManager.class);
        final Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
        playlistBuilder.id = "Audio249585/playlist_2";
        playlistBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
        playlistBuilder.shuffleMode = this.getShuffleMode();
        playlistBuilder.repeatMode = this.getRepeatMode();
        playlistBuilder.ownerClassName = this.getClass().getName();
        Audio249585_PlaylistManager.setCurrentPlaylist(playlistBuilder.build());
        intent.putExtra("com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.FILES_RES_ID", com.velvalio.disco.remix.mp3.terbaru.R.array.Audio249585_track_files);
        intent.putExtra("com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.TITLES_RES_ID", com.velvalio.disco.remix.mp3.terbaru.R.array.Audio249585_track_titles);
        intent.putExtra("com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID", com.velvalio.disco.remix.mp3.terbaru.R.array.Audio249585_track_descriptions);
        intent.putExtra("com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID", com.velvalio.disco.remix.mp3.terbaru.R.array.Audio249585_track_types);
        intent.putExtra("com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.FILENAME", "Audio249585_playlist.json");
        intent.putExtra("com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        this.startRefreshProgress();
    }

    /**
     * Creates the adapter on the first call and swaps its playlist on later calls, then restores
     * the saved scroll position. When both playlist and service exist, a pending autoplay runs
     * once: the AutoPlayTrack index wins, else track 0 when autoPlayPending is set. Either one
     * plays only when the service is stopped, or paused on another list. Without a playlist or
     * service, the flags stay pending for onServiceConnected.
     */
    private void refreshTrackList() {
        if (this.recyclerView == null) {
            return;
        }
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, com.velvalio.disco.remix.mp3.terbaru.R.layout.audio_list_row_audio249585));
        }
        else {
            final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.recyclerView.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(this.playlist);
            }
        }
        this.restoreListPosition();
        if (this.playlist != null && this.audioService != null) {
            // Example: AutoPlayTrack 4 with the service stopped plays track 4 and clears both
            // flags, while with the service playing, track 4 is dropped without playing.
            if (this.autoPlayTrack >= 0) {
                final boolean sameAs = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !sameAs)) {
                    this.playTrack(this.autoPlayTrack);
                }
                this.autoPlayTrack = -1;
            }
            else {
                if (!this.autoPlayPending) {
                    // Nothing is pending, so returning here leaves autoPlayPending false, as it
                    // already is.
                    return;
                }
                final boolean sameAs = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !sameAs)) {
                    this.playTrack(0);
                }
            }
            this.autoPlayPending = false;
        }
    }

    /**
     * Shuffle and repeat modes live in this named preference file, while list position uses the
     * activity's own getPreferences file.
     */
    private SharedPreferences getPrefs() {
        return this.getSharedPreferences("com.velvalio.disco.remix.mp3.terbaru.AudioActivity", MODE_PRIVATE);
    }

    /**
     * The saved preference comes first. Because loadSavedRepeatMode returns OFF when the key is
     * missing, the playlist and service fallbacks below run only when getPrefs returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode;
        if ((repeatMode = this.loadSavedRepeatMode()) == null) {
            if (this.playlist != null) {
                repeatMode = this.playlist.repeatMode;
            }
            else if (this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            }
            else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Follows the same order as getRepeatMode: saved preference, then this screen's playlist, then
     * the service, then SEQUENTIAL. The saved value itself is SEQUENTIAL when nothing is stored.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode;
        if ((shuffleMode = this.loadSavedShuffleMode()) == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.shuffleMode;
            }
            else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            }
            else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * A stored name that is not a RepeatMode constant makes valueOf throw
     * IllegalArgumentException.
     */
    private Playlist.RepeatMode loadSavedRepeatMode() {
        final SharedPreferences sharedPreferences = this.getPrefs();
        Playlist.RepeatMode repeatMode;
        if (sharedPreferences != null) {
            repeatMode = Playlist.RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        else {
            repeatMode = null;
        }
        return repeatMode;
    }

    /**
     * PLAYLIST_MODE holds the ShuffleMode name written by setShuffleMode; an unknown name makes
     * valueOf throw as well.
     */
    private Playlist.ShuffleMode loadSavedShuffleMode() {
        final SharedPreferences sharedPreferences = this.getPrefs();
        Playlist.ShuffleMode shuffleMode;
        if (sharedPreferences != null) {
            shuffleMode = Playlist.ShuffleMode.valueOf(sharedPreferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        else {
            shuffleMode = null;
        }
        return shuffleMode;
    }

    /**
     * Scrolls to the index stored under listIndex, or 0 when nothing is stored; nothing happens
     * before the layout manager exists.
     */
    private void restoreListPosition() {
        final SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            final int listIndex = preferences.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row under listIndex, using 0 when no row is fully visible,
     * together with the playlist's playbackState name and current index. Nothing is saved while
     * the layout manager is null.
     */
    private void saveListPosition() {
        int listIndex;
        if (this.layoutManager != null) {
            if ((listIndex = this.layoutManager.findFirstCompletelyVisibleItemPosition()) == -1) {
                listIndex = 0;
            }
            final SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                final SharedPreferences.Editor edit = preferences.edit();
                if (edit != null) {
                    edit.putInt("listIndex", listIndex);
                    if (this.playlist != null) {
                        edit.putString("playerState", this.playlist.playbackState.name());
                        edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    edit.commit();
                }
            }
        }
    }

    /**
     * True when the service is bound and holds a playlist with the same content as this screen's,
     * whatever its playback state; receivers and controls act on the service only then.
     */
    private boolean isPlayingCurrentPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Before API 23, writing system settings needs no runtime grant, so the answer there is always
     * true.
     */
    private boolean canWriteSettings() {
        boolean writable = true;
        boolean canWrite;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }
        else {
            canWrite = true;
        }
        if (!canWrite) {
            writable = false;
        }
        return writable;
    }

    /**
     * A missing TelephonyManager counts as telephony present, and only PHONE_TYPE_NONE reports
     * false. A false result hides the ringtone entry and makes setAsSound refuse ringtones.
     */
    private boolean hasTelephony() {
        final TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * "mounted" is the value of Environment.MEDIA_MOUNTED.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * With the refresh item present, its action view is expanded at once; otherwise
     * progressPending is set so that onCreateOptionsMenu starts it once the item exists.
     */
    private void startRefreshProgress() {
        boolean progressPending = true;
        if (this.refreshMenuItem != null) {
            MenuItemCompat.expandActionView(this.refreshMenuItem);
            progressPending = false;
        }
        this.progressPending = progressPending;
    }

    private void stopRefreshProgress() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }
        this.progressPending = false;
    }

    /**
     * Redraws the control bar from the service. The seek bar is looked up again on each call
     * because onStop clears it. When the service is missing or on another list, everything resets
     * to 0:00 and the no_track title, the blink stops and the rows redraw. The method then returns
     * before a seek listener is set.
     */
    private void updateUi() {
        this.seekBar = (SeekBar)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService == null || !this.isPlayingCurrentPlaylist()) {
                this.seekBar.setEnabled(false);
                this.seekBar.setProgress(0);
                this.updatePlayPauseButtons(false);
                this.setCurrentTimeText("0:00");
                this.setTotalTimeText("0:00");
                this.setTrackTitleText(this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.no_track));
                this.showTimeLabel();
                final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            this.seekBar.setEnabled(true);
            if (this.audioService.hasTrack()) {
                this.seekBar.setMax(this.audioService.getDuration());
                // The title is replaced only when no view is cached, nothing was set, or it still
                // shows no_track, so text from a NOW_PLAYING_TEXT_CHANGED broadcast is not
                // overwritten.
                if (this.trackTitleView == null || this.statusText == null || this.statusText.equals(this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.no_track))) {
                    this.setTrackTitleText(this.audioService.getNowPlayingText());
                }
                // A value of -1 from getPosition or getDuration shows 0:00.
                final int position = this.audioService.getPosition();
                String timeString;
                if (position != -1) {
                    this.seekBar.setProgress(position);
                    timeString = TimeFormat.format(position);
                }
                else {
                    this.seekBar.setProgress(0);
                    timeString = "0:00";
                }
                this.setCurrentTimeText(timeString);
                final int duration = this.audioService.getDuration();
                String totalTimeString;
                if (duration != -1) {
                    totalTimeString = TimeFormat.format(duration);
                }
                else {
                    totalTimeString = "0:00";
                }
                this.setTotalTimeText(totalTimeString);
                // Starts the once-a-second progress chain while playing.
                if (this.audioService.isPlaying()) {
                    this.seekBar.postDelayed(this.progressRunnable, 1000L);
                }
            }
            else {
                this.seekBar.setProgress(0);
            }
            // Only user drags act. They seek the service when it is on this list and always update
            // the time label. Programmatic setProgress calls pass fromUser false and are ignored.
            this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                    if (fromUser && Audio249585.this.audioService != null) {
                        if (Audio249585.this.isPlayingCurrentPlaylist()) {
                            Audio249585.this.audioService.seekTo(progress);
                        }
                        Audio249585.this.setCurrentTimeText(TimeFormat.format(progress));
                    }
                }

                @Override
                public final void onStartTrackingTouch(final SeekBar seekBar) {
                }

                @Override
                public final void onStopTrackingTouch(final SeekBar seekBar) {
                }
            });
            this.updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    /**
     * The playlist is registered with the manager before SAVE is sent, so the save works on this
     * instance; the PLAYLIST_SAVED reply needs no handling in the receiver.
     */
    private void savePlaylist() {
        final Intent intent = new Intent("com.velvalio.disco.remix.mp3.terbaru.Audio249585.PlaylistManager.action.SAVE", null, this, Audio249585_PlaylistManager.class);
        intent.putExtra("com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.FILENAME", "Audio249585_playlist.json");
        Audio249585_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Stopping the blink leaves the label in whichever phase it was in, so the label is forced
     * visible afterwards.
     */
    private void showTimeLabel() {
        if (this.blinkHelper != null && this.currentTimeView != null) {
            this.blinkHelper.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onTrackClick(final int position) {
        // Negative positions, such as RecyclerView's -1 for a row without a position, are ignored.
        if (position < 0) {
            return;
        }
        this.playTrack(position);
        getAnalyticsEventName();
        this.getActivityTitleForAnalytics();
    }

    @Override
    public final void onCreateTrackContextMenu(final ContextMenu contextMenu, final int trackIndex) {
        // Group ids 1 to 4 and 6 match the cases in onContextItemSelected, and the item id is the
        // track index, which that method reads back with getItemId. An invalid index adds no
        // entries.
        if (this.playlist != null && this.playlist.isValidIndex(trackIndex)) {
            final AudioItem item = this.playlist.getItem(trackIndex);
            if (item != null) {
                contextMenu.setHeaderTitle(item.title);
                contextMenu.add(6, trackIndex, 0, com.velvalio.disco.remix.mp3.terbaru.R.string.audio_context_menu_track_info);
            }
            else {
                contextMenu.setHeaderTitle(com.velvalio.disco.remix.mp3.terbaru.R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony.
            if (this.showRingtoneMenuItem && this.hasTelephony()) {
                contextMenu.add(1, trackIndex, 0, com.velvalio.disco.remix.mp3.terbaru.R.string.audio_context_menu_ringtone);
            }
            if (this.showNotificationMenuItem) {
                contextMenu.add(2, trackIndex, 0, com.velvalio.disco.remix.mp3.terbaru.R.string.audio_context_menu_notification_sound);
            }
            if (this.showAlarmMenuItem) {
                contextMenu.add(3, trackIndex, 0, com.velvalio.disco.remix.mp3.terbaru.R.string.audio_context_menu_alarm_sound);
            }
            if (this.showShareMenuItem) {
                contextMenu.add(4, trackIndex, 0, com.velvalio.disco.remix.mp3.terbaru.R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.Audio249585_activity_title);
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
        // Class names of the parent screens come from the activity_000_classes resource array.
        return this.getResources().getStringArray(com.velvalio.disco.remix.mp3.terbaru.R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return Audio249585.activityHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Request code 50 comes back from the write-settings screen. If the grant is now present and a
     * request is still pending, the flow continues with the storage permission check; if not, the
     * pending request is dropped. super always receives the result.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        if (requestCode == 50) {
            if (this.canWriteSettings()) {
                if (this.pendingPermissionRequest != -1 && this.pendingTrackIndex != -1) {
                    this.checkPermissionAndSetSound(this.pendingPermissionRequest, this.pendingTrackIndex);
                }
            }
            else {
                this.pendingPermissionRequest = -1;
                this.pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Play hands this screen's playlist to the service and sends PLAY with player type 0 and the
     * playlist's current index, or 0 without a playlist. Pause and stop only send their actions.
     * None of these three does anything while the service is unbound.
     */
    @Override
    public void onClick(final View view) {
        if (view != null) {
            if (view.getId() == com.velvalio.disco.remix.mp3.terbaru.R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.startPosition = 0;
                    final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    int currentIndex;
                    if (this.playlist != null) {
                        currentIndex = this.playlist.getCurrentIndex();
                    }
                    else {
                        currentIndex = 0;
                    }
                    intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.TRACK_INDEX", currentIndex);
                    intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYER_TYPE", 0);
                    this.startService(intent);
                    getAnalyticsEventName();
                    this.getActivityTitleForAnalytics();
                    return;
                }
            }
            else if (view.getId() == com.velvalio.disco.remix.mp3.terbaru.R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    return;
                }
            }
            else if (view.getId() == com.velvalio.disco.remix.mp3.terbaru.R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    return;
                }
            }
            else {
                // When the service is on this list, prev and next go to the service. Otherwise
                // only this screen's index moves and the rows redraw, without starting playback.
                // Without a playlist, a toast reports the problem.
                if (view.getId() == com.velvalio.disco.remix.mp3.terbaru.R.id.prev) {
                    if (this.isPlayingCurrentPlaylist()) {
                        this.startService(new Intent(this.audioService.getPrevAction(), null, this, this.audioService.getClass()));
                        return;
                    }
                    if (this.playlist != null) {
                        this.playlist.previous();
                        final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        return;
                    }
                    Toast.makeText(this, com.velvalio.disco.remix.mp3.terbaru.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return;
                }
                else if (view.getId() == com.velvalio.disco.remix.mp3.terbaru.R.id.next) {
                    if (this.isPlayingCurrentPlaylist()) {
                        this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                        return;
                    }
                    if (this.playlist != null) {
                        this.playlist.advance(Playlist.AdvanceType.MANUAL);
                        final RecyclerView.Adapter adapter2 = this.recyclerView.getAdapter();
                        if (adapter2 != null) {
                            adapter2.notifyDataSetChanged();
                        }
                        return;
                    }
                    Toast.makeText(this, com.velvalio.disco.remix.mp3.terbaru.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return;
                }
                else {
                    if (view.getId() == com.velvalio.disco.remix.mp3.terbaru.R.id.indicator_shuffle) {
                        // Shuffle toggles between SEQUENTIAL and SHUFFLE, based on the saved mode.
                        if (this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                            this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.audio_shuffle_is_on));
                            return;
                        }
                        this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.audio_shuffle_is_off));
                        return;
                    }
                    else if (view.getId() == com.velvalio.disco.remix.mp3.terbaru.R.id.indicator_repeat) {
                        // Repeat cycles from OFF to ONE_TRACK, then ALL_TRACKS, then back to OFF,
                        // each step with its own toast.
                        final Playlist.RepeatMode repeatMode = this.getRepeatMode();
                        switch (repeatMode) {
                            case OFF: {
                                this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.repeating_current_song));
                                return;
                            }
                            case ALL_TRACKS: {
                                this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.repeat_is_off));
                                return;
                            }
                            case ONE_TRACK: {
                                this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.repeating_all_songs));
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        // An item id of -1 carries no track index and goes to super unchanged.
        if (itemId == -1) {
            return super.onContextItemSelected(menuItem);
        }
        // The group id picks the action and the item id is the track index. Every listed group
        // returns true even when its guards do nothing; only the default case reaches super.
        switch (menuItem.getGroupId()) {
            case 1: {
                // For ringtone, notification and alarm, a missing write-settings grant is
                // requested first through checkWriteSettingsAndSetSound; otherwise the storage
                // permission check runs directly with the matching request code.
                if (this.showRingtoneMenuItem) {
                    if (this.canWriteSettings()) {
                        this.checkPermissionAndSetSound(1, itemId);
                        break;
                    }
                    this.checkWriteSettingsAndSetSound(1, itemId);
                }
                break;
            }
            case 2: {
                if (this.showNotificationMenuItem) {
                    if (this.canWriteSettings()) {
                        this.checkPermissionAndSetSound(2, itemId);
                        break;
                    }
                    this.checkWriteSettingsAndSetSound(2, itemId);
                }
                break;
            }
            case 3: {
                if (this.showAlarmMenuItem) {
                    if (this.canWriteSettings()) {
                        this.checkPermissionAndSetSound(3, itemId);
                        break;
                    }
                    this.checkWriteSettingsAndSetSound(3, itemId);
                }
                break;
            }
            case 4: {
                if (!this.showShareMenuItem) {
                    break;
                }
                Intent intent = null;
                if (this.playlist != null) {
                    final AudioItem item = this.playlist.getItem(itemId);
                    if (item != null) {
                        String text = this.buildListeningText(item);
                        if (text.length() == 0) {
                            text = this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.listening_to, AudioTextUtils.getShareName(this, this.shareAccentColor));
                        }
                        // The share text, or the listening_to fallback with the share name when it
                        // is empty, goes out as a plain-text SEND intent for the user to pick a
                        // target.
                        intent = new Intent("android.intent.action.SEND");
                        intent.setType("text/plain");
                        intent.putExtra("android.intent.extra.TEXT", text);
                    }
                    else {
                        Toast.makeText(this, com.velvalio.disco.remix.mp3.terbaru.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, com.velvalio.disco.remix.mp3.terbaru.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                if (intent != null) {
                    this.startActivity(intent);
                }
                break;
            }
            case 6: {
                if (this.playlist != null) {
                    final AudioItem item = this.playlist.getItem(itemId);
                    if (item != null) {
                        // pendingItem must be set before showDialog(3), because onPrepareDialog
                        // reads it to choose and start the fetch task.
                        this.pendingItem = item;
                        this.showDialog(3);
                    }
                }
                break;
            }
            case 11: {
                if (this.playlist != null) {
                    final AudioItem item = this.playlist.getItem(itemId);
                    // Download-and-play applies only to remote items that are not live streams.
                    if (item != null && item.isRemote() && !item.type.isLiveStream()) {
                        // Two separate RequestCodes.next values are used, one for the play
                        // PendingIntent and one for the reload PendingIntent, so the two never
                        // share a request code.
                        final int requestCode = RequestCodes.next();
                        final Playlist currentPlaylist = this.playlist;
                        final String title = item.title;
                        // The PLAY intent carries the track index, player type 0, the playlist id,
                        // the manager's action prefix, the title when it is non-empty, and a
                        // PendingIntent that reloads the saved playlist. The PLAY intent is itself
                        // wrapped as a PendingIntent and handed to the cache service.
                        final Intent playIntent = new Intent("com.example.disco.remix.mp3.terbaru.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYLIST_MANAGER_PREFIX", Audio249585_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.TITLE", title);
                        }
                        final Intent loadIntent = Audio249585_PlaylistManager.createLoadIntent(this, "Audio249585_playlist.json");
                        playIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        final PendingIntent updateIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (updateIntent != null) {
                            // A bound cache service takes the download directly; otherwise a
                            // DOWNLOAD intent with AUTOPLAY true and the play PendingIntent starts
                            // it.
                            if (this.cacheService != null) {
                                this.cacheService.download(item.uri, false, true, updateIntent);
                            }
                            else {
                                final Intent downloadIntent = new Intent("com.example.disco.remix.mp3.terbaru.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.FROM_URI", item.uri);
                                downloadIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.AUTOPLAY_INTENT", updateIntent);
                                this.startService(downloadIntent);
                            }
                            getAnalyticsEventName();
                            this.getActivityTitleForAnalytics();
                        }
                        else {
                            Toast.makeText(this, com.velvalio.disco.remix.mp3.terbaru.R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            case 12: {
                if (this.playlist != null) {
                    final AudioItem item = this.playlist.getItem(itemId);
                    if (item != null && item.isRemote() && !item.type.isLiveStream()) {
                        // Queues a download without autoplay, through the bound service or, when
                        // unbound, through a DOWNLOAD intent with AUTOPLAY false.
                        if (this.cacheService == null) {
                            final Intent downloadIntent = new Intent("com.example.disco.remix.mp3.terbaru.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.FROM_URI", item.uri);
                            downloadIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.AUTOPLAY", false);
                            this.startService(downloadIntent);
                            break;
                        }
                        this.cacheService.queueDownload(item.uri);
                    }
                }
                break;
            }
            case 13: {
                // Cancelling needs a bound cache service; without one nothing happens.
                if (this.playlist != null && this.cacheService != null) {
                    final AudioItem item = this.playlist.getItem(itemId);
                    if (item != null) {
                        this.cacheService.cancelDownload(item.uri);
                    }
                }
                break;
            }
            case 14:
            case 15: {
                this.playTrack(itemId);
                getAnalyticsEventName();
                this.getActivityTitleForAnalytics();
                break;
            }
            case 16: {
                // Pause and stop apply only when the service plays this list and the chosen track
                // is its current one.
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
            case 18: {
                // Rewind: for the service's current track on this list, playback seeks to 0 and
                // the cached progress is reset. For any other track only the cached progress is
                // reset, which needs a bound cache service. Rows redraw only when something
                // changed.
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
                    }
                    else if (this.cacheService != null) {
                        this.cacheService.setItemProgress(this.playlist.getItemUri(itemId), 0);
                        changed = true;
                    }
                    if (changed) {
                        final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            case 19: {
                if (this.playlist != null) {
                    final AudioItem item = this.playlist.getItem(itemId);
                    if (item != null) {
                        // The cached copy is deleted through the bound service when one is
                        // present, else through a DELETE intent.
                        if (this.cacheService == null) {
                            final Intent deleteIntent = new Intent("com.example.disco.remix.mp3.terbaru.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.FROM_URI", item.uri);
                            this.startService(deleteIntent);
                            break;
                        }
                        this.cacheService.deleteCache(item.uri);
                    }
                }
                break;
            }
            default: {
                return super.onContextItemSelected(menuItem);
            }
        }
        return true;
    }

    /**
     * Runs in this order: super, inflating the control bar from its stub, wiring the buttons and
     * setting up the recycler. It then restores saved state, reads the launching intent and
     * chooses how the playlist arrives. Volume stream, ad, rotation and colours come last.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        this.setToolbarTitle(com.velvalio.disco.remix.mp3.terbaru.R.string.Audio249585_activity_title);
        final ViewStub viewStub = (ViewStub)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(com.velvalio.disco.remix.mp3.terbaru.R.layout.music_controls);
            // View.NO_ID lets the inflated root keep the id from its own layout.
            // onToolbarSwatchReady later finds it by R.id.music_controls.
            viewStub.setInflatedId(View.NO_ID);
            if (viewStub.inflate() == null) {
                viewStub.setVisibility(View.GONE);
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        final ImageButton prevButton = (ImageButton)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        final ImageButton nextButton = (ImageButton)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        final ImageButton shuffleButton = (ImageButton)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        final ImageButton repeatButton = (ImageButton)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        this.recyclerView = (RecyclerView)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (this.shareAccentColor == -1) {
            this.shareAccentColor = AudioTextUtils.getAccentColor(this);
        }
        boolean restoringTrackInfo = false;
        if (bundle != null) {
            restoringTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = restoringTrackInfo;
            this.lastBadHtml = bundle.getString("LastBad7Html");
            this.pendingItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            // A saved pending item counts as restoring track info, which later makes the playlist
            // load with a maximum age of 0.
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
            // A saved status text is shown again right away.
            if ((this.statusText = bundle.getString("StatusText")) != null) {
                this.setTrackTitleText(this.statusText);
            }
            this.progressPending = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        final Intent intent = this.getIntent();
        boolean fromNotification = false;
        if (intent != null) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Example: a fresh launch from the launcher autoplays, a launch with fromNotification true
        // does not, and a recreation with a bundle never does.
        this.autoPlayPending = bundle == null && !fromNotification;
        // With the manager idle, an expandable list is loaded from its saved file with a maximum
        // age of 86400000 ms (24 h), or 0 while track info is shown or being restored. A
        // non-expandable list is built from resources and shown at once. With the manager busy,
        // the screen waits for its broadcast, recomputes the flags only on a fresh start, and
        // shows the spinner while expanding.
        if (!Audio249585_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, com.velvalio.disco.remix.mp3.terbaru.R.array.Audio249585_track_types, com.velvalio.disco.remix.mp3.terbaru.R.array.Audio249585_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                long maxAgeMillisecs = 0L;
                if (!this.showingTrackInfo && !restoringTrackInfo) {
                    maxAgeMillisecs = 86400000L;
                }
                this.loadPlaylist(maxAgeMillisecs);
            }
            else {
                final Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
                playlistBuilder.id = "Audio249585/playlist_2";
                final Playlist.PlaylistBuilder withResources = playlistBuilder.fromResources(this, com.velvalio.disco.remix.mp3.terbaru.R.array.Audio249585_track_files, com.velvalio.disco.remix.mp3.terbaru.R.array.Audio249585_track_titles, com.velvalio.disco.remix.mp3.terbaru.R.array.Audio249585_track_descriptions, com.velvalio.disco.remix.mp3.terbaru.R.array.Audio249585_track_types);
                withResources.source = Playlist.PlaylistSource.AUTOMATIC;
                withResources.shuffleMode = this.getShuffleMode();
                withResources.repeatMode = this.getRepeatMode();
                withResources.ownerClassName = this.getClass().getName();
                this.playlist = withResources.build();
                this.refreshTrackList();
            }
        }
        else {
            if (bundle == null) {
                this.playlistExpandable = Playlist.isExpandable(this, com.velvalio.disco.remix.mp3.terbaru.R.array.Audio249585_track_types, com.velvalio.disco.remix.mp3.terbaru.R.array.Audio249585_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Audio249585_PlaylistManager.isExpanding(this)) {
                this.startRefreshProgress();
            }
        }
        // STREAM_MUSIC makes the hardware volume keys change media volume on this
        // screen.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdHelper.loadAd(this, (LinearLayout)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.contentAdLayout));
        final Display defaultDisplay = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.lastRotation = defaultDisplay.getRotation();
        }
        // -1 makes applyThemeColors take colours from the toolbar theme until onToolbarSwatchReady
        // supplies them.
        this.applyThemeColors(-1);
    }

    /**
     * Managed dialogs. The default label comes first, but Java matches cases by value, so ids 2
     * and 3 still reach their branches.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        switch (id) {
            default: {
                return super.onCreateDialog(id);
            }
            case 2: {
                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll position.
                this.trackInfoView = LayoutInflater.from(this).inflate(com.velvalio.disco.remix.mp3.terbaru.R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setTitle(com.velvalio.disco.remix.mp3.terbaru.R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                        Audio249585.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        Audio249585.this.showingTrackInfo = false;
                    }
                }).create();
            }
            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the spinner cancels the fetch task and removes the dialog, so the
                // next showDialog(3) builds a fresh one; nothing happens when no task is running.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        if (Audio249585.this.trackInfoTask != null) {
                            Audio249585.this.trackInfoTask.cancel(true);
                            Audio249585.this.trackInfoTask = null;
                            Audio249585.this.pendingItem = null;
                            Audio249585.this.removeDialog(3);
                        }
                    }
                });
                return progressDialog;
            }
        }
    }

    /**
     * The share item is forced into the action bar when enabled and removed otherwise. The refresh
     * item is kept only when needRefreshAction is set, and keeping it also starts a spinner
     * requested earlier. Removing it drops the reference, so startRefreshProgress records a
     * pending request instead.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(com.velvalio.disco.remix.mp3.terbaru.R.menu.audio_list_options_menu, menu);
        if (this.showShareOptionsItem) {
            final MenuItem item = menu.findItem(com.velvalio.disco.remix.mp3.terbaru.R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(com.velvalio.disco.remix.mp3.terbaru.R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(com.velvalio.disco.remix.mp3.terbaru.R.id.share);
        }
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(com.velvalio.disco.remix.mp3.terbaru.R.id.refresh);
            if (this.progressPending) {
                this.startRefreshProgress();
            }
        }
        else {
            this.refreshMenuItem = null;
            menu.removeItem(com.velvalio.disco.remix.mp3.terbaru.R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadAd(this, (LinearLayout)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.contentAdLayout));
    }

    /**
     * Cancels an unfinished info fetch and drops the references to the pending item and the
     * service before the base class finishes.
     */
    @Override
    public void onDestroy() {
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.pendingItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * handled = 1 marks the item as handled. Shuffle items and repeat items chosen without a playlist still
     * pass to super, and super's result becomes the return value.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean result = true;
        int handled = 0;
        switch (menuItem.getItemId()) {
            // This entry always shows the no_current_track toast.
            case com.velvalio.disco.remix.mp3.terbaru.R.id.goto_current_track: {
                Toast.makeText(this, com.velvalio.disco.remix.mp3.terbaru.R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = 1;
                break;
            }
            case com.velvalio.disco.remix.mp3.terbaru.R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = 1;
                    break;
                }
                handled = 0;
                break;
            }
            case com.velvalio.disco.remix.mp3.terbaru.R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = 1;
                    break;
                }
                handled = 0;
                break;
            }
            case com.velvalio.disco.remix.mp3.terbaru.R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = 1;
                    break;
                }
                handled = 0;
                break;
            }
            case com.velvalio.disco.remix.mp3.terbaru.R.id.shuffle_mode_off: {
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = 0;
                break;
            }
            case com.velvalio.disco.remix.mp3.terbaru.R.id.shuffle_mode_on: {
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = 0;
                break;
            }
            case com.velvalio.disco.remix.mp3.terbaru.R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = 1;
                break;
            }
            case com.velvalio.disco.remix.mp3.terbaru.R.id.refresh: {
                // The list position is saved before the expand, so refreshTrackList can restore it
                // when the expanded list arrives.
                this.saveListPosition();
                this.expandPlaylist();
                getAnalyticsEventName();
                this.getActivityTitleForAnalytics();
                handled = 1;
                break;
            }
            case com.velvalio.disco.remix.mp3.terbaru.R.id.share: {
                // With a track in the service, the share text is the now-playing text in the
                // listening_to format, unless that text is empty or no_track, followed by the
                // current item's uri when shareable. Otherwise it comes from this screen's current
                // item. Example: now playing Song with shareable uri u gives the listening_to text
                // for Song, a space, then u.
                String text = "";
                if (this.audioService != null && this.audioService.hasTrack()) {
                    final String title = this.audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.no_track))) {
                        text = this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.listening_to, title);
                    }
                    final AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.hasShareableUri()) {
                        String prefix = text;
                        if (text.length() > 0) {
                            prefix = text + " ";
                        }
                        text = prefix + currentItem.uri;
                    }
                }
                else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    text = this.buildListeningText(this.playlist.getCurrentItem());
                }
                final String shareText = text.length() == 0 ? this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.listening_to, AudioTextUtils.getShareName(this, this.shareAccentColor)) : text;
                final Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", shareText);
                this.startActivity(intent);
                handled = 1;
                break;
            }
        }
        // Items left at handled 0 go to super, and a false from super makes the result false.
        if (handled == 0 && !super.onOptionsItemSelected(menuItem)) {
            result = false;
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving here keeps the scroll position current whenever the screen leaves the foreground.
        this.saveListPosition();
        this.retainingInstance = false;
    }

    /**
     * Dialog 2 is filled from the trackInfo fields. Each of artist, album, year, shoutcast and
     * description shows its heading, line and text only when its field is non-empty. Dialog 3
     * starts the fetch that fits pendingItem, and removes itself when there is nothing to fetch.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                final TextView titleView = (TextView)this.trackInfoView.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.title_text);
                if (titleView != null) {
                    String text;
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        text = this.trackInfoTitle;
                    }
                    else {
                        text = this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.track_has_no_title);
                    }
                    titleView.setText(text);
                }
                final View artistHeading = this.trackInfoView.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.artist_heading);
                final View artistLine = this.trackInfoView.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.artist_line);
                final TextView artistText = (TextView)this.trackInfoView.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.artist_text);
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
                }
                else {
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
                final View albumHeading = this.trackInfoView.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.album_heading);
                final View albumLine = this.trackInfoView.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.album_line);
                final TextView albumText = (TextView)this.trackInfoView.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.album_text);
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
                }
                else {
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
                final View yearHeading = this.trackInfoView.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.year_heading);
                final View yearLine = this.trackInfoView.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.year_line);
                final TextView yearText = (TextView)this.trackInfoView.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.year_text);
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
                }
                else {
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
                final View shoutcastHeading = this.trackInfoView.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.shoutcast_heading);
                final View shoutcastLine = this.trackInfoView.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.shoutcast_line);
                final TextView shoutcastText = (TextView)this.trackInfoView.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.shoutcast_text);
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
                }
                else {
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
                final View descriptionHeading = this.trackInfoView.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.description_heading);
                final View descriptionLine = this.trackInfoView.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.description_line);
                final TextView descriptionText = (TextView)this.trackInfoView.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.description_text);
                if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                        return;
                    }
                }
                else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after the dialog has laid out its
                        // content.
                        final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Audio249585.this.trackInfoScrollY);
                                }
                            });
                            return;
                        }
                    }
                }
            }
        }
        else if (id == 3) {
            final AudioItem pendingItem = this.pendingItem;
            if (pendingItem != null) {
                // Live streams use MetadataTask unless isNewTrackText rejects the uri, in which
                // case the empty result is shown straight away.
                if (pendingItem.type.isLiveStream()) {
                    if (this.isNewTrackText(pendingItem.uri)) {
                        this.pendingItem = pendingItem;
                        final MetadataTask metadataTask = new MetadataTask(new TrackInfoTask.Callback() {
                            @Override
                            public final void onTrackInfo(final TrackResult result) {
                                Audio249585.this.showTrackInfo(pendingItem, result);
                            }
                        });
                        this.trackInfoTask = metadataTask;
                        metadataTask.execute(new String[] { pendingItem.uri });
                        return;
                    }
                    this.showTrackInfo(pendingItem, TrackResult.empty());
                    return;
                }
                else {
                    this.pendingItem = pendingItem;
                    final TrackInfoTask.Callback callback = new TrackInfoTask.Callback() {
                        @Override
                        public final void onTrackInfo(final TrackResult result) {
                            Audio249585.this.showTrackInfo(pendingItem, result);
                        }
                    };
                    // Items packed in the app's assets are opened with AssetManager.openFd under
                    // the playlist folder; other items are fetched from their uri by
                    // StreamInfoTask.
                    if (pendingItem.isAsset()) {
                        final AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
                        this.trackInfoTask = assetInfoTask;
                        try {
                            final String uri = pendingItem.uri;
                            // After a recreate the playlist can still be loading; its folder is
                            // then the playlist id, as the builders give it.
                            final String folder = (this.playlist != null) ? this.playlist.folder : "Audio249585/playlist_2";
                            // Example: folder Audio249585/playlist_2 and uri a.mp3 open
                            // Audio249585/playlist_2/a.mp3; a null or empty folder opens the uri
                            // as given.
                            final String s = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                            assetInfoTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(s) });
                            return;
                        }
                        catch (IOException ex) {
                            // If the asset cannot be opened, the task and item are cleared and the
                            // spinner is removed through the handler, so no dialog 2 follows.
                            ex.printStackTrace();
                            this.trackInfoTask = null;
                            this.pendingItem = null;
                            if (this.handler != null) {
                                this.handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        Audio249585.this.removeDialog(3);
                                    }
                                });
                            }
                            return;
                        }
                    }
                    else {
                        final StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
                        this.trackInfoTask = streamInfoTask;
                        streamInfoTask.execute(new String[] { pendingItem.uri });
                        return;
                    }
                }
            }
            else if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Audio249585.this.removeDialog(3);
                    }
                });
            }
        }
    }

    /**
     * Checks the submenu entries that match the current modes; any repeat mode other than
     * ALL_TRACKS or ONE_TRACK checks the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final MenuItem item = menu.findItem(com.velvalio.disco.remix.mp3.terbaru.R.id.shuffle_mode);
        if (item != null) {
            final SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                final MenuItem checkedItem = subMenu.findItem((this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) ? com.velvalio.disco.remix.mp3.terbaru.R.id.shuffle_mode_off : com.velvalio.disco.remix.mp3.terbaru.R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        final MenuItem repeatItem = menu.findItem(com.velvalio.disco.remix.mp3.terbaru.R.id.repeat_mode);
        if (repeatItem != null) {
            final SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                final Playlist.RepeatMode repeatMode = this.getRepeatMode();
                int checkedId = com.velvalio.disco.remix.mp3.terbaru.R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ALL_TRACKS: {
                        checkedId = com.velvalio.disco.remix.mp3.terbaru.R.id.repeat_mode_all;
                        break;
                    }
                    case ONE_TRACK: {
                        checkedId = com.velvalio.disco.remix.mp3.terbaru.R.id.repeat_mode_single;
                        break;
                    }
                }
                final MenuItem checkedItem = subMenu.findItem(checkedId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Codes 1 to 3 come from checkPermissionAndSetSound and map to ringtone, notification and
     * alarm. A grant sets the sound for the pending track. A denial, or an empty result array as
     * after an interrupted request, does nothing. Both pending fields are cleared afterwards for
     * every code.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                }
                break;
            }
        }
        this.pendingPermissionRequest = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * On return to an expandable list, an EXPANDED status from the manager triggers a new expand,
     * and a SAVED status reloads the saved file with a 24 h maximum age. Any other status leaves
     * the list as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdHelper.refresh();
            final PlaylistStatus status = Audio249585_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Flags a configuration-change handoff; onPause clears the flag again.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes everything onCreate reads back, under the same keys. The dialog scroll position is
     * captured only while dialog 2 is showing; otherwise no scroll key is written and onCreate
     * falls back to 0.
     */
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.pendingItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.pendingItem);
        }
        bundle.putString("LastBad7Html", this.lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            final View scrollView = this.trackInfoView.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.scrollview);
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
        bundle.putBoolean("StartProgressWhenActionReady", this.progressPending);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    /**
     * Binds the audio service with a START action unless it is bound or already requested, and
     * binds the cache service unless it is bound. It then registers the three local receivers once
     * each and redraws the controls. Each bind creates its service if needed and is undone in
     * onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        if (!this.serviceBound && !this.serviceBindRequested) {
            this.serviceBindRequested = true;
            final Intent intent = new Intent("com.example.disco.remix.mp3.terbaru.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!this.cacheBound) {
            this.bindService(new Intent("com.example.disco.remix.mp3.terbaru.AudioCache.action.START", null, this, AudioCacheService.class), this.cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (this.audioServiceReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.example.disco.remix.mp3.terbaru.broadcast.STATE_CHANGED");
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
            final IntentFilter intentFilter2 = new IntentFilter("com.example.disco.remix.mp3.terbaru.SetRingtoneService.RINGTONE_SET");
            intentFilter2.addAction("com.example.disco.remix.mp3.terbaru.SetRingtoneService.ERROR");
            intentFilter2.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.ringtoneReceiver, intentFilter2);
            }
        }
        if (this.playlistReceiver == null) {
            final IntentFilter intentFilter3 = new IntentFilter("com.velvalio.disco.remix.mp3.terbaru.Audio249585.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter3.addAction("com.velvalio.disco.remix.mp3.terbaru.Audio249585.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter3.addAction("com.velvalio.disco.remix.mp3.terbaru.Audio249585.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter3.addAction("com.velvalio.disco.remix.mp3.terbaru.Audio249585.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter3.addAction("com.velvalio.disco.remix.mp3.terbaru.Audio249585.PlaylistManager.broadcast.ERROR");
            intentFilter3.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistReceiver, intentFilter3);
            }
        }
        this.updateUi();
    }

    /**
     * Mirrors onStart. It saves an expandable list unless the manager is already saving or
     * expanding, cancels the cache sync, unbinds both services and unregisters the receivers. It
     * drops the cached title and seek bar views so they are looked up again, and stops the refresh
     * spinner.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Audio249585_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.cacheTask != null) {
            this.cacheTask.cancel(true);
            this.cacheTask = null;
        }
        if (this.serviceBound || this.serviceBindRequested) {
            this.unbindService(this.audioServiceConnection);
            this.serviceBound = false;
            this.serviceBindRequested = false;
        }
        if (this.cacheBound) {
            this.unbindService(this.cacheServiceConnection);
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
        this.trackTitleView = null;
        this.seekBar = null;
        this.stopRefreshProgress();
    }

    @Override
    protected void onToolbarSwatchReady(final int themeColor, final int accentColor) {
        // A theme colour of -1 leaves the control bar background unchanged. accentColor is passed
        // on, where
        // -1 again means the colours come from the theme.
        if (themeColor != -1) {
            this.themeColor = themeColor;
            // music_controls is the id of the inflated control bar.
            final LinearLayout linearLayout = (LinearLayout)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(this.themeColor);
            }
        }
        this.applyThemeColors(accentColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Hook declared by the base activity that supplies the audio_main layout.
     */
    @Override
    protected void setContentView() {
        this.setContentView(com.velvalio.disco.remix.mp3.terbaru.R.layout.audio_main);
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!"com.example.disco.remix.mp3.terbaru.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.example.disco.remix.mp3.terbaru.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Reacts to the playlist manager's broadcasts. LOADED and EXPANDED adopt the manager's current
     * playlist, NOT_LOADED falls back to expanding from resources, and an ERROR with status
     * ERROR_EXPANDING stops the spinner. SAVED and other error statuses are ignored.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            boolean pushToService = true;
            if ("com.velvalio.disco.remix.mp3.terbaru.Audio249585.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // pushToService decides whether the loaded playlist is pushed to the service. It is
                // false when
                // the service is unbound, or when it holds a playlist with different content, so
                // playback of another playlist is never replaced. It is true when the service has
                // no playlist or the same one.
                if (Audio249585.this.audioService == null || Audio249585.this.audioService.getPlaylist() != null && !Audio249585.this.audioService.getPlaylist().isSamePlaylist(Audio249585.this.playlist)) {
                    pushToService = false;
                }
                // Modes are read before this.playlist is replaced and are then forced onto the new
                // list, so the saved shuffle and repeat choices win over whatever the loaded file
                // holds.
                final Playlist.RepeatMode repeatMode = Audio249585.this.getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = Audio249585.this.getShuffleMode();
                final Playlist currentPlaylist = Audio249585_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    Audio249585.this.playlist = currentPlaylist;
                    Audio249585.this.playlist.repeatMode = repeatMode;
                    Audio249585.this.playlist.shuffleMode = shuffleMode;
                    // syncServicePlaylist runs before the push below, while pushToService was
                    // decided against the previous playlist, before the swap.
                    Audio249585.this.syncServicePlaylist(Audio249585.this.playlist);
                    Audio249585.this.refreshTrackList();
                    Audio249585.this.updateShuffleIndicator(Audio249585.this.getShuffleMode());
                    Audio249585.this.updateRepeatIndicator(Audio249585.this.getRepeatMode());
                    Audio249585.this.savePlaylist();
                    if (pushToService) {
                        Audio249585.this.audioService.setPlaylist(Audio249585.this.playlist);
                        Audio249585.this.audioService.startPosition = 0;
                    }
                    Audio249585.this.updateUi();
                    if (Audio249585.this.audioService != null && Audio249585.this.isPlayingCurrentPlaylist() && Audio249585.this.audioService.getState() == AudioService.PlaybackState.Paused && Audio249585.this.blinkHelper != null) {
                        Audio249585.this.blinkHelper.start();
                    }
                }
            }
            else if ("com.velvalio.disco.remix.mp3.terbaru.Audio249585.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                Audio249585.this.expandPlaylist();
            }
            else if ("com.velvalio.disco.remix.mp3.terbaru.Audio249585.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same decision as for LOADED, again made against the playlist held before the
                // swap.
                if (Audio249585.this.audioService == null || Audio249585.this.audioService.getPlaylist() != null && !Audio249585.this.audioService.getPlaylist().isSamePlaylist(Audio249585.this.playlist)) {
                    pushToService = false;
                }
                final Playlist.RepeatMode repeatMode = Audio249585.this.getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = Audio249585.this.getShuffleMode();
                final Playlist currentPlaylist = Audio249585_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    Audio249585.this.playlist = currentPlaylist;
                    Audio249585.this.playlist.repeatMode = repeatMode;
                    Audio249585.this.playlist.shuffleMode = shuffleMode;
                    Audio249585.this.syncServicePlaylist(Audio249585.this.playlist);
                    Audio249585.this.refreshTrackList();
                    Audio249585.this.updateShuffleIndicator(Audio249585.this.getShuffleMode());
                    Audio249585.this.updateRepeatIndicator(Audio249585.this.getRepeatMode());
                    if (pushToService) {
                        Audio249585.this.audioService.setPlaylist(Audio249585.this.playlist);
                        Audio249585.this.audioService.startPosition = 0;
                    }
                }
                // The spinner stops even when the manager has no playlist to hand over.
                Audio249585.this.stopRefreshProgress();
            }
            else if (!"com.velvalio.disco.remix.mp3.terbaru.Audio249585.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.velvalio.disco.remix.mp3.terbaru.Audio249585.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String stringExtra = intent.getStringExtra("com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.STATUS");
                if (stringExtra != null) {
                    // A status name that is not a PlaylistStatus constant makes valueOf throw.
                    switch (PlaylistStatus.valueOf(stringExtra)) {
                        case ERROR_EXPANDING: {
                            Audio249585.this.stopRefreshProgress();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
        }
    }

    /**
     * Handles the audio service's broadcasts, but only while the service plays this screen's list;
     * broadcasts about other lists are dropped before the action is examined.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!Audio249585.this.isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.example.disco.remix.mp3.terbaru.broadcast.STATE_CHANGED".equals(action)) {
                final String stringExtra = intent.getStringExtra("com.example.disco.remix.mp3.terbaru.extra.STATE");
                intent.getIntExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYER_TYPE", 0);
                // Paused shows play and starts the blink. Playing redraws everything, which
                // restarts the progress chain, and shows pause. Preparing shows the new title with
                // pause and resets the time. Stopped resets time and buttons and blanks the title
                // unless it shows no_track. Rows redraw after every state, and a missing STATE
                // extra makes valueOf throw.
                switch (AudioService.PlaybackState.valueOf(stringExtra)) {
                    case Paused: {
                        Audio249585.this.updatePlayPauseButtons(false);
                        if (Audio249585.this.blinkHelper != null) {
                            Audio249585.this.blinkHelper.start();
                        }
                        break;
                    }
                    case Playing: {
                        Audio249585.this.updateUi();
                        Audio249585.this.updatePlayPauseButtons(true);
                        Audio249585.this.showTimeLabel();
                        break;
                    }
                    case Preparing: {
                        if (Audio249585.this.audioService != null) {
                            Audio249585.this.setTrackTitleText(Audio249585.this.audioService.getNowPlayingText());
                        }
                        Audio249585.this.updatePlayPauseButtons(true);
                        Audio249585.this.showTimeLabel();
                        if (Audio249585.this.seekBar != null) {
                            Audio249585.this.seekBar.setProgress(0);
                        }
                        Audio249585.this.setCurrentTimeText("0:00");
                        break;
                    }
                    case Stopped: {
                        if (Audio249585.this.seekBar == null) {
                            Audio249585.this.seekBar = (SeekBar)Audio249585.this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.seekbar);
                        }
                        if (Audio249585.this.seekBar != null) {
                            Audio249585.this.seekBar.setProgress(0);
                        }
                        Audio249585.this.setCurrentTimeText("0:00");
                        Audio249585.this.updatePlayPauseButtons(false);
                        Audio249585.this.showTimeLabel();
                        if (Audio249585.this.statusText != null && !Audio249585.this.statusText.equals(Audio249585.this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.no_track))) {
                            Audio249585.this.setTrackTitleText("");
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                final RecyclerView.Adapter adapter = Audio249585.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.example.disco.remix.mp3.terbaru.broadcast.POSITION_CHANGED".equals(action)) {
                // SEEK_POSITION defaults to 0 when missing.
                if (Audio249585.this.seekBar != null) {
                    final int position = intent.getIntExtra("com.example.disco.remix.mp3.terbaru.extra.SEEK_POSITION", 0);
                    Audio249585.this.seekBar.setProgress(position);
                    Audio249585.this.setCurrentTimeText(TimeFormat.format(position));
                }
            }
            else if ("com.example.disco.remix.mp3.terbaru.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.example.disco.remix.mp3.terbaru.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track. Non-empty text while the service is stopped blanks
                // the title when the title shows anything other than no_track; otherwise the text
                // is shown.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = Audio249585.this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.no_track);
                }
                else if (Audio249585.this.audioService != null && Audio249585.this.audioService.getState() == AudioService.PlaybackState.Stopped && Audio249585.this.statusText != null && !Audio249585.this.statusText.equals(Audio249585.this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.no_track))) {
                    nowPlayingText = "";
                }
                Audio249585.this.setTrackTitleText(nowPlayingText);
            }
            else if (!"com.example.disco.remix.mp3.terbaru.broadcast.TRACK_CHANGED".equals(action) && "com.example.disco.remix.mp3.terbaru.broadcast.ERROR".equals(action)) {
                final String errorMessage = intent.getStringExtra("com.example.disco.remix.mp3.terbaru.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Audio249585.this.setTrackTitleText(errorMessage);
                }
            }
        }
    }

    /**
     * Reconciles each playlist item's cache record with the files on disk and with the service's
     * playback, in the background. It returns whether any record changed, so onPostExecute can
     * redraw the rows. The loop checks isCancelled before each item, so the cancel in onStop stops
     * it between items.
     */
    final class CacheSyncTask extends AsyncTask
    {
        Audio249585 audio;

        @Override
        protected final Object doInBackground(final Object[] array) {
            final Playlist playlist = this.audio.playlist;
            boolean changed = false;
            if (playlist != null && this.audio.cacheService != null) {
                // cacheAvailable decides whether cached files count at all, and canDownload
                // decides whether QUEUED items are queued again.
                final boolean cacheAvailable = NetworkUtils.isWifiConnected();
                final boolean canDownload = NetworkUtils.isAvailable();
                if (this.audio.audioService != null) {
                    final boolean isCurrent = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
                    final AudioItem currentItem = isCurrent ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
                    final int size = this.audio.playlist.size();
                    for (int j = 0; j < size && !this.isCancelled(); ++j) {
                        final AudioItem item = this.audio.playlist.getItem(j);
                        if (item != null) {
                            final String uri = item.uri;
                            final boolean matches = item.matches(currentItem);
                            if (this.audio.cacheService.isInCache(uri)) {
                                final CacheItem cacheItem = this.audio.cacheService.getItem(uri);
                                // A flagged record loses its flag when its file is gone or
                                // cacheAvailable is false. An unflagged DOWNLOADED record gains
                                // the flag when cacheAvailable holds and its file exists, and
                                // otherwise falls back to NONE.
                                if (cacheItem.flagged) {
                                    if (!(cacheAvailable && this.audio.cachedFileExists(cacheItem.fileName))) {
                                        this.audio.cacheService.setItemFlag(uri, false);
                                        changed = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheAvailable && this.audio.cachedFileExists(cacheItem.fileName)) {
                                        this.audio.cacheService.setItemFlag(uri, true);
                                    }
                                    else {
                                        this.audio.cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                final CacheItem.CacheState state = cacheItem.state;
                                // A QUEUED remote non-live item is queued again while canDownload
                                // holds. A PLAYING or STREAMING record that is no longer the
                                // service's current track on this list becomes STOPPED.
                                if (canDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isRemote() && !item.type.isLiveStream()) {
                                        this.audio.cacheService.queueDownload(item.uri);
                                    }
                                }
                                else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!isCurrent || !matches)) {
                                    this.audio.cacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The service's current track gets STREAMING or PLAYING while playing
                            // and PAUSED while paused; a stopped service leaves its record
                            // unchanged.
                            if (isCurrent && matches) {
                                if (this.audio.audioService.isPlaying()) {
                                    if (this.audio.audioService.isStreaming()) {
                                        this.audio.cacheService.setItemStatus(uri, CacheItem.CacheState.STREAMING);
                                    }
                                    else {
                                        this.audio.cacheService.setItemStatus(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    changed = true;
                                }
                                else if (this.audio.audioService.isPaused()) {
                                    this.audio.cacheService.setItemStatus(uri, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
                else {
                    // Without a bound audio service, only the flag and DOWNLOADED checks run, and
                    // playback states are left untouched.
                    final int size = this.audio.playlist.size();
                    for (int k = 0; k < size && !this.isCancelled(); ++k) {
                        final AudioItem item = this.audio.playlist.getItem(k);
                        if (item != null) {
                            final String uri = item.uri;
                            if (this.audio.cacheService.isInCache(uri)) {
                                final CacheItem cacheItem = this.audio.cacheService.getItem(uri);
                                if (cacheItem.flagged) {
                                    if (cacheAvailable && this.audio.cachedFileExists(cacheItem.fileName)) {
                                        continue;
                                    }
                                    this.audio.cacheService.setItemFlag(uri, false);
                                }
                                else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cacheAvailable && this.audio.cachedFileExists(cacheItem.fileName)) {
                                        this.audio.cacheService.setItemFlag(uri, true);
                                    }
                                    else {
                                        this.audio.cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            else if (this.audio.playlist != null) {
                final AudioCacheService service = this.audio.cacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * The boolean from doInBackground arrives boxed; rows redraw only when the task was not
         * cancelled and something changed.
         */
        @Override
        protected final void onPostExecute(final Object o) {
            final Boolean changed = (Boolean)o;
            if (!this.isCancelled() && changed && this.audio.recyclerView != null) {
                final RecyclerView.Adapter adapter = this.audio.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
