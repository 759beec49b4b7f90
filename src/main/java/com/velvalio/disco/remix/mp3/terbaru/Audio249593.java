/*
 * Runs a music-player screen: it lists one playlist in a RecyclerView and offers play, pause,
 * previous, next, shuffle and repeat controls, a seek bar and time labels, while the actual
 * playback happens in a bound AudioService. In onCreate the playlist is either built at once from
 * resource arrays or, when those arrays are expandable, requested from
 * Audio249593_PlaylistManager, whose broadcasts later install the loaded or expanded list. onStart
 * binds the audio and cache services and registers three local broadcast receivers, and onStop
 * undoes each of those steps. Service callbacks and broadcasts keep the field playlist, the
 * service's own playlist and the on-screen controls in step, using isCurrentPlaying to decide
 * whether the service is working on this screen's list. Shuffle and repeat modes persist in
 * private preferences, context menus lead through permission prompts to ringtone setting, and
 * CacheSyncTask reconciles cache entries with playback once the cache service connects.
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
 * Receives its own control clicks through View.OnClickListener, and row taps and context-menu
 * creation for each track through PlaylistAdapter's two listener interfaces.
 */
public class Audio249593 extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.OnTrackContextListener {
    private static boolean useShortcuts = true;
    /**
     * Last swatch color other than -1 passed to onToolbarSwatchReady; it is also painted as the
     * background of the music controls bar.
     */
    private int toolbarColor;

    /**
     * Static, so one checker serves every instance of this screen; isParentReachable passes it
     * this activity and the key material.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audio249593_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent class names come from a shared string-array resource rather than being hard-coded
        // here.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    /**
     * Shuffle and repeat modes live in this named preferences file, which is separate from the
     * activity-scoped getPreferences store that saveListPosition and restoreListPosition use for
     * the scroll position.
     */
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences("com.example.disco.remix.mp3.terbaru.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Resolves the mode in priority order: saved preference, this screen's playlist, the service,
     * then SEQUENTIAL. getSavedShuffleMode returns null only when the preferences object is null,
     * so the later fallbacks apply only then; with preferences but no saved key the stored default
     * SEQUENTIAL is returned.
     */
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

    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences pref = getAudioPreferences();

        if (pref != null) {
            // The default is written as the enum constant's name so valueOf can turn it back; a
            // stored string that names no ShuffleMode constant makes valueOf throw
            // IllegalArgumentException.
            String mode = pref.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());

            return Playlist.ShuffleMode.valueOf(mode);
        }

