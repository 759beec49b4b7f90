/*
 * Shows one audio playlist as a scrolling list with a control bar, and drives playback through a
 * bound AudioService and downloads through a bound AudioCacheService. The playlist is either built
 * at once from resource arrays or, when expandable, loaded from a JSON file or rebuilt by the
 * Audio249587_PlaylistManager service, which hands the result back through local broadcasts to
 * PlaylistManagerReceiver. onStart binds both services and registers the receivers, and onStop
 * undoes all of it, so the control bar is read again from the service on each start.
 * AudioServiceReceiver updates the controls only while the service plays this same playlist.
 * Shuffle and repeat modes live in shared preferences and are pushed to both the local and the
 * service playlist. The context menu opens a track info dialog fed by background tasks, and can
 * set a track as ringtone, notification or alarm sound after a write-settings step and a storage
 * permission step.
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

public class Audio249587 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.OnTrackContextListener {
    /**
     * Ids for the managed dialogs shown with showDialog. onCreateDialog builds each one and
     * onPrepareDialog fills it, and the framework re-creates a dialog that was showing when the
     * activity is recreated.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Request code for the system write-settings screen started by requestWriteSettings;
     * onActivityResult reacts only to this code.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;
    /**
     * The CM_ values are context-menu group ids. onCreateTrackContextMenu adds each entry with its
     * CM_ value as the group and the track position as the item id, and onContextItemSelected
     * switches on the group. The three CM_SET_ values also serve as storage-permission request
     * codes, which onRequestPermissionsResult switches on.
     */
    private static final int CM_SET_RINGTONE = 1;
    private static final int CM_SET_NOTIFICATION = 2;
    private static final int CM_SET_ALARM = 3;
    private static final int CM_SHARE = 4;
    private static final int CM_TRACK_INFO = 6;
    private static final int CM_START_PLAYING = 14;
    private static final int CM_PLAY = 15;
    private static final int CM_PAUSE = 16;
    private static final int CM_STOP = 17;
    private static final int CM_REWIND = 18;
    private static final int CM_CACHE_AND_PLAY = 11;
    private static final int CM_DOWNLOAD = 12;
    private static final int CM_CANCEL_DOWNLOAD = 13;
    private static final int CM_DELETE = 19;
    /**
     * Named preferences file that holds the shuffle and repeat modes, reached through getPrefs.
     * The list scroll position and the playback fields go to getPreferences instead, which is a
     * separate file for this activity alone.
     */
    private static final String PREFS_NAME = "com.example.disco.remix.mp3.terbaru.AudioActivity";
    /**
     * PLAYLIST_MODE stores the ShuffleMode constant name and REPEAT_MODE the RepeatMode name; both
     * are read back with valueOf.
     */
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String REPEAT_MODE = "REPEAT_MODE";
    /**
     * Keys in the per-activity preferences written by saveListPosition; restoreListPosition
     * scrolls back to the LIST_INDEX value.
     */
    private static final String LIST_INDEX = "listIndex";
    private static final String CURRENT_TRACK = "currentTrack";
    private static final String PLAYER_STATE = "playerState";
    /**
     * Bundle keys for the state that onSaveInstanceState writes and onCreate reads back after a
     * recreate.
     */
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String LAST_BAD_7_HTML = "LastBad7Html";
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String STATUS_TEXT = "StatusText";
    // Never read.
    private static boolean controlsEnabled = true;
    /**
     * One checker shared by every instance; isParentReachable asks it whether a parent screen can
     * be reached.
     */
    private static AndromoActivity.ParentChecker parentResolver = new AndromoActivity.ParentChecker();
    /**
     * The track list. Its adapter is a PlaylistAdapter, created on the first refreshList and then
     * given each new playlist.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The playlist shown in the list. It stays null while the playlist manager is still loading.
     * onServiceConnected may replace it with the service's own instance of the same playlist, and
     * the manager broadcasts replace it with the loaded or expanded list.
     */
    private Playlist playlist;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, or -1 when there is none. It is
     * tried once, by refreshList or onServiceConnected, and reset to -1 after that first attempt
     * whether or not it played.
     */
    private int autoPlayTrack = -1;
    /**
     * True only on a fresh launch that did not come from the notification. In that case track 0 is
     * played once, as soon as both the playlist and the service are ready.
     */
    private boolean pendingAutoPlay;
    /**
     * True when the playlist is built by the playlist manager rather than straight from the
     * resource arrays. It decides whether onRestart and onStop talk to the manager.
     */
    private boolean playlistExpandable;
    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * The refresh action from the options menu. It is null before the menu is created or when the
     * menu has no refresh entry.
     */
    private MenuItem refreshItem;
    /**
     * Set when the refresh spinner was requested while refreshItem was still null, so
     * onCreateOptionsMenu can start it once the menu exists; it is saved across recreation.
     */
    private boolean progressWhenReady;
    /**
     * Keeps the refresh entry in the options menu; it is set whenever the playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * View references found lazily with findViewById and then reused. onStop clears titleView and
     * seekBar so they are looked up again on the next start.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private SeekBar seekBar;
    private TextView titleView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Last text given to setTrackTitle. It is kept even when the title view is missing, so it can
     * be saved and shown again after a recreate.
     */
    private String statusText;
    /**
     * The CM_SET_ code and track index waiting for a permission answer. Both are -1 when nothing
     * is pending, and every exit of the permission flow resets them.
     */
    private int pendingPermissionRequest = -1;
    private int pendingTrackIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Content view of the track info dialog, inflated in onCreateDialog. onPrepareDialog fills it
     * and onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Fields shown by the track info dialog. They live on the activity rather than the dialog, so
     * onSaveInstanceState can carry them over a recreate and onPrepareDialog can fill the
     * re-created dialog from them.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * isNewTrack compares a track uri with this value: a live stream whose uri equals it is shown
     * without fetching metadata. It is restored from the saved state.
     */
    volatile String lastBadHtml;
    /**
     * Item whose info is being fetched. It is set before DIALOG_GETTING_TRACK_INFO is shown and
     * saved as a parcelable, so a recreate can restart the fetch. It is cleared when the result
     * arrives or the fetch is cancelled.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running info fetch; onDestroy and the progress dialog's cancel listener both cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * True while the track info dialog is up. Its OK button and cancel listener clear it, and
     * onSaveInstanceState uses it to decide whether to save the scroll offset.
     */
    boolean showingTrackInfo;
    /**
     * A single Toast reused by showToast, so a new message replaces the text of the last one
     * instead of queueing behind it.
     */
    private Toast toast = null;
    /**
     * Colors for the control bar, recomputed by applyThemeColors from the theme or the toolbar
     * swatch. updateShuffleIcon and updateRepeatIcon tint with activeColor for an active mode and
     * inactiveColor otherwise.
     */
    private int activeColor = -536870913;
    private int inactiveColor = -536870913;
    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingInstance;
    /**
     * Playback service taken from the binder. It is null until onServiceConnected and again after
     * onDestroy, so every use checks it first.
     */
    private AudioService audioService;
    /**
     * serviceBound turns true on connection, while bindRequested turns true as soon as bindService
     * is called. onStart binds only when both are false, so a second onStart before the connection
     * arrives does not bind again. onStop unbinds when either flag is set.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Cache service taken from its binder. cacheBound is set on connection and cleared by onStop
     * and on disconnect.
     */
    private AudioCacheService cacheService;
    private boolean cacheBound;
    private AudioCacheInterface cacheBinding;
    /**
     * Background pass started when the cache service connects; onStop cancels it.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Switches for the context menu entries and the share action. onCreateTrackContextMenu and
     * onContextItemSelected both check them, and onCreateOptionsMenu checks shareMenuEnabled.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    private int toolbarColor;
    /**
     * -1 marks the accent color as not yet resolved, so onCreate fetches it. It colors the
     * fallback share name.
     */
    int accentColor = -1;
    /**
     * Visibility phase of the blinking current time; blinkTimer flips it on each tick.
     */
    private boolean blinkOn = false;
    /**
     * Created with the activity on the main thread, so posted work runs there. Background
     * callbacks use it to touch dialogs and fields.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation captured in onCreate.
     */
    private int lastRotation = -1;

    /**
     * These overrides configure the base activity: no custom window color, not a detail screen,
     * toolbar on, a parent reachability check, and the parent classes named in a resource array.
     */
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
    /**
     * Returns the string audio_event, built from the lowercased word Audio.
     */
    private static String getEventName() {return "Audio".toLowerCase() + "_event";}
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    @Override
    protected boolean isParentReachable() {
        return parentResolver.isReachable(this, "material");
    }
    @Override
    protected void onToolbarSwatchReady(int vibrantColor, int vibrantBodyColor) {
        if (vibrantColor != -1) {
            toolbarColor = vibrantColor;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) musicControls.setBackgroundColor(toolbarColor);
        }
        applyThemeColors(vibrantBodyColor);
    }
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";}
    @Override
    protected String getActivityTitleForAnalytics() {return getString(R.string.Audio249587_activity_title);}
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audio249587_activity_title);
        // The control bar starts as a ViewStub that is swapped for R.layout.music_controls. If
        // inflation gives no view, the stub is hidden.
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            // View.NO_ID keeps the id the inflated root has in its own layout instead of
            // overriding it.
            musicControlsStub.setInflatedId(View.NO_ID);
            View view = musicControlsStub.inflate();
            if (view == null) {
                musicControlsStub.setVisibility(View.GONE);
            }
        }
        // Each button is looked up only when not yet found, and its listener is set only if the
        // layout has that button. All clicks arrive in onClick.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // setHasFixedSize tells the list that its own size does not change with the adapter's
        // contents.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (accentColor == -1) {
            accentColor = AudioTextUtils.getAccentColor(this);
        }
        boolean gettingTrackInfo = false;
        // After a recreate, the dialog, spinner and title state come back from the bundle. A saved
        // pendingTrackInfoItem means a fetch was under way; the framework re-shows the managed
        // progress dialog, and onPrepareDialog starts the fetch again.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            lastBadHtml = savedInstanceState.getString(LAST_BAD_7_HTML);
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            gettingTrackInfo = pendingTrackInfoItem != null;
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT);
            if (statusText != null) setTrackTitle(statusText);
            progressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }

        // didAutoPlay starts as whether this is a recreate, but any launching intent replaces it
        // with the fromNotification extra. pendingAutoPlay is then true only with no saved state
        // and no notification launch. A launch from the home screen gives true; a rotation or a
        // tap on the notification gives false.
        boolean didAutoPlay = savedInstanceState != null;
        Intent intent = getIntent();
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            didAutoPlay = intent.getBooleanExtra("fromNotification", false);
        }

        pendingAutoPlay = !(savedInstanceState != null || didAutoPlay);
        // When the manager is already loading, no new request is sent; the PLAYLIST_LOADED or
        // PLAYLIST_EXPANDED broadcast delivers the result.
        boolean playlistLoading = Audio249587_PlaylistManager.isLoading(this);
        if (!playlistLoading) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio249587_track_types, R.array.Audio249587_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The load request carries a maximum age of 24 × 60 × 60 × 1000 = 86,400,000 ms,
                // which is one day. It carries 0 instead while the track info dialog is showing or
                // its data is being fetched.
                long maxAge = showingTrackInfo || gettingTrackInfo ? 0 : 24 * 60 * 60 * 1000;
                requestPlaylistLoad(maxAge);
            } else {
                // A playlist that is not expandable is built at once from the four resource
                // arrays, using the stored shuffle and repeat modes. Its id is
                // Audio249587/playlist_3, the same id expandPlaylist and the track info folder
                // fallback use.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.id = "Audio249587/playlist_3";
                builder = builder.fromResources(this, R.array.Audio249587_track_files, R.array.Audio249587_track_titles, R.array.Audio249587_track_descriptions, R.array.Audio249587_track_types);
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = getRepeatMode();
                builder.ownerClassName = getClass().getName();
                playlist = builder.build();
                refreshList();
            }
        } else {
            // On a fresh start during a load, the expandable flags are computed here; after a
            // recreate they came from the bundle. The spinner is shown only while the manager is
            // expanding.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio249587_track_types, R.array.Audio249587_track_files);
            }
            if (Audio249587_PlaylistManager.isExpanding(this)) {
                startRefreshSpinner();
            }
        }
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.loadAd(this, adLayout);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
        // Theme colors apply until onToolbarSwatchReady supplies vibrant ones.
        applyThemeColors(-1);
    }
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.loadAd(this, adLayout);
    }
    /**
     * Hands a freshly loaded playlist to the service while keeping its place. When the service has
     * no playlist, the new one is handed over as is. When the service plays a different playlist,
     * nothing changes and the service keeps its own. Otherwise the current index and the playback
     * state are copied across before setPlaylist.
     */
    private void mergePlaylist(Playlist newPlaylist) {
        if (audioService == null || newPlaylist == null) {
            return;
        }
        Playlist svcPlaylist = audioService.getPlaylist();
        if (svcPlaylist != null) {
            Playlist.sync();
            if (!svcPlaylist.isSameAs(playlist)) {
                if (!svcPlaylist.isSamePlaylist(newPlaylist)) {
                    return;
                }
                // The service list's index is used when it still points at the service's current
                // item. If it is -1 or points elsewhere, the current item is searched for in the
                // new list, first by item and then by uri. Example: service index 3 holding the
                // playing item gives index 3. Index -1 with the playing uri found at position 7
                // gives 7. An item found nowhere, or no current item, leaves the new list's index
                // unchanged.
                int currentTrack = svcPlaylist.getCurrentIndex();
                if (currentTrack == -1 || !AudioItem.areSame(svcPlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
                    AudioItem item = audioService.getCurrentItem();
                    if (item == null) {
                        currentTrack = -1;
                    } else {
                        currentTrack = newPlaylist.indexOf(item);
                        if (currentTrack == -1) {
                            currentTrack = newPlaylist.indexOfUri(item.uri);
                        }
                    }
                }
                if (newPlaylist.isValidIndex(currentTrack)) {
                    newPlaylist.setCurrentIndex(currentTrack);
                }
            }
            // The playback state is copied whenever the service has a matching playlist, including
            // when svcPlaylist.isSameAs the local one.
            newPlaylist.playbackState = audioService.getState();
        }
        audioService.setPlaylist(newPlaylist);
        // startPosition is reset after each hand-over, as at every other place where the activity
        // gives the service a playlist.
        audioService.startPosition = 0;
    }
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;
                Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                int pos = playlist != null ? playlist.getCurrentIndex() : 0;
                i.putExtra("com.example.disco.remix.mp3.terbaru.extra.TRACK_INDEX", pos);
                i.putExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYER_TYPE", 0);
                startService(i);
                getEventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.prev) {
            if (isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.advance(Playlist.AdvanceType.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            // Shuffle toggles between SEQUENTIAL and SHUFFLE. Repeat cycles OFF, ONE_TRACK,
            // ALL_TRACKS and back to OFF. Each change shows a toast.
            Playlist.ShuffleMode mode = getShuffleMode();
            if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            Playlist.RepeatMode mode = getRepeatMode();
            switch (mode) {
                case OFF:
                    mode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(mode, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    mode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(mode, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    mode = Playlist.RepeatMode.OFF;
                    setRepeatMode(mode, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        // The bind intent carries the START action and player type 0; BIND_AUTO_CREATE creates the
        // service if it is not running.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.example.disco.remix.mp3.terbaru.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYER_TYPE", 0);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            bindService(new Intent("com.example.disco.remix.mp3.terbaru.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Receivers are registered with LocalBroadcastManager, so they only get broadcasts sent
        // inside this process. Each one is registered only when not already present.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.example.disco.remix.mp3.terbaru.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.example.disco.remix.mp3.terbaru.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.example.disco.remix.mp3.terbaru.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.example.disco.remix.mp3.terbaru.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.example.disco.remix.mp3.terbaru.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.example.disco.remix.mp3.terbaru.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.example.disco.remix.mp3.terbaru.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.example.disco.remix.mp3.terbaru.Audio249587.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.example.disco.remix.mp3.terbaru.Audio249587.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.example.disco.remix.mp3.terbaru.Audio249587.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.example.disco.remix.mp3.terbaru.Audio249587.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.example.disco.remix.mp3.terbaru.Audio249587.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
        // If the service is not connected yet, this shows the idle state; onServiceConnected calls
        // updateControls again.
        updateControls();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdHelper.refresh();
            PlaylistStatus playlistStatus = Audio249587_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                long maxAge = 24 * 60 * 60 * 1000;
                requestPlaylistLoad(maxAge);
            }
        }
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrackInfoItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO, pendingTrackInfoItem);
        }
        outState.putString(LAST_BAD_7_HTML, lastBadHtml);
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, progressWhenReady);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT, statusText);
    }
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && ! Audio249587_PlaylistManager.isSaving(this)) {
            savePlaylistToFile();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbinding when only bindRequested is set releases a bind whose connection never arrived.
        // Both flags reset, so the next onStart binds again.
        if (serviceBound || bindRequested) {
            unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        titleView = null;
        seekBar = null;
        stopRefreshSpinner();
    }
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                // trackInfoView is kept for onPrepareDialog and onSaveInstanceState. OK and cancel
                // both clear showingTrackInfo, so onSaveInstanceState no longer records the dialog
                // as showing.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;

            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog stops the fetch and removes the dialog, so the
                // next request builds a fresh one. With no task running, the cancel does nothing
                // more.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // A null or empty title shows the track_has_no_title string instead.
                    titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                }
                showTrackInfoField(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
                showTrackInfoField(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
                showTrackInfoField(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
                showTrackInfoField(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
                // The scroll offset is restored only when a description is shown. It is posted so
                // it applies after the dialog has laid out its text.
                TextView descriptionText = showTrackInfoField(R.id.description_heading, R.id.description_line, R.id.description_text, trackInfoDescription);
                if (descriptionText != null) {
                    final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.scrollTo(0, trackInfoScrollY);
                            }
                        });
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Live streams get metadata fetched only when isNewTrack accepts the uri; otherwise
            // the dialog shows the item's title with TrackResult.empty. Other items read their
            // tags either from an asset file descriptor or from the uri.
            final AudioItem item = pendingTrackInfoItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    if (isNewTrack(item.uri)) {
                        pendingTrackInfoItem = item;
                        MetadataTask metadataTask = new MetadataTask(new TrackInfoTask.Callback() {
                            @Override
                            public void onTrackInfo(TrackResult metadata) {
                                showTrackInfo(item, metadata);
                            }
                        });
                        trackInfoTask = metadataTask;
                        metadataTask.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfo(item, TrackResult.empty());
                    return;
                }
                pendingTrackInfoItem = item;
                // The listener clears the task fields at once and posts the dialog swap through
                // handler. An empty tag title falls back to the item's title, the stream status
                // text is blank, and the description comes from the item.
                TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {
                    @Override
                    public void onTrackInfoLoaded(final String title, final String artist, final String album, final String year) {
                        trackInfoTask = null;
                        pendingTrackInfoItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                                    trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
                                    trackInfoArtist = artist;
                                    trackInfoAlbum = album;
                                    trackInfoYear = year;
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = item.description;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_TRACK_INFO);
                                }
                            });
                        }
                    }
                };
                if (item.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(listener);
                    trackInfoTask = assetTask;
                    try {
                        String fileName = item.uri;
                        // After a recreate the playlist can still be loading; its folder is then
                        // the playlist id, as the builders give it.
                        String folder = playlist != null ? playlist.folder : "Audio249587/playlist_3";
                        // The asset path is folder/file, or just the file name when the folder is
                        // null or empty. Example: folder Audio249587/playlist_3 and file a.mp3
                        // give Audio249587/playlist_3/a.mp3.
                        String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        trackInfoTask = null;
                        pendingTrackInfoItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showTrackInfo(item, null);
                                }
                            });
                        }
                        return;
                    }
                }
                StreamInfoTask urlTask = new StreamInfoTask(listener);
                trackInfoTask = urlTask;
                urlTask.execute(new String[]{item.uri});
                return;
            }
            // When no item is pending, the progress dialog is removed. The removal is posted so it
            // runs after the current showDialog call has finished.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                });
            }
        }
    }

    // Shows the heading, line and text of one track info field, or hides them when the value is empty.
    private TextView showTrackInfoField(int headingId, int lineId, int textId, String value) {
        View heading = trackInfoView.findViewById(headingId);
        View line = trackInfoView.findViewById(lineId);
        TextView text = (TextView) trackInfoView.findViewById(textId);
        boolean hasValue = value != null && value.length() > 0;
        int visibility = hasValue ? View.VISIBLE : View.GONE;
        if (heading != null) {
            heading.setVisibility(visibility);
        }
        if (line != null) {
            line.setVisibility(visibility);
        }
        if (text != null) {
            if (hasValue) {
                text.setText(value);
            }
            text.setVisibility(visibility);
        }
        // Returning null for an empty value lets onPrepareDialog skip the scroll restore when no
        // description is shown.
        return hasValue ? text : null;
    }

    /**
     * Shared end of the stream metadata paths. It clears the task fields at once, then, on the
     * handler, swaps the progress dialog for the info dialog with the scroll at the top.
     */
    void showTrackInfo(final AudioItem item, final TrackResult metadata) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    fillTrackInfo(item, metadata);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewTrack(item.uri);
                }
            });
        }
    }

    /**
     * Fills the dialog fields for a live stream. With real metadata, the title gets the current
     * song after a blank line, and the status text lists online state, current and unique
     * listeners, peak, maximum and bitrate, one per line. Example: item title Station and song
     * title Song give Station, an empty line, then Song. Null or the shared empty result, checked
     * by identity, leave only the item title. Artist, album and year are blanked here.
     */
    private void fillTrackInfo(AudioItem item, TrackResult metadata) {
        String shoutcast;
        if (metadata != null && metadata != TrackResult.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            trackInfoTitle = metadata.getSongTitle().length() > 0 ? item.title + lineSeparator + lineSeparator + metadata.getSongTitle() : item.title;
            shoutcast = getString(metadata.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator
                    + getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) + lineSeparator
                    + getString(R.string.metadata_peak_listeners, metadata.peakListeners) + lineSeparator
                    + getString(R.string.metadata_max_listeners, metadata.maxListeners) + lineSeparator
                    + getString(R.string.metadata_bitrate, metadata.bitrate);
        } else {
            trackInfoTitle = item.title;
            shoutcast = "";
        }
        trackInfoShoutcast = shoutcast;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Builds share text for an item: the title, then artist, album and year in parentheses with
     * empty parts skipped, then the uri after a space when it is shareable. Example: title Song,
     * artist Band, no album and year 1999 give Song (Band, 1999). With no title, the uri alone is
     * used. The text is wrapped in the listening_to string, even for a null item.
     */
    private String getNowPlayingText(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                StringBuilder details = new StringBuilder();
                if (artist != null && artist.length() > 0) {
                    details.append(artist);
                }
                if (album != null && album.length() > 0) {
                    if (details.length() > 0) {
                        details.append(", ");
                    }
                    details.append(album);
                }
                if (year != null && year.length() > 0) {
                    if (details.length() > 0) {
                        details.append(", ");
                    }
                    details.append(year);
                }
                if (details.length() > 0) {
                    title = title + " (" + details + ")";
                }
                text = item.hasShareableUri() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
            } else if (item.uri != null && item.uri.length() > 0) {
                text = item.uri;
            }
        }
        return getString(R.string.listening_to, text);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                startRefreshSpinner();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(mi, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                item = null;
                Playlist.ShuffleMode mode = getShuffleMode();
                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    item = submenu.findItem(R.id.shuffle_mode_off);
                } else {
                    item = submenu.findItem(R.id.shuffle_mode_on);
                }
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                item = null;
                Playlist.RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case ONE_TRACK:
                        item = submenu.findItem(R.id.repeat_mode_single);
                        break;
                    case ALL_TRACKS:
                        item = submenu.findItem(R.id.repeat_mode_all);
                        break;
                    case OFF:
                    default:
                        item = submenu.findItem(R.id.repeat_mode_off);
                        break;
                }
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;

            case R.id.repeat_mode_all:
                handled = false;
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_off:
                handled = false;
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                handled = false;
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.share: {
                // Share text prefers the service: its now-playing text, unless that is empty or
                // the no_track string, plus the current uri when shareable. Without a service
                // track it uses the selected item of this playlist, and as a last resort the share
                // name.
                String nowPlayingText = "";
                if (audioService != null && audioService.hasTrack()) {
                    String serviceText = audioService.getNowPlayingText();
                    if (serviceText != null && serviceText.length() > 0 && !serviceText.equals(getString(R.string.no_track))) {
                        nowPlayingText = getString(R.string.listening_to, serviceText);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.hasShareableUri()) {
                        if (nowPlayingText.length() > 0) {
                            nowPlayingText = nowPlayingText + " ";
                        }
                        nowPlayingText = nowPlayingText + currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    nowPlayingText = getNowPlayingText(playlist.getCurrentItem());
                }
                if (nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.listening_to, AudioTextUtils.getShareName(this, accentColor));
                }
                Intent iShare = new Intent(Intent.ACTION_SEND);
                iShare.setType("text/plain");
                iShare.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                startActivity(iShare);
                handled = true;
            }
            break;

            // The shuffle entries return false after changing the mode, so the item also reaches
            // the base class.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;

            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;

            default:
                handled = false;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }
    /**
     * Named file for the modes, shared by every instance of this activity.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    }
    /**
     * Scrolls to the first fully visible row saved by saveListPosition, or to the top when nothing
     * was saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int pos = prefs.getInt(LIST_INDEX, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(pos);
            }
        }
    }
    private void saveListPosition() {
        if (layoutManager != null) {
            // -1 means no row is fully visible, for example with an empty list, and is stored as
            // 0. commit writes synchronously, before onPause returns.
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor prefsEditor = prefs.edit();
                if (prefsEditor != null) {
                    prefsEditor.putInt(LIST_INDEX, listIndex);
                    if (playlist != null) {
                        prefsEditor.putString(PLAYER_STATE, playlist.playbackState.name());
                        prefsEditor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
                    }
                    prefsEditor.commit();
                }
            }
        }
    }
    /**
     * The stored name wins, and with no stored name the default is OFF. A null result therefore
     * comes only from a null preferences object, and only then do the playlist, the service and
     * finally OFF decide in getRepeatMode. valueOf throws IllegalArgumentException if the stored
     * text is not a RepeatMode name.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        Playlist.RepeatMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            mode = Playlist.RepeatMode.valueOf(prefs.getString(REPEAT_MODE, Playlist.RepeatMode.OFF.name()));
        }

        return mode;
    }
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = getSavedRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }

        return mode;
    }

    /**
     * Applies a repeat mode everywhere it lives: the service, the local playlist, the icon and the
     * preferences. It then shows the message, unless that is null or empty, as the options menu
     * passes it.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String showMsg) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIcon(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(REPEAT_MODE, mode.name());
                prefsEditor.commit();
            }
        }
        if (showMsg != null && showMsg.length() > 0) {
            showToast(showMsg);
        }
    }
    /**
     * Same pattern as the repeat mode, with PLAYLIST_MODE as the key and SEQUENTIAL as the
     * default.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            mode = Playlist.ShuffleMode.valueOf(prefs.getString(PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name()));
        }

        return mode;
    }
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = getSavedShuffleMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Sets the shuffle mode on the local and the service playlist, and reshuffles for SHUFFLE. The
     * service list is shuffled only when there is no local list or it lacks the local list's
     * order. Switching to SEQUENTIAL reshuffles neither list.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String showMsg) {
        Playlist activePlaylist = playlist;
        if (activePlaylist != null) {
            activePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                activePlaylist.shuffle();
            }
        }
        Playlist svcPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (svcPlaylist != null) {
            svcPlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE && (activePlaylist == null || !svcPlaylist.hasSameOrder(activePlaylist))) {
                svcPlaylist.shuffle();
            }
        }
        updateShuffleIcon(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(PLAYLIST_MODE, mode.name());
                prefsEditor.commit();
            }
        }
        if (showMsg != null && showMsg.length() > 0) {
            showToast(showMsg);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CM_SET_RINGTONE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetAsService(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
            }
            break;
            case CM_SET_NOTIFICATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetAsService(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
            }
            break;
            case CM_SET_ALARM: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetAsService(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionRequest = -1;
        pendingTrackIndex = -1;
    }

    private void setTrackTitle(String title) {
        statusText = title;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    private void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * The pause button shows only when the caller says playing and the service plays this
     * playlist; in every other case the play button shows.
     */
    private void setPlayPauseVisibility(boolean isPlaying) {
        boolean playing = isPlaying && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * SEQUENTIAL, and any other mode, gets the plain shuffle icon in inactiveColor. SHUFFLE keeps
     * the current drawable and is tinted with activeColor.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            int color = inactiveColor;
            switch (mode) {
                default:
                case SEQUENTIAL:
                    imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    break;

                case SHUFFLE:
                    color = activeColor;
                    imageButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * ONE_TRACK shows the repeat-one icon. OFF and ALL_TRACKS share the plain repeat icon and
     * differ only by tint: inactive for OFF, active for ALL_TRACKS.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            int color = inactiveColor;
            switch (mode) {
                default:
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    break;

                case ONE_TRACK:
                    color = activeColor;
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    break;

                case ALL_TRACKS:
                    color = activeColor;
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }
    /**
     * Tints both indicators from the stored modes.
     */
    private void refreshModeIcons() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }
    /**
     * True only when the service is bound, there is a local playlist, and the service holds the
     * same playlist. It gates the service broadcasts and the service-side prev, next and seek.
     */
    private boolean isPlayingThisPlaylist() {
        return (audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Stopping also forces the time visible, since a tick may have left it invisible.
     */
    private void stopBlinking() {
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void startBlinking() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    /**
     * Puts the seek bar and the elapsed time back to zero.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * -1 derives activeColor from the primary color of the toolbar theme; any other value is used
     * as is. inactiveColor is the theme's secondary color for activeColor, or activeColor itself
     * when the theme attribute resolves to 0. Transport buttons and time texts get activeColor,
     * and the shuffle and repeat indicators get inactiveColor until their update methods tint
     * them.
     */
    private void applyThemeColors(int vibrantBodyColor) {
        if (vibrantBodyColor == -1) {
            int toolbarTheme = ThemeUtils.resolveThemeId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                activeColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarTheme));
            }
        } else {
            activeColor = vibrantBodyColor;
        }
        inactiveColor = activeColor;
        int toolbarTheme = ThemeUtils.resolveThemeId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            inactiveColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarTheme), activeColor);
        }
        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(activeColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(activeColor);
        }
        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(activeColor);
        }
    }

    /**
     * Display name for a RingtoneManager type, used in the error toasts; any other type throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String typeName = null;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(ringtoneType)));
        }

        return typeName;
    }

    /**
     * Last step of set-as. It checks in turn for mounted external storage, a playlist, a valid
     * item, a non-live item and, for a ringtone, a phone radio, and shows a toast for the first
     * check that fails. SetRingtoneService then receives the item, the playlist folder and the
     * type, and answers with a broadcast to SetRingtoneReceiver.
     */
    private void startSetAsService(int trackIndex, int ringtoneType) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }
        if (item.type.isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }
        if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.example.disco.remix.mp3.terbaru.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.example.disco.remix.mp3.terbaru.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.example.disco.remix.mp3.terbaru.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
        startService(intent);
    }

    /**
     * First step when system settings cannot be written: records the pending request and explains
     * it. OK opens the system screen for this package, and its return lands in onActivityResult.
     * Cancel, any other button and a cancelled dialog clear the pending fields.
     */
    private void requestWriteSettings(int requestCode, int trackIndex) {
        pendingPermissionRequest = requestCode;
        pendingTrackIndex = trackIndex;
        String message = getString(R.string.write_settings_permission_request);
        showPermissionDialog(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingPermissionRequest = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionRequest = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    /**
     * Only MEDIA_MOUNTED counts; read-only media does not.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Before API level 23 this permission is granted at install time, so the answer is true.
     */
    private boolean canWriteSettings() {
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }

        return canWrite;
    }

    /**
     * The same click handler serves both buttons and tells them apart by the which argument.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener clickHandler, DialogInterface.OnCancelListener cancelHandler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, clickHandler)
                .setNegativeButton(android.R.string.cancel, clickHandler)
                .setOnCancelListener(cancelHandler);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Second step: makes sure of the storage permission. The pending fields are set first because
     * both asynchronous branches read them later; the rationale dialog even uses
     * pendingPermissionRequest as its request code. When the permission is already held, the
     * set-as starts at once and the fields are cleared.
     */
    private void setAsWithPermission(int requestCode, int trackIndex) {
        pendingPermissionRequest = requestCode;
        pendingTrackIndex = trackIndex;
        int grantResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (grantResult != PackageManager.PERMISSION_GRANTED) {
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (showRationale) {
                String message = getString(R.string.file_save_permission_request);
                showPermissionDialog(message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Audio249587.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionRequest);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionRequest = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionRequest = -1;
                        pendingTrackIndex = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            // The requestCode argument here is a CM_ code, not a RingtoneManager type, so it is
            // mapped explicitly. CM_SET_ALARM is 3 while RingtoneManager.TYPE_ALARM is 4, so
            // passing the code through unchanged would pick the wrong sound slot.
            switch (requestCode) {
                case CM_SET_RINGTONE:
                    startSetAsService(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;

                case CM_SET_NOTIFICATION:
                    startSetAsService(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case CM_SET_ALARM:
                    startSetAsService(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingPermissionRequest = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE counts as no
     * phone.
     */
    private boolean hasTelephony() {
        boolean telephony = true;
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            int phoneType = tm.getPhoneType();
            if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                telephony = false;
            }
        }

        return telephony;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingPermissionRequest != -1 && pendingTrackIndex != -1) {
                    setAsWithPermission(pendingPermissionRequest, pendingTrackIndex);
                }
            } else {
                pendingPermissionRequest = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the resource arrays. A playlist
     * carrying only the shared id, the stored modes and this class as owner is handed to the
     * manager first. With SAVE_AFTER_EXPANDING set, the result is also written to
     * Audio249587_playlist.json. The PLAYLIST_EXPANDED answer stops the spinner started here.
     */
    private void expandPlaylist() {
        Intent fillIntent = new Intent("com.example.disco.remix.mp3.terbaru.Audio249587.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio249587_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Audio249587/playlist_3";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = getClass().getName();
        Playlist newPlaylist = builder.build();
        Audio249587_PlaylistManager.setCurrentPlaylist(newPlaylist);
        fillIntent.putExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.FILES_RES_ID", R.array.Audio249587_track_files);
        fillIntent.putExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio249587_track_titles);
        fillIntent.putExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio249587_track_descriptions);
        fillIntent.putExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio249587_track_types);
        fillIntent.putExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.FILENAME", "Audio249587_playlist.json");
        fillIntent.putExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(fillIntent);
        startRefreshSpinner();
    }

    /**
     * Shows the current playlist in the list, creating the adapter the first time, and scrolls to
     * the saved position. With the service bound it also runs the one-time auto-play: an explicit
     * AutoPlayTrack goes first, then track 0 for pendingAutoPlay. Each plays only when the service
     * is stopped, or paused on another playlist. Without the service nothing plays here and
     * onServiceConnected handles it.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audio249587);
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter pladapter = (PlaylistAdapter) adapter;
            if (pladapter != null) {
                pladapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isSame)) {
                    playTrack(autoPlayTrack);
                }
                // The explicit track is consumed even when it did not play, so a later refresh
                // does not play it.
                autoPlayTrack = -1;
            } else if (pendingAutoPlay) {
                boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isSame)) {
                    playTrack(0);
                }
            } else {
                return;
            }

            pendingAutoPlay = false;
        }
    }

    /**
     * True only when the cache service is bound, the uri is non-empty, and the file the service
     * maps it to exists on disk.
     */
    private boolean isCachedFile(String fileUri) {
        return cacheService != null && fileUri != null && fileUri.length() > 0 && new File(cacheService.getFilePath(fileUri)).exists();
    }

    /**
     * A non-null uri that differs from lastBadHtml counts as new; a null uri does not.
     */
    private boolean isNewTrack(String uri) {
        boolean isNew = false;
        if (uri != null && !uri.equals(lastBadHtml)) {
            isNew = true;
        }

        return isNew;
    }

    /**
     * Hands the current playlist to the manager and asks it to write Audio249587_playlist.json.
     */
    private void savePlaylistToFile() {
        Intent fillIntent = new Intent("com.example.disco.remix.mp3.terbaru.Audio249587.PlaylistManager.action.SAVE", null, this, Audio249587_PlaylistManager.class);
        fillIntent.putExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.FILENAME", "Audio249587_playlist.json");
        Audio249587_PlaylistManager.setCurrentPlaylist(playlist);
        startService(fillIntent);
    }
    /**
     * Asks the manager to read Audio249587_playlist.json with the given age limit.
     * PlaylistManagerReceiver handles the answer: a loaded list replaces the current one, and a
     * failed load falls back to expandPlaylist.
     */
    private void requestPlaylistLoad(long maxAge) {
        Intent fillIntent = new Intent("com.example.disco.remix.mp3.terbaru.Audio249587.PlaylistManager.action.LOAD", null, this, Audio249587_PlaylistManager.class);
        fillIntent.putExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.FILENAME", "Audio249587_playlist.json");
        fillIntent.putExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(fillIntent);
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled;
        int trackIndex = item.getItemId();
        if (trackIndex != RecyclerView.NO_POSITION) {
            handled = true;
            AudioItem trackItem = null;
            switch (item.getGroupId()) {
                // Track info records the item and opens the progress dialog; onPrepareDialog
                // starts the fetch.
                case CM_TRACK_INFO: {
                    trackItem = playlist != null ? playlist.getItem(trackIndex) : null;
                    if (trackItem != null) {
                        pendingTrackInfoItem = trackItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
                // Each set-as entry first needs the write-settings permission, then the storage
                // permission, then startSetAsService. requestWriteSettings and setAsWithPermission
                // carry the code and index through the asynchronous steps.
                case CM_SET_RINGTONE:
                    if (ringtoneEnabled) {
                        if (canWriteSettings()) {
                            setAsWithPermission(CM_SET_RINGTONE, trackIndex);
                        } else {
                            requestWriteSettings(CM_SET_RINGTONE, trackIndex);
                        }
                    }
                    break;

                case CM_SET_NOTIFICATION:
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            setAsWithPermission(CM_SET_NOTIFICATION, trackIndex);
                        } else {
                            requestWriteSettings(CM_SET_NOTIFICATION, trackIndex);
                        }
                    }
                    break;

                case CM_SET_ALARM:
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            setAsWithPermission(CM_SET_ALARM, trackIndex);
                        } else {
                            requestWriteSettings(CM_SET_ALARM, trackIndex);
                        }
                    }
                    break;

                case CM_SHARE:
                    if (shareEnabled) {
                        String nowPlayingText = "";
                        Intent iShare = null;
                        if (playlist != null) {
                            trackItem = playlist.getItem(trackIndex);
                            if (trackItem != null) {
                                nowPlayingText = getNowPlayingText(trackItem);
                                if (nowPlayingText.length() == 0) {
                                    nowPlayingText = getString(R.string.listening_to, AudioTextUtils.getShareName(this, accentColor));
                                }
                                iShare = new Intent(Intent.ACTION_SEND);
                                iShare.setType("text/plain");
                                iShare.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (iShare != null) {
                            startActivity(iShare);
                        }
                    }
                    break;

                case CM_START_PLAYING:
                case CM_PLAY:
                    playTrack(trackIndex);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;

                // Pause and stop act only on the track the service is on in this playlist, and
                // turn off resume first.
                case CM_PAUSE:
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.startPosition = 0;
                        audioService.setResumePlayback(false);
                        Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(pauseIntent);
                    }
                    break;

                case CM_STOP:
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.startPosition = 0;
                        audioService.setResumePlayback(false);
                        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                    break;

                // Rewind seeks the playing track to 0 and resets its cached progress; for any
                // other track only the cached progress is reset. The list redraws when either
                // happened.
                case CM_REWIND: {
                    if (audioService != null && playlist != null) {
                        boolean listChanged = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                            audioService.startPosition = 0;
                            audioService.setResumePlayback(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setItemProgress(playlist.getItemUri(trackIndex), 0);
                            }
                            listChanged = true;
                        } else if (cacheService != null) {
                            cacheService.setItemProgress(playlist.getItemUri(trackIndex), 0);
                            listChanged = true;
                        }
                        if (listChanged) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;

                // Cache-and-play applies only to remote, non-live tracks. The service's PLAY
                // intent carries the track, playlist id, manager prefix and title, plus a
                // PendingIntent for the manager's load of the playlist file. That PLAY intent is
                // then wrapped in a PendingIntent handed to the cache service as its autoplay
                // intent.
                case CM_CACHE_AND_PLAY:
                    if (playlist != null) {
                        trackItem = playlist.getItem(trackIndex);
                        if (trackItem != null && trackItem.isRemote() && !trackItem.type.isLiveStream()) {
                            // Each PendingIntent gets its own request code from RequestCodes. With
                            // the same code, equal intents would resolve to one shared
                            // PendingIntent and replace each other's extras.
                            int requestCode = RequestCodes.next();
                            Playlist pl = playlist;
                            String title = trackItem.title;
                            Intent playIntent = new Intent("com.example.disco.remix.mp3.terbaru.audio.action.PLAY", null, this, AudioService.class);
                            playIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.TRACK_INDEX", trackIndex);
                            playIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYER_TYPE", 0);
                            if (pl != null) {
                                playIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYLIST_ID", pl.id);
                            }
                            playIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYLIST_MANAGER_PREFIX", Audio249587_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.TITLE", title);
                            }
                            Intent loadIntent = Audio249587_PlaylistManager.newLoadIntent(this, "Audio249587_playlist.json");
                            playIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                            PendingIntent appIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                            if (appIntent != null) {
                                // The bound cache service is called directly; without it, the same
                                // download is requested through a DOWNLOAD intent with autoplay
                                // on.
                                if (cacheService != null) {
                                    cacheService.download(trackItem.uri, false, true, appIntent);
                                } else {
                                    Intent cacheIntent = new Intent("com.example.disco.remix.mp3.terbaru.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.FROM_URI", trackItem.uri);
                                    cacheIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.AUTOPLAY", true);
                                    cacheIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.AUTOPLAY_INTENT", appIntent);
                                    startService(cacheIntent);
                                }
                                getEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;

                // Plain download follows the same rule: it is queued on the bound service, or sent
                // as a DOWNLOAD intent with autoplay off. Delete likewise calls the service or
                // sends a DELETE intent, while cancelling a download needs the bound service.
                case CM_DOWNLOAD:
                    if (playlist != null) {
                        trackItem = playlist.getItem(trackIndex);
                        if (trackItem != null && trackItem.isRemote() && !trackItem.type.isLiveStream()) {
                            if (cacheService == null) {
                                Intent cacheIntent = new Intent("com.example.disco.remix.mp3.terbaru.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.FROM_URI", trackItem.uri);
                                cacheIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            } else {
                                cacheService.queueDownload(trackItem.uri);
                            }
                        }
                    }
                    break;

                case CM_CANCEL_DOWNLOAD:
                    if (playlist != null && cacheService != null) {
                        trackItem = playlist.getItem(trackIndex);
                        if (trackItem != null) {
                            cacheService.cancelDownload(trackItem.uri);
                        }
                    }
                    break;

                case CM_DELETE:
                    if (playlist != null) {
                        trackItem = playlist.getItem(trackIndex);
                        if (trackItem != null) {
                            if (cacheService == null) {
                                Intent cacheIntent = new Intent("com.example.disco.remix.mp3.terbaru.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.FROM_URI", trackItem.uri);
                                startService(cacheIntent);
                            } else {
                                cacheService.deleteCache(trackItem.uri);
                            }
                        }
                    }
                    break;

                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Plays a list position: marks it current, hands the playlist to the service with resume off,
     * and sends the play action. The item is taken from the adapter, so nothing happens before the
     * adapter exists or without the service. titleView is cleared so it is found again. If the
     * service is not yet bound, the same intent is also used to bind; otherwise the controls
     * refresh at once.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(position) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setResumePlayback(false);
            Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            i.putExtra("com.example.disco.remix.mp3.terbaru.extra.TRACK_INDEX", position);
            startService(i);
            titleView = null;

            if (!serviceBound) {
                bindRequested = true;
                bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateControls();
            }
        }

    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Setting ringtone was successful
            if ("com.example.disco.remix.mp3.terbaru.SetRingtoneService.RINGTONE_SET".equals(action)) {
            }
            // An error occurred while setting the ringtone
            else if ("com.example.disco.remix.mp3.terbaru.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Applies the playlist manager's answers. The loaded and expanded branches both replace the
     * playlist with the manager's current one, keep the stored modes, merge the service's position
     * and redraw. isSame is worked out before the replacement: it is true when the service has no
     * playlist or holds the one being replaced, and then the service is given the new list too.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Playlist was loaded successfully
            if ("com.example.disco.remix.mp3.terbaru.Audio249587.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean isSame = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist freshList = Audio249587_PlaylistManager.getCurrentPlaylist();
                if (freshList != null) {
                    playlist = freshList;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    mergePlaylist(playlist);
                    refreshList();
                    refreshModeIcons();
                    // A loaded list is written back to the file. An expanded one is not, because
                    // expandPlaylist already asked the manager to save after expanding.
                    savePlaylistToFile();
                    if (isSame) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    updateControls();
                    // A paused track of this playlist starts the time blinking again.
                    if (audioService != null && isPlayingThisPlaylist()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            startBlinking();
                        }
                    }
                }
            } else if ("com.example.disco.remix.mp3.terbaru.Audio249587.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A failed load falls back to rebuilding the list from the resource arrays.
                expandPlaylist();
            } else if ("com.example.disco.remix.mp3.terbaru.Audio249587.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean isSame = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist freshList = Audio249587_PlaylistManager.getCurrentPlaylist();
                if (freshList != null) {
                    playlist = freshList;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    mergePlaylist(playlist);
                    refreshList();
                    refreshModeIcons();
                    if (isSame) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                stopRefreshSpinner();
            }
            // Playlist was saved successfully
            else if ("com.example.disco.remix.mp3.terbaru.Audio249587.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            }
            // An error occurred in the playlist manager
            else if ("com.example.disco.remix.mp3.terbaru.Audio249587.PlaylistManager.broadcast.ERROR".equals(action)) {
                // valueOf throws IllegalArgumentException for a status name that is not a
                // PlaylistStatus. Only ERROR_EXPANDING changes anything, by stopping the spinner.
                String statusVal = intent.getStringExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.STATUS");
                if (statusVal != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusVal);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshSpinner();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Background pass that reconciles each track's cache record with the files on disk and with
     * the player. activity must be set before execute. The loop checks isCancelled before each
     * track, so the cancel in onStop ends it at the next track.
     */
    final class CacheSyncTask extends AsyncTask {
        Audio249587 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean listChanged = false;
            if (activity.playlist != null && activity.cacheService != null) {
                boolean hasWiFi = NetworkUtils.isWifiConnected();
                boolean hasNetwork = NetworkUtils.isAvailable();
                if (activity.audioService != null) {
                    boolean isSame = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    AudioItem currentItem = isSame ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    for (int index = 0; index < count && !isCancelled(); index++) {
                        AudioItem item = activity.playlist.getItem(index);
                        if (item != null) {
                            String fileUri = item.uri;
                            boolean isCurrentTrack = item.matches(currentItem);
                            // A flagged record stays flagged only with Wi-Fi and its file on disk.
                            // A DOWNLOADED record is flagged when both hold, and otherwise drops
                            // back to NONE. Example: without Wi-Fi a flagged record is unflagged
                            // even if its file exists.
                            if (activity.cacheService.isInCache(fileUri)) {
                                CacheItem ci = activity.cacheService.getItem(fileUri);
                                if (ci.flagged) {
                                    boolean isCached = hasWiFi && activity.isCachedFile(ci.fileName);
                                    if (!isCached) {
                                        activity.cacheService.setItemFlag(fileUri, false);
                                        listChanged = true;
                                    }
                                } else if (ci.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean isCached = hasWiFi && activity.isCachedFile(ci.fileName);
                                    if (isCached) {
                                        activity.cacheService.setItemFlag(fileUri, true);
                                    } else {
                                        activity.cacheService.setItemStatus(fileUri, CacheItem.CacheState.NONE);
                                    }
                                    listChanged = true;
                                }
                                CacheItem.CacheState state = ci.state;
                                // With a network, QUEUED remote non-live items are queued again. A
                                // PLAYING or STREAMING record becomes STOPPED unless it is the
                                // service's current track in this playlist.
                                if (hasNetwork && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isRemote() && !item.type.isLiveStream()) {
                                        activity.cacheService.queueDownload(item.uri);
                                    }
                                } else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                    if (!isSame || !isCurrentTrack) {
                                        activity.cacheService.setItemStatus(fileUri, CacheItem.CacheState.STOPPED);
                                        listChanged = true;
                                    }
                                }
                            }
                            // The current track's record follows the player: STREAMING or PLAYING
                            // while playing, PAUSED while paused, and untouched when stopped.
                            if (isSame && isCurrentTrack) {
                                CacheItem.CacheState progress;
                                if (activity.audioService.isPlaying()) {
                                    progress = activity.audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING;
                                    activity.cacheService.setItemStatus(fileUri, progress);
                                    listChanged = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.cacheService.setItemStatus(fileUri, CacheItem.CacheState.PAUSED);
                                    listChanged = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without the service, only the flag and download checks run.
                    int count = activity.playlist.size();
                    for (int index = 0; index < count && !isCancelled(); index++) {
                        AudioItem item = activity.playlist.getItem(index);
                        if (item != null) {
                            String fileUri = item.uri;
                            if (activity.cacheService.isInCache(fileUri)) {
                                CacheItem ci = activity.cacheService.getItem(fileUri);
                                if (ci.flagged) {
                                    boolean isCached = hasWiFi && activity.isCachedFile(ci.fileName);
                                    if (!isCached) {
                                        activity.cacheService.setItemFlag(fileUri, false);
                                        listChanged = true;
                                    }
                                } else if (ci.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean isCached = hasWiFi && activity.isCachedFile(ci.fileName);
                                    if (isCached) {
                                        activity.cacheService.setItemFlag(fileUri, true);
                                    } else {
                                        activity.cacheService.setItemStatus(fileUri, CacheItem.CacheState.NONE);
                                    }
                                    listChanged = true;
                                }
                            }
                        }
                    }
                }
            }

            return listChanged;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The result is a boxed Boolean from doInBackground. The list redraws only when
            // something changed and the task was not cancelled.
            boolean listChanged = (boolean) result;
            if (!isCancelled()) {
                if (listChanged && activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * Applies the playback service's broadcasts to the controls. Each one is ignored unless the
     * service plays this activity's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingThisPlaylist()) {
                return;
            }
            // The player state has changed
            if ("com.example.disco.remix.mp3.terbaru.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.example.disco.remix.mp3.terbaru.extra.STATE");
                intent.getIntExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYER_TYPE", 0);
                // valueOf throws for a missing or unknown state name. Preparing shows the pause
                // button and a zero position. Stopped resets everything and blanks the title
                // unless it already reads no_track. Playing reads the controls again, which also
                // restarts the progress loop. Paused starts the blinking.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        setPlayPauseVisibility(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;

                    case Stopped:
                        resetProgress();
                        setPlayPauseVisibility(false);
                        stopBlinking();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    case Playing:
                        updateControls();
                        setPlayPauseVisibility(true);
                        stopBlinking();
                        break;

                    case Paused:
                        setPlayPauseVisibility(false);
                        startBlinking();
                        break;

                    default:
                        break;
                }
                // Every state change redraws the rows so each shows the new state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            // The player's position has changed
            else if ("com.example.disco.remix.mp3.terbaru.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates reach the bar only while seekBar is set, that is between
                // updateControls and onStop.
                if (seekBar != null) {
                    int pos = intent.getIntExtra("com.example.disco.remix.mp3.terbaru.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    setCurrentTime(TimeFormat.format(pos));
                }
            } else if ("com.example.disco.remix.mp3.terbaru.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Empty text shows no_track. While stopped, any text is blanked instead, unless
                // the title already reads no_track.
                String text = intent.getStringExtra("com.example.disco.remix.mp3.terbaru.extra.NOW_PLAYING_TEXT");
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else if (audioService != null) {
                    AudioService.PlaybackState state = audioService.getState();
                    if (state == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                }
                setTrackTitle(text);
            }
            // The player's current track has changed
            else if ("com.example.disco.remix.mp3.terbaru.broadcast.TRACK_CHANGED".equals(action)) {
            }
            // An error occurred in the service
            else if ("com.example.disco.remix.mp3.terbaru.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.example.disco.remix.mp3.terbaru.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Expands the refresh action view. Before the menu exists it records the request in
     * progressWhenReady so onCreateOptionsMenu starts it. Example: onCreate during an expansion
     * sets the flag, and the spinner appears once the menu is built.
     */
    private void startRefreshSpinner() {
        boolean deferred = false;
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
        } else {
            deferred = true;
        }
        progressWhenReady = deferred;
    }

    /**
     * Collapses the action view if there is one and drops any deferred request.
     */
    private void stopRefreshSpinner() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        progressWhenReady = false;
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Reads the playback state into the control bar. The seek bar is looked up every time, and
     * nothing happens without it. When the service plays this playlist, the bar is enabled with
     * the track's duration as maximum, and the title is filled when missing or no_track. The
     * position and total are shown, with 0:00 for -1, and the progress loop starts if the service
     * is playing. Otherwise everything goes idle with the no_track title.
     */
    private void updateControls() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormat.format(pos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int dur = audioService.getDuration();
                    setTotalTime(dur != -1 ? TimeFormat.format(dur) : "0:00");
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // Only user drags seek, and only while the service still plays this playlist; the
                // time text follows the drag either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlayingThisPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(TimeFormat.format(progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                setPlayPauseVisibility(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                setPlayPauseVisibility(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public final void onTrackClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem item = playlist.getItem(position);
                if (item != null) {
                    menu.setHeaderTitle(item.title);
                    menu.add(CM_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                if (ringtoneEnabled && hasTelephony()) {
                    menu.add(CM_SET_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    menu.add(CM_SET_NOTIFICATION, position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(CM_SET_ALARM, position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(CM_SHARE, position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    // Toggles the current time display on and off while playback is paused.
    private BlinkController blinkTimer = new BlinkController(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkOn ? View.VISIBLE : View.INVISIBLE);
                blinkOn = !blinkOn;
            }
        }
    });
    /**
     * Moves the seek bar to the service position once a second. It reposts itself only while the
     * service is playing and seekBar is set, so pausing or onStop ends the loop. A position of -1
     * shows 0:00.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormat.format(pos));
                    } else {
                        seekBar.setProgress(pos);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                }
            }
        }
    };

    /************************************************************************/
    /********************* AudioService Integration *************************/
    /************************************************************************/
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            ServiceBinder serviceBinder = (ServiceBinder) binder;
            audioService = (AudioService) serviceBinder.serviceRef.get();
            serviceBound = true;
            updateControls();
            if (audioService != null && isPlayingThisPlaylist()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    startBlinking();
                }
            }
            if (playlist != null && audioService != null) {
                Playlist svcPlaylist = audioService.getPlaylist();
                if (svcPlaylist != null && svcPlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(svcPlaylist)) {
                        playlist = svcPlaylist;
                        audioService.startPosition = 0;
                        audioService.setResumePlayback(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(svcPlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setResumePlayback(false);
                }
                // As in refreshList, the requested track plays only when the service is stopped, or
                // paused on a different playlist, so a track playing or paused here goes on.
                boolean mayPlay = audioService.isStopped() || (audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist()));
                if (autoPlayTrack >= 0) {
                    if (mayPlay) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    pendingAutoPlay = false;
                } else if (pendingAutoPlay) {
                    if (mayPlay) {
                        playTrack(0);
                    }
                    pendingAutoPlay = false;
                }
            }
            refreshModeIcons();
        }

        // Only serviceBound is cleared. bindRequested stays set, so onStart does not bind again
        // until onStop has unbound.
        @Override
        public void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
        }
    };

    /**
     * Once the cache service binds, it selects the shared cache file and merges this activity's
     * own cache file into it. It then starts CacheSyncTask, which needs the service in place.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            ServiceBinder serviceBinder = (ServiceBinder) binder;
            cacheService = (AudioCacheService) serviceBinder.serviceRef.get();
            cacheBound = true;
            cacheService.selectFile("audio_cache.dat");
            cacheService.mergeCache("Audio249587_cache.dat");
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Audio249587.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            cacheBinding = null;
        }
    };

}
