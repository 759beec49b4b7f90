/*
 * Holds one cache entry's file name, path, usable flag, state and saved progress; empty() returns
 * a single shared instance to stand for a missing entry.
 */
package com.velvalio.disco.remix.mp3.terbaru;

/**
 * One entry of an audio cache, keyed by the source URI in an AudioCacheMap.
 */
public class CacheItem {
	/**
	 * State of an entry. It is stored and broadcast by name(), so the constants are the external form.
	 */
	public enum CacheState {
		NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
	}

	private static final CacheItem EMPTY = new CacheItem();

	/** Full path of the cached file, "" if none. */
	String path = "";
	/** Bare name of the cached file in the cache directory. */
	public String fileName = "";
	/** The file is cached and usable. */
	public boolean flagged;
	/**
	 * Starts as NONE until a cache component sets it.
	 */
	public CacheState state = CacheState.NONE;
	/** Saved progress. */
	int progress;

	/** The "no entry" item. */
	public static CacheItem empty() {
		return EMPTY;
	}
}
