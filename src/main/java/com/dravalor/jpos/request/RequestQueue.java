/*
 * Holds one app-wide first-in, first-out queue of byte requests. addRequest never blocks, because
 * the LinkedBlockingQueue has no bound, and getRequest blocks until a request arrives.
 */
package com.dravalor.jpos.request;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The requests (bytes) waiting to go to the printer, in order. One queue for the app; the
 * printer's request handler takes them and writes them to the port.
 */
public class RequestQueue {
	private static final RequestQueue instance = new RequestQueue();

	private final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>();

	private RequestQueue() {
	}

	public static RequestQueue getInstance() {
		return instance;
	}

	/** Adds a request at the end; null and empty requests are not added. */
	public void addRequest(byte[] request) {
		if (request == null || request.length == 0) return;
		// The array is queued as given, not copied, so changing it afterwards changes what is
		// later taken.
		queue.add(request);
	}

	/** Takes the first request, waiting until there is one. */
	public byte[] getRequest() throws InterruptedException {
		// Waits with no timeout. An interrupt while waiting throws InterruptedException and leaves
		// the queue unchanged.
		return queue.take();
	}

	/** Drops the requests still waiting. */
	public void clearQueue() {
		queue.clear();
	}
}
