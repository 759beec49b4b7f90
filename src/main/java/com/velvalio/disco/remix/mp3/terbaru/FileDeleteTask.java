/*
 * Deletes one file on an AsyncTask background thread and passes the result of File.delete to a
 * callback on the main thread.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a file off the main thread and reports whether it was deleted.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
	public interface DeleteCallback {
		void deleteFinished(boolean status);
	}

	private final DeleteCallback callback;

	public FileDeleteTask(DeleteCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		// Only the first path is used; delete returns false when the file is missing or cannot be
		// removed.
		return new File(paths[0]).delete();
	}

	@Override
	protected void onPostExecute(Boolean status) {
		callback.deleteFinished(status);
	}
}
