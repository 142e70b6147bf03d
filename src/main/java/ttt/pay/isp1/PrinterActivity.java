/*
 * Prints a payment receipt over Bluetooth to a paired mobile printer. Callers store the approval
 * and merchant records through setVan before the activity starts. onCreate first tries the printer
 * address saved by an earlier run and otherwise scans for bonded devices with the expected name.
 * Once a worker thread connects, the UI thread shows the done layer and printReceipt writes the
 * lines. On destroy the port is closed, the receivers are released, and the device address is
 * saved only if a receipt was printed.
 */
package ttt.pay.isp1;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.dravalor.jpos.printer.ESCPOSPrinter;
import com.dravalor.port.android.BluetoothPort;
import com.dravalor.request.android.RequestHandler;

import java.io.IOException;
import java.util.ArrayList;

import ttt.bestcall.gs.R;
import ttt.pay.isp2.GlobalPay;
import ttt.pay.util.cmUtil;
import ttt.pay.van.cashType;
import ttt.pay.van.requestType;
import ttt.pay.van.vanFrInfo;
import ttt.pay.van.vanResponse;

public class PrinterActivity extends Activity {
    /**
     * Static so setVan can fill it before any instance exists; printReceipt reads it only after a
     * connection succeeds and shows a toast when it is still null.
     */
    public static vanResponse mAuthInfo = null;  //결제완료된 정보
    public static vanFrInfo mFrInfo = null;  //가맹점정보
    
    private ViewGroup mGrpWait = null;
    private ViewGroup mGrpDone = null;
    private ViewGroup mGrpSelect = null;
    private ListView mList = null;
    private Button mBtnOk = null;
    
    private BluetoothAdapter mBtAdt = null;
    private BluetoothPort mBtPort = null;
    private Thread mBtThread = null;
    private BluetoothDevice mSelDv = null;
    /**
     * Becomes true only after a full receipt is written, and gates saveDevice so a device that
     * never printed is not remembered.
     */
    private boolean mPrinted = false;
    
    private final char ESC = 0x1B;	/// ESC 문자
    private final char LF = 0x0A;	/// LF(Line Feed) 문자
    
    /**
     * Exact name a bonded device must report to be collected during discovery; equals makes the
     * match case-sensitive, and a device with a null name never matches.
     */
    private String mMbName = "Mobile Printer";
    
    
    //결제정보 설정
    public static void setVan(vanResponse auth, vanFrInfo store) {
    	// Must run before the activity reaches printReceipt, which reads these statics once the
    	// printer connects.
    	mAuthInfo = auth;
    	mFrInfo = store;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer);
        
        try {
        	//매장의 프린터검색 및 연결
        	mBtPort = BluetoothPort.getInstance();
        	mBtAdt  = BluetoothAdapter.getDefaultAdapter();
        	
        	getView();
        	
        	// The enable request does not block the code below, so a saved-device connect can fail
        	// with IOException and fall back to a search; onActivityResult restarts discovery once
        	// the user agrees.
        	if(mBtAdt.isEnabled() == false) {
        		// 블루투스 어댑터를 활성화 시킨다. 
	            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	            startActivityForResult(enableBtIntent, 203);
        	}

        	// A remembered printer skips discovery entirely, so the receivers stay unregistered on
        	// this path.
        	if(loadDevice()) {
        		connectPrinter(mSelDv);
        	}
        	else {
        		searchDevice();
        	}
        }
        catch(Exception e) {
        	Log.e("PrinterActivity", "", e);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	//블루투스가 켜졌다면 꺼진 동안 시작하지 못한 검색을 다시 시작한다.
    	if(requestCode == 203 && resultCode == RESULT_OK) {
    		mBtAdt.startDiscovery();
    	}
    }
    
