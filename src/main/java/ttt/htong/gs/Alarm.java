/*
 * Plays notification sounds through MediaPlayer, either from a raw resource id or from a Uri, and
 * picks which sound to play from preferences and an alarmType. Each call creates its own player,
 * sets a prepared listener that starts it and a completion listener that releases it, then
 * prepares it. When Global.pref.usesSelfVol is set, the two listeners share static state. While
 * any tracked player runs, the music stream is held at the app's volume setting, and the user's
 * volume is put back once the last tracked player finishes.
 */
package ttt.htong.gs;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.util.HashSet;

import nn.util.logUtil;

import ttt.bestcall.gs.R;

public class Alarm {
	
	/**
	 * Stream volume saved before playback and put back when playback completes. With several
	 * sounds at the app's own volume at once, the first saves it and the last puts it back.
	 */
	private static int mPrevVolume;
	/**
	 * Players that raised the stream volume and have not finished yet. Both playSound overloads
	 * use this set: it is empty before the first raise and empty again only after the last finish.
	 */
	private static final HashSet<MediaPlayer> mSelfVolPlayers = new HashSet<MediaPlayer>();
    
    /**
     * Plays a raw resource by id. Any failure while opening or preparing it is logged and
     * swallowed, so the caller gets no error.
     */
    public static void playSound( final Context context, int sound ) {
        try
        {
        	MediaPlayer mp = new MediaPlayer();
	        AssetFileDescriptor afd = context.getResources().openRawResourceFd(sound);
	        mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
	        // The descriptor is closed right after setDataSource returns, because the player has
	        // already taken what it needs from it.
	        afd.close();		
	        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					if ( context != null && Global.pref.usesSelfVol ) {
	        			AudioManager am = (AudioManager)context.getSystemService(android.content.Context.AUDIO_SERVICE);
	        			int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	        			// Only the first tracked player saves the volume. A later one would
	        			// otherwise save the already-raised level, and that level would then be
	        			// restored as the user's own.
	        			if ( mSelfVolPlayers.isEmpty() )
	        				mPrevVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
	        			mSelfVolPlayers.add(mp);
	                	// The Volume preference is a percentage of the stream maximum. For
	                	// example, Volume 70 with a max of 15 gives (int)(0.7 * 15) = 10. Flag 0
	                	// changes the volume without showing any volume UI.
	                	if ( max > 0 )
	                		am.setStreamVolume(AudioManager.STREAM_MUSIC   /* 3 */   , 
	                						   (int)(((float)Global.pref.Volume / (float)100) * max), 0);        			
	        		}
					// The player starts whether or not the volume was changed.
					mp.start();
				}
	        });
	        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
					// remove() returns false for a player that never raised the volume, so such a
					// player never restores it. Otherwise the volume is restored only when the set
					// becomes empty.
					if ( mSelfVolPlayers.remove(mp) && mSelfVolPlayers.isEmpty() ) {
	        			AudioManager am = (AudioManager)context.getSystemService(android.content.Context.AUDIO_SERVICE);	        			
	                	am.setStreamVolume(AudioManager.STREAM_MUSIC   /* 3 */   , mPrevVolume, 0);        			
	        		}
				}	        	
			});
	        mp.prepare();
        }catch( IOException ex ){
        	logUtil.w(ex);
        	Log.e("playSound", "", ex);
        }catch( Exception ex ) {
        	logUtil.w(ex);
        	Log.e("playSound", "", ex);
        }
    }
    
    /**
     * When defSound is true, the bundled ding_dong_3 resource is played and alert is ignored;
     * otherwise alert is played. The listeners behave the same way as in the id overload.
     */
    public static void playSound( final Context context, Uri alert , boolean defSound) {
        MediaPlayer mp = null;
        try
        {
        	mp = new MediaPlayer();
        	if ( defSound ) {
        		AssetFileDescriptor afd = context.getResources().openRawResourceFd(R.raw.ding_dong_3);
        		mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        		afd.close();
        	}
        	else
        		mp.setDataSource(context, alert);
	        
	        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					if ( context != null && Global.pref.usesSelfVol ) {
	        			AudioManager am = (AudioManager)context.getSystemService(android.content.Context.AUDIO_SERVICE);
	        			int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	        			if ( mSelfVolPlayers.isEmpty() )
	        				mPrevVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
	        			mSelfVolPlayers.add(mp);
	                	if ( max > 0 )
	                		am.setStreamVolume(AudioManager.STREAM_MUSIC   /* 3 */   , 
	                						   (int)(((float)Global.pref.Volume / (float)100) * max), 0);        			
	        		}
					mp.start();
				}
	        });
	        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
					if ( mSelfVolPlayers.remove(mp) && mSelfVolPlayers.isEmpty() ) {
	        			AudioManager am = (AudioManager)context.getSystemService(android.content.Context.AUDIO_SERVICE);	        			
	                	am.setStreamVolume(AudioManager.STREAM_MUSIC   /* 3 */   , mPrevVolume, 0);        			
	        		}
				}	        	
			});
	        mp.prepare();
        }catch( IOException ex ){
        	logUtil.w(ex);
        	Log.e("playSound", "", ex);
        	// Frees the player that was already created before the failure.
        	if ( mp != null ) mp.release();
        }catch( Exception ex ) {
        	logUtil.w(ex);
        	Log.e("playSound", "", ex);
        	if ( mp != null ) mp.release();
        }    	
    }
    
    /**
     * With alarmUseDef set, every type plays the default sound. Otherwise each type uses its own
     * stored Uri string, and falls back to the default sound when that string is null.
     */
    public static void play(Context ctx, alarmType type) {
    	try {
	    	if ( Global.pref.alarmUseDef )
	         	playSound(ctx, null, true);
	         else {
	 			switch (type) {
				case newOrder: {
					if ( Global.pref.alarm != null )
						playSound(ctx, Uri.parse(Global.pref.alarm), false);
					else
						playSound(ctx, null, true);
				} break;
				case assignSuc: {
					if ( Global.pref.alarmAsSuc != null )
						playSound(ctx, Uri.parse(Global.pref.alarmAsSuc), false);
					else
						playSound(ctx, null, true);
				} break;
				case assignFail: {
					if ( Global.pref.alarmAsFail != null )
						playSound(ctx, Uri.parse(Global.pref.alarmAsFail), false);
					else
						playSound(ctx, null, true);
				} break;
				// These two types play nothing.
				case authDone: break;
				case authCancel: break;
				// Every remaining type shares the alarmEtc preference.
				default: {
					if ( Global.pref.alarmEtc != null )
						playSound(ctx, Uri.parse(Global.pref.alarmEtc), false);
					else
						playSound(ctx, null, true);					
				} break;
				}
	         }     
    	}
    	catch(Exception ex) {
    		// Any exception, including one from Uri.parse on a stored string, is logged here and
    		// not passed to the caller.
    		Log.e("", "", ex);
    		logUtil.w(ex);
    	}
    }     
}
