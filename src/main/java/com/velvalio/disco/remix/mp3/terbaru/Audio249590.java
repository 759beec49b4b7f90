/*
 * Runs a screen for one audio playlist. It builds the playlist from resource arrays, or loads or
 * expands it through Audio249590_PlaylistManager. It shows the playlist in a RecyclerView and
 * drives a bound AudioService with play, pause, stop, previous, next, seek, shuffle and repeat
 * controls. onStart binds the playback and cache services and registers three local receivers, and
 * onStop undoes all of that, so service callbacks and broadcasts reach this screen only between
 * those two calls. Playlist results come back as a shared static playlist plus a broadcast, which
 * PlaylistManagerReceiver merges into the service. Track context menus set system sounds after
 * permission checks, share a track, manage cached downloads, or open a track info dialog filled by
 * background tasks.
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
 * refreshPlaylistView passes this activity into the PlaylistAdapter constructor. onTrackClick and
 * onCreateTrackContextMenu below then act as the list's tap and long-press callbacks, and onClick
 * serves the transport buttons that onCreate wires up.
 */
public class Audio249590
extends AndromoActivity
implements View.OnClickListener,
PlaylistAdapter.OnTrackClickListener,
PlaylistAdapter.OnTrackContextListener {
    private static boolean isFirstRun = true;
    /**
     * Static, so every instance of this screen shares one checker. isParentReachable asks it
     * whether the parent screen can be reached for up navigation.
     */
    private static AndromoActivity.ParentChecker navigationHelper = new AndromoActivity.ParentChecker();
    private int toolbarColor;
    /**
     * -1 means no color has been chosen yet. onCreate replaces it with the accent color from
     * AudioTextUtils, and the share paths pass it to AudioTextUtils.getShareName when no track
     * text is available.
     */
    int themeColor = -1;
    private LocalBroadcastManager broadcastManager;
    /**
     * pendingRequestCode and pendingTrackIndex carry a context-menu sound request through the
     * write-settings screen and the storage permission prompt. The codes are 1 for ringtone, 2 for
     * notification and 3 for alarm. Both fields hold -1 when nothing is pending, and every exit
     * path of the permission flow resets them to -1.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;
    private Playlist playlist;
    /**
     * Reloaded from PodcastPreferences at each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created lazily by showToast and then reused, so a fast series of messages replaces the text
     * of one toast.
     */
    private Toast toast = null;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Set only by playbackConnection once the binder yields a service, and cleared in onDestroy.
     * onServiceDisconnected clears only serviceBound, so this reference can outlive the binding.
     * Every use in this class first checks it for null.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * Mirrors the text last given to setTrackTitle, even when the label view is missing. Other
     * code compares it with the no_track string to decide whether a new title may replace the
     * current one. It is also saved in the instance state.
     */
    private String statusText;
    /**
     * serviceBound becomes true in onServiceConnected. bindingInProgress is set before each
     * bindService call. onStop unbinds when either is true and then clears both.
     */
    private boolean serviceBound = false;
    private boolean bindingInProgress = false;
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean showShareAction = true;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView timeTotalView;
    private TextView timeCurrentView;
    private TextView trackTitleView;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Started when the cache service connects and cancelled in onStop. Its activity field has to
     * be assigned before execute, because doInBackground reads every piece of state through it.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Flipped by titleBlinker after each toggle, so the current-time label alternates between
     * visible and invisible while playback is paused.
     */
    private boolean blinkVisible = false;
    /**
     * Created when the activity object is constructed on the main thread. Posts from background
     * task callbacks therefore run on the main thread, where dialogs may be removed and shown.
     */
    private final Handler handler = new Handler();
    /**
     * Read from the default display once in onCreate.
     */
    private int displayRotation = -1;
    private SeekBar seekBar;
    /**
     * True only for a fresh launch that did not come from a notification. Whichever of
     * refreshPlaylistView and onServiceConnected first has both a playlist and a service plays
     * track 0 and then clears it.
     */
    private boolean autoPlayOnStart;
    /**
     * True when the track resource arrays need the playlist manager to build the list. It decides
     * whether the screen loads and expands through the manager, saves in onStop, and reloads in
     * onRestart.
     */
    private boolean playlistExpandable;
    /**
     * True between onRetainCustomNonConfigurationInstance and the next onPause, which covers a
     * configuration change.
     */
    private boolean retainingInstance;
    private AudioCacheInterface infoRequest;
    private boolean cacheServiceBound;
    private AudioCacheService audioCacheService;
    private MenuItem refreshMenuItem;
    /**
     * needRefreshAction keeps the refresh menu item. refreshAnimating records that the refresh
     * spinner should start as soon as that menu item exists. Both survive recreation through the
     * instance state.
     */
    private boolean needRefreshAction;
    private boolean refreshAnimating;
    /**
     * A track index from the launching intent's AutoPlayTrack extra, or -1 for none. It takes
     * priority over autoPlayOnStart and is consumed the first time it can be acted on.
     */
    private int autoPlayTrack = -1;
    /**
     * Dialog 2's contents are kept in these fields rather than in the views. onPrepareDialog can
     * then rebuild the dialog after recreation from the values saved in onSaveInstanceState,
     * including the scroll offset.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * trackInfoTask is the running metadata task, kept so the progress dialog's cancel can stop
     * it. pendingTrackInfoItem is the item whose info is being fetched. It is saved in the bundle,
     * so a recreated activity restarts the fetch when dialog 3 is prepared again.
     */
    TrackInfoTask trackInfoTask;
    AudioItem pendingTrackInfoItem;
    // URL whose station metadata could not be fetched last time
    volatile String lastBadHtml;
    private int inactiveIconColor = -536870913;
    private int activeIconColor = -536870913;
    /**
     * Receives the playback service. On connect it reconciles the service's playlist with this
     * screen's playlist, and it may start autoplay.
     */
    private ServiceConnection playbackConnection = new ServiceConnection(){

        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder serviceBinder) {
            // serviceRef.get() can return null, which is why each use of audioService below is
            // guarded.
            Audio249590.this.audioService = (AudioService)((ServiceBinder)serviceBinder).serviceRef.get();
            Audio249590.this.serviceBound = true;
            Audio249590.this.refreshPlaybackUi();
            // If the service is already paused on this screen's playlist when the bind completes,
            // the current-time label starts blinking as it would after a pause broadcast.
            if (Audio249590.this.audioService != null && Audio249590.this.isPlayingPlaylist() && Audio249590.this.audioService.getState() == AudioService.PlaybackState.Paused && Audio249590.this.titleBlinker != null) {
                Audio249590.this.titleBlinker.start();
            }
            if (Audio249590.this.playlist != null && Audio249590.this.audioService != null) {
                Playlist playlist = Audio249590.this.audioService.getPlaylist();
                // A service with no playlist, or an empty one, receives this screen's playlist and
                // starts from position 0 without resuming.
                if (playlist == null || playlist.size() == 0) {
                    Audio249590.this.audioService.setPlaylist(Audio249590.this.playlist);
                    Audio249590.this.audioService.startPosition = 0;
                    Audio249590.this.audioService.setResumePlayback(false);
                } else if (Audio249590.this.playlist.isSamePlaylist(playlist)) {
                    Audio249590.this.playlist = playlist;
                    Audio249590.this.audioService.startPosition = 0;
                    Audio249590.this.audioService.setResumePlayback(false);
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter)Audio249590.this.recyclerView.getAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(playlist);
                    }
                }
                // A track index from the launching intent wins over the plain autoplay flag. As in
                // refreshList, either plays only when the service is stopped, or paused on a
                // different playlist. Both flags are cleared after the first connection, so a
                // later rebind (onStart after onStop) does not restart playback.
                boolean mayPlay = Audio249590.this.audioService.isStopped() || Audio249590.this.audioService.isPaused() && !Audio249590.this.playlist.isSamePlaylist(Audio249590.this.audioService.getPlaylist());
                // Example: a launch with AutoPlayTrack 3 while the service is stopped plays track
                // 3 and clears both autoplay flags.
                if (Audio249590.this.autoPlayTrack >= 0) {
                    if (mayPlay) {
                        Audio249590.this.playTrack(Audio249590.this.autoPlayTrack);
                    }
                    Audio249590.this.autoPlayTrack = -1;
                    Audio249590.this.autoPlayOnStart = false;
                } else if (Audio249590.this.autoPlayOnStart) {
                    if (mayPlay) {
                        Audio249590.this.playTrack(0);
                    }
                    Audio249590.this.autoPlayOnStart = false;
                }
            }
            // Icons are redrawn from the persisted modes, which may differ from the defaults drawn
            // before the service was available.
            Audio249590.this.updateShuffleIcon(Audio249590.this.getShuffleMode());
            Audio249590.this.updateRepeatIcon(Audio249590.this.getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // Only the flag is cleared here. onStop's unbind still runs, because it also checks
            // bindingInProgress.
            Audio249590.this.serviceBound = false;
        }
    };
    /**
     * Receives the cache service. It selects the cache files and then starts CacheSyncTask to
     * reconcile cache records with the playlist.
     */
    private ServiceConnection cacheConnection = new ServiceConnection(){

        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder serviceBinder) {
            Audio249590.this.audioCacheService = (AudioCacheService)((ServiceBinder)serviceBinder).serviceRef.get();
            Audio249590.this.cacheServiceBound = true;
            // The service has to be assigned first, because the sync task started below reads
            // audioCacheService from its background thread. selectFile and mergeCache run before
            // the task, so the cache it scans already includes this screen's records.
            Audio249590.this.audioCacheService.selectFile("audio_cache.dat");
            Audio249590.this.audioCacheService.mergeCache("Audio249590_cache.dat");
            Audio249590.this.cacheSyncTask = new CacheSyncTask();
            Audio249590.this.cacheSyncTask.activity = Audio249590.this;
            Audio249590.this.cacheSyncTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            Audio249590.this.cacheServiceBound = false;
            // Dropping infoRequest together with the flag leaves nothing pointing at the departed
            // service.
            Audio249590.this.infoRequest = null;
        }
    };
    /**
     * While paused, this toggles the current-time label between visible and invisible. The
     * flag flips after each change, so calls alternate.
     */
    private BlinkController titleBlinker = new BlinkController(new Runnable(){

        @Override
        public final void run() {
            if (Audio249590.this.timeCurrentView != null) {
                Audio249590.this.timeCurrentView.setVisibility(Audio249590.this.blinkVisible ? View.VISIBLE : View.INVISIBLE);
                Audio249590.this.blinkVisible = !Audio249590.this.blinkVisible;
            }
        }
    });
    /**
     * Moves the seek bar and the current-time label to the service's position. While the service
     * is playing it reposts itself every 1000 ms, so pausing or stopping ends the loop until
     * refreshPlaybackUi starts it again.
     */
    private Runnable progressUpdater = new Runnable(){

        @Override
        public final void run() {
            if (Audio249590.this.audioService == null) {
                return;
            }
            if (Audio249590.this.seekBar != null) {
                int position = Audio249590.this.audioService.getPosition();
                // -1 means the service has no position for the track. The label then falls back to
                // 0:00.
                if (position != -1) {
                    Audio249590.this.seekBar.setProgress(position);
                    Audio249590.this.setCurrentTimeText(TimeFormat.format(position));
                } else {
                    Audio249590.this.seekBar.setProgress(position);
                    Audio249590.this.setCurrentTimeText("0:00");
                }
                if (Audio249590.this.audioService.isPlaying()) {
                    Audio249590.this.seekBar.postDelayed(Audio249590.this.progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Builds share text of the form title (artist, album, year), skipping any parts that are
     * empty. Example: title "Song", no artist, album "Best", year "1999" gives "Song (Best,
     * 1999)". An item with a shareable uri gets a space and the uri appended. An item with no
     * title falls back to its uri alone. The result is always wrapped in the listening_to string.
     */
    private String describeTrack(AudioItem audioItem) {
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
                // Only the fields that are present go inside the brackets, and they are joined by
                // ", ". With just a year the result is "Song (1999)". With none of the three, no
                // brackets are added at all.
                if (hasArtist || hasAlbum || hasYear) {
                    title = title + " (";
                    if (hasArtist) {
                        title = title + artist;
                        if (hasAlbum) {
                            title = title + ", " + album;
                        }
                        if (hasYear) {
                            title = title + ", " + year;
                        }
                    } else if (hasAlbum) {
                        title = title + album;
                        if (hasYear) {
                            title = title + ", " + year;
                        }
                    } else if (hasYear) {
                        title = title + year;
                    }
                    title = title + ")";
                }
                text = title;
                if (audioItem.hasShareableUri()) {
                    text = (title.length() > 0 ? title + " " : title) + audioItem.uri;
                }
            } else if (audioItem.uri != null && audioItem.uri.length() > 0) {
                text = audioItem.uri;
            }
        }
        return this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.listening_to, new Object[]{text});
    }

    /**
     * Second step of setting a system sound, after write-settings access is confirmed. Codes 1, 2
     * and 3 map to ringtone, notification and alarm. With the storage permission held, the sound
     * is set at once. Otherwise, if the system says a rationale should be shown, a dialog explains
     * the request first. Otherwise the system prompt opens straight away, and
     * onRequestPermissionsResult finishes the job using the pending track index.
     */
    private void requestStorageAccess(int requestCode, int trackIndex) {
        this.pendingRequestCode = requestCode;
        this.pendingTrackIndex = trackIndex;
        // When access is already held, the action runs at
        // once and the pending values are cleared.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Codes other than 1 to 3 do nothing, but they still clear the pending values below.
            switch (requestCode) {
                default: {
                    break;
                }
                case 3: {
                    this.setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                }
                case 2: {
                    this.setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case 1: {
                    this.setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                }
            }
            this.pendingRequestCode = -1;
            this.pendingTrackIndex = -1;
            return;
        }
        // True after an earlier denial that did not turn off future prompts. The explanation
        // dialog decides whether the request is made again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            this.showPermissionDialog(this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.file_save_permission_request), new DialogInterface.OnClickListener(){

                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    // The same listener also serves the
                    // Cancel button, which lands in the clearing branch below.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // The request code passed is the pending code, so
                        // onRequestPermissionsResult switches on the same 1, 2 or 3 that started
                        // the flow.
                        ActivityCompat.requestPermissions(Audio249590.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Audio249590.this.pendingRequestCode);
                        return;
                    }
                    Audio249590.this.pendingRequestCode = -1;
                    Audio249590.this.pendingTrackIndex = -1;
                }
            }, new DialogInterface.OnCancelListener(){

                @Override
                public final void onCancel(DialogInterface dialogInterface) {
                    Audio249590.this.pendingRequestCode = -1;
                    Audio249590.this.pendingTrackIndex = -1;
                }
            });
            return;
        }
        // The prompt's outcome arrives in onRequestPermissionsResult. The pending values stay set
        // until then.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    /**
     * Asks the playlist manager service to read the saved playlist JSON. maxAge is passed as
     * MAX_AGE_MILLISECS. onCreate and onRestart pass 86400000, which is 24 hours, and onCreate
     * passes 0 when track info is being shown or restored. The outcome arrives as a
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.velvalio.disco.remix.mp3.terbaru.Audio249590.PlaylistManager.action.LOAD", null, this, Audio249590_PlaylistManager.class);
        intent.putExtra("com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.FILENAME", "Audio249590_playlist.json");
        intent.putExtra("com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        this.startService(intent);
    }

    /**
     * Called from task callbacks, which may run off the main thread, so all dialog work is posted
     * to handler. The task references are cleared first, so a later cancel of the progress dialog
     * finds no task. The text fields are then filled and dialog 2 is shown, and onPrepareDialog
     * copies the fields into its views.
     */
    void showTrackInfo(final AudioItem audioItem, final TrackResult trackResult) {
        this.trackInfoTask = null;
        this.pendingTrackInfoItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable(){

                @Override
                public final void run() {
                    Audio249590.this.removeDialog(3);
                    String separator = System.getProperty("line.separator");
                    String shoutcastText = "";
                    // TrackResult.empty() is matched by identity, as the fail paths pass exactly
                    // that object. Either case leaves only the item title and no station text.
                    if (trackResult == null || trackResult == TrackResult.empty()) {
                        Audio249590.this.trackInfoTitle = audioItem.title;
                    } else {
                        // Example: item title "Radio One" and song title "Tune" give "Radio One",
                        // two line separators, then "Tune". An empty song title leaves just the
                        // item title.
                        Audio249590.this.trackInfoTitle = trackResult.getSongTitle().length() > 0 ? audioItem.title + separator + separator + trackResult.getSongTitle() : audioItem.title;
                        int statusRes = trackResult.online != 0 ? com.velvalio.disco.remix.mp3.terbaru.R.string.metadata_status_online : com.velvalio.disco.remix.mp3.terbaru.R.string.metadata_status_offline;
                        String status = Audio249590.this.getString(statusRes);
                        String currentListeners = Audio249590.this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.metadata_current_listeners, new Object[]{trackResult.currentListeners, trackResult.uniqueListeners});
                        String peakListeners = Audio249590.this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.metadata_peak_listeners, new Object[]{trackResult.peakListeners});
                        String maxListeners = Audio249590.this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.metadata_max_listeners, new Object[]{trackResult.maxListeners});
                        String bitrate = Audio249590.this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.metadata_bitrate, new Object[]{trackResult.bitrate});
                        // Status, listener counts and bitrate become one line each.
                        // onPrepareDialog shows the block only when it is non-empty.
                        shoutcastText = status + separator + currentListeners + separator + peakListeners + separator + maxListeners + separator + bitrate;
                    }
                    Audio249590.this.trackInfoShoutcast = shoutcastText;
                    Audio249590.this.trackInfoArtist = "";
                    Audio249590.this.trackInfoAlbum = "";
                    Audio249590.this.trackInfoYear = "";
                    Audio249590.this.trackInfoDescription = audioItem.description;
                    Audio249590.this.trackInfoScrollY = 0;
                    Audio249590.this.showingTrackInfo = true;
                    // Dialog 2 is built once in onCreateDialog. onPrepareDialog runs on every show
                    // and fills it from the fields set above.
                    Audio249590.this.showDialog(2);
                    Audio249590.this.isNewErrorHtml(audioItem.uri);
                }
            });
        }
    }

    /**
     * Only SHUFFLE gets the active color. SEQUENTIAL and any other value get the shuffle icon in
     * the inactive color.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageButton imageButton = (ImageButton)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.indicator_shuffle);
        if (imageButton == null) {
            return;
        }
        switch (shuffleMode) {
            default: {
                imageButton.setImageDrawable(this.getResources().getDrawable(com.velvalio.disco.remix.mp3.terbaru.R.drawable.ic_shuffle_black_24dp));
                imageButton.setColorFilter(this.inactiveIconColor, PorterDuff.Mode.SRC_IN);
                return;
            }
            case SEQUENTIAL: {
                imageButton.setImageDrawable(this.getResources().getDrawable(com.velvalio.disco.remix.mp3.terbaru.R.drawable.ic_shuffle_black_24dp));
                imageButton.setColorFilter(this.inactiveIconColor, PorterDuff.Mode.SRC_IN);
                return;
            }
            case SHUFFLE: 
        }
        imageButton.setColorFilter(this.activeIconColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Applies a shuffle mode to this screen's playlist and to the service's playlist, redraws the
     * icon, persists the mode and optionally shows a toast. Menu paths pass a null message, so
     * they show no toast.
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
            // The service's playlist is shuffled again only when isSameAs says it is not this
            // screen's playlist, which was already shuffled above. This keeps one object from
            // being shuffled twice.
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (this.playlist == null || !servicePlaylist.isSameAs(this.playlist))) {
                servicePlaylist.shuffle();
            }
        }
        this.updateShuffleIcon(shuffleMode);
        SharedPreferences preferences = this.getPrefs();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // getShuffleMode reads PLAYLIST_MODE back through loadShuffleMode, so the chosen
                // mode survives restarts. commit writes synchronously.
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * OFF and unknown values show the plain repeat icon in the inactive color. ONE_TRACK shows the
     * repeat-one icon in the active color, and ALL_TRACKS shows the plain icon in the active
     * color.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView imageView = (ImageView)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.indicator_repeat);
        if (imageView == null) {
            return;
        }
        switch (repeatMode) {
            default: {
                imageView.setImageDrawable(this.getResources().getDrawable(com.velvalio.disco.remix.mp3.terbaru.R.drawable.ic_repeat_black_24dp));
                imageView.setColorFilter(this.inactiveIconColor, PorterDuff.Mode.SRC_IN);
                return;
            }
            case OFF: {
                imageView.setImageDrawable(this.getResources().getDrawable(com.velvalio.disco.remix.mp3.terbaru.R.drawable.ic_repeat_black_24dp));
                imageView.setColorFilter(this.inactiveIconColor, PorterDuff.Mode.SRC_IN);
                return;
            }
            case ONE_TRACK: {
                imageView.setImageDrawable(this.getResources().getDrawable(com.velvalio.disco.remix.mp3.terbaru.R.drawable.ic_repeat_one_black_24dp));
                imageView.setColorFilter(this.activeIconColor, PorterDuff.Mode.SRC_IN);
                return;
            }
            case ALL_TRACKS: 
        }
        imageView.setImageDrawable(this.getResources().getDrawable(com.velvalio.disco.remix.mp3.terbaru.R.drawable.ic_repeat_black_24dp));
        imageView.setColorFilter(ThemeUtils.resolveColor(this, com.velvalio.disco.remix.mp3.terbaru.R.attr.colorPrimary));
        imageView.setColorFilter(this.activeIconColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * The service receives the mode first, so playback that is already under way follows it, and
     * then this screen's playlist does. REPEAT_MODE in the shared preferences is what
     * getRepeatMode returns from now on.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
        this.updateRepeatIcon(repeatMode);
        SharedPreferences preferences = this.getPrefs();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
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
     * One click listener serves both OK and Cancel, and callers tell them apart by the which
     * argument. The cancel listener covers dismissal by back or by an outside tap, and each caller
     * clears its pending request there.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only while
     * playing and while the service is playing this activity's playlist. The views are looked up
     * lazily because onStop and other paths can leave the fields null.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && this.isPlayingPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.pause);
        }
        if (this.pauseButton == null) return;
        if (showPause) {
            this.pauseButton.setVisibility(View.VISIBLE);
            return;
        }
        this.pauseButton.setVisibility(View.GONE);
    }

    /**
     * True when the url differs from the last url whose station metadata failed. Example: after a
     * failure on url X, opening info for X again returns false, so onPrepareDialog skips the
     * network fetch and shows the item's own text. Null returns false.
     */
    private boolean isNewErrorHtml(String url) {
        if (url == null) return false;
        if (!url.equals(this.lastBadHtml)) return true;
        return false;
    }

    /**
     * Needs the bound cache service to turn a cached file name into a path. A missing service or
     * an empty name counts as absent.
     */
    private boolean isCachedFilePresent(String path) {
        return this.audioCacheService != null && path != null && path.length() > 0 && new File(this.audioCacheService.getFilePath(path)).exists();
    }

    /**
     * First step of setting a system sound when this app may not change system settings. OK opens
     * the system screen that manages this package's write-settings access, with request code 50.
     * onActivityResult then checks the access again and continues with requestStorageAccess.
     * Cancel or dismissal drops the pending request.
     */
    private void requestWriteSettings(int requestCode, int trackIndex) {
        this.pendingRequestCode = requestCode;
        this.pendingTrackIndex = trackIndex;
        this.showPermissionDialog(this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.write_settings_permission_request), new DialogInterface.OnClickListener(){

            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                    intent.setData(Uri.parse("package:com.velvalio.disco.remix.mp3.terbaru"));
                    Audio249590.this.startActivityForResult(intent, 50);
                    return;
                }
                Audio249590.this.pendingRequestCode = -1;
                Audio249590.this.pendingTrackIndex = -1;
            }
        }, new DialogInterface.OnCancelListener(){

            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                Audio249590.this.pendingRequestCode = -1;
                Audio249590.this.pendingTrackIndex = -1;
            }
        });
    }

    /**
     * One Toast is reused, so a quick series of messages replaces the text instead of queueing
     * several toasts. Empty messages are ignored.
     */
    private void showToast(String message) {
        if (message == null || message.length() <= 0) return;
        if (this.toast == null) {
            this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (this.toast == null) return;
        this.toast.setText(message);
        this.toast.show();
    }

    /**
     * Colors the player controls. -1 means the color comes from the primary color of the toolbar
     * theme. Otherwise the given text color becomes the active color. The inactive color is
     * derived from the active one through the theme's secondary color. Play, pause, prev, next,
     * title and both time labels use the active color, and the shuffle and repeat indicators start
     * inactive. onCreate calls this with -1, and onToolbarSwatchReady calls it with the swatch
     * text color.
     */
    private void applyThemeColors(int color) {
        if (color == -1) {
            int themeId = ThemeUtils.resolveThemeId(this, com.velvalio.disco.remix.mp3.terbaru.R.attr.toolbar_theme);
            // With -1 and no toolbar theme, activeIconColor keeps its earlier value.
            if (themeId != 0) {
                color = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeId));
                this.activeIconColor = color;
            }
        } else {
            this.activeIconColor = color;
        }
        // Without a toolbar theme the inactive color equals the active one.
        this.inactiveIconColor = this.activeIconColor;
        int themeId = ThemeUtils.resolveThemeId(this, com.velvalio.disco.remix.mp3.terbaru.R.attr.toolbar_theme);
        if (themeId != 0) {
            this.inactiveIconColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, themeId), this.activeIconColor);
        }
        ImageView playView = (ImageView)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.play);
        if (playView != null) {
            playView.setColorFilter(this.activeIconColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = (ImageView)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(this.activeIconColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleView = (TextView)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(this.activeIconColor);
        }
        TextView currentTimeView = (TextView)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.time_current);
        if (currentTimeView != null) {
            currentTimeView.setTextColor(this.activeIconColor);
        }
        ImageView prevView = (ImageView)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.prev);
        if (prevView != null) {
            prevView.setColorFilter(this.activeIconColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextView = (ImageView)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.next);
        if (nextView != null) {
            nextView.setColorFilter(this.activeIconColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleView = (ImageView)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.indicator_shuffle);
        if (shuffleView != null) {
            shuffleView.setColorFilter(this.inactiveIconColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatView = (ImageView)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.indicator_repeat);
        if (repeatView != null) {
            repeatView.setColorFilter(this.inactiveIconColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTimeView = (TextView)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.time_total);
        if (totalTimeView == null) return;
        totalTimeView.setTextColor(this.activeIconColor);
    }

    /**
     * Validates and then hands the track to SetRingtoneService. The checks run in order: external
     * storage is mounted, a playlist exists, the index is valid, the track is not a live stream,
     * and a ringtone also needs telephony. Each failure shows a long toast and stops. The service
     * receives the item, the playlist folder and the RingtoneManager type.
     */
    private void setAsSound(int trackIndex, int soundType) {
        if (!Audio249590.isExternalStorageMounted()) {
            // getSoundTypeName throws for anything other than the three RingtoneManager types, so
            // callers pass only TYPE_ALARM, TYPE_NOTIFICATION or TYPE_RINGTONE.
            Toast.makeText(this, this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.unable_to_set_no_external_storage, new Object[]{this.getSoundTypeName(soundType)}), Toast.LENGTH_LONG).show();
            return;
        }
        if (this.playlist != null) {
            AudioItem audioItem = null;
            if (this.playlist.isValidIndex(trackIndex)) {
                audioItem = this.playlist.getItem(trackIndex);
            }
            if (audioItem != null) {
                if (audioItem.type.isLiveStream()) {
                    Toast.makeText(this, this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.unable_to_set_live_stream, new Object[]{this.getSoundTypeName(soundType)}), Toast.LENGTH_LONG).show();
                    return;
                }
                // Matches onCreateTrackContextMenu, which offers the ringtone entry only when
                // hasTelephony is true.
                if (!this.hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, com.velvalio.disco.remix.mp3.terbaru.R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.example.disco.remix.mp3.terbaru.SetRingtoneService.AUDIO_ITEM", audioItem);
                intent.putExtra("com.example.disco.remix.mp3.terbaru.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                intent.putExtra("com.example.disco.remix.mp3.terbaru.SetRingtoneService.RINGTONE_TYPE", soundType);
                this.startService(intent);
                return;
            }
            Toast.makeText(this, com.velvalio.disco.remix.mp3.terbaru.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, com.velvalio.disco.remix.mp3.terbaru.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    }

    /**
     * The label is looked up on first use and cached. A missing view makes the call do nothing.
     */
    private void setTotalTimeText(String text) {
        if (this.timeTotalView == null) {
            this.timeTotalView = (TextView)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.time_total);
        }
        if (this.timeTotalView == null) return;
        this.timeTotalView.setText(text);
    }

    private void setCurrentTimeText(String text) {
        if (this.timeCurrentView == null) {
            this.timeCurrentView = (TextView)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.time_current);
        }
        if (this.timeCurrentView == null) return;
        this.timeCurrentView.setText(text);
    }

    /**
     * Starts a track on the service. The playlist cursor moves first. The adapter item then
     * confirms the index is real, and an index with no item returns here. The service receives the
     * playlist, starting at position 0 without resuming, and a play intent carries TRACK_INDEX.
     * startService keeps the service running after this screen unbinds. If no binding exists yet,
     * the same intent binds it, and onServiceConnected then refreshes the UI.
     */
    private void playTrack(int trackIndex) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(trackIndex);
        }
        // recyclerView is assigned in onCreate, so this needs onCreate to have run.
        PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.recyclerView.getAdapter();
        AudioItem audioItem = playlistAdapter != null ? (AudioItem)playlistAdapter.getItem(trackIndex) : null;
        if (audioItem == null) return;
        if (this.audioService == null) return;
        this.audioService.setPlaylist(this.playlist);
        this.audioService.startPosition = 0;
        this.audioService.setResumePlayback(false);
        Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
        intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.TRACK_INDEX", trackIndex);
        this.startService(intent);
        // Dropping the cached title view makes the next setTrackTitle look it up again.
        this.trackTitleView = null;
        if (!this.serviceBound) {
            this.bindingInProgress = true;
            this.bindService(intent, this.playbackConnection, Context.BIND_AUTO_CREATE);
            return;
        }
        this.refreshPlaybackUi();
    }

    /**
     * Returns "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps a RingtoneManager type to its display name. TYPE_RINGTONE falls through to the final
     * return, and any other value throws IllegalArgumentException.
     */
    private String getSoundTypeName(int soundType) {
        switch (soundType) {
            default: {
                throw new IllegalArgumentException("Invalid type: " + soundType);
            }
            case RingtoneManager.TYPE_ALARM: {
                return this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.alarm_sound);
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                return this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.notification_sound);
            }
            case RingtoneManager.TYPE_RINGTONE: 
        }
        return this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.ringtone);
    }

    /**
     * statusText is updated even when the label is missing, so comparisons against no_track and
     * the saved instance state stay in step with what the label would show.
     */
    private void setTrackTitle(String text) {
        this.statusText = text;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.track_title);
        }
        if (this.trackTitleView == null) return;
        this.trackTitleView.setText(text);
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the four resource arrays. A seed
     * playlist with this screen's id, modes and owner class is placed in the manager's shared slot
     * first, and the manager builds on it. SAVE_AFTER_EXPANDING makes the manager write the JSON
     * file, and the result arrives as PLAYLIST_EXPANDED. The refresh spinner runs until then.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.velvalio.disco.remix.mp3.terbaru.Audio249590.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio249590_PlaylistManager.class);
        Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
        // The same id that onCreate gives a playlist built straight from resources.
        playlistBuilder.id = "Audio249590/playlist_4";
        playlistBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
        playlistBuilder.shuffleMode = this.getShuffleMode();
        playlistBuilder.repeatMode = this.getRepeatMode();
        playlistBuilder.ownerClassName = this.getClass().getName();
        Audio249590_PlaylistManager.setSharedPlaylist(playlistBuilder.build());
        intent.putExtra("com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.FILES_RES_ID", com.velvalio.disco.remix.mp3.terbaru.R.array.Audio249590_track_files);
        intent.putExtra("com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.TITLES_RES_ID", com.velvalio.disco.remix.mp3.terbaru.R.array.Audio249590_track_titles);
        intent.putExtra("com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID", com.velvalio.disco.remix.mp3.terbaru.R.array.Audio249590_track_descriptions);
        intent.putExtra("com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID", com.velvalio.disco.remix.mp3.terbaru.R.array.Audio249590_track_types);
        intent.putExtra("com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.FILENAME", "Audio249590_playlist.json");
        intent.putExtra("com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        this.startRefreshAnimation();
    }

    /**
     * Creates the adapter the first time and afterwards only swaps its playlist, then scrolls back
     * to the saved row. Autoplay needs both a playlist and a bound service. During onCreate the
     * service is usually not bound yet, so this returns early and onServiceConnected does the
     * autoplay later.
     */
    private void refreshPlaylistView() {
        if (this.recyclerView == null) {
            return;
        }
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, com.velvalio.disco.remix.mp3.terbaru.R.layout.audio_list_row_audio249590));
        } else {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.recyclerView.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(this.playlist);
            }
        }
        this.restoreListPosition();
        if (this.playlist == null || this.audioService == null) {
            return;
        }
        if (this.autoPlayTrack >= 0) {
            boolean sameAsService = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
            // Example: the service is paused on another playlist, so the requested track plays. If
            // it is paused on this same playlist, nothing restarts and the paused track is kept.
            if (this.audioService.isStopped() || this.audioService.isPaused() && !sameAsService) {
                this.playTrack(this.autoPlayTrack);
            }
            this.autoPlayTrack = -1;
        } else {
            if (!this.autoPlayOnStart) return;
            boolean sameAsService = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
            if (this.audioService.isStopped() || this.audioService.isPaused() && !sameAsService) {
                this.playTrack(0);
            }
        }
        this.autoPlayOnStart = false;
    }

    /**
     * A named preferences file, separate from the per-activity file used by restoreListPosition
     * and saveListPosition. REPEAT_MODE and PLAYLIST_MODE live here.
     */
    private SharedPreferences getPrefs() {
        return this.getSharedPreferences("com.velvalio.disco.remix.mp3.terbaru.AudioActivity", MODE_PRIVATE);
    }

    /**
     * loadRepeatMode supplies OFF when nothing is stored. The playlist and service fallbacks are
     * therefore reached only when getPrefs returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = this.loadRepeatMode();
        if (repeatMode == null) {
            if (this.playlist != null) {
                repeatMode = this.playlist.repeatMode;
            } else if (this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = this.loadShuffleMode();
        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    private Playlist.RepeatMode loadRepeatMode() {
        SharedPreferences preferences = this.getPrefs();
        // Enum.valueOf throws IllegalArgumentException if the stored string is not a RepeatMode
        // name.
        return preferences != null ? Playlist.RepeatMode.valueOf(preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
    }

    private Playlist.ShuffleMode loadShuffleMode() {
        SharedPreferences preferences = this.getPrefs();
        return preferences != null ? Playlist.ShuffleMode.valueOf(preferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    /**
     * listIndex is written by saveListPosition, and 0 is used when nothing is stored.
     */
    private void restoreListPosition() {
        SharedPreferences sharedPreferences = this.getPreferences(MODE_PRIVATE);
        if (sharedPreferences == null) {
            return;
        }
        int position = sharedPreferences.getInt("listIndex", 0);
        if (this.layoutManager == null) return;
        this.layoutManager.scrollToPosition(position);
    }

    /**
     * Records the first fully visible row, or 0 when findFirstCompletelyVisibleItemPosition
     * returns -1 because no row is fully visible. When a playlist exists, its playback state and
     * current index are stored too.
     */
    private void saveListPosition() {
        if (this.layoutManager == null) {
            return;
        }
        int position = this.layoutManager.findFirstCompletelyVisibleItemPosition();
        position = position != -1 ? position : 0;
        SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
        if (preferences == null) return;
        SharedPreferences.Editor editor = preferences.edit();
        if (editor == null) return;
        editor.putInt("listIndex", position);
        if (this.playlist != null) {
            editor.putString("playerState", this.playlist.playbackState.name());
            editor.putInt("currentTrack", this.playlist.getCurrentIndex());
        }
        editor.commit();
    }

    /**
     * Hands a freshly loaded or expanded playlist to the service while keeping the service's
     * place. If the service's playlist is unrelated to the new one, nothing changes. If it is
     * another copy of the same playlist, the current index is carried over. Example: service index
     * 3 still holds the playing item, so the new playlist gets index 3. If index 3 no longer
     * matches, the playing item is looked up in the new playlist by item and then by uri. The
     * service's playback state is copied across as well.
     */
    private void merge(Playlist newPlaylist) {
        if (this.audioService == null || newPlaylist == null) {
            return;
        }
        Playlist servicePlaylist = this.audioService.getPlaylist();
        if (servicePlaylist != null) {
            Playlist.sync();
            // Example: with no earlier playlist on this screen, isSameAs is false and the index is
            // carried over. If the service already holds this screen's own playlist, that step is
            // skipped.
            if (!servicePlaylist.isSameAs(this.playlist)) {
                if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                    return;
                }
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
            newPlaylist.playbackState = this.audioService.getState();
        }
        this.audioService.setPlaylist(newPlaylist);
        this.audioService.startPosition = 0;
    }

    /**
     * True only when the bound service is playing from, or holding, the same playlist as this
     * screen. Most UI updates and the service receiver depend on this.
     */
    private boolean isPlayingPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    private boolean canWriteSettings() {
        // Below Android 6.0 (API 23), changing system settings is granted at install time, so no
        // runtime check is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return Settings.System.canWrite(this);
        return true;
    }

    /**
     * A missing manager is treated as if telephony were
     * present.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
        if (telephonyManager == null) return true;
        if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) return true;
        return false;
    }

    /**
     * "mounted" is the value of Environment.MEDIA_MOUNTED.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh action view when the menu item exists. Otherwise it records the request
     * in refreshAnimating, and onCreateOptionsMenu replays it once the item is created. The flag
     * therefore means "start when ready", not "currently spinning".
     */
    private void startRefreshAnimation() {
        boolean pending;
        if (this.refreshMenuItem != null) {
            MenuItemCompat.expandActionView(this.refreshMenuItem);
            pending = false;
        } else {
            pending = true;
        }
        this.refreshAnimating = pending;
    }

    /**
     * Collapses the refresh action view when the menu item exists and clears any pending start, so
     * a later onCreateOptionsMenu does not restart the spinner.
     */
    private void stopRefreshAnimation() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }
        this.refreshAnimating = false;
    }

    /**
     * Redraws the playback controls from the service. The seek bar is looked up again each time,
     * because onStop nulls it. When the service holds this screen's playlist, the bar is enabled
     * and sized to the track duration. The time labels are set, the progress loop starts while
     * playing, and user seeks go to the service. Otherwise every control resets to its no-track
     * state.
     */
    private void refreshPlaybackUi() {
        this.seekBar = (SeekBar)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.seekbar);
        if (this.seekBar == null) {
            return;
        }
        if (this.audioService != null && this.isPlayingPlaylist()) {
            this.seekBar.setEnabled(true);
            if (this.audioService.hasTrack()) {
                this.seekBar.setMax(this.audioService.getDuration());
                // The service's now-playing text replaces the title only when the label has no
                // cached view, no text, or shows no_track. A title set by a broadcast or an error
                // is kept.
                if (this.trackTitleView == null || this.statusText == null || this.statusText.equals(this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.no_track))) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }
                int position = this.audioService.getPosition();
                if (position != -1) {
                    this.seekBar.setProgress(position);
                    this.setCurrentTimeText(TimeFormat.format(position));
                } else {
                    this.seekBar.setProgress(0);
                    this.setCurrentTimeText("0:00");
                }
                int duration = this.audioService.getDuration();
                if (duration != -1) {
                    this.setTotalTimeText(TimeFormat.format(duration));
                } else {
                    this.setTotalTimeText("0:00");
                }
                if (this.audioService.isPlaying()) {
                    this.seekBar.postDelayed(this.progressUpdater, 1000L);
                }
            } else {
                this.seekBar.setProgress(0);
            }
            this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

                @Override
                public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only drags by the user seek. Changes made by the code itself through
                    // setProgress are ignored here, so progress updates do not trigger seeks back
                    // into the service.
                    if (!fromUser) return;
                    if (Audio249590.this.audioService == null) return;
                    if (Audio249590.this.isPlayingPlaylist()) {
                        Audio249590.this.audioService.seekTo(progress);
                    }
                    Audio249590.this.setCurrentTimeText(TimeFormat.format(progress));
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
        // This branch also runs when the service is not yet bound, for example from onStart before
        // the connection arrives.
        this.seekBar.setEnabled(false);
        this.seekBar.setProgress(0);
        this.updatePlayPauseButtons(false);
        this.setCurrentTimeText("0:00");
        this.setTotalTimeText("0:00");
        this.setTrackTitle(this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.no_track));
        this.stopTitleBlink();
        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
        if (adapter == null) return;
        adapter.notifyDataSetChanged();
    }

    /**
     * Places this screen's playlist in the manager's shared slot and asks the manager to write it
     * to the JSON file. PlaylistManagerReceiver ignores the PLAYLIST_SAVED reply.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.velvalio.disco.remix.mp3.terbaru.Audio249590.PlaylistManager.action.SAVE", null, this, Audio249590_PlaylistManager.class);
        intent.putExtra("com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.FILENAME", "Audio249590_playlist.json");
        Audio249590_PlaylistManager.setSharedPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Stopping the blinker alone could leave the label hidden mid-blink, so it is forced visible.
     */
    private void stopTitleBlink() {
        if (this.titleBlinker == null) return;
        if (this.timeCurrentView == null) return;
        this.titleBlinker.stop();
        this.timeCurrentView.setVisibility(View.VISIBLE);
    }

    /**
     * A negative index, such as -1 for a row with no position, is ignored.
     */
    @Override
    public final void onTrackClick(int trackIndex) {
        if (trackIndex < 0) {
            return;
        }
        this.playTrack(trackIndex);
        Audio249590.getEventName();
        this.getActivityTitleForAnalytics();
    }

    /**
     * The group id encodes the action and the item id carries the track index, for
     * onContextItemSelected to decode. Example: a long press on track 4 adds the ringtone entry as
     * group 1 with item 4. Track info, with group 6, is offered only when the item exists.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu contextMenu, int trackIndex) {
        if (this.playlist == null) return;
        if (!this.playlist.isValidIndex(trackIndex)) return;
        AudioItem audioItem = this.playlist.getItem(trackIndex);
        if (audioItem != null) {
            contextMenu.setHeaderTitle(audioItem.title);
            contextMenu.add(6, trackIndex, 0, com.velvalio.disco.remix.mp3.terbaru.R.string.audio_context_menu_track_info);
        } else {
            contextMenu.setHeaderTitle(com.velvalio.disco.remix.mp3.terbaru.R.string.audio_context_menu_title);
        }
        // The ringtone entry needs telephony, matching the check in setAsSound.
        if (this.ringtoneMenuEnabled && this.hasTelephony()) {
            contextMenu.add(1, trackIndex, 0, com.velvalio.disco.remix.mp3.terbaru.R.string.audio_context_menu_ringtone);
        }
        if (this.notificationMenuEnabled) {
            contextMenu.add(2, trackIndex, 0, com.velvalio.disco.remix.mp3.terbaru.R.string.audio_context_menu_notification_sound);
        }
        if (this.alarmMenuEnabled) {
            contextMenu.add(3, trackIndex, 0, com.velvalio.disco.remix.mp3.terbaru.R.string.audio_context_menu_alarm_sound);
        }
        if (!this.shareMenuEnabled) return;
        contextMenu.add(4, trackIndex, 0, com.velvalio.disco.remix.mp3.terbaru.R.string.audio_context_menu_share);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.Audio249590_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * The activity classes listed in this array resource count as possible parents for up
     * navigation.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(com.velvalio.disco.remix.mp3.terbaru.R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Passes the string "material" to the shared navigationHelper.
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Code 50 is the return from the system write-settings screen opened by requestWriteSettings.
     * If access is now granted and a request is pending, the storage step runs next. If access is
     * still missing, the request is dropped. Other codes go only to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 50) {
            if (this.canWriteSettings()) {
                if (this.pendingRequestCode != -1 && this.pendingTrackIndex != -1) {
                    this.requestStorageAccess(this.pendingRequestCode, this.pendingTrackIndex);
                }
            } else {
                this.pendingRequestCode = -1;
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
     * Dispatches the player controls by view id. Play and pause need a bound service. Prev and
     * next go to the service while it plays this playlist, and otherwise they only move this
     * playlist's cursor and redraw the list. Shuffle toggles, and repeat cycles through its three
     * modes.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == com.velvalio.disco.remix.mp3.terbaru.R.id.play) {
            if (this.audioService != null) {
                // The service is handed this screen's playlist before each play, so tapping play
                // after another screen played its own list switches back to this one.
                this.audioService.setPlaylist(this.playlist);
                this.audioService.startPosition = 0;
                Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                // Without a playlist, track 0 is requested.
                int trackIndex = this.playlist != null ? this.playlist.getCurrentIndex() : 0;
                intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYER_TYPE", 0);
                this.startService(intent);
                Audio249590.getEventName();
                this.getActivityTitleForAnalytics();
                return;
            }
        } else if (id == com.velvalio.disco.remix.mp3.terbaru.R.id.pause) {
            if (this.audioService != null) {
                this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                return;
            }
        } else if (id == com.velvalio.disco.remix.mp3.terbaru.R.id.stop) {
            if (this.audioService != null) {
                this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                return;
            }
        } else if (id == com.velvalio.disco.remix.mp3.terbaru.R.id.prev) {
            // When the service is playing another playlist, or none, prev moves only the local
            // cursor and does not start playback.
            if (this.isPlayingPlaylist()) {
                this.startService(new Intent(this.audioService.getPrevAction(), null, this, this.audioService.getClass()));
                return;
            }
            if (this.playlist != null) {
                this.playlist.previous();
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter == null) return;
                adapter.notifyDataSetChanged();
                return;
            }
            Toast.makeText(this, com.velvalio.disco.remix.mp3.terbaru.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        } else if (id == com.velvalio.disco.remix.mp3.terbaru.R.id.next) {
            if (this.isPlayingPlaylist()) {
                this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                return;
            }
            if (this.playlist != null) {
                this.playlist.advance(Playlist.AdvanceType.MANUAL);
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter == null) return;
                adapter.notifyDataSetChanged();
                return;
            }
            Toast.makeText(this, com.velvalio.disco.remix.mp3.terbaru.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        } else if (id == com.velvalio.disco.remix.mp3.terbaru.R.id.indicator_shuffle) {
            // getShuffleMode reads the persisted mode, so the toggle follows what was last saved
            // rather than the icon.
            if (this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.audio_shuffle_is_on));
                return;
            }
            this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.audio_shuffle_is_off));
            return;
        } else {
            if (id != com.velvalio.disco.remix.mp3.terbaru.R.id.indicator_repeat) return;
            // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast
            // naming each new mode. OFF falls through to the last call.
            Playlist.RepeatMode repeatMode = this.getRepeatMode();
            switch (repeatMode) {
                default: {
                    return;
                }
                case ONE_TRACK: {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.repeating_all_songs));
                    return;
                }
                case ALL_TRACKS: {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.repeat_is_off));
                    return;
                }
                case OFF: 
            }
            this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.repeating_current_song));
        }
    }

    /**
     * Decodes a context-menu choice. The group id selects the action and the item id is the track
     * index. Item id -1 and unknown groups go to the superclass, and every handled group returns
     * true even if its guards skipped the action.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(menuItem);
        }
        int groupId = menuItem.getGroupId();
        switch (groupId) {
            // Group 6 stores the item and shows the progress dialog 3. onPrepareDialog then starts
            // the matching metadata task for pendingTrackInfoItem.
            case 6: {
                if (this.playlist == null) break;
                AudioItem audioItem = this.playlist.getItem(itemId);
                if (audioItem == null) break;
                this.pendingTrackInfoItem = audioItem;
                this.showDialog(3);
                break;
            }
            // Groups 1, 2 and 3 share one flow. Write-settings access is checked first, then
            // storage permission, and setAsSound runs last.
            case 1: {
                if (!this.ringtoneMenuEnabled) break;
                if (this.canWriteSettings()) {
                    this.requestStorageAccess(1, itemId);
                    break;
                }
                this.requestWriteSettings(1, itemId);
                break;
            }
            case 2: {
                if (!this.notificationMenuEnabled) break;
                if (this.canWriteSettings()) {
                    this.requestStorageAccess(2, itemId);
                    break;
                }
                this.requestWriteSettings(2, itemId);
                break;
            }
            case 3: {
                if (!this.alarmMenuEnabled) break;
                if (this.canWriteSettings()) {
                    this.requestStorageAccess(3, itemId);
                    break;
                }
                this.requestWriteSettings(3, itemId);
                break;
            }
            case 4: {
                if (!this.shareMenuEnabled) break;
                Intent shareIntent = null;
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(itemId);
                    if (audioItem != null) {
                        String text = this.describeTrack(audioItem);
                        // If describeTrack produced no text, the fallback shares the listening_to
                        // string built around AudioTextUtils.getShareName.
                        String shareText = text.length() == 0 ? this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.listening_to, new Object[]{AudioTextUtils.getShareName(this, this.themeColor)}) : text;
                        shareIntent = new Intent("android.intent.action.SEND");
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                    } else {
                        Toast.makeText(this, com.velvalio.disco.remix.mp3.terbaru.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, com.velvalio.disco.remix.mp3.terbaru.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                if (shareIntent != null) {
                    this.startActivity(shareIntent);
                }
                break;
            }
            // Only remote tracks that are not live streams qualify. A play PendingIntent is built
            // for the cache service to fire after the download. It carries the track index, the
            // playlist id, the manager prefix, the title and a second PendingIntent that reloads
            // the saved playlist, so playback can resume even when this screen is gone.
            case 11: {
                // download the track, then play it
                if (this.playlist == null) break;
                AudioItem audioItem = this.playlist.getItem(itemId);
                if (audioItem == null || !audioItem.isRemote() || audioItem.type.isLiveStream()) break;
                // Each PendingIntent gets its own code from RequestCodes.next. PendingIntents that
                // differ only in extras but share a request code would otherwise map to the same
                // system record.
                int requestCode = RequestCodes.next();
                Playlist currentPlaylist = this.playlist;
                String title = audioItem.title;
                Intent playIntent = new Intent("com.example.disco.remix.mp3.terbaru.audio.action.PLAY", null, this, AudioService.class);
                playIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.TRACK_INDEX", itemId);
                playIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYER_TYPE", 0);
                if (currentPlaylist != null) {
                    playIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYLIST_ID", currentPlaylist.id);
                }
                playIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYLIST_MANAGER_PREFIX", Audio249590_PlaylistManager.getPrefix());
                if (title != null && !title.isEmpty()) {
                    playIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.TITLE", title);
                }
                Intent loadIntent = Audio249590_PlaylistManager.createLoadIntent(this, "Audio249590_playlist.json");
                playIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                if (autoplayIntent == null) {
                    Toast.makeText(this, com.velvalio.disco.remix.mp3.terbaru.R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    break;
                }
                // A bound cache service is called directly. Otherwise the same request is sent as
                // a DOWNLOAD intent with AUTOPLAY true and the play PendingIntent attached.
                if (this.audioCacheService != null) {
                    this.audioCacheService.download(audioItem.uri, false, true, autoplayIntent);
                } else {
                    Intent downloadIntent = new Intent("com.example.disco.remix.mp3.terbaru.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.FROM_URI", audioItem.uri);
                    downloadIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.AUTOPLAY", true);
                    downloadIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.AUTOPLAY_INTENT", autoplayIntent);
                    this.startService(downloadIntent);
                }
                Audio249590.getEventName();
                this.getActivityTitleForAnalytics();
                break;
            }
            // Group 12 queues a download without autoplay, through the bound service or a DOWNLOAD
            // intent with AUTOPLAY false. Local and live-stream items are skipped.
            case 12: {
                if (this.playlist == null) break;
                AudioItem audioItem = this.playlist.getItem(itemId);
                if (audioItem == null || !audioItem.isRemote() || audioItem.type.isLiveStream()) break;
                if (this.audioCacheService != null) {
                    this.audioCacheService.queueDownload(audioItem.uri);
                    break;
                }
                Intent intent = new Intent("com.example.disco.remix.mp3.terbaru.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.FROM_URI", audioItem.uri);
                intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.AUTOPLAY", false);
                this.startService(intent);
                break;
            }
            // Cancelling works only through a bound cache service. Without one, this does nothing.
            case 13: {
                if (this.playlist == null || this.audioCacheService == null) break;
                AudioItem audioItem = this.playlist.getItem(itemId);
                if (audioItem == null) break;
                this.audioCacheService.cancelDownload(audioItem.uri);
                break;
            }
            // Groups 14 and 15 both start the track through playTrack.
            case 14: 
            case 15: {
                this.playTrack(itemId);
                Audio249590.getEventName();
                this.getActivityTitleForAnalytics();
                break;
            }
            // Pause and stop, groups 16 and 17, act only when the service is playing this playlist
            // and the chosen track is the current one. A long press on another row cannot pause
            // unrelated playback.
            case 16: {
                if (this.audioService == null || this.playlist == null) break;
                if (!(this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId))) break;
                this.audioService.startPosition = 0;
                this.audioService.setResumePlayback(false);
                this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                break;
            }
            case 17: {
                if (this.audioService == null || this.playlist == null) break;
                if (!(this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId))) break;
                this.audioService.startPosition = 0;
                this.audioService.setResumePlayback(false);
                this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                break;
            }
            // Resets the track's progress. For the current track the service seeks to 0, and the
            // cached progress is zeroed when the cache service is bound. For any other track only
            // the cached progress is zeroed. The list redraws only if something changed.
            case 18: {
                if (this.audioService == null || this.playlist == null) break;
                boolean changed = false;
                if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    this.audioService.startPosition = 0;
                    this.audioService.setResumePlayback(false);
                    this.audioService.seekTo(0);
                    if (this.audioCacheService != null) {
                        this.audioCacheService.setItemProgress(this.playlist.getItemUri(itemId), 0);
                    }
                    changed = true;
                } else if (this.audioCacheService != null) {
                    this.audioCacheService.setItemProgress(this.playlist.getItemUri(itemId), 0);
                    changed = true;
                }
                if (changed) {
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            // Deletes the cached copy, through the bound service or a DELETE intent to
            // AudioCacheService.
            case 19: {
                if (this.playlist == null) break;
                AudioItem audioItem = this.playlist.getItem(itemId);
                if (audioItem == null) break;
                if (this.audioCacheService != null) {
                    this.audioCacheService.deleteCache(audioItem.uri);
                    break;
                }
                Intent intent = new Intent("com.example.disco.remix.mp3.terbaru.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.FROM_URI", audioItem.uri);
                this.startService(intent);
                break;
            }
            default: {
                return super.onContextItemSelected(menuItem);
            }
        }
        return true;
    }

    /**
     * Builds the screen in order. It inflates the control strip and wires its buttons, then sets
     * up the list and restores the saved dialog, title and refresh state. Next it reads the
     * autoplay extras, and then either starts the playlist manager or builds the playlist
     * directly. Last come volume, ad, rotation and colors.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        this.setToolbarTitle(com.velvalio.disco.remix.mp3.terbaru.R.string.Audio249590_activity_title);
        ViewStub viewStub = (ViewStub)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(com.velvalio.disco.remix.mp3.terbaru.R.layout.music_controls);
            // View.NO_ID lets the inflated controls keep the id from their own layout.
            // onToolbarSwatchReady finds them by that id.
            viewStub.setInflatedId(View.NO_ID);
            // A stub that yields no view is hidden, so it takes no space.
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
        ImageButton prevButton = (ImageButton)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleButton = (ImageButton)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = (ImageButton)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        this.recyclerView = (RecyclerView)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.recycler);
        // Row count changes do not resize the RecyclerView itself, so adapter updates skip a
        // layout pass of the parent.
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (this.themeColor == -1) {
            this.themeColor = AudioTextUtils.getAccentColor(this);
        }
        boolean restoringTrackInfo;
        if (bundle != null) {
            restoringTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = restoringTrackInfo;
            // The key must match the one onSaveInstanceState writes, or the last failing metadata
            // url is forgotten on recreation.
            this.lastBadHtml = bundle.getString("LastBad7Html");
            // A fetch still in progress at save time counts as restoring track info. This makes
            // the playlist load below use a max age of 0.
            this.pendingTrackInfoItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            if (this.pendingTrackInfoItem != null) {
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
            this.refreshAnimating = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }
        Intent intent = this.getIntent();
        boolean fromNotification = false;
        if (intent != null) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Only a fresh launch autoplays. Example: after a rotation the bundle is non-null, so
        // nothing restarts. A launch from a notification with fromNotification true does not
        // autoplay either.
        this.autoPlayOnStart = bundle == null && !fromNotification;
        // If the manager is already loading or expanding, for example after a rotation during a
        // load, no second request is sent. The pending broadcast delivers the playlist, and only
        // the flags and spinner are restored here.
        if (!Audio249590_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, com.velvalio.disco.remix.mp3.terbaru.R.array.Audio249590_track_types, com.velvalio.disco.remix.mp3.terbaru.R.array.Audio249590_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // 86400000 ms is 24 hours. While track info is shown or being restored, 0 is
                // passed instead.
                this.loadPlaylist(!this.showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
                playlistBuilder.id = "Audio249590/playlist_4";
                // A playlist that needs no expansion is built synchronously from the four resource
                // arrays, and shows at once without any broadcast.
                Playlist.PlaylistBuilder trackBuilder = playlistBuilder.fromResources(this, com.velvalio.disco.remix.mp3.terbaru.R.array.Audio249590_track_files, com.velvalio.disco.remix.mp3.terbaru.R.array.Audio249590_track_titles, com.velvalio.disco.remix.mp3.terbaru.R.array.Audio249590_track_descriptions, com.velvalio.disco.remix.mp3.terbaru.R.array.Audio249590_track_types);
                trackBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                trackBuilder.shuffleMode = this.getShuffleMode();
                trackBuilder.repeatMode = this.getRepeatMode();
                trackBuilder.ownerClassName = this.getClass().getName();
                this.playlist = trackBuilder.build();
                this.refreshPlaylistView();
            }
        } else {
            if (bundle == null) {
                // The chained assignment gives needRefreshAction the same value as
                // playlistExpandable, so the refresh item appears only for expandable playlists.
                this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, com.velvalio.disco.remix.mp3.terbaru.R.array.Audio249590_track_types, com.velvalio.disco.remix.mp3.terbaru.R.array.Audio249590_track_files);
            }
            if (Audio249590_PlaylistManager.isExpanding(this)) {
                this.startRefreshAnimation();
            }
        }
        // The hardware volume keys control playback volume on
        // this screen.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdHelper.loadAd(this, (LinearLayout)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.contentAdLayout));
        // Cast to WindowManager because getSystemService("window") returns a plain Object.
        Display display = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }
        this.applyThemeColors(-1);
    }

    /**
     * Dialog 3 is an indeterminate progress dialog. Cancelling it cancels trackInfoTask and drops
     * the dialog so it is rebuilt next time. Dialog 2 inflates the info layout and keeps the view
     * in trackInfoView for onPrepareDialog. Its OK and cancel clear showingTrackInfo, so the
     * dialog is not restored after recreation.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            default: {
                return super.onCreateDialog(id);
            }
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        // With no task running, cancel changes nothing here.
                        if (Audio249590.this.trackInfoTask == null) {
                            return;
                        }
                        Audio249590.this.trackInfoTask.cancel(true);
                        Audio249590.this.trackInfoTask = null;
                        Audio249590.this.pendingTrackInfoItem = null;
                        Audio249590.this.removeDialog(3);
                    }
                });
                return progressDialog;
            }
            case 2: 
        }
        this.trackInfoView = LayoutInflater.from(this).inflate(com.velvalio.disco.remix.mp3.terbaru.R.layout.audio_track_info, null);
        return new AlertDialog.Builder(this).setTitle(com.velvalio.disco.remix.mp3.terbaru.R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){

            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                Audio249590.this.showingTrackInfo = false;
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener(){

            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                Audio249590.this.showingTrackInfo = false;
            }
        }).create();
    }

    /**
     * The share item is forced into the toolbar as an action with its own icon, or removed when
     * sharing is off. The refresh item is kept only when needRefreshAction is set. A spinner
     * request that arrived before the menu existed is replayed here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(com.velvalio.disco.remix.mp3.terbaru.R.menu.audio_list_options_menu, menu);
        if (this.showShareAction) {
            MenuItem menuItem = menu.findItem(com.velvalio.disco.remix.mp3.terbaru.R.id.share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (menuItem != null) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(com.velvalio.disco.remix.mp3.terbaru.R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(com.velvalio.disco.remix.mp3.terbaru.R.id.share);
        }
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(com.velvalio.disco.remix.mp3.terbaru.R.id.refresh);
            if (this.refreshAnimating) {
                this.startRefreshAnimation();
            }
        } else {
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
     * Cancelling the metadata task keeps its callbacks from showing dialogs on a destroyed
     * activity.
     */
    @Override
    public void onDestroy() {
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.pendingTrackInfoItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * Handles the options menu. Refresh saves the list position and then expands the playlist. The
     * repeat items need a playlist. Stop asks the service to stop. Share builds text from the
     * service's now-playing text and the shareable uri of its current item, and otherwise
     * describes this playlist's current track.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            case com.velvalio.disco.remix.mp3.terbaru.R.id.goto_current_track: {
                Toast.makeText(this, com.velvalio.disco.remix.mp3.terbaru.R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            case com.velvalio.disco.remix.mp3.terbaru.R.id.refresh: {
                this.saveListPosition();
                this.expandPlaylist();
                Audio249590.getEventName();
                this.getActivityTitleForAnalytics();
                handled = true;
                break;
            }
            case com.velvalio.disco.remix.mp3.terbaru.R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case com.velvalio.disco.remix.mp3.terbaru.R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case com.velvalio.disco.remix.mp3.terbaru.R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case com.velvalio.disco.remix.mp3.terbaru.R.id.share: {
                String text = "";
                if (this.audioService != null && this.audioService.hasTrack()) {
                    String trackTitle = this.audioService.getNowPlayingText();
                    // The no_track placeholder is never shared as a title.
                    if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.no_track))) {
                        text = this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.listening_to, new Object[]{trackTitle});
                    }
                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.hasShareableUri()) {
                        if (text.length() > 0) {
                            text = text + " ";
                        }
                        text = text + currentItem.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    text = this.describeTrack(this.playlist.getCurrentItem());
                }
                String shareText = text.length() == 0 ? this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.listening_to, new Object[]{AudioTextUtils.getShareName(this, this.themeColor)}) : text;
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", shareText);
                this.startActivity(intent);
                handled = true;
                break;
            }
            case com.velvalio.disco.remix.mp3.terbaru.R.id.shuffle_mode_off: {
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case com.velvalio.disco.remix.mp3.terbaru.R.id.shuffle_mode_on: {
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            }
            case com.velvalio.disco.remix.mp3.terbaru.R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            }
            default: {
                handled = false;
                break;
            }
        }
        return handled || super.onOptionsItemSelected(menuItem);
    }

    /**
     * Saving the scroll position here lets restoreListPosition return to the same row after the
     * screen comes back.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.saveListPosition();
        this.retainingInstance = false;
    }

    /**
     * Dialog 2 is filled from the stored fields. The title uses a placeholder when empty, and each
     * of the artist, album, year, station and description sections shows heading, rule and text
     * only when its value is non-empty. Dialog 3 starts the fetch for pendingTrackInfoItem:
     * MetadataTask for live streams, AssetInfoTask for bundled assets and StreamInfoTask for other
     * uris. Without an item, dialog 3 is removed again.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleView = (TextView)this.trackInfoView.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.title_text);
                if (titleView != null) {
                    titleView.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0 ? this.trackInfoTitle : this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.track_has_no_title));
                }
                View artistHeading = this.trackInfoView.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.artist_line);
                TextView artistText = (TextView)this.trackInfoView.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.artist_text);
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
                View albumHeading = this.trackInfoView.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.album_line);
                TextView albumText = (TextView)this.trackInfoView.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.album_text);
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
                View yearHeading = this.trackInfoView.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.year_line);
                TextView yearText = (TextView)this.trackInfoView.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.year_text);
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
                View shoutcastHeading = this.trackInfoView.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.shoutcast_line);
                TextView shoutcastText = (TextView)this.trackInfoView.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.shoutcast_text);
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
                View descriptionHeading = this.trackInfoView.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.description_line);
                TextView descriptionText = (TextView)this.trackInfoView.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.description_text);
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
                        // The scroll is posted so it runs after the text has been laid out.
                        // Scrolling earlier would be clamped to the old content height. The offset
                        // comes from trackInfoScrollY, which onSaveInstanceState records.
                        final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable(){

                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Audio249590.this.trackInfoScrollY);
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
            final AudioItem item = this.pendingTrackInfoItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    // A live stream whose url failed last time is not fetched again. The dialog
                    // shows just the item's own text, with an empty result.
                    if (this.isNewErrorHtml(item.uri)) {
                        this.pendingTrackInfoItem = item;
                        AudioTaskListener metadataListener = new AudioTaskListener(){

                            @Override
                            public void preExecute() {
                            }

                            @Override
                            public void cancel() {
                                Audio249590.this.trackInfoTask = null;
                                Audio249590.this.pendingTrackInfoItem = null;
                                if (Audio249590.this.handler == null) return;
                                Audio249590.this.handler.post(new Runnable(){

                                    @Override
                                    public final void run() {
                                        Audio249590.this.removeDialog(3);
                                    }
                                });
                            }

                            @Override
                            public void fail(Throwable throwable, String message) {
                                if (throwable != null) {
                                    throwable.printStackTrace();
                                }
                                // Recording the failing url lets the next request for this item go
                                // straight to the cached-failure path above.
                                Audio249590.this.lastBadHtml = item.uri;
                                Audio249590.this.showTrackInfo(item, TrackResult.empty());
                            }

                            @Override
                            public void success(Object result) {
                                // Any result that is not a TrackResult is shown as an empty one.
                                Audio249590.this.showTrackInfo(item, result instanceof TrackResult ? (TrackResult)result : TrackResult.empty());
                            }
                        };
                        MetadataTask metadataTask = new MetadataTask(metadataListener);
                        this.trackInfoTask = metadataTask;
                        metadataTask.execute(new String[]{item.uri});
                        return;
                    }
                    this.showTrackInfo(item, TrackResult.empty());
                    return;
                }
                this.pendingTrackInfoItem = item;
                // Shared by the asset and stream tasks. Success fills the dialog from the returned
                // tags, and failure shows the item's own text.
                AudioTaskListener tagsListener = new AudioTaskListener(){

                    @Override
                    public void preExecute() {
                    }

                    @Override
                    public void cancel() {
                        Audio249590.this.trackInfoTask = null;
                        Audio249590.this.pendingTrackInfoItem = null;
                        if (Audio249590.this.handler == null) return;
                        Audio249590.this.handler.post(new Runnable(){

                            @Override
                            public final void run() {
                                Audio249590.this.removeDialog(3);
                            }
                        });
                    }

                    @Override
                    public void fail(Throwable throwable, String message) {
                        if (throwable != null) {
                            throwable.printStackTrace();
                        }
                        Audio249590.this.showTrackInfo(item, TrackResult.empty());
                    }

                    @Override
                    public void success(Object result) {
                        Audio249590.this.trackInfoTask = null;
                        Audio249590.this.pendingTrackInfoItem = null;
                        if (Audio249590.this.handler == null) return;
                        // If the task returns no AudioItem, the item itself supplies the tags. A
                        // tag title that is empty also falls back to the item title.
                        final AudioItem tags = result instanceof AudioItem ? (AudioItem)result : item;
                        Audio249590.this.handler.post(new Runnable(){

                            @Override
                            public final void run() {
                                Audio249590.this.removeDialog(3);
                                Audio249590.this.trackInfoTitle = tags.title != null && tags.title.length() > 0 ? tags.title : item.title;
                                Audio249590.this.trackInfoArtist = tags.artist;
                                Audio249590.this.trackInfoAlbum = tags.album;
                                Audio249590.this.trackInfoYear = tags.year;
                                Audio249590.this.trackInfoShoutcast = "";
                                Audio249590.this.trackInfoDescription = item.description;
                                Audio249590.this.trackInfoScrollY = 0;
                                Audio249590.this.showingTrackInfo = true;
                                Audio249590.this.showDialog(2);
                            }
                        });
                    }
                };
                if (item.isAsset()) {
                    AssetInfoTask assetInfoTask = new AssetInfoTask(tagsListener);
                    this.trackInfoTask = assetInfoTask;
                    try {
                        String fileName = item.uri;
                        // After a recreate the playlist can still be loading; its folder is then
                        // the playlist id, as the builders give it.
                        String folder = this.playlist != null ? this.playlist.folder : "Audio249590/playlist_4";
                        // Example: folder "Audio249590/playlist_4" and uri "a.mp3" give
                        // "Audio249590/playlist_4/a.mp3". An empty or null folder leaves the bare
                        // uri.
                        String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                        // AssetManager.openFd throws IOException when the asset cannot be opened
                        // as a file descriptor. The catch below then drops the request and removes
                        // the progress dialog.
                        assetInfoTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(path)});
                        return;
                    }
                    catch (IOException exception) {
                        exception.printStackTrace();
                        this.trackInfoTask = null;
                        this.pendingTrackInfoItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Runnable(){

                                @Override
                                public final void run() {
                                    Audio249590.this.removeDialog(3);
                                }
                            });
                        }
                        return;
                    }
                }
                StreamInfoTask streamInfoTask = new StreamInfoTask(tagsListener);
                this.trackInfoTask = streamInfoTask;
                streamInfoTask.execute(new String[]{item.uri});
                return;
            }
            // No item is pending, for example after the fetch finished before a recreation, so the
            // progress dialog is removed instead of spinning forever.
            if (this.handler != null) {
                this.handler.post(new Runnable(){

                    @Override
                    public final void run() {
                        Audio249590.this.removeDialog(3);
                    }
                });
            }
        }
    }

    /**
     * Checks the radio entries in the shuffle and repeat submenus so they match the persisted
     * modes. Repeat modes other than ONE_TRACK and ALL_TRACKS mark the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(com.velvalio.disco.remix.mp3.terbaru.R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? com.velvalio.disco.remix.mp3.terbaru.R.id.shuffle_mode_off : com.velvalio.disco.remix.mp3.terbaru.R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(com.velvalio.disco.remix.mp3.terbaru.R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = this.getRepeatMode();
                int checkedId = com.velvalio.disco.remix.mp3.terbaru.R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK: {
                        checkedId = com.velvalio.disco.remix.mp3.terbaru.R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        checkedId = com.velvalio.disco.remix.mp3.terbaru.R.id.repeat_mode_all;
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
     * Codes 1 to 3 come from requestStorageAccess. The sound is set only when the first result is
     * a grant. grantResults can be empty if the prompt was interrupted. The pending values are
     * cleared for every code, including codes passed on to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
            case 3: {
                if (grantResults.length <= 0) break;
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) break;
                this.setAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                break;
            }
            case 2: {
                if (grantResults.length <= 0) break;
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) break;
                this.setAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            }
            case 1: {
                if (grantResults.length <= 0) break;
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) break;
                this.setAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            }
        }
        this.pendingRequestCode = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * Only an expandable playlist is refreshed when the screen returns from the background. The
     * manager's status decides the step: EXPANDED triggers a fresh expansion, and SAVED reloads
     * the file with a 24-hour max age.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (!this.playlistExpandable) {
            return;
        }
        AdHelper.refresh();
        PlaylistStatus playlistStatus = Audio249590_PlaylistManager.getStatus(this);
        if (playlistStatus == PlaylistStatus.EXPANDED) {
            this.expandPlaylist();
            return;
        }
        if (playlistStatus != PlaylistStatus.SAVED) return;
        this.loadPlaylist(86400000L);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks a configuration change. onPause resets the flag.
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes everything onCreate reads back under the same keys. The dialog's scroll offset is
     * read from the live view, so a rotation keeps the reading position.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.pendingTrackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
        }
        bundle.putString("LastBad7Html", this.lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.scrollview);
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
        bundle.putBoolean("StartProgressWhenActionReady", this.refreshAnimating);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    /**
     * Binds with Context.BIND_AUTO_CREATE. bindingInProgress stops a second bind while
     * the first is pending. AudioCacheService is bound too. The three local receivers are
     * registered here and removed in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        if (!this.serviceBound && !this.bindingInProgress) {
            this.bindingInProgress = true;
            Intent intent = new Intent("com.example.disco.remix.mp3.terbaru.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.playbackConnection, Context.BIND_AUTO_CREATE);
        }
        if (!this.cacheServiceBound) {
            this.bindService(new Intent("com.example.disco.remix.mp3.terbaru.AudioCache.action.START", null, this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created once and registered with the local broadcast manager. onStop
        // unregisters it and nulls the field, which lets the next onStart register a fresh one.
        if (this.audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.example.disco.remix.mp3.terbaru.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.example.disco.remix.mp3.terbaru.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.example.disco.remix.mp3.terbaru.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.example.disco.remix.mp3.terbaru.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.example.disco.remix.mp3.terbaru.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioReceiver = new AudioServiceReceiver();
            if (this.audioReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioReceiver, intentFilter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.example.disco.remix.mp3.terbaru.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.example.disco.remix.mp3.terbaru.SetRingtoneService.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.ringtoneReceiver, intentFilter);
            }
        }
        if (this.playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.velvalio.disco.remix.mp3.terbaru.Audio249590.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.velvalio.disco.remix.mp3.terbaru.Audio249590.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.velvalio.disco.remix.mp3.terbaru.Audio249590.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.velvalio.disco.remix.mp3.terbaru.Audio249590.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.velvalio.disco.remix.mp3.terbaru.Audio249590.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistReceiver, intentFilter);
            }
        }
        // The service may not be bound yet here, so this usually draws the disabled state until
        // onServiceConnected refreshes it.
        this.refreshPlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is still saving or expanding. It then
     * cancels the cache sync, unbinds both services, and unregisters the three receivers. The
     * cached title and seek bar views are dropped so onStart finds them again, and the refresh
     * spinner stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Audio249590_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        // The playback connection is also unbound while a bind is still pending, because
        // bindService has already registered it.
        if (this.serviceBound || this.bindingInProgress) {
            this.unbindService(this.playbackConnection);
            this.serviceBound = false;
            this.bindingInProgress = false;
        }
        if (this.cacheServiceBound) {
            this.unbindService(this.cacheConnection);
            this.cacheServiceBound = false;
        }
        if (this.audioReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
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
        this.stopRefreshAnimation();
    }

    /**
     * -1 means the swatch has no background color, so the control strip keeps its own. The text
     * color always goes to applyThemeColors.
     */
    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
        if (backgroundColor != -1) {
            this.toolbarColor = backgroundColor;
            LinearLayout linearLayout = (LinearLayout)this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(this.toolbarColor);
            }
        }
        this.applyThemeColors(textColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        this.setContentView(com.velvalio.disco.remix.mp3.terbaru.R.layout.audio_main);
    }

    public class SetRingtoneReceiver
    extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.example.disco.remix.mp3.terbaru.SetRingtoneService.RINGTONE_SET".equals(action)) return;
            "com.example.disco.remix.mp3.terbaru.SetRingtoneService.ERROR".equals(action);
        }
    }

    /**
     * Receives the playlist manager's results. A loaded or expanded playlist replaces this
     * screen's playlist, gets the persisted modes, and is merged into the service. The list and
     * icons are then redrawn. A failed load starts an expansion, and an expansion error stops the
     * spinner.
     */
    public class PlaylistManagerReceiver
    extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.velvalio.disco.remix.mp3.terbaru.Audio249590.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced. It is true when the service is bound
                // and either holds no playlist or holds the same playlist as the old one. Example:
                // a service playing another screen's list gives false, so that playback is not
                // switched.
                boolean updateService = !(Audio249590.this.audioService == null || Audio249590.this.audioService.getPlaylist() != null && !Audio249590.this.audioService.getPlaylist().isSamePlaylist(Audio249590.this.playlist));
                Playlist.RepeatMode repeatMode = Audio249590.this.getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Audio249590.this.getShuffleMode();
                Playlist loadedPlaylist = Audio249590_PlaylistManager.getSharedPlaylist();
                if (loadedPlaylist != null) {
                    Audio249590.this.playlist = loadedPlaylist;
                    // Modes read from preferences override any modes stored in the loaded file, so
                    // the user's last choice wins.
                    Audio249590.this.playlist.repeatMode = repeatMode;
                    Audio249590.this.playlist.shuffleMode = shuffleMode;
                    Audio249590.this.merge(Audio249590.this.playlist);
                    Audio249590.this.refreshPlaylistView();
                    Audio249590.this.updateShuffleIcon(Audio249590.this.getShuffleMode());
                    Audio249590.this.updateRepeatIcon(Audio249590.this.getRepeatMode());
                    // Re-saving keeps the playlist file current.
                    Audio249590.this.savePlaylist();
                    if (updateService) {
                        Audio249590.this.audioService.setPlaylist(Audio249590.this.playlist);
                        Audio249590.this.audioService.startPosition = 0;
                    }
                    Audio249590.this.refreshPlaybackUi();
                    // After loading, a service that is already paused on this playlist makes the
                    // current-time label blink, as a pause broadcast would.
                    if (Audio249590.this.audioService != null && Audio249590.this.isPlayingPlaylist() && Audio249590.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (Audio249590.this.titleBlinker != null) {
                            Audio249590.this.titleBlinker.start();
                        }
                    }
                }
                return;
            }
            if ("com.velvalio.disco.remix.mp3.terbaru.Audio249590.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                Audio249590.this.expandPlaylist();
                return;
            }
            // Handled like PLAYLIST_LOADED but without saving, since the expand request asked the
            // manager to save. The spinner stops even when the shared playlist is missing.
            if ("com.velvalio.disco.remix.mp3.terbaru.Audio249590.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean updateService = !(Audio249590.this.audioService == null || Audio249590.this.audioService.getPlaylist() != null && !Audio249590.this.audioService.getPlaylist().isSamePlaylist(Audio249590.this.playlist));
                Playlist.RepeatMode repeatMode = Audio249590.this.getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Audio249590.this.getShuffleMode();
                Playlist expandedPlaylist = Audio249590_PlaylistManager.getSharedPlaylist();
                if (expandedPlaylist != null) {
                    Audio249590.this.playlist = expandedPlaylist;
                    Audio249590.this.playlist.repeatMode = repeatMode;
                    Audio249590.this.playlist.shuffleMode = shuffleMode;
                    Audio249590.this.merge(Audio249590.this.playlist);
                    Audio249590.this.refreshPlaylistView();
                    Audio249590.this.updateShuffleIcon(Audio249590.this.getShuffleMode());
                    Audio249590.this.updateRepeatIcon(Audio249590.this.getRepeatMode());
                    if (updateService) {
                        Audio249590.this.audioService.setPlaylist(Audio249590.this.playlist);
                        Audio249590.this.audioService.startPosition = 0;
                    }
                }
                Audio249590.this.stopRefreshAnimation();
                return;
            }
            if ("com.velvalio.disco.remix.mp3.terbaru.Audio249590.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) return;
            if (!"com.velvalio.disco.remix.mp3.terbaru.Audio249590.PlaylistManager.broadcast.ERROR".equals(action)) return;
            String status = intent.getStringExtra("com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.STATUS");
            if (status == null) return;
            // Enum.valueOf throws IllegalArgumentException for a status name that PlaylistStatus
            // does not define.
            switch (PlaylistStatus.valueOf(status)) {
                default: {
                    return;
                }
                case ERROR_EXPANDING: 
            }
            Audio249590.this.stopRefreshAnimation();
        }
    }

    public class AudioCacheServiceReceiver
    extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Follows the playback service's broadcasts, but only while the service plays this screen's
     * playlist. State changes switch the controls, and position updates move the seek bar.
     * Now-playing text and error messages go to the title label.
     */
    public class AudioServiceReceiver
    extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!Audio249590.this.isPlayingPlaylist()) {
                return;
            }
            if ("com.example.disco.remix.mp3.terbaru.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.example.disco.remix.mp3.terbaru.extra.STATE");
                intent.getIntExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYER_TYPE", 0);
                // The STATE extra has to hold a PlaybackState name. After any state the list
                // redraws, so rows can mark the current track.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    default: break;
                    // Preparing counts as playing for the buttons, and the position resets to 0:00
                    // before the first progress update.
                    case Preparing: {
                        if (Audio249590.this.audioService != null) {
                            Audio249590.this.setTrackTitle(Audio249590.this.audioService.getNowPlayingText());
                        }
                        Audio249590.this.updatePlayPauseButtons(true);
                        Audio249590.this.stopTitleBlink();
                        if (Audio249590.this.seekBar != null) {
                            Audio249590.this.seekBar.setProgress(0);
                        }
                        Audio249590.this.setCurrentTimeText("0:00");
                        break;
                    }
                    case Stopped: {
                        if (Audio249590.this.seekBar == null) {
                            Audio249590.this.seekBar = (SeekBar)Audio249590.this.findViewById(com.velvalio.disco.remix.mp3.terbaru.R.id.seekbar);
                        }
                        if (Audio249590.this.seekBar != null) {
                            Audio249590.this.seekBar.setProgress(0);
                        }
                        Audio249590.this.setCurrentTimeText("0:00");
                        Audio249590.this.updatePlayPauseButtons(false);
                        Audio249590.this.stopTitleBlink();
                        // A stopped track clears a real title to blank, while the no_track
                        // placeholder is left in place.
                        if (Audio249590.this.statusText == null || Audio249590.this.statusText.equals(Audio249590.this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.no_track))) break;
                        Audio249590.this.setTrackTitle("");
                        break;
                    }
                    case Playing: {
                        Audio249590.this.refreshPlaybackUi();
                        Audio249590.this.updatePlayPauseButtons(true);
                        Audio249590.this.stopTitleBlink();
                        break;
                    }
                    // Paused shows play and starts the blink that stopTitleBlink later undoes.
                    case Paused: {
                        Audio249590.this.updatePlayPauseButtons(false);
                        if (Audio249590.this.titleBlinker == null) break;
                        Audio249590.this.titleBlinker.start();
                    }
                }
                RecyclerView.Adapter adapter = Audio249590.this.recyclerView.getAdapter();
                if (adapter == null) return;
                adapter.notifyDataSetChanged();
                return;
            }
            if ("com.example.disco.remix.mp3.terbaru.broadcast.POSITION_CHANGED".equals(action)) {
                if (Audio249590.this.seekBar == null) return;
                int position = intent.getIntExtra("com.example.disco.remix.mp3.terbaru.extra.SEEK_POSITION", 0);
                Audio249590.this.seekBar.setProgress(position);
                Audio249590.this.setCurrentTimeText(TimeFormat.format(position));
                return;
            }
            if ("com.example.disco.remix.mp3.terbaru.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.example.disco.remix.mp3.terbaru.extra.NOW_PLAYING_TEXT");
                if (nowPlaying != null && nowPlaying.length() != 0) {
                    // Example: the service is stopped, the label shows a real title, and new text
                    // arrives, so the title is blanked instead. Empty or missing text shows
                    // no_track.
                    if (Audio249590.this.audioService != null && Audio249590.this.audioService.getState() == AudioService.PlaybackState.Stopped && Audio249590.this.statusText != null && !Audio249590.this.statusText.equals(Audio249590.this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.no_track))) {
                        nowPlaying = "";
                    }
                } else {
                    nowPlaying = Audio249590.this.getString(com.velvalio.disco.remix.mp3.terbaru.R.string.no_track);
                }
                Audio249590.this.setTrackTitle(nowPlaying);
                return;
            }
            if ("com.example.disco.remix.mp3.terbaru.broadcast.TRACK_CHANGED".equals(action)) return;
            if (!"com.example.disco.remix.mp3.terbaru.broadcast.ERROR".equals(action)) return;
            String errorMessage = intent.getStringExtra("com.example.disco.remix.mp3.terbaru.extra.ERROR_MESSAGE");
            if (errorMessage == null) return;
            Audio249590.this.setTrackTitle(errorMessage);
        }
    }

    /**
     * Reconciles the cache service's records with the playlist on a background thread, and returns
     * true when any record changed. Flags, download queues and playing states are corrected.
     * onPostExecute then redraws the list on the main thread. The cache connection callback
     * creates it, assigns activity and executes it, and onStop cancels it.
     */
    final class CacheSyncTask
    extends AsyncTask {
        Audio249590 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist playlist = this.activity.playlist;
            boolean changed = false;
            if (playlist != null && this.activity.audioCacheService != null) {
                // Keeping a cached copy requires Wi-Fi. Re-queueing downloads only requires some
                // network connection.
                boolean cacheAllowed = NetworkUtils.isWifiConnected();
                boolean downloadAllowed = NetworkUtils.isAvailable();
                if (this.activity.audioService != null) {
                    boolean isServicePlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                    // For a playlist the service is not playing, AudioItem.empty() stands as the
                    // current item, so matches finds no current track in this list.
                    AudioItem currentItem = isServicePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = this.activity.playlist.size();
                    // The loop checks isCancelled before each item, so onStop's cancel ends it at
                    // the next step.
                    for (int i = 0; i < count && !this.isCancelled(); i++) {
                        AudioItem audioItem = this.activity.playlist.getItem(i);
                        if (audioItem == null) continue;
                        String url = audioItem.uri;
                        boolean isCurrentTrack = audioItem.matches(currentItem);
                        if (this.activity.audioCacheService.isInCache(url)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getItem(url);
                            // Example: a flagged item loses its flag when Wi-Fi is off or its file
                            // is gone. An unflagged DOWNLOADED item gains the flag when its file
                            // is present on Wi-Fi, and otherwise drops back to NONE.
                            if (cacheItem.flagged) {
                                if (!(cacheAllowed && this.activity.isCachedFilePresent(cacheItem.fileName))) {
                                    this.activity.audioCacheService.setItemFlag(url, false);
                                    changed = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (cacheAllowed && this.activity.isCachedFilePresent(cacheItem.fileName)) {
                                    this.activity.audioCacheService.setItemFlag(url, true);
                                } else {
                                    this.activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }
                            CacheItem.CacheState state = cacheItem.state;
                            // Queued items are queued again only with a network connection, and
                            // never for local tracks or live streams.
                            if (downloadAllowed && state == CacheItem.CacheState.QUEUED) {
                                if (audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                                    this.activity.audioCacheService.queueDownload(audioItem.uri);
                                }
                            } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!isServicePlaylist || !isCurrentTrack)) {
                                this.activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current track gets its live status: STREAMING or PLAYING while
                        // playing, or PAUSED while paused. When the service is stopped, the record
                        // is left unchanged.
                        if (isServicePlaylist && isCurrentTrack) {
                            CacheItem.CacheState playbackStatus;
                            if (this.activity.audioService.isPlaying()) {
                                playbackStatus = this.activity.audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING;
                            } else {
                                if (!this.activity.audioService.isPaused()) {
                                    continue;
                                }
                                playbackStatus = CacheItem.CacheState.PAUSED;
                            }
                            this.activity.audioCacheService.setItemStatus(url, playbackStatus);
                            changed = true;
                        }
                    }
                } else {
                    // Without a playback service only the flag and download records are
                    // reconciled, because playing states cannot be checked.
                    int count = this.activity.playlist.size();
                    for (int i = 0; i < count && !this.isCancelled(); i++) {
                        AudioItem audioItem = this.activity.playlist.getItem(i);
                        if (audioItem == null) continue;
                        String url = audioItem.uri;
                        if (!this.activity.audioCacheService.isInCache(url)) continue;
                        CacheItem cacheItem = this.activity.audioCacheService.getItem(url);
                        if (cacheItem.flagged) {
                            if (cacheAllowed && this.activity.isCachedFilePresent(cacheItem.fileName)) {
                                continue;
                            }
                            this.activity.audioCacheService.setItemFlag(url, false);
                        } else {
                            if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                continue;
                            }
                            if (cacheAllowed && this.activity.isCachedFilePresent(cacheItem.fileName)) {
                                this.activity.audioCacheService.setItemFlag(url, true);
                            } else {
                                this.activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.NONE);
                            }
                        }
                        changed = true;
                    }
                }
            } else if (this.activity.playlist != null) {
                AudioCacheService service = this.activity.audioCacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * The list redraws only for a sync that was not cancelled, changed something, and still
         * has a list view to update.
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
