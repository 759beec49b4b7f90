/*
 * Keeps a playlist's tracks in a private list with a current index that previous and advance move,
 * wrapping only under ALL_TRACKS. PlaylistBuilder gathers tracks from parallel resource arrays and
 * copies its fields into a new Playlist. PlaylistLoader reads or writes the JSON form in
 * app-private storage. Both expose volatile state and cancel flags, so a worker thread can run
 * them while another thread cancels or polls. isSamePlaylist compares ids, while order checks and
 * indexOf compare items with AudioItem.areSame.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An ordered list of tracks with a current index. Screens build it from their resource arrays,
 * the playlist managers expand, load and save it, and AudioService plays it. It is handed between
 * components through static slots, not parcels.
 */
public class Playlist {
	public enum ShuffleMode {
		SEQUENTIAL,
		SHUFFLE
	}

	/**
	 * Only ALL_TRACKS makes previous and advance wrap. ONE_TRACK is acted on by AudioService at
	 * the end of a track.
	 */
	public enum RepeatMode {
		OFF,
		ONE_TRACK,
		ALL_TRACKS
	}

	/**
	 * Saved by name in the JSON file, and an unknown name on load makes valueOf throw, which the
	 * loader reports through hasFailed.
	 */
	public enum PlaylistSource {
		AUTOMATIC
	}

	public enum AdvanceType {
		MANUAL
	}

	/** Identifier, e.g. "Audio249583/playlist_1". */
	public String id;
	public String name;
	/** Asset folder of the bundled tracks; an asset track's path is folder + "/" + uri. */
	public String folder;
	/** Class name of the screen that owns the playlist; AudioService's notification reopens it. */
	public String ownerClassName;
	public PlaylistSource source = PlaylistSource.AUTOMATIC;
	public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	public RepeatMode repeatMode = RepeatMode.OFF;
	/** Copy of AudioService's state, kept for the row markers. */
	public AudioService.PlaybackState playbackState = AudioService.PlaybackState.Stopped;

	// Metadata the playlist managers carry over from an old playlist into its expansion.
	public String description;
	/**
	 * These metadata fields, author through options, are not written to the JSON file, so a saved
	 * and reloaded playlist has them at their defaults.
	 */
	public String author;
	public String genre;
	public String language;
	public String category;
	public String artworkUrl;
	public String icon;
	public String type;
	/**
	 * Kept as metadata only; playback reads the private item list, not this field.
	 */
	public List<AudioItem> tracks;
	public long createdAt;
	public long timestamp;
	public int version;
	public int options;

	/**
	 * build gives each playlist its own copy, so later adds to the builder do not reach it;
	 * shuffle reorders it in place.
	 */
	private final List<AudioItem> items;
	/**
	 * -1 means no current track. setCurrentIndex stores any value without a range check.
	 */
	private int currentIndex = -1;

	/**
	 * Private, so instances come only from PlaylistBuilder.build and PlaylistLoader.
	 */
	private Playlist(List<AudioItem> items) {
		this.items = items;
	}

	/**
	 * Called before a playlist is compared with another one. Playlists keep no state that is
	 * brought up to date lazily, so there is nothing to do.
	 */
	public static void sync() {
	}

	/** True when both string arrays exist and hold at least one entry. */
	public static boolean isExpandable(Context context, int trackTypesArrayRes, int trackFilesArrayRes) {
		Resources resources = context.getResources();
		// A missing resource counts as empty instead of throwing.
		return stringArray(resources, trackTypesArrayRes).length > 0
				&& stringArray(resources, trackFilesArrayRes).length > 0;
	}

	private static String[] stringArray(Resources resources, int resId) {
		try {
			return resources.getStringArray(resId);
		} catch (Resources.NotFoundException e) {
			// An id that does not resolve gives an empty array, so callers see zero tracks instead
			// of an exception.
			return new String[0];
		}
	}

	public int size() {
		return this.items.size();
	}

	/** The same playlist by id (an expanded or reloaded copy counts as the same). */
	public boolean isSamePlaylist(Playlist other) {
		// Two playlists with null ids are the same only when they are the same object.
		return other != null && (other == this || (this.id != null && this.id.equals(other.id)));
	}

	/**
	 * Reference identity only, unlike isSamePlaylist, which also matches by id.
	 */
	public boolean isSameAs(Object other) {
		return other == this;
	}

