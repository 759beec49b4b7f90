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
 * Acts as its own click listener for the control buttons and as the adapter's track click and
 * context-menu listener, so every playback, mode and per-track action arrives in one of this
 * class's callbacks.
 */
public class Audio249594 extends AndromoActivity
    implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.OnTrackContextListener {

    /**
     * Registered in onStart through LocalBroadcastManager for the ringtone service's set and error
     * actions, and unregistered in onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.example.disco.remix.mp3.terbaru.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.example.disco.remix.mp3.terbaru.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }


    /**
     * Reacts to the playlist manager service's results. LOADED and EXPANDED both replace the
     * activity's playlist with the manager's current list while keeping the user's repeat and
     * shuffle modes, then hand it to the playback service; NOT_LOADED starts an expansion, whose
     * outcome returns here as EXPANDED or ERROR.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Turns true only when the service is bound and holds either no list or the same
            // playlist as the one about to be replaced; the new list is then pushed into the
            // service below.
            boolean playing = false;
            AudioService service;
            Playlist.RepeatMode savedRepeatMode;
            Playlist.ShuffleMode savedShuffleMode;

            if ("com.velvalio.disco.remix.mp3.terbaru.Audio249594.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
                // Checked before the playlist field is reassigned, because isSamePlaylist compares
                // against the old list.
                if (audioService != null) {
                    service = audioService;
                    if (service.getPlaylist() == null || service.getPlaylist().isSamePlaylist(playlist)) {
                        playing = true;
                    }
                }

                // Read before the swap because getRepeatMode and getShuffleMode fall back to the
                // current playlist's modes when no preference is available, and the new list must
                // inherit the user's settings rather than whatever it was loaded with.
                savedRepeatMode = getRepeatMode();
                savedShuffleMode = getShuffleMode();

                // Null from the manager leaves the activity's current list and the service
                // untouched.
                Playlist newList = Audio249594_PlaylistManager.getCurrentPlaylist();
                if (newList != null) {

                    playlist = newList;
                    playlist.repeatMode = savedRepeatMode;
                    playlist.shuffleMode = savedShuffleMode;
                    // The playlist field already points at newList here, so updateServicePlaylist
                    // compares the service's list against the list it is about to install.
                    updateServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    // Save it
                    savePlaylist();

                    // playing can only be true when audioService was non-null at the check above,
                    // so this dereference is guarded by that earlier test.
                    if (playing) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    refreshPlaybackUi();
                    // A paused service blinks the current-time display, as on a Paused broadcast.
                    if (audioService != null && isPlayingPlaylist()
                        && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (titleBlinker != null) {
                            titleBlinker.start();
                        }
                    }
                }
            } else if ("com.velvalio.disco.remix.mp3.terbaru.Audio249594.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
                // The manager found nothing to load, so the track list is expanded from the
                // resource arrays instead; the result comes back as PLAYLIST_EXPANDED or ERROR.
                expandPlaylist();
            } else if ("com.velvalio.disco.remix.mp3.terbaru.Audio249594.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
                // Determine whether we were playing a playlist before we replaced it
                if (audioService != null) {
                    service = audioService;
                    if (service.getPlaylist() == null || service.getPlaylist().isSamePlaylist(playlist)) {
                        playing = true;
                    }
                }

                savedRepeatMode = getRepeatMode();
                savedShuffleMode = getShuffleMode();

                Playlist newList = Audio249594_PlaylistManager.getCurrentPlaylist();
                if (newList != null) {

                    playlist = newList;
                    playlist.repeatMode = savedRepeatMode;
                    playlist.shuffleMode = savedShuffleMode;
                    updateServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (playing) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }

                // Collapses the refresh action view that expandPlaylist expanded, or clears the
                // deferred flag if the menu item never existed.
                stopRefreshProgress();
            } else if ("com.velvalio.disco.remix.mp3.terbaru.Audio249594.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            } else if ("com.velvalio.disco.remix.mp3.terbaru.Audio249594.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
                // Enum.valueOf throws IllegalArgumentException for a string that names no
                // PlaylistStatus constant, so the manager must send a constant's exact name.
                String statusString = intent.getStringExtra(
                    "com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        // Only an expansion failure ends the refresh indicator; other error
                        // statuses leave it as it is.
                        case ERROR_EXPANDING:
                            stopRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }


    /**
     * Follows the playback service's local broadcasts, but every one is dropped unless
     * isPlayingPlaylist reports that the service holds this activity's playlist, so a service busy
     * with another list never changes this screen.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingPlaylist()) {
                return;
            }
            if ("com.example.disco.remix.mp3.terbaru.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.example.disco.remix.mp3.terbaru.extra.STATE");
                intent.getIntExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYER_TYPE", 0);

                // The state extra must be the exact name of an AudioService.PlaybackState constant
                // for valueOf to resolve it.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // A new track is being prepared: the title is taken from the service, the
                    // pause button is shown, any blink is stopped, and progress and time restart
                    // at zero.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        showCurrentTime();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    // seekBar is looked up again because onStop sets it to null and a Stopped
                    // broadcast can arrive before refreshPlaybackUi assigns it again.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        showCurrentTime();
                        // Clears the title after a stop unless it already shows the no-track text,
                        // which stays visible.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // refreshPlaybackUi reads duration and position again and schedules
                        // progressUpdater, so the seek bar starts moving on its own.
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        showCurrentTime();
                        break;
                    // Pausing starts the current-time blink; Preparing, Stopped and Playing all
                    // call showCurrentTime, which stops it and makes the time visible again.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (titleBlinker != null) {
                            titleBlinker.start();
                        }
                        break;
                    default:
                        break;
                }
                // Rows are redrawn so per-track state shown by the adapter follows the new
                // playback state; recyclerView is assigned in onCreate before any receiver is
                // registered.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            // The position extra defaults to 0 and is ignored entirely while seekBar is null, for
            // example between onStop and the next refreshPlaybackUi.
            if ("com.example.disco.remix.mp3.terbaru.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.example.disco.remix.mp3.terbaru.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormat.format(position));
                }
                return;
            }
            if ("com.example.disco.remix.mp3.terbaru.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                final String nowPlayingText = intent.getStringExtra(
                    "com.example.disco.remix.mp3.terbaru.extra.NOW_PLAYING_TEXT");
                String text;
                // An empty or absent now-playing text shows the no-track string instead of a blank
                // title.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    text = getString(R.string.no_track);
                } else {
                    text = nowPlayingText;
                    // With a stopped service the incoming text is replaced by a blank title unless
                    // the title currently shows no-track, matching how the Stopped state clears
                    // it.
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                        && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                }
                setTrackTitle(text);
                return;
            }
            if ("com.example.disco.remix.mp3.terbaru.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.example.disco.remix.mp3.terbaru.broadcast.ERROR".equals(action)) {
                // Errors from the service are shown in the title line in place of the track name;
                // a missing message leaves the title unchanged.
                String errorMessage = intent.getStringExtra(
                    "com.example.disco.remix.mp3.terbaru.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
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
     * Builds share text as title, then the non-empty artist, album and year in parentheses, then
     * the URI when the item reports it as shareable. Example: title "Song", artist "A", no album,
     * year "1999" gives "Song (A, 1999)". The result is always the listening_to resource formatted
     * with that description, so a null item still yields that resource's text with an empty
     * argument.
     */
    private String describeItem(AudioItem item) {
        String description = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                description = title;
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = false;
                boolean hasAlbum = false;
                boolean hasYear = false;
                if (artist != null) {
                    hasArtist = artist.length() > 0;
                }
                if (album != null) {
                    hasAlbum = album.length() > 0;
                }
                if (year != null) {
                    hasYear = year.length() > 0;
                }
                // The parenthesis is opened only if at least one of artist, album or year is
                // non-empty, so a title with no extra fields stays bare.
                if (hasArtist || hasAlbum || hasYear) {
                    description += " (";
                    if (hasArtist) {
                        description += artist;
                        if (hasAlbum) {
                            description += ", " + album;
                        }
                        if (hasYear) {
                            description += ", " + year;
                        }
                    } else if (hasAlbum) {
                        description += album;
                        if (hasYear) {
                            description += ", " + year;
                        }
                    } else if (hasYear) {
                        description += year;
                    }
                    description += ")";
                }
                // A space separates the URI from any text already built; description is never
                // empty at this point because the title was non-empty.
                if (item.hasShareableUri()) {
                    if (description.length() > 0) {
                        description += " ";
                    }
                    description += item.uri;
                }
            } else {
                // An item without a title is described by its URI alone, without the shareable
                // check made for titled items.
                String url = item.uri;
                if (url != null && url.length() > 0) {
                    description = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, description);
    }

    /**
     * Stores the request in pendingRequestCode and pendingTrackIndex so a permission result can
     * resume it, then sets the sound only once WRITE_EXTERNAL_STORAGE is granted. The request code
     * doubles as the permission request code and as the sound type: 1 ringtone, 2 notification, 3
     * alarm. onRequestPermissionsResult maps the same three codes back to RingtoneManager types.
     */
    private void handleSetSound(int requestCode, int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        boolean rationale;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
            rationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // When Android wants a rationale, a confirm dialog explains the request first; only OK
            // goes on to the system permission prompt.
            if (rationale) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // showConfirmDialog attaches this one listener to both buttons, so the
                            // which argument is what tells OK from Cancel.
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Audio249594.this, new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                    return;
                                case DialogInterface.BUTTON_NEGATIVE:
                                // Cancel, like the cancel listener below, clears the pending
                                // request so no later permission result acts on it.
                                default:
                                    pendingRequestCode = -1;
                                    pendingTrackIndex = -1;
                            }
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            pendingRequestCode = -1;
                            pendingTrackIndex = -1;
                        }
                    });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
            // Returns with the pending fields still set; they are consumed and cleared by
            // onRequestPermissionsResult.
            return;
        }
        switch (requestCode) {
            case 1:
                setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
        }
        // Cleared after a direct run; a code other than 1, 2 or 3 sets nothing but still clears
        // the pending state.
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Used when Settings.System.canWrite is false. OK opens the system write-settings screen for
     * this package with request code 50; onActivityResult checks that code, tests the permission
     * again and continues through handleSetSound with the stored code and index.
     */
    private void requestWriteSettingsPermission(int requestCode, int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            Intent settingsIntent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                            settingsIntent.setData(Uri.parse("package:com.velvalio.disco.remix.mp3.terbaru"));
                            startActivityForResult(settingsIntent, 50);
                            return;
                        case DialogInterface.BUTTON_NEGATIVE:
                        default:
                            pendingRequestCode = -1;
                            pendingTrackIndex = -1;
                    }
                }
            }, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    pendingRequestCode = -1;
                    pendingTrackIndex = -1;
                }
            });
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing the maximum age
     * as an extra; onCreate passes a day or 0 and onRestart a day. The outcome arrives as a LOADED
     * or NOT_LOADED broadcast handled by PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        Intent loadBySaveTypeIntent = new Intent(
            "com.velvalio.disco.remix.mp3.terbaru.Audio249594.PlaylistManager.action.LOAD",
            null, this, Audio249594_PlaylistManager.class);
        loadBySaveTypeIntent.putExtra("com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.FILENAME",
            "Audio249594_playlist.json");
        loadBySaveTypeIntent.putExtra("com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.MAX_AGE_MILLISECS",
            maxAgeMillisecs);
        startService(loadBySaveTypeIntent);
    }

    /**
     * Completion path for live-stream metadata and for failed lookups. Clearing pendingTrackItem
     * and trackInfoTask first means a later save or progress-dialog cancel no longer sees a lookup
     * in flight; the dialog work is posted to the main-thread handler because callers may run on a
     * task's thread.
     */
    void showTrackInfo(AudioItem trackItem, TrackResult metadata) {
        pendingTrackItem = null;
        trackInfoTask = null;
        final TrackResult resultMetadata = metadata;
        final AudioItem item = trackItem;
        if (handler != null) {
            handler.post(new Runnable() {
                public void run() {
                    removeDialog(3);
                    String shoutcastData = "";
                    // The != comparison is by reference, so only the very object returned by
                    // TrackResult.empty() counts as "no metadata" alongside null.
                    if (resultMetadata != null && resultMetadata != TrackResult.empty()) {
                        String newLine = System.getProperty("line.separator");
                        if (resultMetadata.getSongTitle().length() > 0) {
                            // The stream's song title follows the item title after two line
                            // separators; without a song title only the item title is shown.
                            trackInfoTitle = item.title + newLine + newLine + resultMetadata.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        // Builds five lines: online or offline status, current and unique
                        // listeners, peak listeners, maximum listeners and bitrate, each but the
                        // last ended with the platform line separator.
                        shoutcastData += getString(resultMetadata.online != 0
                            ? R.string.metadata_status_online
                            : R.string.metadata_status_offline) + newLine;
                        shoutcastData += getString(R.string.metadata_current_listeners,
                            resultMetadata.currentListeners, resultMetadata.uniqueListeners) + newLine;
                        shoutcastData += getString(R.string.metadata_peak_listeners, resultMetadata.peakListeners) + newLine;
                        shoutcastData += getString(R.string.metadata_max_listeners, resultMetadata.maxListeners) + newLine;
                        shoutcastData += getString(R.string.metadata_bitrate, resultMetadata.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                    }
                    trackInfoShoutcast = shoutcastData;
                    // Artist, album and year are blanked so onPrepareDialog hides those sections
                    // for stream results.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    // showDialog(2) creates the info dialog once through onCreateDialog and fills
                    // it from the trackInfo fields in onPrepareDialog on every showing.
                    showDialog(2);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Passes a new playlist to the playback service while keeping the service's place in it. If
     * the service holds a list that isSameAs does not match and that is a different playlist, the
     * service keeps its own list and nothing changes. Otherwise the current track is located in
     * the new list, first by the old index when that still names the service's current item, then
     * by item equality, then by URI. The service's playback state is carried onto the new list
     * before it is installed with start position 0.
     */
    private void updateServicePlaylist(Playlist newList) {
        if (audioService != null && newList != null) {
            Playlist currentList = audioService.getPlaylist();
            if (currentList != null) {
                // Static call made before the comparisons below.
                Playlist.sync();
                // See if lists already match
                if (!currentList.isSameAs(playlist)) {
                    // Only a list that supersedes the one being played takes over its position
                    if (!currentList.isSamePlaylist(newList)) {
                        return;
                    }
                    // Example: the service is on index 3 of the old list and that item is still
                    // its current item, so 3 is tried in the new list; had the item moved, indexOf
                    // and then indexOfUri search the new list for it.
                    int index = currentList.getCurrentIndex();
                    if (index == -1
                        || !AudioItem.areSame(currentList.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newList.indexOf(item);
                            // See if we can find by URL
                            if (index == -1) {
                                index = newList.indexOfUri(item.uri);
                            }
                        } else {
                            // No current item in the service means there is no track to carry
                            // over, so the new list keeps its own index.
                            index = -1;
                        }
                    }
                    // Set the current index if we have a valid one
                    if (newList.isValidIndex(index)) {
                        newList.setCurrentIndex(index);
                    }
                }

                // Take over the playback state of the list already in the service
                newList.playbackState = audioService.getState();
            }

            // Reached whenever the early return did not fire, including when the service had no
            // list at all.
            audioService.setPlaylist(newList);
            audioService.startPosition = 0;
        }
    }

    /**
     * Applies a shuffle mode to the activity's list and to the service's list, reshuffles where
     * needed, updates the icon, saves the mode as PLAYLIST_MODE and shows the optional toast. The
     * activity list is reshuffled every time SHUFFLE is chosen; the service list only when there
     * is no activity list or hasSameOrder reports that its order differs, so a service list
     * already matching the freshly shuffled activity order keeps it.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastMessage) {
        Playlist serviceList = null;
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        if (audioService != null) {
            serviceList = audioService.getPlaylist();
        }
        if (serviceList != null) {
            serviceList.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                boolean notIncluded = playlist == null || !serviceList.hasSameOrder(playlist);
                if (notIncluded) {
                    serviceList.shuffle();
                }
            }
        }
        updateShuffleIcon(shuffleMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Saved by enum name; getSavedShuffleMode reads it back with valueOf, so renaming
                // a ShuffleMode constant would make stored values fail to parse.
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        // Menu-driven changes pass null and show no toast; the shuffle button passes a message.
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * SEQUENTIAL and unknown modes show the plain shuffle icon in the accent tint; SHUFFLE only
     * switches the tint to the primary color and keeps whatever drawable is set.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageButton indicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    indicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Sets the service's mode through its setter and the activity list's field directly, so both
     * agree even when they are different Playlist objects, then saves the mode as REPEAT_MODE by
     * enum name.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIcon(repeatMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * OFF shows the repeat icon in the accent tint, ONE_TRACK the repeat-one icon in the primary
     * tint, ALL_TRACKS the repeat icon in the primary tint; unknown modes look like OFF.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (repeatMode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    indicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    indicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Both buttons share onClickListener, which distinguishes them by the which argument; Back or
     * an outside touch goes to onCancelListener instead, so both listeners must clear any pending
     * state.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener,
                                   DialogInterface.OnCancelListener onCancelListener) {
        new AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, onClickListener)
            .setNegativeButton(android.R.string.cancel, onClickListener)
            .setOnCancelListener(onCancelListener)
            .create()
            .show();
    }

    /**
     * Shows exactly one of the play and pause buttons; the flag is combined with
     * isPlayingPlaylist, so a service playing another list still shows play here. The buttons are
     * looked up lazily because the controls come from a ViewStub inflated in onCreate.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        isPlaying = isPlaying && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True for any non-null URL that differs from lastBadHtml; null is never new. onPrepareDialog
     * uses it to decide whether a live stream is queried again.
     */
    private boolean isNewBadHtml(String urlString) {
        return urlString != null && !urlString.equals(lastBadHtml);
    }

    /**
     * Requires a bound cache service, a non-empty file name and an existing file at the path the
     * service gives for that name; any unmet condition gives false.
     */
    private boolean isCachedFileAvailable(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
            && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * One Toast object is reused, so quick successive messages replace the shown text instead of
     * queuing separate toasts; null or empty messages are ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private static boolean initialized = true;
    /**
     * Toolbar swatch color stored by onToolbarSwatchReady and used as the music controls'
     * background.
     */
    private int swatchColor;
    /**
     * Static and therefore shared by every instance; isParentReachable asks it about the
     * "material" parent.
     */
    static private AndromoActivity.ParentChecker materialChecker = new AndromoActivity.ParentChecker();
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    private CacheSyncTask cacheTask;
    /**
     * -1 means not yet chosen; onCreate fills it from AudioTextUtils.getAccentColor and the share
     * paths pass it to getShareName.
     */
    int toolbarColor = -1;
    private View trackInfoView;
    /**
     * The trackInfo fields hold what the info dialog shows; onSaveInstanceState stores them and
     * onCreate restores them so a recreated dialog shows the same content and scroll offset.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * True while the info dialog is up or about to be shown; its OK and cancel handlers set it to
     * false.
     */
    boolean showingTrackInfo;
    /**
     * volatile so reads here see writes made on any thread; saved and restored under the key
     * "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * Non-null while a track-info lookup is in flight; it is saved in instance state, and
     * onPrepareDialog for dialog 3 starts a lookup for whatever item is set here.
     */
    AudioItem pendingTrackItem;
    TrackInfoTask trackInfoTask;
    private int lastRotation = -1;
    /**
     * -1 in both pending fields means no set-sound request is waiting for a permission result.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;
    /**
     * Replaced in onStart by the value from PodcastPreferences.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Starting values that applyColorTheme replaces during onCreate.
     */
    private int primaryColor = -536870913;
    private int accentColor = -536870913;

    /**
     * Picks the primary and accent tints and applies them to the controls. -1 asks for the toolbar
     * theme's primary color; when the theme attribute resolves to 0, primaryColor keeps its
     * previous value. Accent starts as primary and is replaced by the toolbar theme's secondary
     * color, with primary passed as that call's fallback. updateShuffleIcon and updateRepeatIcon
     * later tint their indicators again by mode.
     */
    private void applyColorTheme(int themeToApply) {
        if (themeToApply == -1) {
            int toolbarThemeId = ThemeUtils.resolveThemeId(this, R.attr.toolbar_theme);
            if (toolbarThemeId != 0) {
                int primaryTextColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarThemeId));
                themeToApply = primaryTextColor;
                primaryColor = primaryTextColor;
            }
        } else {
            primaryColor = themeToApply;
        }
        accentColor = primaryColor;
        int toolbarThemeId = ThemeUtils.resolveThemeId(this, R.attr.toolbar_theme);
        if (toolbarThemeId != 0) {
            accentColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarThemeId), primaryColor);
        }
        ImageView view = (ImageView) findViewById(R.id.play);
        if (view != null) {
            view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        view = (ImageView) findViewById(R.id.pause);
        if (view != null) {
            view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(primaryColor);
        }
        titleView = (TextView) findViewById(R.id.time_current);
        if (titleView != null) {
            titleView.setTextColor(primaryColor);
        }
        view = (ImageView) findViewById(R.id.prev);
        if (view != null) {
            view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        view = (ImageView) findViewById(R.id.next);
        if (view != null) {
            view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        view = (ImageView) findViewById(R.id.indicator_shuffle);
        if (view != null) {
            view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
            view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        titleView = (TextView) findViewById(R.id.time_total);
        if (titleView != null) {
            titleView.setTextColor(primaryColor);
        }
    }

    /**
     * Checks each precondition in turn: mounted external storage, a playlist, a valid item, a
     * non-live track, and telephony when the type is a ringtone. When all hold, SetRingtoneService
     * is started with the item, the playlist's folder and the RingtoneManager type; each failed
     * check shows its own long toast instead.
     */
    private void setAsSound(int trackIndex, int soundType) {
        Intent setRingtoneIntent;
        String description;
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                // An invalid index gives null here, which leads to the could-not-get-item toast
                // rather than an exception from getItem.
                AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
                if (item != null) {
                    if (!item.type.isLiveStream()) {
                        // TYPE_RINGTONE additionally depends on hasTelephony(); the other types skip that
                        // check.
                        if (hasTelephony() || soundType != RingtoneManager.TYPE_RINGTONE) {
                            setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                            setRingtoneIntent.putExtra(
                                "com.example.disco.remix.mp3.terbaru.SetRingtoneService.AUDIO_ITEM", item);
                            setRingtoneIntent.putExtra(
                                "com.example.disco.remix.mp3.terbaru.SetRingtoneService.AUDIO_FOLDER",
                                playlist.folder);
                            setRingtoneIntent.putExtra(
                                "com.example.disco.remix.mp3.terbaru.SetRingtoneService.RINGTONE_TYPE", soundType);
                            startService(setRingtoneIntent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // getSoundTypeName throws for types other than alarm, notification and
                        // ringtone; every caller in this class passes one of those three.
                        String type = getSoundTypeName(soundType);
                        description = getString(R.string.unable_to_set_live_stream, type);
                        Toast.makeText(this, description, Toast.LENGTH_LONG).show();
                    }
                } else {
                    description = getString(R.string.error_could_not_get_selected_item);
                    Toast.makeText(this, description, Toast.LENGTH_LONG).show();
                }
            } else {
                description = getString(R.string.error_no_playlist);
                Toast.makeText(this, description, Toast.LENGTH_LONG).show();
            }
        } else {
            String type = getSoundTypeName(soundType);
            description = getString(R.string.unable_to_set_no_external_storage, type);
            Toast.makeText(this, description, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * serviceStarting is set when a bind is requested and serviceBound when the connection
     * arrives; onStop unbinds when either is set and clears both, so a bind still pending at stop
     * time is released too.
     */
    private boolean serviceBound = false;
    private boolean serviceStarting = false;
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private AudioCacheInterface cacheHolder;
    private boolean cacheServiceBound;

    private String statusText;
    /**
     * On connect, reads the service from the binder, refreshes the controls, and starts the time
     * blink if the service is paused on this list. It then reconciles lists: an empty service gets
     * the activity's playlist without resuming, and a service already on the same playlist lends
     * its instance to the activity so both share one current index and state. The playback of an
     * autoplay request follows.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            Audio249594.this.audioService = (AudioService) binder.serviceRef.get();
            Audio249594.this.serviceBound = true;

            Audio249594.this.refreshPlaybackUi();
            if (Audio249594.this.audioService != null && Audio249594.this.isPlayingPlaylist()
                && Audio249594.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                if (Audio249594.this.titleBlinker != null) {
                    Audio249594.this.titleBlinker.start();
                }
            }
            if (Audio249594.this.playlist != null && Audio249594.this.audioService != null) {
                Playlist currentList = Audio249594.this.audioService.getPlaylist();
                // A service with no list or an empty one is handed the activity's list;
                // setResumePlayback(false) keeps it from resuming at a saved position.
                if (currentList == null || currentList.size() == 0) {
                    Audio249594.this.audioService.setPlaylist(Audio249594.this.playlist);
                    Audio249594.this.audioService.startPosition = 0;
                    Audio249594.this.audioService.setResumePlayback(false);
                } else if (Audio249594.this.playlist.isSamePlaylist(currentList)) {
                    // Adopting the service's instance means later changes to the index or modes
                    // through either reference affect the list being played, and the adapter is
                    // switched to it so rows reflect the service's position.
                    Audio249594.this.playlist = currentList;
                    Audio249594.this.audioService.startPosition = 0;
                    Audio249594.this.audioService.setResumePlayback(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) Audio249594.this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(currentList);
                    }
                }

                // An explicit track from the launch intent takes precedence over the pending
                // play-from-start. Either plays only when the service is stopped, or paused on a
                // different list. Each is consumed once here, and refreshPlaylistView follows the
                // same rule, whichever of the two runs first with both a playlist and a service.
                boolean mayPlay = Audio249594.this.audioService.isStopped() || (Audio249594.this.audioService.isPaused()
                    && !Audio249594.this.playlist.isSamePlaylist(Audio249594.this.audioService.getPlaylist()));
                if (Audio249594.this.autoPlayTrack >= 0) {
                    if (mayPlay) {
                        Audio249594.this.playTrack(Audio249594.this.autoPlayTrack);
                    }
                    Audio249594.this.autoPlayTrack = -1;
                    Audio249594.this.autoPlayPending = false;
                } else if (Audio249594.this.autoPlayPending) {
                    if (mayPlay) {
                        Audio249594.this.playTrack(0);
                    }
                    Audio249594.this.autoPlayPending = false;
                }
            }
            // Icons are set again now that getShuffleMode and getRepeatMode can fall back to the
            // service.
            Audio249594.this.updateShuffleIcon(Audio249594.this.getShuffleMode());
            Audio249594.this.updateRepeatIcon(Audio249594.this.getRepeatMode());
        }

        // Only serviceBound is cleared; audioService keeps its last value and serviceStarting
        // stays as it was, so onStop's check still unbinds the connection.
        @Override
        public final void onServiceDisconnected(ComponentName className) {
            Audio249594.this.serviceBound = false;
        }
    };
    /**
     * On connect, selects "audio_cache.dat" in the cache service, then merges this activity's own
     * cache file into it, and only after both starts a CacheSyncTask that reads the selected
     * cache. onStop cancels that task.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            Audio249594.this.audioCacheService = (AudioCacheService) binder.serviceRef.get();
            Audio249594.this.cacheServiceBound = true;

            Audio249594.this.audioCacheService.selectFile("audio_cache.dat");
            Audio249594.this.audioCacheService.mergeCache("Audio249594_cache.dat");
            Audio249594.this.cacheTask = new CacheSyncTask();
            Audio249594.this.cacheTask.activity = Audio249594.this;
            Audio249594.this.cacheTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            Audio249594.this.cacheServiceBound = false;
            Audio249594.this.cacheHolder = null;
        }
    };
    /**
     * These flags decide which context-menu entries are added and whether their handlers act; the
     * share-action flag likewise decides whether the toolbar share item stays in the menu.
     */
    private boolean showRingtoneOption = true;
    private boolean showNotificationOption = true;
    private boolean showAlarmOption = true;
    private boolean showShareOption = true;
    private boolean showShareAction = true;
    /**
     * Each blink tick sets visibility from this flag and then flips it. Starting from false, the
     * first tick hides the time, the second shows it, and so on.
     */
    private boolean titleVisible = false;
    /**
     * Each tick flips the current-time view between visible and invisible; the Paused state starts
     * it and showCurrentTime stops it.
     */
    private BlinkController titleBlinker = new BlinkController(new Runnable() {
        public final void run() {
            if (Audio249594.this.currentTimeView != null) {
                Audio249594.this.currentTimeView.setVisibility(Audio249594.this.titleVisible ? View.VISIBLE : View.INVISIBLE);
                Audio249594.this.titleVisible = !Audio249594.this.titleVisible;
            }
        }
    });
    /**
     * Created with the no-argument constructor while the activity is constructed, so posts run on
     * that thread's looper; task callbacks use it to touch dialogs and views.
     */
    private final Handler handler = new Handler();
    /**
     * True when the resource arrays need expansion by the manager; saved in instance state and
     * checked in onStop before saving and in onRestart before reloading.
     */
    private boolean playlistExpandable;
    /**
     * Track index from the launch intent's "AutoPlayTrack" extra, or -1; it takes precedence over
     * autoPlayPending, and both are consumed at most once.
     */
    private int autoPlayTrack = -1;
    private boolean autoPlayPending;
    private boolean retainingConfig;
    /**
     * Remembers a refresh-indicator request made before the refresh menu item existed;
     * onCreateOptionsMenu starts the indicator when it sees this set.
     */
    private boolean progressActive;
    private MenuItem refreshMenuItem;
    private Playlist playlist;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; true when the playlist is
     * expandable.
     */
    private boolean refreshNeeded;
    /**
     * Kept so the scroll position can be read in saveListPosition and set in restoreListPosition.
     */
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;


    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audio249594_activity_title);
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
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return materialChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Request code 50 comes from the write-settings screen opened by
     * requestWriteSettingsPermission. Its result code is not used; canWriteSettings is checked
     * again, and when it now holds the stored request continues through handleSetSound, which may
     * still ask for storage permission.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            boolean canWrite = canWriteSettings();
            if (canWrite) {
                if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                    handleSetSound(pendingRequestCode, pendingTrackIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches the control buttons. Play installs the activity's list in the service and sends
     * the play action with the list's current index, or 0 without a list. Pause and stop send the
     * matching service actions. Prev and next go to the service while it plays this list;
     * otherwise they only move the activity list's cursor and redraw rows, which starts no
     * playback. Shuffle toggles SEQUENTIAL and SHUFFLE, and repeat cycles OFF, ONE_TRACK,
     * ALL_TRACKS, then OFF.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    playIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYER_TYPE", 0);
                    startService(playIntent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                boolean isPlayingService = isPlayingPlaylist();
                if (isPlayingService) {
                    Intent prevIntent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                    startService(prevIntent);
                } else if (playlist != null) {
                    // Without playback here, moving the cursor still changes which row the adapter
                    // marks, so the rows are redrawn.
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                boolean isPlayingService = isPlayingPlaylist();
                if (isPlayingService) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);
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
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                Playlist.RepeatMode savedRepeatMode = getRepeatMode();
                switch (savedRepeatMode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // Menu groups: 1 ringtone, 2 notification sound, 3 alarm sound, 4 share, 6 track info
    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int position) {
        // The item id of each entry is the track position, which onContextItemSelected reads back
        // with getItemId; the group id tells the action. The ringtone entry also needs
        // hasTelephony, so devices without a phone radio never offer it.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (showRingtoneOption && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (showNotificationOption) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (showAlarmOption) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (showShareOption) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Routes a context action by group id, with the track position taken from the item id. An item
     * id of -1 and unknown groups go to the superclass; every known group returns true even when
     * its guard made it do nothing.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int position = menuItem.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(menuItem);
        }
        AudioItem item;
        Intent svcIntent;
        int groupId = menuItem.getGroupId();
        switch (groupId) {
            // Stores the item and shows progress dialog 3; onPrepareDialog for that dialog starts
            // the metadata lookup.
            case 6:
                if (playlist != null) {
                    item = playlist.getItem(position);
                    if (item != null) {
                        pendingTrackItem = item;
                        showDialog(3);
                    }
                }
                break;
            case 1:
                if (showRingtoneOption) {
                    // Write-settings permission is checked before storage permission: without it
                    // the user is first sent to the system settings screen with the same request
                    // code and position.
                    if (this.canWriteSettings()) {
                        this.handleSetSound(1, position);
                    } else {
                        this.requestWriteSettingsPermission(1, position);
                    }
                }
                break;
            case 2:
                if (showNotificationOption) {
                    if (this.canWriteSettings()) {
                        this.handleSetSound(2, position);
                    } else {
                        this.requestWriteSettingsPermission(2, position);
                    }
                }
                break;
            case 3:
                if (showAlarmOption) {
                    if (this.canWriteSettings()) {
                        this.handleSetSound(3, position);
                    } else {
                        this.requestWriteSettingsPermission(3, position);
                    }
                }
                break;
            case 4:
                if (showShareOption) {
                    Intent shareIntent = null;
                    String shareText;
                    if (playlist != null) {
                        item = playlist.getItem(position);
                        if (item != null) {
                            // describeItem always wraps its text in the listening_to resource, so
                            // the empty-text fallback below uses the share name only if that
                            // resource formats to nothing.
                            shareText = describeItem(item);
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to,
                                    AudioTextUtils.getShareName(this, toolbarColor));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        this.startActivity(shareIntent);
                    }
                }
                break;
            // Download, then play: a PendingIntent to AudioService's PLAY action carries the track
            // index, playlist id, the manager's action prefix, the title, and a nested
            // PendingIntent that reloads this activity's playlist file. Two separate
            // RequestCodes.next() values keep the two PendingIntents from resolving to the same
            // one, since PendingIntents with the same request code and equal intents are shared.
            case 11:
                // Download, then play when ready
                if (playlist != null) {
                    item = playlist.getItem(position);
                    if (item != null && item.isRemote() && !item.type.isLiveStream()) {
                        int requestCode = RequestCodes.next();
                        Playlist currentList = playlist;
                        String title = item.title;
                        Intent playIntent = new Intent("com.example.disco.remix.mp3.terbaru.audio.action.PLAY",
                            null, this, AudioService.class);
                        playIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.TRACK_INDEX", position);
                        playIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYER_TYPE", 0);
                        if (currentList != null) {
                            playIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYLIST_ID",
                                currentList.id);
                        }
                        playIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYLIST_MANAGER_PREFIX",
                            Audio249594_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.TITLE", title);
                        }
                        Intent loadIntent = Audio249594_PlaylistManager.createLoadIntent(this, "Audio249594_playlist.json");
                        playIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYLIST_LOAD_INTENT",
                            PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent result = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (result != null) {
                            // With the cache service bound the download is requested directly;
                            // otherwise a DOWNLOAD intent starts the service with the same URI and
                            // autoplay PendingIntent as extras.
                            if (audioCacheService != null) {
                                audioCacheService.download(item.uri, false, true, result);
                            } else {
                                svcIntent = new Intent("com.example.disco.remix.mp3.terbaru.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                                svcIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.FROM_URI", item.uri);
                                svcIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.AUTOPLAY", true);
                                svcIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.AUTOPLAY_INTENT",
                                    result);
                                startService(svcIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG)
                                .show();
                        }
                    }
                }
                break;
            case 12:
                // Download without playing
                if (playlist != null) {
                    item = playlist.getItem(position);
                    // Only remote, non-live items can be downloaded; the unbound path sends
                    // AUTOPLAY false so the file is only fetched.
                    if (item != null && item.isRemote() && !item.type.isLiveStream()) {
                        if (audioCacheService == null) {
                            svcIntent = new Intent("com.example.disco.remix.mp3.terbaru.AudioCache.action.DOWNLOAD",
                                null, getApplicationContext(), AudioCacheService.class);
                            svcIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.FROM_URI", item.uri);
                            svcIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.AUTOPLAY", false);
                            startService(svcIntent);
                        } else {
                            audioCacheService.queueDownload(item.uri);
                        }
                    }
                }
                break;
            case 13:
                // Cancelling needs a bound cache service; with it unbound nothing is sent.
                if (playlist != null && audioCacheService != null) {
                    item = playlist.getItem(position);
                    if (item != null) {
                        audioCacheService.cancelDownload(item.uri);
                    }
                }
                break;
            case 14:
            case 15:
                playTrack(position);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            // Pauses only when the service plays this playlist and the chosen row is its current
            // track; start position and resume are reset first.
            case 16:
                // Pause
                if (audioService != null && playlist != null
                    && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.startPosition = 0;
                    audioService.setResumePlayback(false);
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
                break;
            case 17:
                // Stop
                if (audioService != null && playlist != null) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.startPosition = 0;
                        audioService.setResumePlayback(false);
                        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                }
                break;
            // For the playing track the service seeks to 0 and the cache's stored progress is
            // reset; for any other track only the stored progress is reset, which needs a bound
            // cache service. Rows are redrawn whenever something was reset.
            case 18:
                // Rewind to the start
                if (audioService != null && playlist != null) {
                    boolean refresh = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.startPosition = 0;
                        audioService.setResumePlayback(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setItemProgress(playlist.getItemUri(position), 0);
                        }
                        refresh = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setItemProgress(playlist.getItemUri(position), 0);
                        refresh = true;
                    }
                    if (refresh) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the item's cached file directly when the cache service is bound, otherwise
            // through a DELETE intent to that service.
            case 19:
                // Delete from the cache
                if (playlist != null) {
                    item = playlist.getItem(position);
                    if (item != null) {
                        if (audioCacheService == null) {
                            svcIntent = new Intent("com.example.disco.remix.mp3.terbaru.AudioCache.action.DELETE",
                                null, getApplicationContext(), AudioCacheService.class);
                            svcIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.FROM_URI", item.uri);
                            startService(svcIntent);
                        } else {
                            audioCacheService.deleteCache(item.uri);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(menuItem);
        }
        return true;
    }

    /**
     * Set-up runs in this order: inflate the music controls, wire the buttons, set up the list,
     * restore saved state, read the launch intent, obtain a playlist either directly or through
     * the manager, then load the ad, record the display rotation and apply the color theme.
     * Binding and receivers wait for onStart, so manager results and service state reach this
     * screen only after that.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audio249594_activity_title);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated layout keeps its own root id rather than taking one from the
            // stub.
            stub.setInflatedId(View.NO_ID);
            View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            }
        }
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
        ImageButton indicator = (ImageButton) findViewById(R.id.prev);
        if (indicator != null) {
            indicator.setOnClickListener(this);
        }
        indicator = (ImageButton) findViewById(R.id.next);
        if (indicator != null) {
            indicator.setOnClickListener(this);
        }
        indicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            indicator.setOnClickListener(this);
        }
        indicator = (ImageButton) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            indicator.setOnClickListener(this);
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (toolbarColor == -1) {
            toolbarColor = AudioTextUtils.getAccentColor(this);
        }

        boolean showingInfo = false;
        if (savedInstanceState != null) {
            // showingInfo also turns true when a lookup was pending, and in that case the saved
            // playlist is loaded with a maximum age of 0 instead of a day.
            showingInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = showingInfo;
            // The key "LastBad7Html" must match the one written in onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                showingInfo = true;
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
                setTrackTitle(statusText);
            }
            progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        boolean fromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // Don't autoplay if we are restoring activity state
        autoPlayPending = (savedInstanceState == null && !fromNotification);
        // While the manager is not busy, an expandable list is loaded from its saved file and
        // others are built from resources right away. While it is busy, a fresh start works out
        // whether refresh is needed and shows progress if an expansion is under way; the finished
        // result arrives through PlaylistManagerReceiver after onStart registers it.
        if (!Audio249594_PlaylistManager.isLoadingOrExpanding(this)) {
            // Check to see if playlist needs expanding
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio249594_track_types, R.array.Audio249594_track_files);

            if (playlistExpandable) {
                // Load the saved playlist; it is reloaded when older than a day unless track info is showing
                refreshNeeded = true;
                loadPlaylist(!showingTrackInfo && !showingInfo ? 86400000L : 0L);
            } else {
                // Does not need expanding, so can just go with what we have
                Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
                // The same id is used by expandPlaylist and as the asset-folder fallback in
                // onPrepareDialog, so it must stay identical in all three.
                playlistBuilder.id = "Audio249594/playlist_6";
                Playlist.PlaylistBuilder trackBuilder = playlistBuilder.fromResources(this,
                        R.array.Audio249594_track_files, R.array.Audio249594_track_titles,
                        R.array.Audio249594_track_descriptions,
                        R.array.Audio249594_track_types);
                trackBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                trackBuilder.shuffleMode = getShuffleMode();
                trackBuilder.repeatMode = getRepeatMode();
                trackBuilder.ownerClassName = getClass().getName();

                playlist = trackBuilder.build();
                // The service is not bound yet at this point, so any autoplay waits for
                // onServiceConnected.
                refreshPlaylistView();
            }
        } else {
            // Restoring, was it expanding?
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio249594_track_types, R.array.Audio249594_track_files);
                refreshNeeded = playlistExpandable;
            }
            if (Audio249594_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentView = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.loadAd(this, contentView);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
        applyColorTheme(-1);
    }

    private void setTotalTime(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Sets the playlist cursor first so the service receives the list already at the chosen index,
     * then sends the play action with that index. Nothing is started when the adapter has no item
     * at the index or the service is not connected. titleView is set to null so setTrackTitle
     * looks the view up again; an unbound activity binds with the play intent, and a bound one
     * refreshes its controls at once.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(index) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setResumePlayback(false);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.TRACK_INDEX", index);
            startService(playIntent);

            titleView = null;
            if (!serviceBound) {
                serviceStarting = true;
                bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    private void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Lower-cases "Audio" and appends "_event", giving "audio_event".
     */
    static private String getEventName() {
        return ("Audio").toLowerCase() + "_event";
    }

    /**
     * Maps the three RingtoneManager types to display names and throws IllegalArgumentException
     * for any other value.
     */
    private String getSoundTypeName(int type) {
        int stringId;
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                stringId = R.string.alarm_sound;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                stringId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_RINGTONE:
                stringId = R.string.ringtone;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(stringId);
    }

    /**
     * statusText is updated even when the title view cannot be found, so the text still reaches
     * onSaveInstanceState and the no-track comparisons.
     */
    private void setTrackTitle(String newTitle) {
        statusText = newTitle;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(newTitle);
        }
    }

    /**
     * Before starting the expansion, registers with the manager an empty list that has the fixed
     * id, the current modes and this class as owner, so the manager fills that list. The resource
     * ids of files, titles, descriptions and types are passed along with the save file name and a
     * save-after flag, and the refresh indicator starts until EXPANDED or an ERROR arrives.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent(
            "com.velvalio.disco.remix.mp3.terbaru.Audio249594.PlaylistManager.action.EXPAND", null,
            getApplicationContext(), Audio249594_PlaylistManager.class);
        Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
        playlistBuilder.id = "Audio249594/playlist_6";
        playlistBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
        playlistBuilder.shuffleMode = getShuffleMode();
        playlistBuilder.repeatMode = getRepeatMode();
        playlistBuilder.ownerClassName = getClass().getName();
        Playlist currentList = playlistBuilder.build();
        Audio249594_PlaylistManager.setCurrentPlaylist(currentList);
        expandIntent.putExtra("com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.FILES_RES_ID",
            R.array.Audio249594_track_files);
        expandIntent.putExtra("com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.TITLES_RES_ID",
            R.array.Audio249594_track_titles);
        expandIntent.putExtra("com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            R.array.Audio249594_track_descriptions);
        expandIntent.putExtra("com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            R.array.Audio249594_track_types);
        expandIntent.putExtra("com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.FILENAME",
            "Audio249594_playlist.json");
        expandIntent.putExtra("com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
            true);
        startService(expandIntent);
        startRefreshProgress();
    }

    /**
     * The adapter is created on the first call; later calls only swap its playlist. Autoplay fires
     * only while the service is stopped or is paused on a different list, and the autoplay flags
     * are cleared even when nothing is played.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            // The activity serves as the adapter's context and as both its click and context
            // listener, and each row uses this activity's own layout.
            recyclerView.setAdapter(new PlaylistAdapter(this,
                                                        this, this, playlist, R.layout.audio_list_row_audio249594));
        } else {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(playlist);
            }
        }
        // Runs after the adapter is set so the saved scroll position applies to the current rows.
        restoreListPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playingThisPlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
                autoPlayPending = false;
            } else if (autoPlayPending) {
                boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playingThisPlaylist)) {
                    playTrack(0);
                }
                autoPlayPending = false;
            }
        }
    }

    /**
     * Named preferences hold the shuffle and repeat modes, while the per-activity getPreferences
     * file holds the list position and player state; the two are separate stores.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.velvalio.disco.remix.mp3.terbaru.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * The saved preference wins. Because getSavedRepeatMode reads with OFF as the default, it
     * returns null only when getPrefs returns null, and only then are the playlist and the service
     * consulted.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = getSavedRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else {
                if (audioService != null) {
                    mode = audioService.getRepeatMode();
                } else {
                    mode = Playlist.RepeatMode.OFF;
                }
            }
        }
        return mode;
    }

    /**
     * Same order as getRepeatMode: the saved mode, otherwise the playlist's mode, otherwise the
     * service's mode, otherwise SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else {
                if (audioService != null) {
                    shuffleMode = audioService.getShuffleMode();
                } else {
                    shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                }
            }
        }
        return shuffleMode;
    }

    private Playlist.RepeatMode getSavedRepeatMode() {
        Playlist.RepeatMode savedRepeatMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String saved = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            // valueOf throws IllegalArgumentException if the stored string is not the name of a
            // RepeatMode constant.
            savedRepeatMode = Playlist.RepeatMode.valueOf(saved);
        }
        return savedRepeatMode;
    }

    private Playlist.ShuffleMode getSavedShuffleMode() {
        Playlist.ShuffleMode savedShuffleMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String saved = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            savedShuffleMode = Playlist.ShuffleMode.valueOf(saved);
        }
        return savedShuffleMode;
    }

    /**
     * Scrolls to the index saved under "listIndex", or 0 when none is stored.
     */
    private void restoreListPosition() {
        int listIndex = 0;
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveListPosition() {
        if (layoutManager != null) {
            // The first fully visible row is saved; NO_POSITION, as with an empty or unlaid list,
            // is stored as 0. The playlist's playback state name and current index are saved
            // alongside.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * True only when the service is connected, the activity has a list, and the service's list is
     * the same playlist; the receivers, buttons and seek bar all gate on it.
     */
    private boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Settings.System.canWrite exists from API 23; on earlier versions the write-settings
     * permission is treated as held.
     */
    private boolean canWriteSettings() {
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasPermission = Settings.System.canWrite(this);
        }
        return hasPermission;
    }

    /**
     * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE, a device
     * without a phone radio, reports false.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Only MEDIA_MOUNTED counts; a read-only mount is treated as unavailable.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * With the refresh item present its action view is expanded at once; without it progressActive
     * records the request for onCreateOptionsMenu.
     */
    private void startRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressActive = false;
        } else {
            // Start once the refresh item exists
            progressActive = true;
        }
    }

    private void stopRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressActive = false;
    }

    /**
     * Looks up the seek bar again and syncs all controls with the service. While the service plays
     * this list, the seek bar is enabled with the duration as its maximum, position and total time
     * are shown with -1 as "0:00", and progressUpdater is scheduled a second later if audio is
     * playing. Otherwise the controls are reset and the title shows no-track. A new seek listener
     * replaces the old one on each call.
     */
    private void refreshPlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            boolean playingPlaylist = false;
            if (audioService != null) {
                playingPlaylist = isPlayingPlaylist();
            }
            if (playingPlaylist) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is taken from the service only when no title has been set, or it
                    // shows the no-track text, or the view has not been found yet, so a title set
                    // by a broadcast is not overwritten.
                    if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    String text = null;
                    if (position != -1) {
                        seekBar.setProgress(position);
                        text = TimeFormat.format(position);
                    } else {
                        seekBar.setProgress(0);
                        text = "0:00";
                    }
                    setCurrentTime(text);
                    position = audioService.getDuration();
                    text = null;
                    if (position != -1) {
                        text = TimeFormat.format(position);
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
                        // Only drags by the user seek, and only while the service plays this list;
                        // the time label follows the drag either way.
                        if (fromUser && Audio249594.this.audioService != null) {
                            boolean playingPlaylist = Audio249594.this.isPlayingPlaylist();
                            if (playingPlaylist) {
                                Audio249594.this.audioService.seekTo(progress);
                            }
                            Audio249594.this.setCurrentTime(TimeFormat.format(progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                showCurrentTime();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The manager reads the list from its static current playlist, so that is set before the SAVE
     * action starts; the file name matches the one used for load and expand.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent(
            "com.velvalio.disco.remix.mp3.terbaru.Audio249594.PlaylistManager.action.SAVE", null, this,
            Audio249594_PlaylistManager.class);
        saveIntent.putExtra("com.velvalio.disco.remix.mp3.terbaru.PlaylistManager.extra.FILENAME",
            "Audio249594_playlist.json");
        Audio249594_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Stops the blink and forces the time visible, since the blink may have stopped on a tick that
     * left it invisible.
     */
    private void showCurrentTime() {
        if (titleBlinker != null && currentTimeView != null) {
            titleBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates the seek bar and current time, then reschedules itself every 1000 ms for as long as
     * the service reports it is playing; the first call without playback ends the chain.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            if (audioService != null && seekBar != null) {
                int position = audioService.getPosition();
                if (position != -1) {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormat.format(position));
                } else {
                    seekBar.setProgress(position);
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(this, 1000);
                }
            }
        }
    };

    @Override
    public void onTrackClick(int index) {
        // Negative positions, such as a row without an adapter position, are ignored.
        if (index < 0) {
            return;
        }
        playTrack(index);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Dialog 2 is the track-info dialog; its inflated view is kept in trackInfoView so
     * onPrepareDialog and onSaveInstanceState can reach it, and both OK and cancel clear
     * showingTrackInfo. Dialog 3 is an indeterminate progress dialog whose cancel stops the
     * running lookup and removes the dialog, so the next showDialog(3) builds it again and
     * onPrepareDialog starts a new lookup.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            Audio249594.this.showingTrackInfo = false;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public final void onCancel(DialogInterface dialog) {
                            Audio249594.this.showingTrackInfo = false;
                        }
                    })
                    .create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public final void onCancel(DialogInterface dialog) {
                        if (Audio249594.this.trackInfoTask != null) {
                            Audio249594.this.trackInfoTask.cancel(true);
                            Audio249594.this.trackInfoTask = null;
                            Audio249594.this.pendingTrackItem = null;
                            Audio249594.this.removeDialog(3);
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
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share item is forced into the toolbar with a share icon, or removed when the share
        // action is turned off.
        if (showShareAction) {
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
        // The refresh item exists only while refreshNeeded; a progress request made before the
        // menu existed is replayed now that refreshMenuItem is set.
        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressActive) {
                startRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentView = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.loadAd(this, contentView);
    }

    /**
     * Cancels any running lookup and drops the service reference; unbinding was done in onStop.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Handles the options menu. Refresh saves the scroll position and expands the playlist again.
     * Share uses the activity list's current item when the service has no track, and otherwise the
     * service's now-playing text plus the current item's shareable URI, falling back to the share
     * name when both give nothing. Items that leave handled false go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent stopIntent;
        boolean handled = true;
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                handled = true;
                getEventName();
                getActivityTitleForAnalytics();
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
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
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            case R.id.share:
                String body = "";
                // With no connected service or no loaded track, the description comes from the
                // activity list's current item, and only when that index is not -1.
                if (audioService == null || !audioService.hasTrack()) {
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        body = describeItem(playlist.getCurrentItem());
                    }
                } else {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0
                        && !title.equals(getString(R.string.no_track))) {
                        body = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.hasShareableUri()) {
                        if (body.length() > 0) {
                            body = body + " ";
                        }
                        body = body + currentItem.uri;
                    }
                }
                if (body.length() == 0) {
                    body = getString(R.string.listening_to,
                        AudioTextUtils.getShareName(this, toolbarColor));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(shareIntent);
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved on every pause so restoreListPosition can bring the scroll position back after
        // recreation or a reload.
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * For dialog 3, starts the lookup suited to the pending item. A live stream is queried with
     * MetadataTask unless its URL matches lastBadHtml, in which case empty info is shown at once.
     * A packaged asset is read with AssetInfoTask, and anything else with StreamInfoTask. Without
     * a pending item the progress dialog is removed. Dialog 2 leaves the switch and has its views
     * filled below.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                break;
            case 3:
                AudioItem pendingItem = pendingTrackItem;
                if (pendingItem != null) {
                    final AudioItem item = pendingItem;
                    if (pendingItem.type.isLiveStream()) {
                        // Query the stream again only if this URL has not been seen as bad
                        String url = pendingItem.uri;
                        if (isNewBadHtml(url)) {
                            pendingTrackItem = pendingItem;
                            MetadataTask task = new MetadataTask(
                                new TrackInfoTask.Callback() {
                                    @Override
                                    public void onTrackInfo(TrackResult metadata) {
                                        showTrackInfo(item, metadata);
                                    }
                                }
                            );
                            trackInfoTask = task;
                            task.execute(new String[]{url});
                            return;
                        }
                        // Just show the info we already have
                        showTrackInfo(pendingItem, TrackResult.empty());
                        return;
                    }
                    // Get track metadata
                    pendingTrackItem = pendingItem;
                    // Clears the in-flight state, then on the main thread closes the progress
                    // dialog and stores the result, using the item's own title when the metadata
                    // has none. A null metadata leaves artist, album and year blank, so those
                    // sections are hidden.
                    TrackInfoListener callback = new TrackInfoListener() {
                        @Override
                        public void onTrackInfo(final TrackInfo metadata) {
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    public void run() {
                                        removeDialog(3);
                                        String title = metadata != null ? metadata.title : null;
                                        trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
                                        trackInfoArtist = metadata != null ? metadata.artist : "";
                                        trackInfoAlbum = metadata != null ? metadata.album : "";
                                        trackInfoYear = metadata != null ? metadata.year : "";
                                        trackInfoShoutcast = "";
                                        trackInfoDescription = item.description;
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(2);
                                    }
                                });
                            }
                        }
                    };
                    if (pendingItem.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        trackInfoTask = assetTask;
                        try {
                            String url = pendingItem.uri;
                            // After a recreate the playlist can still be loading; its folder is
                            // then the playlist id, as the builders give it.
                            String folder = playlist != null ? playlist.folder : "Audio249594/playlist_6";
                            // Example: folder "Audio249594/playlist_6" and URI "a.mp3" open
                            // "Audio249594/playlist_6/a.mp3"; a null or empty folder opens the URI
                            // as it stands.
                            String path = folder != null && !"".equals(folder) ? folder + "/" + url : url;
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    public void run() {
                                        showTrackInfo(item, TrackResult.empty());
                                    }
                                });
                            }
                            return;
                        }
                    }
                    StreamInfoTask streamTask = new StreamInfoTask(callback);
                    trackInfoTask = streamTask;
                    streamTask.execute(new String[]{pendingItem.uri});
                    return;
                }
                // Posted rather than run directly because this runs while the dialog is being
                // prepared for display.
                if (handler != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            removeDialog(3);
                        }
                    });
                }
                return;
            default:
                return;
        }
        // Each section shows its heading, divider and text when its value is non-empty and hides
        // all three otherwise; the title falls back to a no-title string. A missing view in the
        // layout skips only that view.
        View trackInfoView = this.trackInfoView;
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.title_text);
            String text;
            if (view != null) {
                TextView trackTitleView = (TextView) view;
                text = trackInfoTitle;
                if (text == null || text.length() <= 0) {
                    trackTitleView.setText(getString(R.string.track_has_no_title));
                } else {
                    trackTitleView.setText(text);
                }
            }

            View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
            View artistLineView = trackInfoView.findViewById(R.id.artist_line);
            TextView textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                if (artistHeadingView != null) {
                    artistHeadingView.setVisibility(View.VISIBLE);
                }
                if (artistLineView != null) {
                    artistLineView.setVisibility(View.VISIBLE);
                }
                if (textView != null) {
                    text = trackInfoArtist;
                    textView.setText(text);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                if (artistHeadingView != null) {
                    artistHeadingView.setVisibility(View.GONE);
                }
                if (artistLineView != null) {
                    artistLineView.setVisibility(View.GONE);
                }
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }

            artistHeadingView = trackInfoView.findViewById(R.id.album_heading);
            artistLineView = trackInfoView.findViewById(R.id.album_line);
            textView = (TextView) trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                if (artistHeadingView != null) {
                    artistHeadingView.setVisibility(View.VISIBLE);
                }
                if (artistLineView != null) {
                    artistLineView.setVisibility(View.VISIBLE);
                }
                if (textView != null) {
                    textView.setText(trackInfoAlbum);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                if (artistHeadingView != null) {
                    artistHeadingView.setVisibility(View.GONE);
                }
                if (artistLineView != null) {
                    artistLineView.setVisibility(View.GONE);
                }
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }

            artistHeadingView = trackInfoView.findViewById(R.id.year_heading);
            artistLineView = trackInfoView.findViewById(R.id.year_line);
            textView = (TextView) trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
                if (artistHeadingView != null) {
                    artistHeadingView.setVisibility(View.VISIBLE);
                }
                if (artistLineView != null) {
                    artistLineView.setVisibility(View.VISIBLE);
                }
                if (textView != null) {
                    textView.setText(trackInfoYear);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                if (artistHeadingView != null) {
                    artistHeadingView.setVisibility(View.GONE);
                }
                if (artistLineView != null) {
                    artistLineView.setVisibility(View.GONE);
                }
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }

            artistHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
            artistLineView = trackInfoView.findViewById(R.id.shoutcast_line);
            textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                if (artistHeadingView != null) {
                    artistHeadingView.setVisibility(View.VISIBLE);
                }
                if (artistLineView != null) {
                    artistLineView.setVisibility(View.VISIBLE);
                }
                if (textView != null) {
                    textView.setText(trackInfoShoutcast);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                if (artistHeadingView != null) {
                    artistHeadingView.setVisibility(View.GONE);
                }
                if (artistLineView != null) {
                    artistLineView.setVisibility(View.GONE);
                }
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }

            artistHeadingView = trackInfoView.findViewById(R.id.description_heading);
            artistLineView = trackInfoView.findViewById(R.id.description_line);
            textView = (TextView) trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                if (artistHeadingView != null) {
                    artistHeadingView.setVisibility(View.VISIBLE);
                }
                if (artistLineView != null) {
                    artistLineView.setVisibility(View.VISIBLE);
                }
                if (textView != null) {
                    textView.setText(trackInfoDescription);
                    textView.setVisibility(View.VISIBLE);

                    // Restore the saved scroll position once the view has been laid out
                    final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        scrollView.post(new Runnable() {
                            public void run() {
                                scrollView.scrollTo(0, Audio249594.this.trackInfoScrollY);
                            }
                        });
                    }
                }
                // Returning here skips the hiding code below, which handles only an empty
                // description.
                return;
            }

            if (artistHeadingView != null) {
                artistHeadingView.setVisibility(View.GONE);
            }
            if (artistLineView != null) {
                artistLineView.setVisibility(View.GONE);
            }
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks the submenu entries that match the current modes; an unrecognised repeat mode leaves
     * the OFF entry checked.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                int menuItemId;
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    menuItemId = R.id.shuffle_mode_off;
                } else {
                    menuItemId = R.id.shuffle_mode_on;
                }
                menuItem = subMenu.findItem(menuItemId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode mode = getRepeatMode();
                int menuItemId = R.id.repeat_mode_off;
                switch (mode) {
                    case OFF:
                        menuItemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        menuItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        menuItemId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                menuItem = subMenu.findItem(menuItemId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1 to 3 come from handleSetSound and match RingtoneManager ringtone,
     * notification and alarm; on a grant the stored track index is used. Denials and unknown codes
     * change nothing, and the pending request is cleared in every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Coming back to an expandable list, the ad is refreshed and the manager's last recorded
     * status decides the next step: EXPANDED expands again and SAVED reloads the file with a
     * one-day maximum age; other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdHelper.refresh();
            PlaylistStatus status = Audio249594_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * -1 means no swatch color was found, so the controls' background is left alone; the theme is
     * always applied again with the toolbar text color.
     */
    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int toolbarTextColor) {
        if (toolbarColor != -1) {
            swatchColor = toolbarColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(swatchColor);
            }
        }
        applyColorTheme(toolbarTextColor);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // retainingConfig is set here and cleared in onPause.
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Keys mirror those read in onCreate. The info dialog's scroll offset is read from the live
     * view only while it is showing; otherwise the last stored value is saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressActive);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the playback service once per start cycle, with serviceStarting keeping a second bind
     * from being requested while one is pending, binds the cache service, and registers the three
     * receivers through LocalBroadcastManager. Because of that, only broadcasts sent through
     * LocalBroadcastManager within this process reach them. The closing refreshPlaybackUi shows
     * the no-track state until the service connection arrives.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceStarting) {
            serviceStarting = true;
            Intent startIntent = new Intent("com.example.disco.remix.mp3.terbaru.audio.action.START", null, this,
                AudioService.class);
            startIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYER_TYPE", 0);
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            bindService(new Intent("com.example.disco.remix.mp3.terbaru.AudioCache.action.START", null, this,
                AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.example.disco.remix.mp3.terbaru.broadcast.STATE_CHANGED");
            filter.addAction("com.example.disco.remix.mp3.terbaru.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.example.disco.remix.mp3.terbaru.broadcast.POSITION_CHANGED");
            filter.addAction("com.example.disco.remix.mp3.terbaru.broadcast.TRACK_CHANGED");
            filter.addAction("com.example.disco.remix.mp3.terbaru.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                "com.example.disco.remix.mp3.terbaru.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.example.disco.remix.mp3.terbaru.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                "com.velvalio.disco.remix.mp3.terbaru.Audio249594.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.velvalio.disco.remix.mp3.terbaru.Audio249594.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.velvalio.disco.remix.mp3.terbaru.Audio249594.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.velvalio.disco.remix.mp3.terbaru.Audio249594.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.velvalio.disco.remix.mp3.terbaru.Audio249594.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        refreshPlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The list is saved only when nothing is already being saved or expanded, so this does not
        // race the manager's own save.
        if (playlistExpandable && !Audio249594_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // cancel(true) makes isCancelled true, which stops the sync task's loops between items and
        // keeps onPostExecute from refreshing rows.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // Unbinds a pending or completed connection; both flags are reset so the next onStart
        // binds again.
        if (serviceBound || serviceStarting) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceStarting = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }

        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Cached view references are cleared so they are looked up again after restart.
        titleView = null;
        seekBar = null;

        stopRefreshProgress();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Runs on a background thread, reading the activity's playlist and services through activity
     * and bringing every cached playlist item into line with playback. It returns whether any
     * entry changed. activity must be set before execute, as cacheConnection does.
     */
    final class CacheSyncTask extends AsyncTask {
        Audio249594 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean changed = false;
            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean wifiConnected = NetworkUtils.isWifiConnected();
                boolean buildDownloadQueue = NetworkUtils.isAvailable();
                // With the playback service connected, flags, queued downloads and playing states
                // are all brought into line; without it only the downloaded flags are checked, in
                // the branch below.
                if (activity.audioService != null) {
                    boolean isInPlaylist
                        = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // When the service plays another list, AudioItem.empty() serves as the current
                    // item, so no item here matches it.
                    AudioItem currentItem
                        = isInPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int numItems
                        = activity.playlist.size();
                    for (int index = 0; index < numItems && !this.isCancelled(); index++) {
                        AudioItem item
                            = activity.playlist.getItem(index);
                        if (item != null) {
                            String url
                                = item.uri;
                            boolean isCurrentItem
                                = item.matches(currentItem);
                            if (activity.audioCacheService.isInCache(url)) {
                                CacheItem cacheItem
                                    = activity.audioCacheService.getItem(url);
                                // A flagged entry stays flagged only while Wi-Fi is connected and
                                // its file exists; an unflagged DOWNLOADED entry gets flagged
                                // under those same conditions and is otherwise set back to NONE.
                                if (cacheItem.flagged) {
                                    // Unflag items whose file is no longer usable
                                    if (!(wifiConnected && activity.isCachedFileAvailable(cacheItem.fileName))) {
                                        activity.audioCacheService.setItemFlag(url, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (wifiConnected && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.audioCacheService.setItemFlag(url, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState state
                                    = cacheItem.state;
                                // With a network available, QUEUED entries are queued again, but
                                // only remote, non-live items.
                                if (buildDownloadQueue && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isRemote() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.queueDownload(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING
                                    || state == CacheItem.CacheState.STREAMING)
                                    && (!isInPlaylist || !isCurrentItem)) {
                                    // Playing state left over on an item that is no longer current
                                    activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // If currently playing this item, update status
                            if (isInPlaylist && isCurrentItem) {
                                CacheItem.CacheState status;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        status = CacheItem.CacheState.STREAMING;
                                    } else {
                                        status = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    status = CacheItem.CacheState.PAUSED;
                                }
                                activity.audioCacheService.setItemStatus(url, status);
                                changed = true;
                            }
                        }
                    }
                } else {
                    int numItems
                        = activity.playlist.size();
                    for (int index = 0; index < numItems && !this.isCancelled(); index++) {
                        AudioItem item
                            = activity.playlist.getItem(index);
                        if (item != null) {
                            String url
                                = item.uri;
                            if (activity.audioCacheService.isInCache(url)) {
                                CacheItem cacheItem
                                    = activity.audioCacheService.getItem(url);
                                // Flags are handled as above; changed is set for every cached
                                // entry that was not skipped by a continue.
                                if (cacheItem.flagged) {
                                    if (wifiConnected && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setItemFlag(url, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (wifiConnected && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.audioCacheService.setItemFlag(url, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            return changed;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // doInBackground always returns a boxed boolean, so the unboxing in the condition has
            // a value; rows are redrawn only after an uncancelled run that changed something.
            Boolean changed
                = (Boolean) result;
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter
                    = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }

    }

}
