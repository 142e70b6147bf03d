/*
 * Feeds device positions to the service layer. create registers this object for GPS updates and
 * pushes the last known fix. Every fix goes through updateLoc, which hands an nnLoc to
 * Global.Service, falls back to the client connection when that send returns false, moves the map
 * marker and records Global.MyLastPos. stop unregisters and clears the context and client. In test
 * mode, doTest starts a thread that sends random positions near the first assigned order when too
 * few real fixes have arrived; mStart and mChanged are shared with that thread.
 */
package ttt.htong.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.Random;

import nn.com.storeInf;
import nn.srv.Ord;
import nn.srv.nnLoc;
import nn.util.logUtil;

import ttt.htong.gs.Global;
import ttt.htong.service.GsCli2;

public class GpsTest implements LocationListener
{
    private Context         mCtx ;
    private LocationManager mLM ;
    /**
     * Minimum interval in seconds between updates; create multiplies it by 1000 because
     * requestLocationUpdates takes milliseconds, giving 10000.
     */
    private int             MINSEC          = 10 ;      // 10 sec
    private int             MINDIST         = 10 ;      // 10 m
    /**
     * Volatile because the doTest thread reads it to decide whether to send simulated positions.
     */
    private volatile boolean mStart         = false ;
    private GsCli2          mCli            = null ;    // Old version client

    /**
     * Number of fixes received, counted only in test mode; doTest simulates movement only if the
     * count is under 5 after its 15 second wait.
     */
    private long            mChanged        = 0;        // GPS Test
    private boolean         mTestCalled     = false ;

