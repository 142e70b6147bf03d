/*
 * Reads one status reply from the port's shared input stream, with a time limit. readData starts a
 * ReadStatusThread that waits until bytes are available and stores the result of a single read.
 * Meanwhile the caller polls that thread every 100 ms until it ends or the timeout passes, then
 * interrupts it. If nothing was captured, a fixed request is queued through RequestQueue and -1 is
 * returned; otherwise the captured bytes are copied into the caller's buffer, truncated to fit.
 */
package com.dravalor.jpos.request;

import android.util.Log;

import com.dravalor.port.PortMediator;

import java.io.IOException;
import java.io.InputStream;

public class BlockingReadStatus {
	/**
	 * Milliseconds, counted from when the reader thread starts, so it includes the fixed 400 ms
	 * sleep.
	 */
	private int timeOut;

	private InputStream inputStream;

    private RequestQueue queue;
	
	public BlockingReadStatus() {
		this(4000);	// 기본 타임아웃 4000 ms
	}

	public BlockingReadStatus(int timeOut) {
		this.timeOut= timeOut;
		queue= RequestQueue.getInstance();
		inputStream = PortMediator.getInstance().getIs();
	}

   // 타입아웃내에 응답이 없을 경우 -1을 리턴한다.
	public int readData(byte[] readBuf) throws InterruptedException{
		int len = 0;
		ReadStatusThread rsthread = new ReadStatusThread();
		Thread thread = new Thread(rsthread);
		thread.start();
		long startTime= System.currentTimeMillis();

		// Always slept, so even an immediate reply costs at least 400 ms.
		Thread.sleep(400);

		while(thread.isAlive()){
			if(System.currentTimeMillis() - startTime > timeOut){
				break;
			}
			Thread.sleep(100); // 응답이 아직 도착하지 않음
		}
		thread.interrupt();	// 타임아웃: 응답을 기다리던 스레드를 끝낸다

		// Only the single read in run adds to the size, so zero means nothing arrived or the read
		// failed.
		len= rsthread.getSize();
		if(len == 0){	// 타입 아웃
             // Queues a fixed three-byte request and pauses 100 ms before reporting -1.
             queue.addRequest(new byte[]{0x10, 0x04, 0x01});
			Thread.sleep(100);
			len= -1;
		} else {
			byte[] tmpbuf = rsthread.getBuffer();

			if(tmpbuf.length > readBuf.length){
				System.arraycopy(tmpbuf, 0, readBuf, 0, readBuf.length);
				len= readBuf.length;
			} else {
				System.arraycopy(tmpbuf, 0, readBuf, 0, tmpbuf.length);
				len= tmpbuf.length;
			}
		}

		return len;
	}

	/**
	 * Shares its captured bytes and count with readData through synchronized accessors, because
	 * they are written on another thread.
	 */
	class ReadStatusThread implements Runnable{
		private static final String TAG = "WiFiPortConnection RThread";
        private byte readData[];
        int totalrin = 0;

		@Override
		public void run() {
			// One reply is capped at 259 bytes.
			byte buf[] = new byte[259];
			int rin= 0;
			try {
				Thread.sleep(100);
				while(inputStream.available() == 0) Thread.sleep(100);	// 응답이 올 때까지 (타임아웃에 중단된다)
            	rin= inputStream.read(buf, 0, buf.length);

            	// End of stream (-1) stores nothing, so the caller sees size 0 and treats it as a
            	// timeout.
            	if(rin > 0){
        			setBuffer(buf, 0, rin);
                    totalrin += rin;
        		}

			} catch (IOException e) {
				// Errors are only logged; the size stays 0.
				Log.e(TAG, "run() : " + e.getMessage());
			} catch (InterruptedException e) {
				Log.e(TAG, "run() : " + e.getMessage());
			}
		}

	    public synchronized byte[] getBuffer() {
	        return readData;
	    }
	    
	    public synchronized int getSize() {
	    	return totalrin;
	    }

	    public synchronized void setBuffer(byte[] values, int offset, int size) {
	    	readData= new byte[size-offset];
	    	System.arraycopy(values, offset, readData, 0, size);
	    }

	}

}