    //프린터검색
    private void searchDevice() {
    	// Register the BroadcastReceiver
        registerReceiver(mDeviceFound, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        // Register for broadcasts when discovery has finished
        registerReceiver(mSearchFinish, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		// Start the remote device searching
        mBtAdt.startDiscovery();
    }
    
    //프린터설정저장
    private void saveDevice() {
    	// Writes only after a successful print, to the same path loadDevice reads, so the next
    	// start connects straight to this device.
    	if(mPrinted && mSelDv != null) {
		    //이전출력디바이스를 저장한다.
    		String path = this.getFilesDir().getAbsolutePath() + "/print_device";
    		GlobalPay.Util.saveUserFile(this, path, mSelDv.getAddress());
    	}
    }
    
    //일전에 사용된 디바이스가 있다면 load
    private boolean loadDevice() {
	    //이전출력디바이스를 불러온다.
		String path = this.getFilesDir().getAbsolutePath() + "/print_device";
		String dvAddr = GlobalPay.Util.readUserFile(this, path);
		// A missing or empty file leaves mSelDv null on first start, so the method returns false
		// and onCreate starts a search.
		if(dvAddr != null && dvAddr.length() > 0) {
			mSelDv = mBtAdt.getRemoteDevice(dvAddr);
		}
		
		return (mSelDv != null);
    }
    
    @Override
    protected void onDestroy() {
    	try {
			// Shutdown order: close the port, drop receivers, interrupt the handler thread, then
			// record the printer.
			if(mBtPort != null) { mBtPort.disconnect(); }
			//등록되지 않은 리시버는 무시한다.
			try { unregisterReceiver(mDeviceFound); } catch(IllegalArgumentException e) { }
			try { unregisterReceiver(mSearchFinish); } catch(IllegalArgumentException e) { }
			
			// interrupt only signals the handler thread; the reference is cleared so it is not
			// touched again.
			if(mBtThread != null && mBtThread.isAlive()) {
				//블루투스통신 처리 스레드가 있다면 해제
        		mBtThread.interrupt();
            	mBtThread = null;
        	}
			
			//마지막 선택한 프린터 디바이스를 기록한다.
			saveDevice();
			
    	} catch(Exception e) {
    		Log.e("", "", e);
    	}
    	
    	super.onDestroy();
    }
    
	//UI요소준비 인벤트핸들러등록
	private void getView() throws Exception {
		mGrpWait = (ViewGroup)findViewById(R.id.prt_wait_layer);
		mGrpDone = (ViewGroup)findViewById(R.id.prt_done_layer);
		mGrpSelect = (ViewGroup)findViewById(R.id.prt_select_layer);
		mBtnOk = (Button)findViewById(R.id.prt_btn_ok);
		mList = (ListView)findViewById(R.id.prt_list);
		
		// The wait layer shows first; the select layer appears when a search ends without exactly
		// one match, and the done layer after a connection.
		mGrpWait.setVisibility(View.VISIBLE);
		mGrpDone.setVisibility(View.GONE);
		mGrpSelect.setVisibility(View.GONE);
		
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	
    /**
     * Filled by mDeviceFound during discovery and read by list position in the selection handler;
     * being empty also tells a failed connect that no search has produced candidates yet.
     */
    private ArrayList<BluetoothDevice> mDevice = new ArrayList<BluetoothDevice>();
    
    private BroadcastReceiver mDeviceFound = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Only bonded devices count, so an unpaired printer seen by the scan is ignored
				// even if its name matches.
				if (device != null && device.getBondState() == BluetoothDevice.BOND_BONDED) {
					// Only paired devices are taken
					String dvName = device.getName();
  
					if(mMbName.equals(dvName)) {
					    mDevice.add(device);
					}
				}
			}
			catch(Exception e) { Log.e("", "", e); }
		}
	};
	
	private BroadcastReceiver mSearchFinish = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Both receivers are dropped here so a later searchDevice call, after a failed
				// connect, can register them again without duplicates.
				unregisterReceiver(mDeviceFound);
				unregisterReceiver(mSearchFinish);
				
