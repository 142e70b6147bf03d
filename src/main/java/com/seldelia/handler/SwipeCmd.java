/*
 * Builds the byte payloads sent with device commands and names the command, transaction, log and
 * dump codes they use. Amount strings are parsed as floats and cut to whole integers,
 * Utils.toBytes turns each integer into bytes, and System.arraycopy joins the pieces in a layout
 * chosen by transaction type. The read, void and Banknet builders return null for a type they have
 * no layout for. Configuration data comes from the native MakeConfigureData, and an instance also
 * carries one chip command code.
 */
package com.seldelia.handler;

import android.util.Log;

import com.seldelia.utils.Utils;

public class SwipeCmd {
	
	
	private static final String TAG = "FP CMD";
	
	/**
	 * One-byte command codes, listed out of numeric order; SCMD_APDU (65) and SCMD_ADPU (0x08) are
	 * different codes.
	 */
	public static final byte SCMD_NONE = 0x00;					
	public static final byte SCMD_READ = 0x01;					
	public static final byte	SCMD_AMOUNT	= 0x02;				
	public static final byte	SCMD_PIN	= 0x03;				
	public static final byte	SCMD_CMD = 0x04;	
	public static final byte	SCMD_APPROVE = 0x05;
	public static final byte	SCMD_DECLINE = 0x06;
	public static final byte	SCMD_POWEROFF = 0x07;
	public static final byte	SCMD_ADPU = 0x08;
	public static final byte	SCMD_SALE = 0x09;
	public static final byte	SCMD_CANCEL = 0x0A;
	public static final byte	SCMD_EXIT = 0x0C;
	public static final byte	SCMD_REVERSAL = 0x0D;
	public static final byte	SCMD_AID_SEL = 0x0B;
			
	public static final byte	SCMD_DETECT = 0x20;
	public static final byte	SCMD_LOGMASK = 0x21;
	public static final byte	SCMD_POWERMODE = 0x22;
	public static final byte	SCMD_ISO8583 = 0x23;
	public static final byte	SCMD_CONFIGURE = 0x24;
	public static final byte SCMD_CONNECT = 0x25;
	public static final byte SCMD_STATUS = 0x11;
	
	public static final byte SCMD_FALLBACK = 0x27;
	public static final byte SCMD_ICCDATA = 0x26;
	public static final byte SCMD_FKEY = 0x28;
	public static final byte SCMD_REFERRAL = 0x29;
	//EMV
	public static final byte SCMD_SERIALNO = 0x30;
	public static final byte SCMD_KEMV = 0x31;
	public static final byte SCMD_RESP_PARA = 0x32;
	public static final byte SCMD_RESP_CAPK = 0x33;	
		
	public static final byte	SCMD_APDU = 65;
	public static final byte    SCMD_BYPASS = 0x10;
	public static final byte	SCMD_VOLUME = (byte)0xFF;
	public static final byte SCMD_ACK = (byte)0xA5;
	
	// TASK1 					
	public static final long LOG_IFM_PACKET	= 0x00000800;		
	/**
	 * Log mask bits held in a long, one flag per bit, so flags combine with | as LOG_DEFAULT does.
	 */
	public static final long LOG_LCD_MSG = 0x00001000;		
	// TASK2
	public static final long LOG_EMV_ERROR = 0x00002000;
	public static final long LOG_EMV_LCD = 0x00004000;
	public static final long LOG_EMV_STAGE = 0x00008000;	
	public static final long LOG_EMV_DATA = 0x00010000;
	public static final long LOG_EMV_PRINT = 0x00020000;
	public static final long LOG_EMV_FUNC = 0x00040000;
	public static final long LOG_EMV_AID = 0x00080000;
	public static final long LOG_EMV_HOST = 0x00100000;
	public static final long LOG_EMV_AUTH = 0x00200000;
	public static final long LOG_EMV_PROC = 0x00400000;
	public static final long LOG_EMV_TAG = 0x00800000;
	public static final long LOG_TASK	= 0x08000000;		
	// DUMP
	public static final long LOG_DUMP_IFM = 0x00000001;
	public static final long LOG_DUMP_HOST = 0x00000002;
	public static final long LOG_DUMP_EAR = 0x00000004;
	public static final long LOG_DUMP_MSR = 0x00000008;
	public static final long LOG_DUMP_MIC = 0x00000010;
	public static final long LOG_DUMP_EMV_AUTH= 0x00000020;
	public static final long LOG_DUMP_EMV_REC= 0x00000040;
	public static final long LOG_DUMP_EMV_TAG= 0x00000080;
	public static final long LOG_DUMP_ERROR= 0x00000100;
	// HW
	public static final long LOG_HW_EAR	= 0x80000000;		
	public static final long LOG_HW_MSR	= 0x40000000;		
	public static final long LOG_HW_NORMAL	= 0x20000000;		
	public static final long LOG_HW_FATAL	= 0x10000000;		
	// DEFAULT
	public static final long LOG_DEFAULT =  LOG_HW_EAR|LOG_TASK|LOG_EMV_DATA;
	
