/*
 * Rings by creating one MediaPlayer per ring on a daemon thread. It waits on mLock until the sound
 * completes, a time limit passes or stopPlay sets mStop, then sleeps GAP ms before the next ring.
 * mLock guards mMP and mDone and is the monitor for both waits, so the notifyAll in stopPlay ends
 * whichever wait is running. Either thread may release the current player, but releasePlayer first
 * takes it out of mMP under the lock, so only one of them gets it. Call start once; stopPlay may
 * come from any thread.
 */
package nn.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;

/**
 * Rings a raw sound resource a number of times on its own thread, until the count is reached or
 * stopPlay is called. A count of 0 or less rings until stopPlay. With vibrate set the phone also
 * vibrates at each ring.
 */
public class NoticePlayer extends Thread {
	/** Pause between two rings, in ms. */
	private static final long GAP = 500;
	/** Longest wait for one ring when the player gives no duration, in ms. */
	private static final long MAX_RING = 10000;
	private static final long VIBRATE_MS = 300;

	private final Context mCtx;
	private final int mSound;
	private final int mCount;
	private final boolean mVibrate;

	private final Object mLock = new Object();
	private volatile boolean mStop = false;
	private MediaPlayer mMP = null;
	private boolean mDone = false;
	private int mPlayed = 0;	// rings started (worker thread only)

	public NoticePlayer(Context ctx, int sound, int count, boolean vibrate) {
		super("NoticePlayer");
		// Only the application context is kept, so a notice screen that has closed is not held by
		// the thread.
		mCtx = ctx != null ? ctx.getApplicationContext() : null;
		mSound = sound;
		mCount = count;
		mVibrate = vibrate;
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			// Example: a count of 3 rings three times with GAP after each ring; a count of 0 loops
			// until stopPlay, or until a ring cannot be played.
			while (!mStop && (mCount <= 0 || mPlayed < mCount)) {
				if (!ringOnce())
					break;
				mPlayed++;
				if (!mStop)
					sleepUnlessStopped(GAP);
			}
		} catch (Exception e) {
			// An interrupt during a wait also ends up here; finally still releases the player.
			Log.e("NoticePlayer", "", e);
			logUtil.w(e);
		} finally {
			releasePlayer();
		}
	}

	/** Plays the sound once and waits for it to end. False when it cannot be played. */
	private boolean ringOnce() throws InterruptedException {
		if (mCtx == null || mSound <= 0)
			return false;
		MediaPlayer mp = MediaPlayer.create(mCtx, mSound);
		if (mp == null)
			return false;
		synchronized (mLock) {
			// If stopPlay ran while create was working, it found no mMP to release, so this new
			// player is released here instead of being stored.
			if (mStop) {
				mp.release();
				return false;
			}
			mMP = mp;
			// Reset for each ring, since the listener of the previous ring set it true.
			mDone = false;
		}
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer p) {
				synchronized (mLock) {
					mDone = true;
					mLock.notifyAll();
				}
			}
		});
		if (mVibrate)
			vibrate();
		mp.start();

		int dur = 0;
		try {
			dur = mp.getDuration();
		} catch (Exception e) {
			dur = 0;
		}
		// Example: a 1200 ms sound waits up to 1700 ms; when the duration is unknown the wait is
		// capped at 10 s.
		long wait = dur > 0 ? dur + GAP : MAX_RING;
		long end = System.currentTimeMillis() + wait;
		synchronized (mLock) {
			long left;
			// The loop covers spurious wakeups and recomputes the time left each pass, so the wait
			// never runs past end.
			while (!mDone && !mStop && (left = end - System.currentTimeMillis()) > 0)
				mLock.wait(left);
		}
		releasePlayer();
		return true;
	}

	private void vibrate() {
		try {
			Vibrator v = (Vibrator) mCtx.getSystemService(Context.VIBRATOR_SERVICE);
			if (v != null)
				v.vibrate(VIBRATE_MS);
		} catch (Exception e) {
			// no vibrator or no permission: ring only
			Log.w("NoticePlayer", "vibrate", e);
		}
	}

	/**
	 * Waits on mLock rather than sleeping, so stopPlay can cut the gap short.
	 */
	private void sleepUnlessStopped(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		synchronized (mLock) {
			long left;
			while (!mStop && (left = end - System.currentTimeMillis()) > 0)
				mLock.wait(left);
		}
	}

	private void releasePlayer() {
		MediaPlayer mp;
		synchronized (mLock) {
			mp = mMP;
			mMP = null;
		}
		if (mp != null) {
			try {
				if (mp.isPlaying())
					mp.stop();
			} catch (Exception e) {
				// already stopped
			}
			mp.release();
		}
	}

	/** Stops the ringing now; the thread ends. Safe to call more than once, or before start. */
	public void stopPlay() {
		synchronized (mLock) {
			mStop = true;
			mLock.notifyAll();
		}
		// Releasing from the calling thread stops the sound at once, without waiting for the
		// worker thread to wake.
		releasePlayer();
	}
}