				// Zero matches or two and more show the picker; with zero the list is simply
				// empty. For example, three matching printers give three rows of the form "name [
				// address ]", while exactly one connects without asking.
				if(mDevice.size() != 1) {
					//디바이스를 선택하게한다.
					mGrpSelect.setVisibility(View.VISIBLE);
					ArrayList<String> data = new ArrayList<String>();
					for(BluetoothDevice d : mDevice) {
						data.add(d.getName() + " [ " + d.getAddress() + " ]");
					}
					
					ArrayAdapter<String> adt = new ArrayAdapter<String>(PrinterActivity.this, android.R.layout.simple_list_item_1, data);
					mList.setAdapter(adt);
					mList.setOnItemClickListener(new ListView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							try {
								// Rows were built from mDevice in the same order, so the clicked
								// position is the device index.
								BluetoothDevice d = mDevice.get(position);
								if(d != null) {
									String addr = d.getAddress();
									connectPrinter(addr);
								}
							}
							catch(Exception e) {
								Log.e("", "", e);
							}
						}
					});
				}
				else {
					String addr = mDevice.get(0).getAddress();
					connectPrinter(addr);
				}
			}
			catch(Exception e) { Log.e("", "", e); }
		}
	};
	
	private void connectPrinter(String addr) throws Exception {
		BluetoothDevice device = mBtAdt.getRemoteDevice(addr);
		if(device != null) {
			connectPrinter(device);
		}
		else {
			Toast.makeText(this, "프린터를 찾을 수 없습니다.", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void connectPrinter(final BluetoothDevice device) throws Exception {
		// connect blocks, so it runs on a new thread and all view changes are posted back through
		// runOnUiThread.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					//선택된 디바이스로 연결한다.
					mBtPort.connect(device);
					// mSelDv changes only after connect succeeds, so saveDevice records the device
					// that was actually used.
					mSelDv = device;
					
					//핸들러스레드 시작
		            RequestHandler rh = new RequestHandler();
		            // Kept in mBtThread so onDestroy can interrupt it.
		            mBtThread = new Thread(rh);
		            mBtThread.start();
		            
		            //출력...
		            runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
					            mGrpWait.setVisibility(View.GONE);
					            mGrpSelect.setVisibility(View.GONE);
					            mGrpDone.setVisibility(View.VISIBLE);
					            printReceipt();
							}
							catch(Exception e) { Log.e("", "", e); }
						}
					});
				}
				catch(IOException e) {
					Log.e("", "", e);
					//연결할 수 없음을 알리고, 저장된 프린터였다면 프린터를 검색한다.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(PrinterActivity.this, "프린터를 찾을 수 없습니다.", Toast.LENGTH_SHORT).show();
							// An empty list means no search has found candidates, usually because
							// a saved printer failed, so a scan starts; otherwise the picker stays
							// up for another choice.
							if(mDevice.isEmpty()) { searchDevice(); }
						}
					});
				}
			}
		});
		t.start();
	}
	
	
	//영수증 출력
	private void printReceipt() throws Exception {
		// Copied to locals so the null checks and the printing use the same pair even if setVan
		// runs again meanwhile.
		vanResponse auth = mAuthInfo;
		vanFrInfo info = mFrInfo;
		
		if(auth == null) {
			Toast.makeText(this, "승인 정보가 없습니다.", Toast.LENGTH_SHORT).show();
		}
		else if(info == null) {
			Toast.makeText(this, "가맹점 정보가 없습니다.", Toast.LENGTH_SHORT).show();
		}
		else {
			String title = "";
			String trade = "";
			String cashTrade;
			if(auth.mCashType == cashType.company) {
				cashTrade = "";
			}
			else {
				cashTrade = "";
			}
			//거래구분
			switch(auth.mReqType) {
				case bcRequest: 
					title = "";
					trade = ""; //일반거래
					break;
				case bcCancel:
					title = "";
					trade = ""; //일반거래
					break;
				case cashRequest:
					title = "";
					trade = "" + cashTrade + ""; //현금거래
					break;
				case cashCancel: 
					title = "";
					trade = "" + cashTrade + ""; //현금거래
					break;
				default:
					break;
			}
			
			String hal = "";
			// The installment value prints only when present and not "0" or "00"; otherwise an
			// empty line is printed.
			if(auth.mHal != null && auth.mHal.length() > 0 && !"0".equals(auth.mHal) && !"00".equals(auth.mHal)) {
				hal = auth.mHal + "";
			}
			
			//부가세
			int vat = Math.round(auth.mTotal / 11f);

			ESCPOSPrinter printer=new ESCPOSPrinter("");
			// Both printerCheck and status must return 0 before anything is printed; otherwise a
			// toast appears and mPrinted stays false.
			if(printer.printerCheck() == 0) {
				if(printer.status() == 0) {
					printer.printNormal(title + LF + LF);
					
					// Card requests add the issuer, installment and acquirer lines; the else
					// branch covers cash and any other types.
					if(auth.mReqType == requestType.bcRequest || auth.mReqType == requestType.bcCancel) {
						printer.printNormal("" + auth.mCatId + LF);
						printer.printNormal("" + auth.mAuthDate + LF);
						printer.printNormal("" + auth.mCardNo + LF);
						printer.printNormal("" + auth.mIsName + LF);
						printer.printNormal("");
						printer.printNormal(trade + LF);
						printer.printNormal(hal + LF);
						printer.printNormal("" + auth.mAcName + LF);
						printer.printNormal(GlobalPay.Util.toMoney(auth.mTotal - vat) + "");
						printer.printNormal(cmUtil.vat(vat) + "");
						printer.printNormal("");
						printer.printNormal("" + auth.mTotal + "");
						printer.printNormal("" + auth.mAuthNo + LF);
						
						printer.printNormal("" + info.mName + LF);
						printer.printNormal("" + info.mBizId + " " + info.mCeo + LF);
						printer.printNormal("" + info.mCatId + LF);
						printer.printNormal("" + info.mTel + LF);
						printer.printNormal("" + info.mAddr + LF);
					}
					else {
						printer.printNormal("" + auth.mCatId + LF);
						printer.printNormal("" + auth.mAuthDate + LF);
						printer.printNormal("" + auth.mCardNo + LF);
						printer.printNormal(trade + LF);
						printer.printNormal(GlobalPay.Util.toMoney(auth.mTotal - vat) + "");
						printer.printNormal(cmUtil.vat(vat) + "");
						printer.printNormal("");
						printer.printNormal("" + auth.mTotal + "");
						printer.printNormal("" + auth.mAuthNo + LF);
						
						printer.printNormal("" + info.mName + LF);
						printer.printNormal("" + info.mBizId + " " + info.mCeo + LF);
						printer.printNormal("" + info.mCatId + LF);
						printer.printNormal("" + info.mTel + LF);
						printer.printNormal("" + info.mAddr + LF);
					}
					
					printer.printNormal("");
					printer.printNormal("");

					// The only place mPrinted is set, reached only after every line was sent.
					mPrinted = true;
				}
				else {
					Toast.makeText(this, "프린터를 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();
				}
			}
			else {
				Toast.makeText(this, "프린터를 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
