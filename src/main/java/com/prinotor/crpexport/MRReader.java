/*
 * Captures mono 16-bit PCM audio on a background thread and passes each block through a chain of
 * ReaderHandler instances. Attached OnReadListener instances receive read, status and stop
 * callbacks. start() runs StartRequestTask, which checks authorization with a server and only then
 * calls startRecording. The recording loop reads into the shared buffer, rebuilds the recorder
 * after a restart request or a failed read, and exits when stop() clears running. The static
 * server mode, auth key and user id are shared by every instance.
 */
package com.prinotor.crpexport;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class MRReader implements OnReadListener, ReaderHandler {
	final Context context;
	
	public final static int STATUS_INIT = 0;
	public final static int STATUS_RECORDING = 1;

	public final static int RECORDER_SAMPLERATE_FULL = 44100;
	public final static int RECORDER_SAMPLERATE_HALF = 22050;
	/**
	 * createRecord reads this mutable rate, but bufferSize is always computed at the full rate.
	 */
	public static int CURRENT_RECORDER_SAMPLERATE = RECORDER_SAMPLERATE_FULL;
	public final static int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
	public final static int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	
	/**
	 * The per-read buffer holds getMinBufferSize shorts, and the recorder is created with 100
	 * times that many bytes of capacity.
	 */
	protected final int bufferSize;
	protected final int bufferCapacity;
	protected final short[] buffer;
	protected AudioRecord recorder;
	private int status = STATUS_INIT;
	
	private static int serverMode = 0;
	private static String version = "2.0";
	static String authKey = "";
	private static String userId = "";
	public static boolean log = false;

	public static final int resStatus_StartCheck = 0;
	public static final int resStatus_StartChecked1 = 1;
	public static final int resStatus_StartChecked2 = 2;
	public static final int resStatus_StartChecked3 = 3;
	public static final int resStatus_StartChecked4 = 4;
	public static final int resStatus_StartChecked5 = 5;
	public static final int resStatus_StartChecked6 = 6;
	public static final int resStatus_StartChecked7_OK = 7;

	public static final int resStatus_Checked1Bit = 8;
	public static final int resStatus_Checked1Bit_OK = 9;
	public static final int resStatus_Checked0Bit_OK = 10;

	public static final int resCheck_Wait = 0;
	public static final int resCheck_Wait_HH = 1;
	public static final int resCheck_Wait_LL_OR_HH = 2;
	public static final int resCheck_Wait_LL = 3;
	/**
	 * Written by pause, restart and stop on the caller's thread and read by the recording thread,
	 * hence volatile.
	 */
	volatile boolean running = false, paused = false, restarting = false;

	public MRReader(Context context){
		this.context = context;
		bufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE_FULL, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);
		bufferCapacity = bufferSize * 100;
		buffer = new short[bufferSize];
		
		handlers = new ArrayList();
		// Order matters: handle gives each block to these handlers in turn, and the first one that
		// reports success resets every later one.
		handlers.add(new ReadHandler6(this, 0.8f, 1.05f, 0.95f, 1.05f, 1, new ValHandler(), 200));
		handlers.add(new ReadHandler6(this, 0.8f, 1.05f, 0.95f, 1.05f, 1, new ValAccHandler(10), 5010));

		handlers.add(new ReadHandler2(this, new ValAccHandler(10), 5010));
		handlers.add(new ReadHandler2(this, new ValAccHandler(20), 10020));
		handlers.add(new ReadHandler2(this, new ValHandler(), 200));
		
		reset();
	}
	
	public static String authKey() { return authKey; }
	public static void authKey(String n) { authKey = n; }
	/**
	 * Returns null if the AudioRecord constructor throws; callers check for it.
	 */
	final AudioRecord createRecord() {
		AudioRecord _rec = null;
		try {
			_rec = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, CURRENT_RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING, bufferCapacity);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return _rec;
	}
	
	/**
	 * Uses a 3 s connect and read timeout on both the request and the client. It returns the body
	 * only on HTTP 200. A non-200 status closes the content and throws; that exception is caught,
	 * so every failure yields "" and the result is never null.
	 */
	static String fetchUrl(String url) {
		String rv = null;
		HttpGet httpGet = new HttpGet(url);
		HttpClient httpClient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpGet.getParams(), 3000);
		HttpConnectionParams.setSoTimeout(httpGet.getParams(), 3000);
		HttpConnectionParams.setStaleCheckingEnabled(httpGet.getParams(), false);
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 3000);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), 3000);
		HttpConnectionParams.setStaleCheckingEnabled(httpClient.getParams(), false);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				response.getEntity().writeTo(baos);
				baos.close();
				rv = baos.toString();
			} else {
				response.getEntity().getContent().close();
				throw new IOException(statusLine.getReasonPhrase());
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return rv != null ? rv : "";
	}
	
	/**
	 * Stops, then releases; a null argument is ignored, and errors are printed.
	 */
	static void releaseRecord(AudioRecord _rec) {
		if (_rec != null) {
			try {
				_rec.stop();
				_rec.release();
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns true only when the new recorder reaches the recording state. The loop thread is
	 * started only in that case; if startRecording throws, the recorder is released.
	 */
	final boolean startRecording() {
		boolean rv = false;
		AudioRecord _rec = this.createRecord();
		if (_rec != null) {
			try {
				_rec.startRecording();
			} catch(Exception ex) {
				this.releaseRecord(_rec);
				return rv;
			}
			if (_rec.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				this.setStatus(STATUS_RECORDING);
				this.recorder = _rec;
				Thread task = new Thread(
					new Runnable() {
						final public void run() {
							int readSize = 0;
							boolean _release = false;
							MRReader _self = MRReader.this;
							// The loop runs until stop() sets running to false.
							_self.running = true;
							_self.reset();
							while (_self.running) {
								// The read path runs when no restart is pending, the last read
								// succeeded and a recorder exists; anything else falls into the
								// rebuild branch.
								if (!_self.restarting && !_release && _self.recorder != null) {
									try {
										if (_self.recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING)
											_self.recorder.startRecording();
										// readSize counts shorts; the same buffer is reused on
										// every pass.
										readSize = _self.recorder.read(buffer, 0, buffer.length);
									} catch(Exception ex) {
										readSize = 0;
										ex.printStackTrace();
									}
									// A zero or negative result (an AudioRecord error code) sets
									// _release, so the next pass rebuilds the recorder. While
									// paused, the status is still updated but the handlers are
									// skipped.
									if (readSize > 0) {
										_self.setStatus(STATUS_RECORDING);
										if (!_self.paused)
											_self.handle(buffer, readSize);
									} else
										_release = true;
								} else {
									// recreate the recorder after a restart request or a failed read
									_self.setStatus(STATUS_INIT);
									try {
										Thread.sleep(100);
									} catch(Exception ex) {
										ex.printStackTrace();
									}
									if (_self.recorder != null)
										releaseRecord(_self.recorder);
									try {
										Thread.sleep(50);
									} catch(Exception ex) {
										ex.printStackTrace();
									}
									// This recorder is created and released right away; the one
									// created at 306 is kept.
									_self.recorder = _self.createRecord();
									if (_self.recorder != null)
										releaseRecord(_self.recorder);
									try {
										Thread.sleep(50);
									} catch(Exception ex) {
										ex.printStackTrace();
									}
									_self.recorder = _self.createRecord();
									// If the rebuild produced no recorder, the thread sleeps 1 s
									// and the next pass retries, because a null recorder forces
									// the rebuild branch.
									_self.restarting = false;
									Log.i("MRReader", "Restarted");
									if (_self.recorder != null)
										_self.reset();
									else
										try {
											Thread.sleep(1000);
										} catch(Exception ex) {
											ex.printStackTrace();
										}
									_release = false;
								}
							}
							// Listeners are told of the stop before the last recorder is released.
							_self.onMRStop();
							releaseRecord(_self.recorder);
						}
					}, "MRReader Thread"
				);
				task.setPriority(Thread.MAX_PRIORITY);
				task.start();
				rv = true;
			}
		}
		return rv;
	}
	
	/**
	 * The app parameter is userId, or the package name when userId is empty. serverMode chooses
	 * the host. genKey is a random identifier stored in private preferences on first use and
	 * reused after that. Values go into the query unencoded, and termTel is always empty.
	 */
	final String buildAuthUrl() {
		String _authKey = authKey;
		if (_authKey == null || _authKey.length() == 0)
			_authKey = "";
		
		String verifier = "";			
		try {
			verifier = this.context.getPackageName();
		} catch(Exception ex){}
		String app = userId==null || userId.length()==0 ? verifier : userId;			
		
		String host = "http://auth.example/";
		if (serverMode == 1)
			host = "http://203.0.113.10/";
		else if (serverMode == 2)
			host = "http://auth2.example/";
		else if (serverMode == 3)
			host = "http://203.0.113.20/";
		
		String generatedKey = "";
		try {
			SharedPreferences preferences = this.context.getSharedPreferences("sfmrreader.prefs", Context.MODE_PRIVATE);
			generatedKey = preferences.getString("authkey", "");
			if (generatedKey.length() == 0) {
				// A UUID string is 36 characters; removing its 4 dashes leaves 32 upper-case
				// characters.
				generatedKey = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase(Locale.getDefault());
				SharedPreferences.Editor ed = preferences.edit();
				ed.putString("authkey", generatedKey);
				ed.commit();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			// If preferences fail, the URL is still built, with an empty genKey.
			generatedKey = "";
		}
		return String.format("%sauth.php?ty=android&app=%s&ac=verify&termTel=%s&genKey=%s&authKey=%s&package=%s",
			host, app, "", generatedKey, _authKey, verifier
		);
	}
	
	/**
	 * serverMode selects the host in buildAuthUrl: 0 is the default, and 1, 2 and 3 pick the other
	 * three hosts.
	 */
	public static void domain2Mode() {
		serverMode = 2;
	}
	
	public static void domainMode() {
		serverMode = 0;
	}
	
	public static void ip2Mode() {
		serverMode = 3;
	}
	
	public static void ipMode() {
		serverMode = 1;
	}
	
	public static String userId() { return userId; }
	public static void userId(String n) { userId = n; }
	
	public static String version() { return version; }
	
	/**
	 * handlers is only filled in the constructor, so it is never modified while the recording
	 * thread iterates it.
	 */
	private ArrayList handlers = null;
	private CopyOnWriteArrayList listeners = null;
	
	/**
	 * Listeners are notified only on an actual change; for example, setStatus(1) while already at
	 * 1 does nothing.
	 */
	protected final void setStatus(int _status) {
		if (_status != status) {
			int oldStatus = status;
			status = _status;
			onMRStatusChanged(oldStatus, status);
		}
	}
	
	public void attachOnReadListener(OnReadListener listener) {
		// Created lazily. As a copy-on-write list it can be iterated by callbacks on the recording
		// thread while other threads attach or detach listeners.
		if (listeners == null) listeners = new CopyOnWriteArrayList();
		listeners.add(listener);
	}
	
	public void detachOnReadListener(OnReadListener listener) {
		if (listeners != null) listeners.remove(listener);
	}
	
	@Override
	public boolean handle(short[] n, int readSize) {
		boolean handled = false;
		if (handlers != null && handlers.size() > 0) {
			Iterator i = this.handlers.iterator();
			ReaderHandler handler;
			while (i.hasNext()) {
				handler = (ReaderHandler)i.next();
				if (handled) handler.reset();
				else handled = handler.handle(n, readSize);
			}
		}
		return handled;
	}
	
	public boolean isRecording() {
		return recorder != null && recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
	}

	@Override
	public void onMRRead(final char[] value, final short tagType) {
		final Iterator i;
		if (listeners != null && listeners.size() > 0) {
			i = this.listeners.iterator();
			while (i.hasNext()) {
				try {
					((OnReadListener)i.next()).onMRRead(value, tagType);
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onMRStatusChanged(final int oldStatus, final int newStatus) {
		final Iterator i;
		if (listeners != null && listeners.size() > 0) {
			i = this.listeners.iterator();
			while (i.hasNext()) {
				try {
					((OnReadListener)i.next()).onMRStatusChanged(oldStatus, newStatus);
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onMRStop() {
		final Iterator i;
		if (listeners != null && listeners.size() > 0) {
			i = this.listeners.iterator();
			while (i.hasNext()) {
				try {
					((OnReadListener)i.next()).onMRStop();
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * The loop keeps reading and updating status but does not pass blocks to the handlers.
	 */
	public void pause() {
		paused = true;
	}
	
	@Override
	public void reset() {
		final Iterator i;
		if (handlers != null && handlers.size() > 0) {
			i = this.handlers.iterator();
			while (i.hasNext()) ((ReaderHandler)i.next()).reset();
		}
	}
	
	/**
	 * On its next pass the loop rebuilds the recorder and resets the handlers; clearing paused
	 * also resumes handling.
	 */
	public void restart() {
		restarting = true;
		paused = false;
	}
	
	public void resume() {
		paused = false;
	}
	
	/**
	 * Asynchronous: recording begins only after the auth check passes, and nothing is returned to
	 * the caller.
	 */
	public void start() {
		new StartRequestTask(this).execute();
	}

	/**
	 * The loop exits after the current read returns, then calls onMRStop and releases the
	 * recorder.
	 */
	public void stop() {
		running = false;
	}
}