	/**
	 * -1L has all 64 bits set, so it enables every flag; LOG_CLEAR (0) enables none.
	 */
	public static final long LOG_ALL = -1L;
	public static final long LOG_CLEAR = 0;
	////////////////////////////
	public static final long POWER_MODE_AUTO = 0;
	public static final long POWER_MODE_ON = 1;
	
	// state
	public static final byte	TRANS_SALE	= 0x00;		
	/**
	 * Transaction types: MakeReadParameter and MakeCmd4Banknet switch on transType & 0x0F, and
	 * MakeRead4Void switches on the whole low byte.
	 */
	public static final byte   TRANS_REFUND = 0x02;
	public static final byte   TRANS_TEST = 0x03;
	public static final byte   TRANS_AUTO = 0x04;
	public static final byte   TRANS_VOID_PREV = 0x05;
	public static final byte   TRANS_SETTLEMENT= 0x06;
	public static final byte   TRANS_BATCH = 0x07;
	public static final byte	TRANS_REVERSAL = 0x08;
	public static final byte	TRANS_VOID = 0x01;
	public static final byte   TRANS_TR2= 0x09;		
	public static final byte   TRANS_LOYALTY = 0x0A;
	
	/**
	 * Dump mask bits in a short; each is a distinct power of two, though not listed in order, so
	 * they can be ORed together.
	 */
	public static final short DMASK_EVENT = 1;
	public static final short DMASK_DURATION = 2;
	public static final short DMASK_INFO = 8;
	public static final short DMASK_DECODE = 4;
	public static final short DMASK_DATA = 32;
	public static final short DMASK_READ = 16;
	public static final short DMASK_MSRDATA = 64;
	public static final short DMASK_CARRIER = 128;
	public static final short DMASK_AES = 4096;
	
	public static final short DMASK_RXDUMP = 256;
	public static final short DMASK_ALL = (short)0xFFFF;
	public static final short DMASK_CLEAR = 0;
	
	public static final byte   SCMD_MYKAD = 0x35;
	public static final byte   SCMD_RSACHIP = 0x37;
	public static final byte   SCMD_OTP = 0x34;
	public static final byte   SCMD_MSR = 0x36;
	public static final byte SCMD_THAI_IDCARD = 0x40;	
	
	/**
	 * Chip command code for this instance; it is zero until setChipCmd is called.
	 */
	private int sCmd;
	
	SwipeCmd(){
		// MakeConfigureData is a static native method, and calling it before a library that
		// provides it is loaded throws UnsatisfiedLinkError; in this class the loading happens
		// only here.
		System.loadLibrary("SwipeNative");
		System.loadLibrary("SwipeHandler");	
		sCmd = 0;
	}
	
	public int getChipCmd(){
		return sCmd;
	}
	
	public void setChipCmd(int chipCmd){
		sCmd =chipCmd;
	}
	
	public native static byte[] MakeConfigureData(byte[] datacom, byte[] debug, byte[] supportedTrans);
	
