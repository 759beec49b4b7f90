/*
 * Names each stage of loading, expanding and saving a playlist with its outcomes; because values
 * are stored by name, renaming one breaks reading them back.
 */
package com.velvalio.disco.remix.mp3.terbaru;

/**
 * Status of a playlist manager's last request. Stored in preferences and sent in broadcasts by
 * name, and read back with valueOf.
 */
public enum PlaylistStatus {
	UNKNOWN,
	LOADING,
	FRESH,
	STALE,
	NOT_FOUND,
	ERROR_LOADING,
	CANCELLED_LOADING,
	EXPANDING,
	EXPANDED,
	ERROR_EXPANDING,
	CANCELLED_EXPANDING,
	SAVING,
	SAVED,
	ERROR_SAVING
}