	/** True when other holds this playlist's tracks in this order. */
	public boolean hasSameOrder(Playlist other) {
		// Different sizes fail before any item is compared.
		if (other == null || other.size() != size()) {
			return false;
		}
		for (int i = 0; i < size(); i++) {
			if (!AudioItem.areSame(this.items.get(i), other.items.get(i))) {
				return false;
			}
		}
		return true;
	}

	/** Shuffles the order; the current item stays current at its new index. */
	public void shuffle() {
		AudioItem current = getCurrentItem();
		// The list is shuffled in place; with no current item the index stays as it was, for
		// example -1.
		Collections.shuffle(this.items);
		if (current != null) {
			this.currentIndex = this.items.indexOf(current);
		}
	}

	public int getCurrentIndex() {
		return this.currentIndex;
	}

	public void setCurrentIndex(int index) {
		// AudioService stores -1 here when the playing track is missing from an expanded playlist.
		this.currentIndex = index;
	}

	public boolean isCurrentIndex(int index) {
		return index == this.currentIndex;
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < size();
	}

	public AudioItem getItem(int index) {
		// An out-of-range index, -1 included, returns null instead of throwing.
		return isValidIndex(index) ? this.items.get(index) : null;
	}

	public AudioItem getCurrentItem() {
		return getItem(this.currentIndex);
	}

	public int indexOf(AudioItem item) {
		for (int i = 0; i < size(); i++) {
			if (AudioItem.areSame(this.items.get(i), item)) {
				return i;
			}
		}
		return -1;
	}

	public int indexOfUri(String uri) {
		for (int i = 0; i < size(); i++) {
			// A null uri matches nothing and returns -1.
			if (uri != null && uri.equals(this.items.get(i).uri)) {
				return i;
			}
		}
		return -1;
	}

	/** Uri of the item at index, the key of its cache entry; null for a bad index. */
	public String getItemUri(int index) {
		AudioItem item = getItem(index);
		return item != null ? item.uri : null;
	}

	/** Moves to the previous track; from the first one it wraps only when repeating all tracks. */
	public boolean previous() {
		// Example with 3 tracks: 2 goes to 1 and then 0; from 0, OFF returns false and ALL_TRACKS
		// goes to 2. From -1, ALL_TRACKS also jumps to the last track.
		if (this.currentIndex > 0) {
			this.currentIndex--;
			return true;
		}
		if (this.repeatMode == RepeatMode.ALL_TRACKS && size() > 0) {
			this.currentIndex = size() - 1;
			return true;
		}
		return false;
	}

	/** Moves to the next track; from the last one it wraps only when repeating all tracks. */
	public boolean advance(AdvanceType reason) {
		// From -1 the first call moves to 0. Example with 3 tracks at index 2: OFF returns false
		// and keeps 2, and ALL_TRACKS goes to 0.
		if (this.currentIndex + 1 < size()) {
			this.currentIndex++;
			return true;
		}
		if (this.repeatMode == RepeatMode.ALL_TRACKS && size() > 0) {
			this.currentIndex = 0;
			return true;
		}
		return false;
	}

	/**
	 * Builds a playlist. Screens use it directly; a playlist manager uses it as a cancellable job
	 * on its worker thread, while cancel() may come from the main thread.
	 */
	public static class PlaylistBuilder {
		/**
		 * PENDING until addTracks or build starts, RUNNING from then until build finishes, then
		 * DONE; the manager reads these through isRunning and isPending.
		 */
		private static final int PENDING = 0;
		private static final int RUNNING = 1;
		private static final int DONE = 2;

		public String id;
		public String name;
		public String ownerClassName;
		public PlaylistSource source = PlaylistSource.AUTOMATIC;
		public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
		public RepeatMode repeatMode = RepeatMode.OFF;

		public String description;
		public String author;
		public String genre;
		public String language;
		public String category;
		public String artworkUrl;
		public String icon;
		public String type;
		public List<AudioItem> tracks;
		public long createdAt;
		public long timestamp;
		public int version;
		public int options;

		private final List<AudioItem> items = new ArrayList<AudioItem>();
		/**
		 * Volatile, so the worker's state changes and a cancel from the main thread are seen
		 * across threads.
		 */
		private volatile int state = PENDING;
		private volatile boolean cancelled;

		public PlaylistBuilder(Context context) {
		}

		/** Expander that keeps an existing playlist's id and name. */
		public PlaylistBuilder(String id, String name) {
			// build also uses the id as the asset folder.
			this.id = id;
			this.name = name;
		}

