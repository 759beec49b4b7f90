/*
 * Shows one playlist of audio tracks in a RecyclerView, with transport controls that drive a bound
 * audio service and a bound cache service. The playlist is either built at once from resource
 * arrays or loaded and expanded by the playlist manager service, which reports back through local
 * broadcasts that PlaylistManagerReceiver handles. AudioServiceReceiver mirrors playback state,
 * position and now-playing text into the controls. After the cache service connects, CacheSyncTask
 * reconciles each item's cache flags and states. onStart binds both services and registers the
 * receivers, and onStop undoes all of it, so broadcasts and service calls are only handled between
 * those two callbacks. Ringtone, notification and alarm requests pass through a
 * settings-permission step and a storage-permission step that share pendingRequestType and
 * pendingItemIndex.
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
 * This activity shows a list of audio tracks that can be played by the device.
 */
public class Audio249600 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.OnTrackContextListener
	{
	/*
	 * Static members
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	/**
	 * Dialog ids for the managed-dialog calls. showDialog with the progress id makes
	 * onPrepareDialog start the metadata fetch, and the fetch's result opens the info dialog by
	 * its id.
	 */
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	
	private static boolean initialized = true;
	/**
	 * Used to detect whether the parent activity actually exists.
	 */
	private static AndromoActivity.ParentChecker parentReachabilityChecker = new AndromoActivity.ParentChecker();

	/**
	 * Handles interaction with the audio service broadcaster.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
		{
		/*
		 * Handle the broadcasts we're interested in.
		 * 
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent)
			{
			
			String action = intent.getAction();
			
			// Every broadcast is dropped unless the service is playing this activity's playlist by
			// isSamePlaylist. With no bound service or no playlist nothing is updated, so another
			// playlist's playback never changes these controls.
			if (!isPlayingCurrentPlaylist()) return;
			
			if ("com.example.disco.remix.mp3.terbaru.broadcast.STATE_CHANGED".equals(action))
				{
				// The extra holds a PlaybackState constant name. Enum.valueOf throws
				// IllegalArgumentException for an unknown name and NullPointerException when the
				// extra is missing.
				String newState = intent.getStringExtra("com.example.disco.remix.mp3.terbaru.extra.STATE");
				
				intent.getIntExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYER_TYPE", 0);
				
				switch (AudioService.PlaybackState.valueOf(newState))
					{
					// Preparing resets the slider and clock to zero and shows the pause button
					// before any position arrives, so the controls don't show the previous track's
					// time.
					case Preparing:
						if (audioService != null) setTrackTitle(audioService.getNowPlayingText());
						updatePlayPauseButtons(true);
						showTimeDisplay();
						if (seekBar != null) seekBar.setProgress(0);
						setCurrentTime("0:00");
						break;
					case Stopped:
						// onStop sets seekBar to null, so a Stopped broadcast that arrives after a
						// restart looks the slider up again before resetting it.
						if (seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
						if (seekBar != null) seekBar.setProgress(0);
						setCurrentTime("0:00");
						updatePlayPauseButtons(false);
						showTimeDisplay();
						// The title is cleared only when it shows something other than the
						// no-track text, so the no-track placeholder stays once it is shown.
						if (statusText != null && !statusText.equals(getString(R.string.no_track)))
							{
							setTrackTitle("");
							}
						break;
					case Playing:
						updateNowPlaying();
						updatePlayPauseButtons(true);
						showTimeDisplay();
						break;
					case Paused:
						updatePlayPauseButtons(false);
						// The blinking current time marks a pause. Every other state goes through
						// showTimeDisplay, which stops the blinking and leaves the time visible.
						if (blinkHelper != null) blinkHelper.start();
						break;
					default:
						break;
					}
				
				// Rows show per-track playback state, so the whole list is redrawn after every
				// state change. listView is set in onCreate and is assumed to be non-null here.
				RecyclerView.Adapter adapter = listView.getAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
				return;
				}
			else if ("com.example.disco.remix.mp3.terbaru.broadcast.POSITION_CHANGED".equals(action))
				{
				if (seekBar != null)
					{
					// The position uses the same units as the slider's maximum, which
					// updateNowPlaying sets from the service's duration, so it can go straight
					// into setProgress.
					int position = intent.getIntExtra("com.example.disco.remix.mp3.terbaru.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setCurrentTime(TimeFormat.format(position));
					}
				return;
				}
			else if ("com.example.disco.remix.mp3.terbaru.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
				{
				String text = intent.getStringExtra("com.example.disco.remix.mp3.terbaru.extra.NOW_PLAYING_TEXT");
				// An empty or missing text becomes the no-track string. A real text is replaced by
				// "" when the service is stopped and the title shows something other than
				// no-track, which matches the clearing done for Stopped.
				if (text == null || text.length() == 0)
					{
					text = getString(R.string.no_track);
					}
				else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track)))
					{
					text = "";
					}
				setTrackTitle(text);
				}
			else if ("com.example.disco.remix.mp3.terbaru.broadcast.TRACK_CHANGED".equals(action))
				{
				}
			else if ("com.example.disco.remix.mp3.terbaru.broadcast.ERROR".equals(action))
				{
				String message = intent.getStringExtra("com.example.disco.remix.mp3.terbaru.extra.ERROR_MESSAGE");
				// The error message replaces the track title. A broadcast without a message leaves
				// the title unchanged.
				if (message != null) setTrackTitle(message);
				}
			}	// onReceive method
		}	// inner class 

	/**
	 * Reconciles the cache state of the playlist's items with the files and the player.
	 */
	final class CacheSyncTask extends AsyncTask<Void, Void, Boolean>
		{
		/**
		 * The owning activity. The cache service's connect callback sets it before execute, and
		 * doInBackground reads its playlist and both services from the worker thread.
		 */
		Audio249600 activity = null;
		
		@Override
		protected Boolean doInBackground(Void... params)
			{
			// Set whenever any cache entry is changed, so onPostExecute redraws the list only when
			// the run altered something.
			boolean updated = false;
			if (activity.playlist == null || activity.cacheService == null)
				{
				if (activity.playlist == null || activity.cacheService == null) return false;
				}
			
			// Connectivity is read once per run, so every item is judged against the same snapshot
			// of Wi-Fi and network state.
			boolean wifiConnected = NetworkUtils.isWifiConnected();
			boolean online = NetworkUtils.isAvailable();
			
			if (activity.audioService != null)
				{
				// When the service is playing a different playlist, currentItem is the empty item.
				// No item then matches, and any entry still marked PLAYING or STREAMING is moved
				// to STOPPED below.
				boolean isCurrent = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
				AudioItem currentItem = (isCurrent ? activity.audioService.getCurrentItem() 
						: AudioItem.empty());
				
				int size = activity.playlist.size();
				// The loop checks isCancelled on each item, so the cancel issued in onStop ends
				// the run before the next item.
				for (int i=0; i<size && !isCancelled(); ++i)
					{
					AudioItem item = activity.playlist.getItem(i);
					if (item == null) continue;
					
					// Update playback state
					String trackUri = item.uri;
					boolean match = item.matches(currentItem);
					// Flag and state reconciliation applies only to items that have a cache entry.
					// The playback-state writes after this block still run for the current item
					// when it has none.
					if (activity.cacheService.isInCache(trackUri))
						{
						CacheItem cacheItem = activity.cacheService.getItem(trackUri);
						
						// Reconcile flags and filesystem status
						if (cacheItem.flagged)
							{
							// A cached file counts as valid only while Wi-Fi is connected,
							// the entry has a non-empty file name and the file exists. Failing any
							// of these clears the cached flag.
							boolean isOk = false;
							if (wifiConnected && activity.cacheService != null 
									&& cacheItem.fileName != null && cacheItem.fileName.length() > 0
									&& new File(activity.cacheService.getFilePath(cacheItem.fileName)).exists())
								{
								isOk = true;
								}
							if (!isOk)
								{
								activity.cacheService.setItemFlag(trackUri, false);
								updated = true;
								}
							}
						else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
							{
							// A DOWNLOADED entry that isn't flagged yet gets flagged when its file
							// checks out; otherwise its state drops back to NONE. Either way
							// updated is set, so the row is redrawn.
							boolean isOk = false;
							if (wifiConnected && activity.cacheService != null 
									&& cacheItem.fileName != null && cacheItem.fileName.length() > 0
									&& new File(activity.cacheService.getFilePath(cacheItem.fileName)).exists())
								{
								isOk = true;
								}
							if (isOk)
								activity.cacheService.setItemFlag(trackUri, true);
							else
								activity.cacheService.setItemStatus(trackUri, CacheItem.CacheState.NONE);
							updated = true;
							}
						
						CacheItem.CacheState itemState = cacheItem.state; 
						// Queued downloads are released only while online, and only for downloadable
						// items that are not live streams. Offline they stay QUEUED for
						// a later run.
						if (online && itemState == CacheItem.CacheState.QUEUED)
							{
							if (item.isRemote() && !item.type.isLiveStream())
								{
								activity.cacheService.queueDownload(item.uri);
								}
							}
						else if ((itemState == CacheItem.CacheState.PLAYING || itemState == CacheItem.CacheState.STREAMING)
								&& (!isCurrent || !match))
							{
							// An entry still marked PLAYING or STREAMING for a track that isn't
							// the service's current one is set to STOPPED, for example after the
							// service has moved to another track.
							activity.cacheService.setItemStatus(trackUri, CacheItem.CacheState.STOPPED);
							updated = true;
							}
						}
					
					// Only the service's current track in this same playlist gets its live state
					// written. Every other item is done once its cache entry is reconciled.
					if (!isCurrent || !match) continue;
					// Playing from a stream gives STREAMING, playing a local file gives PLAYING,
					// and a pause gives PAUSED. A stopped service writes nothing here.
					if (activity.audioService.isPlaying())
						{
						if (activity.audioService.isStreaming())
							{
							activity.cacheService.setItemStatus(trackUri, CacheItem.CacheState.STREAMING);
							updated = true;
							}
						else
							{
							activity.cacheService.setItemStatus(trackUri, CacheItem.CacheState.PLAYING);
							updated = true;
							}
						}
					else if (activity.audioService.isPaused())
						{
						activity.cacheService.setItemStatus(trackUri, CacheItem.CacheState.PAUSED);
						updated = true;
						}
					}
				}
			else
				{
				// With no audio service bound there is no current track, so only the flag and file
				// checks run. Queued downloads are not released and no playback state is written.
				int size = activity.playlist.size();
				for (int i=0; i<size && !isCancelled(); ++i)
					{
					AudioItem item = activity.playlist.getItem(i);
					if (item == null) continue;
					
					// Update playback state
					String trackUri = item.uri;
					if (activity.cacheService.isInCache(trackUri))
						{
						CacheItem cacheItem = activity.cacheService.getItem(trackUri);
						
						// Reconcile flags and filesystem status
						if (cacheItem.flagged)
							{
							boolean isOk = false;
							if (wifiConnected && activity.cacheService != null 
									&& cacheItem.fileName != null && cacheItem.fileName.length() > 0
									&& new File(activity.cacheService.getFilePath(cacheItem.fileName)).exists())
								{
								isOk = true;
								}
							if (!isOk)
								{
								activity.cacheService.setItemFlag(trackUri, false);
								updated = true;
								}
							}
						else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
							{
							boolean isOk = false;
							if (wifiConnected && activity.cacheService != null 
									&& cacheItem.fileName != null && cacheItem.fileName.length() > 0
									&& new File(activity.cacheService.getFilePath(cacheItem.fileName)).exists())
								{
								isOk = true;
								}
							if (isOk)
								activity.cacheService.setItemFlag(trackUri, true);
							else
								activity.cacheService.setItemStatus(trackUri, CacheItem.CacheState.NONE);
							updated = true;
							}
						}
					}
				}
			
			return updated;
			}
		
		@Override
		protected void onPostExecute(Boolean updated)
			{
			// A cancelled task doesn't touch the activity. Otherwise the adapter is notified only
			// when the background pass reported a change and the list view still exists.
			if (isCancelled()) return;
			boolean updateList = updated.booleanValue();
			if (updateList && activity.listView != null)
				{
				RecyclerView.Adapter adapter = activity.listView.getAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
				}
			}

		@Override
		protected void onCancelled()
			{
			}
		}
	
	/**
	 * Handles interaction with the audio cache service broadcaster.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
		{
		@Override
		public void onReceive(Context context, Intent intent)
			{
			}
		}	// inner class
	

	// This receiver receives events that result from attempts to set or copy the ringtone.
	public class SetRingtoneReceiver extends BroadcastReceiver
		{
		@Override
		public void onReceive(Context context, Intent intent)
			{
			String action = intent.getAction();
			
			if ("com.example.disco.remix.mp3.terbaru.SetRingtoneService.RINGTONE_SET".equals(action))
				{
				}
			else if ("com.example.disco.remix.mp3.terbaru.SetRingtoneService.ERROR".equals(action))
				{
				}
			}
		}

	// This receiver is attached to the playlist manager and receives playlist-related messages.
	public class PlaylistManagerReceiver extends BroadcastReceiver
		{
		@Override
		public void onReceive(Context context, Intent intent)
			{
			String action = intent.getAction();
			
			if ("com.example.disco.remix.mp3.terbaru.Audio249600.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
				{
				// Decided before the playlist field is replaced, so the comparison uses the
				// playlist the activity had before this load. A service holding no playlist counts
				// as holding this one.
				boolean serviceHasPlaylist = (audioService != null);
				if (serviceHasPlaylist && audioService.getPlaylist() != null 
						&& !audioService.getPlaylist().isSamePlaylist(playlist))
					{
					// Only update the service's playlist afterwards if it already plays this playlist.
					serviceHasPlaylist = false;
					}
				// The modes are read before the playlist is swapped and then copied onto the
				// loaded playlist, so the mode the user chose survives the reload.
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				
				// The loaded playlist is handed over through a static field on the manager class,
				// not through the broadcast's extras.
				Playlist loadedPlaylist = Audio249600_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null)
					{
					playlist = loadedPlaylist;

					// Update the playlist with the current repeat and shuffle modes
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					
					// syncServicePlaylist moves the service's current track and playback state
					// onto the loaded playlist before the list is redrawn, so the highlighted row
					// matches what is playing.
					syncServicePlaylist(playlist);
					
					refreshList();
					updateShuffleIcon(getShuffleMode());
					updateRepeatIcon(getRepeatMode());
					// The loaded playlist is written back through the manager, which also makes it
					// the manager's current playlist again.
					savePlaylist();
					
					if (serviceHasPlaylist)
						{
						audioService.setPlaylist(playlist);
						audioService.startPosition = 0;
						}
					
					updateNowPlaying();
					// Re-applies the pause blink, because the reload goes through updateNowPlaying
					// and may leave the time display in its normal state.
					if (audioService != null && isPlayingCurrentPlaylist() 
							&& audioService.getState() == AudioService.PlaybackState.Paused)
						{
						if (blinkHelper != null) blinkHelper.start();
						}
					}
				}
			else if ("com.example.disco.remix.mp3.terbaru.Audio249600.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
				{
				// No saved playlist could be used, so it is rebuilt from the resource arrays by
				// expansion.
				expandPlaylist();
				}
			else if ("com.example.disco.remix.mp3.terbaru.Audio249600.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
				{
				// Handled like PLAYLIST_LOADED except that nothing is saved here, because the
				// expand request itself asks the manager to save after expanding.
				boolean serviceHasPlaylist = (audioService != null);
				if (serviceHasPlaylist && audioService.getPlaylist() != null 
						&& !audioService.getPlaylist().isSamePlaylist(playlist))
					{
					// Only update the service's playlist afterwards if it already plays this playlist.
					serviceHasPlaylist = false;
					}
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				
				Playlist loadedPlaylist = Audio249600_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null)
					{
					playlist = loadedPlaylist;

					// Update the playlist with the current repeat and shuffle modes
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					
					syncServicePlaylist(playlist);
					
					refreshList();
					updateShuffleIcon(getShuffleMode());
					updateRepeatIcon(getRepeatMode());
					
					if (serviceHasPlaylist)
						{
						audioService.setPlaylist(playlist);
						audioService.startPosition = 0;
						}
					
					}
				// The refresh animation stops even when the manager returned no playlist, so the
				// action view doesn't stay expanded.
				stopRefreshAnimation();
				}
			else if ("com.example.disco.remix.mp3.terbaru.Audio249600.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
				{
				}
			else if ("com.example.disco.remix.mp3.terbaru.Audio249600.PlaylistManager.broadcast.ERROR".equals(action))
				{
				String statusText = intent.getStringExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.STATUS");
				if (statusText != null)
					{
					// PlaylistStatus.valueOf throws for a name that isn't one of its constants.
					// Only an expansion error reacts, by stopping the refresh animation.
					PlaylistStatus status = PlaylistStatus.valueOf(statusText);
					switch (status)
						{
						case ERROR_EXPANDING:
							stopRefreshAnimation();
							break;
						default:
							break;
						}
					}
				}
			}
		}	// inner class
	
	
	/*
	 * Private members
	 */
	int themeColor = -1;
	/**
	 * The last text given to setTrackTitle. It is saved in instance state and compared against the
	 * no-track string to decide whether the service's now-playing text may overwrite the title.
	 */
	private String statusText;
	private int toolbarColor;
	protected RecyclerView listView;
	protected LinearLayoutManager layoutManager;
	
	/**
	 * Ringtone request in progress: type 1 ringtone, 2 notification sound, 3 alarm sound, and the
	 * playlist index of the item. The type also serves as the permission request code. Both are -1
	 * when nothing is pending.
	 */
	private int pendingRequestType = -1;
	private int pendingItemIndex = -1;
	
	private PlayerType preferenceMode = PlayerType.STREAM;
	private AudioService audioService;
	/**
	 * audioBound becomes true in the connect callback, while bindRequested becomes true as soon as
	 * bindService is called. Together they keep onStart from binding twice, and either one makes
	 * onStop unbind.
	 */
	private boolean audioBound = false;
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;
	/**
	 * needRefreshAction keeps the refresh menu item, and startProgressWhenReady remembers a
	 * refresh animation requested before the menu existed. Both are saved across recreation.
	 */
	private boolean needRefreshAction;
	private boolean startProgressWhenReady;
	/**
	 * True when the track resources must be expanded through the playlist manager. It decides
	 * whether onStop saves the playlist and whether onRestart reloads it.
	 */
	private boolean playlistExpandable;
	/**
	 * Set only on a fresh launch that didn't come from a notification. The first code path that
	 * has both a playlist and a service plays track 0 once and clears it.
	 */
	private boolean autoPlayOnLoad;
	private Playlist playlist;
	private Toast statusToast = null;
	private boolean bindRequested = false;
	
	/**
	 * Tints for the transport controls and for the shuffle and repeat indicators. They are
	 * replaced by applyToolbarColors once the toolbar theme or swatch colour is known.
	 */
	private int activeColor = 0xdfffffff;
	private int accentColor = 0xdfffffff;

	private ImageButton playButton;
	private ImageButton pauseButton;
	
	private TextView titleView;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private SeekBar seekBar;
	
	private AudioCacheService cacheService;
	private boolean cacheBound;
	private AudioCacheInterface pendingLoader;
	private CacheSyncTask cacheSyncTask;
	
	/**
	 * Track index from the launch intent's AutoPlayTrack extra, or -1. It takes priority over
	 * autoPlayOnLoad and is consumed the first time playback may start.
	 */
	private int autoPlayTrack = -1; 
	private View trackInfoView;
	/**
	 * Contents of the track info dialog. They are kept in fields and saved in instance state so a
	 * recreated activity can show the same dialog again.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * True while the info dialog is meant to be on screen. onPrepareDialog fills the dialog only
	 * when it is set, and onCreate treats it as a restore.
	 */
	boolean showingTrackInfo;
	/**
	 * The item whose info is being fetched, set while the progress dialog is up. It is saved as a
	 * Parcelable so a recreated activity restarts the fetch.
	 */
	AudioItem pendingItem;
	TrackInfoTask infoTask;
	/**
	 * URI of the last live stream whose metadata page couldn't be parsed. It is written from a
	 * task callback, and isNotLastBad uses it to skip fetching that stream again.
	 */
	volatile String lastBadHtml;

	private LocalBroadcastManager broadcastManager;
	private AudioServiceReceiver audioReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private boolean blinkVisible = false;
	private MenuItem refreshItem;
	private boolean retainingInstance;

	/**
	 * Created on the main thread with the activity, so runnables posted from task callbacks, such
	 * as dialog removals, run on the UI thread.
	 */
	private final Handler handler = new Handler();
	private int displayRotation = -1;
	
	/**
	 * The service connection for the audio service
	 */
	 private ServiceConnection audioServiceConnection = 
			new ServiceConnection()
				{
				/*
				 * This is called when we connect to the service. We'll get its service so we can 
				 * query the service directly.
				 * 
				 * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
				 */
				@Override
				public final void onServiceConnected(ComponentName className, IBinder service)
					{
					// The service instance comes from the binder's reference. The code after this
					// guards audioService against null instead of assuming the reference is still
					// set.
					ServiceBinder binder = (ServiceBinder)service;
					audioService = (AudioService)binder.serviceRef.get();
	    
					audioBound = true;
					
					// Update the UI if we need to, now that we're successfully connected
					updateNowPlaying();
					
					// If the player is paused and we're supposed to be playing the current playlist,
					// make the time display blink so the user knows we're paused
					if (audioService != null && isPlayingCurrentPlaylist() 
							&& audioService.getState() == AudioService.PlaybackState.Paused)
						{
						if (blinkHelper != null) blinkHelper.start();
						}
					
					// There are three cases. A service with no tracks gets this playlist. A
					// service already playing the same playlist lends its own instance, so current
					// index and state match. A service playing another playlist keeps it
					// untouched.
					if (playlist != null && audioService != null)
						{
						Playlist servicePlaylist = audioService.getPlaylist();
						if (servicePlaylist == null || servicePlaylist.size() == 0)
							{
							audioService.setPlaylist(playlist);
							audioService.startPosition = 0;
							audioService.setResumePlayback(false);
							}
						else if (playlist.isSamePlaylist(servicePlaylist))
							{
							playlist = servicePlaylist;
							audioService.startPosition = 0;
							audioService.setResumePlayback(false);
							
							PlaylistAdapter adapter = (PlaylistAdapter)listView.getAdapter();
							// The adapter is pointed at the service's instance so rows reflect the
							// service's live current index and state.
							if (adapter != null) adapter.setPlaylist(servicePlaylist);
							}
						
						// An explicit AutoPlayTrack wins over starting at track 0. As in refreshList,
						// either plays only when the service is stopped, or paused on another
						// playlist. Both flags are cleared so autoplay happens only once.
						boolean mayPlay = audioService.isStopped()
								|| (audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist()));
						// Example: launched with AutoPlayTrack 3 while the service is stopped,
						// track 3 plays and both flags clear. With the service paused on this same
						// playlist nothing plays, but the flags still clear.
						if (autoPlayTrack >= 0)
							{
							// Autoplay has priority over all
							if (mayPlay) playTrack(autoPlayTrack);
							autoPlayTrack = -1;
							autoPlayOnLoad = false;
							}
						else if (autoPlayOnLoad)
							{
							if (mayPlay) playTrack(0);
							autoPlayOnLoad = false;
							}
						}
					
					// The icons are refreshed here because, once a service is present,
					// getShuffleMode and getRepeatMode can fall back to the service's modes when
					// no preferences are available.
					updateShuffleIcon(getShuffleMode());
					updateRepeatIcon(getRepeatMode());
					}
	 
				/*
				 * This is called when we disconnect from the service.
				 * 
				 * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
				 */
				@Override
				public final void onServiceDisconnected(ComponentName className)
					{
					// Only the bound flag is cleared. audioService keeps its last reference until
					// onDestroy sets it to null.
					audioBound = false;
					}
				};
				
		/**
		 * The service connection for the cache service
		 */
		private ServiceConnection cacheServiceConnection = 
				new ServiceConnection()
					{
					/*
					 * This is called when we connect to the service. We'll get its service so we can 
					 * query the service directly.
					 * 
					 * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
					 */
					@Override
					public final void onServiceConnected(ComponentName className, IBinder service)
						{
						ServiceBinder binder = (ServiceBinder)service;
						cacheService = (AudioCacheService)binder.serviceRef.get();
		    
						cacheBound = true;
						// The cache file is selected and this activity's own cache file merged
						// before the sync task starts, so the task reconciles the merged entries.
						cacheService.selectFile("audio_cache.dat");
						cacheService.mergeCache("Audio249600_cache.dat");
						// A new task is started on every connection. onStop cancels it and drops
						// the reference.
						cacheSyncTask = new CacheSyncTask();
						cacheSyncTask.activity = Audio249600.this;
						cacheSyncTask.execute();
						}
		 
					/*
					 * This is called when we disconnect from the service.
					 * 
					 * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
					 */
					@Override
					public final void onServiceDisconnected(ComponentName className)
						{
						cacheBound = false;
						// The loader tied to the lost connection can't be used any more, so it is
						// dropped.
						pendingLoader = null;
						}
					};
	
	// Makes the current time blink while playback is paused.
	private BlinkController blinkHelper = new BlinkController(
			new Runnable()
				{
				@Override
				public final void run()
					{
					// Nothing happens until setCurrentTime has looked up the time view. Each run
					// flips the view between visible and invisible, so consecutive ticks make it
					// blink.
					if (currentTimeView != null)
						{
						if (blinkVisible)
							{
							currentTimeView.setVisibility(View.VISIBLE);
							}
						else
							{
							currentTimeView.setVisibility(View.INVISIBLE);
							}
						blinkVisible = !blinkVisible;
						}
					}
				});

	/*
	 * Event handlers
	 */

	// This runnable updates the playback slider and the current time.
	private Runnable progressRunnable = new Runnable()
		{
		@Override
		public void run()
			{
			// Polls the service for the position. Returning early without reposting ends the
			// update loop when there is no service or no slider, for example after onStop.
			if (audioService == null) return;
			if (seekBar == null) return;
			
			int position = audioService.getPosition();
			// A position of -1 means the service has none; the slider still gets -1 and the clock
			// shows 0:00.
			if (position != -1)
				{
				seekBar.setProgress(position);
				setCurrentTime(TimeFormat.format(position));
				}
			else
				{
				seekBar.setProgress(position);
				setCurrentTime("0:00");
				}
			
			// Reposts itself every 1000 ms only while playing, so the loop stops on its own after
			// a pause or stop, and updateNowPlaying starts it again.
			if (audioService.isPlaying())
				{
				seekBar.postDelayed(progressRunnable, 1000);
				}
			}	
		};
	
	/*
	 * Handle track selection by playing the track.
	 */
	@Override
	public final void onTrackClick(int position)
		{
		// A negative position, such as RecyclerView.NO_POSITION (-1) from a row that is being
		// removed, is ignored.
		if (position < 0) return;
		
		playTrack(position);
		getEventKey();
		getActivityTitleForAnalytics();
		}

	/*
	 * Populate the context menu for the list items.
	 */
	@Override
	public final void onCreateTrackContextMenu(ContextMenu menu, int position)
		{
		// The group id encodes the action (6 info, 1 ringtone, 2 notification sound, 3 alarm
		// sound, 4 share) and the item id carries the playlist position; onContextItemSelected
		// decodes both.
		if (playlist == null || !playlist.isValidIndex(position)) return;

		AudioItem item = playlist.getItem(position);
		if (item != null)
			{
			menu.setHeaderTitle(item.title);
			menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			}
		else menu.setHeaderTitle(R.string.audio_context_menu_title);
			
		// The ringtone entry is offered only on devices with a phone radio, matching the refusal
		// in setRingtone.
		if (ringtoneEnabled && hasTelephony())
			{
			menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			}
		if (notificationEnabled)
			{
			menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			}
		if (alarmEnabled)
			{
			menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			}
		if (shareEnabled)
			{
			menu.add(4, position, 0, R.string.audio_context_menu_share);
			}
		}

	/*
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view)
		{
		if (view == null) return;
		
		int id = view.getId(); 
    
		if (id == R.id.play)
			{
			// Play hands this activity's playlist to the service and starts playback at the
			// playlist's current index, or at 0 when there is no playlist.
			if (audioService != null) 
				{
				audioService.setPlaylist(playlist);
				audioService.startPosition = 0;
				
				// Start up the service
				Intent intent = new Intent(audioService.getPlayAction(), null, Audio249600.this, audioService.getClass());
				int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
				intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.TRACK_INDEX", trackIndex);
				intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYER_TYPE", 0);
				startService(intent);
				
				getEventKey();
				getActivityTitleForAnalytics();
				}
			}	// play
		else if (id == R.id.pause)
			{
			if (audioService != null) 
				{
				Intent intent = new Intent(audioService.getPauseAction(), null, Audio249600.this, audioService.getClass());
				startService(intent);
				}
			}	// pause
		else if (id == R.id.stop)
			{
			if (audioService != null) 
				{
				Intent intent = new Intent(audioService.getStopAction(), null, Audio249600.this, audioService.getClass());
				startService(intent);
				}
			}	// stop
		else if (id == R.id.prev)
			{
			// Skip to previous track
			if (isPlayingCurrentPlaylist())
				{
				Intent intent = new Intent(audioService.getPrevAction(), null, Audio249600.this, audioService.getClass());
				startService(intent);
				}
			else if (playlist != null)
				{
				playlist.previous();
				RecyclerView.Adapter adapter = listView.getAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
				}
			else
				{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		else if (id == R.id.next)
			{
			// Skip to next track
			if (isPlayingCurrentPlaylist())
				{
				Intent intent = new Intent(audioService.getNextAction(), null, Audio249600.this, audioService.getClass());
				startService(intent);
				}
			else if (playlist != null)
				{
				// The manual advance type is passed along with the step; how it treats repeat and
				// shuffle is up to Playlist.advance.
				playlist.advance(Playlist.AdvanceType.MANUAL);
				RecyclerView.Adapter adapter = listView.getAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
				}
			else
				{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		else if (id == R.id.indicator_shuffle)
			{
			// Toggles between the two shuffle modes, and setShuffleMode stores the choice and
			// shows the given toast.
			if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) 
				{
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
			else
				{
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, (getString(R.string.audio_shuffle_is_off)));
				}
			}
		else if (id == R.id.indicator_repeat)
			{
			Playlist.RepeatMode mode = getRepeatMode();
			
			// Each tap steps the repeat mode OFF to ONE_TRACK to ALL_TRACKS and back to OFF,
			// toasting the new mode.
			switch (mode)
				{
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
		}	// onClick
	
	@Override
	public boolean onContextItemSelected(MenuItem menuItem)
		{
		// The item id is the playlist position. An id of -1 belongs to a menu item not built for a
		// track, so the superclass handles it.
		int position = menuItem.getItemId();
		if (position == -1) return super.onContextItemSelected(menuItem);

		switch (menuItem.getGroupId())
			{
			default:
				return super.onContextItemSelected(menuItem);
			case 1:
				if (ringtoneEnabled)
					{
					// Setting a ringtone, notification or alarm sound needs the write-settings
					// grant first. Without it, the user is sent to the system settings screen, and
					// onActivityResult resumes with the storage permission step.
					if (canWriteSettings())
						{
						requestRingtoneWithPermission(1, position);
						}
					else
						{
						requestWriteSettingsAndSetRingtone(1, position);
						}
					}
				break;
			case 2:
				if (notificationEnabled)
					{
					if (canWriteSettings())
						{
						requestRingtoneWithPermission(2, position);
						}
					else
						{
						requestWriteSettingsAndSetRingtone(2, position);
						}
					}
				break;
			case 3:
				if (alarmEnabled)
					{
					if (canWriteSettings())
						{
						requestRingtoneWithPermission(3, position);
						}
					else
						{
						requestWriteSettingsAndSetRingtone(3, position);
						}
					}
				break;
			case 4:
				if (shareEnabled)
					{
					// Builds a plain-text SEND intent from the item's description. A missing
					// playlist or item shows a toast and starts nothing.
					Intent shareIntent = null;
					if (playlist != null)
						{
						AudioItem item = playlist.getItem(position);
						if (item != null)
							{
							String text = describeItem(item);
							if (text.length() == 0)
								{
								text = getString(R.string.listening_to, AudioTextUtils.getShareName(this, themeColor));
								}
							
							shareIntent = new Intent("android.intent.action.SEND");
							shareIntent.setType("text/plain");
							shareIntent.putExtra("android.intent.extra.TEXT", text);
							}
						else
							{
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
					else
						{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					if (shareIntent != null) startActivity(shareIntent);
					}
				break;
			case 6: 
				{
				if (playlist == null) break;
				
				AudioItem item = playlist.getItem(position);
				if (item == null) break;
				
				// pendingItem must be set before showDialog, because onPrepareDialog reads it to
				// choose and start the metadata fetch.
				pendingItem = item;
				showDialog(DIALOG_GETTING_TRACK_INFO);
				}	// View track info
				break;
			case 11: 
				{
				if (playlist == null) break;
				
				AudioItem item = playlist.getItem(position);
				// Streaming through the cache only applies to remote items that aren't live
				// streams; other items fall through without doing anything.
				if (item == null || !item.isRemote() || item.type.isLiveStream()) break;
				
				// Each PendingIntent gets its own request code from RequestCodes. With flags 0, a
				// PendingIntent equal to an existing one with the same code would reuse the older
				// one's extras.
				int id = RequestCodes.next();
				Playlist list = playlist;
				String title = item.title;
				Intent playIntent = new Intent("com.example.disco.remix.mp3.terbaru.audio.action.PLAY", null, this, AudioService.class);
				playIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.TRACK_INDEX", position);
				playIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYER_TYPE", 0);
				if (list != null)
					{
					playIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYLIST_ID", list.id);
					}
				playIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYLIST_MANAGER_PREFIX", Audio249600_PlaylistManager.getActionPrefix());
				if (title != null && !title.isEmpty())
					{
					playIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.TITLE", title);
					}
				Intent loadIntent = Audio249600_PlaylistManager.createLoadIntent(this, "Audio249600_playlist.json");
				// The playlist load request is wrapped in its own PendingIntent, under a fresh
				// request code, and sent inside the play intent.
				playIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
				PendingIntent operation = PendingIntent.getService(this, id, playIntent, 0);
				if (operation != null)
					{
					// With the cache service bound, the download is requested directly with the
					// play operation. Otherwise a DOWNLOAD intent starts the cache service and
					// carries the same operation as its autoplay intent.
					if (cacheService != null)
						{
						cacheService.download(item.uri, false, true, operation);
						}
					else
						{
						// The cache downloader service may need to be started, so create an intent
						// to queue an autoplay request with the cache service and, if that's successful,
						// to send a "play" intent to the audio service.
						Intent cacheIntent = new Intent("com.example.disco.remix.mp3.terbaru.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						cacheIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.FROM_URI", item.uri);
						cacheIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.AUTOPLAY", true);
						cacheIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.AUTOPLAY_INTENT", operation);
						startService(cacheIntent);
						}
					
					getEventKey();
					getActivityTitleForAnalytics();
					}
				else 
					{
					Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
					}
				}	// Streams a particular item.
				break;
			case 12: 
				{
				if (playlist == null) break;
				
				AudioItem item = playlist.getItem(position);
				if (item == null || !item.isRemote() || item.type.isLiveStream()) break;
				
				// A DOWNLOAD intent with AUTOPLAY false when the cache service isn't bound, or a
				// direct queue request when it is; either way nothing plays when it finishes.
				if (cacheService == null)
					{
					// The cache downloader service may need to be started, so create an intent
					// to request the cache with the cache service when it finishes starting.
					Intent cacheIntent = new Intent("com.example.disco.remix.mp3.terbaru.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					cacheIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.FROM_URI", item.uri);
					cacheIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.AUTOPLAY", false);
					startService(cacheIntent);
					}
				else
					{
					cacheService.queueDownload(item.uri);
					}
				}	// Queue item for cache
				break;
			case 13: 
				{
				if (playlist == null || cacheService == null) break;
				
				AudioItem item = playlist.getItem(position);
				if (item == null) break;
				
				// Cancel any pending download
				cacheService.cancelDownload(item.uri);
				}	// Cancel download for item.
				break;
			case 14:
			case 15: 
				{
				playTrack(position);
				getEventKey();
				getActivityTitleForAnalytics();
				}	// Plays item
				break;
			case 16: 
				{
				int index = menuItem.getItemId();
				// Pause applies only when the selected row is the service's current track in the
				// same playlist. startPosition and the resume flag are reset before the pause
				// request is sent.
				if (audioService != null && playlist != null 
						&& (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)))
					{
					audioService.startPosition = 0;
					audioService.setResumePlayback(false);
					Intent intent = new Intent(audioService.getPauseAction(), null, Audio249600.this, audioService.getClass());
					startService(intent);
					}
				}	// Pause
				break;
			case 17:
				{
				int index = menuItem.getItemId();
				if (audioService != null && playlist != null 
						&& (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)))
					{
					audioService.startPosition = 0;
					audioService.setResumePlayback(false);
					Intent intent = new Intent(audioService.getStopAction(), null, Audio249600.this, audioService.getClass());
					startService(intent);
					}
				}	// Stop
				break;
			case 18:
				{
				// Resetting progress seeks the service back to 0 when this row is playing. The
				// progress stored in the cache is zeroed whenever the cache service is bound, and
				// the list redraws only when something changed.
				boolean updateList = false;
				
				int index = menuItem.getItemId();
				if (audioService != null && playlist != null)
					{
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
						{
						audioService.startPosition = 0;
						audioService.setResumePlayback(false);
						audioService.seekTo(0);
						if (cacheService != null)
							cacheService.setItemProgress(playlist.getItemUri(index), 0);
						
						updateList = true;
						}
					else if (cacheService != null)
						{
						cacheService.setItemProgress(playlist.getItemUri(index), 0);
						updateList = true;
						}

					if (updateList)
						{
						RecyclerView.Adapter adapter = listView.getAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
						}
					}
				}	// Reset progress
				break;
			case 19: 
				{
				if (playlist == null) break;
				
				AudioItem item = playlist.getItem(position);
				if (item == null) break;
				
				// Deletion goes through a DELETE intent when the cache service isn't bound, and
				// directly through the bound service otherwise.
				if (cacheService == null)
					{
					// The cache downloader service may need to be started, so create an intent
					// to request the deletion with the cache service when it finishes starting.
					Intent cacheIntent = new Intent("com.example.disco.remix.mp3.terbaru.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					cacheIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.FROM_URI", item.uri);
					startService(cacheIntent);
					}
				else
					{
					cacheService.deleteCache(item.uri);
					}
				}	// Remove from cache
				break;
			}	// Menu item
		
		// Every recognised group reports the selection as handled, even when a guard inside it
		// stopped early.
		return true;
		}	// onContextItemSelected

	@Override
	public void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		
		broadcastManager = LocalBroadcastManager.getInstance(this);
		
		setToolbarTitle(R.string.Audio249600_activity_title);
		
		// The controls layout is inflated into the stub. NO_ID leaves the inflated root with the
		// id from its own layout, and the stub is hidden if inflation yields nothing.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null)
			{
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) stub.setVisibility(View.GONE);
			}
		
		// The play and pause buttons are cached in fields for updatePlayPauseButtons; the other
		// buttons only need the click listener.
		if (playButton == null)  playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) playButton.setOnClickListener(this);
		if (pauseButton == null)  pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);

		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) prevButton.setOnClickListener(this);
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) nextButton.setOnClickListener(this);
		ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) shuffleButton.setOnClickListener(this);
		ImageButton repeatButton = (ImageButton)findViewById(R.id.indicator_repeat);
		if (repeatButton != null) repeatButton.setOnClickListener(this);
		
		// The recycler view is used without a null check, so the layout set by setContentView must
		// contain it.
		listView = (RecyclerView)findViewById(R.id.recycler);

		listView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(Audio249600.this);
		listView.setLayoutManager(layoutManager);

        // -1 marks the theme colour as not yet resolved, so the accent colour is read only once.
        if (themeColor == -1)
        	{
        	themeColor = AudioTextUtils.getAccentColor(this);
        	}
        
        // isRestoring is true when the info dialog was showing or a fetch was pending; it makes
        // the playlist load accept a saved copy of any age.
        boolean isRestoring = false;
        if (savedInstanceState != null) 
        	{
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	isRestoring = showingTrackInfo;
        	lastBadHtml = savedInstanceState.getString("LastBad7Html");
        	pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
        	if (pendingItem != null)
        		{
        		isRestoring = true;
        		}
        	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
        	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
        	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
        	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
        	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
        	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
        	
        	statusText = savedInstanceState.getString("StatusText");
        	// The saved title is shown at once, before the service connects and updateNowPlaying
        	// runs.
        	if (statusText != null) setTrackTitle(statusText);
        	
        	startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
        	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        	}
        
        Intent intent = getIntent();
        boolean fromNotification = false;
        if (intent != null)
        	{
        	autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        	}
        // Autoplay happens only on a fresh launch that didn't come from a notification; a recreate
        // after rotation has saved state and so doesn't replay.
        autoPlayOnLoad = (savedInstanceState == null && !fromNotification);
        
        // When the manager is already loading or expanding, no new request is sent; its broadcast
        // will deliver the playlist, and only the refresh animation is restarted if it is
        // expanding.
        if (!Audio249600_PlaylistManager.isLoadingOrExpanding(this))
        	{
        	playlistExpandable = Playlist.isExpandable(this, 
            		R.array.Audio249600_track_types, R.array.Audio249600_track_files);
        	if (playlistExpandable)
        		{
        		needRefreshAction = true;
        		// The maximum age is 0 when restoring and one day otherwise, 24 × 60 × 60 × 1000 =
        		// 86,400,000 ms.
        		loadPlaylist(showingTrackInfo || isRestoring ? 0 : 24 * 60 * 60 * 1000);
        		}
        	else
        		{
        		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				// Uses the same id as expandPlaylist, so isSamePlaylist can match this playlist
				// against the one the service already holds.
				builder.id = "Audio249600/playlist_7";
				builder = builder.fromResources(this, R.array.Audio249600_track_files, 
		        	R.array.Audio249600_track_titles, R.array.Audio249600_track_descriptions,
		        	R.array.Audio249600_track_types);
				builder.source = Playlist.PlaylistSource.AUTOMATIC;
				builder.shuffleMode = getShuffleMode();
				builder.repeatMode = getRepeatMode();
				builder.ownerClassName = this.getClass().getName();
        		playlist = builder.build();
        		// The playlist is ready at once, so the adapter is created now instead of waiting
        		// for a manager broadcast.
        		refreshList();
        		}
        	}
        else
        	{
        	if (savedInstanceState == null)
        		{
        		playlistExpandable = Playlist.isExpandable(this, 
                		R.array.Audio249600_track_types, R.array.Audio249600_track_files);
        		// On a recreate these flags come from the saved state. On a fresh launch they are
        		// computed here even though the running load will deliver the playlist.
        		needRefreshAction = playlistExpandable;
        		}
        	if (Audio249600_PlaylistManager.isExpanding(this))
        		startRefreshAnimation();
        	}
        
        // Volume keys control the music stream while this activity is in front, even when nothing
        // is playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdHelper.loadAd(this, adLayout);
		
        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) displayRotation = display.getRotation();
        
        // -1 tells applyToolbarColors to take the colour from the toolbar theme instead of a
        // palette swatch.
        applyToolbarColors(-1);
        }

	/*
	 * Creates the track info dialog and the progress dialog shown while the track info is retrieved.
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id)
		{
		Dialog result = null;
		switch (id)
			{
			case DIALOG_GETTING_TRACK_INFO:
				{
				ProgressDialog progressDialog = new ProgressDialog(this);
				// Cancelling the progress dialog stops the fetch and removes the dialog, so a
				// later request creates it again and onPrepareDialog starts a new fetch.
				result = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(
						new DialogInterface.OnCancelListener()
							{
							@Override
							public void onCancel(DialogInterface dialog)
								{
								if (infoTask != null)
									{
									infoTask.cancel(true);
									infoTask = null;
									pendingItem = null;
									removeDialog(DIALOG_GETTING_TRACK_INFO);
									}
								}
							});
				}	// Getting track info
				break;
			case DIALOG_TRACK_INFO:
				{
				LayoutInflater inflater= LayoutInflater.from(this);
				// The inflated view is kept in a field so onPrepareDialog can fill it and
				// onSaveInstanceState can read its scroll position.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
								.setTitle(R.string.track_info_dialog_title)
								.setView(trackInfoView);
				builder.setPositiveButton(android.R.string.ok, 
						new DialogInterface.OnClickListener()
						{
						@Override
						public void onClick(DialogInterface dialog, int whichButton)
							{
							// Clearing the flag on OK or cancel keeps a saved state from reopening
							// a dialog the user already closed.
							showingTrackInfo = false;
							}
						});
				builder.setOnCancelListener(
						new DialogInterface.OnCancelListener()
							{
							@Override
							public void onCancel(DialogInterface dialog)
								{
								showingTrackInfo = false;
								}
							});
				result = builder.create();
				}	// Track info
				break;
			default:
				result = super.onCreateDialog(id);
				break;
			}
		return result;
		}	// onCreateDialog
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
		{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		// The share item is shown as an icon in the toolbar when enabled, and removed otherwise.
		if (shareActionEnabled)
			{
			// Show the share menu item as an icon
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
				{
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null)
					{
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
					}
				}
			}
		else
			{
			menu.removeItem(R.id.share);
			}
		
		// The refresh action exists only for expandable playlists. startProgressWhenReady replays
		// an animation that was requested before the menu was created.
		if (needRefreshAction)
			{
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) startRefreshAnimation();
			}
		else
			{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
			}
		
		return super.onCreateOptionsMenu(inflater, menu, false);
		}
	
	@Override
	public void onDelayedAdLoad()
		{
		super.onDelayedAdLoad();
	
        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdHelper.loadAd(this, adLayout);
		}

	/*
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy()
		{
		// Any running info fetch is cancelled so its callback doesn't show a dialog on a destroyed
		// activity.
		if (infoTask != null)
			{
			infoTask.cancel(true);
			infoTask = null;
			}
		pendingItem = null;

		audioService = null;
		
		super.onDestroy();
		}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
		{
		boolean usedItem = false;
		
		Playlist.ShuffleMode mode = null;
		Playlist.RepeatMode repeatMode = null;
		switch (item.getItemId())
			{
			default:
				break;
	        // The scroll position is saved before re-expanding, so the list can return to it when
	        // the new playlist arrives.
	        case R.id.refresh:
	        	saveListPosition();
        		expandPlaylist();
        		getEventKey();
        		getActivityTitleForAnalytics();
	        	usedItem = true;
	        	break;
	        case R.id.goto_current_track:
        		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	        	usedItem = true;
        		break;
	        case R.id.stop:
				if (audioService != null) 
					{
					Intent intent = new Intent(audioService.getStopAction(), null, Audio249600.this, audioService.getClass());
					startService(intent);
					}
	        	usedItem = true;
        		break;
			// The repeat items count as handled only when a playlist exists; otherwise usedItem
			// stays false and the superclass sees the selection.
			case R.id.repeat_mode_off:
				if (playlist != null)
	        		{
					repeatMode = Playlist.RepeatMode.OFF;
	        		setRepeatMode(repeatMode, null);
	        		usedItem = true;
	        		}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null)
	        		{
					repeatMode = Playlist.RepeatMode.ONE_TRACK;
	        		setRepeatMode(repeatMode, null);
	        		usedItem = true;
	        		}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null)
	        		{
					repeatMode = Playlist.RepeatMode.ALL_TRACKS;
	        		setRepeatMode(repeatMode, null);
	        		usedItem = true;
	        		}
				break;
			// The shuffle items don't set usedItem, so the superclass is also asked and its result
			// is returned.
			case R.id.shuffle_mode_off:
				mode = Playlist.ShuffleMode.SEQUENTIAL;
        		setShuffleMode(mode, null);
				break;
			case R.id.shuffle_mode_on:
				mode = Playlist.ShuffleMode.SHUFFLE;
        		setShuffleMode(mode, null);
				break;
			case R.id.share:
				{
				String text = "";
				// Share text prefers the service's now-playing title plus the item's shareable
				// URI, then the playlist's current item, then a generic listening-to text.
				if (audioService != null && audioService.hasTrack())
					{
					String title = audioService.getNowPlayingText();
					if (title != null && title.length() > 0
							&& !title.equals(getString(R.string.no_track)))
						{
						text = getString(R.string.listening_to, title);
						}
					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null && currentItem.hasShareableUri())
						{
						if (text.length() > 0) text += " ";
						text += currentItem.uri;
						}
					}
				else if (playlist != null && playlist.getCurrentIndex() != -1)
					{
					text = describeItem(playlist.getCurrentItem());
					}
				if (text.length() == 0)
					{
					text = getString(R.string.listening_to, AudioTextUtils.getShareName(this, themeColor));
					}
				
				Intent shareIntent = new Intent("android.intent.action.SEND");
				shareIntent.setType("text/plain");
				shareIntent.putExtra("android.intent.extra.TEXT", text);
				startActivity(shareIntent);
				usedItem = true;
				}
				break;
			}
		
		return (usedItem || super.onOptionsItemSelected(item));
		}

	@Override
	public void onPause()
		{
		super.onPause();
		// Saving the scroll position and current track on every pause lets restoreListPosition
		// bring them back later.
		saveListPosition();
		retainingInstance = false;
		}

	/*
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
		{
		super.onPrepareDialog(id, dialog);
		
		if (id == DIALOG_TRACK_INFO)
			{
			// Fills the info dialog from the trackInfo fields. Each section's heading, divider
			// line and text are hidden together when its value is empty.
			if (!showingTrackInfo || trackInfoView == null) return;
			
			TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
			if (textView != null) 
				{
				textView.setText((trackInfoTitle != null && trackInfoTitle.length() > 0)
						? trackInfoTitle : getString(R.string.track_has_no_title));
				}
			View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
			View artistLine = trackInfoView.findViewById(R.id.artist_line);
			textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
			if (trackInfoArtist != null && trackInfoArtist.length() > 0) 
				{
				if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE); 
				if (artistLine != null) artistLine.setVisibility(View.VISIBLE); 
				if (textView != null)
					{
					textView.setText(trackInfoArtist);
					textView.setVisibility(View.VISIBLE);
					}
				}
			else
				{
				if (artistHeading != null) artistHeading.setVisibility(View.GONE); 
				if (artistLine != null) artistLine.setVisibility(View.GONE); 
				if (textView != null) textView.setVisibility(View.GONE);
				}
			View albumHeading = trackInfoView.findViewById(R.id.album_heading);
			View albumLine = trackInfoView.findViewById(R.id.album_line);
			textView = (TextView)trackInfoView.findViewById(R.id.album_text);
			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) 
				{
				if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE); 
				if (albumLine != null) albumLine.setVisibility(View.VISIBLE); 
				if (textView != null)
					{
					textView.setText(trackInfoAlbum);
					textView.setVisibility(View.VISIBLE);
					}
				}
			else
				{
				if (albumHeading != null) albumHeading.setVisibility(View.GONE); 
				if (albumLine != null) albumLine.setVisibility(View.GONE); 
				if (textView != null) textView.setVisibility(View.GONE);
				}
			View yearHeading = trackInfoView.findViewById(R.id.year_heading);
			View yearLine = trackInfoView.findViewById(R.id.year_line);
			textView = (TextView)trackInfoView.findViewById(R.id.year_text);
			if (trackInfoYear != null && trackInfoYear.length() > 0) 
				{
				if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE); 
				if (yearLine != null) yearLine.setVisibility(View.VISIBLE); 
				if (textView != null)
					{
					textView.setText(trackInfoYear);
					textView.setVisibility(View.VISIBLE);
					}
				}
			else
				{
				if (yearHeading != null) yearHeading.setVisibility(View.GONE); 
				if (yearLine != null) yearLine.setVisibility(View.GONE); 
				if (textView != null) textView.setVisibility(View.GONE);
				}
			View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
			View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
			textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) 
				{
				if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE); 
				if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE); 
				if (textView != null)
					{
					textView.setText(trackInfoShoutcast);
					textView.setVisibility(View.VISIBLE);
					}
				}
			else
				{
				if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE); 
				if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE); 
				if (textView != null) textView.setVisibility(View.GONE);
				}
			View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
			View descriptionLine = trackInfoView.findViewById(R.id.description_line);
			textView = (TextView)trackInfoView.findViewById(R.id.description_text);
			if (trackInfoDescription != null && trackInfoDescription.length() > 0) 
				{
				if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE); 
				if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE); 
				if (textView != null)
					{
					textView.setText(trackInfoDescription);
					textView.setVisibility(View.VISIBLE);
					// Restore the saved scroll position.
					final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
					// The scroll is posted so it runs after the text is laid out; scrolling now
					// would be clamped to the old content height.
					if (scrollView != null)
						{
						scrollView.post(
								new Runnable()
									{
									@Override
									public void run()
										{
										scrollView.scrollTo(0, trackInfoScrollY);
										}
									});
						}
					}
				}
			else
				{
				if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE); 
				if (descriptionLine != null) descriptionLine.setVisibility(View.GONE); 
				if (textView != null) textView.setVisibility(View.GONE);
				}
			}
		else if (id == DIALOG_GETTING_TRACK_INFO)
			{
			final AudioItem item = pendingItem;
			// With no pending item, for example after a cancel, the progress dialog is removed on
			// the next loop instead of starting a fetch.
			if (item == null)
				{
				if (handler != null) handler.post(
						new Runnable()
							{
							@Override
							public void run()
								{
								removeDialog(DIALOG_GETTING_TRACK_INFO);
								}
							});
				return;
				}
			
			// Live streams get a remote metadata fetch. Any error still shows the dialog with an
			// empty result, and a page that can't be parsed records the URI so later requests skip
			// the network.
			if (item.type.isLiveStream())
				{
				if (isNotLastBad(item.uri))
					{
					pendingItem= item;
					MetadataTask remoteTask = new MetadataTask(
							new TrackInfoTask.ResultListener()
							{
							/*
							 * Shows the track information in a separate dialog.
							 */
							@Override
							public void taskFinished(TrackResult results)
								{
								showTrackInfo(item, results);
								}

							@Override
							public void onBadHtmlError(String output)
								{
								lastBadHtml = item.uri;
								showTrackInfo(item, TrackResult.empty());
								}
	
							@Override
							public void onHttpError(int code, String output)
								{
								showTrackInfo(item, TrackResult.empty());
								}
	
							@Override
							public void onConnectionError(String output)
								{
								showTrackInfo(item, TrackResult.empty());
								}
							});
					infoTask = remoteTask;
					remoteTask.execute(item.uri);
					}
				else
					{
					showTrackInfo(item, TrackResult.empty());
					}
				}
			else
				{
				pendingItem = item;
				// For other items the fetch result isn't shown: success opens the dialog with only
				// title and description, and any error just closes the progress dialog.
				TrackInfoTask.ResultListener taskListener = new TrackInfoTask.ResultListener()
					{
					/*
					 * Shows the track information in a separate dialog.
					 */
					@Override
					public void taskFinished(TrackResult results)
						{
						showTrackInfo(item, null);
						}

					@Override
					public void onBadHtmlError(String output)
						{
						dismissTrackInfoProgress();
						}

					@Override
					public void onHttpError(int code, String output)
						{
						dismissTrackInfoProgress();
						}

					@Override
					public void onConnectionError(String output)
						{
						dismissTrackInfoProgress();
						}
					};
				
				if (item.isAsset())
					{
					AssetInfoTask assetTask = new AssetInfoTask(taskListener);
					infoTask = assetTask;
					try
						{
						String path = item.uri;
						// Assets are resolved inside the playlist folder when one is set: folder
						// music and uri a.mp3 give music/a.mp3.
						// After a recreate the playlist can still be loading; its folder is then
						// the playlist id, as the builders give it.
						String parent = playlist != null ? playlist.folder : "Audio249600/playlist_7";
						if (parent != null && !"".equals(parent))
							{
							path = parent + "/" + path;
							}
						// openFd throws IOException for a missing or compressed asset, so the
						// progress dialog is dismissed instead of waiting for a task that never
						// runs.
						AssetFileDescriptor desc = getAssets().openFd(path);
						assetTask.execute(desc);
						}
					catch (IOException e)
						{
						e.printStackTrace();
						dismissTrackInfoProgress();
						}
					}
				else
					{
					StreamInfoTask streamTask = new StreamInfoTask(taskListener);
					infoTask = streamTask;
					streamTask.execute(item.uri);
					}
				}
			}
		}

	/*
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
		{
		MenuItem parent = null;
		
		// Checks the submenu entry that matches the current shuffle mode each time the menu opens.
		parent = menu.findItem(R.id.shuffle_mode);
		if (parent != null)
			{
			SubMenu submenu = parent.getSubMenu();
			if (submenu != null)
				{
				MenuItem item = null;
				item = submenu.findItem(
						(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
								? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on);
				if (item != null) item.setChecked(true);
				}
			}
		
		parent = menu.findItem(R.id.repeat_mode);
		if (parent != null)
			{
			SubMenu submenu = parent.getSubMenu();
			if (submenu != null)
				{
				MenuItem item = null;
				Playlist.RepeatMode mode = getRepeatMode();
				int id = R.id.repeat_mode_off;
				// An unknown repeat mode falls into OFF, so one entry is checked in every case.
				switch (mode)
					{
					default:
					case OFF:
						id = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						id = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						id = R.id.repeat_mode_all;
						break;
					}
				item = submenu.findItem(id);
				if (item != null) item.setChecked(true);
				}
			}
		
		return super.onPrepareOptionsMenu(menu);
		}
	
	/*
	 * Gets the response from the user about whether the app is allowed to write to external storage.
	 * @see android.app.Activity#onRequestPermissionsResult(int, java.lang.String[], int[])
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
		{
		// The request codes are the request types 1 to 3 passed to requestPermissions; each grant
		// maps to its RingtoneManager type for the item stored in pendingItemIndex.
		switch (requestCode)
			{
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
					{
					setRingtone(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
					}
				break;
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
					{
					setRingtone(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
				break;
			case 3:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
					{
					setRingtone(pendingItemIndex, RingtoneManager.TYPE_ALARM);
					}
				break;
				
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		// The pending request is cleared whether or not the permission was granted, so a later
		// result can't reuse it.
		pendingRequestType = -1;
		pendingItemIndex = -1;
		}

	/*
	 * Continues setting the ringtone once the user returns from the system settings screen.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
		{
		// 50 is the request code that requestWriteSettingsAndSetRingtone uses for the system
		// settings screen. If writing is now allowed, the flow continues with the storage
		// permission step.
		if (requestCode == 50)
			{
			if (canWriteSettings())
				{
				if (pendingRequestType != -1 && pendingItemIndex != -1)
					{
					requestRingtoneWithPermission(pendingRequestType, pendingItemIndex);
					}
				}
			else
				{
				pendingRequestType = -1;
				pendingItemIndex = -1;
				}
			}
		super.onActivityResult(requestCode, resultCode, data);
		}

	@Override
	public void onBackPressed()
		{
		super.onBackPressed();
		}

	@Override
	protected void onRestart()
		{
		super.onRestart();
		// After returning to the activity, an expanded status triggers a new expansion and a saved
		// status reloads from the saved file with the one-day age limit (86,400,000 ms).
		if (playlistExpandable)
			{
            AdHelper.refresh();
			
			PlaylistStatus status = Audio249600_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				{
				expandPlaylist();
				}
			else if (status == PlaylistStatus.SAVED)
				{
				loadPlaylist(24 * 60 * 60 * 1000);
				}
			}
		}

	/*
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
		{
		super.onRestoreInstanceState(savedInstanceState);
		}

	@Override
	public void onResume()
		{
		super.onResume();	
		}
	
	/*
	 * Keep track of whether we can retain the instance on rotation (provided we have one).
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance()
		{
		// Marks that the activity is being recreated by a configuration change; onPause clears the
		// flag again.
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
		}

	/*
	 * Save the track info state, the refresh state and the status text.
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
		{
		super.onSaveInstanceState(outState);
		
		if (pendingItem != null)
			{
			outState.putParcelable("GettingTrackInfo", pendingItem);
			}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll position is read from the live dialog view only while the dialog is showing;
		// otherwise the last stored value is saved.
		if (showingTrackInfo && trackInfoView != null)
			{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
				{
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
		
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		outState.putString("StatusText", statusText);
		}

	/*
	 * Binds the audio service and the cache service, registers the receivers and updates the controls.
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart()
		{
		super.onStart();
		
		// The player type preference is read on each start, before any binding.
		preferenceMode = PodcastPreferences.getPlayerType(this);
		
		if (!audioBound && !bindRequested)
			{
			bindRequested = true;
			
			// Establish a connection with the audio service
	        Intent intent = new Intent("com.example.disco.remix.mp3.terbaru.audio.action.START", null, Audio249600.this, AudioService.class);
        	// Binds with BIND_AUTO_CREATE, so the service is created if needed and
        	// audioServiceConnection receives it once connected.
        	intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.PLAYER_TYPE", 0);
	        bindService(intent, audioServiceConnection, 
	        		Context.BIND_AUTO_CREATE);
			}
		
		if (!cacheBound)
			{
			bindService(new Intent("com.example.disco.remix.mp3.terbaru.AudioCache.action.START", null, this, AudioCacheService.class), cacheServiceConnection, 
					Context.BIND_AUTO_CREATE);
			}
		
		// Each receiver is registered with the local broadcast manager only if it isn't already;
		// onStop unregisters it and sets it to null so the next start registers it again.
		if (audioReceiver == null)
			{
			// Activate receiver to stay in touch with the service
			IntentFilter stateFilter = new IntentFilter("com.example.disco.remix.mp3.terbaru.broadcast.STATE_CHANGED");
			stateFilter.addAction("com.example.disco.remix.mp3.terbaru.broadcast.NOW_PLAYING_TEXT_CHANGED");
			stateFilter.addAction("com.example.disco.remix.mp3.terbaru.broadcast.POSITION_CHANGED");
			stateFilter.addAction("com.example.disco.remix.mp3.terbaru.broadcast.TRACK_CHANGED");
			stateFilter.addAction("com.example.disco.remix.mp3.terbaru.broadcast.ERROR");
	        stateFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioReceiver = new AudioServiceReceiver();
	        if (audioReceiver != null) broadcastManager.registerReceiver(audioReceiver, stateFilter);
			}
		
		if (ringtoneReceiver == null)
			{
			// Activate receiver to notify us of ringtone succeeded or failed
			IntentFilter stateFilter = new IntentFilter("com.example.disco.remix.mp3.terbaru.SetRingtoneService.RINGTONE_SET");
			stateFilter.addAction("com.example.disco.remix.mp3.terbaru.SetRingtoneService.ERROR");
	        stateFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        ringtoneReceiver = new SetRingtoneReceiver();
	        if (ringtoneReceiver != null) broadcastManager.registerReceiver(ringtoneReceiver, stateFilter);
			}
		
		if (playlistReceiver == null)
			{
			// Activate receiver to notify us of progress on loading and expansion
			IntentFilter stateFilter = new IntentFilter("com.example.disco.remix.mp3.terbaru.Audio249600.PlaylistManager.broadcast.PLAYLIST_LOADED");
			stateFilter.addAction("com.example.disco.remix.mp3.terbaru.Audio249600.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			stateFilter.addAction("com.example.disco.remix.mp3.terbaru.Audio249600.PlaylistManager.broadcast.PLAYLIST_SAVED");
			stateFilter.addAction("com.example.disco.remix.mp3.terbaru.Audio249600.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			stateFilter.addAction("com.example.disco.remix.mp3.terbaru.Audio249600.PlaylistManager.broadcast.ERROR");
	        stateFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistReceiver = new PlaylistManagerReceiver();
	        if (playlistReceiver != null) broadcastManager.registerReceiver(playlistReceiver, stateFilter);
			}
		
		// Updates the controls right away from whatever service reference is still held; the
		// connect callback updates them again once bound.
		updateNowPlaying();
		}

	@Override
	public void onStop()
		{
		super.onStop();
		
		// The playlist is saved on stop unless the manager is already saving or expanding, which
		// would save it anyway.
		if (playlistExpandable && !Audio249600_PlaylistManager.isSavingOrExpanding(this))				
			{
			savePlaylist();
			}
		
		if (cacheSyncTask != null)
			{
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
			}
		
		// Unbind from the audio service
		if (audioBound || bindRequested)
			{
			// Unbinds even when the bind was only requested and hasn't connected yet, so a pending
			// connection doesn't outlive the stop.
			unbindService(audioServiceConnection);
			audioBound = false;
			bindRequested = false;
			}
		
		if (cacheBound)
			{
			unbindService(cacheServiceConnection);
			cacheBound = false;
			}
		
		if (audioReceiver != null)
			{
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
			}
		
		if (ringtoneReceiver != null)
			{
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
			}
		
		if (playlistReceiver != null)
			{
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
			}
		
		// Cached views are dropped, so the next update finds them again with findViewById.
		titleView = null;
		seekBar = null;
		
		stopRefreshAnimation();
		}
	
	@Override
	protected void onToolbarSwatchReady(int color, int contrastColor)
		{
    	// -1 means no swatch colour; the control bar's background is changed only for a real
    	// colour, but the tint is reapplied either way.
    	if (color != -1) 
    		{
    		toolbarColor = color;
            LinearLayout layout = (LinearLayout)findViewById(R.id.music_controls);
            if (layout != null)
             	{
            	layout.setBackgroundColor(toolbarColor);
             	}
    		}
		applyToolbarColors(contrastColor);
		}
	
	@Override
	protected void onUserLeaveHint() {}

	@Override
	protected String getActivityTitleForAnalytics()
		{
		return getString(R.string.Audio249600_activity_title);
		}
	
	@Override
	protected String getActivityTypeForAnalytics()
		{
		return "Audio";
		}

	@Override
	protected boolean getHandleCustomWindowColor()
		{
		return false;
		}

	@Override
	public String[] getParentClassNamesArray()
		{
		return getResources().getStringArray(R.array.activity_000_classes);
		}

	@Override
	protected boolean isDetailActivity()
		{
		return false;
		}
	
	@Override
	protected boolean isParentReachable()
		{
		return parentReachabilityChecker.isReachable(this, "material");
		}

	@Override
	protected boolean isToolbarEnabled()
		{
		return true;
		}

	@Override
	protected void setContentView()
		{
		setContentView(R.layout.audio_main);
		}

	private static String getEventKey()
		{
		// Builds the event key "audio_event" from the activity type.
		return "Audio".toLowerCase() + "_event";
		}

	private void showToast(String message)
		{
		if (message == null || message.length() == 0) return;
		// One toast is created and reused, so a new message replaces the one on screen instead of
		// queuing behind it.
		if (statusToast == null) statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		if (statusToast != null)
			{
			statusToast.setText(message);
			statusToast.show();
			}
		}
	
	
	private void applyToolbarColors(int color)
		{
		// -1 takes the toolbar theme's primary colour, or keeps the current colour when the theme
		// can't be resolved; any other value is used as is.
		if (color == -1)
			{
            int toolbarThemeId = ThemeUtils.resolveThemeId(this, R.attr.toolbar_theme);
            if (toolbarThemeId != 0)
            	{
                activeColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarThemeId));
            	}
			}
		else
			{
			activeColor = color;
			}
		
		// Set the accent color based on the toolbar theme
		accentColor = activeColor;
        // The accent colour is the theme's secondary colour, with the active colour passed as the
        // fallback. Transport controls and time texts use the active colour, and shuffle and
        // repeat use the accent.
        int toolbarThemeId = ThemeUtils.resolveThemeId(this, R.attr.toolbar_theme);
        if (toolbarThemeId != 0)
        	{
    		accentColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarThemeId), activeColor);
        	}
		
		ImageView imageView = (ImageView)findViewById(R.id.play);
		if (imageView != null)
			{
			imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
			}
		imageView = (ImageView)findViewById(R.id.pause);
		if (imageView != null)
			{
			imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
			}
		TextView textView = (TextView)findViewById(R.id.track_title);
		if (textView != null)
			{
			textView.setTextColor(activeColor);
			}
		textView = (TextView)findViewById(R.id.time_current);
		if (textView != null)
			{
			textView.setTextColor(activeColor);
			}
		imageView = (ImageView)findViewById(R.id.prev);
		if (imageView != null)
			{
			imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
			}
		imageView = (ImageView)findViewById(R.id.next);
		if (imageView != null)
			{
			imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
			}
		imageView = (ImageView)findViewById(R.id.indicator_shuffle);
		if (imageView != null)
			{
			imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
			}
		imageView = (ImageView)findViewById(R.id.indicator_repeat);
		if (imageView != null)
			{
			imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
			}
		textView = (TextView)findViewById(R.id.time_total);
		if (textView != null)
			{
			textView.setTextColor(activeColor);
			}
		}

	private Playlist.ShuffleMode getShuffleMode()
		{
		Playlist.ShuffleMode shuffleMode = null;
		
		// readSavedShuffleMode returns a mode whenever preferences exist, with SEQUENTIAL as the
		// default, so the playlist and service fallbacks only apply when there are no preferences.
		shuffleMode = readSavedShuffleMode();
		if (shuffleMode == null)
			{
			if (playlist != null)
				{
				shuffleMode = playlist.shuffleMode;
				}
			else if (audioService != null)
				{
				shuffleMode = audioService.getShuffleMode();
				}
			else
				{
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				}
			}
		
		return shuffleMode;
		}

	private Playlist.RepeatMode getRepeatMode()
		{
		Playlist.RepeatMode repeatMode = null;
		
		// Works like getShuffleMode: the saved mode, defaulting to OFF, wins whenever preferences
		// exist.
		repeatMode = readSavedRepeatMode();
		if (repeatMode == null)
			{
			if (playlist != null)
				{
				repeatMode = playlist.repeatMode;
				}
			else if (audioService != null)
				{
				repeatMode = audioService.getRepeatMode();
				}
			else
				{
				repeatMode = Playlist.RepeatMode.OFF;
				}
			}
		
		return repeatMode;
		}
	
	private void refreshList()
		{
		if (listView == null) return;
		
		// The adapter is created on the first call and later only given the new playlist, so the
		// recycler view keeps its adapter instance.
		if (listView.getAdapter() == null)
			{
			listView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audio249600));
			}
		else
			{
			PlaylistAdapter adapter = (PlaylistAdapter)listView.getAdapter();
			if (adapter != null) adapter.setPlaylist(playlist);
			}
		restoreListPosition();
		
		if (playlist != null && audioService != null)
			{
			// The autoplay rule matches the service-connect callback: play only when the service
			// is stopped or paused on another playlist, and clear the flags either way so autoplay
			// happens once.
			if (autoPlayTrack >= 0)
				{
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped()
						|| (audioService.isPaused() && !samePlaylist))
					{
					// Send an intent to start playback
		            playTrack(autoPlayTrack);
					}
				autoPlayTrack = -1;
				autoPlayOnLoad = false;
				}
			else if (autoPlayOnLoad)
				{
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped()
						|| (audioService.isPaused() && !samePlaylist))
					{
					// Send an intent to start playback
		            playTrack(0);
					}
				autoPlayOnLoad = false;
				}
			}
		}
	
	/*
	 * Hands a newly loaded playlist to the audio service, taking over the service's
	 * current track and playback state when it plays the same playlist.
	 */
	private void syncServicePlaylist(Playlist loadedPlaylist)
		{
		if (audioService == null || loadedPlaylist == null) return;
		
		Playlist servicePlaylist = audioService.getPlaylist();
		if (servicePlaylist != null) 
			{
			Playlist.sync();
			// The caller has already stored the loaded playlist in the field. A service instance
			// that differs but belongs to the same playlist passes its current track on; a
			// different playlist returns without handing anything over.
			if (!servicePlaylist.isSameAs(playlist))
				{
				if (!servicePlaylist.isSamePlaylist(loadedPlaylist)) return;
				
				// Example: the service's index 3 still holds its current item, so 3 is reused. If
				// it doesn't, the item is searched in the loaded list by equality and then by URI,
				// say found at 5.
				int newTrackIndex = servicePlaylist.getCurrentIndex();
				if (newTrackIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(newTrackIndex), audioService.getCurrentItem()))
					{
					AudioItem item = audioService.getCurrentItem();
					if (item != null)
						{
						// Get the track's new position if it can be found
						newTrackIndex = loadedPlaylist.indexOf(item);
						if (newTrackIndex == -1) newTrackIndex = loadedPlaylist.indexOfUri(item.uri);
						}
					else 
						{
						newTrackIndex = -1;
						}
					}
				// An index of -1, meaning the track wasn't found, leaves the loaded playlist's
				// current index unchanged.
				if (loadedPlaylist.isValidIndex(newTrackIndex))
					{
					loadedPlaylist.setCurrentIndex(newTrackIndex);
					}
				}
			// Make sure we take on the service's playback state
			loadedPlaylist.playbackState = audioService.getState();
			}
		// Reached with a null service playlist or after syncing, so the service ends up holding
		// the loaded instance.
		audioService.setPlaylist(loadedPlaylist);
		audioService.startPosition = 0;
		}
	
	private void setShuffleMode(Playlist.ShuffleMode mode, String message)
		{
		// Switching to SHUFFLE reshuffles the activity's playlist; switching to SEQUENTIAL only
		// changes the mode value.
		if (playlist != null)
			{
			playlist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE)
				{
				playlist.shuffle();
				}
			}
		
		Playlist trackList = null;
		if (audioService != null)
			{
			trackList = audioService.getPlaylist();
			}
		if (trackList != null)
			{
			trackList.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE)
				{
				// The service's playlist is reshuffled only when its order differs from the
				// activity's playlist, so the player keeps its order when both already agree.
				if (playlist != null)
					{
					// Keep the player's shuffle order if it already matches this playlist.
					if (!trackList.hasSameOrder(playlist)) trackList.shuffle();
					}
				else
					{
					trackList.shuffle();
					}
				}
			}
		
		updateShuffleIcon(mode);
		
		SharedPreferences prefs = getPrefs();
		if (prefs != null)
			{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
				{
				// The mode is stored by constant name and read back with valueOf in
				// readSavedShuffleMode; commit writes synchronously.
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
				}
			}
		
		if (message != null && message.length() > 0) showToast(message);
		}
	
	private void setRepeatMode(Playlist.RepeatMode mode, String message)
		{
		// The repeat mode goes to the service and the playlist, then is stored under REPEAT_MODE
		// for readSavedRepeatMode.
		if (audioService != null)
			{
			audioService.setRepeatMode(mode);
			}
		
		if (playlist != null)
			{
			playlist.repeatMode = mode;
			}
		
		updateRepeatIcon(mode);
		
		SharedPreferences prefs = getPrefs();
		if (prefs != null)
			{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
				{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
				}
			}
		
		if (message != null && message.length() > 0) showToast(message);
		}
	
	private String describeItem(AudioItem item)
		{
		String track = "";
		if (item != null)
			{
			String title = item.title;
			String uri = item.uri;
			// Example: title "Song" with album "A" and artist "B" gives "Song (A, B)"; with only
			// an artist it gives "Song (B)"; a shareable URI is appended after a space.
			if (title != null && title.length() > 0)
				{
				String album = item.album;
				String artist = item.artist;
				String year = item.year;
				
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				
				track = title;
				String metadata = "";
				if (hasAlbum || hasArtist || hasYear)
					{
					metadata += " (";
					if (hasAlbum)
						{
						metadata += album;
						if (hasArtist)
							{
							metadata += ", " + artist;
							}
						if (hasYear)
							{
							metadata += ", " + year;
							}
						}
					else if (hasArtist)
						{
						metadata += artist;
						if (hasYear)
							{
							metadata += ", " + year;
							}
						}
					else if (hasYear)
						{
						metadata += year;
						}
					metadata += ")";
					}
				
				track += metadata;

				if (item.hasShareableUri())
					{
					if (track.length() > 0) track += " ";
					track += uri;
					}
				}
			else if (uri != null && uri.length() > 0)
				{
				// With no title the URI alone is used. The result is always wrapped in the
				// listening-to string, even when both are empty.
				track = item.uri;
				}
			}
		return getString(R.string.listening_to, track);
		}
	
	/*
	 * Checks for permission to write to the external storage and asks for it if needed
	 * before setting the item.
	 * @param itemType the request type (1 ringtone, 2 notification sound, 3 alarm sound)
	 * @param location the location of the item in the playlist
	 */
	private void requestRingtoneWithPermission(int itemType, int location)
		{
		// Stored first, so the permission result and the rationale dialog can act on the same
		// request.
		pendingRequestType = itemType;
		pendingItemIndex = location;
		
		if (ContextCompat.checkSelfPermission(this,
	            Manifest.permission.WRITE_EXTERNAL_STORAGE)
	            		!= PackageManager.PERMISSION_GRANTED) 
	        {
	
	        // Should we show an explanation?
	        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
	                Manifest.permission.WRITE_EXTERNAL_STORAGE)) 
	            {
	            // Show an explanation to the user; the permission is requested
	            // once the user confirms.
	            showConfirmDialog(
	            		getString(R.string.file_save_permission_request),
	            		new DialogInterface.OnClickListener()
							{
				    		@Override
							public void onClick(DialogInterface dialog, int which)
								{
								switch (which)
									{
									case Dialog.BUTTON_POSITIVE:
										// The stored request type is used as the request code, so
										// onRequestPermissionsResult can map it back to a ringtone
										// type.
										ActivityCompat.requestPermissions(Audio249600.this,
								                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
								                pendingRequestType);
										break;
									default:
									// Any button other than positive clears the pending request,
									// just as a negative press or a cancel does.
									case Dialog.BUTTON_NEGATIVE:
										pendingRequestType = -1;
										pendingItemIndex = -1;
										break;
									}
								}
							},
	            		new DialogInterface.OnCancelListener()
							{
	            			@Override
							public void onCancel(DialogInterface dialog)
								{
	            				pendingRequestType = -1;
	            				pendingItemIndex = -1;
								}
							});
	
	            } 
	        else 
	            {
	            // No explanation needed, we can request the permission.
	            ActivityCompat.requestPermissions(this,
	                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
	                    itemType);
	            }
	        } 
	    else 
	        {
			// Permission has already been granted
			switch (itemType)
				{
				case 1:
					setRingtone(location, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					setRingtone(location, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					setRingtone(location, RingtoneManager.TYPE_ALARM);
					break;
				default:
					break;
				}
	        // With permission already held the item is set at once and nothing is left pending.
	        pendingRequestType = -1;
	        pendingItemIndex = -1;
	        }
		}
	
	/*
	 * Displays a confirmation dialog to get permission to write system settings.
	 * @param itemType the request type (1 ringtone, 2 notification sound, 3 alarm sound)
	 * @param location the location of the item in the playlist
	 */
	private void requestWriteSettingsAndSetRingtone(int itemType, int location)
		{
		pendingRequestType = itemType;
		pendingItemIndex = location;

	    showConfirmDialog(
	    		getString(R.string.write_settings_permission_request),
	    		new DialogInterface.OnClickListener()
					{
		    		@Override
					public void onClick(DialogInterface dialog, int which)
						{
						switch (which)
							{
							case Dialog.BUTTON_POSITIVE:
								{
								// Opens the system screen where the user can grant this package
								// permission to write settings. The result arrives in
								// onActivityResult under request code 50.
								Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								intent.setData(Uri.parse("package:" + getPackageName()));
								startActivityForResult(intent, 50);
								}
								break;
							default:
							case Dialog.BUTTON_NEGATIVE:
								pendingRequestType = -1;
								pendingItemIndex = -1;
								break;
							}
						}
					},
	    		new DialogInterface.OnCancelListener()
					{
	    			@Override
					public void onCancel(DialogInterface dialog)
						{
	    				pendingRequestType = -1;
	    				pendingItemIndex = -1;
						}
					});
		}
	
	/*
	 * Shows a dialog with OK and Cancel buttons (and a listener for them) and a cancel listener.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener)
		{
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, listener)
			.setNegativeButton(android.R.string.cancel, listener)
			.setOnCancelListener(cancelListener);
		AlertDialog alert = builder.create();
		alert.show();
		}
	
	private void updateShuffleIcon(Playlist.ShuffleMode mode)
		{
		ImageButton imageView = (ImageButton)findViewById(R.id.indicator_shuffle);
		if (imageView != null)
			{
			int color = accentColor;
			
			switch (mode)
				{
				// SEQUENTIAL shows the shuffle icon in the accent colour; SHUFFLE keeps the
				// current drawable and only switches to the active colour.
				case SEQUENTIAL:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					color = accentColor;
					break;
				case SHUFFLE:
					color = activeColor;
					break;
				default:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					color = accentColor;
					break;
				}
			
			imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
			}
		}
	
	private void updateRepeatIcon(Playlist.RepeatMode mode)
		{
		ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
		if (imageView != null)
			{
			int color = accentColor;
			
			// ONE_TRACK shows the repeat-one icon; OFF and ALL_TRACKS share the repeat icon. The
			// final tint is the active colour for both repeating modes and the accent colour for
			// OFF.
			switch (mode)
				{
				case OFF:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					color = accentColor;
					break;
				case ONE_TRACK:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					color = activeColor;
					break;
				case ALL_TRACKS:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					imageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
					color = activeColor;
					break;
				default:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					color = accentColor;
					break;
				}
			
			imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
			}
		}
	
	private void expandPlaylist()
		{
		Intent intent = new Intent("com.example.disco.remix.mp3.terbaru.Audio249600.PlaylistManager.action.EXPAND", null, 
				this.getApplicationContext(), Audio249600_PlaylistManager.class);
		
		// An empty playlist carrying only the id, modes and owner becomes the manager's current
		// playlist; the resource ids and file name for expansion travel as extras.
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.id = "Audio249600/playlist_7";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = getRepeatMode();
		builder.ownerClassName = this.getClass().getName();
		
		Audio249600_PlaylistManager.setCurrentPlaylist(builder.build());
		intent.putExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.FILES_RES_ID", R.array.Audio249600_track_files);
		intent.putExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio249600_track_titles);
		intent.putExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio249600_track_descriptions);
		intent.putExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio249600_track_types);
		intent.putExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.FILENAME", "Audio249600_playlist.json");
		// Asks the manager to write the result to the JSON file, which is why the EXPANDED branch
		// of the receiver doesn't save.
		intent.putExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		
		// Start our component
		startService(intent);
		
		startRefreshAnimation();
		}
	
	private void loadPlaylist(long cacheAgeCutoffMillis)
		{
		Intent intent = new Intent("com.example.disco.remix.mp3.terbaru.Audio249600.PlaylistManager.action.LOAD", null, 
				this, Audio249600_PlaylistManager.class);
		
		intent.putExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.FILENAME", "Audio249600_playlist.json");
		// The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, depending on whether it
		// can use a saved file within this age.
		intent.putExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.MAX_AGE_MILLISECS", cacheAgeCutoffMillis);
		
		// Start our component
		startService(intent);

		}
	
	private SharedPreferences getPrefs()
		{
		// A named preferences file holds the shuffle and repeat modes, separate from the
		// activity's own getPreferences file that holds the list position.
		return getSharedPreferences("com.example.disco.remix.mp3.terbaru.AudioActivity", Context.MODE_PRIVATE);
		}
	
	private Playlist.RepeatMode readSavedRepeatMode()
		{
		SharedPreferences prefs = getPrefs();
		// valueOf throws IllegalArgumentException if the stored name isn't a RepeatMode constant.
		return (prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()))
				: null);
		}
	private Playlist.ShuffleMode readSavedShuffleMode()
		{
		SharedPreferences prefs = getPrefs();
		return (prefs != null ? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()))
				: null);
		}
	
	private void restoreListPosition()
		{
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null)
			{
			// The saved first visible row, or 0 when none is stored, scrolled to without
			// animation.
			int index = prefs.getInt("listIndex", 0);
			
			if (layoutManager != null)
				{
				layoutManager.scrollToPosition(index);
				}
			}
		}
	
	private void saveListPosition()
		{
		// Get first visible position
		int index = 0;
		if (layoutManager != null)
			{
			// The first fully visible row is saved; NO_POSITION, for an empty or unlaid-out list,
			// is stored as 0.
			index = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (index == RecyclerView.NO_POSITION) index = 0;
			
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null)
				{
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null)
					{
					editor.putInt("listIndex", index);
					if (playlist != null)
						{
						// The playback state and current track are saved too, under keys separate
						// from the scroll position.
						editor.putString("playerState", playlist.playbackState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
						}
					
					editor.commit();
					}
				}
			}
		}
	
	private void savePlaylist()
		{
		Intent intent = new Intent("com.example.disco.remix.mp3.terbaru.Audio249600.PlaylistManager.action.SAVE", null, 
				this, Audio249600_PlaylistManager.class);
		
		intent.putExtra("com.example.disco.remix.mp3.terbaru.PlaylistManager.extra.FILENAME", "Audio249600_playlist.json");
		// The playlist reaches the manager through its static field, set before the intent is
		// sent; the field may still be null at this point.
		Audio249600_PlaylistManager.setCurrentPlaylist(playlist);
		
		// Start our component
		startService(intent);
		}
	
	private void startRefreshAnimation()
		{
		boolean ready = false;
		if (refreshItem != null) 
			{
			MenuItemCompat.expandActionView(refreshItem);
			ready = true;
			}
		// With no menu item yet, the request is remembered so onCreateOptionsMenu starts the
		// animation when the menu exists.
		startProgressWhenReady = !ready;
		}
	
	private void stopRefreshAnimation()
		{
		if (refreshItem != null)
			{
			MenuItemCompat.collapseActionView(refreshItem);
			}
		startProgressWhenReady = false;
		}

	void dismissTrackInfoProgress()
		{
		// The fields are cleared at once, but the dialog removal is posted because task callbacks
		// may run off the main thread.
		infoTask = null;
		pendingItem = null;
		if (handler != null) handler.post(
				new Runnable()
					{
					@Override
					public void run()
						{
						removeDialog(DIALOG_GETTING_TRACK_INFO);
						}
					});
		}
	
	private void setTrackTitle(String trackTitle)
		{
		// The text is stored even if the title view isn't found, so it is saved and compared
		// later.
		statusText = trackTitle;
		
		if (titleView == null) titleView = (TextView)findViewById(R.id.track_title);
		if (titleView != null)
			{
			titleView.setText(trackTitle);
			}
		}
	
	private void setCurrentTime(String time)
		{
		if (currentTimeView == null) currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null)
			{
			currentTimeView.setText(time);
			}
		}
	
	private void setTotalTime(String time)
		{
		if (totalTimeView == null) totalTimeView = (TextView)findViewById(R.id.time_total);
		if (totalTimeView != null)
			{
			totalTimeView.setText(time);
			}
		}
	
	private boolean isNotLastBad(String uri)
		{
		// A null URI counts as bad, so no fetch is started for it.
		return (uri != null && !uri.equals(lastBadHtml));
		}
	
	private boolean isPlayingCurrentPlaylist()
		{
		// Compares by playlist identity via isSamePlaylist, not by object, so a reloaded copy of
		// the same playlist still counts.
		if (audioService == null || playlist == null) return false;
		return playlist.isSamePlaylist(audioService.getPlaylist());
		}
	
	private boolean canWriteSettings()
		{
		boolean canWrite = true;
		
		// Before API 23 there is no runtime grant for writing settings, so writing is treated as
		// allowed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
			canWrite = Settings.System.canWrite(this);
			}
		
		return canWrite;
		}
	
	private boolean hasTelephony()
		{
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
		// A missing telephony manager counts as having telephony; only a reported phone type of
		// NONE means no phone radio.
		return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		}
	
	private static boolean isExternalStorageMounted()
		{
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
		}
		
	/**
	 * Asks the ringtone service to set the item as a ringtone, notification sound or alarm sound.
	 * @param itemInListIndex the position of the item in the playlist
	 * @param type the ringtone type
	 */
	private void setRingtone(int itemInListIndex, int type)
		{
		// Checks run in order: external storage, playlist, index, live stream, then telephony for
		// the ringtone type. Each failure shows a toast and stops.
		if (!isExternalStorageMounted())
			{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getSetTypeLabel(type)), Toast.LENGTH_LONG).show();
			return;
			}
		
		if (playlist != null)
			{
			AudioItem item = null;
			if (playlist.isValidIndex(itemInListIndex))
				{
				item = playlist.getItem(itemInListIndex);
				}
			
			if (item != null)
				{
				if (item.type.isLiveStream())
					{
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
							getSetTypeLabel(type)), Toast.LENGTH_LONG).show();
					return;
					}
				
				if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
					{
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					return;
					}
				
		        // The ringtone service receives the item, the playlist folder and the type; its
		        // outcome comes back through SetRingtoneReceiver's broadcasts.
		        Intent intent = new Intent(this, SetRingtoneService.class);
		        intent.putExtra("com.example.disco.remix.mp3.terbaru.SetRingtoneService.AUDIO_ITEM", item);
		        intent.putExtra("com.example.disco.remix.mp3.terbaru.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
		        intent.putExtra("com.example.disco.remix.mp3.terbaru.SetRingtoneService.RINGTONE_TYPE", type);
		        startService(intent);
				}
			else
				{
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
		else
			{
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
	
	/*
	 * Converts a ringtone type to its corresponding label.
	 * @param setType a ringtone type from {@link RingtoneManager}.
	 * @return the label for the ringtone type
	 */
	private String getSetTypeLabel(int setType)
		{
		int label = R.string.ringtone;
		
		switch (setType)
			{
			case RingtoneManager.TYPE_RINGTONE:
				label = R.string.ringtone;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				label = R.string.notification_sound;
				break;
			case RingtoneManager.TYPE_ALARM:
				label = R.string.alarm_sound;
				break;
			default:
				// Only the three RingtoneManager types have labels; any other value throws, and
				// the callers here pass only those three.
				throw new IllegalArgumentException("Invalid type: " + String.valueOf(setType));
			}
		return getString(label);
		}

	/**
	 * Plays a track in the current playlist.
	 * @param position the position of the track to play
	 */
	private void playTrack(final int position)
		{
		if (playlist != null)
			{
			// The playlist's current index moves first, even when no service is available to play
			// it.
			playlist.setCurrentIndex(position);
			}
		PlaylistAdapter adapter = (PlaylistAdapter)listView.getAdapter();
		AudioItem item = null;
		if (adapter != null)
			{
			// The adapter lookup confirms that the position holds an item before anything is sent
			// to the service.
			item = adapter.getItem(position);
			}
		if (item != null && audioService != null)
			{
			audioService.setPlaylist(playlist);
			audioService.startPosition = 0;
			audioService.setResumePlayback(false);
			
			// Start up the service
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.TRACK_INDEX", position);
			startService(intent);
			
			// Look up the title view again on the next update.
			titleView = null;
			
			// If the service isn't bound yet, the same play intent is used to bind, and
			// onServiceConnected updates the controls once connected.
			if (!audioBound)
				{
				bindRequested = true;
				bindService(intent, audioServiceConnection, 
						Context.BIND_AUTO_CREATE);
				}
			else
				{
				updateNowPlaying();
				}
			}
		}
	
	private void updateNowPlaying()
		{
		// The slider is looked up on every call because onStop sets it to null.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar == null) return;
		
		boolean isReleased = true;
		// The controls are live only while the service plays this playlist; otherwise the released
		// branch resets them to the idle state.
		if (audioService != null && isPlayingCurrentPlaylist()) isReleased = false;
		
		if (!isReleased) 
			{
			seekBar.setEnabled(true);
			if (audioService.hasTrack())
				{
				// Configure the playback slider
				int duration = audioService.getDuration();
				// The slider's maximum is the duration, so positions from the service and from
				// broadcasts can be used as progress directly.
				seekBar.setMax(duration);
				
				if (titleView == null 
						|| statusText == null || statusText.equals(getString(R.string.no_track)))
					{
					setTrackTitle(audioService.getNowPlayingText());
					}
				
				String elapsed = "0:00";
				int position = audioService.getPosition();
				if (position != -1) 
					{
					seekBar.setProgress(position);
					elapsed = TimeFormat.format(position);
					}
				else
					{
					seekBar.setProgress(0);
					}
				setCurrentTime(elapsed);
				
				// The duration is read again for the label; -1 shows 0:00.
				duration = audioService.getDuration();
				String total = "0:00";
				if (duration != -1) 
					{
					total = TimeFormat.format(duration);
					}
				setTotalTime(total);
				
				// Starts the once-per-second progress loop, which stops itself when playback
				// stops.
				if (audioService.isPlaying())
					{
					seekBar.postDelayed(progressRunnable, 1000);
					}
				}
			else
				{
				seekBar.setProgress(0);
				}
			// The listener is installed again on each update, since the slider may be a newly
			// found view after onStop.
			seekBar.setOnSeekBarChangeListener(
					new SeekBar.OnSeekBarChangeListener()
						{
						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser)
							{
							// Only trigger seek operations if they're from user-initiated seek commands.
							if (!fromUser || audioService == null) return;
							
							// First make sure we're pointed at the right service
							if (isPlayingCurrentPlaylist())
								{
								audioService.seekTo(progress);
								}
							
							setCurrentTime(TimeFormat.format(progress));
							}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {}
						});
			// Shows pause while playing and play otherwise; updatePlayPauseButtons also checks the
			// playlist match.
			updatePlayPauseButtons(audioService.isPlaying());
			}
		else
			{
			// The released state disables the slider, zeroes both times, shows the no-track title
			// and redraws rows so none looks active.
			seekBar.setEnabled(false);
			seekBar.setProgress(0);
			updatePlayPauseButtons(false);
			setCurrentTime("0:00");
			setTotalTime("0:00");
			setTrackTitle(getString(R.string.no_track));
			showTimeDisplay();
        	
			RecyclerView.Adapter adapter = listView.getAdapter();
			if (adapter != null) adapter.notifyDataSetChanged();
			}
		
		}
	
	private void showTimeDisplay()
		{
		// Stops the blinking and makes the time visible; nothing happens until the time view has
		// been looked up.
		if (blinkHelper != null && currentTimeView != null)
			{
			blinkHelper.stop();
			currentTimeView.setVisibility(View.VISIBLE);
			}
		}
	
	private void updatePlayPauseButtons(boolean playing)
		{
		// A playing service counts only when it plays this playlist, so exactly one of play and
		// pause is visible for this activity's controls.
		playing = (playing && isPlayingCurrentPlaylist());
		
		if (playButton == null)  playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
			{
			if (playing)
				{
				playButton.setVisibility(View.GONE);
				}
			else
				{
				playButton.setVisibility(View.VISIBLE);
				}
			}
		
		if (pauseButton == null)  pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
			{
			if (playing)
				{
				pauseButton.setVisibility(View.VISIBLE);
				}
			else
				{
				pauseButton.setVisibility(View.GONE);
				}
			}
		}
	
	void showTrackInfo(final AudioItem item, final TrackResult metadata)
		{
		// Cleared at once so cancel and save logic see no fetch in progress; the dialog work is
		// posted to the main thread because the callback may come from a task.
		infoTask = null;
		pendingItem = null;
		if (handler != null) handler.post(
				new Runnable()
					{
					@Override
					public void run()
						{
						removeDialog(DIALOG_GETTING_TRACK_INFO);
						String status = "";
						// No metadata or the empty result shows only the item's title. Otherwise
						// the stream's song title follows after two line separators, and the
						// listener and bitrate figures form the status section.
						if (metadata == null || metadata == TrackResult.empty())
							{
							trackInfoTitle = item.title;
							}
						else
							{
							// Add the stream's title to the track title.
							String separator = System.getProperty("line.separator");
							trackInfoTitle = (metadata.getSongTitle().length() > 0
									? (item.title + separator + separator + metadata.getSongTitle()) : item.title);

							status = getString((metadata.online != 0
											? R.string.metadata_status_online
											: R.string.metadata_status_offline)) + separator + 
									getString(R.string.metadata_current_listeners, 
											Integer.valueOf(metadata.currentListeners), Integer.valueOf(metadata.uniqueListeners)) + separator + 
									getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.peakListeners)) + separator + 
									getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.maxListeners)) + separator + 
									getString(R.string.metadata_bitrate, Integer.valueOf(metadata.bitrate));
							}
						
						trackInfoShoutcast = status;
						trackInfoArtist = "";
						trackInfoAlbum = "";
						trackInfoYear = "";
						trackInfoDescription = item.description;
						trackInfoScrollY = 0;
						
						showingTrackInfo = true;
						// showingTrackInfo is set first because onPrepareDialog fills the dialog
						// only when it is true.
						showDialog(DIALOG_TRACK_INFO);
						
						isNotLastBad(item.uri);
						}
					});
		}
	}	// Audio249600 class
