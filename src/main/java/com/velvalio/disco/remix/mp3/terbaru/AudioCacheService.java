package com.velvalio.disco.remix.mp3.terbaru;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This service handles audio file caching.  Downloads, cache saves and
 * cache loads are delegated to FileDownloader, AudioCacheUpdater,
 * AudioCacheSaver and AudioCacheLoader, with results reported back by
 * local broadcasts.
 *
 * Cache maps are kept in a static map keyed by file name.  Only one
 * cache is active at a time.
 *
 * It runs as a foreground service, showing a notification while
 * downloads are active.
 */
public class AudioCacheService extends Service implements AudioCacheInterface {

  // Name of the shared preferences file
  private static final String TAG=AudioCacheService.class.getSimpleName();

  // Static map of caches for each file name
  private static Map<String,AudioCacheMap> caches;

  // Currently active file name, or "" if none
  private String currentFileName="";

  // File name of cache data being loaded
  private String loadingFileName;

  // External status listener
  private AudioCacheInterface.StatusListener externalListener;

  // File name of cache data being saved
  private String savingFileName;

  // Next cache data scheduled for loading
  private String nextFileName="";

  // System time that current cache last made an external state change
  private long lastChangeTime;

  // System time that current cache was last saved
  private long lastSaveTime;

  // Broadcast manager for intent communications
  LocalBroadcastManager broadcastManager;

  // Broadcast receivers
  private FileDownloaderReceiver downloaderReceiver;
  private AudioCacheSaverReceiver saverReceiver;
  private AudioCacheLoaderReceiver loaderReceiver;
  private AudioCacheUpdaterReceiver updaterReceiver;

  // Notification manager
  private NotificationManager notificationManager;

  // Builder for the foreground download notification
  private NotificationCompat.Builder notificationBuilder;

  // Count of active downloads being shown in notification
  private int activeDownloads;

  // URLs of downloads that are still pending
  private Set<String> pendingUrls;

  /**
   * Receiver for FileDownloader status changes.
   * Rebroadcasts for listeners of this AudioCacheService,
   * updates file data on completion, and notifies listeners.
   */
  public class FileDownloaderReceiver extends BroadcastReceiver {

