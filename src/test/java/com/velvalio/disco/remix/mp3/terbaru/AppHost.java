package com.velvalio.disco.remix.mp3.terbaru;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part under Robolectric, as Android does it on a device: the app's real services are
 * created once and bound, started intents are handed to them, and MediaPlayer decodes every source
 * as a short track (Robolectric's MediaPlayer stands in for the device's decoder).
 */
public final class AppHost {
	/** Length in ms of every decoded track. */
	public static final int TRACK_MILLIS = 1500;

	/** The services that screens bind to. */
	private static final Class<?>[] BOUND = {AudioService.class};

	private static Application app;
	private static final Map<String, Service> services = new HashMap<>();
	private static int startId;

	private AppHost() {
	}

	private static Application app() {
		Application current = RuntimeEnvironment.getApplication();
		if (current != app) {
			app = current;
			services.clear();
			ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
			for (Class<?> cls : BOUND) {
				service(cls.asSubclass(Service.class));
			}
		}
		return app;
	}

	/** The running instance of a service, created and made bindable on first use. */
	@SuppressWarnings("unchecked")
	public static <T extends Service> T service(Class<T> cls) {
		Application application = app();
		T service = (T) services.get(cls.getName());
		if (service == null) {
			service = Robolectric.buildService(cls).create().get();
			services.put(cls.getName(), service);
			ComponentName component = new ComponentName(application, cls);
			shadowOf(application).setComponentNameAndServiceForBindService(component,
					service.onBind(new Intent(application, cls)));
		}
		return service;
	}

	/** Hands each started intent to its service, as Android would. */
	public static void runStartedServices() {
		Application application = app();
		Intent intent;
		while ((intent = shadowOf(application).getNextStartedService()) != null) {
			try {
				Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
				service(cls).onStartCommand(intent, 0, ++startId);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Runs the main looper and started services until the condition holds (5 s at most). */
	public static void settle(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 5000;
		do {
			runStartedServices();
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("timed out");
	}

	/** Records the local broadcasts of the given actions. */
	public static List<Intent> record(String... actions) {
		final List<Intent> received = new ArrayList<>();
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, filter);
		return received;
	}
}
