/*
 * Plays a raw sound resource off the calling thread: each play creates a SoundPool with two
 * streams on the music stream, loads the resource into it and starts playback from the
 * load-complete callback. The instance form keeps its pool in a field, so its next call releases
 * that pool first. The static form does the same with one pool shared by all static calls.
 * Failures inside the worker thread are only logged.
 */
package nn.util.custom;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

/**
 * Plays one sound resource on a new background thread, using a SoundPool created for that call.
 * An instance's next play() releases the pool of its previous one.
 */
public class soundPlay {
    /**
     * Sound resource id passed to SoundPool.load; play() does nothing unless it is above zero.
     */
    private int mSndId      = 0 ;
    private Context mCtx    = null ;
    /**
     * Pool from this instance's latest play(); written on worker threads and released by the next
     * call.
     */
    private SoundPool mSndPool  = null ;
    private int mSound ;
    private int mPlyaId ;
    /**
     * Shared by every static play() call, so a new static call releases, and stops, the pool of
     * the call before it.
     */
    private static SoundPool sSndPool = null ;

    public soundPlay(int sndId, Context ctx) {
        mSndId  = sndId ;
        mCtx    = ctx ;
    }
    public void play() {
        if (mCtx != null && mSndId > 0) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mSndPool != null) mSndPool.release() ;
                        mSndPool = new SoundPool(2,AudioManager.STREAM_MUSIC,0) ;
                        if (mSndPool != null) {
                            // SoundPool.load is asynchronous, so playback waits for this callback
                            // instead of directly following load.
                            mSndPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                                @Override
                                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                                    // Left and right volume 2, priority 0, loop 0 for a single
                                    // play, rate 1 for normal speed.
                                    mPlyaId = soundPool.play(sampleId, 2, 2, 0, 0, 1);
                                }
                            }) ;
                            mSound = mSndPool.load(mCtx, mSndId,1) ;
                        }
                    } catch (Exception e) {
                        Log.e("soundPlay.play","",e) ;
                    }
                }
            }) ;
            t.start();
        }
    }
    /**
     * Static form of play(). Each call builds its own pool, kept in a static field until the
     * next static call releases it.
     */
    public static void play(Context ctx, int sndId) {
        if (ctx != null && sndId > 0) {
            final   Context ctx1 = ctx ;
            final   int sndId1 = sndId ;
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (sSndPool != null) sSndPool.release() ;
                        // The local copy keeps this call's listener and load on its own pool even
                        // if a later call replaces the static field meanwhile.
                        SoundPool SndPool = sSndPool = new SoundPool(2,AudioManager.STREAM_MUSIC,0) ;
                        if (SndPool != null) {
                            SndPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                                @Override
                                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                                    soundPool.play(sampleId, 2, 2, 0, 0, 1);
                                }
                            }) ;
                            SndPool.load(ctx1, sndId1,1) ;
                        }
                    } catch (Exception e) {
                        Log.e("soundPlay.play","",e) ;
                    }
                }
            }) ;
            t.start();
        }
    }
}
