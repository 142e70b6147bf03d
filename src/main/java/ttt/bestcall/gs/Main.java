/*
 * Runs the main tabbed screen for drivers: it starts and binds GsDataService, then shows server
 * replies as lists of new, assigned and completed orders, a date-range lookup and an optional
 * status tab. Outgoing requests go through Global.Service.sendToService. handleMsg routes message
 * code 300 to handleRequest, which moves each reply onto the UI thread for handleRequestUi. That
 * method edits the shared lists in Global.Data and calls refreshList, so the adapters bound in
 * initListLayout redraw. Two self-reposting Handler runnables do periodic work, one refreshing
 * wait times and one feeding card-auth retries to PayCheck, and onDestroy must remove both.
 */
package ttt.bestcall.gs;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import nn.cli.cliEvent;
import nn.com.askType;
import nn.com.cdReaderType;
import nn.com.changeState;
import nn.com.crMsg;
import nn.com.editItem;
import nn.com.ofcStateItem;
import nn.com.officeStateHelper;
import nn.com.payState;
import nn.com.storeInf;
import nn.ncallui.MessageBox;
import nn.srv.Ord;
import nn.srv.nnAddrReq;
import nn.srv.nnAssign;
import nn.srv.nnCallEdit;
import nn.srv.nnCdAuthInfo3;
import nn.srv.nnDone;
import nn.srv.nnEstm;
import nn.srv.nnLookup;
import nn.srv.nnMsg;
import nn.srv.nnMsgReq;
import nn.srv.nnOrd;
import nn.srv.nnReLogin;
import nn.srv.nnRemain;
import nn.srv.nnReq;
import nn.srv.nnType;
import nn.srv.nrAlive;
import nn.srv.nrAllAs;
import nn.srv.nrAskAssign;
import nn.srv.nrAskAssignCancel;
import nn.srv.nrAskGsChange;
import nn.srv.nrAssign;
import nn.srv.nrCallEdit;
import nn.srv.nrCancelDone;
import nn.srv.nrCashProc;
import nn.srv.nrCdAuthRetry;
import nn.srv.nrCfg;
import nn.srv.nrChkLastCd;
import nn.srv.nrData;
import nn.srv.nrDone;
import nn.srv.nrEditCall;
import nn.srv.nrEstm;
import nn.srv.nrGsChange;
import nn.srv.nrGstPay;
import nn.srv.nrLogin;
import nn.srv.nrLogout;
import nn.srv.nrLookup;
import nn.srv.nrMsg;
import nn.srv.nrNew;
import nn.srv.nrNotice;
import nn.srv.nrOfcState;
import nn.srv.nrOrd;
import nn.srv.nrOrdList;
import nn.srv.nrPickup;
import nn.srv.nrPolicy;
import nn.srv.nrPpayCancel;
import nn.srv.nrReLogin;
import nn.srv.nrRemain;
import nn.srv.nrSee;
import nn.srv.nrStateChange;
import nn.srv.nrStoreList;
import nn.srv.nrWork;
import nn.util.activityHelper;
import nn.util.cardHelper;
import nn.util.custom.AssignListAdaptor;
import nn.util.custom.CrChatActivity;
import nn.util.custom.LookupListAdaptor;
import nn.util.custom.MyGestureDetector;
import nn.util.custom.NewListAdaptor;
import nn.util.custom.NoticeActivity;
import nn.util.custom.OrdInfoActivity;
import nn.util.custom.OrderListAdaptor;
import nn.util.custom.dlgType;
import nn.util.custom.dlgTypeHelper;
import nn.util.custom.htVerType;
import nn.util.logUtil;
import nn.util.netUtil;
import nn.util.notiUtil;
import nn.util.prefUtil;

import ttt.htong.gs.Alarm;
import ttt.htong.gs.CliHandler;
import ttt.htong.gs.Global;
import ttt.htong.gs.LoginActivity;
import ttt.htong.gs.OfficeCmdDlg;
import ttt.htong.gs.OptionActivity;
import ttt.htong.gs.OrdHelper;
import ttt.htong.gs.Policy;
import ttt.htong.gs.SearchDoneActivity;
import ttt.htong.gs.StoreListActivity;
import ttt.htong.gs.alarmType;
import ttt.htong.gs.callEditDetail;
import ttt.htong.gs.callEditList;
import ttt.htong.gs.listType;
import ttt.htong.gs.pref.prefConst;
import ttt.htong.service.GsDataService;
import ttt.htong.service.NotiManager;
import ttt.htong.webactivity.NoticeView;
import ttt.htong.webactivity.SalaryActivity;
import ttt.pay.isp1.wTpayConfig;
import ttt.pay.isp2.GlobalPay;
import ttt.pay.isp2.PayCheck;
import ttt.pay.van.cashType;
import ttt.pay.van.cashTypeHelper;
import ttt.pay.van.htIsp1;
import ttt.pay.van.ispCallType;
import ttt.pay.van.requestType;
import ttt.pay.van.requestTypeHelper;
import ttt.pay.van.vanType;

/**
 * Implements OnTabChangeListener so that onTabChanged can rewrite the count label and prepare the
 * lookup tab when the user switches tabs.
 */
public class Main extends TabActivity implements TabHost.OnTabChangeListener
{
	/**
	 * Set in onCreate and cleared in doClose. askDone, showAddrEdit, doAssign and doDone use it as
	 * a context, so it is null before onCreate has run.
	 */
	public static Main INST				= null;

	private int REL_SWIPE_MIN_DISTANCE;
	private int REL_SWIPE_MAX_OFF_PATH;
	private int REL_SWIPE_THRESHOLD_VELOCITY;
	/**
	 * Created in initListViewGesture only when dragging is enabled. onRTLFling reads its current
	 * row position to pick the order to assign.
	 */
	private MyGestureDetector mOrderGest;
	/**
	 * Created by prepareTimer. onDestroy checks it for null because an exception earlier in
	 * onCreate can leave the timer unprepared.
	 */
	private Handler mTH = null;

	/**
	 * Read by loadPreference. On the first run every alarm sound is reset to the device default
	 * instead of the stored choice.
	 */
	private boolean mFirstRun = false;

	/**
	 * Request codes for startActivityForResult. onActivityResult matches on them to decide how to
	 * treat each result.
	 */
	private final int ACTIVITY_LOGIN	= 200;
	private final int ACTIVITY_OPTION	= 201;
	private final int ACTIVITY_MYORDER	= 202;
	private final int ACTIVITY_CRCHAT	= 203;

	private final int ACTIVITY_PICK_CARD_IMG = 300;

	/**
	 * Request codes whose results onActivityResult turns into a card authorization report for the
	 * service.
	 */
	private final int DOBC_KICC_REQ 	= 400;
	private final int DOBC_KICC_CANCEL 	= 401;

	private TextView mTxtFlingStat		= null;
	private TextView mTxtWorker			= null;

	private WebView mLookupAdWv			= null;
	private Button mBtnOptionMenu 		= null;
	private TextView mTxtNetState 		= null;

	/**
	 * Backing list for the status tab's AssignListAdaptor. The ALLAS reply refills it, and the
	 * second runnable in onTimer recomputes each entry's WAIT.
	 */
	private List<Ord> mAsData			= new ArrayList<Ord>();
	private ListView mAllAsList 		= null;

	/**
	 * The connectivity receiver. A non-null value also marks that the one-time setup in
	 * registerReciver has already run.
	 */
	BroadcastReceiver mBcRcv			= null;
	private PhoneStateListener mPhoneListener	= null;

	/**
	 * Reschedules itself after each tick, so one post from prepareTimer keeps the timer running
	 * until onDestroy removes it.
	 */
	private Runnable mTimerThread 		= new Runnable() 
	{
		public void run() 
		{
			// The period in seconds is passed as the elapsed time, and the repost delay converts
			// it to milliseconds. With mTimerPeriod 1, onTimer runs about once a second.
			onTimer(mTimerPeriod);
			mTH.postDelayed(this, mTimerPeriod * 1000);
		}
	};

	/**
	 * Must run before super.onCreate, because setTheme only affects views inflated afterwards. Any
	 * stored theme name other than ThemeLight falls back to the black theme.
	 */
	private void applyTheme()
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		Global.pref.theme = pref.getString("pf_theme", Global.pref.theme);

		setTheme(Global.pref.theme.equals("ThemeLight") ? android.R.style.Theme_Light : android.R.style.Theme_Black);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			applyTheme();		

			super.onCreate(savedInstanceState);

			// logUtil writes its error log under this path, so the path is set before the first
			// logUtil call below.
			logUtil.mPath = getFilesDir().getAbsolutePath() + "/htcarrier_err";
			logUtil.w("Main.onCreate called.");

			// Records the current data connectivity before any request is sent. The connectivity
			// receiver keeps this flag current afterwards.
			Global.NetInfo.setEnabled(netUtil.isDataConnected(this));

			Global.appName = getResources().getString(R.string.app_name);

			// INST is published before preferences load and the service binds, so callbacks that
			// arrive early can reach this instance.
			INST = this;

			mFirstRun = Global.util.isFirstRun(this);

			loadPreference();

