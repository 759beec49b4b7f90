/*
 * A service passes itself in, and the weak reference keeps a binder held by a client from keeping
 * the service object reachable.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Binder handed out by the app's services. Clients take the service from serviceRef; get() is
 * null once the service is gone.
 */
public class ServiceBinder<T> extends Binder {
	public final WeakReference<T> serviceRef;

	public ServiceBinder(T service) {
		this.serviceRef = new WeakReference<T>(service);
	}
}
