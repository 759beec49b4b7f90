/*
 * Counts up from 1 in one process-wide AtomicInteger, so concurrent callers never get the same
 * code.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Request codes for PendingIntents, a new one on each call so that no two are taken as one.
 */
public class RequestCodes {
	private static final AtomicInteger last = new AtomicInteger();

	public static int next() {
		return last.incrementAndGet();
	}
}