			// A started service keeps running independently of the binding. That is why closeApp
			// and the LOGOUT case stop it explicitly with stopService.
			if (!Global.Service.isRunning(this))
			{
				logUtil.w("Main.onCreate create start service(1)");
				startService(new Intent(this, GsDataService.class));
			}
			// Binds only when no Messenger exists yet. The bind runs on a worker thread, and
			// Global.Service.Service is filled later in onServiceConnected, so the code after this
			// cannot assume a connection.
			if (Global.Service.Service == null)
			{
				logUtil.w("Main.onCreate create service(2)");
				Thread t = new Thread(new Runnable() 
				{
					public void run()
					{
						try
						{
							bindService(new Intent(Main.this, GsDataService.class), mConnection, Context.BIND_AUTO_CREATE);
							logUtil.w("Main.onCreate created service(3)");
						}
						catch (Exception e)
						{
							logUtil.w(e);
							android.util.Log.e("Main.onCreate", "bindService error", e);
						}
					}
				});

				t.start();
				android.util.Log.i("Main.onCreate", "Service binded");
			}
			else
			{
				// A live Messenger means the service is already up, so a user who is not logged in
				// is sent straight to LoginActivity. The result comes back under ACTIVITY_LOGIN.
				if (!Global.Login.IsLogin)
					startActivityForResult(new Intent(this, LoginActivity.class), ACTIVITY_LOGIN);
			}
			// requestWindowFeature must be called before setContentView. That is why the custom
			// title is requested here and only applied after the layout is set.
			boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.activity_nanumi);
			checkScreenOption();
			if (customTitleSupported)
				getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nntitle);
			// initList builds the tabs and calls initListLayout to attach adapters.
			// initListViewGesture then needs those list views in place to attach its touch
			// handling.
			initList();
			initListViewGesture();

			if (!Global.Login.IsLogin) {
			}
			else
			{
				// When Global.Data still holds orders from an earlier instance in the same
				// process, the adapters only redraw. Otherwise all three lists and the balance are
				// requested from the service.
				if (Global.Data.mOrderSeq.size() > 0 || Global.Data.mMySeq.size() > 0 || Global.Data.mDoneSeq.size() > 0)
				{
					ListView list = (ListView) findViewById(R.id.sb_list);
					NewListAdaptor adapter = (NewListAdaptor) list.getAdapter();
					adapter.notifyDataSetChanged();

					list = (ListView) findViewById(R.id.listView2);
					OrderListAdaptor oAdt = (OrderListAdaptor) list.getAdapter();
					oAdt.notifyDataSetChanged();

					list = (ListView) findViewById(R.id.listComplete);
					oAdt = (OrderListAdaptor) list.getAdapter();
					oAdt.notifyDataSetChanged();
				}
				else
					requestAllList();
			}
			Global.init(this);
			setTitle(Global.Config.Name);

			// prepareTimer reads the penalty config to choose the first delay, so it comes after
			// Global.init.
			prepareTimer();		
			preparePayCheck();
			
			// Shows a balance already held in Global.Remain at once. A value of 0 or less waits
			// for the REMAIN reply instead.
			if (Global.Remain > 0) updateStatus(Global.Remain);

			registerReciver();		
			Global.Gps.create(this, null);		
			
			// Loads the payment configuration from the tpay.xml asset into GlobalPay.TpayCfg.
			GlobalPay.TpayCfg = wTpayConfig.fromAsset(this, "tpay.xml");
			getView();
			// Restores the last-cancel time that savePrefData stores in onDestroy and closeApp,
			// using 0 when none was saved.
			loadPrefData();

			logUtil.w("Main.onCreate done.");
		}
		catch (Exception e)
		{
			logUtil.w(e);
			android.util.Log.e("Main", "", e);
		}
	}	

	/**
	 * The connectivity receiver is registered once, guarded by mBcRcv. onDestroy unregisters it,
	 * the screen receiver and the phone state listener, which only logs call states.
	 */
	private void registerReciver()
	{
		try
		{
			if (mBcRcv == null)
			{
				PhoneStateListener phoneStateListener = new PhoneStateListener()
				{
					@Override
					public void onCallStateChanged(int state, String incomingNumber)
					{
						if (state == TelephonyManager.CALL_STATE_RINGING)
							android.util.Log.i("registerCallReciver", "CALL RINGING");
						else if (state == TelephonyManager.CALL_STATE_IDLE)
							android.util.Log.i("registerCallReciver", "CALL IDLE");
						else if (state == TelephonyManager.CALL_STATE_OFFHOOK)
							android.util.Log.i("registerCallReciver", "CALL OFFHOOK");

						super.onCallStateChanged(state, incomingNumber);
					}
				};

				TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				if (mgr != null)
				{
					// mPhoneListener is stored only after listen succeeds, so onDestroy
					// unregisters only a listener that was actually registered.
					mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
					mPhoneListener = phoneStateListener;
				}

				mBcRcv = new BroadcastReceiver()
				{
					@Override
					public void onReceive(Context context, Intent intent)
					{
						// Each connectivity broadcast recomputes the global flag. The mTxtNetState
						// banner is shown while data is down and hidden once it is back.
						Global.NetInfo.setEnabled(netUtil.isDataConnected(Main.this));
						if (Global.NetInfo.isEnable())
						{
							if (mTxtNetState != null)
								mTxtNetState.setVisibility(View.GONE);
						}
						else
						{
							if (mTxtNetState != null)
								mTxtNetState.setVisibility(View.VISIBLE);
						}
					}
				};

				IntentFilter filter = new IntentFilter();
				filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				registerReceiver(mBcRcv, filter);
			}

			// The screen on and off receiver is registered on every call, outside the mBcRcv
			// guard. onCreate makes that call once, and onDestroy unregisters the receiver once.
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
			intentFilter.addAction(Intent.ACTION_SCREEN_ON);

			registerReceiver(mScreenOnOffRecv, intentFilter);				
		}
		catch (Exception e)
		{
			Log.e("Main.registerCallReciver", "", e);
			logUtil.w(e);
		}
	}

	/**
	 * Forces a garbage collection first, so the logged figure (total heap minus free heap, in
	 * bytes) mostly counts live objects.
	 */
	public static void logMemUsage(String label)
	{
		Runtime.getRuntime().gc();	
		Log.i("logMemUsage", "Memory used. " + label + " " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
	}

	/**
	 * Stores the balance in Global.Remain and paints the title red below Global.MinRemain, white
	 * otherwise. It then shows the balance with thousands separators (12345 becomes 12,345) and
	 * refreshes the count label, which is why callers use it after list changes as well.
	 */
	private void updateStatus(long Remain)
	{
		Global.Remain = Remain;

		TextView myTitleText = (TextView) findViewById(R.id.mytitle);
		DecimalFormat df = new DecimalFormat("##,###");			

		if (Global.Remain < Global.MinRemain)
		{
			myTitleText.setTextColor(Color.RED);
		}
		else
		{
			myTitleText.setTextColor(Color.WHITE);
		}

		myTitleText.setText("" + "잔액: " + df.format(Global.Remain) + "원");		

		updateListCount();
	}
	
	/**
	 * Indexes 0 to 2 are the new, assigned and done tabs, in the order initList adds them. On the
	 * lookup or status tab the label is set to an empty string.
	 */
	private void updateListCount()
	{
		TextView txtCount = (TextView) findViewById(R.id.txtlistcount);
		TabHost main = getTabHost();
		
		String countTitle = "";
		int count;
		
		switch (main.getCurrentTab())
		{
		case 0:
			count = Global.Data.getActiveNewOrdCount();
			countTitle = "신규: " + count;
			break;
		case 1:
			count = Global.Data.mMySeq.size();
			countTitle = "배달: " + count;
			break;
		case 2:
			count = Global.Data.mDoneSeq.size();
			countTitle = "완료: " + count;
			break;
		default:
			break;					
		}
		
		txtCount.setText(countTitle);		
	}

	/**
	 * Created lazily by showNotification. closeNM does nothing until then.
	 */
	private NotificationManager mNM = null;
	public void closeNM() 
	{
		if (mNM != null) mNM.cancelAll();
	}

	/**
	 * Cancels notifications and the wait dialog and clears INST and the login flag, then exits the
	 * process. System.exit ends the process without any further lifecycle callbacks.
	 */
	public void doClose()
	{
		Toast.makeText(this, "종료중입니다.", Toast.LENGTH_SHORT).show();

		if (mTimer != null) 
		{
			mTimer.cancel();
			mTimer = null;
		}

		closeNM();
		stopWait();

		INST = null;
		Global.Login.IsLogin = false;
		// 로그인 액티비티 종료
		if (LoginActivity.INST != null)
			LoginActivity.INST.finish();
		android.os.Process.myPid();
		System.exit(0);
	}

	private Timer mTimer = null;
	/**
	 * With a penalty delay configured, the first tick comes after mTimerPeriod seconds, otherwise
	 * after 10 seconds. mTimerThread then reposts itself every mTimerPeriod seconds, so with a
	 * period of 1 and no delay the ticks fall at 10 s, 11 s, 12 s and so on.
	 */
	private void prepareTimer()
	{		
		mTH = new Handler();

		int nThInter = Global.CrCfg.Penalty.hasDelay() ? mTimerPeriod : 10;
		mTH.postDelayed(mTimerThread, nThInter * 1000);
	}

	private Handler mPayHadler = new Handler();
	private Runnable mPycRun = null;
	private PayCheck mPayCheck = null;
	/**
	 * Collects CDAUTHRETRY replies between PayCheck runs. The pay runnable hands them over and
	 * then clears the list.
	 */
	private ArrayList<nrCdAuthRetry> mPayRetryReply = new ArrayList<nrCdAuthRetry>();
	/**
	 * Removes old pay records, then every 30 seconds hands the retry replies gathered by case CDAUTHRETRY
	 * to PayCheck and runs it. The Handler is created while the activity is constructed on the
	 * main thread. Its runnable therefore shares a thread with handleRequestUi, and mPayRetryReply
	 * is never touched concurrently.
	 */
	private void preparePayCheck()
	{
		PayCheck.deleteOldPay(this);
		mPayCheck = new PayCheck(this);
		mPycRun = new Runnable()
		{
			public void run()
			{
				// The list is handed over before it is cleared, so each retry reply reaches
				// PayCheck exactly once.
				mPayCheck.addRetryReply(mPayRetryReply);
				mPayRetryReply.clear();
				mPayCheck.run();
				mPayHadler.postDelayed(mPycRun, 30000);
			}
		};

		mPayHadler.postDelayed(mPycRun, 30000);
	}

	/**
	 * Seconds counted while an assigned order is past the AssignFire hour limit. After the count
	 * passes 60, the delivery list is requested again and the count resets, which limits that
	 * request to about once a minute.
	 */
	private int mLastFinish = 0;
	public void onTimerxxx(final int elapsed)
	{
		runOnUiThread(new Runnable()
		{
			public synchronized void run()
			{
				if (Global.CrCfg.Penalty.CallDelay > 0 && Global.Data.hasHidenNewOrd()) 
				{
					refreshList(listType.newOrd);
				}
				boolean update = false;
				boolean mustFinish = false;
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

				Calendar cld = Calendar.getInstance(Locale.KOREA);
				long now = cld.getTime().getTime();
				
				Object[] ordList = { Global.Data.mOrderSeq, Global.Data.mMySeq, Global.Data.mDoneSeq };
				for (int a = 0; a < ordList.length; a++)
				{
					@SuppressWarnings("unchecked")
					ArrayList<Ord> list = (ArrayList<Ord>)ordList[a];
					for (int i = 0; i < list.size(); i++)
					{
						Ord o = list.get(i);
						if (o.nSEQ < 0) continue;

						if ((o.WAIT / 60) < (o.WAIT + elapsed) / 60)
							update = true;
						try 
						{
							o.WAIT = (int)(now - dateFormat.parse(o.REG).getTime()) / 1000 - Global.Login.TimeDiff;
						}
						catch (Exception e) {}

						if (a == 1 && (o.WAIT / 3600) > Global.Data.AssignFire)
							mustFinish = true;
					}
				}
				if (update)
				{
					if (Global.CrCfg.Penalty.CallDelay <= 0)
						refreshList(listType.newOrd);
					refreshList(listType.delivery);
					refreshList(listType.complete);
				}

				if (mustFinish)
				{
					mLastFinish += elapsed;
					if (mLastFinish > 60)
					{
						nnReq req = new nnReq(nnType.Req.sDELIVERY, "");
						Global.Service.sendToService(req);						
						mLastFinish = 0;
					}
				}

				runOnUiThread(new Runnable()
				{
					@Override
					public void run() {
						updateListCount();						
					}
				});				
			}			
		});
	}

	/**
	 * Posts two UI runnables. The first redraws only the order lists whose displayed wait minute
	 * changed and handles the overdue and policy refreshes. The second recomputes the status-tab
	 * waits. elapsed is the timer period in seconds.
	 */
	public void onTimer(final int elapsed)
	{
		runOnUiThread(new Runnable()
		{
			public synchronized void run()
			{
				boolean newOrdRefresh = false;
				try
				{
					// A true result means some order's current wait has reached a higher whole
					// minute than its stored WAIT.
					if (updateOrdElapsed(Global.Data.mOrderSeq, elapsed)) newOrdRefresh = true;

					// While hidden new orders exist, under a penalty delay or see mode, the new
					// list and its count are refreshed on every tick.
					if ((Global.CrCfg.Penalty.hasDelay() || Global.CrCfg.SeeMode) && Global.Data.hasHidenNewOrd())
					{
						newOrdRefresh = true;
						android.util.Log.d("", "Hidden ord exists..");
						updateListCount();
					}

					if (newOrdRefresh) refreshList(listType.newOrd);

					if (updateOrdElapsed(Global.Data.mMySeq, elapsed)) refreshList(listType.delivery);
					if (updateOrdElapsed(Global.Data.mDoneSeq, elapsed)) refreshList(listType.complete);

					// Assigned orders past AssignFire hours add elapsed to mLastFinish. With a
					// 1-second period the delivery request goes out on the 61st such tick, because
					// the test is greater than 60.
					if (hasNonFinisOrd(Global.Data.mMySeq)) 
					{
						mLastFinish += elapsed;
						if (mLastFinish > 60)
						{
							nnReq req = new nnReq(nnType.Req.sDELIVERY, "");
							Global.Service.sendToService(req);						
							mLastFinish = 0;
						}
					}
					// When Policy asks for it, the completed list is requested again. The reply
					// arrives as the COMPLETE case.
					if (Policy.needRefresh())
					{
						nnReq req = new nnReq(nnType.Req.sCOMPLETE, "");
						Global.Service.sendToService(req);
					}
				}
				catch (Exception e)
				{
					logUtil.w(e);
					android.util.Log.e("", "", e);
				}
			}			
		});


		runOnUiThread(new Runnable()
		{
			public void run()
			{
				try
				{
					Calendar cld = Calendar.getInstance(Locale.KOREA);
					long now = cld.getTime().getTime();
					// now is in milliseconds, so this 10 is milliseconds. With a 1-second timer
					// the status waits are therefore recomputed on every tick.
					if (now - Main.this.mLastAllAs > 10)
					{
						if (mAsData != null && mAsData.size() > 0)
						{
							DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
							for (Ord o : mAsData)
								o.WAIT = (int)(now - dateFormat.parse(o.REG).getTime()) / 1000 - Global.Login.TimeDiff;
						}
						mLastAllAs = now;
						runOnUiThread(new Runnable() {
							public void run() {
								if (mAllAsList != null)
								{
									try
									{
										AssignListAdaptor oAdt = (AssignListAdaptor) mAllAsList.getAdapter();
										oAdt.notifyDataSetChanged();
									}
									catch (Exception e) {
										logUtil.w(e);
										android.util.Log.e("", "", e);										
									}
								}
							}							
						});
					}
				}
				catch (Exception e)
				{
					logUtil.w(e);
					android.util.Log.e("", "", e);
				}

			}			
		});

	}
	
	private boolean updateOrdElapsed_old(ArrayList<Ord> list, int elapsedSec)
	{
		boolean doUpdate = false;
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	
		Calendar cld = Calendar.getInstance(Locale.KOREA);
		long now = cld.getTime().getTime();
		
		for (int i = 0; i < list.size(); i++)
		{
			Ord o = list.get(i);
			if (o.nSEQ < 0) continue;

			if ((o.WAIT / 60) < (o.WAIT + elapsedSec) / 60)
				doUpdate = true;

			try
			{
				o.WAIT = (int)(now - dateFormat.parse(o.REG).getTime()) / 1000 - Global.Login.TimeDiff;
			}
			catch (Exception e) {
				android.util.Log.e("Main", "updateOrdElapsed", e);
				logUtil.w(e);
			}
		}

		return doUpdate;
	}

	/**
	 * Recomputes WAIT for each order it visits and returns true at the first one waiting more than
	 * AssignFire whole hours. With AssignFire 2 that needs at least 10800 s, since 10799 / 3600 is
	 * 2. Orders whose REG fails to parse are skipped, and orders after the first hit keep their
	 * old WAIT.
	 */
	private boolean hasNonFinisOrd(ArrayList<Ord> list)
	{
		DateFormat dtFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		
		Calendar cld = Calendar.getInstance(Locale.KOREA);
		long now = cld.getTime().getTime();
		
		for (int i = 0; i < list.size(); i++)
		{
			Ord o = list.get(i);
			try
			{
				o.WAIT = (int)(now - dtFmt.parse(o.REG).getTime()) / 1000 - Global.Login.TimeDiff;
				if ((o.WAIT / 3600) > Global.Data.AssignFire) return true;
			}
			catch (Exception e) {}
		}
		return false;
	}

	private int NOTIFICATION = 5577;
	/**
	 * Cancels every notification from this manager, then shows one titled with the service title,
	 * using id NOTIFICATION and pointing back to Main.
	 */
	private void showNotification()
	{
		if (mNM == null)
		{
			String ns = Context.NOTIFICATION_SERVICE;
			mNM = (NotificationManager) getSystemService(ns);
		}

		closeNM();

		Class<Main> c = Main.class;
		CharSequence text = getText(R.string.service_title);
		CharSequence title = getText(R.string.service_title);

		notiUtil.show(this, c, title, title, text, NOTIFICATION);
	}

	/**
	 * On connect, the binder is wrapped in a Messenger that all sendToService calls use. replyTo
	 * carries mMessenger so the service has a channel back to CliHandler. Message 101 with the
	 * same replyTo is sent in onDestroy and closeApp.
	 */
	private ServiceConnection mConnection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			Global.Service.Service = new Messenger(service);
			try
			{
				logUtil.w("Service connected.");
				// register this client with the service
				Message msg = Message.obtain(null, 100);
				msg.replyTo = mMessenger;
				Global.Service.sendToService(msg);
			}
			catch (Exception e)
			{
				Log.e("ServiceConnection", "onServiceConnected", e);
				logUtil.w(e);
			}
		}

		public void onServiceDisconnected(ComponentName className)
		{
			// Clearing the Messenger makes the next onCreate bind again instead of going straight
			// to the login check.
			Global.Service.Service = null;
		}
	};

	/**
	 * Built once per activity instance. Registering it with the service through replyTo is what
	 * lets replies reach CliHandler.
	 */
	private Messenger mMessenger = new Messenger(new CliHandler());

	@Override
	public void onDestroy()
	{		
		// The goodbye message and unbind run on a worker thread while the rest of the teardown
		// continues at once, so the unbind may finish after super.onDestroy.
		Thread t = new Thread(new Runnable() {
			public void run()
			{
				try
				{
					// unregister this client from the service
					Message msg = Message.obtain(null, 101);
					msg.replyTo = mMessenger;
					Global.Service.sendToService(msg);
					unbindService(mConnection);
					Global.Service.Service = null;
				}
				catch (Exception e)
				{
					Log.e("Nanumi", "onDestroy", e);
				}
			}
		});
		t.start();

		if (mTimer != null) 
		{
			mTimer.cancel();
			mTimer = null;
		}
		// Removing the callbacks stops mTimerThread and mPycRun from reposting themselves onto a
		// destroyed activity.
		if (mTH != null)
			mTH.removeCallbacks(mTimerThread);
		mPayHadler.removeCallbacks(mPycRun);
		
		if (mPhoneListener != null)
			((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
		if (mBcRcv != null)
			unregisterReceiver(mBcRcv);
		// Registered in registerReciver together with the connectivity receiver, which is
		// unregistered just above only when it exists.
		unregisterReceiver(mScreenOnOffRecv);
		
		// Persists the last-cancel time so loadPrefData can restore it on the next onCreate.
		savePrefData();
		
		super.onDestroy();
	}

	@Override
	public void onRestart()
	{
		super.onRestart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		// When logged in, all three lists redraw on every return to the screen. With GpsForce set,
		// the GPS prompt is checked again each time.
		super.onResume();

		if (Global.Login.IsLogin)
			refreshList(listType.all);
		
		if (Global.CrCfg.GpsForce) chkGpsService2();
	}

	private AudioManager mAdoMnger = null;
	private void chkSpeaer()
	{
		mAdoMnger = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		if (mAdoMnger != null)
			mAdoMnger.setMode(AudioManager.MODE_IN_CALL);
	}

	private MediaPlayer mMediaPlayer = null;
	private void playSound(Context context, Uri alert)
	{
		if (mMediaPlayer == null)
		{
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setLooping(false);

			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				public void onCompletion(MediaPlayer mp)
				{
					mp.release();
				}
			});					
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				public void onPrepared(MediaPlayer mp)
				{
					mp.start();
				}
			});
		}		

		try
		{
			mMediaPlayer.setDataSource(context, alert);

			final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0)
			{
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaPlayer.prepare();	
			}
		}
		catch (Exception e)
		{
			android.util.Log.e("Nanumi.playSound", "", e);
			logUtil.w(e);
		}
	}

	private void adjustVolume()
	{
		try
		{
			AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int volume = (int)(maxVol * (Global.pref.Volume / 100.0f));
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
		}
		catch (Exception e)
		{
			Log.e("Nanumi", "adjustVolume", e);
			logUtil.w(e);
		}
	}

	/**
	 * Sets the music stream to volume percent of its maximum before playing the new-order alarm. A
	 * maximum of 15 at 60 percent gives (int)9.0 = 9.
	 */
	public void testSound(int volume)
	{
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(maxVol * (volume / 100.0f)), 0);

		Alarm.playSound(this, Uri.parse(Global.pref.alarm), false);
	}

	@SuppressWarnings("unused")
	private void alarmxxx(alarmType type)
	{
		try
		{
			switch (type)
			{
			case newOrder:
				playSound(this, Uri.parse(Global.pref.alarm));
				break;
			case assignSuc:
				playSound(this, Uri.parse(Global.pref.alarmAsSuc));
				break;
			case assignFail:
				playSound(this, Uri.parse(Global.pref.alarmAsFail));
				break;
			default:
				playSound(this, Uri.parse(Global.pref.alarmEtc));
				break;
			}
		}
		catch (Exception e)
		{
			// do nothing
		}
	}

	/**
	 * With saved login on and both credentials present, writes the user id and password to their
	 * files under the app's files directory, then reapplies the tab style and redraws the lists.
	 */
	public void applyPreference()
	{
		if (Global.Login.IsLogin && Global.pref.saveLogin && Global.Login.User != null && Global.Login.Pw != null)
		{
			Global.util.saveFileText(getApplicationContext().getFilesDir() + Global.pref.idfile, Global.Login.User, true);
			Global.util.saveFileText(getApplicationContext().getFilesDir() + Global.pref.pwfile, Global.Login.Pw, true);
		}
		applyTabAppearance();
		applyListAppearance();
	}

	private void applyListAppearance()
	{
		refreshList(listType.newOrd);
		refreshList(listType.delivery);
		refreshList(listType.complete);
	}

	private TabHost mMainTab		= null;
	private TextView mEstmAssign	= null;
	private TextView mEstmDone		= null;
	private TextView mEstmSale		= null;
	private TextView mEstmPure		= null;
	private TextView mEstmPay		= null;
	private TextView mEstmRemain	= null;
	
	private ListView mListNew		= null;
	private ListView mListMy 		= null;
	private ListView mListDone 		= null;

	private NewListAdaptor mAdtNew			= null;
	private OrderListAdaptor mAdtMy 		= null;
	private OrderListAdaptor mAdtDone 		= null;
	
	private ListView mListLookup	= null;
	private LookupListAdaptor mLookupAdt = null;

	private String mEstmStart = null;
	private String mEstmEnd = null;
	/**
	 * Set after the lookup tab loads its web content for the first time, so later visits to that
	 * tab do not load it again.
	 */
	private boolean mAdLoaded = false;
	/**
	 * Builds the tabs in a fixed order: new, assigned, done, lookup, then status only when AllAs
	 * is set. updateListCount relies on indexes 0 to 2, onTabChanged relies on the tags, and the ALLAS
	 * reply relies on the count of four fixed tabs.
	 */
	private void initList()
	{
		setTitle(getResources().getString(R.string.title_activity_nanumi));

		mMainTab = getTabHost();
		mMainTab.setup();

		// for new
		TabHost.TabSpec spc = mMainTab.newTabSpec("tab1");
		spc.setContent(R.id.tab1);
		spc.setIndicator("신규");
		mMainTab.addTab(spc);

		// for my order
		spc = mMainTab.newTabSpec("tab2");
		spc.setContent(R.id.tab2);
		spc.setIndicator("배정");
		mMainTab.addTab(spc);

		// for completed orders
		spc = mMainTab.newTabSpec("tab3");
		spc.setContent(R.id.tab3);
		spc.setIndicator("완료");
		mMainTab.addTab(spc);

		// for search order
		spc = mMainTab.newTabSpec("tab4");
		spc.setContent(R.id.tab4);
		spc.setIndicator("조회");
		mMainTab.addTab(spc);

		// for assign list
		if (Global.CrCfg.AllAs)
		{
			spc = mMainTab.newTabSpec("tabAllAs");
			spc.setContent(R.id.tabAllAs);
			spc.setIndicator("현황");
			mMainTab.addTab(spc);
		}		

		applyTabAppearance();
		// The listener is attached only after tab 0 is selected, so that first selection does not
		// call onTabChanged.
		mMainTab.setCurrentTab(0);
		mMainTab.setOnTabChangedListener(this);

		// Adapters are bound after the tabs exist, because each list view lives inside one tab's
		// content.
		initListLayout();

		Button btnStart = (Button)findViewById(R.id.btnStart);
		btnStart.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				openTimePicker(estmDateType.start, dateType.today);
			}
		});
		Button btnEnd = (Button)findViewById(R.id.btnEnd);
		btnEnd.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				openTimePicker(estmDateType.end, dateType.today);
			}
		});

		Button btnToday = (Button)findViewById(R.id.btntoday);
		btnToday.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Calendar c = Calendar.getInstance(Locale.KOREA);
				int cyear = c.get(Calendar.YEAR);
				int cmonth = c.get(Calendar.MONTH);
				int cday = c.get(Calendar.DAY_OF_MONTH);

				// Today sets both ends of the range to the current date.
				setEstmDate(cyear, cmonth, cday, estmDateType.start);
				setEstmDate(cyear, cmonth, cday, estmDateType.end);
			}
		});

		Button btnMonth = (Button)findViewById(R.id.btnthismonth);
		btnMonth.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Calendar c = Calendar.getInstance(Locale.KOREA);
				int cyear = c.get(Calendar.YEAR);
				int cmonth = c.get(Calendar.MONTH);
				// getActualMaximum gives the last day of the current month, for example 30 in a
				// 30-day month, so the range covers the whole month.
				int cday = c.getActualMaximum(Calendar.DAY_OF_MONTH);

				setEstmDate(cyear, cmonth, 1, estmDateType.start);
				setEstmDate(cyear, cmonth, cday, estmDateType.end);
			}
		});

		Button btnYear = (Button)findViewById(R.id.btnthisyear);
		btnYear.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Calendar c = Calendar.getInstance(Locale.KOREA);
				int cyear = c.get(Calendar.YEAR);

				// Months are 0-based here, and setEstmDate adds one, so 0 and 11 become the first
				// of January and the 31st of December.
				setEstmDate(cyear, 0, 1, estmDateType.start);
				setEstmDate(cyear, 11, 31, estmDateType.end);
			}
		});

		Button btnTot = (Button)findViewById(R.id.btntotal);
		btnTot.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Calendar c = Calendar.getInstance(Locale.KOREA);
				int cyear = c.get(Calendar.YEAR);

				// For total, setEstmDate ignores the date parts and only writes the total marker
				// text on both buttons.
				setEstmDate(cyear, 1, 1, estmDateType.total);
			}
		});

		Button btnLookup = (Button)findViewById(R.id.btnLookup);
		btnLookup.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				String startDay = ((TextView)(findViewById(R.id.btnStart))).getText().toString();
				String endDay = ((TextView)(findViewById(R.id.btnEnd))).getText().toString();

				// The marker text from the total button asks for the whole period and is sent to
				// the estimate as "tot". The placeholder texts mean no date was picked. The
				// buttons stay disabled until the estimate reply (case ESTM) turns them back on.
				if ("전체".equals(startDay))
				{
					nnEstm req = new nnEstm("tot", "tot", Global.Login.User);
					Global.Service.sendToService(req);

					nnLookup nnLk = new nnLookup(startDay, endDay);
					Global.Service.sendToService(nnLk);	

					enableLookup(false);
					waitMsg("처리중입니다...");		
				}
				else if ("시작일".equals(startDay) || "종료일".equals(endDay))
				{
					Toast.makeText(Main.this, "조회기간을 선택해 주십시요.", Toast.LENGTH_SHORT).show();
				}
				else
				{					
					// The estimate and the lookup are sent with the button texts exactly as shown.
					// Their replies arrive as the ESTM and LOOKUP cases.
					nnEstm req = new nnEstm(startDay, endDay, Global.Login.User);
					Global.Service.sendToService(req);

					nnLookup nnLk = new nnLookup(startDay, endDay);
					Global.Service.sendToService(nnLk);	

					enableLookup(false);
					waitMsg("처리중입니다...");
				}
			}
		});

		// The estimate fields start empty and are only filled by the ESTM reply.
		mEstmAssign = (TextView)findViewById(R.id.estm_assign);
		mEstmAssign.setText("");

		mEstmDone = (TextView)findViewById(R.id.estm_done);
		mEstmDone.setText("");

		mEstmSale = (TextView)findViewById(R.id.estm_sale);
		mEstmSale.setText("");

		mEstmPure = (TextView)findViewById(R.id.estm_pure);
		mEstmPure.setText("");

		mEstmPay = (TextView)findViewById(R.id.estm_pay);
		mEstmPay.setText("");

		mEstmRemain = (TextView)findViewById(R.id.estm_remain);
		mEstmRemain.setText("");

		mTxtFlingStat = (TextView)findViewById(R.id.txtStatFling);		
		mTxtWorker = (TextView)findViewById(R.id.txtWorker);
		// The banner the connectivity receiver shows while data is down and hides when it returns.
		mTxtNetState = (TextView)findViewById(R.id.txtNetworkState);

		mLookupAdWv = (WebView) findViewById(R.id.lookup_wv_ad);
		mBtnOptionMenu = (Button)findViewById(R.id.wtit_btn_menu);
		mBtnOptionMenu.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// The custom title's menu button opens the same options menu as the device menu
				// key.
				openOptionsMenu();
			}
		});
	}
	
	/**
	 * Turns the date-range buttons on or off while a lookup is pending. Any exception, such as an
	 * id missing from the layout, is only logged.
	 */
	private void enableLookup(boolean enable)
	{
		try
		{
			Button b;
			int[] ids = { R.id.btnStart, R.id.btnEnd, R.id.btntoday, R.id.btnthismonth, R.id.btnthisyear, R.id.btnthisyear, R.id.btntotal };
			for (int i = 0; i < ids.length; i++)
			{
				b = (Button)findViewById(ids[i]);
				b.setEnabled(enable);
			}
		}
		catch (Exception e)
		{
			android.util.Log.e("", "", e);
		}
	}

	/**
	 * Binds each list view to an adapter over the matching Global.Data list, so later edits to
	 * those lists only need notifyDataSetChanged. The GPS version uses the v2 row layout. The CFG
	 * case and handleMsg call this again when the version changes to GPS after the adapters were
	 * built.
	 */
	private void initListLayout()
	{
		mListNew = (ListView)findViewById(R.id.sb_list);

		int listLayout;
		if (Global.CrCfg.Version == htVerType.gps)
			listLayout = R.layout.litem_ordv2;
		else
			listLayout = R.layout.litem_neword;

		mAdtNew = new NewListAdaptor(this, listLayout, Global.Data.mOrderSeq);		
		mListNew.setAdapter(mAdtNew);

		mListMy = (ListView)findViewById(R.id.listView2);

		if (Global.CrCfg.Version == htVerType.gps)
			listLayout = R.layout.litem_ordv2;
		else
			listLayout = R.layout.orderlist_item_row;
		
		mAdtMy = new OrderListAdaptor(this, listLayout, Global.Data.mMySeq);
		mListMy.setAdapter(mAdtMy);
		// Long-press menus for the assigned and done lists are built in onCreateContextMenu and
		// handled in onContextItemSelected.
		registerForContextMenu(mListMy);

		mListDone = (ListView)findViewById(R.id.listComplete);
		// The done list reuses the row layout chosen for the assigned list just above.
		mAdtDone = new OrderListAdaptor(this, listLayout, Global.Data.mDoneSeq);
		mListDone.setAdapter(mAdtDone);
		registerForContextMenu(mListDone);
		mListDone.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				Ord o = getDone(position);
				Intent i = new Intent(Main.this, OrdInfoActivity.class);
				i.putExtra("order", OrdHelper.toString(o));
				i.putExtra("type", dlgTypeHelper.toString(dlgType.done));
				startActivity(i);
			}
		});

		mListLookup = (ListView)findViewById(R.id.list_lookup);
		mLookupAdt = new LookupListAdaptor(this, R.layout.lookup_item, Global.Data.mLookupData);
		mListLookup.setAdapter(mLookupAdt);

		mListLookup.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Rows of the lookup list open the order screen with the done type plus the lookup
				// flag set.
				Ord o = Global.Data.mLookupData.get(position);
				if (o != null)
				{
					Intent i = new Intent(Main.this, OrdInfoActivity.class);
					i.putExtra("order", OrdHelper.toString(o));
					i.putExtra("type", dlgTypeHelper.toString(dlgType.done));
					i.putExtra("lookup", true);
					startActivity(i);
				}
			}
		});

		// The status list is bound only when AllAs is configured at startup. Otherwise the ALLAS
		// reply adds the tab and binds it later.
		if (Global.CrCfg.AllAs)
		{
			mAllAsList = (ListView) findViewById(R.id.lAllAssign);			
			AssignListAdaptor adt = new AssignListAdaptor(this, R.layout.litem_assign, mAsData);
			mAllAsList.setAdapter(adt);
		}
	}


	/**
	 * Scales relative to a 1.5 density baseline. On a screen with density 3.0, 30 becomes 30 / 1.5
	 * * 3.0 = 60.
	 */
	public int DPFromPixel(int pixel)
	{
		final float scale = getResources().getDisplayMetrics().density;
		return (int)(pixel / DEFAULT_HDIP_DENSITY_SCALE * scale);
	}
	/**
	 * The inverse of DPFromPixel. On density 3.0, 60 becomes 60 / 3.0 * 1.5 = 30.
	 */
	public int PixelFromDP(int DP)
	{    	
		final float scale = getResources().getDisplayMetrics().density;
		return (int)(DP / scale * DEFAULT_HDIP_DENSITY_SCALE);
	}

	private static final float DEFAULT_HDIP_DENSITY_SCALE = 1.5f; 

	/**
	 * Drops the manufacturer when the model string already starts with it, so the name is not
	 * repeated.
	 */
	private String getDeviceName()
	{
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer))
		{
			return model;
		}
		else
		{
			return manufacturer + " " + model;
		}
	}
	/**
	 * Returns true for the three listed model codes regardless of API level. Otherwise it returns
	 * true from API 14 and false below it. applyTabAppearance uses the result to center tab text
	 * instead of aligning it to the top.
	 */
	private boolean isOverIcecream()
	{
		boolean needResetFontEtc = true;
		String[] gxNoteModel = { "SGH-I717","SHV-E250","SHV-E160" };
		String dvName = getDeviceName();
		for (int i = 0; i < gxNoteModel.length; i++)
		{
			if (dvName != null && dvName.indexOf(gxNoteModel[i]) >= 0)
			{
				needResetFontEtc = true;
				return needResetFontEtc;
			}
		}		
		if (android.os.Build.VERSION.SDK_INT < 14) needResetFontEtc = false;

		return needResetFontEtc;
	}
	/**
	 * Reads the tab height, text size and color from the default preferences, falling back to the
	 * current Global.pref values, then restyles every tab indicator. It is rerun after the status
	 * tab is added so that tab is styled too. The cast to RelativeLayout and child index 1 as the
	 * label rely on the platform's default tab indicator layout.
	 */
	private void applyTabAppearance()
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

		Global.pref.tabTextColor = pref.getInt("pf_tabtext", Global.pref.tabTextColor);
		Global.pref.tabHeight = pref.getInt("prefTabHeight", Global.pref.tabHeight);
		Global.pref.tabTextSize = pref.getInt("pf_tabtextsize", Global.pref.tabTextSize);

		boolean isGxNote = isOverIcecream();

		TabHost MainTab = getTabHost();
		RelativeLayout relLayout;
		TextView tv;
		for (int i = 0; i < MainTab.getTabWidget().getChildCount(); i++)
		{
			relLayout = (RelativeLayout) MainTab.getTabWidget().getChildAt(i);
			relLayout.getLayoutParams().height = PixelFromDP(Global.pref.tabTextSize);
			relLayout.getLayoutParams().height = Global.pref.tabHeight;
			relLayout.setGravity(Gravity.CENTER);

			tv = (TextView)relLayout.getChildAt(1);
			tv.setTextSize(Global.pref.tabTextSize);
			tv.setTextColor(Global.pref.tabTextColor);
			tv.setPaintFlags(tv.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
			tv.setGravity(isGxNote ? Gravity.CENTER : Gravity.TOP);
			tv.setSingleLine(false);
			tv.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			tv.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
	}

	private enum estmDateType { start, end, total }
	private enum dateType { today, thisMonth, thisYear, none }

	/**
	 * month arrives 0-based, as Calendar and DatePicker give it, and is stored 1-based. Month 0
	 * with day 9 writes year-1-9. For total, only the marker text is written and both mEstm fields
	 * keep their earlier values.
	 */
	public void setEstmDate(int year, int month, int day, estmDateType how)
	{
		++month;
		if (how == estmDateType.start)
		{
			mEstmStart = String.format("%d-%d-%d", year, month, day);
			((TextView)(findViewById(R.id.btnStart))).setText(mEstmStart);
		}
		else if (how == estmDateType.end)
		{
			mEstmEnd = String.format("%d-%d-%d", year, month, day);
			((TextView)(findViewById(R.id.btnEnd))).setText(mEstmEnd);
		}

		if (how == estmDateType.total)
		{
			((TextView)(findViewById(R.id.btnStart))).setText("전체");
			((TextView)(findViewById(R.id.btnEnd))).setText("전체");
		}
	}

	/**
	 * Opens the picker on the date already shown on the start or end button, or on today when the
	 * button holds placeholder or total text. The yyyy-MM-dd parse also accepts the unpadded text
	 * that setEstmDate writes.
	 */
	@SuppressWarnings("deprecation")
	public void openTimePicker(final estmDateType how, dateType period)
	{
		try 
		{
			Calendar c = Calendar.getInstance(Locale.KOREA);
			int cyear = c.get(Calendar.YEAR);
			int cmonth = c.get(Calendar.MONTH);
			int cday = c.get(Calendar.DAY_OF_MONTH);

			String dateStr;
			if (how == estmDateType.start)
				dateStr = ((Button)(findViewById(R.id.btnStart))).getText().toString();
			else
				dateStr = ((Button)(findViewById(R.id.btnEnd))).getText().toString();

			if (!("시작일".equals(dateStr) || "종료일".equals(dateStr) || "전체".equals(dateStr)))
			{
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				Date s = df.parse(dateStr); 

				// getYear counts years from 1900 and getMonth is 0-based, which is what
				// DatePickerDialog expects.
				cyear = s.getYear() + 1900;
				cmonth = s.getMonth();
				cday = s.getDate();
			}

			DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener()
			{
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
				{
					setEstmDate(year, monthOfYear, dayOfMonth, how);
				}
			};

			DatePickerDialog dlg = new DatePickerDialog(this, mDateSetListener, cyear, cmonth, cday);
			dlg.show();
		} 
		catch (Exception e1) 
		{
			android.util.Log.e("", "", e1);
			logUtil.w(e1);
		}
	}
	//Called when changed tab.
	@Override
	public void onTabChanged(String tagId)
	{
		String countTitle = "";		
		if (tagId.equals("tab4"))
		{
			if (mLookupAdWv != null && Global.Login.User != null)
			{
				if (!mAdLoaded)
				{
					mLookupAdWv.loadUrl("http://ads.example/ad/gs/?gs=" + Base64.encodeToString(Global.Login.User.getBytes(), Base64.DEFAULT));
					mAdLoaded = true;
				}
			}
			enableLookup(true);
		}
		else
		{		
			if (tagId.equals("tab1"))
			{
				countTitle = "신규: " + Global.Data.getActiveNewOrdCount();
			}
			else if (tagId.equals("tab2"))
			{
				countTitle = "배정: " + Global.Data.mMySeq.size();
			}
			else if (tagId.equals("tab3"))
			{
				countTitle = "완료: " + Global.Data.mDoneSeq.size();
			}
		}

		((TextView)findViewById(R.id.txtlistcount)).setText(countTitle);
	}

	private void askDone(int i)
	{
		Ord o = getMyOrder(i);
		if (o != null)
		{
			AlertDialog.Builder bld = new AlertDialog.Builder(INST);
			bld.setCancelable(false)
			.setTitle("메뉴")
			.setMessage(o.toString())
			.setPositiveButton("완료", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dlg, int id)
				{
					nnDone req = new nnDone(o.nSEQ, Global.Login.User);
					Global.Service.sendToService(req);
					dlg.cancel();
				}
			})
			.setPositiveButton("주소수정", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dlg, int id)
				{
					nnDone req = new nnDone(o.nSEQ, Global.Login.User);
					Global.Service.sendToService(req);
					dlg.cancel();
				}
			}).setNegativeButton("취소", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dlg, int id)
				{
					dlg.cancel();
				}
			});

			Dialog dlg = bld.create();
			dlg.show();
		}
	}

	/**
	 * The card-view item is shown only for the swipe, hpay and mix reader types.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		 getMenuInflater().inflate(R.menu.activity_nanumi, menu);
		 
		 MenuItem item = menu.findItem(R.id.menu_viewcd);
		 if (item != null)
		 {
			 if (Global.CrCfg.CdType == cdReaderType.swipe || Global.CrCfg.CdType == cdReaderType.hpay || Global.CrCfg.CdType == cdReaderType.mix)
			 {
				 item.setVisible(true);
			 }
			 else
			 {
				 item.setVisible(false);
			 }
		 }

		 return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The toolbar item's title reflects the stored flag, which defaults to shown.
		MenuItem item = menu.findItem(R.id.menu_toolbar);
		if (item != null)
		{
			boolean curStat = prefUtil.getBoolean(this, "pref_toolbar", true);
			item.setTitle(curStat ? "툴바 숨기기" : "툴바 보기");
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Sends four independent requests, whose replies arrive separately as the ORDLIST, DELIVERY,
	 * COMPLETE and REMAIN cases in handleRequestUi. An exception is logged, and any requests after
	 * the failing one are not sent.
	 */
	public void requestAllList()
	{
		try 
		{
			nnReq req = new nnReq(nnType.Req.sORDLIST, "");
			Global.Service.sendToService(req);

			nnReq req1 = new nnReq(nnType.Req.sDELIVERY, "");
			Global.Service.sendToService(req1);

			nnReq req2 = new nnReq(nnType.Req.sCOMPLETE, "");
			Global.Service.sendToService(req2);

			nnRemain rmn = new nnRemain(Global.Login.User);
			Global.Service.sendToService(rmn);
		} 
		catch (Exception e) 
		{
			android.util.Log.e("Nanumi.requestAllList", "request list fail.", e);
		}
	}

	/**
	 * Unlike onDestroy, this also cancels notifications and stops the started service.
	 * savePrefData runs here because System.exit ends the process without further lifecycle
	 * callbacks.
	 */
	private void closeApp()
	{
		logUtil.w("Close app.");
		Thread t = new Thread(new Runnable() {
			public void run()
			{
				try
				{
					// unregister this client from the service
					Message msg = Message.obtain(null, 101);
					msg.replyTo = mMessenger;
					Global.Service.sendToService(msg);

					unbindService(mConnection);
				}
				catch (Exception e)
				{
					android.util.Log.e("Main.onOptionsItemSelected", "", e);
				}
			}
		});
		t.start();

		NotiManager notiMgr = new NotiManager(this, "");
		notiMgr.cancelAll();

		stopService(new Intent(this, GsDataService.class));
		savePrefData();
		finish();
		System.exit(0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.menu_refresh:
			requestAllList();
			break;
		case R.id.menu_settings:
			Intent i = new Intent(this, OptionActivity.class);
			startActivityForResult(i, ACTIVITY_OPTION);
			break;
		case R.id.menu_gps:
			i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(i);
			break;
		case R.id.menu_logout:
			closeApp();
			break;
		case R.id.menu_toolbar:
			// Flips the toolbar between shown and hidden and stores the new state for getView to
			// restore at the next start.
			boolean curTbStat = prefUtil.getBoolean(this, "pref_toolbar", true);
			HorizontalScrollView hsvToolbar = (HorizontalScrollView)findViewById(R.id.main_toolbar);
			hsvToolbar.setVisibility(curTbStat ? View.GONE : View.VISIBLE);
			prefUtil.save(this, "pref_toolbar", !curTbStat);
			break;
		case R.id.menu_delnew:
			// Removes the last row of the new list only locally. The service is not told, and the
			// next ORDLIST reply rebuilds the list.
			if (Global.Data.mOrderSeq.size() > 0)
			{
				Global.Data.mOrderSeq.remove(Global.Data.mOrderSeq.size() - 1);			
				refreshList(listType.newOrd);
			}
			break;
		case R.id.menu_viewcd:
			switch (Global.CrCfg.CdType)
			{
			case swipe:
			case hpay:
				callReceipt(Global.CrCfg.CdType);				
				break;
			// A mix reader asks which reader to open before calling callReceipt.
			case mix:
				AlertDialog.Builder bld = new AlertDialog.Builder(this);
				bld.setTitle("카드리더기 선택");
				bld.setPositiveButton("SWIPE", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						callReceipt(cdReaderType.swipe);
						dialog.dismiss();							
					}
				});
				bld.setNeutralButton("핸디페이", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						callReceipt(cdReaderType.hpay);
						dialog.dismiss();							
					}
				});
				bld.setNegativeButton("닫기", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();							
					}
				});
				bld.show();
				break;
			default:
				break;
			}
			break;
		case R.id.menu_viewnotice:
			i = new Intent(this, NoticeView.class);
			i.putExtra("URL", Global.cfgData.wvData.NoticeView);
			startActivity(i);
			break;
		case R.id.menu_salary:
			i = new Intent(this,  SalaryActivity.class);
			i.putExtra("URL", Global.cfgData.wvData.SalaryView);
			startActivity(i);
			break;
		case R.id.menu_search:
			i = new Intent(this, SearchDoneActivity.class);
			startActivity(i);
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * For swipe, launches an external payment app by explicit class name with fixed check-only
	 * store and order values, without waiting for a result. For hpay, calls the payment module in
	 * lookup mode with only the user id filled in.
	 */
	private void callReceipt(cdReaderType type)
	{
		switch (type)
		{
		case swipe:
			String orderNo = "9999999";
			String cliKey = "9999999-1";

			Intent intent = new Intent();
			intent.setClassName("kr.co.linkapp.swipemobileisp", "kr.co.linkapp.swipemobileisp.StartUp");
			intent.putExtra("connectType", "App");
			intent.putExtra("memberNumber", "MEMBER_NUMBER");
			intent.putExtra("clientKeys", cliKey);
			intent.putExtra("paymentType", "1");

			intent.putExtra("storeNumber", "111111");
			intent.putExtra("storeName", "확인용");
			intent.putExtra("storeCEO", "확인용");
			intent.putExtra("storeTEL", "010-1111-2222");
			intent.putExtra("storeMobileNo", "010-1111-2222");
			intent.putExtra("storeAddress", "확인용");
			intent.putExtra("storeVAN", "KSNET");
			intent.putExtra("storeCATID", "AT000000");

			intent.putExtra("orderName", "확인용");
			intent.putExtra("orderSupply", "1100");
			intent.putExtra("orderTax", "100");
			intent.putExtra("orderMobileNo", "010-1111-2222");
			intent.putExtra("optionInfo", orderNo);

			intent.putExtra("clientUserID", "");
			intent.putExtra("returnURL", "examplepay://swipereturn");
			startActivity(intent);
			break;
		case hpay:
			htIsp1.Param p = new htIsp1.Param(null, null, null, null, null, 
					null, null, vanType.none, null, 0, 0, 0, 
					ispCallType.lookup, null, null, null, Global.Login.User,
					null, null, null, null);
			htIsp1.ispCall(this, 0, p);
			break;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		// The menu resource is chosen by the id of the list view that was long-pressed. Other
		// views get no items.
		switch (v.getId())
		{
		case R.id.listView2:
			getMenuInflater().inflate(R.menu.myordermenu, menu);
			menu.setHeaderTitle("메뉴");
			break;
		case R.id.listComplete:
			getMenuInflater().inflate(R.menu.completemenu, menu);
			menu.setHeaderTitle("메뉴");
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is consumed, so it never closes this screen. The app is left through
		// closeApp from the menu or the close button.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The order is looked up by position again when confirm is pressed, so the ADDRSEQ sent is
	 * that of whichever row holds the position at that moment. An empty address sends nothing.
	 */
	private void showAddrEdit(final boolean CompleteList, final int position)
	{
		final LinearLayout layout = new LinearLayout(this);
		AlertDialog.Builder bld = new AlertDialog.Builder(Main.INST);
		bld.setCancelable(false).setTitle("주소 수정")
		.setPositiveButton("확인", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dlg, int id) 
			{
				Ord done;
				if (CompleteList)
					done = Main.INST.getDone(position);
				else
					done = Main.INST.getMyOrder(position);

				if (done != null)
				{
					// Finds the input field by the tag it is given further down, before the dialog
					// is shown.
					EditText v = (EditText)layout.findViewWithTag("addr");
					String addr = v.getText().toString();
					if (addr != null && addr.length() > 0)
					{
						nnAddrReq req = new nnAddrReq(done.ADDRSEQ, addr, null);
						Global.Service.sendToService(req);
					}
				}
				dlg.cancel();
			}
		})
		.setNegativeButton("취소", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dlg, int id)
			{
				dlg.cancel();
			}
		});

		layout.setOrientation(LinearLayout.VERTICAL);

		TextView l = new TextView(this);
		l.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT));
		l.setText("주소");
		l.setTextColor(Color.WHITE);
		layout.addView(l);

		EditText editText = new EditText(this);
		editText.setTag("addr");
		editText.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.addView(editText);

		bld.setView(layout);
		Dialog dlg = bld.create();
		dlg.show();
	}

	/**
	 * complete sends a done request for an assigned order, and the reply is handled as the DONE
	 * case. The two edit items open showAddrEdit for the assigned or done list. An exception, such
	 * as a missing menu info, makes it return false.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		try
		{
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			Ord o;
			long mid = item.getItemId();
			if (mid == R.id.complete)
			{
				o = getMyOrder(info.position);
				if (o != null)
				{
					nnDone req = new nnDone(o.nSEQ, Global.Login.User);
					Global.Service.sendToService(req);
				}
			}
			else if (mid ==  R.id.editaddr)
			{
				o = getMyOrder(info.position);
				if (o != null)
				{
					showAddrEdit(false, info.position);
				}
			}
			else if (mid ==  R.id.editdone_addr)
			{
				o = getDone(info.position);
				if (o != null)
				{
					showAddrEdit(true, info.position);
				}
			}
		}
		catch (Exception e)
		{
			android.util.Log.e("Nanumi.onContextItemSelected", "bad menuInfo" + e.toString());
			return false;
		}
		return true;
	}

	private void myOnItemClick(int position)
	{
		Ord o = getOrder(position);
		nnOrd req = new nnOrd(o.nSEQ);
		Global.Service.sendToService(req);
	}

	// looked up by name in initListViewGesture, so it must stay public
	public void onOrderClick(int position)
	{
		// FlingDelay.check must pass first. Rows with a negative sequence are status rows inserted
		// by applyOfcState, and tapping them opens nothing.
		if (Global.CrCfg.FlingDelay.check(this, true))
		{		
			Ord o = getOrder(position);
			if (o != null && o.nSEQ >= 0)
			{
				Intent i = new Intent(this, OrdInfoActivity.class);
				i.putExtra("order", OrdHelper.toString(o));
				i.putExtra("type", dlgTypeHelper.toString(dlgType.order));
				startActivity(i);
			}
		}
	}

	/**
	 * The order screen's result comes back under ACTIVITY_MYORDER, which redraws the assigned
	 * list.
	 */
	public void onMyClick(int position)
	{
		Ord o = getMyOrder(position);
		Intent i = new Intent(this, OrdInfoActivity.class);
		i.putExtra("order", OrdHelper.toString(o));
		i.putExtra("type", dlgTypeHelper.toString(dlgType.delivery));
		startActivityForResult(i, ACTIVITY_MYORDER);
	}

	/**
	 * Timer period in seconds. It is used as the repost delay and as the elapsed value passed to
	 * onTimer.
	 */
	private int mTimerPeriod = 1;
	/**
	 * Converts the stored fling settings from density-independent units to pixels: dpi times the
	 * value divided by 160, then rounded. At 480 dpi a minimum of 100 gives 300.5, which becomes
	 * 300.
	 */
	public void initListViewGesture()
	{	
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		float flgSsMin = pref.getInt("prefFlingMin", prefConst.FlingMin);
		float flgSsMax = pref.getInt("prefFlingMax", prefConst.FlingMax);
		float flgSsVel = pref.getInt("prefFlingVel", prefConst.FlingVelocity);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		int wipeMin = (int) (dm.densityDpi * flgSsMin / 160f + 0.5);
		int wipeMax = (int) (dm.densityDpi * flgSsMax / 160f + 0.5);
		int vel = (int)(dm.densityDpi * flgSsVel / 160f + 0.5);

		ListView newList = (ListView)findViewById(R.id.sb_list);

		// With dragging enabled, one gesture detector on the new list handles both taps
		// (onOrderClick) and flings (onRTLFling). With dragging disabled, a plain click listener
		// opens the order instead.
		if (!Global.pref.DisableDrag)
		{
			Method orderClickMethod = null;
			Method orderFling = null;

			try
			{
				// A failed lookup is ignored, and MyGestureDetector then receives null for the tap
				// method.
				orderClickMethod = Main.class.getMethod("onOrderClick", int.class);
			}
			catch (Exception e) {}

			try
			{
				orderFling = Main.class.getMethod("onRTLFling");
			}
			catch (Exception e)
			{
				android.util.Log.e("initListViewGesture", e.toString());
			}

			// The same method is passed for both fling directions.
			mOrderGest = new MyGestureDetector(this, orderClickMethod, orderFling, orderFling, wipeMin, wipeMax, vel);		
			mOrderGest.SetListView(newList);

			final GestureDetector gestureDetector = new GestureDetector(mOrderGest);
			View.OnTouchListener gestureListener = new View.OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event) 
				{
					return gestureDetector.onTouchEvent(event);
				}
			};
			newList.setOnTouchListener(gestureListener);
		}
		else
		{
			newList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) 
				{
					onOrderClick(position);
				}
			});
		}

		ListView myList = (ListView)findViewById(R.id.listView2);
		myList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) 
			{
				onMyClick(position);
			}
		});
	}

	private Ord getOrder(int i)
	{
		// Checks both bounds and returns null outside them.
		return ((i >= 0 && i < Global.Data.mOrderSeq.size()) ? Global.Data.mOrderSeq.get(i) : null);
	}

	public Ord getMyOrder(int i)
	{
		// Returns null at or past the end of the assigned list.
		return (i < Global.Data.mMySeq.size() ? Global.Data.mMySeq.get(i) : null);
	}

	public Ord getDone(int i)
	{
		return (i < Global.Data.mDoneSeq.size() ? Global.Data.mDoneSeq.get(i) : null);
	}

	public void onLTRFling()
	{
	}

	/**
	 * Acts only on the new-order tab, after FlingDelay.check passes. A fling sends an assign
	 * request and shows the wait dialog, which handleRequest closes when any reply arrives. Rows
	 * with a sequence of 0 or less are ignored. Packed orders cannot be taken while PackWait is
	 * set, and during the office's post-cancel wait a dialog shows the seconds left.
	 */
	public void onRTLFling()
	{
		if (mMainTab == null || mMainTab.getCurrentTab() == 0)
		{
			if (Global.CrCfg.FlingDelay.check(this, false))
			{
				if (Global.pref.DisableDrag)
					Toast.makeText(this, "밀어잡기 금지상태입니다.", Toast.LENGTH_SHORT).show();
				else if (Global.CrCfg.NoFling)
					Toast.makeText(this, "밀어잡기 금지상태입니다", Toast.LENGTH_SHORT).show();
				else
				{
					int i = mOrderGest.GetCurPos();
					Ord o = getOrder(i);
					if (o != null && o.nSEQ > 0)
					{
						if (Global.OfcCfg.canAssign())
						{
							if (o.PACK && Global.CrCfg.PackWait > 0)
							{
								if (o.PACK && Global.CrCfg.PackWait > 0)
									Toast.makeText(this, "묶음 오더는 밀어잡기할 수 없습니다.", Toast.LENGTH_SHORT).show();
							}
							else
							{
								nnAssign req = new nnAssign(o.nSEQ, Global.Login.User);
								Global.Service.sendToService(req);

								waitMsg("처리중입니다.");
							}
						}
						else
						{
							AlertDialog.Builder bld = new AlertDialog.Builder(this);
							bld.setMessage("배정 취소 후 " + Global.OfcCfg.CcAsTime + "초 후에 배정받을 수 있습니다. (" + Global.OfcCfg.canAssignAfter() + "초 후 배정가능)");
							bld.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();									
								}
							});

							bld.show();							
						}
					}
				}
			}
		}
	}

	public void onDeliveryFling()
	{
	}

	public void onBtnStart(View v)
	{

	}

	public void onBtnEnd(View v)
	{

	}

	/**
	 * Returns the index of the first order with the given sequence, or -1 when none matches.
	 */
	private int existListOrder(listType type, int orderSeq)
	{
		ArrayList<Ord> list = null;
		switch (type)
		{
		case newOrd:
			list = Global.Data.mOrderSeq;
			break;
		case delivery:
			list = Global.Data.mMySeq;
			break;
		case complete:
			list = Global.Data.mDoneSeq;
			break;
		default:
			break;
		}

		for (int l = 0; l < list.size(); l++)
		{
			Ord lo = list.get(l);
			if (lo.nSEQ == orderSeq) return l;
		}

		return -1;
	}

	/**
	 * For all, searches the new, assigned and done lists in that order and returns the first
	 * match.
	 */
	private Ord getListOrder(listType type, int orderSeq)
	{
		ArrayList<Ord> list1 = null;
		ArrayList<Ord> list2 = null;
		ArrayList<Ord> list3 = null;
		switch (type)
		{
		case newOrd:
			list1 = Global.Data.mOrderSeq;
			break;
		case delivery:
			list1 = Global.Data.mMySeq;
			break;
		case complete:
			list1 = Global.Data.mDoneSeq;
			break;
		case all:
			list1 = Global.Data.mOrderSeq;
			list2 = Global.Data.mMySeq;
			list3 = Global.Data.mDoneSeq;
			break;
		default:
			break;
		}

		Ord lo;
		if (list1 != null)
		{
			for (int l = 0; l < list1.size(); l++)
			{
				lo = list1.get(l);
				if (lo.nSEQ == orderSeq) return lo;
			}
		}
		if (list2 != null)
		{
			for (int l = 0; l < list2.size(); l++)
			{
				lo = list2.get(l);
				if (lo.nSEQ == orderSeq) return lo;
			}
		}
		if (list3 != null)
		{
			for (int l = 0; l < list3.size(); l++)
			{
				lo = list3.get(l);
				if (lo.nSEQ == orderSeq) return lo;
			}
		}

		return null;
	}

	/**
	 * Removes only the first matching order and reports whether one was found.
	 */
	private boolean removeListOrder(listType type, int orderSeq)
	{
		ArrayList<Ord> list = null;
		switch (type)
		{
		case newOrd:
			list = Global.Data.mOrderSeq;
			break;
		case delivery:
			list = Global.Data.mMySeq;
			break;
		case complete:
			list = Global.Data.mDoneSeq;
			break;
		default:
			break;
		}

		boolean z = false;
		for (int l = 0; l < list.size(); l++)
		{
			Ord lo = list.get(l);
			if (lo.nSEQ == orderSeq) {
				list.remove(l);
				z = true;
				break;
			}
		}
		return z;
	}

	/**
	 * Handles an assignment result for any driver. For this user a failure only plays the fail
	 * sound and shows a toast. If another driver got an order in this user's assigned list, it is
	 * dropped from that list. Otherwise the order leaves the new list with its assign time and
	 * joins the assigned list when it is this user's. Returns false when the order was not in the
	 * new list.
	 */
	private boolean doAssign(nrAssign a)
	{
		int di;
		Ord o, n, p;
		int s;
		if (Global.Login.User.equals(a.USER))
		{
			if (!a.RESULT)
			{
				Toast.makeText(INST, (a.MSG != null ? a.MSG : "배정받지 못 했습니다."), Toast.LENGTH_SHORT).show();
				Alarm.play(this, alarmType.assignFail);
				return false;
			}
			else
			{
				Toast.makeText(INST, (a.MSG != null ? a.MSG : "배정되었습니다."), Toast.LENGTH_SHORT).show();
				Alarm.play(this, alarmType.assignSuc);
			}
		}

		di = existListOrder(listType.delivery, a.ORDER);
		if (di > -1 && !a.USER.equals(Global.Login.User))
		{
			Global.Data.mMySeq.remove(di);
			refreshList(listType.delivery);
			return true;
		}
		else
		{
			// remove order from new list
			o = getListOrder(listType.newOrd, a.ORDER);
			{
				s = existListOrder(listType.newOrd, a.ORDER);

				if (o != null)
				{
					o.ASTIME = a.ASTIME;
					Global.Data.mOrderSeq.remove(s);	
				}
				else 
					return false;
			}

			if (Global.Login.User.equals(a.USER) && di < 0)
				Global.Data.mMySeq.add(o);

			// After the removal, s points at the row that followed. If both it and the row before
			// it are status rows, the earlier one is removed so two status rows do not sit next to
			// each other.
			n = Global.Data.get(listType.newOrd, s);
			p = Global.Data.get(listType.newOrd, s - 1);            
			if (n != null && p != null && p.nSEQ < 0 && n.nSEQ < 0)
			{
				Global.Data.mOrderSeq.remove(s - 1);
			}

			return true;
		}
	}

	/**
	 * Stamps the done time, moves the order from the assigned list to the done list and shows the
	 * toast only when the order was not already there. Returns false when the order is not in the
	 * assigned list.
	 */
	private boolean doDone(int orderSeq, String doneTime)
	{
		boolean z = false;
		Ord o = getListOrder(listType.delivery, orderSeq);
		if (o != null)
		{
			o.DONETIME = doneTime;

			removeListOrder(listType.delivery, orderSeq);
			if (existListOrder(listType.complete, orderSeq) < 0)
			{
				Global.Data.addDone(o);
				Toast.makeText(Main.INST, "배달완료되었습니다.", Toast.LENGTH_SHORT).show();
			}
			refreshList(listType.delivery);
			refreshList(listType.complete);
			z = true;
		}
		return z;
	}

	/**
	 * Merges incoming orders into the new list, sorted by REG and then nSEQ. If any existing row
	 * shares a sequence with any incoming order, the whole batch is skipped unless clearList
	 * empties the list first. Orders from another office count against the ShareDay cap and are
	 * dropped past it: with ShareDay 3 and three already shared, the next foreign order is
	 * skipped.
	 */
	private void addNew(Ord[] ords, boolean clearList, boolean playAlarm)
	{
		boolean exist = false;	
		if (ords != null)
		{
			boolean newOrder = true;
			for (int s = 0; s < Global.Data.mOrderSeq.size(); s++)
			{
				Ord o = Global.Data.mOrderSeq.get(s);

				int l;
				for (l = 0; l < ords.length; l++)
				{
					if (o.nSEQ == ords[l].nSEQ)
					{
						exist = true;
						break;
					}	
				}
				if (l < ords.length) newOrder = false;
			}

			if (clearList)
			{
				Global.Data.mOrderSeq.clear();
				exist = false;
			}

			if (!exist)
			{
				int shareCount = Global.Data.myShareCount();
				int realNewOrdCount = Global.Data.realNewOrdCount();
				int callShow = Global.CrCfg.Penalty.getCallShow();

				for (int i1 = 0; i1 < ords.length; i1++)
				{
					if (callShow > 0 && realNewOrdCount >= callShow)
					{
						Log.i("Nanumi", "Exceed callshow");
					}

					if (Global.CrCfg.ShareDay > 0 && Global.Login.OfcSeq != null && !Global.Login.OfcSeq.equals(ords[i1].mOfcSeq))
					{
						if (shareCount >= Global.CrCfg.ShareDay)
						{
							continue;
						}
						else
						{
							shareCount++;
						}            					
					}

					// insert ordered by registration time, then by sequence
					int l;
					// Inserts before the first row that is later, or has the same REG and a higher
					// nSEQ. Rows 5 and 9 with the same REG place an incoming 7 between them.
					// Without such a row the order is appended.
					for (l = 0; l < Global.Data.mOrderSeq.size(); l++)
					{
						Ord o = Global.Data.mOrderSeq.get(l);

						int tc;
						if ((tc = Global.util.timeCompare(o.REG, ords[i1].REG)) >  0 || (tc == 0 && o.nSEQ > ords[i1].nSEQ))
						{
							Global.Data.mOrderSeq.add(l, ords[i1]);
							android.util.Log.i("Nanumi", "Add row data");
							break;
						}
					}
					if (l >= Global.Data.mOrderSeq.size())
					{
						Global.Data.mOrderSeq.add(ords[i1]);
						android.util.Log.i("Nanumi", "Add row data");
					}
				}					
			}
			else
			{
				android.util.Log.i("Nanumi","Ord exists in row. skip.");
			}
		}
		else
		{
			android.util.Log.i("Nanumi","No data.");
		}
		refreshList(listType.newOrd);
	}

	/**
	 * Dispatches one reply by dataType on the UI thread. Each case updates Global.Data and redraws
	 * the affected lists. An exception in any case is logged and swallowed, so a bad reply keeps
	 * whatever changes were made before the failure.
	 */
	private void handleRequestUi(nrData d)
	{
		try
		{
			int di;
			switch (d.dataType)
			{
			case nnType.LOGIN:
			{
				nrLogin l = (nrLogin)d;

				if (l.RESULT)
				{
					// A successful login requests all lists and the balance.
					INST.requestAllList();
				}
			}
			break;
			case nnType.ASSIGN:
			{
				nrAssign a = (nrAssign)d;
				doAssign(a);
				refreshList(listType.newOrd);	
				refreshList(listType.delivery);
				updateStatus(Global.Remain);
			}
			break;
			case nnType.ORD:
			{
				final nrOrd ord = (nrOrd)d;
				AlertDialog.Builder bld = new AlertDialog.Builder(INST);                    
				// Asks the user to accept the offered order. Accepting sends an assign request,
				// whose reply returns as the ASSIGN case.
				bld.setMessage(ord.mTo + "\n\n" + ord.mFrom + "\n\n" + ord.mCnt)
				.setCancelable(false)
				.setPositiveButton("배달", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int id) {
						nnAssign req = new nnAssign(ord.mSeq, Global.Login.User);
						Global.Service.sendToService(req);				
						dlg.cancel();
					}
				});
				bld.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int id) {
						dlg.cancel();
					}
				});
				bld.create().show();
			}
			break;
			case nnType.DONE:
			{
				nrDone done = (nrDone)d;
				if (done.RESULT)
				{
					doDone(done.ORDER, done.DONETIME);

					// A balance of 0 or less in the reply is ignored and the stored balance is
					// kept.
					if (done.REMAIN > 0)
					{
						Global.Remain = done.REMAIN;
						updateStatus(Global.Remain);
					}
				}
				else
					Toast.makeText(this, "완료처리 실패했습니다.", Toast.LENGTH_SHORT).show();

				updateStatus(Global.Remain);
			}
			break;
			case nnType.ESTM:
				nrEstm estm = (nrEstm)d;

				enableLookup(true);

				// Net profit is benefit minus expense, so 50,000 and 12,000 give 38,000. Sale and
				// net are shown when they are non-zero, counts and pay only when positive, and
				// everything else is left empty.
				long pureBf = estm.mBenefit - estm.mExpense;
				mEstmAssign.setText(estm.mAssign > 0 ? (estm.mAssign + "개") : "");

				mEstmDone.setText(estm.mComplete > 0 ? (estm.mComplete + "개") : "");

				mEstmSale.setText(estm.mBenefit != 0 ? Global.util.moneyFormat(estm.mBenefit) + "원" : "");

				mEstmPay.setText(estm.mExpense > 0 ? Global.util.moneyFormat(estm.mExpense) + "원" : "");
				mEstmPure.setText(pureBf != 0 ? Global.util.moneyFormat(pureBf) + "원" : "");

				mEstmRemain.setText(estm.mRemain != 0 ? (Global.util.moneyFormat(estm.mRemain) + "원") : "");

				// Hides the web view once results are on screen.
				if (mLookupAdWv != null)
				{
					mLookupAdWv.setVisibility(View.GONE);
				}
				break;
			case nnType.REMAIN:
				nrRemain rmn = (nrRemain)d;
				updateStatus(rmn.mRemain);
				break;
			case nnType.NEW:
				nrNew newOrd = (nrNew)d;
				// A single new order is merged, and the screen jumps to the new tab.
				addNew(new Ord[] { newOrd.get() }, false, true);
				updateStatus(Global.Remain);
				mMainTab.setCurrentTab(0);
				break;
			case nnType.RELOGIN:
			{
				nrReLogin resLogin = (nrReLogin)d;

				// A failed re-login plays the alert and shows the reply's message in a box built
				// by MessageBox.exitMsg.
				if (resLogin.RESULT)
				{
					Toast.makeText(INST, "재로그인하였습니다.", Toast.LENGTH_SHORT).show();
					INST.requestAllList();    
				}
				else
				{
					Alarm.play(this, alarmType.etc);
					MessageBox.exitMsg(this, null, resLogin.MSG, "확인");
				}
			}
			break;
			case nnType.NOTICE:
			{
				nrNotice ntRes = (nrNotice)d;
				if (ntRes.mMsg != null)
				{
					MessageBox.notice(this, "공지", ntRes.mMsg, "확인", null);
					Alarm.play(this, alarmType.etc);
				}
			}
			break;
			case nnType.ASKGSCHANGE:
				Alarm.play(this, alarmType.etc);
				nrAskGsChange askRes = (nrAskGsChange)d;
				new OfficeCmdDlg(this, askRes.mAssign.mSeq, askRes.mAssign.mOrder.SEQ, askRes.mAssign.mOrder.FROM, askRes.mAssign.mOrder.TO, 
						askRes.mFrom, askRes.mTo, askType.gschg).show();
				break;
			case nnType.GSCHANGE:
			{
				nrGsChange res = (nrGsChange)d;
				if (res.mResult)
				{
					Alarm.play(this, alarmType.etc);
					// A driver change granted to this user adds the returned order to the assigned
					// list.
					Global.Data.mMySeq.add(res.get());
					refreshList(listType.delivery);
				}
			}
			break;
			case nnType.CHGSTATE:
			{
				nrStateChange stRes = (nrStateChange)d;
				Ord o;
				// Applies the state change to the order by reason. Done reasons move it to the
				// done list, cancel reasons remove it, and the other reasons update fields in
				// place.
				switch (stRes.mReason)
				{
				case normalDone:
				case cardDone:
					doDone(stRes.mOrdSeq, stRes.mTime);
					updateStatus(Global.Remain);
					break;
				case cancelAssign:
					if (existListOrder(listType.delivery, stRes.mOrdSeq) > -1)
					{
						o = Global.Data.getOrd(stRes.mOrdSeq);
						if (o != null)
						{
							Global.OfcCfg.cancelResponse(o);

							String desc = "(" + o.FROM + " -> " + o.TO + ")"; 
							removeListOrder(listType.delivery, stRes.mOrdSeq);
							refreshList(listType.delivery);

							NoticeActivity.create(this, "배정취소",
									"배정이 취소되었습니다. \n" + desc, R.raw.cancelassign_confirm, 5);
						}
					}                		
					break;
				case cancel:
				case cancelLocal:
				case cancelStore:
					// A cancel removes the order from the new list and the assigned list. Only the
					// assigned case shows the cancel notice.
					if (existListOrder(listType.newOrd, stRes.mOrdSeq) > -1)
					{
						removeListOrder(listType.newOrd, stRes.mOrdSeq);
						refreshList(listType.newOrd);
						Alarm.play(this, alarmType.etc);
					}
					if (existListOrder(listType.delivery, stRes.mOrdSeq) > -1) 
					{
						o = Global.Data.getOrd(stRes.mOrdSeq);
						String desc = "(" + o.FROM + " -> " + o.TO + ")";

						removeListOrder(listType.delivery, stRes.mOrdSeq);
						refreshList(listType.delivery);

						NoticeActivity.create(this, "배정취소",
								"배정이 취소되었습니다. \n" + desc, R.raw.cancelassign_confirm, 5);
					}
					updateStatus(Global.Remain);
					break;
				case storeDelay1:
				case storeDelay2:
					o = getListOrder(listType.delivery, stRes.mOrdSeq);
					if (o != null)
					{
						// READY holds the store delay reason itself.
						o.READY = stRes.mReason;
						refreshList(listType.delivery);
						Alarm.play(this, alarmType.etc);
					}
					break;
				case cancelCard:
				case setCard:
				{
					// Finds the list that holds the order so that only that list is redrawn.
					listType inList = listType.none;
					o = getListOrder(listType.newOrd, stRes.mOrdSeq);
					if (o != null)
						inList = listType.newOrd;
					else
					{
						o = getListOrder(listType.delivery, stRes.mOrdSeq);
						if (o != null)
							inList = listType.delivery;
						else
						{
							o = getListOrder(listType.complete, stRes.mOrdSeq);
							if (o != null)
								inList = listType.complete;
						}
					}

					if (o != null)
					{
						// CARD is true only for setCard, and false for cancelCard.
						o.CARD = stRes.mReason == changeState.setCard;
						refreshList(inList);
						Alarm.play(this, alarmType.etc);
					}
				}
				break;
				case gsChange:
					// Only the driver the order was moved away from is told.
					if (Global.Login.User.equals(stRes.mFromCrId))
					{
						NoticeActivity.create(this, "기사변경 확인",
								"기사변경되었습니다. 배정취소된 오더를 확인해 주세요.", R.raw.cancelassign_confirm, 5);
					}
					break;
				case gsPickupDelay0:
				case gsPickupDelay5:
				case gsPickupDelay10:
				case gsPickupDelay15:
				case gsPickupDelay20:
					o = Global.Data.getOrd(stRes.mOrdSeq);
					if (o != null)
					{
						o.mPikupEstm = stRes.mTime;
					}
					break;
				}
			}
			break;
			case nnType.ASKASSIGN:
			{
				// The office's assign request is shown only when the order is still in the new
				// list.
				nrAskAssign res = (nrAskAssign)d;
				Ord o = getListOrder(listType.newOrd, res.mOrder);
				if (o != null)
				{
					Alarm.play(this, alarmType.etc);
					new OfficeCmdDlg(this, o, askType.assign).show();
				}
			}
			break;
			case nnType.OFCSTATE:
			{
				// The new office state replaces the old one before status rows are rebuilt by
				// applyOfcState.
				nrOfcState os = (nrOfcState)d;
				Global.OfcCfg.mOfcState = os.mState;
				applyOfcState();
				refreshList(listType.newOrd);
			}
			break;
			case nnType.ALIVE:
			{
				nrAlive alvRes = (nrAlive)d;
				// A heartbeat that names a new order missing from the list triggers a fresh
				// ORDLIST request.
				if (getListOrder(listType.newOrd, alvRes.mNewOrd) == null)
				{
					Log.i("Nanumi.handleRequestUi", "Request new ord list. ord:" + alvRes.mNewOrd);
					Global.Service.sendToService(new nnReq(nnType.Req.sORDLIST, ""));
				}	            		   
			} 
			break;
			case nnType.LOGOUT:
			{
				nrLogout fl = (nrLogout)d;

				// Confirming or cancelling the dialog both stop the service and end the process.
				AlertDialog.Builder bld = new AlertDialog.Builder(this);
				bld.setTitle("로그아웃");
				bld.setMessage(fl.mMsg != null ? fl.mMsg : "");
				bld.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try
						{        	
							stopService(new Intent(Main.this, GsDataService.class));
							android.os.Process.killProcess(android.os.Process.myPid());
							System.exit(1);
						}
						catch (Exception e) 
						{
							android.util.Log.e("Main", "", e);
							logUtil.w(e);
						}
					}
				});
				bld.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface dialog)
					{
						try
						{
							stopService(new Intent(Main.this, GsDataService.class));
							android.os.Process.killProcess(android.os.Process.myPid());
							System.exit(1);	        			
						}
						catch (Exception e) 
						{
							android.util.Log.e("Main", "", e);
							logUtil.w(e);
						}
					}
				});
				bld.show();	            		   
			}
			break;
			case nnType.LOOKUP:
				nrLookup resLookup = (nrLookup)d;
				// Lookup results replace the list completely, and a null list leaves it empty.
				Global.Data.mLookupData.clear();

				if (resLookup.mList != null)
				{
					for (Ord o : resLookup.mList)
						Global.Data.mLookupData.add(o);
				}
				mLookupAdt.notifyDataSetChanged();
				break;
			case nnType.WORK:
			{
				nrWork res = (nrWork)d;
				// Shows the worker count unless HideGsStat is set, in which case the label is
				// hidden.
				if (!Global.CrCfg.HideGsStat)
				{
					if (mTxtWorker != null) mTxtWorker.setText("기사님:" + res.Count);
				}
				else
				{
					if (mTxtWorker.getVisibility() == View.VISIBLE) 
						mTxtWorker.setVisibility(View.GONE);
				}
			}
			break;
			case nnType.PPAYCANCEL:
			{
				nrPpayCancel ccRes = (nrPpayCancel)d;

				// The dialog is shown over the order screen when it is open, otherwise over this
				// screen.
				AlertDialog.Builder bld = new AlertDialog.Builder(OrdInfoActivity.INST != null ? OrdInfoActivity.INST : Main.this);
				bld.setTitle("승인취소").setMessage(ccRes.mMsg)
				.setIcon(Global.AppIcon)
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}					
				});
				bld.show();
				break;
			}            		
			case nnType.CRMSG:
			{
				nrMsg fsMsg = (nrMsg)d;

				Ord o = Global.Data.getOrd(fsMsg.mOrder);
				if (o != null)
				{
					// Attaches the store message to the order and, unless store messages are
					// turned off, opens the chat. Text typed there comes back under
					// ACTIVITY_CRCHAT.
					o.addCrMsg(new crMsg(fsMsg.mSeq, fsMsg.mTime, fsMsg.mMsg, fsMsg.mType));
					if (!Global.pref.TurnOffStoreMsg)
					{
						Intent i1 = new Intent(this, CrChatActivity.class);
						i1.putExtra("STORE", o.FROM);
						i1.putExtra("TO", o.TO);
						i1.putExtra("ORD", o.nSEQ);
						i1.putExtra("TYPE", "2CR");
						i1.putExtra("STMSG", fsMsg.mMsg);
						startActivityForResult(i1, ACTIVITY_CRCHAT);	
					}
				}
			}
			break;
			case nnType.ALLAS:
			{
				final nrAllAs aaRes = (nrAllAs)d;

				if (Global.CrCfg.AllAs)
				{
					// When the status tab is missing, it is added and the items are appended to
					// mAsData. When the tab is present, mAsData is cleared first and then
					// refilled.
					if (mMainTab != null && mMainTab.getTabWidget().getTabCount() < 5)
					{
						TabHost.TabSpec spc = mMainTab.newTabSpec("tabAllAs");
						spc.setContent(R.id.tabAllAs);
						spc.setIndicator("현황");
						mMainTab.addTab(spc);
						mAllAsList = (ListView)findViewById(R.id.lAllAssign);
						if (mAllAsList != null)
						{
							if (aaRes != null && aaRes.mItems != null)
							{
								for (Ord o : aaRes.mItems)
									mAsData.add(o);
							}
							AssignListAdaptor adt = new AssignListAdaptor(this, R.layout.litem_assign, mAsData);
							mAllAsList.setAdapter(adt);
						}
						applyTabAppearance();
					}
					else
					{
						mAsData.clear();
						if (mAllAsList != null)
						{
							if (aaRes != null && aaRes.mItems != null)
							{
								for (Ord o : aaRes.mItems)
									mAsData.add(o);
							}
							AssignListAdaptor adt = (AssignListAdaptor) mAllAsList.getAdapter();
							adt.notifyDataSetChanged();
						}
					}
				}
				break;
			}           		
			case nnType.ASKASSIGNCANCEL:
				// Closes an open office dialog and removes the order from the new list.
				nrAskAssignCancel aac = (nrAskAssignCancel)d;
				if (OfficeCmdDlg.INST != null)
					OfficeCmdDlg.INST.dismiss();
				di = existListOrder(listType.newOrd, aac.mOrder);
				if (di > -1)
				{
					Global.Data.mOrderSeq.remove(di);
					refreshList(listType.newOrd);
				}
				break;
			case nnType.POLICYINFO:
				Policy.set((nrPolicy)d);
				break;
			case nnType.EDITCALL:
				nrEditCall eres = (nrEditCall)d;                		
				if (eres.mItems != null)
				{
					for (editItem itm : eres.mItems)
					{
						// mWhich 1 sets PAY, 2 sets PRICE, and other values are ignored. All lists
						// redraw afterwards.
						switch (itm.mWhich)
						{
						case 1:
							Ord o = Global.Data.getOrd(itm.mOrdSeq);
							if (o != null)
								o.PAY = itm.mIntVal1;
							break;
						case 2:
							o = Global.Data.getOrd(itm.mOrdSeq);
							if (o != null)
								o.PRICE = itm.mIntVal1;
							break;
						}
					}
					refreshList(listType.all);
				}
				break;
			case nnType.CHKLASTCD:
				nrChkLastCd clc = (nrChkLastCd)d;
				// The charge type is set only on success with a positive sequence. The reply's
				// message is toasted in every case.
				if (clc.mSuc && clc.mOrdSeq > 0)
				{
					Ord o = getListOrder(listType.all, clc.mOrdSeq);
					if (o != null)
						o.CHARGE = clc.mAuthType;

					Alarm.playSound(this, R.raw.lastchk_done);
				}				
				Toast.makeText(this, clc.mMsg, Toast.LENGTH_SHORT).show();
				break;
			case nnType.GSTPAY:
			{
				nrGstPay payRes = (nrGstPay)d;
				// The sound plays only for orders that are not prepaid. The done list is redrawn
				// when DONETIME is set, otherwise the assigned list.
				Ord o = getListOrder(listType.all, payRes.Ord);
				if (o != null)
				{
					o.CHARGE = payRes.Stat;
					o.PPAY = payRes.Ppay;

					if (!o.PPAY)
						Alarm.playSound(this, o.CHARGE == payState.authCancel ? R.raw.authcancel : R.raw.authdone);

					refreshList(o.DONETIME != null && o.DONETIME.length() > 0 ? listType.complete : listType.delivery);
				}
			}
			break;
			case nnType.CDAUTHRETRY:
				nrCdAuthRetry rres = (nrCdAuthRetry)d;
				// Queued for the next PayCheck run in preparePayCheck, at most 30 seconds later.
				mPayRetryReply.add(rres);
				break;
			case nnType.STORELIST:
				nrStoreList sl = (nrStoreList)d;
				Global.Data.mStoreList = sl.mData;
				StoreListActivity.doHandle(d);
				break;
			case nnType.CALLEDIT:
				nrCallEdit erreq = (nrCallEdit)d;
				// updateEdit applies the changes and reports which lists hold the edited orders. A
				// list reply opens the edit list, and a single change opens its detail unless edit
				// alarms are off. The reply is also forwarded to an open order screen.
				Global.Data.findInfo fi = Global.Data.updateEdit(erreq);
				if (erreq.mLast != null && erreq.mIsList)
				{
					callEditList lst = new callEditList(this);
					lst.show();
				}
				else if (erreq.mLast != null && erreq.mLast.size() == 1)
				{
					if (!Global.pref.TurnOffEditAlarm)
					{
						Ord lo = erreq.mLast.get(0);
						Ord ord1 = erreq.mPrev.get(0);

						callEditDetail dtl = new callEditDetail(this, lo.nSEQ, false);
						dtl.show();
					}
				}
				else
					Toast.makeText(this, "변경된 콜이 없습니다.", Toast.LENGTH_SHORT).show();

				if (fi != null)
				{
					if (fi.isNew) 
						refreshList(listType.newOrd);
					if (fi.isAssign)
						refreshList(listType.delivery);
					if (fi.isComplete)
						refreshList(listType.complete);
				}

				if (OrdInfoActivity.INST != null)
					OrdInfoActivity.INST.handleRequest(d);
				break; 
			case nnType.CASHPROC:
				final nrCashProc cpRes = (nrCashProc)d;
				if (cpRes.mSuc)
				{
					// On success, the order's cash fields and the balance come from the reply. The
					// result is forwarded to an open order screen, or else shown in a dialog.
					Ord o1 = Global.Data.getOrd(cpRes.mOrd);
					if (o1 != null)
					{
						o1.mGsCash = cpRes.mGsCash;
						o1.mStoreCash = cpRes.mStoreCash;
					}
					updateStatus(cpRes.mRemain);
				}
				if (OrdInfoActivity.INST != null)
				{
					OrdInfoActivity.INST.handleRequest(d);
				}
				else
				{
					showMsg("캐쉬입출금", cpRes.mSuc ? "캐쉬처리가 완료되었습니다." : cpRes.mMsg);
				}
				break;
			case nnType.CANCELDONE:
				nrCancelDone cdRes = (nrCancelDone)d;
				if (cdRes.mSuc)
				{
					Toast.makeText(this, "완료 취소되었습니다", Toast.LENGTH_SHORT).show();
					Alarm.playSound(this, R.raw.canceldone);

					// The lists are redrawn only when moveDone2Assign reports that the order moved
					// back.
					if (Global.Data.moveDone2Assign(cdRes.mSeq))
					{
						refreshList(listType.delivery);
						refreshList(listType.complete);
					}
					// As with case DONE, a balance of 0 or less in the reply is ignored.
					if (cdRes.mRemain > 0)
						Global.Remain = cdRes.mRemain;

					updateStatus(Global.Remain);
				}
				else
				{
					Toast.makeText(this, "완료취소를 실패했습니다", Toast.LENGTH_SHORT).show();
					Alarm.playSound(this, R.raw.canceldonefail);
				}                		
				break;
			case nnType.PICKUP:
			{
				nrPickup puRes = (nrPickup)d;
				if (OrdInfoActivity.INST != null)
				{
					OrdInfoActivity.INST.handleRequest(d);
				}
				// Forwarded to an open order screen, and the pickup time is stored on the order
				// either way.
				Ord o = Global.Data.getOrd(puRes.Ord);
				if (o != null)
					o.PICKUPTIME = puRes.PickupTime;
			}
			break;
			case nnType.CDSTOREINFO:
			case nnType.RECEIPT:
			case nnType.CDSTOREINFO3:
			case nnType.CDAUTHINFO3:
				// These replies are only forwarded, and they are dropped when no order screen is
				// open.
				if (OrdInfoActivity.INST != null)
					OrdInfoActivity.INST.handleRequest(d);
				break;
			case nnType.SEE:
			{
				nrSee seeRes = (nrSee)d;
				Ord o1 = Global.Data.getOrd(seeRes.mOrd);
				if (o1 != null)
				{
					// When the bit with value 8 is set, the seeing driver and time are stored.
					// Otherwise mSeeGs is reset to 0.
					if ((seeRes.mState & 8) > 0)
					{
						o1.mSeeGs = seeRes.mGs;
						o1.mSeeTime = seeRes.mSeeTime;
					}
					else
						o1.mSeeGs = 0;

					refreshList(listType.newOrd);
				}
			}
			break;
			case nnType.CFG:
			{
				nrCfg cfgRes = (nrCfg)d;
				// After the new config is applied, the adapters are rebuilt when the version
				// became GPS while the old row layout is still bound.
				Global.CrCfg.applyConfig(cfgRes);

				if (Global.CrCfg.Version == htVerType.gps && mAdtNew != null && mAdtNew.getResourceId() != R.layout.litem_ordv2)
				{
					initListLayout();
				}

				if (mTxtFlingStat != null)
					mTxtFlingStat.setText(Global.CrCfg.NoFling ? "(밀어잡기불가)" : "(밀어잡기가능)");                   	

				if (Global.CrCfg.Penalty.getCallShow() > 0)
					refreshList(listType.newOrd);

				if (Global.CrCfg.GpsForce) chkGpsService2();

				if (mStoreBtn != null)
					mStoreBtn.setVisibility(Global.CrCfg.ShowStoreList ? View.VISIBLE : View.GONE);

			}
			break;
			case nnType.Req.ORDLIST:
				Log.i("Nanumi", "Recv ordlist");
				nrOrdList rOrd = (nrOrdList)d;
				// The list is cleared and then rebuilt through addNew. applyOfcState reinserts the
				// status rows afterwards.
				Global.Data.mOrderSeq.clear();

				Ord[] ords = rOrd.get();
				addNew(ords, true, false);

				updateStatus(Global.Remain);
				if (Global.Data.mOrderSeq.size() > 0)
					mMainTab.setCurrentTab(0);
				applyOfcState();
				refreshList(listType.newOrd);
				break;
			case nnType.Req.DELIVERY:
				rOrd = (nrOrdList)d;
				// The assigned list is replaced in the order the server sent it.
				Global.Data.mMySeq.clear();

				ords = rOrd.get();
				if (ords != null)
				{
					for (int i1 = 0; i1 < ords.length; i1++)
					{
						Global.Data.mMySeq.add(ords[i1]);
					}
				}
				refreshList(listType.delivery);
				updateStatus(Global.Remain);
				break;
			case nnType.Req.COMPLETE:
			{
				rOrd = (nrOrdList)d;
				Global.Data.mDoneSeq.clear();

				ords = rOrd.get();
				if (ords != null && ords.length > 0)
					Global.Data.addDone(ords);

				refreshList(listType.complete);
				updateStatus(Global.Remain);
				// After the done list arrives, pending messages are requested.
				nnMsgReq msgReq = new nnMsgReq();
				Global.Service.sendToService(msgReq);
			}
			break;
			}
		}
		catch (Exception e)
		{
			logUtil.w(e);
			Log.e("Main.handleRequestUi", "", e);
		}
	}

	/**
	 * Removes every status row (nSEQ below 0), then inserts one row per office state item, taking
	 * items from last to first. Each row goes before the first list row for which timeCompare of
	 * the item's REG against that row's REG is not positive, or at the end when there is none.
	 * When that row does not have a positive sequence, the item is skipped.
	 */
	private void applyOfcState()
	{
		if (!Global.CrCfg.ShowOfcState) return;
		if (Global.OfcCfg.mOfcState == null || Global.OfcCfg.mOfcState.size() <= 0) return;

		int i = Global.Data.mOrderSeq.size() - 1;
		for(; i >= 0; --i)
		{
			Ord o = Global.Data.mOrderSeq.get(i);
			if (o.nSEQ < 0)
			{
				Global.Data.mOrderSeq.remove(i);
			}
		}

		for (int j = Global.OfcCfg.mOfcState.size() - 1; j >= 0; --j)
		{
			ofcStateItem s = Global.OfcCfg.mOfcState.get(j);
			boolean added = false;
			for (i = 0; i < Global.Data.mOrderSeq.size(); i++)
			{
				Ord o = Global.Data.mOrderSeq.get(i);
				if (s.mReg != null && s.mReg.length() > 0 && Global.util.timeCompare(s.mReg, o.REG) > 0) continue;

				added = true;

				if (o.nSEQ > 0)
				{
					Ord n = new Ord();
					n.nSEQ = -1;
					n.REG = s.mReg;
					n.FROM = s.mGsArrive > 0 ? "기사도착:" : "배달현황:";
					n.CNT = s.mGsArrive > 0 ? String.format("%d분", s.mGsArrive) : officeStateHelper.desc(s.mState);
					// For status rows, ADDRSEQ carries the display color from stateColor.
					n.ADDRSEQ = stateColor(s);
					Global.Data.mOrderSeq.add(i, n);
				}
				break;
			}

			if (!added)
			{
				Ord n = new Ord();
				n.nSEQ = -1;
				n.REG = s.mReg;
				n.FROM = s.mGsArrive > 0 ? "기사도착:" : "배달현황:";
				n.CNT = s.mGsArrive > 0 ? String.format("%d분", s.mGsArrive) : officeStateHelper.desc(s.mState);
				n.ADDRSEQ = stateColor(s);
				Global.Data.mOrderSeq.add(n);
			}
		}	
	}

	/**
	 * Arrival minutes of 20 or more give red, 15 to 19 green, and below 15 blue. Without an
	 * arrival time, delay gives green, overflow red and anything else blue.
	 */
	private int stateColor(ofcStateItem s)
	{
		int i;
		if (s.mGsArrive > 0)
		{
			i = s.mGsArrive >= 20 ? Color.rgb(255, 0, 0) : 
				s.mGsArrive < 20 && s.mGsArrive >= 15 ? Color.rgb(0, 255, 0) : 
					Color.rgb(0, 0, 255);	            			
		}
		else
		{
			switch (s.mState)
			{
			case delay:
				i = Color.rgb(0, 255, 0);
				break;
			case overflow:
				i = Color.rgb(255, 0, 0);
				break;
			default:
				i = Color.rgb(0, 0, 255);
				break;
			}
		}
		return i;
	}

	/**
	 * Any thread may call this. The reply is handled on the UI thread after the wait dialog from
	 * waitMsg is closed, so every reply ends a pending spinner.
	 */
	public void handleRequest(final nrData nd)
	{
		runOnUiThread(new Runnable() 
		{
			public synchronized void run() 
			{
				stopWait();
				handleRequestUi(nd);
			}
		});
	}

	/**
	 * On reconnect, the login flag is set and a re-login with the stored credentials is sent. Its
	 * result arrives as case RELOGIN.
	 */
	public void handleEvent(cliEvent type)
	{
		Log.i("Nanumi.handleEvent", "Connection event. type:" + type.toString());
		// Only RECONNECTED is acted on. Other events are only logged.
		switch (type)
		{
		case RECONNECTED:
			Global.Login.IsLogin = true;
			nnReLogin login = new nnReLogin(Global.Login.User, Global.Login.Pw, Global.util.getDeviceId(this));
			Global.Service.sendToService(login);
			runOnUiThread(new Runnable()
			{
				public synchronized void run()
				{
					Toast.makeText(Main.INST, "서버에 재로그인 시도합니다.", Toast.LENGTH_SHORT).show();                		   
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * A single progress dialog is created on first use and reused by later waitMsg calls.
	 */
	ProgressDialog mWait = null;
	public void waitMsg(final String msg)
	{
		if (mWait == null)
			mWait = new ProgressDialog(this);

		runOnUiThread(new Runnable()
		{
			public synchronized void run()
			{
				mWait.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// A null message shows the default processing text.
				mWait.setMessage(msg != null ? msg : "처리중입니다.");
				mWait.show();
			}
		});
	}

	private void stopWait()
	{
		if (mWait != null)
			mWait.cancel();
	}

	/**
	 * Reads each list view's current adapter rather than the fields, so adapters replaced by
	 * initListLayout are covered too. none does nothing.
	 */
	public void refreshList(listType type)
	{
		ListView list;
		OrderListAdaptor adapter;
		switch (type)
		{
		case none:
			break;
		case newOrd:
			list = (ListView)findViewById(R.id.sb_list);
			NewListAdaptor adapter1 = (NewListAdaptor) list.getAdapter();
			adapter1.notifyDataSetChanged();
			break;
		case delivery:
			list = (ListView)findViewById(R.id.listView2);
			adapter = (OrderListAdaptor) list.getAdapter();
			adapter.notifyDataSetChanged();
			break;
		case complete:
			list = (ListView)findViewById(R.id.listComplete);
			adapter = (OrderListAdaptor) list.getAdapter();
			adapter.notifyDataSetChanged();
			break;
		case all:
			list = (ListView)findViewById(R.id.sb_list);
			adapter1 = (NewListAdaptor) list.getAdapter();
			adapter1.notifyDataSetChanged();

			list = (ListView)findViewById(R.id.listView2);
			adapter = (OrderListAdaptor) list.getAdapter();
			adapter.notifyDataSetChanged();

			list = (ListView)findViewById(R.id.listComplete);
			adapter = (OrderListAdaptor) list.getAdapter();
			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		try
		{
			if (requestCode == ACTIVITY_LOGIN)
			{
			}
			else if (requestCode == ACTIVITY_OPTION)
			{
				// After the options screen closes, preferences are reloaded and reapplied, and a
				// text copy of Global.pref is written to prefinfo.
				loadPreference();
				checkScreenOption();
				applyPreference();
				Global.util.saveFileText(getFilesDir() + "/prefinfo", Global.pref.toString(), false);

				if (Global.pref.saveLogin)
				{
					Global.util.saveFileText(getFilesDir() + Global.pref.idfile, Global.Login.User, true);
					Global.util.saveFileText(getFilesDir() + Global.pref.pwfile, Global.Login.Pw, true);
				}
			}
			else if (requestCode == ACTIVITY_MYORDER)
			{
				refreshList(listType.delivery);
			}
			else if (requestCode == ACTIVITY_CRCHAT)
			{
				// Text returned from the chat is trimmed and sent for the ORD extra, which
				// defaults to 0.
				String msg = intent != null ? intent.getStringExtra("MSG") : null;
				if (msg != null && msg.length() > 0)
				{
					if (intent != null)
					{
						int ord = intent.getIntExtra("ORD", 0);
						nnMsg crMsg = new nnMsg(ord, 0, null, msg.trim());
						Global.Service.sendToService(crMsg);
						Toast.makeText(Main.this, "상점에 메시지를 전송했습니다.", Toast.LENGTH_SHORT).show();
					}
				}            		
			}
			else if (requestCode == ACTIVITY_PICK_CARD_IMG)
			{
				String mId = null;

				if (Global.Data.mStoreList != null && Global.Data.mStoreList.size() > 0)
					mId = Global.Data.mStoreList.get(0).mId;
			}
			else if (requestCode ==DOBC_KICC_REQ || requestCode == DOBC_KICC_CANCEL)
			{
				// Success needs a RESULT_CODE of 0000 and an approval number that cardHelper
				// accepts. The extras are then packed into nnCdAuthInfo3 and saved locally first,
				// so the local row id travels with the request.
				if (intent != null)
				{
					String resCode = intent.getStringExtra("RESULT_CODE");

					boolean suc = "0000".equals(resCode);
						String authNo = intent.getStringExtra("APPROVAL_NUM");
						if (Global.CrCfg.DebugLog) logUtil.w("KICC result extra.\n" + activityHelper.getResultExtra(intent));
						if (suc && authNo != null && authNo.length() > 0 && cardHelper.isValidAuthNo(authNo))
						{
							String trNo = intent.getStringExtra("TRAN_NO");
							String trType = intent.getStringExtra("TRAN_TYPE");
							String cardNo = intent.getStringExtra("CARD_NUM");
							String cardName = intent.getStringExtra("CARD_NAME");
							int total = Global.util.toInt(intent.getStringExtra("TOTAL_AMOUNT"));
							int tax = Global.util.toInt(intent.getStringExtra("TAX"));
							int tip = Global.util.toInt(intent.getStringExtra("TIP"));
							String insta = intent.getStringExtra("INSTALLMENT");
							String resMsg = intent.getStringExtra("RESULT_MSG");
							String authDate = intent.getStringExtra("APPROVAL_DATE");
							String orgAuthNo = intent.getStringExtra("ORG_APPROVAL_NUM");
							String acName = intent.getStringExtra("ACQUIRER_NAME");
							int ordSeq = Global.util.toInt(intent.getStringExtra("ORDER_NUM"));

							requestType reqType;
							// The cancel request code reports a cancellation, and the other code
							// reports a new approval.
							if (requestCode == DOBC_KICC_CANCEL)
								reqType = requestType.bcCancel;
							else
								reqType = requestType.bcRequest;

							// p_cash and c_cash select a personal or company cash receipt. Any
							// other type is reported as none.
							cashType cash = cashType.none;
							if ("p_cash".equals(trType))
								cash = cashType.personal;
							else if ("c_cash".equals(trType))
								cash = cashType.company;

							nnCdAuthInfo3 authReqx = new nnCdAuthInfo3(null, ordSeq, requestTypeHelper.toStr(reqType), authDate, authNo, cardName, cardNo, acName, 
									trNo, resMsg, resCode, cashTypeHelper.toStr(cash), "none", total, null, "KICC", 0);

							authReqx.mLocalSeq = cardHelper.save2LocDb(authReqx, this);
							Global.Service.sendToService(authReqx);
						}
				}
			}
		}
		catch (Exception e)
		{
			android.util.Log.e("Nanumi.onActivityResult", "", e);
			logUtil.w(e);
		}
	}

	/**
	 * Copies stored preferences into Global.pref, mostly keeping the current value as the default.
	 * On the first run the four alarm sounds are forced to the device default instead. Turning off
	 * the separator sets SepTxt to null.
	 */
	private void loadPreference()
	{
		try
		{
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

			String defaultAlarm = Global.SoundUtil.getDefaultAlarm(this); 
			if (mFirstRun)
			{
				Global.pref.alarm = defaultAlarm;
				Global.pref.alarmAsSuc = defaultAlarm;
				Global.pref.alarmAsFail = defaultAlarm;
				Global.pref.alarmEtc = defaultAlarm;
			}
			else
			{
				Global.pref.alarm = pref.getString("pf_alarm", defaultAlarm);
				Global.pref.alarmAsSuc = pref.getString("pf_assuc", defaultAlarm);
				Global.pref.alarmAsFail = pref.getString("pf_asfail", defaultAlarm);
				Global.pref.alarmEtc = pref.getString("pf_etcalarm", defaultAlarm);
			}
			Global.pref.alarmUseDef = pref.getBoolean("pf_defalarm", true);
			Global.pref.listTextSize = pref.getInt("pf_listtextsize", Global.pref.listTextSize);
			Global.pref.listTextColor = pref.getInt("pf_listtext", Global.pref.listTextColor);
			Global.pref.timeTextColor = pref.getInt("pf_timetext", Global.pref.timeTextColor);
			Global.pref.packColor = pref.getInt("pf_pack", Global.pref.packColor);

			Global.pref.cardColor = pref.getInt("pf_cardcolor", Color.RED);
			Global.pref.toCashColor = pref.getInt("pf_tocashcolor", Global.pref.toCashColor);
			Global.pref.toCardColor = pref.getInt("pf_tocardcolor", Global.pref.toCardColor);

			Global.pref.storeTextSize = pref.getInt("pf_storetextsize", Global.pref.storeTextSize);
			Global.pref.noNewMsg = pref.getBoolean("pf_nonewmsg", false);
			Global.pref.saveLogin = pref.getBoolean("pf_loginsave", true);
			Global.pref.Volume = pref.getInt("pf_alarmvol", Global.pref.Volume);
			Global.pref.usesSelfVol = pref.getBoolean("pf_useselfvol", true);
			Uri alarm = Uri.parse(Global.pref.alarm);

			Global.pref.lineHeight = pref.getInt("prefLineHeight", Global.pref.lineHeight);

			boolean showSep = pref.getBoolean("prefSepOn", true);
			if (!showSep)
			{
				Global.pref.OrdWidth.SepTxt = null;
			}
			else
			{
				Global.pref.OrdWidth.SepTxt = pref.getString("prefSep", Global.pref.OrdWidth.SepTxt);
			}
			Global.pref.OrdWidth.setWidth(pref.getString("prefWidth", Global.pref.OrdWidth.Def));
			Global.pref.IsMapRoute = pref.getBoolean("pf_maproute", Global.pref.IsMapRoute);
			Global.pref.DisableDrag = pref.getBoolean("pf_disable_drag", Global.pref.DisableDrag);
			Global.pref.AskDoneMore = pref.getBoolean("pf_askdone", false);
			Global.pref.setReader(pref.getString("pf_reader", "0"));
			Global.pref.OtherMap = pref.getBoolean("pf_othermap", false);
			Global.pref.AlwaysLight = pref.getBoolean("pf_alwayslight", false);
			Global.pref.EditAlarmOnce = pref.getBoolean("pf_editonce", false);
			Global.pref.CompleteAlign = pref.getString("pf_assign_align", "BOTTOM");
			Global.pref.ShowPay = pref.getBoolean("pf_show_pay", false);

			Global.pref.TouchDistance = pref.getInt("prefTouchDistance", Global.pref.TouchDistance);
			Global.pref.TouchVelocity = pref.getInt("prefTouchVelocity", Global.pref.TouchVelocity);

			Global.pref.TurnOffEditAlarm = pref.getBoolean("pf_calleditoff", false);
			Global.pref.TurnOffStoreMsg = pref.getBoolean("pf_storemsgturnoff", false);
		}
		catch (Exception e)
		{
			android.util.Log.e("Nanumi.loadPreference", "Fail load pref.", e);
			logUtil.w(e);
		}
	}

	/**
	 * Code 201 requests all lists plus a second balance request, 202 opens the login screen, and
	 * 300 carries an nrData in obj for handleRequest.
	 */
	public void handleMsg(Message msg)
	{
		switch (msg.what)
		{
		case 201:
			requestAllList();
			nnRemain rmn = new nnRemain(Global.Login.User);
			Global.Service.sendToService(rmn);
			break;
		case 202:
			Intent login = new Intent(this, LoginActivity.class);
			startActivityForResult(login, ACTIVITY_LOGIN);
			break;
		case 300:
			final nrData data = (nrData) msg.obj;
			switch (data.dataType)
			{ 
			case nnType.LOGIN:
			case nnType.RELOGIN:
				Main.this.handleRequest(data);
				break;
			case nnType.NEW:
			case nnType.Req.ORDLIST:
			case nnType.Req.COMPLETE:
			case nnType.Req.DELIVERY:
				// For list replies under the GPS version with the old layout still bound, the
				// adapters are rebuilt on the UI thread before the reply is handled, so it fills
				// adapters using the v2 rows.
				if (Global.CrCfg.Version == htVerType.gps && mAdtNew != null && mAdtNew.getResourceId() != R.layout.litem_ordv2)
				{
					Main.this.runOnUiThread(new Runnable() 
					{
						public void run() 
						{
							initListLayout();
							Main.this.handleRequest(data);
						}
					});
				}
				else
					Main.this.handleRequest(data);
				break;
			default:
				Main.this.handleRequest(data);
				break;
			}
			break;
		}
	}

	@SuppressWarnings("unused")
	private int activeCallCountx()
	{
		int count = 0;
		if (mListNew != null)
		{
			for (int i = 0; i < mListNew.getCount(); i++)
			{
				View v = mListNew.getChildAt(i);
				if (v != null)
				{
					TextView v1w = (TextView)v.findViewById(R.id.txtTime1);
					TextView v2w = (TextView)v.findViewById(R.id.v2_wait);

					count += (v1w != null || v2w != null) ? 1 : 0; 
				}
			}
		}
		return count;
	}

	@SuppressWarnings("unchecked")
	private void makeSatusIcon()
	{
		notiUtil.show(this, Main.class, "New Message", "title", "message", NOTIFICATION);
	}

	/**
	 * Time in milliseconds of the last status-tab wait recompute in onTimer.
	 */
	private long mLastAllAs = 0;
	/**
	 * Returns true at the first order with a positive sequence whose current wait is in a later
	 * whole minute than its stored WAIT. WAIT 119 with a current wait of 121 gives 1 < 2. WAIT
	 * itself is not written here, and a parse failure ends the scan with false.
	 */
	private boolean updateOrdElapsed(ArrayList<Ord> list, int elapsedSec)
	{
		try
		{
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

			Calendar cld = Calendar.getInstance(Locale.KOREA);
			long now = cld.getTime().getTime();

			for (int i = 0; i < list.size(); i++)
			{
				Ord o = list.get(i);
				if (o.nSEQ > 0)
				{
					int nowDiff = (int)(now - dateFormat.parse(o.REG).getTime()) / 1000 - Global.Login.TimeDiff;
					if ((o.WAIT / 60) < (nowDiff / 60))
						return true;
				}
			}
		}
		catch (Exception e) 
		{
			android.util.Log.e("Main", "updateOrdElapsed", e);
			logUtil.w(e);
		}
		return false;
	}

	private void chkGpsService()
	{
		try
		{
			String gps = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			if (!gps.matches(".*gps.*") || !gps.matches(".*network.*"))
			{
				AlertDialog.Builder dlg = new AlertDialog.Builder(this);
				dlg.setTitle("GPS확인")
				.setMessage("GPS가 꺼져 있습니다.")
				.setCancelable(false);

				dlg.setPositiveButton("GPS 켜기", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						startActivity(intent);
						dialog.dismiss();
					}
				});
				dlg.show();
			}
		}
		catch (Exception e)
		{
			android.util.Log.e("Main", "", e);
			logUtil.w(e);
		}
	}

	/**
	 * Shows a non-cancelable prompt whenever the GPS provider is off. onResume and the CFG reply
	 * call it while GpsForce is set, so it can appear again each time.
	 */
	private void chkGpsService2()
	{
		try
		{
			LocationManager m = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			if (m != null && !m.isProviderEnabled(LocationManager.GPS_PROVIDER))
			{
				AlertDialog.Builder dlg = new AlertDialog.Builder(this);
				dlg.setMessage("GPS가 꺼져 있습니다. GPS를 켜 주세요.")
				.setCancelable(false);

				LinearLayout ll = new LinearLayout(this);
				ll.setOrientation(LinearLayout.VERTICAL);

				TextView txtDesc = new TextView(this);
				txtDesc.setText("- GPS가 켜져 있는데 알림이 계속 뜨면 GPS를 껐다 켜 주세요.");
				txtDesc.setTextColor(Color.YELLOW);
				ll.addView(txtDesc);

				dlg.setView(ll);

				dlg.setPositiveButton("GPS 켜기", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						startActivity(intent);
						dialog.dismiss();
					}
				});
				dlg.show();
			}
		}
		catch (Exception e)
		{
			android.util.Log.e("Main", "", e);
			logUtil.w(e);
		}

	}

	private void checkScreenOption()
	{
		try
		{
			// Keeps the screen on while this window is shown, depending on AlwaysLight. The
			// options result calls this again after a change.
			if (Global.pref.AlwaysLight)
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			else
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		catch (Exception e)
		{
			logUtil.w(e);
			android.util.Log.e("onCreate", "", e);
		}
	}

	private Button mCardReg = null;
	private Button mStoreBtn = null;
	private Button mBtnEditList	= null;
	private Button mBtnNotice = null, mBtnSalary = null, mBtnClose = null, mBtnHideToolbar = null;
	private Button mBtnSetGps = null;
	private Button mBtnRefresh = null;
	
	/**
	 * The card, store and edit buttons are null-checked as optional in the layout, while the
	 * others are assumed present. The store button's visibility is later set by the CFG reply.
	 */
	private void getView()
	{
		mCardReg = (Button)findViewById(R.id.btnCardReg);
		if (mCardReg != null)
		{
			mCardReg.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Intent i = new Intent(Main.this, StoreListActivity.class);
					i.putExtra("MODE", "card");
					startActivity(i);
				}
			});
		}

		mStoreBtn = (Button)findViewById(R.id.btnStoreList);
		if (mStoreBtn != null)
		{
			mStoreBtn.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Intent i = new Intent(Main.this, StoreListActivity.class);
					i.putExtra("MODE", "lookup");
					startActivity(i);
				}
			});
		}

		mBtnEditList = (Button)findViewById(R.id.btnEditList);
		if (mBtnEditList != null)
		{
			mBtnEditList.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					nnCallEdit editReq = new nnCallEdit();
					Global.Service.sendToService(editReq);
				}
			});
		}
		
		mBtnNotice = (Button)findViewById(R.id.btnNotice);
		mBtnNotice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Main.this, NoticeView.class);
				i.putExtra("URL", Global.cfgData.wvData.NoticeView);
				startActivity(i);
			}
		});
		
		mBtnSalary = (Button)findViewById(R.id.btnSalary);
		mBtnSalary.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Main.this, SalaryActivity.class);
				i.putExtra("URL", Global.cfgData.wvData.SalaryView);
				startActivity(i);
			}
		});
		
		mBtnClose = (Button)findViewById(R.id.btnClose);
		mBtnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeApp();
			}
		});
		
		mBtnHideToolbar = (Button)findViewById(R.id.btnHideToolbar);
		// Restores the toolbar's stored visibility, shown by default. The hide button and the menu
		// item both write the same key.
		boolean showToolBar = prefUtil.getBoolean(this, "pref_toolbar", true);
		mBtnHideToolbar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HorizontalScrollView hsvToolbar = (HorizontalScrollView)findViewById(R.id.main_toolbar);
				hsvToolbar.setVisibility(View.GONE);
				prefUtil.save(Main.this, "pref_toolbar", false);
			}
		});
		HorizontalScrollView hsvToolbar = (HorizontalScrollView)findViewById(R.id.main_toolbar);
		hsvToolbar.setVisibility(showToolBar ? View.VISIBLE : View.GONE);
		
		mBtnSetGps = (Button)findViewById(R.id.btnSetGps);
		mBtnSetGps.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(i);
			}
		});
		
		mBtnRefresh = (Button)findViewById(R.id.btnRefresh);
		mBtnRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				requestAllList();
			}
		});
	}
	
	public String getPath(Uri uri)
	{
		return null;
	}

	/**
	 * Logs data connectivity and network type at each screen on or off broadcast.
	 */
	BroadcastReceiver mScreenOnOffRecv = new BroadcastReceiver()
	{
		public static final String ScreenOff = "android.intent.action.SCREEN_OFF";
		public static final String ScreenOn = "android.intent.action.SCREEN_ON";

		@Override
		public void onReceive(Context contex, Intent intent)
		{
			if (intent != null)
			{
				if (intent.getAction().equals(ScreenOff))
				{
					logUtil.w("Screen off. network:" + (netUtil.isDataConnected(Main.this) ? "on" : "off" )+ ", type:" + netUtil.networkType(Main.this));
				}
				else if (intent.getAction().equals(ScreenOn))
				{
					logUtil.w("Screen on. network:" + (netUtil.isDataConnected(Main.this) ? "on" : "off") + ", type:" + netUtil.networkType(Main.this));
				}
			}
		}
	};	
	
	/**
	 * Persists the last-cancel time so that loadPrefData can restore it after a restart, with 0
	 * when nothing was stored.
	 */
	private void savePrefData()
	{
		prefUtil.save(this, "data_lastcancel", Global.OfcCfg.mLastCancelTime);
	}
	
	private void loadPrefData()
	{
		Global.OfcCfg.mLastCancelTime = prefUtil.getLong(this, "data_lastcancel", 0L);
	}
	
	/**
	 * Uses the application's icon from PackageManager, falling back to Global.AppIcon when the
	 * package lookup fails.
	 */
	private void showMsg(String caption, String msg) 
	{
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(msg);
		bld.setTitle(caption);
		bld.setCancelable(true);

        int appIcon;
        try
        {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), 0);
            appIcon = ai.icon;
        }
        catch (PackageManager.NameNotFoundException e1)
        {
            appIcon = Global.AppIcon;
        }
        bld.setIcon(appIcon);
		bld.setPositiveButton("확인", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
		bld.show();
	}
	
	private void confirmBcWithoutDest(storeInf s)
	{
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(s.mName + " 카드결제 하시겠습니까 ?");
		bld.show();
	}
	
	private void doKiccBc()
	{
		
	}
	
	
}
