/*
 * Settings message the server sends a rider: list layout, card reader type, payment key prefix,
 * call penalties and many screen and behavior switches. Every element is optional. The int and
 * boolean fields start at 0 and false, while Version and CdType start at v1 and none.
 */
package nn.srv;

import nn.com.cdReaderType;
import nn.util.custom.htVerType;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// the office's settings for this rider; Global.CrCfg.applyConfig copies them. Elements the
// server leaves out keep the defaults below.
@Root
public class nrCfg extends nrData {
	@Element(required = false)
	public htVerType Version = htVerType.v1;	// layout of the lists
	@Element(required = false)
	public cdReaderType CdType = cdReaderType.none;	// card reader the rider uses
	@Element(required = false)
	public String CmdrPrefix;	// prefix of payment client keys
	@Element(required = false)
	public boolean DebugLog;

	// call penalties (seconds; 0 turns each off)
	@Element(required = false)
	public int CallDelay;	// a new call shows/alarms after this age
	@Element(required = false)
	public int PtCallDelay;	// the same for calls of partner offices
	@Element(required = false)
	public int CallShow;	// most new calls shown at once
	@Element(required = false)
	public int FlingDelay;	// least time between two takes by fling

	@Element(required = false)
	public boolean NoFling;	// taking by fling is off
	@Element(required = false)
	public int ShareDay;	// most partner-office calls shown, 0 for no limit
	@Element(required = false)
	public boolean HideSharePx;	// no "(타)" mark on partner calls
	@Element(required = false)
	public boolean AllAs;	// status tab with every assigned call
	@Element(required = false)
	public boolean AsAlarmInDelay;	// assigned calls may still alarm
	@Element(required = false)
	public boolean SeeMode;	// calls are preempted (seen) before assignment
	@Element(required = false)
	public int SeeRelease;	// seconds a preempted call is held
	/**
	 * Minutes, unlike the call penalties above, which count seconds.
	 */
	@Element(required = false)
	public int PackWait;	// minutes a packed call waits
	@Element(required = false)
	public boolean GpsForce;	// the GPS report must run
	@Element(required = false)
	public boolean Dunchon;	// card approval report button
	@Element(required = false)
	public boolean ShowTimePickup;	// pickup delay buttons
	@Element(required = false)
	public boolean ShowStoreList;	// store list button
	@Element(required = false)
	public boolean ShowOfcState;	// office state rows in the new list
	@Element(required = false)
	public boolean PickupNoAsk;	// pickup without a confirmation
	@Element(required = false)
	public boolean HideStore;	// store part of the order screen hidden
	@Element(required = false)
	public boolean HideGsStat;	// riders-at-work count hidden
	@Element(required = false)
	public boolean HideButton;	// button row of the order screen hidden
	@Element(required = false)
	public boolean CancelDone;	// done may be cancelled
	@Element(required = false)
	public boolean GSREMAIN_TOT;	// cash deposit/withdrawal buttons

	public nrCfg() {
		dataType = nnType.CFG;
	}

	/**
	 * Takes only sixteen settings. DebugLog, HideSharePx, AsAlarmInDelay, GpsForce, Dunchon,
	 * ShowTimePickup, PickupNoAsk, HideStore, HideGsStat, HideButton and GSREMAIN_TOT keep their
	 * defaults unless assigned directly.
	 */
	public nrCfg(htVerType version, cdReaderType cdType, String cmdrPrefix, int callDelay, int ptCallDelay, int callShow, int flingDelay, boolean noFling, int shareDay, boolean allAs, boolean seeMode, int seeRelease, int packWait, boolean showOfcState, boolean showStoreList, boolean cancelDone) {
		dataType = nnType.CFG;

		// A null version or cdType replaces the v1 or none default with null, unlike a missing
		// element on read, which keeps the default.
		Version = version;
		CdType = cdType;
		CmdrPrefix = cmdrPrefix;
		CallDelay = callDelay;
		PtCallDelay = ptCallDelay;
		CallShow = callShow;
		FlingDelay = flingDelay;
		NoFling = noFling;
		ShareDay = shareDay;
		AllAs = allAs;
		SeeMode = seeMode;
		SeeRelease = seeRelease;
		PackWait = packWait;
		ShowOfcState = showOfcState;
		ShowStoreList = showStoreList;
		CancelDone = cancelDone;
	}
}