		public PlaylistBuilder fromResources(Context context, int filesArrayRes, int titlesArrayRes,
				int descriptionsArrayRes, int trackTypesArrayRes) {
			Resources resources = context.getResources();
			return addTracks(
					stringArray(resources, filesArrayRes),
					stringArray(resources, titlesArrayRes),
					stringArray(resources, descriptionsArrayRes),
					stringArray(resources, trackTypesArrayRes));
		}

		/** Adds one track per file; the other arrays are parallel and may be shorter. */
		public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
			this.state = RUNNING;
			// A cancel stops adding at the next track; tracks already added stay, and build still
			// produces a partial playlist.
			for (int i = 0; i < files.length && !this.cancelled; i++) {
				AudioItem item = new AudioItem();
				item.uri = files[i];
				item.title = entry(titles, i);
				item.description = entry(descriptions, i);
				String trackType = entry(trackTypes, i);
				if (trackType != null) {
					// Only surrounding whitespace is trimmed; a name that is not a TrackType
					// constant makes valueOf throw IllegalArgumentException.
					item.type = AudioItem.TrackType.valueOf(trackType.trim());
				}
				this.items.add(item);
			}
			return this;
		}

		private static String entry(String[] array, int index) {
			// A short or null array gives null for the missing entries; for example, three files
			// and two titles leave the third title null.
			return array != null && index < array.length ? array[index] : null;
		}

		public Playlist build() {
			this.state = RUNNING;
			// The list is copied, so later adds to this builder do not change the built playlist.
			Playlist playlist = new Playlist(new ArrayList<AudioItem>(this.items));
			playlist.id = this.id;
			playlist.name = this.name;
			// A built playlist's asset folder is always its id, and asset tracks are opened under
			// it.
			playlist.folder = this.id;
			playlist.ownerClassName = this.ownerClassName;
			playlist.source = this.source;
			playlist.shuffleMode = this.shuffleMode;
			playlist.repeatMode = this.repeatMode;
			playlist.description = this.description;
			playlist.author = this.author;
			playlist.genre = this.genre;
			playlist.language = this.language;
			playlist.category = this.category;
			playlist.artworkUrl = this.artworkUrl;
			playlist.icon = this.icon;
			playlist.type = this.type;
			playlist.tracks = this.tracks;
			playlist.createdAt = this.createdAt;
			playlist.timestamp = this.timestamp;
			playlist.version = this.version;
			playlist.options = this.options;
			this.state = DONE;
			return playlist;
		}

		public boolean isRunning() {
			return this.state == RUNNING;
		}

		public boolean isPending() {
			return this.state == PENDING;
		}

		public boolean isCancelled() {
			return this.cancelled;
		}

