/*
 * Starts SetRingtoneService with the extras the screens send and checks the result intent it
 * answers with. set() starts the service, waits until the recorded list holds an intent and takes
 * the first one, so each call sees exactly one result.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** SetRingtoneService started as the screens start it. */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
	/**
	 * Prefix joined to every action and extra name, e.g. S + "ERROR" for the error result.
	 */
	private static final String S = "com.example.disco.remix.mp3.terbaru.SetRingtoneService.";

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Intent> results = AppHost.record(S + "RINGTONE_SET", S + "ERROR");

	private Intent set(AudioItem item, int type) {
		Intent intent = new Intent(this.app, SetRingtoneService.class);
		intent.putExtra(S + "AUDIO_ITEM", item);
		intent.putExtra(S + "AUDIO_FOLDER", "Audio249583/playlist_1");
		intent.putExtra(S + "RINGTONE_TYPE", type);
		this.app.startService(intent);
		AppHost.settle(() -> !this.results.isEmpty());
		// Removing the result rather than only reading it keeps a later call from seeing it again.
		return this.results.remove(0);
	}

	@Test
	public void setsAnAssetAsTheDefaultRingtone() throws Exception {
		AudioItem item = new AudioItem();
		item.uri = "disco_night.mp3";
		assertEquals(S + "RINGTONE_SET", set(item, RingtoneManager.TYPE_RINGTONE).getAction());
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(this.app, RingtoneManager.TYPE_RINGTONE);
		// The default ringtone URI is read as a file path, so the service must have copied the
		// track to a file rather than pointing at the asset.
		File file = new File(uri.getPath());
		assertEquals("Ringtones", file.getParentFile().getName());
		// The copy must match, byte for byte in length, the asset found by joining the folder
		// extra and the item uri: Audio249583/playlist_1 + / + disco_night.mp3.
		assertEquals(this.app.getAssets().openFd("Audio249583/playlist_1/disco_night.mp3").getLength(), file.length());
	}

	@Test
	public void refusesALiveStream() {
		AudioItem item = new AudioItem();
		item.uri = "http://stream.invalid/live";
		item.type = AudioItem.TrackType.live;
		Intent result = set(item, RingtoneManager.TYPE_ALARM);
		assertEquals(S + "ERROR", result.getAction());
		assertTrue(result.hasExtra("com.example.disco.remix.mp3.terbaru.extra.ERROR_MESSAGE"));
	}
}
