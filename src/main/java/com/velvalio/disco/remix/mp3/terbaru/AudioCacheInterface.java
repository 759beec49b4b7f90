/*
 * Operations on cache entries keyed by source URI: updates to status, progress and flag, file
 * lookup and deletion, and starting or cancelling downloads.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import android.app.PendingIntent;

/**
 * The audio cache as its clients use it. AudioCacheService implements it.
 */
public interface AudioCacheInterface {
	/** Told of every status change of a cache entry. */
	interface StatusListener {
		/**
		 * AudioCacheMap.setStatus calls this outside its lock, and only when the new state differs
		 * from the stored one. Setting the same state twice therefore notifies once.
		 */
		void statusChanged(String fromUri, CacheItem.CacheState status);
	}

	void setItemStatus(String fromUri, CacheItem.CacheState status);

	void setItemProgress(String fromUri, int bytesLoaded);

	void setItemFlag(String fromUri, boolean flag);

	void setItemProgressAndStatus(String fromUri, int bytesLoaded, CacheItem.CacheState status);

	String getCacheDirectory();

	void selectFile(String filename);

	boolean queueDownload(String fromUri);

	boolean download(String fromUri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent);

	void cancelDownload(String fromUri);

	boolean isInCache(String fromUri);

	boolean hasFile(String fromUri);

	boolean deleteCache(String fromUri);
}
