/*
 * Wraps the system notification service for one fixed title. show posts the given text under a
 * numbered slot through notiUtil, with Main as the target, and cancel and cancelAll clear slots by
 * the same numbers.
 */
package ttt.htong.service;

import android.app.NotificationManager;
import android.content.Context;

import nn.util.notiUtil;

import ttt.bestcall.gs.Main;

public class NotiManager{

	/**
	 * Slot numbers that callers pass to show and cancel, so that one notification can be targeted
	 * again later.
	 */
	public static final int	NOTI_DEFAULT		= 500;
	public static final int		NOTI_ORDER			= 501;
	public static final int		NOTI_LOGOUT		= 502;
	

	private Context mCtx;
   	private NotificationManager mNM;
	private String mTitle		= "\ud589\ubcf5\ud1b5";
	
	public NotiManager(Context ctx, String title){
		mCtx					= ctx;
		mTitle					= title;
	    mNM 					= (NotificationManager)mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void show(int NotiNo, String txt) {
        CharSequence csText = txt.subSequence(0, txt.length());
        notiUtil.show(mCtx, Main.class, csText, mTitle, csText, NotiNo);
    }
	
    public void cancelAll(){
    	mNM.cancelAll();
    }

    public void cancel(int Noti){
    	mNM.cancel(Noti);
    }
}
