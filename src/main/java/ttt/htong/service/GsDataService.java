/*
 * Runs the Android service that owns one GsCli2 connection with its ServiceHandler and
 * notification manager, and lets bound clients reach the handler through a Messenger. onCreate
 * builds all of them from resource config, onStartCommand restores login and GPS only when the
 * system restarts the service, and onDestroy cancels notifications and closes handler, client and
 * GPS.
 */
package ttt.htong.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import nn.cli.clientConfig;

import ttt.bestcall.gs.R;
import ttt.htong.gps.GpsTest;
import ttt.htong.gs.Global;

public class GsDataService extends Service {
	private int NOTIFICATION = 0 ;
	private GsCli2 mCli = null ;
	private NotiManager mNM = null ;
	private clientConfig mCliCfg = null;
	private Timer mLogTimer = null ;
	private ServiceHandler mSH = null;
	private Messenger mMessenger = null ;
	private final IBinder mBinder = new LocalBinder();
	
	public class LocalBinder extends Binder {
		GsDataService getService() {
            return GsDataService.this;
        }
	}
	
	@Override
    public void onCreate() {
		Global.init(this);
		mCliCfg = clientConfig.fromResource(this);
		mCli = new GsCli2(mCliCfg, this);
        mNM = new NotiManager(this, this.getResources().getString(R.string.app_name)) ;
        mSH = new ServiceHandler(mCli, this, mNM);
        mMessenger = new Messenger(mSH);
        // Links the handler before any connect, since the client calls it without a null check.
        mCli.setSH(mSH);
        uploadLog();
        Log.i("GsDataService.onCreate", "Service created");
    }
	
	private void uploadLog() {
		if (mLogTimer != null) {
			mLogTimer.cancel();
		}
		
		new TimerTask() {
			public void run() {
			}
		};
	}
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("GsDataService.onStartCommand", "Received start id " + startId + ": " + intent);
		if (intent == null) {
			Log.i("GsDataService.onStartCommand", "Service restart. try auto login.");
			Global.pref.fromString(Global.util.readFileText(this.getFilesDir() + "/prefinfo", false));
			mSH.tryAutoLogin();
			
			if (Global.Gps != null) Global.Gps.stop() ;
			Global.Gps = new GpsTest() ;
			Global.Gps.create(this, mCli) ;
			Log.i("GsDataService", "Start service again");
		}
        return START_STICKY;
    }

	@Override
    public void onDestroy() {
		mNM.cancelAll();
		mSH.close();
		if(mCli != null){
			mCli.close();
		}
		if (Global.Gps != null) Global.Gps.stop() ;
        
        Log.i("GsDataService.onDestroy", "Service destroyed");
    }
	
	@Override
	public IBinder onBind(Intent intent) {
		// Bound clients get the Messenger's binder, so their messages are delivered to mSH.
		return mMessenger.getBinder();
	}
}
