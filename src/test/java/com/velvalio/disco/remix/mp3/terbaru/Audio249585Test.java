/*
 * Runs the shared screen jobs against Audio249585, whose asset info dialog leaves tags out. It
 * adds one test of a recreate that happens while track info is still being fetched.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The jobs of the second screen. */
@RunWith(RobolectricTestRunner.class)
public class Audio249585Test extends ScreenJobs {
	@Override
	protected Class<? extends Activity> screen() {
		return Audio249585.class;
	}

	@Override
	protected String playlistId() {
		return "Audio249585/playlist_2";
	}

	/** This screen's info dialog shows an asset's own title and description; its artist, album and year stay empty. */
	@Override
	protected boolean showsAssetTags() {
		return false;
	}

	/**
	 * A rotation while an asset's info is fetched: the rebuilt screen restores the progress dialog
	 * before its playlist has loaded again, and still shows the info. Robolectric keeps no managed
	 * dialogs across a recreate, so the test shows dialog 3 again as Android's restore does.
	 */
	@Test
	public void trackInfoFetchedAcrossARecreateShowsIt() {
		ActivityController<Audio249585> controller = AppHost.launch(Audio249585.class);
		Audio249585 screen = controller.get();
		// A bare context item of group 6 and id 0, sent as a caller would, starts the info fetch
		// for row 0 without any long-press dialog.
		screen.onContextItemSelected(new PopupMenu(screen, screen.findViewById(R.id.recycler)).getMenu().add(6, 0, 0, ""));
		Bundle state = new Bundle(); // saved before the fetch can answer
		controller.saveInstanceState(state).pause().stop().destroy();
		// setup(state) runs the new instance's create, start and resume with the saved bundle, so
		// it restores as it would after a real rotation.
		Audio249585 again = Robolectric.buildActivity(Audio249585.class).setup(state).get();
		again.showDialog(3);
		// Dialog 2 appears only after the rebuilt screen has reloaded its playlist and finished
		// the fetch. The title checked against it is that of track 0.
		AppHost.settle(() -> shadowOf(again).getDialogById(2) != null);
		assertEquals(screen.getResources().getStringArray(R.array.Audio249585_track_titles)[0],
				((TextView) shadowOf(again).getDialogById(2).findViewById(R.id.title_text)).getText().toString());
	}
}
