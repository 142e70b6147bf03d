/*
 * Plays short bundled sounds through a SoundPool that holds at most two streams. Each sound is
 * loaded on its first play, and its pool id is cached by table index. The enum maps success and
 * failure to fixed indexes in the table.
 */
package ttt.htong.gs;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.SystemClock;

import ttt.bestcall.gs.R;

public class soundInf {
	public enum soundType { 
		suc,
		fail,
	};
	
	private int[] mSounds = null;
	private Context mC = null;
	private SoundPool mPlayer = null;
	private int[] mLoadList = null;
	private int mSucIdx, mFailIdx;
	
	public soundInf(Context c) {
		this.mC = c;
		
		mSounds = new int[] {
			R.raw.snd_clap,
			R.raw.snd_laugh_cheer,
			R.raw.snd_ok,
			R.raw.snd_sorry,
		};
		
		// Indexes into mSounds: 2 is snd_ok and 3 is snd_sorry.
		mSucIdx = 2; mFailIdx = 3;
		
		mLoadList = new int[mSounds.length];
		for (int i=0; i < mLoadList.length; i++)
			mLoadList[i] = 0;
		
		mPlayer = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
	}
	
	public void play(int i) {
		if (i >= mSounds.length)
			return;
		
		// Zero marks a sound as not yet loaded; the id returned by load is cached so later plays
		// reuse it.
		if (mLoadList[i] <= 0)
			mLoadList[i] = mPlayer.load(mC, mSounds[i], 1);
		
		int stream = mPlayer.play(mLoadList[i], 1, 1, 0, 0, 1f);
		
		// when the first play found the sound still loading, retry until it has loaded and plays
		int loopDelay = 10;
		// This blocks the calling thread, sleeping 10 ms between attempts.
		while ( stream == 0 && mPlayer.play(mLoadList[i], 1, 1, 0, 0, 1f) == 0 ) {
			SystemClock.sleep(loopDelay);
		}
	}
	
	public void play(soundType s) {
		switch (s) {
		case suc:
			this.play(mSucIdx);
			break;
		case fail:
			this.play(mFailIdx);
			break;
		}
	}
}