	/**
	 * Layout: transaction bytes, then for the reference-carrying types the raw bytes of strRefNo
	 * with no length prefix, then the amount and other-amount bytes; other types yield null.
	 */
	public static byte[] MakeReadParameter(int transType, String strAmount, String strOther, String strRefNo){		
		Log.e(TAG, "[" + transType + "][" + strAmount + "][" + strRefNo + "]");
		byte[] data = null;
		// Only the low four bits choose the layout, so 0x13 is treated as TRANS_TEST (3) and
		// includes the reference, while the full transType is still what gets encoded.
		int cmd = transType &0x0F;
		// The reference is converted before the switch, so a null strRefNo throws
		// NullPointerException even for sale types; getBytes uses the platform default charset.
		byte[] result = strRefNo.getBytes();
		byte[] byteTrans = Utils.toBytes(transType);
		// Multiplying by 1.0 only widens the value to double, so the cast drops the fraction:
		// "12.75" becomes 12. A non-numeric string throws NumberFormatException.
		byte[] byteTemp3 = Utils.toBytes((int)(Float.valueOf(strAmount).floatValue() * 1.0));
		byte[] byteTemp4 = Utils.toBytes((int)(Float.valueOf(strOther).floatValue() * 1.0));
		
		byte[] d = new byte[byteTemp3.length + byteTemp4.length];
		System.arraycopy(byteTemp3, 0, d, 0, byteTemp3.length);	
		System.arraycopy(byteTemp4, 0, d, byteTemp3.length, byteTemp4.length);		
		
		switch(cmd){
			case TRANS_SALE:
			case TRANS_TR2:
			case TRANS_LOYALTY:
				data = new byte[byteTrans.length + d.length];
				System.arraycopy(byteTrans, 0, data, 0, byteTrans.length);	
				System.arraycopy(d, 0, data, byteTrans.length, d.length);
				break;
			case TRANS_REFUND:
			case TRANS_VOID:
			case TRANS_BATCH:
			case TRANS_VOID_PREV:
			case TRANS_SETTLEMENT:
			case TRANS_REVERSAL:
			case TRANS_TEST:
				data = new byte[byteTrans.length + result.length + d.length];
				System.arraycopy(byteTrans, 0, data, 0, byteTrans.length);
				System.arraycopy(result, 0, data, byteTrans.length, result.length);
				System.arraycopy(d, 0, data, byteTrans.length + result.length, d.length);
				break;
			// TRANS_AUTO (0x04) and low nibbles 0x0B to 0x0F land here, and the method returns
			// null.
			default:
				break;
		}
		return data;		
		
	}


	/**
	 * Uses the same amount encoding as MakeReadParameter without a transaction header: amount
	 * bytes, then other-amount bytes, each truncated to an integer.
	 */
	public static byte[] MakeAmountParameter(String strAmount, String strOther){
		
		byte[] d1 = Utils.toBytes((int)(Float.valueOf(strAmount).floatValue() * 1.0));		
		byte[] d2 = Utils.toBytes((int)(Float.valueOf(strOther).floatValue() * 1.0));		
		byte[] data = new byte[d1.length + d2.length];
		System.arraycopy(d1, 0, data, 0, d1.length);	
		System.arraycopy(d2, 0, data, d1.length, d2.length);
		return data;
	}	
	
