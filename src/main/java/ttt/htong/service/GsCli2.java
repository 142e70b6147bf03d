/*
 * Keeps one TCP connection to a server and turns the bytes it receives into requests for a
 * ServiceHandler. connect asks the server info for the port, opens a blocking SocketChannel,
 * switches it to non-blocking and registers it for reads, then starts a thread that loops over
 * checkIo and checkServerConnect until mStop becomes 1. Reads go through cliBuff, and each
 * complete string is parsed by handleRequest and passed to the handler. Writes run on their own
 * short-lived threads with a 4-byte length prefix and optional AES. Lost connections, read errors
 * and unanswered alive probes call reConnect, which closes and retries from a separate thread.
 */
package ttt.htong.service;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import nn.cli.GsSrvInfo;
import nn.cli.clientConfig;
import nn.srv.nnAlive;
import nn.srv.nnType;
import nn.srv.nrAlive;
import nn.srv.nrData;
import nn.util.cliBuff;
import nn.util.logUtil;
import nn.util.xmlParser;
import nn.web.srvInfGs;

import ttt.htong.gs.Global;

public class GsCli2 {
	/**
	 * Size of the direct buffer allocated for every read, so one read takes at most this many
	 * bytes; anything longer arrives over several reads and is passed to mBuff each time.
	 */
	public static int READBUF_SIZE = 1024 ;
	/**
	 * AES key for getEnc, made from this string's bytes in the platform default charset; AES
	 * accepts only 16, 24 or 32 key bytes.
	 */
	public static String EncKey2 = "YOUR_AES_KEY_16B";
	
	private SocketChannel mSc ;
	private Selector mSelector ;
	private cliBuff mBuff ;
	/**
	 * 0 lets the network thread loop and lets reConnect proceed; 1, set by close and doStop, ends
	 * the loop after the current select wait and makes a new reConnect do nothing.
	 */
	private AtomicInteger mStop = new AtomicInteger();
	/**
	 * Events reported by connect on success and failure; reConnect switches them to the
	 * RECONNECTED pair and nothing switches them back, so later plain connect calls also report
	 * the reconnect events.
	 */
	private GsCliEvent mCurSucEvent = GsCliEvent.CONNECTED;
	private GsCliEvent mCurFailEvent = GsCliEvent.CONNFAILED;
	private GsSrvInfo mSrvInfo = null;
	private Object mShutdown = new Object();
	private Thread mRun = null;
	private ServiceHandler mSH = null;
	private clientConfig mCliCfg = null;
	/**
	 * Path handed to GsSrvInfo.getPort; it stays null when no Context was given or the files dir
	 * lookup threw.
	 */
	private String mSeqPath = null;
	
	private Random mRandom = new Random();
	/**
	 * Alive-probe state: mLastCheck is the value last sent (0 before any probe), mRecvCheck is the
	 * value last received or mLastCheck + 1 after a reset, and mCheckElapsed counts whole seconds
	 * since the last probe or reset.
	 */
	private long mLastCheck = 0;
	private long mRecvCheck = 0;
	private long mLastCheckTime = 0;
	private long mCheckElapsed = 0;
	
	/**
	 * Network thread body; an exception in one pass is logged and the loop carries on, so only
	 * mStop ends it. The probe state is reset first so the timer counts from this thread's start.
	 */
	private Runnable mThreadMain = new Runnable() {
		public void run() {
			try {
				mShutdown = new Object();
				initServerCheck();
				
				while (mStop.get() == 0) {
					try {
						Log.d("GsCli2", "Check network io in network thread.");
						checkIo();
						checkServerConnect();
					}
					catch (Exception e) {
						Log.e("GsCli.ThreaMain.run", "", e);
						logUtil.w(e);
					}
				}
				
				Log.d("BrCli.run", "BrCli shutdown.");
				// mShutdown is replaced at every thread start, so anything waiting on it must take
				// the object after the thread has begun.
				synchronized (mShutdown) {
					mShutdown.notifyAll();
				}
			}
			catch (Exception e) {
                logUtil.w(e);
				Log.e("GsCli2", "", e);
			}
		}
	};
	
	public GsCli2(Context ctx) {
		// Uses default client settings; the other constructor takes them from the caller.
		mCliCfg = new clientConfig();
		mCurSucEvent = GsCliEvent.CONNECTED;
		mCurFailEvent = GsCliEvent.CONNFAILED;
		checkSeqPath(ctx);
	}
	
