/*
 * Test helper that keeps one Robolectric application's services in a static map. app() notices a
 * new application, resets shared state and creates the bound services, and service() creates and
 * registers one service. bind, launch, runStartedServices and settle drive the main looper and the
 * started-service queue until a condition holds, and record collects local broadcasts for
 * assertions. Every public entry goes through app() first, so state from an earlier test never
 * reaches the next.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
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

	/** The services that screens bind to, and the START action they bind with. */
	private static final Map<Class<? extends Service>, String> BOUND = new HashMap<>();

	static {
		BOUND.put(AudioService.class, "com.example.disco.remix.mp3.terbaru.audio.action.START");
		BOUND.put(AudioCacheService.class, "com.example.disco.remix.mp3.terbaru.AudioCache.action.START");
	}

	private static Application app;
	private static final Map<String, Service> services = new HashMap<>();
	/**
	 * Increases for the whole run and is never reset, so every onStartCommand gets a new id.
	 */
	private static int startId;

	private AppHost() {
	}

	private static Application app() {
		Application current = RuntimeEnvironment.getApplication();
		// Robolectric gives each test a new Application, so a changed instance marks the start of
		// a test.
		if (current != app) {
			// A new process: the support library's LocalBroadcastManager, a static singleton
			// outside Robolectric's reset, starts empty as it would.
			try {
				Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
				instance.setAccessible(true);
				instance.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			// Set before the services are created, because service() calls app() again and would
			// otherwise repeat this reset endlessly.
			app = current;
			// Services of the previous application are dropped, so none is handed to the new one.
			services.clear();
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			// Every source gets a duration of TRACK_MILLIS and no preparation delay.
			ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
			// Created now so the screens' first binds already find a binder.
			for (Class<? extends Service> cls : BOUND.keySet()) {
				service(cls);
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
			String start = BOUND.get(cls);
			if (start != null) {
				// Binds with the START intent reach this service; any other bind reaches AudioService.
				Intent bind = new Intent(start, null, application, cls);
				// onBind is called once here, and the same binder serves every later bind.
				IBinder binder = service.onBind(bind);
				shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), binder);
				if (cls == AudioService.class) {
					shadowOf(application).setComponentNameAndServiceForBindService(bind.getComponent(), binder);
				}
			}
		}
		return service;
	}

	/** Binds a service as the screens do and returns the service its binder holds. */
	public static <T extends Service> T bind(Class<T> cls) {
		// A one-element array lets the anonymous connection hand the service out.
		final Object[] bound = new Object[1];
		app().bindService(new Intent(BOUND.get(cls), null, app, cls), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// Every bound service must return a ServiceBinder; a cleared reference leaves the
				// slot null until settle times out.
				bound[0] = ((ServiceBinder<?>) binder).serviceRef.get();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		// The connection arrives through the main looper, so settle idles the looper until the
		// service is set.
		settle(() -> bound[0] != null);
		return cls.cast(bound[0]);
	}

	/** Starts a screen as its launcher entry does and runs it until its list shows its tracks. */
	public static <T extends Activity> ActivityController<T> launch(Class<T> screen) {
		app();
		final ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
		settle(() -> {
			// The screen's layout must hold a RecyclerView with id recycler.
			RecyclerView.Adapter<?> adapter = ((RecyclerView) controller.get().findViewById(R.id.recycler)).getAdapter();
			return adapter != null && adapter.getItemCount() > 0;
		});
		// Then until what the screen asked of its services is done.
		settle(() -> shadowOf(app).peekNextStartedService() == null
				&& service(AudioService.class).getState() != AudioService.PlaybackState.Preparing);
		return controller;
	}

	/**
	 * Hands each started intent to its service, as Android would. Robolectric records each bind as
	 * a start too; the screens bind with their services' START action, which does nothing.
	 */
	public static void runStartedServices() {
		Application application = app();
		Intent intent;
		// Each intent is consumed when taken, and the loop runs until the queue is empty, so
		// starts queued by a service during handling run in the same call.
		while ((intent = shadowOf(application).getNextStartedService()) != null) {
			try {
				Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
				// Each intent gets a fresh, rising start id, so a service's stopSelf(startId)
				// matches the start it finishes.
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
			// Services run before the looper idles, so the broadcasts and callbacks they post are
			// delivered before the condition is read.
			runStartedServices();
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				// The pause gives background threads, such as SetRingtoneService's copy, time to
				// progress between passes.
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
		// CATEGORY_DEFAULT is needed because SetRingtoneService.send adds it, and a filter must
		// list every category of an intent to match it.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Delivered on the main looper, so the list fills only when settle or another idle
				// runs that looper.
				received.add(intent);
			}
		}, filter);
		// The receiver stays registered until app() resets LocalBroadcastManager for the next
		// test.
		return received;
	}
}
