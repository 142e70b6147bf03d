// Stand-in for the receipt printer SDK (a device): com.dravalor.request.android.RequestHandler,
// the thread body that sends the queued requests to the printer port. It takes each request of
// RequestQueue in order and writes it to PortMediator's port; with no port open the request is
// lost, as with a printer that is not connected. It ends when its thread is interrupted.
package com.dravalor.request.android;

import android.util.Log;

import com.dravalor.jpos.request.RequestQueue;
import com.dravalor.port.PortMediator;

import java.io.IOException;
import java.io.OutputStream;

public class RequestHandler implements Runnable {
	private static final String TAG = "RequestHandler";

	public RequestHandler() {
	}

	@Override
	public void run() {
		RequestQueue queue = RequestQueue.getInstance();
		while (!Thread.currentThread().isInterrupted()) {
			byte[] request;
			try {
				request = queue.getRequest();
			} catch (InterruptedException e) {
				break;
			}
			OutputStream os = PortMediator.getInstance().getOs();
			if (os == null) {
				Log.w(TAG, "no printer port: request dropped");
				continue;
			}
			try {
				os.write(request);
				os.flush();
			} catch (IOException e) {
				Log.e(TAG, "write: " + e.getMessage());
			}
		}
	}
}
