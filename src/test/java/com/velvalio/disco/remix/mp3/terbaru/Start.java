/*
 * Asks the package manager for the app's launcher activities and shows each in turn, one fully
 * torn down before the next starts. show() launches the screen through AppHost, reads its action
 * bar title, the visible recycler rows and the now-playing text, draws the decor view into a
 * bitmap, then sends AudioService its stop action and waits for the player to stop.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start under Robolectric, its host here: launches each launcher screen of the manifest
 * (or the one named with -Dscreen=AudioNNNNNN) as Android would, prints what it shows and writes
 * target/screens/AudioNNNNNN.png. Run with: mvn test -Dtest=Start [-Dscreen=Audio249583]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		String only = System.getProperty("screen");
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(launcher, 0)) {
			// Keeps only the simple class name, e.g. a.b.Audio249583 becomes Audio249583; show()
			// rebuilds the full name from Start's package, so the activity must live in that
			// package.
			String name = entry.activityInfo.name.substring(entry.activityInfo.name.lastIndexOf('.') + 1);
			// A missing or empty screen property shows every launcher screen.
			if (only == null || only.isEmpty() || only.equals(name)) {
				show(name);
			}
		}
	}

	private static void show(String name) throws Exception {
		ActivityController<? extends AppCompatActivity> controller = AppHost.launch(
				Class.forName(Start.class.getPackage().getName() + "." + name).asSubclass(AppCompatActivity.class));
		AppCompatActivity screen = controller.get();
		StringBuilder text = new StringBuilder(name + ": " + screen.getSupportActionBar().getTitle() + "\n");
		RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
		// Counts only the row views currently laid out, not every adapter item.
		for (int i = 0; i < list.getChildCount(); i++) {
			text.append("  ").append(i + 1).append(". ")
					.append(((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText()).append('\n');
		}
		text.append("  now playing: ").append(((TextView) screen.findViewById(R.id.track_title)).getText());
		System.out.println(text);

		View root = screen.getWindow().getDecorView();
		// Uses the decor view's laid-out size; a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  screenshot: " + file);

		// The user stops the music and leaves the screen before opening the next one.
		AudioService player = AppHost.service(AudioService.class);
		screen.startService(new Intent(player.getStopAction(), null, screen, AudioService.class));
		// Waiting for isStopped before destroying keeps playback from carrying into the next
		// screen.
		AppHost.settle(player::isStopped);
		controller.pause().stop().destroy();
	}
}
