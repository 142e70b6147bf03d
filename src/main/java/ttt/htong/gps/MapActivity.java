/*
 * Shows an order's or a store's position on a web map page inside a WebView and moves a driver
 * marker on that page as locations arrive. onCreate reads the launching intent's extras into
 * fields, then initView loads the map page with a starting center. When the page finishes loading,
 * one JavaScript call chosen from those fields places the target markers. Location updates come
 * through the static updateGsLonLat, which posts to the handler mTH of the instance held in INST,
 * so updates sent while no screen exists are dropped. An optional address bar geocodes typed text
 * and moves the guest marker.
 */
package ttt.htong.gps;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import gps.daum.daumGeoItem;
import gps.daum.daumGeoResult;
import gps.daum.daumRun;
import gps.daum.daumService;

import nn.srv.Ord;
import nn.srv.nnLoc;
import nn.util.logUtil;

import ttt.bestcall.gs.R;
import ttt.htong.gs.Global;

public class MapActivity extends Activity {
	private final static int MAMSG_LOC = 1;
	/**
	 * Latest created screen, read by the static updateGsLonLat; set in onCreate and cleared in
	 * onDestroy only by the same instance.
	 */
	private static MapActivity INST = null;

	private WebView mWV;
	private Ord mOrd = null;
	private String mSearchAddr = null;
	
