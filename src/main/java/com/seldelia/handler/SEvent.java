/*
 * Holds one device event code, which starts as SEVENT_UNKNOWN, and names the codes getEvent can
 * report: connection changes, card reads of several kinds, EMV traffic and probe progress.
 */
package com.seldelia.handler;

public class SEvent {
	
	//********************************************************
	// returned by getEvent()
	public static final int SEVENT_UNKNOWN = 0;
	public static final int SEVENT_UNPLUG = 1;
	public static final int SEVENT_PLUG = 2;
	public static final int SEVENT_MSR = 3;
	public static final int SEVENT_BARCODE = 5;
	public static final int SEVENT_EMV_CONTROL = 16;
	public static final int SEVENT_EMV_DATA = 17;	
	public static final int SEVENT_EMV_MSR = 18;
	public static final int SEVENT_SWIPE_INFO = 19;
	public static final int SEVENT_SECURED_MSR = 20;
	public static final int SEVENT_RSA_MSR = 23;
	public static final int SEVENT_EMV_MSG = 24;
	
	public static final int SEVENT_AES_MSR = 26;
	public static final int SEVENT_THAI_IDCARD = 27;
	public static final int SEVENT_FRAME_DATA = 28;
	public static final int SEVENT_LOYALTY_MSR = 29;
	public static final int SEVENT_CASH_IC = 32;
	
	/**
	 * Both constants are 0x19, which is 25 in decimal, so a stored 25 matches either name.
	 */
	public static final int SEVENT_ICCARD_APDU = 0x19;
	public static final int SEVENT_ICCARD_BYPASS = 0x19;
		
	public static final int SEVENT_FAIL = 0xA0;
	public static final int SEVENT_PROBE_NEXT = 0xA1;
	public static final int SEVENT_PROBE_FINISH = 0xA2;	
	public static final int SEVENT_PROBE_DETECT = 0xA3;

	private int sEvent = SEVENT_UNKNOWN;
	
	/**
	 * Package-private, so only classes in com.seldelia.handler can create an event; its code is
	 * then set through setEvent.
	 */
	SEvent(){
	}
	
	public int getEvent(){
		return sEvent;
	}
	
	public void setEvent(int event){
		sEvent = event;
	}

}
