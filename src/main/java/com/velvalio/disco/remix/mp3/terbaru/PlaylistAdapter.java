/*
 * Adapts a Playlist to a RecyclerView. The adapter keeps the playlist and two listeners.
 * onCreateViewHolder wires each row's tap and long press to those listeners, and onBindViewHolder
 * fills the row's text1 from the item at that position. setPlaylist swaps the data and redraws
 * every row, and a null playlist shows an empty list.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Rows of a playlist, each showing its track's title; the current track is marked. A tap goes to
 * the click listener, a long press opens the row's context menu, filled by the context listener.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	public interface OnTrackClickListener {
		void onTrackClick(int position);
	}

	public interface OnTrackContextListener {
		void onCreateTrackContextMenu(ContextMenu menu, int position);
	}

	private final LayoutInflater inflater;
	private final OnTrackClickListener clickListener;
	private final OnTrackContextListener contextListener;
	/**
	 * Layout inflated for every row; it must contain a TextView with id android.R.id.text1, which
	 * onBindViewHolder looks up.
	 */
	private final int rowLayoutResId;
	private Playlist playlist;

	public PlaylistAdapter(Context context, OnTrackClickListener clickListener, OnTrackContextListener contextListener,
			Playlist playlist, int rowLayoutResId) {
		this.inflater = LayoutInflater.from(context);
		this.clickListener = clickListener;
		this.contextListener = contextListener;
		this.playlist = playlist;
		this.rowLayoutResId = rowLayoutResId;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		// Redraws all rows, which also redraws the bold marking of the current track.
		this.notifyDataSetChanged();
	}

	public AudioItem getItem(int position) {
		return this.playlist != null ? this.playlist.getItem(position) : null;
	}

	@Override
	public int getItemCount() {
		return this.playlist != null ? this.playlist.size() : 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Rows have a single view type, so the holder needs no class of its own; the empty
		// anonymous body only makes the abstract ViewHolder instantiable.
		final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(this.inflater.inflate(this.rowLayoutResId, parent, false)) {
		};
		// Listeners are set once per holder and read the position with getAdapterPosition when the
		// event fires, so a recycled row reports its current position and not the one it was
		// created for; listeners can receive RecyclerView.NO_POSITION while an update is pending.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PlaylistAdapter.this.clickListener.onTrackClick(holder.getAdapterPosition());
			}
		});
		holder.itemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
				PlaylistAdapter.this.contextListener.onCreateTrackContextMenu(menu, holder.getAdapterPosition());
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		AudioItem item = this.getItem(position);
		TextView title = (TextView) holder.itemView.findViewById(android.R.id.text1);
		boolean current = this.playlist.isCurrentIndex(position);
		// An untitled item shows its uri instead, and a title of "" counts as untitled, e.g. title
		// "" with uri "a.mp3" shows "a.mp3".
		title.setText(item.title != null && item.title.length() > 0 ? item.title : item.uri);
		title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
		// Activated state is set as well, so state-based drawables in the row layout can reflect
		// the current track.
		holder.itemView.setActivated(current);
	}
}