	private boolean mStoreView = false;
	/**
	 * Becomes true once the first location after page load has been sent as a toTarget route in
	 * store view; later locations only move the marker.
	 */
	private boolean mTargetRoute = false;
	/**
	 * Set by onPageFinished; a location that arrives before it is shown with showGs, never
	 * toTarget.
	 */
	private boolean mLoaded = false;
	private EditText mEdtAddr = null;
	private ViewGroup mLayerEdt = null;
	private Button mBtnSearch = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);

		INST = this;
		Log.d("MapActivity.onCreate", "create mapactivity.");
		try {
			Intent it = getIntent();
			
			mIsLookup = it.getBooleanExtra("LOOKUP", false);
			
			// Defaults to -1 when the extra is absent; only positive numbers are looked up, so 0
			// or less means there is no order.
			int ordSeq = it.getIntExtra("ORD", -1);
			if (ordSeq > 0) mOrd = Global.Data.getOrd(ordSeq);

			// An order number that no longer resolves closes the screen unless it was opened as a
			// lookup; a lookup goes on with mOrd null and uses the extras' store coordinates
			// instead.
			if (mIsLookup==false && (ordSeq>0 && mOrd==null) ) {
				Toast.makeText(this, "다른기사에게 배정되었거나 존재하지 않는 오더입니다.", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				String mode = it.getStringExtra("MODE");
				double lon = it.getDoubleExtra("LON", 0f);
				double lat = it.getDoubleExtra("LAT", 0f);
				
				mSearchAddr = it.getStringExtra("SEARCH");
				
				// Guest coordinates of exactly 0,0 count as unknown and are filled from the
				// LON/LAT extras, written into the order object held in mOrd.
				if ((ordSeq > 0) && mOrd != null && mOrd.mGstLon==0.0 && mOrd.mGstLat==0.0) {
					mOrd.mGstLon = lon;
					mOrd.mGstLat = lat;
				}

				mStoreView = "STORE".equals(mode);
				mStoreLonLatView = "STORELONLAT".equals(mode);
				// Reads the same LON/LAT extras again, kept for the store views and for the case
				// with no order.
				mStoreLon = it.getDoubleExtra("LON", 0f);
				mStoreLat = it.getDoubleExtra("LAT", 0f);
				mStoreName = it.getStringExtra("NAME");
				mStoreAddr = it.getStringExtra("ADDR");
				
				if (Global.MyLastPos != null) {
					mCrLon = Global.MyLastPos.mLon;
					mCrLat = Global.MyLastPos.mLat;
				}

				init();
				initView();
			}
		} catch (Exception e) {
			Log.e("MapActivity", "", e);
			logUtil.w(e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	public void init() throws Exception {
	}
	
	public void initView() throws Exception {
		mEdtAddr = (EditText) findViewById(R.id.map_edt_addr);
		mLayerEdt = (ViewGroup) findViewById(R.id.map_edt_layer);
		mBtnSearch = (Button) findViewById(R.id.map_btn_search);
		
		// The search bar is made visible only for a nonempty SEARCH extra; otherwise it keeps the
		// visibility the layout gives it.
		if (mSearchAddr != null && mSearchAddr.length() > 0) {
			mLayerEdt.setVisibility(View.VISIBLE);
			mEdtAddr.setText(mSearchAddr);
			mBtnSearch.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					reSearchMap(mEdtAddr.getText().toString());
				}});
		}
		
		mWV = (WebView) findViewById(R.id.mapview);
		
		// 자바스크립트 사용함.
		mWV.getSettings().setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT < 18)
		mWV.getSettings().setPluginState(WebSettings.PluginState.ON);
		
		mWV.setWebChromeClient(new WebChromeClient());
		mWV.setHorizontalScrollBarEnabled(true);
		mWV.setVerticalScrollBarEnabled(true);
	
		mWV.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				try {
					String js = null;
					
					// The store view opened without an order shows the store of the extras, as
					// its page was loaded with them.
					if (mStoreLonLatView || mOrd == null) {
						// 기사위치보기
						js = String.format("javascript:showTarget(%f, %f, '%s', '%s' )", mStoreLon, mStoreLat, jsStr(mStoreAddr), jsStr(mStoreName));
					} else {
						if (mStoreView) {
							// 상차지 위치 보는 경우
							js = String.format("javascript:showTarget(%f, %f, '%s', '%s' )", mOrd.mStoreLon, mOrd.mStoreLat, jsStr(mOrd.FROMADDR), jsStr(mOrd.FROM));
						} else {
							// 고객주소의 경로보기
							if (Global.pref.IsMapRoute) {
								// Both IsMapRoute branches build the same call; a store coordinate
								// of zero falls back to addGuest2 with the TO address passed
								// twice.
								if (mOrd.mStoreLon != 0 && mOrd.mStoreLat != 0) {
									js = String.format("javascript:addGuest(%f, %f, '%s', %f, %f, '%s', %f)", 
											mOrd.mGstLon, mOrd.mGstLat, jsStr(mOrd.TO), 
											mOrd.mStoreLon, mOrd.mStoreLat, jsStr(mOrd.FROMADDR), mOrd.mDist);
								} else {
									js = String.format("javascript:addGuest2(%f, %f, '%s', '%s')", mOrd.mGstLon, mOrd.mGstLat, jsStr(mOrd.TO), jsStr(mOrd.TO));
								}
							} else {
								// 일반위치보기
								if (mOrd.mStoreLon != 0 && mOrd.mStoreLat != 0) {
									js = String.format("javascript:addGuest(%f, %f, '%s', %f, %f, '%s', %f)", 
											mOrd.mGstLon, mOrd.mGstLat, jsStr(mOrd.TO), 
											mOrd.mStoreLon, mOrd.mStoreLat, jsStr(mOrd.FROMADDR), mOrd.mDist);
								} else {
									js = String.format("javascript:addGuest2(%f, %f, '%s', '%s')", mOrd.mGstLon, mOrd.mGstLat, jsStr(mOrd.TO), jsStr(mOrd.TO));
								}
								Log.d("MapActivity", js);
							}
						}
					}
					if (js != null) {
						mWV.loadUrl(js);
					}
					
					// Set even when no script was built, so the next location handled may issue
					// toTarget.
					mLoaded = true;
				} catch (Exception e) {
					Log.e("[wvImg]onPageFinished", "", e);
					logUtil.w(e);
				}
			}
			
		});
		
		// Picks the page's starting center: the order's store in store view, else the own last
		// position, else none. For example, a store at 127.0, 37.5 gives the query
		// ?inilon=127.0&inilat=37.5. With no order and neither store mode, no page is loaded.
		if (mOrd != null) {
			String param = "";
			if (mStoreView) {
				param = "?inilon="+mOrd.mStoreLon+"&inilat="+mOrd.mStoreLat;
			} else if (mCrLon != 0) {
				param = "?inilon="+mCrLon+"&inilat="+mCrLat;
			}

			mWV.loadUrl("http://map.example/gs" + param);
		} else if (mStoreLonLatView) {
			String param = "";
			if (mStoreLon != 0) param = "?inilon="+mStoreLon+"&inilat="+mStoreLat;
			
			mWV.loadUrl("http://map.example/gs" + param);
		} else if (mStoreView) {
			String param = "";
			if (mStoreLon != 0) param = "?inilon="+mStoreLon+"&inilat="+mStoreLat;
			
			mWV.loadUrl("http://map.example/gs" + param);
		}
	}
	
	/**
	 * Callable from any thread: the nnLoc is handled on mTH's thread, where the WebView is
	 * touched; onoff is only carried along in the nnLoc.
	 */
	public static void updateGsLonLat(double lon, double lat, boolean onoff ) {
		if (INST != null) {
			Message msg = Message.obtain(INST.mTH, MAMSG_LOC, 0, 0, new nnLoc(lon, lat, onoff));
			INST.mTH.sendMessage(msg);
		}
	}
	
	@Override
	public void onDestroy() {
		// Cleared so that later location updates are dropped instead of reaching a destroyed
		// screen; a newer screen made before this one's destroy keeps its place.
		if (INST == this) INST = null;
		super.onDestroy();
	}
	
	
	// Test 용
	private Handler mTestHandler = new Handler();
	private double mLonDiff = 0.0, mLatDiff = 0.0;
	/**
	 * Each run adds a tenth of the store-to-guest offset, so the simulated position starts one
	 * step past the store, reaches the guest after ten runs and keeps moving the same way,
	 * reposting itself every 2000 ms.
	 */
	private Runnable mLoadThread = new Runnable(){
		public void run() {
			mLonDiff += ( (mOrd.mGstLon - mOrd.mStoreLon) / 10.0f );
			mLatDiff += ( (mOrd.mGstLat - mOrd.mStoreLat) / 10.0f );
			Log.d("", "Lonlat diff. lon:" + mLonDiff + ", lat:"+mLatDiff);
			
			double lon = mOrd.mStoreLon + mLonDiff;
			double lat = mOrd.mStoreLat + mLatDiff;
			
			updateGsLonLat(lon, lat, true);
			
			mTestHandler.postDelayed(this, 2000);
		}
	};
	// Test 용 끝

	
	private Handler mTH = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MAMSG_LOC :
				nnLoc lnlat = (nnLoc) msg.obj;
				if (mWV != null) {
					String js = null;
					// In store view only the first location after page load draws a route; every
					// other location, including any that arrive before the load, just moves the
					// marker with an empty label.
					if (mStoreView && mTargetRoute==false && mLoaded) {
						js = String.format("javascript:toTarget(%f,%f)", lnlat.mLon, lnlat.mLat);
						mTargetRoute = true;
					} else {
						js = String.format("javascript:showGs(%f,%f,'%s')", lnlat.mLon, lnlat.mLat, "");
					}
					
					Log.d("Mapview", js);
					if (js != null) mWV.loadUrl(js);
				}
				break;
			}
		}

	};

	
	/**
	 * Set from the LOOKUP extra and read only in onCreate.
	 */
	private boolean mIsLookup = false;
	
	private boolean mStoreLonLatView = false;
	private double mStoreLon = 0.0, mStoreLat = 0.0;
	private String mStoreName = null, mStoreAddr = null;
	/**
	 * Own last position from Global.MyLastPos at creation, used only for the page's starting
	 * center; 0 means there is none.
	 */
	private double mCrLon = 0f, mCrLat = 0f;

	private static String jsStr(String s) {
		String v = String.valueOf(s);
		StringBuilder sb = new StringBuilder(v.length());
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			if ((c < 0x80 && !Character.isLetterOrDigit(c) && c != ' ') || c == 0x2028 || c == 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Empty or null input does nothing. The lookup result is handled back on the UI thread before
	 * the WebView is touched, and only the first match is used. Its label comes from mOrd.TO, so
	 * this relies on mOrd being set.
	 */
	private void reSearchMap(String addr) {
		if (addr != null && addr.length() > 0 ) {
			daumService daum = new daumService();
			daum.getAddrLonLat(addr, new daumRun(){
				public void run(final daumGeoResult r) {
					MapActivity.this.runOnUiThread(new Runnable(){
						public void run() {
							if (r != null && r.item != null && r.item.size() > 0) {
								// 찾았음.
								daumGeoItem di = r.item.get(0);
								String js = String.format("javascript:addGuest2(%f, %f, '%s', '%s')", di.lng, di.lat, jsStr(mOrd.TO), jsStr(mOrd.TO));
								mWV.loadUrl(js);
							} else {
								// 찾지 못함.
								Toast.makeText(MapActivity.this, "위치를 찾을 수 없습니다.", Toast.LENGTH_SHORT).show();
							}
						}});
				}
			});
		}
	}
	
	/**
	 * The extras of the new intent are not read, so the screen keeps showing what onCreate set up.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d("MapActivity.oNewIntent", "onNewIntent");
	}

}