	public GsCli2(clientConfig cliCfg, Context ctx) {
		mCliCfg = cliCfg;
		mCurSucEvent = GsCliEvent.CONNECTED;
		mCurFailEvent = GsCliEvent.CONNFAILED;
		checkSeqPath(ctx);
	}

	/**
	 * Must be called before connect or any received data, since sendEvent and handleRequest call
	 * the handler without a null check.
	 */
	public void setSH(ServiceHandler SH) {
		mSH = SH;
	}

	private void checkSeqPath(Context ctx) {
		if (ctx != null) {
			try {
				mSeqPath = ctx.getFilesDir().getAbsolutePath()+"/"+"socketseq";
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Sets the stop flag, waits for the network thread, then closes socket, channel and selector
	 * and clears mBuff, mSc and mSelector. It waits on mRun, so calling it from the network thread
	 * would wait out ThreadMaxWait and interrupt itself; read avoids this because reConnect runs
	 * close on its own thread.
	 */
	public synchronized void close() {
		try {
			mStop.set(1);
			Log.d("GsCli2", "Network stop obj set 1.(1)");
			if (mRun != null) {
				if (mRun.isAlive()) {
					// Wait for the network thread to end, interrupting it after the max wait
					long waitThreadCloseStart = System.nanoTime();
					while (true) {
						if (mRun.getState() == Thread.State.TERMINATED) {
							break;
						}
						Thread.sleep(mCliCfg.ThreadWait);
						// Elapsed nanoseconds divided by 1e9 give whole seconds, compared with
						// ThreadMaxWait; with ThreadMaxWait 3, 3.9 s counts as 3, so the interrupt
						// comes only once 4 s have passed.
						if ((System.nanoTime() - waitThreadCloseStart) / 1000000000 > mCliCfg.ThreadMaxWait) {
							mRun.interrupt();
							Log.d("GsCli2", "Network wait max exceed. interrupted.");
							break;
						}
					}

				}
			}

			mBuff = null;
			if (mSc != null) {
				// Socket and channel are closed in separate try blocks, so a failure on one still
				// lets the other and the selector close.
				try {
					if (mSc.socket() != null) {
						mSc.socket().close();
					}
				} catch (Exception e) {
					Log.e("GsCli.close", "", e);
					logUtil.w(e);
				}
				try {
					mSc.close();
				} catch (Exception e) {
					Log.e("GsCli.close", "", e);
					logUtil.w(e);
				}
			}

			if (mSelector != null) {
				try {
					mSelector.close();
				} catch (Exception e) {
					Log.e("GsCli.close", "", e);
					logUtil.w(e);
				}
			}

			mSc = null;
			mSelector = null;
		} catch (Exception e) {
			Log.e("GsCli.close", "", e);
			logUtil.w(e);
		}
	}

	private void sendEvent(GsCliEvent Event) {
		Log.i("GsCli.sendEvent", "Connection event");
		mSH.handleCliEvent(Event);
	}

	/**
	 * A freshly opened channel is blocking, so connect waits for the handshake and returns true on
	 * success; only then is it made non-blocking for the selector. On any exception the partly
	 * opened channel and selector are closed and nulled, so isConnected reports false, and false
	 * is returned.
	 */
	public synchronized boolean initNetwork() {
		try {
			mBuff = new cliBuff();
			mSelector = Selector.open();
			mSc = SocketChannel.open();
			int port = mSrvInfo.getPort(mSeqPath);
			if (mSc.connect(new InetSocketAddress(mSrvInfo.mAddr, port))) {
				mSc.configureBlocking(false);
				mSc.socket().setSoTimeout(0);
				mSc.register(mSelector, SelectionKey.OP_READ);
				Log.i("GsCli.initNetwork", "Server connection succeed");
				return true;
			}
		} catch (Exception e) {
			Log.e("GsCli.initNetowrk", "", e);
			logUtil.w(e);
			if (mSc != null) {
				if (mSc.socket() != null) {
					try {
						mSc.socket().close();
					} catch (Exception closeE) {
						Log.e("GsCli", "connect", closeE);
						logUtil.w(closeE);
					}
				}

				try {
					mSc.close();
				} catch (Exception channelE) {
					Log.e("GsCli", "connect", channelE);
					logUtil.w(channelE);
				}

				mSc = null;
			}

			if (mSelector != null) {
				try {
					mSelector.close();
				} catch (Exception selectorE) {
					Log.e("GsCli", "Close selector", selectorE);
					logUtil.w(selectorE);
				}

				mSelector = null;
			}
		}

		return false;
	}

	/**
	 * Closes any previous connection, then clears the stop flag so the new thread's loop runs. A
	 * new thread starts unless the old one is still RUNNABLE, which happens only when close gave
	 * up waiting; that old loop then keeps going because mStop is 0 again.
	 */
	public boolean connect(GsSrvInfo gsSrv) {
		boolean connected = false;
		try {
			Log.d("GsCli2", "connect called.") ;
			mSrvInfo = gsSrv;
			this.close();
			mStop.set(0);
			Log.d("GsCli2", "Network stop obj set 0.(2)");
			if (initNetwork()) {
				sendEvent(mCurSucEvent);
				if (mRun == null || mRun.getState() != Thread.State.RUNNABLE) {
					mRun = new Thread(mThreadMain);
					mRun.start();
				}
				
				connected = true;
			} else {
				sendEvent(mCurFailEvent);
			}
		} catch (Exception e) {
			Log.e("GsCli2", "", e);
			logUtil.w(e);
		}

		return connected;
	}

	/**
	 * Clears the stop flag and marks the user as logged in, the two conditions reConnect checks
	 * before retrying.
	 */
	public void setAutoMode() {
		mStop.set(0);
		Log.d("GsCli2", "Network stop obj set 0.(3)");
		Global.Login.IsLogin = true;
	}

	/**
	 * Does nothing on a forced logout. Otherwise a background thread, if the client is not stopped
	 * and the user is logged in, repeats close, a wait of ReconnectInterval seconds and connect
	 * until connect succeeds or a forced logout appears. With interval 5, a server back after 12 s
	 * is reached on the third try, at about 15 s.
	 */
	public void reConnect() {
		Log.d("GsCli2", "reConnect called.") ;
		if (Global.Login.ForceLogout == false) {
			new Thread(new Runnable() {
				public void run() {
					if (mStop.get() != 1 && Global.Login.IsLogin) {
						mCurSucEvent = GsCliEvent.RECONNECTED;
						mCurFailEvent = GsCliEvent.RECONNFAILED;
						while (true) {
							Log.d("GsCli2", "Try close.") ;
							close();
							if (Global.Login.ForceLogout) {
								break;
							}

							try {
								Thread.sleep(mCliCfg.ReconnectInterval * 1000L);
							} catch (Exception e) {
								Log.e("GsCli.reConnect", "", e);
								logUtil.w(e);
							}

							if (connect(mSrvInfo)) {
								Log.d("GsCli2.reConnect", "BrCli reconnected.");
								break;
							}
						}
					} else {
						Log.d("BrCli.reConnect", "BrCli is in stop state.");
					}
				}
			}).start();
		}
	}

	/**
	 * Reports only that the channel exists and is open, not that the peer still answers; the alive
	 * probe covers that.
	 */
	public boolean isConnected() {
		boolean connected = false;
		try {
			if (mSc != null && mSc.isOpen()) {
				connected = true;
			}
		} catch (Exception e) {
			Log.e("GsCli", "isConnected", e);
		}

		return connected;
	}

	private void closeChannel(SocketChannel cc) {
		if (cc != null) {
			try {
				if (cc.socket() != null) {
					cc.socket().close();
				}

				cc.close();
			} catch (Exception e) {
				Log.e("cliChannel.closeChannel", e.toString());
			}
		}
	}

	/**
	 * Any message other than ALIVE counts as a sign of life and resets the probe state, so probes
	 * go out only after ServerAliveInterval seconds without other traffic. An ALIVE reply stores
	 * its value for checkServerConnect, and every parsed message, whatever its type, goes to the
	 * handler.
	 */
	private void handleRequest(String d) throws Exception {
		nrData res = nrData.desr(d);
		if (res != null) {
			if (res.dataType != nnType.ALIVE) {
				initServerCheck();
			}

			switch (res.dataType) {
			case nnType.LOGIN:
			case nnType.CON:
				mSH.handleRequest(res);
				break;
			case nnType.ASSIGN:
			case nnType.ORD:
				mSH.handleRequest(res);
				break;
			case nnType.ALIVE:
				nrAlive alvRes = (nrAlive)res;
				mRecvCheck = alvRes.mValue;
				mSH.handleRequest(res);
				break;
			case nnType.Req.ORDLIST:
				mSH.handleRequest(res);
				break;
			default:
				mSH.handleRequest(res);
			}
		} else {
			Log.e("GsCli.handleRequest", "Fail to parse response. " + d);
		}
	}

	/**
	 * A read of 0 or -1 bytes (end of stream) is taken as the server closing. Otherwise the bytes
	 * go to mBuff; while it reports complete data, each string is handled and parse is called
	 * again, so several messages in one read are all delivered. A SocketException is only logged;
	 * any other exception, including one thrown by the handler, closes the channel and reconnects.
	 */
	private void read(SocketChannel cc) {
		try {
			ByteBuffer buf = ByteBuffer.allocateDirect(READBUF_SIZE);
			int Size = cc.read(buf);
			if (Size <= 0) {
				closeChannel(cc);
				Log.i("GsCli.read", "Remote closed.");
				reConnect();
			} else if (mBuff.recv(buf, Size)) {
				do {
					String ds = mBuff.getStr();
					handleRequest(ds);
				} while (mBuff.parse());
			}
		} catch (SocketException se) {
			Log.e("GsCli.read", "SocketException", se);
			logUtil.w(se);
		} catch (Exception e) {
			Log.e("GsCli.read", "Exception", e);
			closeChannel(cc);
			reConnect();
			logUtil.w(e);
		}
	}

	/**
	 * Encoding, framing and sending run on a new thread per call, so the caller never blocks on
	 * the network; synchronized covers only starting that thread, so the order of frames from
	 * separate calls is set by those threads.
	 */
	public synchronized void writeUTF(final String d) {
		new Thread(new Runnable() {
			public void run() {
				try {
					if (d != null && mSc != null) {
						byte[] strBytes = d.getBytes("UTF-8");
						
						switch (Global.Config.EncMode) {
						case requestEnc:
						case both:
							strBytes = getEnc(strBytes); 
							break ;
						default:
							break ;
						}
						// The frame is a 4-byte big-endian length followed by the payload: "abc"
						// becomes 00 00 00 03 61 62 63, 7 bytes. With encryption the length is
						// that of the ciphertext.
						ByteBuffer b = ByteBuffer.allocateDirect(strBytes.length + 4) ;
						b.putInt(strBytes.length) ;
						b.put(strBytes) ;
						b.flip();

						if (mSc.socket() != null && mSc.socket().isConnected()) {
							// The non-blocking channel may take only part of the frame: the rest
							// follows before another write's frame.
							synchronized (mSc) {
								while (b.hasRemaining()) {
									mSc.write(b);
								}
							}
						}
						else {
							Log.d("GsCli2", "Network is not connected for writing.");
						}
					} else if (mSc == null) {
						Log.e("GsCli2.writeUTF", "SocketChannel is null.") ;
					}
				} catch (ClosedChannelException ce) {
                    // A closed channel is logged to Log only while a user is set; logUtil gets it
                    // either way.
                    if (Global.Login.User != null) {
                        Log.e("GsCli.writeUTF", "ClosedChannelException", ce);
                    }

                    logUtil.w(ce);
				} catch (Exception e) {
					Log.e("GsCli.writeUTF", "Exception", e);
					logUtil.w(e);
				}
			}
		}).start();
	}

	/**
	 * AES in CBC mode with PKCS5 padding, keyed from EncKey2, with Global.Config.getEncKey() as
	 * the IV, which must then be 16 bytes. The output is padded to the next multiple of 16: 20
	 * bytes become 32, and exactly 16 also become 32. Returns null when no key is configured.
	 */
	private byte[] getEnc(byte[]data) throws Exception {
		byte[] bs = null ;
		byte[]encKey = Global.Config.getEncKey();
		if (encKey != null) {
			IvParameterSpec iv = new IvParameterSpec(encKey);
			SecretKeySpec skeySpec = new SecretKeySpec(EncKey2.getBytes(), "AES");

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

			bs = cipher.doFinal(data);
		}
		
		return bs ;
	}
	
	private byte[] getDec(byte[]data) throws Exception {
		byte[] bs = null ;
		byte[] encKey = Global.Config.getEncKey();
		if (encKey != null) {
		    DESKeySpec keySpec = new DESKeySpec(encKey);
		    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		    SecretKey key = keyFactory.generateSecret(keySpec);
		    
		    Cipher cipher = Cipher.getInstance("DES");
		    cipher.init(Cipher.DECRYPT_MODE, key);
		    
		    bs = cipher.doFinal(data);
		}
		
		return bs ;
	}
	
	/**
	 * Blocks until the whole HTTP response is read; lines are joined without separators before XML
	 * parsing. Returns null if anything throws.
	 */
	public GsSrvInfo getSrv(String url) {
		try {
			URL oUrl = new URL(url);
			URLConnection  con = oUrl.openConnection();
			InputStream ins = con.getInputStream() ;
			BufferedReader in = new BufferedReader(new InputStreamReader(ins)) ;
			String l ;
			String ls = "" ;
			while ((l = in.readLine()) != null) {
				ls += l ;
			}
			
			in.close() ;
			xmlParser xpp = new xmlParser(ls) ;
			String addr = xpp.getText("addr") ;
			int Port = xpp.getInt("port") ;
			String ver = xpp.getText("ver") ;
			String newPkg = xpp.getText("newpkg") ;
			String msg = xpp.getText("msg") ;
			String suc = xpp.getText("suc") ;
			GsSrvInfo info = new GsSrvInfo(addr, Port, ver, newPkg, suc, msg);
			return info ;
		} catch (Exception e) {
			Log.e("GsCli.getSrv", e.toString());
		}
		
		return null ;
	}
	
	/**
	 * Same fetch as getSrv but fills the fields directly; mSuc is true only when the suc element
	 * reads exactly "suc".
	 */
	public GsSrvInfo getSrvMs(String url) {
		try {
			URL oUrl = new URL(url);
			URLConnection  con = oUrl.openConnection();
			InputStream ins = con.getInputStream() ;
			BufferedReader in = new BufferedReader(new InputStreamReader(ins)) ;
			String l ;
			String ls = "" ;
			while ((l = in.readLine()) != null) {
				ls += l ;
			}
			
			in.close() ;
			GsSrvInfo info = new GsSrvInfo() ;
			xmlParser xpp = new xmlParser(ls) ;
			info.mAddr = xpp.getText("addr") ;
			info.mPort = xpp.getInt("port") ;
			info.mVer = xpp.getText("ver") ;
			info.mNewPkgUrl = xpp.getText("newpkg") ;
			info.mMsg = xpp.getText("msg") ;
			info.mSuc = "suc".equals(xpp.getText("suc")) ;
			info.mVerCode = xpp.getInt("vercode") ;
            info.mMarketUrl = xpp.getText("market") ;
			return info ;
		} catch (Exception e) {
			Log.e("GsCli.getSrv", e.toString());
		}
		
		return null ;
	}
	
	/**
	 * Parses the response with srvInfGs and turns the address into an IP before it is stored.
	 * Returns null when parsing yields nothing or anything throws.
	 */
	public GsSrvInfo getSrvMs2(String url) {
		try {
			URL oUrl = new URL(url);
			URLConnection  con = oUrl.openConnection();
			InputStream ins = con.getInputStream() ;
			BufferedReader in = new BufferedReader(new InputStreamReader(ins)) ;
			String l ;
			String ls = "" ;
			while ((l = in.readLine()) != null) {
				ls += l ;
			}
			
			in.close() ;
			srvInfGs inf = srvInfGs.from(ls) ;
			if (inf != null) {
				GsSrvInfo info = new GsSrvInfo() ;
				info.mAddr = getIpAddr(inf.mSrvInf.mAddr) ;
				info.mPort = inf.mSrvInf.mPort ;
				info.mVer = inf.mSrvInf.mVer ;
				info.mNewPkgUrl = inf.mSrvInf.mNewPkg ;
				info.mMsg = inf.mMsg ;
				info.mSuc = inf.mSuc ;
				info.mVerCode = inf.mSrvInf.mVerCode ;
	            info.mMarketUrl = inf.mSrvInf.mMarket ;
	            info.mListenCount = inf.mSrvInf.mListenCount ;
	            // A listen count of 0 or below is raised to 1.
	            if (info.mListenCount < 1) info.mListenCount = 1 ;
				return info ;
			}
		} catch (Exception e) {
			Log.e("GsCli.getSrv", e.toString());
		}
		
		return null ;
	}
	
	/**
	 * Non-numeric hosts go through InetAddress.getByName; numeric ones and null pass unchanged. If
	 * the lookup fails the original host is returned, so the result may still be a name.
	 */
	private String getIpAddr(String host) {
		try {
			if (host != null && isNumbericIp(host) == false) {
				InetAddress address = InetAddress.getByName(host);
				host = address.getHostAddress();
			}
		}
		catch (Exception e) {
			logUtil.w("GsCli2.getIpAddr", e);
		}
		return host ;
	}

	private boolean isNumbericIp(String ip) {
		if (ip != null) {
			for (int i = 0; i < ip.length(); i++) {
				char c = ip.charAt(i);
				if (Character.isDigit(c) || c == '.' || c == ':') {
				}
				else {
					return false;
				}
			}
		}
		return true;
	}

	public void runxx() {
		while (mStop.get() == 0) {
			try {
				if (mStop.get() == 1) {
					Log.d("GsCli.handleIO", "stop signal.");
					break;
				}
			} catch (Exception e) {
                Log.e("GsCli.handleIO", "Fail to check stop signal.", e);
                logUtil.w(e);
			}
			try {
				Selector seltr = mSelector;
				if (seltr != null) {
					seltr.select(mCliCfg.SelectInterval * 1000L);
					checkIO(seltr);
				}
			} catch (Exception e) {
				Log.e("GsCli.handleIO", "", e);
				logUtil.w(e);
			}
		}

		Log.d("GsCli.handleIO", "shutdown.");
	} 
	
	/**
	 * Restarts the probe timer and sets mRecvCheck to mLastCheck + 1, the value checkServerConnect
	 * accepts, so the next check passes.
	 */
	private void initServerCheck() {
		mLastCheckTime = Calendar.getInstance(Locale.KOREA).getTime().getTime();
		mCheckElapsed = 0;
		mRecvCheck = mLastCheck + 1;
	}
	
	/**
	 * Runs once per loop pass after checkIo. It passes when no probe was sent yet (mLastCheck 0)
	 * or the last reply equals mLastCheck + 1; then whole seconds are added, and once they exceed
	 * ServerAliveInterval a probe with a random value 0..999 is written. Example: probe 437 is
	 * sent; the next pass accepts it only if a reply of 438, or any other message, arrived during
	 * that select wait, otherwise it logs and reconnects.
	 */
	private void checkServerConnect() throws Exception {
		if (mLastCheck == 0 || mRecvCheck == mLastCheck + 1) {
			long nowTime = Calendar.getInstance(Locale.KOREA).getTime().getTime();
			// Whole seconds per pass; a pass of 2.7 s adds 2 and the rest is not carried over.
			mCheckElapsed += ((nowTime - mLastCheckTime) / 1000);
			mLastCheckTime = nowTime;
			if (mCheckElapsed > mCliCfg.ServerAliveInterval) {
				// If this yields 0, the first condition above holds and the next pass is accepted
				// without a reply.
				mLastCheck = Math.abs(mRandom.nextLong() % 1000);
				nnAlive aliveChk = new nnAlive(mLastCheck, 1);
				writeUTF(aliveChk.toString());
				mCheckElapsed = 0;
			}
		} else {
			Log.e("GsCli.checkServerConnect", "Server check value is wrong. try reconnct. req:" + mLastCheck + ", recv:" + mRecvCheck);
			initServerCheck();
			reConnect();
		}
	}
	
	private synchronized void checkIO(Selector seltr) throws Exception {
		if (mSelector != null && seltr != null && seltr.isOpen()) {
			Set<SelectionKey> set = seltr.selectedKeys();
			Iterator<SelectionKey> i = set.iterator();
			while (i.hasNext()) {
				SelectionKey k = i.next();
				i.remove();
				if (k.isReadable()) {
					this.read((SocketChannel)k.channel());
				}
			}
		}
		else {
			Log.i("GsCli.checkIO", "Selector is closed.");
		}
	}

	
	/**
	 * The loop sees this only after the current select returns, up to SelectInterval seconds
	 * later.
	 */
	public void doStop() {
		mStop.set(1);
		Log.d("GsCli2", "Network stop obj set 1.(4)");
	}
	
	/**
	 * Waits up to SelectInterval seconds for readable data. Each key is removed from the selected
	 * set as it is handled, since the selector never removes it itself and would report it again.
	 */
	private void checkIo() throws Exception {
		if (mSelector != null) {
			mSelector.select(mCliCfg.SelectInterval * 1000L);
			Iterator<SelectionKey> i = mSelector.selectedKeys().iterator();
			while (i.hasNext()) {
				SelectionKey k = i.next();
				i.remove();
				if (k.isReadable()) {
					this.read((SocketChannel) k.channel());
				}
			}
		}
	}
}