    /**
     * Handle a download status change.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
      String action=intent.getAction();
      boolean current=false;
      String filename=intent.getStringExtra("com.example.disco.remix.mp3.terbaru.extra.AUDIO_CACHE_FILENAME");
      // current is true only when the download was tagged with the active cache's file name.
      // Otherwise each branch acts only if the URI is already in the active cache.
      if (filename!=null && filename.equals(currentFileName)) current=true;
      if ("com.example.disco.remix.mp3.terbaru.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
        String fromUri=intent.getStringExtra("com.example.disco.remix.mp3.terbaru.extra.FROM_URI");
        if (fromUri != null && fromUri.length() > 0
          && (current || currentCache.contains(fromUri))) {
          String toPath=intent.getStringExtra("com.example.disco.remix.mp3.terbaru.extra.TO_PATH");
          currentCache.setStatus(fromUri,CacheItem.CacheState.DOWNLOADING);
          addPendingUrl(fromUri);
          Intent bintent=new Intent();
          bintent.setAction("com.example.disco.remix.mp3.terbaru.AudioCache.broadcast.DOWNLOADING");
          bintent.addCategory(Intent.CATEGORY_DEFAULT);
          bintent.putExtra("com.example.disco.remix.mp3.terbaru.extra.FROM_URI",fromUri);
          bintent.putExtra("com.example.disco.remix.mp3.terbaru.extra.TO_PATH",toPath);
          broadcastManager.sendBroadcast(bintent);
        }
      }
      if ("com.example.disco.remix.mp3.terbaru.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
        String fromUri=intent.getStringExtra("com.example.disco.remix.mp3.terbaru.extra.FROM_URI");
        if (fromUri != null && fromUri.length() > 0) {
          if (current || currentCache.contains(fromUri)) {
            String toPath=intent.getStringExtra("com.example.disco.remix.mp3.terbaru.extra.TO_PATH");
            currentCache.setFlag(fromUri,true);
            currentCache.setStatus(fromUri,CacheItem.CacheState.DOWNLOADED);
            if (intent.getBooleanExtra("com.example.disco.remix.mp3.terbaru.extra.AUTOPLAY",false)) {
              PendingIntent pintent=
                (PendingIntent)intent.getParcelableExtra("com.example.disco.remix.mp3.terbaru.extra.AUTOPLAY_INTENT");
              if (pintent != null) {
                // A cancelled PendingIntent just skips autoplay. The download is still recorded.
                try {pintent.send();} catch (PendingIntent.CanceledException e) {}
              }
            }
            // This must be read before the URL is removed from pendingUrls below. Otherwise a
            // download started by this service would never decrement activeDownloads.
            boolean pending=current || isPendingUrl(fromUri);
            if (pendingUrls != null) {
              pendingUrls.remove(fromUri);
              if (pendingUrls.isEmpty()) pendingUrls=null;
            }
            broadcastDownloaded(fromUri,toPath);
            if (pending) {
              // activeDownloads counts calls to showForegroundNotification. When it reaches zero,
              // the clamp keeps it from going negative on an extra completion, pending changes are
              // saved and the foreground notification is removed.
              --activeDownloads;
              if (activeDownloads <= 0) {
                activeDownloads=0;
                saveIfModified();
                stopForeground(true);
              }
            }
          }
          // The download was tagged with a different cache file name than the active one.
          // AudioCacheUpdater is started to record it in that file's cache instead of the active
          // map.
          if (!current) {
            String toPath=intent.getStringExtra("com.example.disco.remix.mp3.terbaru.extra.TO_PATH");
            if (filename != null && !filename.isEmpty() &&
                fromUri != null && !fromUri.isEmpty() &&
                toPath != null && !toPath.isEmpty()) {
              // All extras of the downloader broadcast are copied first. FILENAME, KEY and PATH
              // are then set explicitly, overriding any copied values with the same keys.
              Intent updaterIntent=new Intent("com.example.disco.remix.mp3.terbaru.AudioCacheUpdater.action.SET_DOWNLOADED",null,
                                        getApplicationContext(),AudioCacheUpdater.class);
              if (intent != null)
                updaterIntent.putExtras(intent.getExtras());
              updaterIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.AUDIO_CACHE_FILENAME",filename);
              updaterIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.KEY",fromUri);
              updaterIntent.putExtra("com.example.disco.remix.mp3.terbaru.extra.PATH",toPath);
              ContextCompat.startForegroundService(AudioCacheService.this,updaterIntent);
            }
          }
        }
      }
      if ("com.example.disco.remix.mp3.terbaru.FileDownloader.broadcast.PROGRESS".equals(action)) {
        String fromUri=intent.getStringExtra("com.example.disco.remix.mp3.terbaru.extra.FROM_URI");
        if (fromUri != null && fromUri.length() > 0
          && (current || currentCache.contains(fromUri))) {
          long progress=intent.getLongExtra("com.example.disco.remix.mp3.terbaru.extra.PROGRESS_BYTES",0);
          long total=intent.getLongExtra("com.example.disco.remix.mp3.terbaru.extra.TOTAL_BYTES",0);
          String toPath=intent.getStringExtra("com.example.disco.remix.mp3.terbaru.extra.TO_PATH");
          String name="";
          if (toPath != null) {
            // Show only the last path component
            int separator=toPath.lastIndexOf('/');
            // Backslash separators are tried only when no forward slash is present.
            if (separator < 0) separator=toPath.lastIndexOf('\\');
            name=toPath;
            if (separator >= 0) name=toPath.substring(separator+1);
          }
          Notification notification=
            getNotificationBuilder()
            .setContentText(name)
            .setProgress((int)total,(int)progress,false)
            .build();
          notificationManager.notify(R.id.audio_download_notification,notification);
        }
      }
      if ("com.example.disco.remix.mp3.terbaru.FileDownloader.broadcast.CANCELLED".equals(action)) {
        String fromUri=intent.getStringExtra("com.example.disco.remix.mp3.terbaru.extra.FROM_URI");
        if (fromUri != null && fromUri.length() > 0
          && (current || currentCache.contains(fromUri))) {
          currentCache.setStatus(fromUri,CacheItem.CacheState.CANCELLED);
          if (current || isPendingUrl(fromUri)) {
            // The outer test already holds here, so pending is always true in this block.
            boolean pending=current || isPendingUrl(fromUri);
            if (pendingUrls != null) {
              pendingUrls.remove(fromUri);
              if (pendingUrls.isEmpty()) pendingUrls=null;
            }
            if (pending) {
              --activeDownloads;
              if (activeDownloads <= 0) {
                activeDownloads=0;
                saveIfModified();
                stopForeground(true);
              }
            }
          }
        }
      }
      if ("com.example.disco.remix.mp3.terbaru.FileDownloader.broadcast.ERROR".equals(action)) {
        String fromUri=intent.getStringExtra("com.example.disco.remix.mp3.terbaru.extra.FROM_URI");
        if (fromUri != null && fromUri.length() > 0
            && (current || currentCache.contains(fromUri))) {
          currentCache.setStatus(fromUri,CacheItem.CacheState.ERROR);
          String error=intent.getStringExtra("com.example.disco.remix.mp3.terbaru.extra.ERROR_MESSAGE");
          // A message from the downloader is passed on in the ERROR_MESSAGE extra, with the URI in
          // FILE. Without one, a generic error with an empty FILE is sent.
          if (error != null && error.length() > 0) {
            Intent bintent=new Intent();
            bintent.setAction("com.example.disco.remix.mp3.terbaru.AudioCache.broadcast.ERROR");
            bintent.addCategory(Intent.CATEGORY_DEFAULT);
            bintent.putExtra("com.example.disco.remix.mp3.terbaru.extra.ERROR_MESSAGE",error);
            bintent.putExtra("com.example.disco.remix.mp3.terbaru.extra.FILE",fromUri);
            broadcastManager.sendBroadcast(bintent);
          }
          else
            broadcastError();
          // Errors count off a download only when it is tagged with the active file name or was
          // started by this service.
          if (current || isPendingUrl(fromUri)) {
            if (pendingUrls != null) {
              pendingUrls.remove(fromUri);
              if (pendingUrls.isEmpty()) pendingUrls=null;
            }
            --activeDownloads;
            if (activeDownloads <= 0) {
              activeDownloads=0;
              saveIfModified();
              stopForeground(true);
            }
          }
        }
      }
    }
  }

  /**
   * Receiver for cache updates.
   */
  public class AudioCacheUpdaterReceiver extends BroadcastReceiver {