		public void cancel() {
			this.cancelled = true;
		}
	}

	/**
	 * Reads a playlist file from the app's files dir, or, constructed with a playlist, writes one.
	 * The file is JSON: the save time, the playlist fields and the items.
	 */
	public static class PlaylistLoader {
		public enum CancelMode {
			CANCELLED
		}

		/**
		 * Any non-null value counts as cancelled; load and fromJson check it between chunks and
		 * between items.
		 */
		public volatile CancelMode cancelMode;
		/** Save time of the file read by load, in System.currentTimeMillis() units. */
		public long timestamp;

		private final Playlist playlistToSave;
		private Playlist playlist;
		/**
		 * pending until load or save starts, running only while one runs, and failed only after a
		 * parse error.
		 */
		private volatile boolean pending = true;
		private volatile boolean running;
		private volatile boolean failed;

		public PlaylistLoader() {
			this.playlistToSave = null;
		}

		public PlaylistLoader(Playlist playlistToSave) {
			this.playlistToSave = playlistToSave;
		}

		/**
		 * Reads the file. A missing file throws FileNotFoundException; a file that cannot be
		 * parsed sets hasFailed().
		 */
		public void load(Context context, String filename) throws IOException {
			this.running = true;
			this.pending = false;
			try {
				String text;
				InputStream in = context.openFileInput(filename);
				try {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					int n;
					// A cancel stops reading at the next chunk, and the check below then leaves
					// playlist unset.
					while ((n = in.read(buffer)) != -1 && !isCancelled()) {
						bytes.write(buffer, 0, n);
					}
					text = bytes.toString("UTF-8");
				} finally {
					in.close();
				}
				if (isCancelled()) {
					// Returns without a playlist, so a later getPlaylist throws.
					return;
				}
				try {
					this.playlist = fromJson(new JSONObject(text));
				} catch (JSONException | IllegalArgumentException e) {
					this.failed = true;
				}
			} finally {
				this.running = false;
			}
		}

		private Playlist fromJson(JSONObject json) throws JSONException {
			// 0 when the file has no timestamp.
			this.timestamp = json.optLong("timestamp");
			JSONArray array = json.getJSONArray("items");
			List<AudioItem> items = new ArrayList<AudioItem>();
			// A cancel part way through leaves a playlist with only the items read so far.
			for (int i = 0; i < array.length() && !isCancelled(); i++) {
				JSONObject o = array.getJSONObject(i);
				AudioItem item = new AudioItem();
				item.title = string(o, "title");
				item.artist = string(o, "artist");
				item.album = string(o, "album");
				item.year = string(o, "year");
				item.description = string(o, "description");
				item.uri = string(o, "uri");
				if (!o.isNull("type")) {
					item.type = AudioItem.TrackType.valueOf(o.getString("type"));
				}
				items.add(item);
			}
			Playlist p = new Playlist(items);
			p.id = string(json, "id");
			p.name = string(json, "name");
			// A file without a folder key falls back to the id, which is what build sets. org.json
			// drops null values on save, so a null folder also reloads as the id.
			p.folder = json.has("folder") ? string(json, "folder") : p.id;
			p.ownerClassName = string(json, "ownerClassName");
			if (!json.isNull("source")) {
				p.source = PlaylistSource.valueOf(json.getString("source"));
			}
			if (!json.isNull("shuffleMode")) {
				p.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
			}
			if (!json.isNull("repeatMode")) {
				p.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
			}
			return p;
		}

		private static String string(JSONObject json, String key) throws JSONException {
			// An absent key and a JSON null both read as null.
			return json.isNull(key) ? null : json.getString(key);
		}

		/** The playlist read by load. */
		public Playlist getPlaylist(Context context) throws IOException {
			if (this.playlist == null) {
				// Thrown after a parse failure, after a cancel, or before load has run.
				throw new IOException("No playlist was loaded");
			}
			return this.playlist;
		}

		/** Writes the playlist given to the constructor, with the current time as save time. */
		public void save(Context context, String filename) throws IOException {
			this.running = true;
			this.pending = false;
			try {
				String text;
				try {
					// The save time is the time of this call, written as timestamp for load to
					// read back.
					text = toJson(this.playlistToSave, System.currentTimeMillis()).toString();
				} catch (JSONException e) {
					throw new IOException(e);
				}
				// The text is built before the file is opened, so a JSON error leaves the old file
				// untouched; MODE_PRIVATE then replaces the whole file.
				OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
				try {
					out.write(text.getBytes("UTF-8"));
				} finally {
					out.close();
				}
			} finally {
				this.running = false;
			}
		}

		private static JSONObject toJson(Playlist p, long savedAt) throws JSONException {
			JSONArray array = new JSONArray();
			for (AudioItem item : p.items) {
				JSONObject o = new JSONObject();
				o.put("title", item.title);
				o.put("artist", item.artist);
				o.put("album", item.album);
				o.put("year", item.year);
				o.put("description", item.description);
				o.put("uri", item.uri);
				o.put("type", item.type.name());
				array.put(o);
			}
			JSONObject json = new JSONObject();
			json.put("timestamp", savedAt);
			// org.json's put with a null value removes the key, so a null id, name or owner is
			// absent from the file and reads back as null.
			json.put("id", p.id);
			json.put("name", p.name);
			json.put("folder", p.folder);
			json.put("ownerClassName", p.ownerClassName);
			json.put("source", p.source != null ? p.source.name() : null);
			json.put("shuffleMode", p.shuffleMode != null ? p.shuffleMode.name() : null);
			json.put("repeatMode", p.repeatMode != null ? p.repeatMode.name() : null);
			json.put("items", array);
			return json;
		}

		public boolean isRunning() {
			return this.running;
		}

		public boolean isPending() {
			return this.pending;
		}

		public boolean isCancelled() {
			// Any non-null CancelMode counts as cancelled.
			return this.cancelMode != null;
		}

		/** True when the file could not be parsed. */
		public boolean hasFailed() {
			return this.failed;
		}
	}
}
