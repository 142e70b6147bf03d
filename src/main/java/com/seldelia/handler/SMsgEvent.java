package com.seldelia.handler;

/**
 * Message type codes that come with an SEVENT_EMV_MSG event, as the table below lists. One int
 * selects the message, so every value here must stay unique.
 */
public class SMsgEvent {
	
	/*
	 * -----------------------------------------
	 * Message  	Parameter	Prompt Comment
	 * -----------------------------------------
	 * SEVENT_EMV_MSG, define message type: 
	 * 
	 * EMV_MSG_AID  -- wParam=Message_ID	Number of AID by tag:9F06
	 * EMV_MSG_RESULT  --wParam=Message_ID	Result in string format
	 * EMV_MSG_DISP  --wParam=Message_ID	Prompt message for display
	 * EMV_MSG_AMOUNT  --wParam=Message_ID	Amount information: total amount, saving amount, etc.
	 * EMV_MSG_POINT  --wParam=Message_ID	Loyalty point information
	 * EMV_RESP_CONF  --wParam=Message_ID	Resp conf from PBOC (EMV tag:89)
	 * EMV_MSG_ISO8583 --wParam=Message_ID		ISO8583 raw data
	 * EMV_MSG_ICCDATA --wParam=Message_ID		ICC data for issuer authorisation
	 * EMV_MSR_ERROR --wParam=Message_ID		Normal magstripe card info or MSR error info for chip card that may use MSR to do
	 */

	public static final int EMV_MSG_AID = 0x01;
	public static final int EMV_MSG_RESULT = 0x02;
	public static final int EMV_MSG_DISP = 0x03;
	public static final int EMV_MSG_AMOUNT = 0x04;
	public static final int EMV_MSG_POINT = 0x05;
	
	public static final int EMV_RESULT_CHIP = 0x06;
	public static final int EMV_RESULT_8583 = 0x07;
	public static final int EMV_MSG_REVERSAL = 0x08;
	public static final int EMV_RESP_CONF = 0x09;
	public static final int EMV_MSR_ERROR = 0x0A;
	
	public static final int EMV_USE_ICCARD = 0x0B;
	public static final int EMV_USE_POSSETNRY = 0x0C;
	public static final int EMV_MSG_ISO8583 = 0x0D;
	public static final int EMV_MSG_ICCDATA = 0x0E;
	
	public static final int EMV_RESP_FKEY = 0x0F;
	public static final int EMV_MSG_REFERRAL = 0x10;
	public static final int EMV_SETTLEMENT_8583 = 0x11;
	public static final int EMV_BATCHUPLOAD_8583 = 0x12;
	
	/**
	 * Listed in reverse: this group takes 0x20 to 0x22, and nothing is defined from 0x13 to 0x1F.
	 */
	public static final int EMV_RESP_STATUS = 0x22;
	public static final int EMV_RESULT_KEMV = 0x21;
	public static final int EMV_MSG_KEMV = 0x20;
	
	/**
	 * The request codes continue straight after the 0x20 group. A new code must avoid every value
	 * already used from 0x01 to 0x29.
	 */
	public static final int EMV_REQ_PARA = 0x23;
	public static final int EMV_REQ_CAPK = 0x24;
	
	public static final int EMV_MSG_PIN = 0x25;
	public static final int EMV_MSG_OTP = 0x26;
	
	public static final int EMV_MSG_MYKAD = 0x27;
	public static final int EMV_MSG_RSACHIP = 0x28;
	public static final int EMV_RESULT_RSACHIP = 0x29;

}
