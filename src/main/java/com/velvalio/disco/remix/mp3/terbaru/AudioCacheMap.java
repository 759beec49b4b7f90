/*
 * Table of cache entries keyed by source URI, held in an access-ordered LinkedHashMap, so reads
 * move an entry to the newest end and the capacity check removes the oldest. Setters create a
 * blank entry through obtain when none exists. Getters return defaults or copies and create
 * nothing. save and load write and read a binary file, and merge copies entries from another map,
 * so two maps never share CacheItem objects.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The entries of one cache data file, keyed by source URI. All methods are safe to call from any
 * thread. Beyond its capacity the least recently used entry is dropped and its file deleted.
 */
public class AudioCacheMap {
	public interface DeleteListener {
		void fileDeleted(String fromUri, String path, boolean status);
	}

	/** Cache directory, set by AudioApplication. */
	static String directory = "";

	/**
	 * With capacity 0, every put exceeds the capacity, so an entry added here is dropped again at
	 * once and the map stays empty.
	 */
	public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

	public DeleteListener deleteListener;
	public AudioCacheInterface.StatusListener statusListener;

	private final int capacity;
	private final LinkedHashMap<String, CacheItem> items;

	public AudioCacheMap(int capacity, DeleteListener listener) {
		this.capacity = capacity;
		this.deleteListener = listener;
		// The argument true orders entries by access: get and put move an entry to the end, while
		// containsKey does not. Example with capacity 2 holding A then B: getStatus(A) makes the
		// order B, A. Setting C raises the size to 3, so B is evicted and its file deleted.
		this.items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
				if (size() <= AudioCacheMap.this.capacity) {
					return false;
				}
				// An entry with an empty path, or whose file is gone, is still removed, but no
				// file is deleted and the listener is not called. For puts made by the
				// synchronized methods, the listener runs while the map's lock is held.
				String path = eldest.getValue().path;
				if (path.length() > 0 && new File(path).exists()) {
					boolean status = new File(path).delete();
					if (deleteListener != null) {
						deleteListener.fileDeleted(eldest.getKey(), path, status);
					}
				}
				return true;
			}
		};
	}

	/**
	 * Callers must hold the lock. Inserting a new entry may evict the oldest one.
	 */
	private CacheItem obtain(String fromUri) {
		CacheItem item = items.get(fromUri);
		if (item == null) {
			item = new CacheItem();
			items.put(fromUri, item);
		}
		return item;
	}

	public synchronized boolean contains(String fromUri) {
		return items.containsKey(fromUri);
	}

	public void setStatus(String fromUri, CacheItem.CacheState status) {
		boolean changed;
		synchronized (this) {
			CacheItem item = obtain(fromUri);
			// changed is decided under the lock, but the listener runs after the lock is released,
			// so a slow listener does not hold up other threads using the map.
			changed = item.state != status;
			item.state = status;
		}
		AudioCacheInterface.StatusListener listener = statusListener;
		if (changed && listener != null) {
			listener.statusChanged(fromUri, status);
		}
	}

	public synchronized void setFlag(String fromUri, boolean flag) {
		obtain(fromUri).flagged = flag;
	}

	public synchronized void setProgress(String fromUri, int progress) {
		obtain(fromUri).progress = progress;
	}

	public void setProgressAndStatus(String fromUri, int progress, CacheItem.CacheState status) {
		// Each call takes the lock separately, so another thread can see the new progress before
		// the new status. The status listener fires only after the progress is stored.
		setProgress(fromUri, progress);
		setStatus(fromUri, status);
	}

	/** Records the file of an entry; its name is the last component of the path. */
	public synchronized void setPath(String fromUri, String path) {
		CacheItem item = obtain(fromUri);
		item.path = path;
		item.fileName = new File(path).getName();
	}

	/** A path in the cache directory for the URI's file, unique per URI. */
	public String makePath(String fromUri) {
		String name = fromUri.substring(fromUri.lastIndexOf('/') + 1).replaceAll("[^\\w.-]", "_");
		return new File(getDirectory(), Integer.toHexString(fromUri.hashCode()) + "_" + name).getPath();
	}

	public String getDirectory() {
		return directory;
	}

	/** A file is recorded for the URI. */
	public synchronized boolean hasFile(String fromUri) {
		CacheItem item = items.get(fromUri);
		return item != null && item.path.length() > 0;
	}

	public synchronized String getPath(String fromUri) {
		CacheItem item = items.get(fromUri);
		return item == null ? "" : item.path;
	}

	public synchronized String getFileName(String fromUri) {
		CacheItem item = items.get(fromUri);
		return item == null ? "" : item.fileName;
	}

	public synchronized CacheItem.CacheState getStatus(String fromUri) {
		CacheItem item = items.get(fromUri);
		return item == null ? CacheItem.CacheState.NONE : item.state;
	}

	/** A copy of the entry, or CacheItem.empty() if there is none. */
	public synchronized CacheItem getItem(String fromUri) {
		CacheItem item = items.get(fromUri);
		// The caller's changes never reach the stored entry, but the lookup still counts as an
		// access.
		return item == null ? CacheItem.empty() : copy(item);
	}

	/** Takes in the entries of other, which replace entries of the same URI. */
	public void merge(AudioCacheMap other) {
		// The two locks are taken one after the other and never nested, so two maps merging into
		// each other cannot deadlock. The copied entries become the newest, and putAll may evict
		// older entries of this map.
		Map<String, CacheItem> copies = new LinkedHashMap<>();
		synchronized (other) {
			for (Map.Entry<String, CacheItem> entry : other.items.entrySet()) {
				copies.put(entry.getKey(), copy(entry.getValue()));
			}
		}
		synchronized (this) {
			items.putAll(copies);
		}
	}

	private static CacheItem copy(CacheItem item) {
		CacheItem copy = new CacheItem();
		copy.path = item.path;
		copy.fileName = item.fileName;
		copy.flagged = item.flagged;
		copy.state = item.state;
		copy.progress = item.progress;
		return copy;
	}

	/**
	 * Writes the capacity and the entries, least recently used first; load reads them back. The
	 * file is replaced only once it is written whole.
	 */
	synchronized void save(File file) throws IOException {
		File temp = new File(file.getPath() + ".tmp");
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(temp)));
		try {
			// Layout: capacity, entry count, then for each entry the URI, path, file name, flag,
			// state name and progress. load reads these in the same order, so the two methods must
			// change together.
			out.writeInt(capacity);
			out.writeInt(items.size());
			for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
				CacheItem item = entry.getValue();
				out.writeUTF(entry.getKey());
				out.writeUTF(item.path);
				out.writeUTF(item.fileName);
				out.writeBoolean(item.flagged);
				out.writeUTF(item.state.name());
				out.writeInt(item.progress);
			}
		} finally {
			out.close();
		}
		if (!temp.renameTo(file)) {
			throw new IOException("Unable to write " + file);
		}
	}

	static AudioCacheMap load(File file) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
		try {
			// The loaded map has no listeners. Putting the entries in file order restores the
			// access order. If the count is above the stored capacity, the oldest entries are
			// evicted during the load and their files deleted.
			AudioCacheMap map = new AudioCacheMap(in.readInt(), null);
			for (int count = in.readInt(); count > 0; count--) {
				CacheItem item = new CacheItem();
				String fromUri = in.readUTF();
				item.path = in.readUTF();
				item.fileName = in.readUTF();
				item.flagged = in.readBoolean();
				item.state = CacheItem.CacheState.valueOf(in.readUTF());
				item.progress = in.readInt();
				map.items.put(fromUri, item);
			}
			return map;
		} finally {
			in.close();
		}
	}
}