        return null;
    }

    /**
     * Same priority order as getShuffleMode: saved preference, this playlist, the service, and
     * finally OFF.
     */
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

    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences pref = getAudioPreferences();

        if (pref != null) {
            // As with the shuffle key, the stored value must be a RepeatMode constant name, or
            // valueOf throws IllegalArgumentException.
            String mode = pref.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());

            return Playlist.RepeatMode.valueOf(mode);
        }

        return null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Display rotation read at the end of onCreate; stays -1 if no default display was returned.
     */
    private int rotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, -1 meaning none. Whichever of
     * the service connection or refreshList first has both a service and a playlist consumes it
     * and resets it to -1.
     */
    private int autoPlayTrack = -1;
    /**
     * Runs on every bind of the audio service: it takes the service instance from the binder,
     * refreshes the controls, reconciles this playlist with the service's, and carries out any
     * pending one-shot auto-play.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName serviceName, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            // The steps below still test audioService for null before using it.
            audioService = (AudioService) binder.serviceRef.get();
            audioServiceBound = true;
            // The refresh uses whatever list the service holds at bind time, before the
            // reconciliation further down can change it.
            refreshPlaybackUi();

            if (audioService != null) {
                // When the service is paused on this same playlist, the blinking time label is
                // restarted so a paused track still looks paused after a rebind.
                if (isCurrentPlaying()) {
                    if (audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkController != null) {
                            blinkController.start();
                        }
                    }
                }
            }

            if (playlist != null && audioService != null) {
                Playlist serviceList = audioService.getPlaylist();

                if (serviceList != null && serviceList.size() != 0) {
                    // If the service already holds the same playlist, its instance is adopted so
                    // the screen and the service share one Playlist object, including its current
                    // index, and the adapter is pointed at that object too.
                    if (playlist.isSamePlaylist(serviceList)) {
                        playlist = serviceList;
                        audioService.startPosition = 0;
                        audioService.setResumePlayback(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

                        if (adapter != null) {
                            adapter.setPlaylist(serviceList);
                        }
                    }
                } else {
                    // The service has no playlist yet, so hand it ours
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setResumePlayback(false);
                }

                // An explicit AutoPlayTrack index wins over start-of-list auto-play. As in
                // refreshList, either plays only when the service is stopped, or paused on a
                // different playlist. Both are cleared after one use, so a later rebind does not
                // restart playback.
                boolean mayPlay = audioService.isStopped() || (audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist()));
                if (autoPlayTrack >= 0) {
                    if (mayPlay) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayOnStart = false;
                } else if (autoPlayOnStart) {
                    if (mayPlay) {
                        playTrack(0);
                    }
                    autoPlayOnStart = false;
                }
            }

            // The indicators are updated even when no playlist exists yet, relying on the getters'
            // fallbacks.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName serviceName) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy sets
            // it to null.
            audioServiceBound = false;
        }
    };
    /**
     * Runs on every bind of the cache service: selectFile and mergeCache are called with the
     * shared and the screen-specific file names, in that order, before a CacheSyncTask is started.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName serviceName, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            cacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;
            cacheService.selectFile("audio_cache.dat");
            cacheService.mergeCache("Audio249593_cache.dat");
            cacheTask = new CacheSyncTask();
            // The task reads playlist, cacheService, audioService and recyclerView straight from
            // this reference instead of receiving them as arguments.
            cacheTask.activity = Audio249593.this;
            cacheTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName serviceName) {
            cacheBound = false;
            cacheItemRef = null;
        }
    };

    /**
     * Each tick flips the current-time label between visible and invisible, which makes the time
     * blink while paused; stopBlink halts the controller and forces the label visible again.
     */
    private BlinkController blinkController = new BlinkController(new Runnable() {
        @Override
        public final void run() {
            // Does nothing until the time label has been looked up by setCurrentTime.
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it can
     * touch dialogs, views and toasts.
     */
    private final Handler handler = new Handler();
    /**
     * Polls the service about once a second while it plays: each run copies the position into the
     * seek bar and label, and reschedules itself only while the service is still playing, so the
     * loop ends on its own. refreshPlaybackUi starts it.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int seek = audioService.getPosition();  // Returns -1 if track not loaded

                    if (seek != -1) {
                        seekBar.setProgress(seek);
                        setCurrentTime(TimeFormat.format(seek));
                    } else {
                        // ProgressBar clamps a negative progress to its minimum, so the bar shows
                        // the start while the label reads 0:00.
                        seekBar.setProgress(seek);
                        setCurrentTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // Posting on the seek bar ties the callback to that view; after onStop
                        // sets seekBar to null, the next run skips both the update and the
                        // reschedule.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Builds the share text for one item: the title, an optional parenthesised list of album,
     * artist and year, then the URI when hasShareableUri is true; without a title only the URI is
     * used. The text, possibly empty for a null item, is substituted into the listening_to string.
     */
    private String getDisplayText(AudioItem item) {
        String text = "", title = "";

        if (item != null) {
            title = item.title;

            if (title != null && title.length() > 0) {
                String album = item.album,
                        artist = item.artist,
                        year = item.year;
                boolean hasAlbum = false, hasArtist = false, hasYear = false;

                if (album != null && album.length() > 0) {
                    hasAlbum = true;
                }

                if (artist != null && artist.length() > 0) {
                    hasArtist = true;
                }

                if (year != null && year.length() > 0) {
                    hasYear = true;
                }

                // Example: album A, no artist, year 1999 gives Title (A, 1999); only artist B
                // gives Title (B); none of the three leaves the title unchanged.
                if (hasAlbum || hasArtist || hasYear) {
                    title += " (";

                    if (hasAlbum) {
                        title += album;

                        if (hasArtist) {
                            title += ", " + artist;
                        }

                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasArtist) {
                        title += artist;

                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }

                    title += ")";
                }

                if (item.hasShareableUri()) {
                    // The title is non-empty throughout this branch, so the separating space
                    // before the URI is always added here.
                    if (title.length() > 0) {
                        title += " ";
                    }

                    title += item.uri;
                }

                text = title;
            } else {
                // Without a title the URI is used as it stands, and the shareable check is not
                // applied.
                String uri = item.uri;

                if (uri != null && uri.length() > 0) {
                    text = item.uri;
                }
            }
        }

        return getString(R.string.listening_to, text);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters below: the broadcast manager must exist before onStart registers
        // receivers, the controls stub must be inflated before its buttons are looked up, and
        // saved state is read before choosing how to obtain the playlist.
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audio249593_activity_title);

        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);

        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With NO_ID as the inflated id, the inflated root keeps the id given in its own
            // layout instead of being renamed.
            stub.setInflatedId(View.NO_ID);

            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // playButton and pauseButton are cached in fields; updatePlayPauseButtons looks them up
        // again only while they are still null.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }

        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);

        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton)findViewById(R.id.next);

        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);

        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }

        ImageButton repeatButton = (ImageButton)findViewById(R.id.indicator_repeat);

        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        // recyclerView is used without a null check here and in playTrack and refreshPlaybackUi,
        // so the layout must contain R.id.recycler.
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // -1 marks an accent color not resolved yet; the value is used for the generic share name.
        if (accentColor == -1) {
            accentColor = AudioTextUtils.getAccentColor(this);
        }

        // The local flag also becomes true when a track-info fetch was pending, while the field
        // keeps only the saved dialog flag; either one later forces an immediate playlist load.
        boolean showingTrackInfo = false;

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = showingTrackInfo;
            // The key is used exactly as written and must stay identical to the one in
            // onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");

            if (pendingItem != null) {
                showingTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");

            if (statusText != null) {
                // setTrackTitle stores statusText again and writes it into the title view, so the
                // restored status shows before the service reconnects.
                setTrackTitle(statusText);
            }

            // startProgressWhenReady survives the recreate so onCreateOptionsMenu can restart the
            // refresh animation once the refresh item exists.
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        boolean startedFromNotification = false;
        Intent startIntent = getIntent();

        if (startIntent != null) {
            // Stays -1 when the intent carries no AutoPlayTrack extra.
            autoPlayTrack = startIntent.getIntExtra("AutoPlayTrack", -1);
            startedFromNotification = startIntent.getBooleanExtra("fromNotification", false);
        }

        // Auto-play from the first track is armed only on a fresh creation that was not launched
        // with the fromNotification extra set.
        autoPlayOnStart = (savedInstanceState == null && !startedFromNotification);

        // While the manager is loading or expanding, the flags restored from the bundle are used;
        // otherwise expandability is decided from the resource arrays.
        boolean loadingOrExpanding = Audio249593_PlaylistManager.isLoadingOrExpanding(this);

        if (loadingOrExpanding) {
            if (savedInstanceState == null) {
                // Only on a first creation; after a recreate the bundle has already restored both
                // flags.
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio249593_track_types, R.array.Audio249593_track_files);

                // Tells onCreateOptionsMenu whether the refresh action is needed
                needRefreshAction = playlistExpandable;
            }

            boolean isExpanding = Audio249593_PlaylistManager.isExpanding(this);

            if (isExpanding) {
                // An expansion is in progress, so show the refresh indicator again
                startRefreshAnimation();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio249593_track_types, R.array.Audio249593_track_files);

            if (playlistExpandable) {
                // Tells onCreateOptionsMenu that the refresh action is needed
                needRefreshAction = true;

                // A pending or shown track-info dialog asks the manager for a maximum age of 0 ms;
                // otherwise 1000 * 60 * 60 * 24 = 86,400,000 ms, that is 24 hours, is passed.
                if (this.showingTrackInfo || showingTrackInfo) {
                    startPlaylistLoad(0);
                } else {
                    startPlaylistLoad(1000 * 60 * 60 * 24);
                }
            } else {
                // A non-expandable list is built at once from the four parallel resource arrays,
                // using the same id string that expandPlaylist gives its template.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.id = "Audio249593/playlist_5";
                builder = builder.fromResources(this,
                        R.array.Audio249593_track_files,
                        R.array.Audio249593_track_titles,
                        R.array.Audio249593_track_descriptions,
                        R.array.Audio249593_track_types);
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = getRepeatMode();
                builder.ownerClassName = getClass().getName();

                playlist = builder.build();
                // refreshList installs the adapter, but audioService is normally still null here
                // because binding starts in onStart, so the pending auto-play is then handled by
                // the service connection.
                refreshList();
            }
        }

        // So that hardware volume buttons control the multimedia stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdHelper.loadAd(this, adLayout);

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null) {
            // getDefaultDisplay can return null, in which case rotation stays -1.
            rotation = display.getRotation();
        }

        // -1 asks applyThemeColors to derive the colors from the toolbar theme.
        applyThemeColors(-1);
    }

    @Override
    public void onStart() {
        // Every bind and registration below is guarded, so a repeated onStart does not register
        // the same receiver twice; onStop reverses each step.
        super.onStart();
        // playerType is set here but nothing in this class reads it afterwards.
        playerType = PodcastPreferences.getPlayerType(this);

        // audioServiceBinding covers the gap between bindService and onServiceConnected, so an
        // onStart in that window does not bind a second time.
        if (!audioServiceBound && !audioServiceBinding) {
            audioServiceBinding = true;
            Intent audioIntent = new Intent("com.example.disco.remix.mp3.terbaru.audio.action.START", null, this,
                    AudioService.class);
            audioIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYER_TYPE", 0);
            bindService(audioIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound) {
            bindService(new Intent("com.example.disco.remix.mp3.terbaru.AudioCache.action.START", null, this,
                    AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            // All five service broadcasts share one receiver, which ignores them unless the
            // service is working on this playlist.
            IntentFilter filter = new IntentFilter("com.example.disco.remix.mp3.terbaru.broadcast.STATE_CHANGED");
            filter.addAction("com.example.disco.remix.mp3.terbaru.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.example.disco.remix.mp3.terbaru.broadcast.POSITION_CHANGED");
            filter.addAction("com.example.disco.remix.mp3.terbaru.broadcast.TRACK_CHANGED");
            filter.addAction("com.example.disco.remix.mp3.terbaru.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();

            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.example.disco.remix.mp3.terbaru.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.example.disco.remix.mp3.terbaru.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();

            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            // Playlist manager broadcasts report the outcome of the load, save and expand requests
            // started by this screen.
            IntentFilter filter = new IntentFilter(
                    "com.example.disco.remix.mp3.terbaru.Audio249593.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.example.disco.remix.mp3.terbaru.Audio249593.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.example.disco.remix.mp3.terbaru.Audio249593.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.example.disco.remix.mp3.terbaru.Audio249593.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.example.disco.remix.mp3.terbaru.Audio249593.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();

            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // audioService may still hold the instance from an earlier binding, since onStop does not
        // clear it; the connection callback refreshes the controls again once the new bind
        // completes.
        refreshPlaybackUi();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // The first fully visible row is saved so a later refreshList can scroll back to it;
        // retainingConfig is reset and becomes true again only when a configuration change is
        // retained.
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    protected void onRestart() {
        // With an expandable list, the manager's stored status decides what happens on return:
        // EXPANDED triggers a new expansion and SAVED a reload accepting a list up to 24 hours
        // old.
        super.onRestart();

        if (playlistExpandable) {
            AdHelper.refresh();
            PlaylistStatus status = Audio249593_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                startPlaylistLoad(1000 * 60 * 60 * 24);
            }
        }
    }

    @Override
    public void onStop() {
        // An expandable playlist is saved unless the manager is already saving or expanding, then
        // the task, both bindings and the three receivers are released.
        super.onStop();

        if (playlistExpandable) {
            if (!Audio249593_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (cacheTask != null) {
            // Cancelled with interruption before the cache service is unbound, so the task's loop
            // stops at its next isCancelled check.
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if (audioServiceBound || audioServiceBinding) {
            // Unbinding while a bind is still pending is allowed, so the connection is released
            // even if onServiceConnected never ran.
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
        }

        if (cacheBound) {
            unbindService(cacheServiceConnection);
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

        // Clearing titleView and seekBar forces the next setTrackTitle and refreshPlaybackUi to
        // look them up again, and ends the progressUpdater loop, which stops when seekBar is null.
        titleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    protected void onToolbarSwatchReady(int swatchColor, int detailedAccentColor) {
        // -1 means no swatch; the controls keep their background and only the accent colors are
        // reapplied.
        if (swatchColor != -1) {
            toolbarColor = swatchColor;

            LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);

            if (controls != null) {
                controls.setBackgroundColor(toolbarColor);
            }
        }

        applyThemeColors(detailedAccentColor);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        // The metadata task is cancelled and the pending item and service reference dropped before
        // super.onDestroy runs.
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    protected void onUserLeaveHint() {
        // Deliberately does nothing
    }

    /**
     * Set when the activity retains state for a configuration change and cleared in onPause.
     */
    private boolean retainingConfig;

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Contents of the track-info dialog, held in fields so onPrepareDialog can fill the view and
     * onSaveInstanceState can carry them across a recreate.
     */
    int trackInfoScrollY;
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear,
            trackInfoShoutcast, trackInfoDescription;
    /**
     * Track whose info is being fetched: set when track info is chosen from the context menu,
     * cleared when the fetch ends, fails or is cancelled, and saved in the bundle so onCreate
     * knows a fetch was pending.
     */
    AudioItem pendingItem;
    TrackInfoTask metadataTask;
    /**
     * volatile makes each write visible to reads on other threads; task callbacks store the raw
     * response here and isDifferentFromLast compares against it.
     */
    volatile String lastBadHtml;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is read from the live dialog view only while the info dialog is
        // showing; otherwise no offset is written and onCreate falls back to 0.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);

                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Lowercases the literal type name and appends _event, giving audio_event.
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps a RingtoneManager type constant to its display name for error toasts; any other value
     * throws IllegalArgumentException, so callers must pass RingtoneManager types, not menu group
     * numbers.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        int name;

        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                name = R.string.ringtone;
                break;

            case RingtoneManager.TYPE_ALARM:
                name = R.string.alarm_sound;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                name = R.string.notification_sound;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return getString(name);
    }

    /**
     * True whenever the service holds a playlist that isSamePlaylist matches, whether the service
     * is playing, paused or stopped.
     */
    private boolean isCurrentPlaying() {
        return audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A missing TelephonyManager counts as having telephony; only a reported PHONE_TYPE_NONE
     * returns false.
     */
    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Below API 23 the write-settings grant is not checked at runtime, so true is returned; from
     * API 23 Settings.System.canWrite answers.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }

        return true;
    }

    /**
     * True only when the cache service is bound, the name is non-empty and the path the cache
     * service resolves for it exists on disk.
     */
    private boolean hasCachedFile(String fileName) {
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getFilePath(fileName)).exists();
    }

    /**
     * Request code for the system write-settings screen, matched in onActivityResult.
     */
    private static final int WRITE_SETTINGS_PERMISSON_REQUEST = 50;
    /**
     * A ringtone request parked across permission prompts: the type is the context-menu group 1, 2
     * or 3 and the index a playlist position; -1 in either means nothing is pending.
     */
    private int pendingRingtoneType = -1,
            pendingTrackIndex = -1;

    /**
     * One listener serves both OK and Cancel and tells them apart by the which argument; the
     * cancel listener covers dismissal by back press or outside touch.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
            DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * First step of the ringtone chain on API 23 and later: the request is remembered, and on OK
     * the system settings page for this package opens, with the answer arriving in
     * onActivityResult.
     */
    private void requestWriteSettingsPermission(int ringtoneType, int trackIndex) {
        pendingRingtoneType = ringtoneType;
        pendingTrackIndex = trackIndex;

        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent, WRITE_SETTINGS_PERMISSON_REQUEST);
                                break;

                            case Dialog.BUTTON_NEGATIVE:
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                                break;

                            default:
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                    }
                }
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The grant is rechecked with canWriteSettings instead of trusting resultCode; with it, a
        // parked request moves on to the storage-permission step, and without it the request is
        // dropped.
        switch (requestCode) {
            case WRITE_SETTINGS_PERMISSON_REQUEST:
                if (canWriteSettings()) {
                    if (pendingRingtoneType != -1 && pendingTrackIndex != -1) {
                        requestRingtonePermission(pendingRingtoneType, pendingTrackIndex);
                    }
                } else {
                    pendingRingtoneType = -1;
                    pendingTrackIndex = -1;
                }

                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Second step of the chain, entered once write-settings is granted. Without
     * WRITE_EXTERNAL_STORAGE it shows a rationale or asks directly, using the menu group as
     * request code so onRequestPermissionsResult can pick the ringtone type; with the permission
     * it sets the sound at once.
     */
    private void requestRingtonePermission(int ringtoneType, int trackIndex) {
        pendingRingtoneType = ringtoneType;
        pendingTrackIndex = trackIndex;
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case Dialog.BUTTON_POSITIVE:
                                        // The request code comes from the field, which still holds
                                        // the group stored on entry.
                                        ActivityCompat.requestPermissions(
                                                Audio249593.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRingtoneType
                                        );
                                        break;

                                    case Dialog.BUTTON_NEGATIVE:
                                        pendingRingtoneType = -1;
                                        pendingTrackIndex = -1;
                                        break;

                                    default:
                                        pendingRingtoneType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                            }
                        }
                );
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        ringtoneType);
            }

            // Returns with the pending values still set, because onRequestPermissionsResult reads
            // pendingTrackIndex when the answer arrives.
            return;
        }

        // Menu group 1, 2, 3 map to ringtone types 1, 2, 4
        switch (ringtoneType) {
            case 1:
                setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;

            case 2:
                setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case 3:
                setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
        }

        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes 1 to 3 are the menu groups used by requestRingtonePermission; an empty
        // grantResults array counts as denied. The pending values are cleared for every code,
        // including those passed to super.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }

                break;

            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }

                break;

            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }

                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * When both buttons exist exactly one is visible: pause only when the caller asks for it and
     * the service is on this playlist, play otherwise.
     */
    private void updatePlayPauseButtons(boolean showPause) {
        boolean playing = showPause && isCurrentPlaying();

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }

        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private void setTrackTitle(String title) {
        // statusText is updated even when the view is missing, so the text is still saved with the
        // instance state.
        statusText = title;

        if (titleView == null) {
            titleView = (TextView)findViewById(R.id.track_title);
        }

        if (titleView != null) {
            titleView.setText(title);
        }
    }

    private void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    /**
     * Installs or updates the adapter, restores the saved scroll position and, when the service is
     * already known, performs the same one-shot auto-play as the service connection. Without a
     * service neither auto-play flag changes, so the connection can still act on them later.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audio249593));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();

            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        if (playlist != null && audioService != null) {
            boolean newPlaylist;

            if (autoPlayTrack >= 0) {
                // newPlaylist is true when the two lists match, so the paused case plays only when
                // the service is paused on a different list.
                newPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !newPlaylist)) {
                    playTrack(autoPlayTrack);
                }

                autoPlayTrack = -1;
            } else if (autoPlayOnStart) {
                newPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !newPlaylist)) {
                    playTrack(0);
                }
            } else {
                return;
            }

            // Reached only after one of the two auto-play branches ran; the final else returns
            // first and leaves autoPlayOnStart armed.
            autoPlayOnStart = false;
        }
    }

    /**
     * playlistExpandable records whether the resource arrays need the playlist manager;
     * autoPlayOnStart is the one-shot first-track auto-play flag.
     */
    private boolean playlistExpandable, autoPlayOnStart;

    private MenuItem refreshMenuItem;
    /**
     * needRefreshAction keeps the refresh item in the menu, startProgressWhenReady remembers a
     * refresh animation requested before that item existed, and showingTrackInfo is true while the
     * info dialog should be shown.
     */
    private boolean startProgressWhenReady, needRefreshAction; boolean showingTrackInfo;

    private void startPlaylistLoad(long maxAge) {
        // The request goes to the playlist manager service with the JSON file name and a maximum
        // age in milliseconds; the outcome reaches PlaylistManagerReceiver as a broadcast.
        Intent intent = new Intent("com.example.disco.remix.mp3.terbaru.Audio249593.PlaylistManager.action.LOAD", null,
                this, Audio249593_PlaylistManager.class);
        intent.putExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.FILENAME",
                "Audio249593_playlist.json");
        intent.putExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    private void savePlaylist() {
        // The intent carries only the file name; the playlist itself is handed over through the
        // manager's static setLastPlaylist, which therefore must run before startService.
        Intent intent = new Intent("com.example.disco.remix.mp3.terbaru.Audio249593.PlaylistManager.action.SAVE", null,
                this, Audio249593_PlaylistManager.class);
        intent.putExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.FILENAME",
                "Audio249593_playlist.json");
        Audio249593_PlaylistManager.setLastPlaylist(playlist);
        startService(intent);
    }

    /**
     * A template playlist with this screen's id, modes and owner, built without the resource
     * arrays, is parked with setLastPlaylist, and the manager receives the four array ids, the
     * file name and SAVE_AFTER_EXPANDING set. The refresh animation runs until PLAYLIST_EXPANDED
     * or ERROR_EXPANDING stops it.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.example.disco.remix.mp3.terbaru.Audio249593.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio249593_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Audio249593/playlist_5";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = getClass().getName();

        Playlist template = builder.build();
        Audio249593_PlaylistManager.setLastPlaylist(template);

        intent.putExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio249593_track_files);
        intent.putExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio249593_track_titles);
        intent.putExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio249593_track_descriptions);
        intent.putExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio249593_track_types);

        intent.putExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.FILENAME",
                "Audio249593_playlist.json");
        intent.putExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    // Carries the service's selection and state over to a newly loaded playlist and hands it to the service
    private void syncServicePlaylist(Playlist newList) {
        if (audioService != null && newList != null) {
            Playlist serviceList = audioService.getPlaylist();

            if (serviceList != null) {
                Playlist.sync();

                // When serviceList.isSameAs(playlist), the index step is skipped and only the
                // playback state is copied; otherwise the current track is carried over only if
                // the service list is the same playlist as the new one.
                if (!serviceList.isSameAs(playlist)) {
                    if (!serviceList.isSamePlaylist(newList)) {
                        // A service working on a different playlist is left untouched: the method
                        // returns before setPlaylist.
                        return;
                    }

                    int index = serviceList.getCurrentIndex();

                    // The service list's index is trusted only while it still points at the
                    // service's current item; otherwise that item is looked up in the new list
                    // with indexOf and then indexOfUri. Example: index 3 no longer matching, and
                    // the item found at 5 in the new list, gives 5.
                    if (index == -1 || !AudioItem.areSame(serviceList.getItem(index), audioService.getCurrentItem())) {
                        AudioItem serviceItem = audioService.getCurrentItem();

                        if (serviceItem != null) {
                            index = newList.indexOf(serviceItem);

                            if (index == -1) {
                                index = newList.indexOfUri(serviceItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // -1 or an out-of-range index leaves the new list's current index as it was.
                    if (newList.isValidIndex(index)) {
                        newList.setCurrentIndex(index);
                    }
                }

                // The new list takes over the service's playback state so rows and controls
                // reflect what is actually happening.
                newList.playbackState = audioService.getState();
            }

            audioService.setPlaylist(newList);
            audioService.startPosition = 0;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // With sharing enabled the share item is pinned to the toolbar with its own icon;
        // otherwise it is removed from the inflated menu.
        if (shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);

            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The refresh item is kept only when needed, and an animation requested before the menu
        // existed is started now that refreshMenuItem is set.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Activate the current shuffle mode radio button
        MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);

        if (shuffleModeItem != null) {
            SubMenu subMenu = shuffleModeItem.getSubMenu();

            if (subMenu != null) {
                int itemId;
                Playlist.ShuffleMode mode = getShuffleMode();

                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    itemId = R.id.shuffle_mode_off;
                } else { // Must be shuffle mode
                    itemId = R.id.shuffle_mode_on;
                }

                MenuItem modeItem = subMenu.findItem(itemId);

                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }

        // Activate the current repeat mode radio button
        MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);

        if (repeatModeItem != null) {
            SubMenu subMenu = repeatModeItem.getSubMenu();

            if (subMenu != null) {
                int itemId;
                Playlist.RepeatMode mode = getRepeatMode();

                // Any repeat mode other than ONE_TRACK and ALL_TRACKS checks the off radio item.
                switch (mode) {
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;

                    default:
                        itemId = R.id.repeat_mode_off;
                        break;
                }

                MenuItem modeItem = subMenu.findItem(itemId);

                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handled false lets the base class see the item as well: shuffle selections always pass
        // through, and repeat selections do when there is no playlist.
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.refresh:
                // The scroll position is saved first so refreshList can restore it when the
                // expanded list arrives.
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                break;

            case R.id.share:
                String shareText = "";

                // Prefers the service's now-playing text, skipping the no_track placeholder, plus
                // the playing item's URI when shareable; without a loaded service track it falls
                // back to this playlist's current item, and finally to a generic line built from
                // the share name.
                if (audioService != null && audioService.hasTrack()) {
                    String text = audioService.getNowPlayingText();

                    if (text != null && text.length() > 0 &&
                            !text.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, text);
                    }

                    AudioItem playingItem = audioService.getCurrentItem();

                    if (playingItem != null && playingItem.hasShareableUri()) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }

                        shareText += playingItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    shareText = getDisplayText(playlist.getCurrentItem());
                }

                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to,
                            AudioTextUtils.getShareName(this, accentColor));
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(intent);
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;

            case R.id.goto_current_track:
                // This item always answers with the no_current_track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;

            case R.id.stop:
                if (audioService != null) {
                    // The stop command goes through startService with the service's own stop
                    // action and class, so it reaches the running service instance.
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            default:
                handled = false;
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Both must keep their values, because the helper runnables and TrackInfoHandler use 2 and 3.
     */
    private static final int DIALOG_TRACK_INFO = 2, DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Root of the inflated info layout; replaced each time onCreateDialog builds the info dialog,
     * and read by onPrepareDialog and onSaveInstanceState.
     */
    private View trackInfoView;

    /**
     * Builds the two managed dialogs; the platform calls this once per id and reuses the result,
     * calling onPrepareDialog before each show, until removeDialog discards it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_TRACK_INFO:
                LayoutInflater li = LayoutInflater.from(this);
                trackInfoView = li.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title);
                builder.setView(trackInfoView);

                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closing the dialog clears the flag, so the scroll offset is no longer
                        // saved and a recreate does not force an immediate playlist load.
                        showingTrackInfo = false;
                    }
                });

                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                });

                dialog = builder.create();
                break;

            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog stops the fetch and removes the dialog so the
                // next request builds a fresh one; it does nothing when no task is running.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            pendingItem = null;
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

    /**
     * For the info dialog it fills each section from the trackInfo fields; for the progress dialog
     * it starts the metadata fetch, so every showDialog of the progress id launches a new task.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView text;
                View heading, line;

                // A missing title shows the track_has_no_title text instead of hiding the row.
                text = (TextView) trackInfoView.findViewById(R.id.title_text);

                if (text != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        text.setText(trackInfoTitle);
                    } else {
                        text.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Each optional section, artist, album, year, trackInfoShoutcast and description,
                // shows its heading, divider and text only for a non-empty value and hides all
                // three otherwise, so a reused dialog never keeps a previous track's section.
                heading = trackInfoView.findViewById(R.id.artist_heading);
                line = trackInfoView.findViewById(R.id.artist_line);
                text = (TextView) trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                text = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                text = (TextView) trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                text = (TextView) trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);

                        // The saved offset is applied in a posted runnable because the ScrollView
                        // must lay out the new text before scrollTo can reach that offset.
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
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // The fetch is chosen by item kind: live streams use MetadataTask unless their URI
            // equals lastBadHtml, in which case an empty result is shown at once; assets use
            // AssetInfoTask on an opened descriptor; everything else uses StreamInfoTask.
            final AudioItem item = pendingItem;
            TrackInfoCallback callback;

            if (item != null) {
                if (item.type.isLiveStream()) {
                    if (isDifferentFromLast(item.uri)) {
                        pendingItem = item;
                        callback = new TrackInfoCallback() {
                            @Override
                            public void onHtmlSuccessful(String html, TrackResult result) {
                                showTrackInfo(item, result);
                            }

                            @Override
                            public void onHtmlError(String error) {
                                // A live-stream error removes the progress dialog without the
                                // error toast that the other kinds show.
                                metadataTask = null;
                                pendingItem = null;
                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                            }

                            @Override
                            public void onHtmlRetrieved(String html) {
                                // The raw response is kept in lastBadHtml, which
                                // isDifferentFromLast later compares against.
                                lastBadHtml = html;
                            }
                        };

                        MetadataTask infoTask = new MetadataTask(callback);
                        metadataTask = infoTask;
                        infoTask.execute(new String[]{item.uri});
                    } else {
                        showTrackInfo(item, TrackResult.empty());
                    }
                } else {
                    pendingItem = item;
                    callback = new TrackInfoCallback() {
                        @Override
                        public void onHtmlSuccessful(String html, TrackResult result) {
                            showTrackInfo(item, result);
                        }

                        @Override
                        public void onHtmlError(String error) {
                            metadataTask = null;
                            pendingItem = null;

                            // Posted to the main-thread handler so the dialog removal and the
                            // toast run on the UI thread wherever the callback is invoked.
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                                        Toast.makeText(Audio249593.this,
                                                R.string.error_getting_track_info,
                                                Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onHtmlRetrieved(String html) {
                            lastBadHtml = html;
                        }
                    };

                    if (item.isAsset()) {
                        AssetInfoTask infoTask = new AssetInfoTask(callback);
                        metadataTask = infoTask;

                        try {
                            // After a recreate the playlist can still be loading; its folder is
                            // then the playlist id, as the builders give it.
                            String fileName = item.uri, folderName = playlist != null ? playlist.folder : "Audio249593/playlist_5";
                            String fullAssetPath;

                            // Example: folder Audio249593/playlist_5 and file a.mp3 give
                            // Audio249593/playlist_5/a.mp3; a null or empty folder uses the file
                            // name alone.
                            if (folderName != null && !"".equals(folderName)) {
                                fullAssetPath = folderName + "/" + fileName;
                            } else {
                                fullAssetPath = fileName;
                            }

                            // openFd throws an IOException when the asset is missing or stored
                            // compressed, which leads to the error toast below.
                            AssetFileDescriptor assetDescriptor = getAssets().openFd(fullAssetPath);
                            infoTask.execute(new AssetFileDescriptor[]{assetDescriptor});
                        } catch (IOException e) {
                            e.printStackTrace();
                            metadataTask = null;
                            pendingItem = null;

                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                                        Toast.makeText(Audio249593.this,
                                                R.string.error_getting_track_info,
                                                Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    } else {
                        StreamInfoTask infoTask = new StreamInfoTask(callback);
                        metadataTask = infoTask;
                        infoTask.execute(new String[]{item.uri});
                    }
                }
            } else if (handler != null) {
                // With no pending item there is nothing to fetch, so the dialog is removed and the
                // error toast shown.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                        Toast.makeText(Audio249593.this, R.string.error_getting_track_info,
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * False for a null argument or one equal to lastBadHtml, true otherwise.
     */
    private boolean isDifferentFromLast(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Clears the fetch state at once, then on the main thread swaps the progress dialog for the
     * info dialog. A non-empty result puts the song title under the item title and builds a status
     * block from the listener counts and bitrate; otherwise only the title and description are
     * filled.
     */
    void showTrackInfo(final AudioItem item, final TrackResult result) {
        metadataTask = null;
        pendingItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);

                    // TrackResult.empty() is compared by reference, so only that exact instance
                    // counts as empty.
                    if (result != null && result != TrackResult.empty()) {
                        String nl = System.getProperty("line.separator");

                        if (result.getSongTitle().length() > 0) {
                            // Example: item title Radio and song title Hello give Radio, a blank
                            // line, then Hello, since the separator is added twice.
                            trackInfoTitle = item.title + nl + nl + result.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }

                        // online 0 selects the offline text; any other value, negatives included,
                        // selects the online text.
                        int status = result.online == 0 ?
                                R.string.metadata_status_offline : R.string.metadata_status_online;

                        trackInfoShoutcast = getString(status) +
                                nl + getString(R.string.metadata_current_listeners,
                                result.currentListeners, result.uniqueListeners) +
                                nl + getString(R.string.metadata_peak_listeners,
                                result.peakListeners) +
                                nl + getString(R.string.metadata_max_listeners,
                                result.maxListeners) +
                                nl + getString(R.string.metadata_bitrate,
                                result.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }

                    // Artist, album and year are always blanked here, so those sections stay
                    // hidden in fetched info.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isDifferentFromLast(item.uri);
                }
            });
        }
    }

    private ImageButton pauseButton, playButton;

    @Override
    public void onClick(View v) {
        // Play hands this screen's list to the service and starts it at the list's current index;
        // previous and next go to the service only when it is on this playlist, otherwise they
        // just move the list's selection and redraw the rows.
        int id;

        if (v != null) {
            if ((id = v.getId()) == R.id.play) {
                if (audioService != null) {
                    // The list is handed over before the play intent so the service plays from
                    // this playlist; with no playlist the index extra defaults to 0.
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYER_TYPE", 0);
                    startService(intent);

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
                if (isCurrentPlaying()) {
                    startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
                } else {
                    // With the service elsewhere, only the local selection moves and nothing
                    // plays; with no playlist a toast reports it.
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isCurrentPlaying()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.advance(Playlist.AdvanceType.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (id == R.id.indicator_shuffle) {
                    if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else { // Shuffle was on, so turn it off
                        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                } else if (id == R.id.indicator_repeat) {
                    Playlist.RepeatMode repeatMode = getRepeatMode();

                    // Each tap moves one step through OFF, ONE_TRACK, ALL_TRACKS and back to OFF,
                    // with a matching toast.
                    switch (repeatMode) {
                        case OFF:
                            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            break;

                        case ONE_TRACK:
                            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            break;

                        case ALL_TRACKS:
                            setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;
                    }
                }
            }
        }
    }

    /**
     * Switches for the context-menu actions and the share toolbar item; all start true and no code
     * in this class assigns them again.
     */
    private boolean ringtoneAllowed = true, notificationAllowed = true, alarmAllowed = true,
            shareContextAllowed = true, shareActionEnabled = true;

    @Override
    public void onTrackClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (position < 0) {
            return;
        }

        // Triggered with click or tap
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int position) {
        // Each entry uses its menu group as the action and the track position as its item id,
        // which onContextItemSelected reads back; group 6 is track info and groups 1 to 4 are
        // ringtone, notification, alarm and share, the ringtone entry needing telephony.
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem item = playlist.getItem(position);

                if (item != null) {
                    menu.setHeaderTitle(item.title);
                    menu.add(6, position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                if (ringtoneAllowed && hasTelephony()) {
                    menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
                }

                if (notificationAllowed) {
                    menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
                }

                if (alarmAllowed) {
                    menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
                }

                if (shareContextAllowed) {
                    menu.add(4, position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent;
        // The item id is the playlist position stored when the menu was built; -1 goes straight to
        // super.
        int itemId = item.getItemId();

        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            // Groups 1 to 3 start the permission chain, checking write-settings first and falling
            // back to the settings-page prompt when it is missing.
            case 1:
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(1, itemId);
                    } else {
                        requestWriteSettingsPermission(1, itemId);
                    }
                }

                break;

            case 2:
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(2, itemId);
                    } else {
                        requestWriteSettingsPermission(2, itemId);
                    }
                }

                break;

            case 3:
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(3, itemId);
                    } else {
                        requestWriteSettingsPermission(3, itemId);
                    }
                }

                break;

            case 4:
                if (shareContextAllowed) {
                    intent = null;
                    AudioItem audioItem;

                    if (playlist != null) {
                        audioItem = playlist.getItem(itemId);

                        if (audioItem != null) {
                            String text = getDisplayText(audioItem);

                            // The generic share line is used only when the built text is empty.
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to,
                                        AudioTextUtils.getShareName(this, accentColor));
                            }

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                }

                break;

            case 6:
                // The item is stored and the progress dialog shown; its onPrepareDialog starts the
                // fetch.
                if (playlist != null) {
                    AudioItem track = playlist.getItem(itemId);

                    if (track != null) {
                        pendingItem = track;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }

                break;

            case 11:
                // Group 11 downloads a remote, non-live track and plays it afterwards: the play
                // command is wrapped in a PendingIntent, which also carries a second PendingIntent
                // that reloads the playlist, and is given to the bound cache service or sent with
                // a DOWNLOAD intent.
                if (playlist != null) {
                    AudioItem track = playlist.getItem(itemId);

                    if (track != null) {
                        if (track.isRemote()) {
                            if (!track.type.isLiveStream()) {
                                // Each PendingIntent gets a fresh request code from
                                // RequestCodes.next; with flags 0 a matching existing
                                // PendingIntent would otherwise be returned with its old extras.
                                int requestCode = RequestCodes.next();
                                Playlist list = playlist;

                                // Create the Intent that will start the AudioService with the specified track
                                String title = track.title;
                                intent = new Intent("com.example.disco.remix.mp3.terbaru.audio.action.PLAY",
                                        null, this, AudioService.class);
                                intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.TRACK_INDEX", itemId);
                                intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYER_TYPE", 0);

                                if (list != null) {
                                    intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYLIST_ID", list.id);
                                }

                                intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYLIST_MANAGER_PREFIX",
                                        Audio249593_PlaylistManager.getActionPrefix());

                                if (title != null && !title.isEmpty()) {
                                    intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.TITLE", title);
                                }

                                Intent playlistLoadIntent = Audio249593_PlaylistManager.createLoadIntent(
                                        this, "Audio249593_playlist.json");
                                intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYLIST_LOAD_INTENT",
                                        PendingIntent.getService(this, RequestCodes.next(),
                                                playlistLoadIntent, 0));

                                PendingIntent intentToStart = PendingIntent.getService(
                                        this, requestCode, intent, 0);

                                if (intentToStart != null) {
                                    if (cacheService != null) {
                                        cacheService.download(track.uri, false, true,
                                                intentToStart);
                                    } else { // Try to start service
                                        Intent serviceIntent = new Intent(
                                                "com.example.disco.remix.mp3.terbaru.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(),
                                                AudioCacheService.class);
                                        serviceIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.FROM_URI",
                                                track.uri);
                                        serviceIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.AUTOPLAY",
                                                true);
                                        serviceIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.AUTOPLAY_INTENT",
                                                intentToStart);
                                        startService(serviceIntent);
                                    }

                                    getEventName();
                                    getActivityTitleForAnalytics();
                                } else {
                                    Toast.makeText(this,
                                            R.string.error_unable_to_start_audio_service,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }

                break;

            case 12:
                // Group 12 queues a download without playing, through the bound cache service or
                // by starting it with AUTOPLAY false.
                if (playlist != null) {
                    AudioItem track = playlist.getItem(itemId);

                    if (track != null) {
                        if (track.isRemote()) {
                            if (!track.type.isLiveStream()) {
                                if (cacheService == null) {
                                    Intent cacheIntent = new Intent(
                                            "com.example.disco.remix.mp3.terbaru.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.FROM_URI",
                                            track.uri);
                                    cacheIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.AUTOPLAY",
                                            false);
                                    startService(cacheIntent);
                                } else {
                                    cacheService.queueDownload(track.uri);
                                }
                            }
                        }
                    }
                }

                break;

            case 13:
                // Group 13 cancels a download only when the cache service is bound; otherwise it
                // does nothing.
                if (playlist != null && cacheService != null) {
                    AudioItem track = playlist.getItem(itemId);

                    if (track != null) {
                        cacheService.cancelDownload(track.uri);
                    }
                }

                break;

            case 14:
            case 15:
                // Groups 14 and 15 both play the chosen track through playTrack.
                playTrack(itemId);
                getEventName();
                getActivityTitleForAnalytics();
                break;

            case 16:
                // Groups 16 and 17 pause or stop only when the service is on this playlist and the
                // chosen row is its current track.
                if (audioService != null && playlist != null) {
                    boolean needsRefresh;
                    needsRefresh = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId);

                    if (needsRefresh) {
                        audioService.startPosition = 0;
                        audioService.setResumePlayback(false);
                        intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }

                break;

            case 17:
                if (audioService != null && playlist != null) {
                    boolean needsRefresh;
                    needsRefresh = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId);

                    if (needsRefresh) {
                        audioService.startPosition = 0;
                        audioService.setResumePlayback(false);
                        intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }

                break;

            case 18:
                // Group 18 rewinds: for the current track it seeks the service to 0 and resets the
                // cached progress; for any other track it resets only the cached progress, and
                // only when the cache service is bound.
                if (audioService != null && playlist != null) {
                    boolean changed = false;

                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                        audioService.startPosition = 0;
                        audioService.setResumePlayback(false);
                        audioService.seekTo(0);

                        if (cacheService != null) {
                            cacheService.setItemProgress(playlist.getItemUri(itemId), 0);
                        }

                        changed = true;
                    } else if (cacheService != null) {
                        cacheService.setItemProgress(playlist.getItemUri(itemId), 0);
                        changed = true;
                    }

                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                break;

            case 19:
                // Group 19 deletes the cached copy, through the bound service or with a DELETE
                // intent.
                if (playlist != null) {
                    AudioItem track = playlist.getItem(itemId);

                    if (track != null) {
                        if (cacheService == null) {
                            Intent cacheIntent = new Intent(
                                    "com.example.disco.remix.mp3.terbaru.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.FROM_URI",
                                    track.uri);
                            startService(cacheIntent);
                        } else {
                            cacheService.deleteCache(track.uri);
                        }
                    }
                }

                break;

            default:
                return super.onContextItemSelected(item);
        }

        // Every listed group reports the selection as handled, even when its preconditions failed
        // and nothing happened.
        return true;
    }

    /**
     * Updates the controls from service broadcasts, but ignores every broadcast while the service
     * is on another playlist, so playback of a different list never changes this screen.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isCurrentPlaying()) {
                return;
            }

            if ("com.example.disco.remix.mp3.terbaru.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.example.disco.remix.mp3.terbaru.extra.STATE");
                intent.getIntExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYER_TYPE", 0);

                // valueOf throws when the STATE extra names no PlaybackState, and throws
                // NullPointerException when the extra is missing.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing resets the position to zero and shows the pause button, since a
                    // track is about to start.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);
                        stopBlink();

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTime("0:00");
                        break;

                    case Playing:
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        stopBlink();
                        break;

                    // Paused starts the blinking time; stopBlink ends it again on Preparing,
                    // Playing, Stopped or an idle refresh.
                    case Paused:
                        updatePlayPauseButtons(false);

                        if (blinkController != null) {
                            blinkController.start();
                        }

                        break;

                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        stopBlink();

                        // The title is blanked after a stop unless it already reads no_track.
                        if (statusText != null &&
                                !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }

                        break;
                }

                // Every state change redraws all rows so each row reflects the new playback state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.example.disco.remix.mp3.terbaru.broadcast.POSITION_CHANGED".equals(action)) {
                // Updates only when seekBar is set, which happens in refreshPlaybackUi or the
                // Stopped branch.
                if (seekBar != null) {
                    int seek = intent.getIntExtra("com.example.disco.remix.mp3.terbaru.extra.SEEK_POSITION",
                            0);
                    seekBar.setProgress(seek);
                    setCurrentTime(TimeFormat.format(seek));
                }
            } else if ("com.example.disco.remix.mp3.terbaru.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra(
                        "com.example.disco.remix.mp3.terbaru.extra.NOW_PLAYING_TEXT");

                // An empty now-playing text becomes no_track; a non-empty one is blanked while the
                // service is stopped and the title is not already no_track, which keeps a stopped
                // player's title empty.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null &&
                        audioService.getState() == AudioService.PlaybackState.Stopped &&
                        statusText != null &&
                        !statusText.equals(getString(R.string.no_track))) {
                    nowPlayingText = "";
                }

                setTrackTitle(nowPlayingText);
            } else if ("com.example.disco.remix.mp3.terbaru.broadcast.ERROR".equals(action)) {
                String errorMessage;

                if ((errorMessage = intent.getStringExtra(
                        "com.example.disco.remix.mp3.terbaru.extra.ERROR_MESSAGE")) != null) {
                    setTrackTitle(errorMessage);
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
     * Loaded and expanded lists come from the manager's static getLastPlaylist, not from the
     * intent; each keeps the current shuffle and repeat modes, is synced with the service and
     * shown.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.example.disco.remix.mp3.terbaru.Audio249593.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                boolean replaceServicePlaylist = true;

                // Decided before playlist is replaced; && binds tighter than ||, so it reads
                // audioService == null || (list != null && list differs). Example: a service with
                // no list keeps the value true.
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    replaceServicePlaylist = false;
                }

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loaded = Audio249593_PlaylistManager.getLastPlaylist();

                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // After a load the list is saved again; the expanded path omits this because
                    // expandPlaylist already asked the manager to save.
                    savePlaylist();

                    if (replaceServicePlaylist) {
                        // audioService is non-null here, because replaceServicePlaylist is false
                        // whenever it is null.
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }

                    refreshPlaybackUi();

                    if (audioService != null) {
                        if (isCurrentPlaying()) {
                            if (audioService.getState() == AudioService.PlaybackState.Paused) {
                                if (blinkController != null) {
                                    blinkController.start();
                                }
                            }
                        }
                    }
                }
            } else if ("com.example.disco.remix.mp3.terbaru.Audio249593.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // A failed load falls back to expanding the resource arrays.
                expandPlaylist();
            } else if ("com.example.disco.remix.mp3.terbaru.Audio249593.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                boolean replaceServicePlaylist = true;

                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    replaceServicePlaylist = false;
                }

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist expanded = Audio249593_PlaylistManager.getLastPlaylist();

                if (expanded != null) {
                    playlist = expanded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    if (replaceServicePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }

                // The refresh animation stops on PLAYLIST_EXPANDED even when no list came back.
                stopRefreshAnimation();
            } else if ("com.example.disco.remix.mp3.terbaru.Audio249593.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String status = intent.getStringExtra(
                        "com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.STATUS");

                if (status != null) {
                    // PlaylistStatus.valueOf throws for a status name it does not know; only
                    // ERROR_EXPANDING has an effect.
                    PlaylistStatus ps = PlaylistStatus.valueOf(status);

                    switch (ps) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!"com.example.disco.remix.mp3.terbaru.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.example.disco.remix.mp3.terbaru.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Set from the binder on connection; it stays set after onStop and is cleared only in
     * onDestroy.
     */
    private AudioService audioService;
    /**
     * audioServiceBinding means a bind was requested but has not connected yet; audioServiceBound
     * is set by the connection callback.
     */
    private boolean cacheBound, audioServiceBound, audioServiceBinding;

    private AudioCacheService cacheService;
    private AudioCacheInterface cacheItemRef;
    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * -1 until onCreate resolves the accent color.
     */
    int accentColor = -1;

    // Set in onStart but not otherwise used here
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Looked up by refreshPlaybackUi and the Stopped branch; null after onStop.
     */
    private SeekBar seekBar;
    private Playlist playlist;

    /**
     * Cached view lookups; titleView is cleared by playTrack and onStop so refreshPlaybackUi
     * rewrites the title.
     */
    private TextView currentTimeView, totalTimeView, titleView;
    /**
     * Last text given to setTrackTitle, saved with the instance state and compared with no_track
     * to decide whether to overwrite it.
     */
    private String statusText;
    private boolean blinkVisible;
    private CacheSyncTask cacheTask;
    private Toast toast = null;

    /**
     * Runs once per cache-service connection to align cache entries with the playlist and
     * playback: flags stay set only for existing downloaded files while Wi-Fi is connected, queued
     * items are queued again when a network is available, stale PLAYING or STREAMING entries
     * become STOPPED, and the service's current item gets its live state.
     */
    final class CacheSyncTask extends AsyncTask {
        Audio249593 activity;

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final Object doInBackground(Object[] args) {
            Playlist list = activity.playlist;
            boolean changed = false;

            if (list != null && activity.cacheService != null) {
                // cellAllowed is true only on Wi-Fi and decides whether downloaded files stay
                // flagged; wwanAllowed is true for any available network and decides whether
                // queued items are queued again.
                boolean cellAllowed = NetworkUtils.isWifiConnected();
                boolean wwanAllowed = NetworkUtils.isAvailable();

                if (activity.audioService != null) {
                    boolean currentIsActive = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // When the service is on another playlist, currentIsActive is false, so every
                    // item skips the live-state step whatever matches returns.
                    AudioItem playItem = currentIsActive ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int size = activity.playlist.size();

                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);

                        if (item != null) {
                            String fromUri = item.uri;
                            boolean itemMatch = item.matches(playItem);

                            if (activity.cacheService.isInCache(fromUri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(fromUri);

                                if (cacheItem.flagged) {
                                    // Example: a flagged item off Wi-Fi or with a missing file is
                                    // unflagged; an unflagged DOWNLOADED item whose file exists on
                                    // Wi-Fi is flagged, and without Wi-Fi or the file its state
                                    // drops to NONE.
                                    if (!(cellAllowed && activity.hasCachedFile(cacheItem.fileName))) {
                                        activity.cacheService.setItemFlag(fromUri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cellAllowed && activity.hasCachedFile(cacheItem.fileName)) {
                                        activity.cacheService.setItemFlag(fromUri, true);
                                    } else {
                                        activity.cacheService.setItemStatus(fromUri, CacheItem.CacheState.NONE);
                                    }

                                    changed = true;
                                }

                                CacheItem.CacheState state = cacheItem.state;

                                if (wwanAllowed && state == CacheItem.CacheState.QUEUED) {
                                    // Only remote, non-live items can be queued again; local and
                                    // live entries keep the QUEUED state.
                                    if (item.isRemote() && !item.type.isLiveStream()) {
                                        activity.cacheService.queueDownload(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING
                                        || state == CacheItem.CacheState.STREAMING)
                                        && (!currentIsActive || !itemMatch)) {
                                    activity.cacheService.setItemStatus(fromUri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }

                            if (currentIsActive && itemMatch) {
                                CacheItem.CacheState playState;

                                // The current item follows the service: STREAMING or PLAYING while
                                // playing, PAUSED while paused; when stopped it is left alone and
                                // continue skips setting changed.
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        playState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        playState = CacheItem.CacheState.PLAYING;
                                    }
                                } else if (activity.audioService.isPaused()) {
                                    playState = CacheItem.CacheState.PAUSED;
                                } else {
                                    continue;
                                }

                                activity.cacheService.setItemStatus(fromUri, playState);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a service only the flag reconciliation runs; continue skips setting
                    // changed for entries that need no update.
                    int size = activity.playlist.size();

                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);

                        if (item != null) {
                            String fromUri = item.uri;

                            if (activity.cacheService.isInCache(fromUri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(fromUri);

                                if (cacheItem.flagged) {
                                    if (cellAllowed && activity.hasCachedFile(cacheItem.fileName)) {
                                        continue;
                                    }

                                    activity.cacheService.setItemFlag(fromUri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }

                                    if (cellAllowed && activity.hasCachedFile(cacheItem.fileName)) {
                                        activity.cacheService.setItemFlag(fromUri, true);
                                    } else {
                                        activity.cacheService.setItemStatus(fromUri, CacheItem.CacheState.NONE);
                                    }
                                }

                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }

            // The boolean is autoboxed into the Object result that onPostExecute unboxes.
            return changed;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // Runs on the main thread; the rows are redrawn only when something changed and the
            // task was not cancelled.
            boolean changed = (Boolean)result;

            if (!isCancelled() && changed) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Both start at the same value and are replaced by applyThemeColors.
     */
    private int activeColor = 0xDFFFFFFF, inactiveColor = 0xDFFFFFFF;

    /**
     * The active color comes from the argument or, for -1, from the toolbar theme's primary color;
     * the inactive one from the theme's secondary color. Transport buttons, title and times use
     * the active color, the shuffle and repeat indicators the inactive one. With -1 and no toolbar
     * theme, activeColor keeps its previous value.
     */
    private void applyThemeColors(int detailedAccentColor) {
        if (detailedAccentColor == -1) {
            int toolbarTheme = ThemeUtils.resolveThemeId(
                    this, R.attr.toolbar_theme);

            if (toolbarTheme != 0) {
                detailedAccentColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarTheme));
                activeColor = detailedAccentColor;
            }
        } else {
            activeColor = detailedAccentColor;
        }

        // inactiveColor starts equal to activeColor so the two stay equal when no toolbar theme
        // resolves.
        inactiveColor = activeColor;

        int toolbarTheme = ThemeUtils.resolveThemeId(
                this, R.attr.toolbar_theme);

        if (toolbarTheme != 0) {
            inactiveColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarTheme), activeColor);
        }

        ImageView v;

        v = (ImageView)findViewById(R.id.play);

        if (v != null) {
            v.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        v = (ImageView)findViewById(R.id.pause);

        if (v != null) {
            v.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        TextView tv;

        tv = (TextView)findViewById(R.id.track_title);

        if (tv != null) {
            tv.setTextColor(activeColor);
        }

        tv = (TextView)findViewById(R.id.time_current);

        if (tv != null) {
            tv.setTextColor(activeColor);
        }

        v = (ImageView)findViewById(R.id.prev);

        if (v != null) {
            v.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        v = (ImageView)findViewById(R.id.next);

        if (v != null) {
            v.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        v = (ImageView)findViewById(R.id.indicator_shuffle);

        if (v != null) {
            v.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        v = (ImageView)findViewById(R.id.indicator_repeat);

        if (v != null) {
            v.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        tv = (TextView)findViewById(R.id.time_total);

        if (tv != null) {
            tv.setTextColor(activeColor);
        }
    }

    /**
     * Applies the mode to both this screen's list and the service's list, then updates the
     * indicator, saves the mode and shows an optional toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastMessage) {
        Playlist serviceList;

        if (playlist != null) {
            playlist.shuffleMode = mode;

            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        if (audioService != null) {
            serviceList = audioService.getPlaylist();
        } else {
            serviceList = null;
        }

        if (serviceList != null) {
            serviceList.shuffleMode = mode;

            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                boolean sameOrder = false;

                if (playlist != null) {
                    sameOrder = serviceList.hasSameOrder(playlist);
                }

                // The service list is shuffled only if its order differs from this list's, so when
                // both already hold the same order the shuffle above is not repeated.
                if (!sameOrder) {
                    serviceList.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);

        SharedPreferences pref = getAudioPreferences();

        if (pref != null) {
            SharedPreferences.Editor edit = pref.edit();

            if (edit != null) {
                edit.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so the mode is on disk before the method returns.
                edit.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * SHUFFLE keeps the button's current icon and only tints it with the active color; SEQUENTIAL
     * resets the icon and tints it inactive.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton button = (ImageButton)findViewById(R.id.indicator_shuffle);

        if (button != null) {
            int color;

            switch (mode) {
                case SEQUENTIAL:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = inactiveColor;
                    break;

                case SHUFFLE:
                    color = activeColor;
                    break;

                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }

            button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Shows the message in a single reused toast.
     *
     * @param message The text to show; nothing is shown when it is null or empty.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // The toast is created once with empty text and reused, so quick mode changes replace
            // the visible message instead of queueing new toasts.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Unlike shuffle, the service receives the mode through its own setRepeatMode rather than by
     * editing its playlist; the mode is then saved under REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        updateRepeatIndicator(mode);

        SharedPreferences pref = getAudioPreferences();

        if (pref != null) {
            SharedPreferences.Editor edit = pref.edit();

            if (edit != null) {
                edit.putString("REPEAT_MODE", mode.name());
                edit.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * ONE_TRACK switches to the repeat-one icon; OFF and ALL_TRACKS share the plain icon and
     * differ only in tint.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView view = (ImageView)findViewById(R.id.indicator_repeat);

        if (view != null) {
            int color;

            switch (mode) {
                case OFF:
                    color = inactiveColor;
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    break;

                case ONE_TRACK:
                    color = activeColor;
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    break;

                case ALL_TRACKS:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = activeColor;
                    // The filter set by the call after the switch replaces this one, so ALL_TRACKS
                    // ends tinted with the active color.
                    view.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    break;

                default:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }

            view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Reads the activity-scoped preferences written by saveListPosition; 0, the top row, when
     * nothing was saved.
     */
    private void restoreListPosition() {
        SharedPreferences pref = getPreferences(MODE_PRIVATE);

        if (pref != null) {
            int listIndex = pref.getInt("listIndex", 0);

            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveListPosition() {
        if (layoutManager != null) {
            // NO_POSITION, returned when no row is fully visible, is stored as 0; the player state
            // is stored by its enum name together with the current track index.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();

            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }

            SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);

            if (pref != null) {
                SharedPreferences.Editor edit = pref.edit();

                if (edit != null) {
                    edit.putInt("listIndex", index);

                    if (playlist != null) {
                        edit.putString("playerState", playlist.playbackState.name());
                        edit.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    edit.commit();
                }
            }
        }
    }

    /**
     * Selects the index in this list, then, only when the adapter has an item there and the
     * service is known, hands the list to the service and sends the play command. If the service
     * is not bound it binds with the same intent and the connection refreshes the controls;
     * otherwise they refresh now.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        // recyclerView must be set, and its adapter must be a PlaylistAdapter for the cast below.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        AudioItem selectedItem = null;

        if (adapter != null) {
            selectedItem = ((PlaylistAdapter) adapter).getItem(index);
        }

        if (selectedItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;
                audioService.setResumePlayback(false);

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.TRACK_INDEX", index);
                startService(intent);

                // Clearing titleView makes refreshPlaybackUi rewrite the title from the service's
                // now-playing text.
                titleView = null;

                if (!audioServiceBound) {
                    audioServiceBinding = true;
                    bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    refreshPlaybackUi();
                }
            }
        }
    }

    /**
     * Only when the service is on this playlist are the seek bar, times and title filled from it
     * and the seek listener attached; otherwise every control returns to its idle state and the
     * rows are redrawn. It also starts the one-second progress loop while the service plays.
     */
    private void refreshPlaybackUi() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);

        if (seekBar != null) {
            if (audioService != null && isCurrentPlaying()) {
                seekBar.setEnabled(true);

                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());

                    // The title is overwritten only when it has not been shown yet or still reads
                    // no_track, so a status or error text set by a broadcast stays.
                    if (titleView == null || statusText == null ||
                            statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    String text;
                    int seek = audioService.getPosition();  // Returns -1 if track not loaded

                    if (seek != -1) {
                        seekBar.setProgress(seek);
                        text = TimeFormat.format(seek);
                    } else {
                        seekBar.setProgress(0);
                        text = "0:00";
                    }

                    setCurrentTime(text);
                    int duration = audioService.getDuration();

                    if (duration != -1) {
                        text = TimeFormat.format(duration);
                    } else {
                        text = "0:00";
                    }

                    setTotalTime(text);

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags seek, and only while the service is on this playlist;
                        // setProgress calls from the update loop report fromUser false and do not
                        // seek.
                        if (fromUser) {
                            if (audioService != null) {
                                if (isCurrentPlaying()) {
                                    audioService.seekTo(progress);
                                }

                                setCurrentTime(TimeFormat.format(progress));
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });

                // The pause button shows exactly when the service reports it is playing.
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlink();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void stopBlink() {
        if (blinkController != null) {
            // Skipped when the time label was never looked up, since the blink runnable cannot
            // have hidden it then.
            if (currentTimeView != null) {
                blinkController.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Checks, in order, external storage, a playlist, a valid item, not a live stream and, for
     * ringtones only, telephony; each failure shows a toast. Success starts SetRingtoneService
     * with the item, the playlist folder and the RingtoneManager type.
     */
    private void setAsRingtone(int index, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem track = null;

                if (playlist.isValidIndex(index)) {
                    track = playlist.getItem(index);
                }

                if (track != null) {
                    if (track.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra(
                            "com.example.disco.remix.mp3.terbaru.SetRingtoneService.AUDIO_ITEM",
                            track);
                    intent.putExtra(
                            "com.example.disco.remix.mp3.terbaru.SetRingtoneService.AUDIO_FOLDER",
                            playlist.folder);
                    intent.putExtra(
                            "com.example.disco.remix.mp3.terbaru.SetRingtoneService.RINGTONE_TYPE",
                            type);
                    startService(intent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Expands the refresh item's action view when the menu exists; otherwise it records
     * startProgressWhenReady so onCreateOptionsMenu starts the animation later.
     */
    private void startRefreshAnimation() {
        boolean queueIfNecessary = true;

        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            queueIfNecessary = false;
        }

        startProgressWhenReady = queueIfNecessary;
    }

    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }

        // Clearing the flag also drops an animation requested before the menu existed, so it is
        // not started later.
        startProgressWhenReady = false;
    }

    /**
     * Supplies audio_main as this screen's layout; onCreate's lookups of the stub, recycler and ad
     * layout depend on it.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }
}