    /**
     * Update data for a completed or cancelled download.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
      String action=intent.getAction();
      if ("com.example.disco.remix.mp3.terbaru.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
        String key=intent.getStringExtra("com.example.disco.remix.mp3.terbaru.extra.KEY");
        if (key != null && key.length() > 0) {
          String path=intent.getStringExtra("com.example.disco.remix.mp3.terbaru.extra.PATH");
          // The autoplay intent is sent before the DOWNLOADED broadcast.
          if (intent.getBooleanExtra("com.example.disco.remix.mp3.terbaru.extra.AUTOPLAY",false)) {
            PendingIntent pintent=
              (PendingIntent)intent.getParcelableExtra("com.example.disco.remix.mp3.terbaru.extra.AUTOPLAY_INTENT");
            if (pintent != null) {
              try {pintent.send();} catch(PendingIntent.CanceledException e) {}
            }
          }
          // The download is counted off only if this service started it. DOWNLOADED is broadcast
          // either way.
          if (isPendingUrl(key)) {
            if (pendingUrls != null) {
              pendingUrls.remove(key);
              if (pendingUrls.isEmpty()) pendingUrls=null;
            }
            broadcastDownloaded(key,path);
            --activeDownloads;
            if (activeDownloads <= 0) {
              activeDownloads=0;
              saveIfModified();
              stopForeground(true);
            }
          }
          else {
            broadcastDownloaded(key,path);
          }
        }
      }
      else if ("com.example.disco.remix.mp3.terbaru.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
        String key=intent.getStringExtra("com.example.disco.remix.mp3.terbaru.extra.KEY");
        if (key != null && key.length() > 0) {
          if (isPendingUrl(key)) {
            if (pendingUrls != null) {
              pendingUrls.remove(key);
              if (pendingUrls.isEmpty()) pendingUrls=null;
            }
            --activeDownloads;
            if (activeDownloads <= 0) {
              activeDownloads=0;
              saveIfModified();
              stopForeground(true);
            }
          }
        }
      }
      else if ("com.example.disco.remix.mp3.terbaru.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
        String key=intent.getStringExtra("com.example.disco.remix.mp3.terbaru.extra.KEY");
        if (key != null && key.length() > 0) {
          if (isPendingUrl(key)) {
            if (pendingUrls != null) {
              pendingUrls.remove(key);
              if (pendingUrls.isEmpty()) pendingUrls=null;
            }
            --activeDownloads;
            if (activeDownloads <= 0) {
              activeDownloads=0;
              saveIfModified();
              stopForeground(true);
            }
          }
        }
      }
    }
  }

  /**
   * Receiver for cache saves.
   */
  public class AudioCacheSaverReceiver extends BroadcastReceiver {

    /**
     * Notify status change for a cache save, and continue with next
     * scheduled cache load if present.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
      String action=intent.getAction();
      if ("com.example.disco.remix.mp3.terbaru.AudioCacheSaver.broadcast.SAVED".equals(action)) {
        String filename=intent.getStringExtra("com.example.disco.remix.mp3.terbaru.extra.FILENAME");
        // Only the save this service started is acknowledged. A completed, cancelled or failed
        // save then starts the load that was queued in nextFileName.
        if (filename != null && filename.equals(savingFileName)) {
          // Recording the save time makes hasUnsavedChanges false until the next status change.
          lastSaveTime=System.currentTimeMillis();
          Intent bintent=new Intent();
          bintent.setAction("com.example.disco.remix.mp3.terbaru.AudioCache.broadcast.SAVED");
          bintent.addCategory(Intent.CATEGORY_DEFAULT);
          bintent.putExtra("com.example.disco.remix.mp3.terbaru.extra.FILENAME",filename);
          broadcastManager.sendBroadcast(bintent);
          savingFileName="";
          if (nextFileName != null && nextFileName.length() > 0) {
            loadCache(nextFileName);
            nextFileName="";
          }
        }
      }
      else if ("com.example.disco.remix.mp3.terbaru.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
        String filename=intent.getStringExtra("com.example.disco.remix.mp3.terbaru.extra.FILENAME");
        if (filename != null && filename.equals(savingFileName)) {
          broadcastCancelled(filename);
          savingFileName="";
          if (nextFileName != null && nextFileName.length() > 0) {
            loadCache(nextFileName);
            nextFileName="";
          }
        }
      }
      else if ("com.example.disco.remix.mp3.terbaru.AudioCacheSaver.broadcast.ERROR".equals(action)) {
        String filename=intent.getStringExtra("com.example.disco.remix.mp3.terbaru.extra.FILENAME");
        if (filename != null && filename.equals(savingFileName)) {
          broadcastError();
          savingFileName="";
          if (nextFileName != null && nextFileName.length() > 0) {
            loadCache(nextFileName);
            nextFileName="";
          }
        }
      }
    }
  }

  /**
   * Receiver for cache loads.
   */
  public class AudioCacheLoaderReceiver extends BroadcastReceiver {