	/**
	 * Builds void-by-STAN data: transaction bytes, reference bytes, the STAN as an integer, then
	 * an encoded zero.
	 */
	public static byte[] MakeRead4Void(int transType, String strSTAN, String strRefNo){
		Log.e(TAG, "[" + transType + "][" + strSTAN + "][" + strRefNo + "]");
		byte[] data = null;
		// This builder keeps the whole low byte, so only a low byte of exactly 0x01 reaches the
		// void case; 0x11 returns null here, though MakeReadParameter treats 0x11 as a void.
		byte cmd = (byte)(transType &0xFF);
		byte[] result = strRefNo.getBytes();
		byte[] byteTrans = Utils.toBytes(transType);
		// strSTAN must parse as a decimal integer, or NumberFormatException is thrown before the
		// type is checked.
		byte[] d1 = Utils.toBytes(Integer.valueOf(strSTAN));		
		byte[] d2 = Utils.toBytes(Integer.valueOf(0));
		
		byte[] d = new byte[d1.length + d2.length];
		
		switch(cmd){
			case TRANS_VOID:				
				System.arraycopy(d1, 0, d, 0, d1.length);	
				System.arraycopy(d2, 0, d, d1.length, d2.length);
				data = new byte[byteTrans.length + result.length + d.length];
				System.arraycopy(byteTrans, 0, data, 0, byteTrans.length);
				System.arraycopy(result, 0, data, byteTrans.length, result.length);
				System.arraycopy(d, 0, data, byteTrans.length + result.length, d.length);
				break;
			default:
				break;
		}
		return data;
	}
	
	
	/**
	 * Uses the same front layout as MakeReadParameter for sale and void, plus two trailing bytes
	 * for month and year; dstPos tracks the next write position and ends on the first of those two
	 * bytes.
	 */
	public static byte[] MakeCmd4Banknet(int transType, String strAmount, String strOther, String strRefNo, int iMonth, int iYear){
		Log.e(TAG, "MakeCmd4Banknet[" + transType + "][" + strAmount + "][" + strOther + "][" + strRefNo + "][" + iMonth + "][" + iYear + "]");
		byte[] data = null;
		int dstPos = 0;
		// Only low nibbles 0 (sale) and 1 (void) are handled; anything else returns null before
		// the trailing bytes are written.
		int cmd = transType &0x0F;
		
		byte[] result = strRefNo.getBytes();
		byte[] byteTrans = Utils.toBytes(transType);
		byte[] byteTemp3 = Utils.toBytes((int)(Float.valueOf(strAmount).floatValue() * 1.0));
		byte[] byteTemp4 = Utils.toBytes((int)(Float.valueOf(strOther).floatValue() * 1.0));
		
		byte[] d = new byte[byteTemp3.length + byteTemp4.length];
		System.arraycopy(byteTemp3, 0, d, 0, byteTemp3.length);	
		System.arraycopy(byteTemp4, 0, d, byteTemp3.length, byteTemp4.length);		
		
		switch(cmd){
			case TRANS_SALE:
				data = new byte[byteTrans.length + d.length + 2];
				System.arraycopy(byteTrans, 0, data, 0, byteTrans.length);	
				dstPos = byteTrans.length;
				System.arraycopy(d, 0, data, dstPos, d.length);
				dstPos = dstPos + d.length;
				break;
			case TRANS_VOID:
				data = new byte[byteTrans.length + result.length + d.length + 2];
				System.arraycopy(byteTrans, 0, data, 0, byteTrans.length);
				dstPos = byteTrans.length;
				System.arraycopy(result, 0, data, dstPos, result.length);
				dstPos = dstPos + result.length;
				System.arraycopy(d, 0, data, dstPos, d.length);
				dstPos = dstPos + d.length;
				break;
			default:
				break;
		}
		// unsupported transaction type
		if (data == null) {
			return null;
		}
		// Each value is cut to its low 8 bits, so an iYear of 300 is stored as 44.
		data[dstPos] = (byte)iMonth;
		data[dstPos+1] = (byte)iYear;		
		
		return data;
		
	}
	
	/**
	 * Layout: a flag byte, a length byte, then the PIN bytes.
	 */
	public static byte[] MakePinParameter(int pinFlag, String pinCode){
		
		byte[] byteTrans = pinCode.getBytes();
		byte[] data = new byte[byteTrans.length+2];
		data[0] = (byte)pinFlag;
		// The length counts characters, which equals the byte count only for single-byte
		// characters such as digits, and it is cut to 8 bits.
		data[1] = (byte)pinCode.length();
		System.arraycopy(byteTrans, 0, data, 2, byteTrans.length);
		return data;
		
	}
	
	/**
	 * Uses the same flag, length and code layout as MakePinParameter, with the same
	 * character-count length byte.
	 */
	public static byte[] MakeOtpParameter(int otpFlag, String otpCode){
		
		byte[] byteTrans = otpCode.getBytes();
		byte[] data = new byte[byteTrans.length+2];
		data[0] = (byte)otpFlag;
		data[1] = (byte)otpCode.length();
		System.arraycopy(byteTrans, 0, data, 2, byteTrans.length);
		return data;
		
	}
	

	public static byte[] MakeThaiIdCardParameter(int readall, int ackReq){		
		// Fixed eight-byte buffer: the two encoded values go back to back from offset 0, any bytes
		// left over stay zero, and encodings longer than eight bytes in total make arraycopy
		// throw.
		byte[] data = new byte[0x08];
		byte[] byteTrans1 = Utils.toBytes(readall);
		byte[] byteTrans2 = Utils.toBytes(ackReq);
		System.arraycopy(byteTrans1, 0, data, 0, byteTrans1.length);
		System.arraycopy(byteTrans2, 0, data, byteTrans1.length, byteTrans2.length);
		return data;		
	}

}
