/*
 * Forwards UPDATE_TIME messages to Main.onTimer, passing the elapsed value fixed at construction;
 * other message codes are ignored.
 */
package ttt.htong.gs;

import android.os.Handler;
import android.os.Message;

import ttt.bestcall.gs.Main;

public class timerHandler extends Handler {
	private Main mMain = null;
	private int mElapsed = 0;
	
	public static final int UPDATE_TIME = 100;
	
	public timerHandler(Main inst, int elapsed) {
		mMain = inst;
		mElapsed = elapsed;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch(msg.what) {
			case UPDATE_TIME: {
				this.mMain.onTimer(mElapsed);
				break;					
			}
		}
	}
}