    /**
     * Constructor
     */
    public GpsTest()
    {
    }
    /**
     * Initialize
     * @param Ctx       Android Context
     * @param cli       Old version client
     */
    public void create(Context Ctx, GsCli2 cli)
    {
        try
        {
            // A second call to create removes the first registration through stop, which clears
            // mStart so the block below runs again with the new context and client.
            if (mStart) stop() ;

            if (!mStart)
            {
                mStart		= true ;
                mCtx        = Ctx ;
                mCli        = cli ;

                mLM = (LocationManager) mCtx.getSystemService(Context.LOCATION_SERVICE) ;
                if (mLM != null)
                {
                    // Register Location update
                    mLM.requestLocationUpdates(mLM.GPS_PROVIDER,
                            (MINSEC*1000), MINDIST,
                            this) ;
                    // first location
                    Location     loc ;
                    // Sends the cached fix at once instead of waiting for the first update;
                    // nothing is sent if the provider has no cached fix.
                    loc = mLM.getLastKnownLocation(mLM.GPS_PROVIDER) ;
                    if (loc != null) {
                        Log.d("","Find first location. lon: " + loc.getLongitude() + ", lat: " + loc.getLatitude());
                        updateLoc(loc);
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.e("GpsTest",		"",e) ;
            logUtil.w(e) ;
        }
    }
    public void doTest()
    {
        // Runs at most once per instance; later calls return even if the first call found test
        // mode off.
        if (mTestCalled) return ;
        mTestCalled = true ;
        if (Global.TestMode)
        {
            Thread t ;
            t	= new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(15000);
                        if (mChanged < 5) {
                            double  startLon    = 0.0 ;
                            double  startLat    = 0.0 ;
                            // The break means only the first order in mMySeq is used: its own
                            // coordinates if mGstLat is non-zero, otherwise those of the store
                            // named by FROMSEQ. With no orders or no store, the start stays 0.0.
                            if (Global.Data.mMySeq != null && Global.Data.mMySeq.size() > 0) {
                                for (Ord o : Global.Data.mMySeq) {
                                    if (o.mGstLat != 0.0) {
                                        startLat = o.mGstLat;
                                        startLon = o.mGstLon;
                                    } else {
                                        storeInf s;
                                        s = Global.Data.getStore(o.FROMSEQ);
                                        if (s != null) {
                                            startLat = s.mLat;
                                            startLon = s.mLon;
                                        }
                                    }
                                    break;
                                }
                            }
                            Random rnd;
                            double  rLon;
                            double  rLat;
                            nnLoc   locReq;
                            rnd = new Random();
                            // The loop has no exit. Only an exception, such as an interrupt during
                            // sleep, ends it, and that exception is logged. Positions are sent only
                            // while the GPS is started (between create and stop).
                            while (true) {
                                Thread.sleep(5000);
                                if (mStart && startLon != 0.0) {
                                    // Each axis moves by a random amount below 1/400 degree, plus
                                    // when nextInt(100) is above 50 (49 of 100 cases) and minus
                                    // otherwise; for example, startLon 10.0 with nextFloat 0.8
                                    // gives 10.0 + 0.002 = 10.002.
                                    if (rnd.nextInt(100) > 50) rLon = (startLon) + ((double) rnd.nextFloat() / 400);
                                    else rLon = (startLon) - ((double) rnd.nextFloat() / 400);
                                    if (rnd.nextInt(100) > 50) rLat = (startLat) + ((double) rnd.nextFloat() / 400);
                                    else rLat = (startLat) - ((double) rnd.nextFloat() / 400);
                                    locReq = new nnLoc(rLon, rLat, true);
                                    if (!Global.Service.sendToService(locReq)) {
                                        if (mCli != null)
                                            mCli.writeUTF(locReq.toString());
                                    }
                                    MapActivity.updateGsLonLat(rLon, rLat, true);
                                }
                                // While no start point is known, the order list is checked again
                                // every cycle, so simulation begins once an order with coordinates
                                // or a known store appears.
                                if (startLon == 0.0) {
                                    if (Global.Data.mMySeq != null && Global.Data.mMySeq.size() > 0) {
                                        for (Ord o : Global.Data.mMySeq) {
                                            if (o.mGstLat != 0.0) {
                                                startLat = o.mGstLat;
                                                startLon = o.mGstLon;
                                            } else {
                                                storeInf s;
                                                s = Global.Data.getStore(o.FROMSEQ);
                                                if (s != null) {
                                                    startLat = s.mLat;
                                                    startLon = s.mLon;
                                                }
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("GpsTest", "", e) ;
                        logUtil.w(e) ;
                    }
                }
            }) ;
            t.start();
        }
    }
    /// Stop service
	public void stop()
	{
		if (mStart)
		{
			// Unregistering stops onLocationChanged calls; clearing mStart also pauses the test
			// thread's sends, though that thread keeps running.
			mLM.removeUpdates(this);
			mStart		    = false ;
			mCtx            = null ;
			mCli            = null ;
		}
	}
	/// Location updated.
	public void onLocationChanged(Location location)
	{
        Log.d("","Location upate. lon: " + location.getLongitude() + ", lat: " + location.getLatitude());
        updateLoc(location);
        if (Global.TestMode) {
            // The post-increment compares the old value: if it was Long.MAX_VALUE, the increment
            // wrapped to Long.MIN_VALUE, which is replaced by 1 so the count stays positive.
            if (mChanged++ == Long.MAX_VALUE) mChanged = 1;
        }
    }
	/// Disable GPS
	public void onProviderDisabled(String provider)
	{
		Log.i("GpsTest", "Gps disable") ;
        // Reports a zero position with the flag false, unlike the true used for real fixes; unlike
        // updateLoc, it has no fallback to the client.
        Global.Service.sendToService(new nnLoc(0,0,false));
	}
	/// Enable GPS
	public void onProviderEnabled(String provider)
	{
		Log.i("GpsTest", "Gps enable") ;
	}
	/// GPS status change
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}
    /// Update Location to clients and local processs
	private void updateLoc(Location location)  {
        try
        {
            nnLoc locReq    = new nnLoc(location.getLongitude(),
                    location.getLatitude(),
                    true) ;

            // The client connection is used only when sendToService returns false and a client was
            // given to create.
            if (!Global.Service.sendToService(locReq)) {
                if (mCli != null)
                    mCli.writeUTF(locReq.toString());
            }
            MapActivity.updateGsLonLat(location.getLongitude(),
                    location.getLatitude(),
                    true);
            // Stored last, so an exception from the send or the map update leaves the previous
            // position in place.
            Global.MyLastPos = locReq ;
        }
        catch (Exception e)  {
            Log.e("GpsTest.updateLoc", "",e);
            logUtil.w(e) ;
        }
    }
}
