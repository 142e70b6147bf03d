/*
 * Connects over Bluetooth RFCOMM to a bonded device whose name or address contains a fixed marker,
 * reads its byte stream on a background thread and turns framed packets into events for a
 * registered NfcListener. connectBt starts ConnectThread, which on success starts ConnectedThread;
 * that thread copies each read into a pool of rows and posts it to the Handler built by setup, so
 * setup must run before connectBt. The handler appends bytes to bt_buf, finds SOH (0x01) … EOT
 * (0x04) frames and undoes DLE escaping. It then either parses a type-5 card frame or extracts the
 * payload, decrypting it when the frame is flagged. The static bt_connected field is written by
 * all these threads and tracks the link state.
 */
package com.gardelix.nfclibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Set;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class Nfclib {

	/**
	 * Event codes sent as the second argument of NfcListener.processEvent; the first argument is
	 * 0, a String or a byte array depending on the code.
	 */
	public static final int EVT_CONNECT_OK       = 1000;
	public static final int EVT_BT_DISCONNECTED  = 1001;
	public static final int EVT_CARD_READ        = 1002;
	public static final int EVT_CARD_ENC_READ    = 1003;
	public static final int EVT_BT_DISABLE       = 1004;
	public static final int EVT_DEV_NOT_FOUND    = 1005;
	public static final int EVT_BT_CONNECT_ERR   = 1006;
	public static final int EVT_RFCOMM_ERR       = 1007;
	public static final int EVT_BAD_DATA         = 1008;
	public static final int EVT_NOT_CONNECTED    = 1009;
	public static final int EVT_RETURN_RAW_DATA  = 1010;
	public static final int EVT_HEXA_STRING      = 1100;

	final static private String TAG = "[G7 LIB]";
	
	private static String verNumber = "1.35";

	BluetoothAdapter mBluetoothAdapter;
	
	/**
	 * Message.what codes for mHandler; only MESSAGE_READ is posted by the threads here.
	 */
	static final int MESSAGE_READ            =  0;
	static final int MESSAGE_NC              =  1;
	static final int MESSAGE_CLOSE_WIND  =  2;
	static final int MESSAGE_READ_ERROR  =  3;

	
	/**
	 * Service UUID passed to the RFCOMM socket factory in ConnectThread.
	 */
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	
	Handler mHandler;
	
	/**
	 * Text of the last decoded payload, set by dle_process and sent with EVT_CARD_READ.
	 */
	String g_msg;
	/**
	 * Static, so it is shared by every instance; connectBt overwrites it with the matched device's
	 * "name\naddress".
	 */
	public static String client_name ="";
	private ConnectThread mConnectThread = null;
	public ConnectedThread	mConnectedThread= null;
	/**
	 * Received bytes waiting to form a complete frame; bt_cnt counts the valid bytes at its start.
	 */
	public byte[] bt_buf;
	/**
	 * Pool of rows so each posted read has its own array while the reader reuses its buffer;
	 * tmpcnt picks the next row.
	 */
	byte[][] bytetmp;
	
	byte[] packet;
		
	int tmpcnt;	
	static int  bt_connected = 0; // bt_connected : 0 disconnected / 1 connected / 2 connecting		
	int bt_cnt = 0;	
	

	private NfcListener listener = null;

	
	public String GetLibraryVersion()
	{
		return verNumber;
	}
	

	/**
	 * Un-escapes the frame in bt_buf that starts with SOH at offset and spans length bytes, then
	 * stores its payload in g_msg; returns 0 on success, or 1 after sending EVT_BAD_DATA.
	 */
	public int dle_process( int offset, int length)
	{
		  byte [] tmp_packet ;
		  int i, j, len;

		  j = 0;
		  // Dropping SOH and EOT leaves length - 2 bytes; escapes only shrink the data, so
		  // tmp_packet is large enough. Example: 01 41 10 22 42 04 gives len 4 and output 41 02
		  // 42.
		  len = length - 2;

		  tmp_packet = new byte[ len ];

		  /* DLE -> Real Data */
		  for( i = offset+1 ; i < offset + len +1 ; i++ )
		  {
		    if( bt_buf[i] == 0x10 ) /* DLE */
		    {
		    	// DLE (0x10) means the next byte holds the real value plus 0x20, so 10 22 becomes
		    	// 02.
		    	tmp_packet[j++] = (byte) ( bt_buf[++i] - 0x20 );
		    }
		    else
		    {
		    	tmp_packet[j++] = bt_buf[i];
		    }
		  }

		  packet = new byte[ j ];
		  for( i = 0; i < j; i ++ )
		  {
			  packet[i] = tmp_packet[i];
		  }

		  // packet[2] == 1 marks encrypted data, packet[6] holds the pad length, data starts at packet[7]

		  byte[] msg;

		  // The payload is the j - 10 bytes starting at packet[7], so the first seven and last
		  // three un-escaped bytes are not part of it.
		  if( j < 10 )
		  {
			  if (listener != null)
				  listener.processEvent(0, EVT_BAD_DATA);
			  return 1;
		  }
	
		  j = j - 10; // get size	

			// Encrypted frames get 16 extra bytes, filled from the fixed table ms before
			// decryption.
			if( packet[2] == 1 ){
				 msg = new byte[j + 16];
			} else {
				 msg= new byte[j];
			}
		  
		  for( i = 0; i < j; i ++ )
		  {
			msg[i] = packet[i+7];
		  }
		
		  	byte[] ms = new byte[] {
					(byte) 0xB4, (byte) 0xA0, 0x5A, 0x7D, 
					0x1E, (byte) 0x8E, 0x08, 0x3D,
					0x08, 0x4D, 0x02, (byte) 0xBD, 
					0x1E, (byte) 0xCD, (byte) 0xA6,  (byte) 0xD5
			};
		  
		  
			// padding
			if (packet[2] == 1) {
				for (i = j; i < (j + 16); i++) {
					msg[i] = ms[i - j];
				}
			}
		  
		  
		  if( packet[2] == 1 )
		  {

			  byte[] decrypted = null;
			  byte keyvalue[] = new byte[32]; // placeholder: fill in the reader's 32-byte AES key
			  
				Cipher cipher = null;
				try {
					// Any exception from lookup, init or doFinal is only printed; a failed doFinal
					// leaves decrypted null, which is reported below as bad data.
					cipher = Cipher.getInstance("AES");
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (NoSuchPaddingException e) {
					e.printStackTrace();
				}

				SecretKeySpec skeySpec = new SecretKeySpec(keyvalue, "AES");

				try {
					cipher.init(Cipher.DECRYPT_MODE, skeySpec);
				} catch (InvalidKeyException e) {
					e.printStackTrace();
				}

				try {
					decrypted = cipher.doFinal(msg);
				} catch (IllegalBlockSizeException e) {
					e.printStackTrace();
				} catch (BadPaddingException e) {
					e.printStackTrace();
				}
			
			//decrypt fail
			if(decrypted == null)
			{
				if (listener != null)
					listener.processEvent(0, EVT_BAD_DATA);
				return 1;
				 
			}
		
			// packet[6] is a signed byte giving how many trailing plaintext bytes to drop; e.g. 32
			// decrypted bytes with padlen 5 leave 27 bytes.
			int padlen = packet[6];
			if( padlen < 0 || padlen > decrypted.length )
			{
				if (listener != null)
					listener.processEvent(0, EVT_BAD_DATA);
				return 1;
			}
			if(decrypted != null)            	
			{			   			
				byte[] real_data = new byte[decrypted.length - padlen];
				  
				for( i = 0; i < decrypted.length - padlen; i ++ )
				{
					real_data[i] = decrypted[i];
				}                  

				Log.i(TAG,"[DATA LENGTH] : " + (decrypted.length - padlen) + "\n[BUFFER length] : " + (decrypted.length - padlen));       

				// The plaintext is sent as raw bytes and also kept as text for the EVT_CARD_READ
				// that the handler sends afterwards.
				if (listener != null)
					listener.processEvent(real_data, EVT_RETURN_RAW_DATA);      

				g_msg = new String(real_data);
			}			    			

		  }		
		  else
		  {
			// Plain payloads are converted to text with the platform default charset, and no
			// raw-data event is sent for them.
			g_msg = new String(msg);           	  
		  }
		
		return 0;
	}		
	
	
	/**
	 * Un-escapes buf in place up to the first EOT: each DLE byte is replaced by the next byte
	 * minus 0x20, and the rest of the array shifts left by one. Neither the array length nor size
	 * changes.
	 */
	private void dle_processing( byte[] buf, int size)
	{
	        int i;
	        
	        for (i = 0; i < size-1; i++) {
	                if (buf[i] == 0x04) {
	                	break;
	                } else if (buf[i] == 0x10) {
	                        buf[i] = (byte) (buf[i+1] - 0x20);
	                        System.arraycopy(buf, i+2, buf, i+1, (buf.length-(i+2)));
	
	                }
	        } 
	}
	
	/**
	 * Results of the last successful ananlyze_data_type5 call; "" and a one-byte array until then.
	 */
	public String GetType5_CardNum( ) 
	{
		  return sMSRNumber;
	}
	
	public byte[] GetType5_TrackII( ) 
	{
		  return bMSRTrackII;
	}	
	
	private String sMSRNumber = "";
	private byte[] bMSRTrackII = new byte[1];
	
	/**
	 * Parses a type-5 frame: SOH 1 at [0], a big-endian frame length at [1..2], tag 5 at [3], STX
	 * 2 at [4], ETX 3 at [2+len] and EOT 4 at [5+len]. The length nEncLen at [5..6] gives nEncLen
	 * - 2 track bytes from index 9. The length at [7+nEncLen..8+nEncLen] gives the card bytes from
	 * 11+nEncLen. A failed check logs and keeps the old results.
	 */
	private void ananlyze_data_type5( byte[] bData, int nDataLen )
	{

	  if( nDataLen < 7 || nDataLen > bData.length )
	  {
		  Log.i(TAG, "GIVE UP@@@@");
		  return;
	  }

	  int nSOH       = (int) bData[0];
	  // Masking with 0xFF keeps both bytes unsigned; e.g. 0x01 0x2C gives 300.
	  int nFrmlenth  = ((bData[1] & 0xFF) * 256) + (bData[2] & 0xFF);
	  int nTag       = (int) bData[3];
	  int nSTX       = (int) bData[4];

	  if( nFrmlenth < 0 || 5 + nFrmlenth >= nDataLen )
	  {
		  Log.i(TAG, "GIVE UP@@@@");
		  return;
	  }
	  int nETX       = (int) bData[ 2 + nFrmlenth ];
	  int nEOT       = (int) bData[ 5 + nFrmlenth ];


	  if( nSOH != 1 || nTag != 5 || nSTX != 2 || nETX != 3 || nEOT != 4 )
	  {
		  Log.i(TAG, "GIVE UP@@@@");
		  return;
	  }

	  //////////////////////////////////////////////////////////////////////////////////////
	  // Card Data
	  //////////////////////////////////////////////////////////////////////////////////////
	  int nEncLen = ((bData[5] & 0xFF) * 256) + (bData[6] & 0xFF);

	  if( nEncLen < 2 || 9 + nEncLen > nDataLen )
	  {
		  Log.i(TAG, "GIVE UP@@@@");
		  return;
	  }

	  int nCardLen = ((bData[7+nEncLen] & 0xFF) * 256) + (bData[8+nEncLen] & 0xFF);

	  if( nCardLen < 2 || 9 + nEncLen + nCardLen > nDataLen )
	  {
		  Log.i(TAG, "GIVE UP@@@@");
		  return;
	  }
			  
	  
	  bMSRTrackII =  new byte[nEncLen-2];
	  byte[] bCard =  new byte[nCardLen-2];
	  // Example: nEncLen 10 copies 8 track bytes from index 9 and reads the card length at indexes
	  // 17 and 18.
	  System.arraycopy(bData, 9, bMSRTrackII, 0, nEncLen-2);
	  System.arraycopy(bData, 11+nEncLen, bCard, 0, nCardLen-2);
	  
	  sMSRNumber = new String(bCard);						
      
		// Listeners read the parsed values through GetType5_CardNum and GetType5_TrackII after
		// this event.
		if (listener != null)
			listener.processEvent(g_msg, EVT_CARD_ENC_READ);
	  
	}   

	
	/**
	 * Allocates the receive buffers and creates the handler that parses incoming packets.
	 */
	public void setup() {
	
		bt_buf  = new byte[80000];
		// expect max 500k bytes under 5000 bytes packet 		
		bytetmp = new byte[100][5000];
		
		
		// A Handler built with no arguments uses the Looper of the calling thread, so setup must
		// run on a Looper thread; every handleMessage then runs there, one at a time, which
		// serialises access to bt_buf.
		mHandler = new Handler() {
	
			@Override
			public void handleMessage(Message msg) {
	
				switch (msg.what) {
				case MESSAGE_READ:					
					int len = msg.arg1;
					byte[] readBuf = (byte[]) msg.obj;									
					
					// Example: 79990 kept bytes plus a 20-byte read exceed 80000, so the kept
					// bytes are dropped and the read is stored from index 0.
					if( bt_cnt + len > bt_buf.length ) // no packet ended in the bytes kept: drop them
						bt_cnt = 0;
					for( int i = 0; i < len; i ++ )						
						bt_buf[bt_cnt+i] = readBuf[i];		    	   
	
					bt_cnt = bt_cnt + len;										
					int packet_detected = 0;
					
					// Up to three passes per message, each looking for an SOH followed later by an
					// EOT, so one read can release several frames.
					for( int packet_count_tmp=0;packet_count_tmp < 3 && bt_cnt > 4;packet_count_tmp++ )
					{	
						for( int count = 0; count < bt_cnt; count ++ )
						{					
							if( bt_buf[count] == 0x01 ) // SOH
							{
								int packet_len = 0;
						    	for( int count2 = count + 1; count2 < bt_cnt; count2 ++ )
								{
									if( bt_buf[count2] == 0x04 ) // EOT
									{
										packet_len = count2 - count + 1;										
										packet_detected = 1;
										break;
									}
								}
							
								if( packet_detected == 1 ) 
								{									
									// The raw read, not bt_buf, is un-escaped and checked for a
									// type-5 header; such a read is copied to the start of bt_buf,
									// parsed whole, and the buffer is emptied.
									dle_processing( readBuf, len );
									if( readBuf[0] == 0x01 && readBuf[3] == 0x05 ) // type 5 card data
									{
										System.arraycopy( readBuf, 0, bt_buf, 0, len );
										ananlyze_data_type5( bt_buf, len );
										packet_detected = 0;
										bt_cnt = 0; // the packet is handled: drop it
										continue;
									}	
			
									
									packet_detected = 0;
									int problemP = 0;
								
									
									// Removing the bytes before SOH moves the frame to index 0, so
									// the second shift removes exactly packet_len bytes. Example:
									// bt_cnt 12 with SOH at 2 and packet_len 6 leaves 10 bytes,
									// then 4.
									int nRet = dle_process( count, packet_len);
									if(nRet == 1)
										problemP = 1;								
									
									// drop the bytes before SOH
									if( count != 0 )
									{
										for( int count3 = count; count3 < bt_cnt; count3 ++ )
										{
											bt_buf[count3 - count] = bt_buf[count3];
										}
										bt_cnt = bt_cnt - count;
									}
									
									if(problemP == 0) 
									{
										if (listener != null)
										{											
											// Success sends the payload text first, then the raw
											// read bytes with EVT_HEXA_STRING.
											listener.processEvent(g_msg, EVT_CARD_READ);
										    listener.processEvent(readBuf, EVT_HEXA_STRING);
										}
									}
									
									// drop the processed packet
									for( int count3 = packet_len; count3 < bt_cnt; count3 ++ )
									{
										bt_buf[count3 - packet_len] = bt_buf[count3];
									}
									bt_cnt = bt_cnt - packet_len;
										
								}							
				
							}
						}
					}
					
					break;
	
				case 5:
					Log.i("[G7 DEMO]", "TEST SQUALL");
					break;
	
				default:
					break;
				}
			}
		};
	}

	/**
	 * Cancels the connect thread, which also closes any connected socket and resets bt_connected;
	 * does nothing if connectBt never started a thread.
	 */
	public void close() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread.interrupt();
			mConnectThread = null;
		}
	}
	
	public void setListener(NfcListener nfcListener) {
		this.listener = nfcListener;
	}
	

	public  void setConnectDeviceName(String device_name)
	{
		client_name  = device_name;	
	}	
	
	public int  get_connected_status()
	{			
		return bt_connected;
	}	
	
	/**
	 * Returns 0 with EVT_BT_DISABLE when there is no adapter or it is off. Otherwise it returns 1,
	 * with EVT_DEV_NOT_FOUND if nothing matched. The connect result arrives later as
	 * EVT_CONNECT_OK or EVT_BT_CONNECT_ERR.
	 */
	public int connectBt() {
		// Return Code: 0(no adapter or Bluetooth disabled), 1(paired devices searched)
		int result = 0;
		int i_devicefound = 0;
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (mBluetoothAdapter == null) {
			if (listener != null)
				listener.processEvent(0, EVT_BT_DISABLE);
		} else if (!mBluetoothAdapter.isEnabled()) {

			if (listener != null)
				listener.processEvent(0, EVT_BT_DISABLE);

		} else {
			//should detect name

			String uid2 = "UIDS";
			
			Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
					.getBondedDevices();
			if (pairedDevices.size() > 0) {
	
				for (BluetoothDevice device : pairedDevices) {
					// The marker is matched against "name\naddress", so it can match either part;
					// the first match in set iteration order wins.
					String msg = device.getName() + "\n" + device.getAddress();

					if (client_name == "")
						client_name = "nodevice";

					if (msg.contains(uid2)) {
						client_name = msg;
						mConnectThread = new ConnectThread(device);
						mConnectThread.start();
						i_devicefound = 1;
						// Connecting state; ConnectedThread later sets 1, and a failed connect or
						// cancel sets 0.
						bt_connected = 2;
						break;
					}

				}
			}

			if (i_devicefound == 0)
				if (listener != null)
					listener.processEvent(0, EVT_DEV_NOT_FOUND);

			result = 1;

		}
		return result;
	}
	
	
	
	private class ConnectThread extends Thread {
		private BluetoothSocket mmSocket = null;

	
	
		public ConnectThread(BluetoothDevice device) {

		
			BluetoothSocket tmp = null;

			try {

				// Below API 14 the secure RFCOMM socket is used, and from API 14 up the insecure
				// one, which needs no authenticated link key; on IOException mmSocket stays null.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					tmp = device.createRfcommSocketToServiceRecord(MY_UUID);
				} else {
					tmp = device.createInsecureRfcommSocketToServiceRecord(MY_UUID);
				}
			} catch (IOException e) {
				if (listener != null)
					listener.processEvent(0, EVT_RFCOMM_ERR);
			}
			mmSocket = tmp;
		}
		
		
		@Override
		public void run() {
			// Cancel discovery because it will slow down the connection
			mBluetoothAdapter.cancelDiscovery();

			try {
				mmSocket.connect();
			} catch (IOException connectException) {
				// Unable to connect; close the socket and get out
				bt_connected = 0;
				if (listener != null)
					listener.processEvent(0, EVT_BT_CONNECT_ERR);
				try {
					mmSocket.close();
				} catch (IOException closeException) {
				}
				return;
			}

			// Do work to manage the connection (in a separate thread)
			if (listener != null) {
				listener.processEvent(0, EVT_CONNECT_OK);		
			}

			// The connected socket moves to ConnectedThread for reading; this thread then ends,
			// but its cancel still closes both sockets.
			mConnectedThread = new ConnectedThread(mmSocket);
			mConnectedThread.start();

		}

		public void cancel() {
			try {
				if (mConnectedThread != null) {
					mConnectedThread.cancel();
					mConnectedThread = null;
				}

				mmSocket.close();
				mmSocket = null;
				bt_connected = 0;
			} catch (IOException e) {
			}
		}

		
	}

	private class ConnectedThread extends Thread {
		private BluetoothSocket mmSocket = null;
		private final InputStream mmInStream;

		public ConnectedThread(BluetoothSocket socket) {
			mmSocket = socket;
			InputStream tmpIn = null;

			try {
				tmpIn = socket.getInputStream();
			} catch (IOException e) {
			}

			mmInStream = tmpIn;

		}

		/**
		 * Closing the socket makes the blocked read in run throw IOException, which ends the loop.
		 */
		public void cancel() {
			try {
				if (mmSocket != null) {
					mmSocket.close();
					mmSocket = null;
				}
			} catch (IOException e) {
			}
		}
		
		@Override
		public void run() {

			// A read returns at most 1024 bytes, so it always fits a 5000-byte bytetmp row.
			byte[] buffer = new byte[1024];
			int bytes;
			bt_connected = 1;
			
			
			while (true) {
				try {
					// read stream data
				    bytes = mmInStream.read(buffer);		    
					// A zero-byte read marks the link down and sends EVT_BT_DISCONNECTED; without
					// a listener the loop just reads again.
					if(bytes == 0)
					{
						bt_connected = 0;
						if (listener == null)
							continue;
						listener.processEvent(0, EVT_BT_DISCONNECTED);
					}	
					
	                for( int i =0 ;i < bytes ; i ++ )                
	                	bytetmp[tmpcnt][i] = buffer[i];
	                
				    // The row is passed by reference with the byte count in arg1, so it must not
				    // be rewritten before the handler copies it; cycling through 50 rows gives the
				    // handler that much slack.
				    mHandler.obtainMessage(MESSAGE_READ,
							bytes, -1, bytetmp[tmpcnt]).sendToTarget();				
					
					tmpcnt ++;
					tmpcnt %= 50;
				 	
				} catch (IOException e) {
					// Any IOException, including one caused by cancel, ends the thread with state
					// 0 and sends no event.
					bt_connected = 0;

					break;

				}
			}
		}

	}

}
