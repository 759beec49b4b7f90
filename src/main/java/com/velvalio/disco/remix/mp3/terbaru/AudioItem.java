/*
 * Data holder for one playlist track that can travel in an Intent or Bundle as a Parcelable.
 * Comparisons use the pair of type and uri; the title and the other text fields play no part.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: a bundled asset, a remote audio file or a live stream.
 */
public class AudioItem implements Parcelable {
	/**
	 * Kinds of track. The constants are the values of the AudioNNNNNN_track_types arrays.
	 */
	public enum TrackType {
		asset,
		remote,
		live;

		public boolean isLiveStream() {
			return this == live;
		}
	}

	/**
	 * Shared by every empty() call; it has no uri and the asset type.
	 */
	private static final AudioItem EMPTY = new AudioItem();

	public String title;
	public String artist;
	public String album;
	public String year;
	public String description;
	/** Asset file name under the playlist folder, or the URL of a remote track or stream. */
	public String uri;
	public TrackType type = TrackType.asset;

	public AudioItem() {
	}

	public static AudioItem empty() {
		return EMPTY;
	}

	public boolean isAsset() {
		return this.type == TrackType.asset;
	}

	/** A network item (remote file or live stream); only remote files can be downloaded. */
	public boolean isRemote() {
		return this.type != TrackType.asset;
	}

	/** Only a network URL means something to whoever the item is shared with. */
	public boolean hasShareableUri() {
		// A live stream counts as remote here, so it is shareable when it has a URL; an asset
		// never is.
		return this.isRemote() && this.uri != null && this.uri.length() > 0;
	}

	public boolean matches(AudioItem other) {
		// empty() has no uri, so it matches nothing.
		return other != null && this.type == other.type && this.uri != null && this.uri.equals(other.uri);
	}

	public static boolean areSame(AudioItem a, AudioItem b) {
		// False when either side is null, and also for two items whose uri is null.
		return a != null && a.matches(b);
	}

	@Override
	public int describeContents() {
		// Returns 0 because the item holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Fields are written in a fixed order that createFromParcel reads back, so a new field
		// must take the same position in both.
		parcel.writeString(this.title);
		parcel.writeString(this.artist);
		parcel.writeString(this.album);
		parcel.writeString(this.year);
		parcel.writeString(this.description);
		parcel.writeString(this.uri);
		parcel.writeString(this.type.name());
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel parcel) {
			AudioItem item = new AudioItem();
			item.title = parcel.readString();
			item.artist = parcel.readString();
			item.album = parcel.readString();
			item.year = parcel.readString();
			item.description = parcel.readString();
			item.uri = parcel.readString();
			item.type = TrackType.valueOf(parcel.readString());
			return item;
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