    /**
     * Switch cache for a load, notify status and error.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
      String action=intent.getAction();
      if ("com.example.disco.remix.mp3.terbaru.AudioCacheLoader.broadcast.LOADED".equals(action)) {
        String filename=intent.getStringExtra("com.example.disco.remix.mp3.terbaru.extra.FILENAME");
        if (filename != null && filename.length() > 0) {
          // MERGE_AND_DELETE loads come from mergeCache. The loaded map absorbs the active cache
          // and takes over as the active cache. Its own file is then deleted and the name is
          // dropped from the static map.
          if (intent.getBooleanExtra("com.example.disco.remix.mp3.terbaru.extra.MERGE_AND_DELETE",false)) {
            if (filename != null && filename.length() > 0
              && !filename.equals(currentFileName)) {
              AudioCacheMap loadCache=getCache(filename);
              if (loadCache != null) {
                // Merge the active cache into the loaded one, then delete the loaded file
                loadCache.deleteListener=deleteListener;
                loadCache.statusListener=statusListener;
                if (loadCache != currentCache && currentCache != null)
                  loadCache.merge(currentCache);
                currentCache=loadCache;
                // The merged map is stored under the active file name, not the loaded one.
                // putCache ignores an empty name, so with no active file it is only held in
                // currentCache.
                putCache(currentFileName,currentCache);
                File file=AudioCacheService.this.getFileStreamPath(filename);
                final String path=file.getAbsolutePath();
                if (file.exists()) {
                  new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                      @Override
                      public void deleteFinished(boolean status) {
                      }
                    }).execute(path);
                }
                // Once marked, mergeCache refuses this name, so a deleted merge source is not
                // requested again.
                markNotFound(AudioCacheService.this,filename);
                if (filename != null && filename.length() > 0 && caches != null)
                  caches.remove(filename);
                // Moving lastChangeTime forward makes hasUnsavedChanges true, so the next
                // saveIfModified writes the merged data.
                lastChangeTime=System.currentTimeMillis();
                broadcastLoaded(filename);
              }
            }
          }
          else if (filename.equals(currentFileName)) {
            // merge is true, so items gathered in the placeholder map while loading are kept in
            // the loaded map.
            switchCache(filename,true);
            if (filename.equals(nextFileName)) nextFileName="";
            lastChangeTime=System.currentTimeMillis();
            broadcastLoaded(filename);
            loadingFileName="";
          }
        }
      }
      else if ("com.example.disco.remix.mp3.terbaru.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
        String filename=intent.getStringExtra("com.example.disco.remix.mp3.terbaru.extra.FILENAME");
        if (filename != null && filename.equals(loadingFileName)) {
          broadcastCancelled(filename);
          loadingFileName="";
        }
      }
      else if ("com.example.disco.remix.mp3.terbaru.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
        String filename=intent.getStringExtra("com.example.disco.remix.mp3.terbaru.extra.FILENAME");
        // A merge source that is missing is marked so it is not retried. No error is broadcast,
        // because the merge was not requested by a listener.
        if (intent.getBooleanExtra("com.example.disco.remix.mp3.terbaru.extra.MERGE_AND_DELETE",false)) {
          markNotFound(AudioCacheService.this,filename);
        }
        else if (filename != null && filename.equals(loadingFileName)) {
          broadcastError();
          loadingFileName="";
        }
      }
      else if ("com.example.disco.remix.mp3.terbaru.AudioCacheLoader.broadcast.ERROR".equals(action)) {
        String filename=intent.getStringExtra("com.example.disco.remix.mp3.terbaru.extra.FILENAME");
        // Errors while loading a merge source are ignored. The active cache is left unchanged.
        if (!intent.getBooleanExtra("com.example.disco.remix.mp3.terbaru.extra.MERGE_AND_DELETE",false)) {
          if (filename != null && filename.equals(loadingFileName)) {
            broadcastError();
            loadingFileName="";
          }
        }
      }
    }
  }

  /**
   * Initialization for the service.  Sets up the notification channel
   * and broadcast receivers for updates including completed downloads
   * and cache loads.
   */
  @Override
  public void onCreate() {
    super.onCreate();
    broadcastManager=LocalBroadcastManager.getInstance(this);
    notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    // Notification channels exist only from API 26. The id "audio_cache" must match the builder in
    // getNotificationBuilder.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel channel=
        new NotificationChannel(
                         "audio_cache",
                         getString(R.string.audio_manager_notification_channel),
                         NotificationManager.IMPORTANCE_LOW);
      // The channel is kept quiet: secret on the lock screen, no badge, lights or vibration.
      channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
      channel.setShowBadge(false);
      channel.enableLights(false);
      channel.enableVibration(false);
      notificationManager.createNotificationChannel(channel);
    }
    // A null or EMPTY map is replaced so the setters below have a map to work on.
    if (currentCache==null || currentCache==AudioCacheMap.EMPTY) {
      currentCache=new AudioCacheMap(1024,deleteListener);
    }
    currentCache.statusListener=statusListener;
    // Each receiver is registered only once per instance, guarded by its null field.
    if (downloaderReceiver==null) {
      IntentFilter intentFilter=new IntentFilter("com.example.disco.remix.mp3.terbaru.FileDownloader.broadcast.DOWNLOADED");
      intentFilter.addAction("com.example.disco.remix.mp3.terbaru.FileDownloader.broadcast.DOWNLOADING");
      intentFilter.addAction("com.example.disco.remix.mp3.terbaru.FileDownloader.broadcast.PROGRESS");
      intentFilter.addAction("com.example.disco.remix.mp3.terbaru.FileDownloader.broadcast.CANCELLED");
      intentFilter.addAction("com.example.disco.remix.mp3.terbaru.FileDownloader.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      downloaderReceiver=new FileDownloaderReceiver();
      if (downloaderReceiver != null) {
        broadcastManager.registerReceiver(downloaderReceiver,intentFilter);
      }
    }
    if (saverReceiver==null) {
      IntentFilter intentFilter=new IntentFilter("com.example.disco.remix.mp3.terbaru.AudioCacheSaver.broadcast.SAVED");
      intentFilter.addAction("com.example.disco.remix.mp3.terbaru.AudioCacheSaver.broadcast.CANCELLED");
      intentFilter.addAction("com.example.disco.remix.mp3.terbaru.AudioCacheSaver.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      saverReceiver=new AudioCacheSaverReceiver();
      if (saverReceiver != null) {
        broadcastManager.registerReceiver(saverReceiver,intentFilter);
        // Clearing the saving name lets the first save request pass startSaving's duplicate check.
        savingFileName="";
      }
    }
    if (loaderReceiver==null) {
      IntentFilter intentFilter=new IntentFilter("com.example.disco.remix.mp3.terbaru.AudioCacheLoader.broadcast.LOADED");
      intentFilter.addAction("com.example.disco.remix.mp3.terbaru.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
      intentFilter.addAction("com.example.disco.remix.mp3.terbaru.AudioCacheLoader.broadcast.CANCELLED");
      intentFilter.addAction("com.example.disco.remix.mp3.terbaru.AudioCacheLoader.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      loaderReceiver=new AudioCacheLoaderReceiver();
      if (loaderReceiver != null) {
        broadcastManager.registerReceiver(loaderReceiver,intentFilter);
        // Clearing the loading name lets the first load request pass loadCache's duplicate check.
        loadingFileName="";
      }
    }
    if (updaterReceiver==null) {
      IntentFilter intentFilter=new IntentFilter("com.example.disco.remix.mp3.terbaru.AudioCacheUpdater.broadcast.SAVED");
      intentFilter.addAction("com.example.disco.remix.mp3.terbaru.AudioCacheUpdater.broadcast.CANCELLED");
      intentFilter.addAction("com.example.disco.remix.mp3.terbaru.AudioCacheUpdater.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      updaterReceiver=new AudioCacheUpdaterReceiver();
      if (updaterReceiver != null) {
        broadcastManager.registerReceiver(updaterReceiver,intentFilter);
      }
    }
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
  }

  /**
   * Implement cleanup necessary for shutdown, including save if
   * necessary, removal of broadcast receivers and listeners.
   * Leave static cache map intact.
   */
  @Override
  public void onDestroy() {
    if (downloaderReceiver != null) {
      broadcastManager.unregisterReceiver(downloaderReceiver);
      downloaderReceiver=null;
    }
    if (saverReceiver != null) {
      broadcastManager.unregisterReceiver(saverReceiver);
      saverReceiver=null;
      // Clearing savingFileName before saveIfModified below keeps startSaving's duplicate check
      // from skipping this final save.
      savingFileName="";
    }
    if (loaderReceiver != null) {
      broadcastManager.unregisterReceiver(loaderReceiver);
      loaderReceiver=null;
      loadingFileName="";
    }
    if (updaterReceiver != null) {
      broadcastManager.unregisterReceiver(updaterReceiver);
      updaterReceiver=null;
    }
    // The receivers are already removed, so this instance does not act on the result of this save.
    saveIfModified();
    if (currentCache != null) {
      // Listeners are detached because the map stays reachable through the static caches map after
      // the service is gone.
      currentCache.statusListener=null;
      currentCache.deleteListener=null;
    }
    currentCache=null;
    super.onDestroy();
  }

  /**
   * Handle task removal.
   */
  @Override
  public void onTaskRemoved(Intent rootIntent) {
    super.onTaskRemoved(rootIntent);
  }

  /**
   * Return a new ServiceBinder containing this service object as the
   * actual service.
   */
  @Override
  public IBinder onBind(Intent intent) {
    return new ServiceBinder<>(this);
  }

  /**
   * Allow rebinding after all clients have unbound.
   */
  @Override
  public boolean onUnbind(Intent intent) {
    // Returning true makes the system call onRebind when a client binds again.
    return true;
  }

  /**
   * Handle intent actions from startService() requests.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // The action is read without a null check. Callers must always set one.
    String action=intent.getAction();
    if (action.equals("com.example.disco.remix.mp3.terbaru.AudioCache.action.START")) {
      // Nothing to do
    }
    else if (action.equals("com.example.disco.remix.mp3.terbaru.AudioCache.action.SAVE_CACHE")) {
      String filename=intent.getStringExtra("com.example.disco.remix.mp3.terbaru.extra.FILENAME");
      // An empty or missing file name falls back to the active file name.
      if ((filename==null || filename.length()==0) && currentFileName!=null &&
          currentFileName.length() > 0)
        filename=currentFileName;
      boolean onlyIfChanged=intent.getBooleanExtra("com.example.disco.remix.mp3.terbaru.extra.ONLY_IF_CHANGED",false);
      // ONLY_IF_CHANGED skips the save unless a status change happened after the last save.
      if (!onlyIfChanged || hasUnsavedChanges())
        saveCache(filename);
    }
    else if (action.equals("com.example.disco.remix.mp3.terbaru.AudioCache.action.LOAD_CACHE")) {
      String filename=intent.getStringExtra("com.example.disco.remix.mp3.terbaru.extra.FILENAME");
      if ((filename==null || filename.length()==0) && currentFileName!=null &&
          currentFileName.length() > 0)
        filename=currentFileName;
      loadCache(filename);
    }
    else if (action.equals("com.example.disco.remix.mp3.terbaru.AudioCache.action.SET_ITEM")) {
      // Ignored
    }
    else if (action.equals("com.example.disco.remix.mp3.terbaru.AudioCache.action.DOWNLOAD")) {
      String uri=intent.getStringExtra("com.example.disco.remix.mp3.terbaru.extra.FROM_URI");
      boolean overwrite=intent.getBooleanExtra("com.example.disco.remix.mp3.terbaru.extra.OVERWRITE",false);
      boolean autoplay=intent.getBooleanExtra("com.example.disco.remix.mp3.terbaru.extra.AUTOPLAY",false);
      PendingIntent pintent=
        (PendingIntent)intent.getParcelableExtra("com.example.disco.remix.mp3.terbaru.extra.AUTOPLAY_INTENT");
      download(uri,overwrite,autoplay,pintent);
    }
    else if (action.equals("com.example.disco.remix.mp3.terbaru.AudioCache.action.DELETE")) {
      String uri=intent.getStringExtra("com.example.disco.remix.mp3.terbaru.extra.FROM_URI");
      deleteCache(uri);
    }
    // START_NOT_STICKY keeps the system from restarting the service with a null intent after it is
    // killed.
    return Service.START_NOT_STICKY;
  }

  /**
   * Add the specified URL to the set of pending downloads.
   */
  private void addPendingUrl(String url) {
    // The set is created on first use. Handlers set it back to null when it empties.
    if (pendingUrls==null) pendingUrls=new ArraySet<>();
    pendingUrls.add(url);
  }

  /**
   * Tell whether the specified URL is in the set of pending downloads.
   */
  final boolean isPendingUrl(String url) {
    return (pendingUrls != null && url != null && pendingUrls.contains(url));
  }

  /**
   * Start an AudioCacheLoader for the specified file name.
   */
  final void loadCache(String filename) {
    // A repeated request for the file already loading is ignored. A scheduled load of the same
    // name is cleared because it is now running.
    if (filename != null && filename.length() > 0 && !filename.equals(loadingFileName)) {
      Intent intent=new Intent(AudioCacheService.this,AudioCacheLoader.class);
      intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.FILENAME",filename);
      loadingFileName=filename;
      AudioCacheService.this.startService(intent);
      if (filename.equals(nextFileName)) nextFileName="";
    }
  }

  /**
   * Return a static cache map for the specified file name.
   */
  public static AudioCacheMap getCache(String filename) {
    // Empty or null names and an uninitialized static map all give null.
    return (filename==null || filename.length()==0 || caches==null ? null :
            caches.get(filename));
  }

  /**
   * Mark a particular loaded cache as not finding its data file.
   */
  private final static void markNotFound(Context context, String filename) {
    if (filename != null && filename.length() > 0) {
      SharedPreferences preferences=
        context.getSharedPreferences(TAG,Context.MODE_PRIVATE);
      if (preferences != null) {
        SharedPreferences.Editor editor=preferences.edit();
        if (editor != null) {
          // Flags are kept per file name as "notfound_" plus the name, in the preferences file
          // named by TAG.
          editor.putBoolean("notfound_" + filename,true);
          editor.apply();
        }
      }
    }
  }

  /**
   * Tell whether a cache was marked as not finding its data file.
   */
  private final static boolean isMarkedNotFound(Context context, String filename) {
    if (filename != null && filename.length() > 0) {
      SharedPreferences preferences=
        context.getSharedPreferences(TAG,Context.MODE_PRIVATE);
      if (preferences != null) {
        return preferences.getBoolean("notfound_" + filename,false);
      }
    }
    return false;
  }

  /**
   * Add a cache to the map for the specified file name, or remove it
   * if the cache is null.
   */
  public static void putCache(String filename, AudioCacheMap cache) {
    if (filename != null && filename.length() > 0) {
      // ConcurrentHashMap rejects null keys and values, which is why empty names and null maps are
      // filtered out before put.
      if (caches==null) caches=new ConcurrentHashMap<>();
      if (caches != null) {
        if (cache != null)
          caches.put(filename,cache);
        else
          caches.remove(filename);
      }
    }
  }

  /**
   * Make the cache for the specified file name active.  If none is
   * stored yet, create an empty one and start loading it.
   */
  private final void switchCache(final String filename, final boolean merge) {
    // With no stored map, an empty one with the default capacity becomes active at once and a load
    // is started. The loader's LOADED broadcast later merges it.
    AudioCacheMap newCache=getCache(filename);
    if (newCache == null) {
      currentCache=new AudioCacheMap(1024,deleteListener);
      currentCache.statusListener=statusListener;
      putCache(filename,currentCache);
      loadCache(filename);
    }
    else {
      newCache.deleteListener=deleteListener;
      newCache.statusListener=statusListener;
      // Merging a map into itself is skipped by the identity check.
      if (merge && currentCache != null && newCache != currentCache)
        newCache.merge(currentCache);
      currentCache=newCache;
    }
    // currentFileName is set last, after the load request. The LOADED broadcast for this name
    // arrives through the receiver and passes the name check there.
    currentFileName=filename;
  }

  /**
   *  Return the default capacity for a newly created cache.
   */
  static int getDefaultCacheSize() {return 1024;}

  /**
   * If there are unsaved changes, save the active cache.
   */
  private final void saveIfModified() {
    if (hasUnsavedChanges()) {
      saveCache(currentFileName);
    }
  }

  /**
   * Tell whether the current cache has unsaved changes.
   */
  private final boolean hasUnsavedChanges() {return lastChangeTime > lastSaveTime;}

  /**
   * Set the status of an item in the active cache.
   */
  @Override
  public final void setItemStatus(String fromUri, CacheItem.CacheState status) {
    if (currentCache != null) currentCache.setStatus(fromUri,status);
  }

  /**
   * Set the progress of an item in the active cache.
   */
  @Override
  public final void setItemProgress(String fromUri, int bytesLoaded) {
    if (currentCache != null) currentCache.setProgress(fromUri,bytesLoaded);
  }

  /**
   * Set the flag of an item in the active cache.
   */
  @Override
  public final void setItemFlag(String fromUri, boolean flag) {
    if (currentCache != null) currentCache.setFlag(fromUri,flag);
  }

  /**
   * Set progress and status for an item in the active cache.
   */
  @Override
  public final void setItemProgressAndStatus(String fromUri, int bytesLoaded, CacheItem.CacheState status) {
    if (currentCache != null) currentCache.setProgressAndStatus(fromUri,bytesLoaded,status);
  }

  /**
   * Return the directory of the active cache, or "" if there is none.
   */
  @Override
  public final String getCacheDirectory() {
    return (currentCache==null ? "" : currentCache.getDirectory());
  }

  /**
   * Make the cache for the specified file name active, saving the
   * current one first.
   */
  @Override
  public final void selectFile(String filename) {
    if (filename.length() > 0) {
      if (currentCache != null) {
        // Selecting the already active file does nothing, including no save.
        if (filename.equals(currentFileName)) return;
        // With no active file name yet, items gathered so far are merged into the selected file's
        // cache rather than saved under an empty name.
        if (currentFileName == null || currentFileName.length() <= 0) {
          switchCache(filename,true);
          return;
        }
        // The outgoing cache is stored and saved before the switch. The switch itself does not
        // merge, so the two files stay separate.
        saveCurrentCache();
      }
      switchCache(filename,false);
    }
  }

  /**
   * Load the cache stored under the specified file name, merge the
   * active cache into it and delete the loaded file.
   */
  public final void mergeCache(String filename) {
    // Names marked not found, and the active file itself, are never merged.
    if (filename.length() > 0 && !isMarkedNotFound(this,filename) && !filename.equals(currentFileName)) {
      Intent intent=new Intent(this,AudioCacheLoader.class);
      intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.FILENAME",filename);
      intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.MERGE_AND_DELETE",true);
      startService(intent);
    }
  }

  /**
   * Store the current cache in the static map and save it to its file.
   */
  private final void saveCurrentCache() {
    putCache(currentFileName,currentCache);
    saveCache(currentFileName);
  }

  /**
   * Save the active cache under the specified filename.
   */
  private final void saveCache(String filename) {
    startSaving(filename,currentCache);
  }

  /**
   * Store the cache in the static map and start an AudioCacheSaver
   * for it as a foreground service.
   */
  private final void startSaving(String filename, AudioCacheMap cache) {
    // A second request for a file already being saved is dropped until the saver reports back.
    if (filename != null && filename.length() > 0 && cache != null
      && !filename.equals(savingFileName)) {
      Intent intent=new Intent(AudioCacheService.this,AudioCacheSaver.class);
      // The map is registered under the file name before the saver is started.
      putCache(filename,cache);
      intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.FILENAME",filename);
      savingFileName=filename;
      ContextCompat.startForegroundService(AudioCacheService.this,intent);
    }
  }

  /**
   * Queue a download of the item for the specified URI.
   */
  @Override
  public final boolean queueDownload(String fromUri) {
    return download(fromUri,false,false,null);
  }

  /**
   * Show foreground notification, incrementing active downloads count.
   */
  private void showForegroundNotification(Notification notification) {
    ++activeDownloads;
    startForeground(R.id.audio_download_notification,notification);
  }

  /**
   * Download the item for the specified URI into the active cache,
   * creating the cache directory if necessary.
   */
  @Override
  public final boolean download(String fromUri, boolean overwrite,
                          boolean autoplay, PendingIntent autoplayIntent) {
    // A URL already pending returns true without showing a notification, so activeDownloads is not
    // incremented twice for one download.
    if (isPendingUrl(fromUri)) return true;
    Notification notification=
      getNotificationBuilder()
      .setContentText("")
      .build();
    if (currentCache != null && fromUri != null && fromUri.length() > 0) {
      // Unless overwrite is set, an existing file on disk is reported as already in the cache and
      // no download starts.
      if (!overwrite && currentCache.hasFile(fromUri)) {
        String toPath=currentCache.getPath(fromUri);
        File file=new File(toPath);
        if (file.exists()) {
          currentCache.setStatus(fromUri,CacheItem.CacheState.READY);
          broadcastAlreadyInCache(fromUri,toPath);
          return true;
        }
      }
      // Without a network connection nothing is queued and false is returned.
      if (NetworkUtils.isAvailable()) {
        currentCache.setStatus(fromUri,CacheItem.CacheState.QUEUED);
        // The cache directory is created here because FileDownloader writes to a path inside it.
        new File(currentCache.getDirectory()).mkdirs();
        String toPath=currentCache.makePath(fromUri);
        currentCache.setPath(fromUri,toPath);
        Intent intent=new Intent(this,FileDownloader.class);
        intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.FROM_URI",fromUri);
        intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.TO_PATH",currentCache.getPath(fromUri));
        intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.ACCEPT_HEADER","audio/*");
        intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.AUTOPLAY",autoplay);
        intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.AUDIO_CACHE_FILENAME",currentFileName);
        intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.TIMESTAMP",System.currentTimeMillis());
        if (autoplayIntent != null) {
          intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.AUTOPLAY_INTENT",autoplayIntent);
        }
        intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.OVERWRITE",overwrite);
        // HTML responses are rejected, so an error page is not stored as an audio file.
        ArrayList<String> disallowedTypes=new ArrayList<String>();
        disallowedTypes.add("text/html");
        intent.putStringArrayListExtra("com.example.disco.remix.mp3.terbaru.extra.UNACCEPTABLE_MIME_TYPES",disallowedTypes);
        // The count goes up only once the download starts. It is paired with the decrements in the
        // receivers.
        showForegroundNotification(notification);
        startService(intent);
        // The URL is marked pending after the downloader is started. Completion, cancel and error
        // broadcasts use this mark to decide whether to decrement activeDownloads.
        addPendingUrl(fromUri);
        return true;
      }
    }
    return false;
  }

  /**
   * Return persistent notification builder for foreground notifications.
   */
  private NotificationCompat.Builder getNotificationBuilder() {
    // One builder is reused, so progress updates replace the same notification. setOnlyAlertOnce
    // keeps each update from alerting again.
    if (notificationBuilder == null) {
      notificationBuilder=
        new NotificationCompat.Builder(getApplicationContext(),
                                 "audio_cache")
        .setContentTitle(getString(R.string.status_downloading))
        .setCategory(Notification.CATEGORY_SERVICE)
        .setSmallIcon(android.R.drawable.stat_sys_download)
        .setTicker("")
        .setOnlyAlertOnce(true)
        .setOngoing(true)
        .setShowWhen(false);
    }
    return notificationBuilder;
  }

  /**
   * Cancel a queued or running download for the specified URI.
   */
  @Override
  public final void cancelDownload(String fromUri) {
    if (currentCache != null && fromUri != null && fromUri.length() > 0) {
      CacheItem.CacheState status=currentCache.getStatus(fromUri);
      // Only QUEUED or DOWNLOADING items are cancelled. Other states send nothing to
      // FileDownloader.
      if (status == CacheItem.CacheState.QUEUED || status == CacheItem.CacheState.DOWNLOADING) {
        Intent intent=
          new Intent("com.example.disco.remix.mp3.terbaru.FileDownloader.action.CANCEL",null,
                     getApplicationContext(),FileDownloader.class);
        intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.FROM_URI",fromUri);
        intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.TIMESTAMP",System.currentTimeMillis());
        intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.AUDIO_CACHE_FILENAME",currentFileName);
        startService(intent);
      }
    }
  }

  /**
   * Return the item of the active cache for the specified URI.
   */
  public final CacheItem getItem(String fromUri) {
    return (currentCache==null ? CacheItem.empty() :
            currentCache.getItem(fromUri));
  }

  /**
   * Tell whether the active cache contains the specified URI.
   */
  @Override
  public final boolean isInCache(String fromUri) {
    return (currentCache==null ? false :
            currentCache.contains(fromUri));
  }

  /**
   * Call the hasFile() method of the active cache.
   */
  @Override
  public final boolean hasFile(String fromUri) {
    return (currentCache==null ? false :
            currentCache.hasFile(fromUri));
  }

  /**
   * Return the path in the active cache for the specified URI.
   */
  public final String getPath(String fromUri) {
    return (currentCache==null ? "" :
            currentCache.getPath(fromUri));
  }

  /**
   * Return the file name in the active cache for the specified URI.
   */
  public final String getFileName(String fromUri) {
    return (currentCache==null ? "" :
            currentCache.getFileName(fromUri));
  }

  /**
   * Return the path of a file in the active cache directory from its bare name.
   */
  public final String getFilePath(String fileName) {
    return new File(getCacheDirectory(),fileName).getPath();
  }

  /**
   * Delete the cached file for the specified URI and reset its item.
   */
  @Override
  public final boolean deleteCache(final String fromUri) {
    // The method returns false without touching the item when no file is recorded for the URI.
    if (currentCache == null || fromUri == null || fromUri.length() == 0
      || !currentCache.hasFile(fromUri))
      return false;
    final String path=currentCache.getPath(fromUri);
    if (path != null && path.length() > 0) {
      File pathFile=new File(path);
      if (pathFile.exists()) {
        FileDeleteTask fdt=
          new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
              @Override
              public void deleteFinished(boolean status) {
                if (status) {
                  currentCache.setFlag(fromUri,false);
                  currentCache.setStatus(fromUri,CacheItem.CacheState.READY);
                  broadcastDeleted(fromUri,path);
                }
                else {
                  broadcastErrorMessage(fromUri,getString(R.string.unable_to_delete_file,path));
                }
              }
            });
        fdt.execute(path);
      }
      else {
        currentCache.setFlag(fromUri,false);
        currentCache.setStatus(fromUri,CacheItem.CacheState.READY);
      }
    }
    // True means the delete was started, not that it succeeded. The result arrives as a DELETED or
    // ERROR broadcast.
    return true;
  }

  /**
   * Implement StatusListener methods to rebroadcast the status.
   */
  private AudioCacheInterface.StatusListener statusListener=
    new AudioCacheInterface.StatusListener() {
    public void statusChanged(String fromUri, CacheItem.CacheState status) {
      // Every status change counts as an unsaved change for hasUnsavedChanges.
      lastChangeTime=System.currentTimeMillis();
      broadcastStatus(fromUri,status);
    }
  };

  /**
   * Listener for file deletions by the active cache.
   */
  private AudioCacheMap.DeleteListener deleteListener=
    new AudioCacheMap.DeleteListener() {

    /**
     * Broadcast the result of a deletion.
     */
    public void fileDeleted(final String fromUri, final String path,
                        boolean status) {
      if (status)
        broadcastDeleted(fromUri,path);
      else
        broadcastErrorMessage(fromUri,getString(R.string.unable_to_delete_file,path));
    }
  };

  // Currently active cache map
  private AudioCacheMap currentCache=new AudioCacheMap(1024,deleteListener);

  /**
   * Broadcast a completed download.
   */
  final void broadcastDownloaded(String fromUri, String toPath) {
    Intent intent=new Intent();
    intent.setAction("com.example.disco.remix.mp3.terbaru.AudioCache.broadcast.DOWNLOADED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.FROM_URI",fromUri);
    intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.TO_PATH",toPath);
    broadcastManager.sendBroadcast(intent);
  }

  /**
   * Broadcast an item that is already downloaded.
   */
  private void broadcastAlreadyInCache(String fromUri, String toPath) {
    Intent intent=new Intent();
    intent.setAction("com.example.disco.remix.mp3.terbaru.AudioCache.broadcast.ALREADY_IN_CACHE");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.FROM_URI",fromUri);
    intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.TO_PATH",toPath);
    broadcastManager.sendBroadcast(intent);
  }

  /**
   * Broadcast a cache item status change and notify the external listener.
   */
  private void broadcastStatus(String fromUri, CacheItem.CacheState status) {
    Intent intent=new Intent();
    intent.setAction("com.example.disco.remix.mp3.terbaru.AudioCache.broadcast.STATUS_CHANGE");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // The state is sent by enum name. Receivers must convert it back with valueOf.
    intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.STATUS",status.name());
    intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.FILE",fromUri);
    broadcastManager.sendBroadcast(intent);
    if (externalListener != null)
      externalListener.statusChanged(fromUri,status);
  }

  /**
   * Rebroadcast a cache item deletion.
   */
  final void broadcastDeleted(String fromUri, String path) {
    Intent intent=new Intent();
    intent.setAction("com.example.disco.remix.mp3.terbaru.AudioCache.broadcast.DELETED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.FROM_URI",fromUri);
    intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.TO_PATH",path);
    broadcastManager.sendBroadcast(intent);
  }

  /**
   * Broadcast an error with a message for the specified fromUri.
   */
  final void broadcastErrorMessage(String fromUri, String message) {
    Intent intent=new Intent();
    intent.setAction("com.example.disco.remix.mp3.terbaru.AudioCache.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.ERROR_MESSAGE",message);
    intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.FILE",fromUri);
    broadcastManager.sendBroadcast(intent);
  }

  /**
   * Broadcast an error.
   */
  final void broadcastError() {
    Intent intent=new Intent();
    intent.setAction("com.example.disco.remix.mp3.terbaru.AudioCache.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // An empty FILE extra marks an error not tied to any URI.
    intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.FILE","");
    broadcastManager.sendBroadcast(intent);
  }

  /**
   * Broadcast the loading of a filename.
   */
  final void broadcastLoaded(String filename) {
    Intent intent=new Intent();
    intent.setAction("com.example.disco.remix.mp3.terbaru.AudioCache.broadcast.LOADED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.FILENAME",filename);
    broadcastManager.sendBroadcast(intent);
  }

  /**
   * Broadcast cancellation of loading or saving of a filename.
   */
  final void broadcastCancelled(String filename) {
    Intent intent=new Intent();
    intent.setAction("com.example.disco.remix.mp3.terbaru.AudioCache.broadcast.CANCELLED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.example.disco.remix.mp3.terbaru.extra.FILENAME",filename);
    broadcastManager.sendBroadcast(intent);
  }
}
