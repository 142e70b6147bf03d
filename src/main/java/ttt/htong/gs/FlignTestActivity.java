/*
 * Test screen for swipe gestures on a list. It shows four sample rows and attaches
 * MyGestureDetector, using thresholds read from preferences and converted from dp to pixels. A
 * right-to-left fling removes the touched row and a tap shows a toast. The callbacks are found by
 * reflection through getMethod, so onOrderClick(int) and onRTLFling() must stay public with
 * exactly these signatures.
 */
package ttt.htong.gs;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.ArrayList;

import nn.util.custom.MyGestureDetector;

import ttt.bestcall.gs.R;
import ttt.htong.gs.pref.prefConst;

public class FlignTestActivity extends Activity {

	private ListView mList = null;
	private MyGestureDetector mOrderGest = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flign_test);
		
		// The list is filled before getView, because the adapter wraps this same ArrayList and
		// later changes reach it through notifyDataSetChanged.
		for ( String d : mTestData )
			mData.add(d);
			
		try {
			getView();
		}
		catch( Exception ex ) {
			Log.e("", "", ex);
		}
	}

	private String[] mTestData = {
		"상점 1 -> 목적지 1",
		"상점 2 -> 목적지 2",
		"상점 3 -> 목적지 3",
		"상점 4 -> 목적지 4"
	};
		
	private ArrayList<String> mData = new ArrayList<String>();
	private ArrayAdapter<String> mAdt = null;

	private void getView() throws Exception {
		mList = (ListView) findViewById(R.id.ft_list);
		mAdt = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mData);	
		mList.setAdapter(mAdt);
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Thresholds are stored as int dp values, with prefConst supplying the defaults.
		float flgSsMin = pref.getInt("prefFlingMin" , prefConst.FlingMin);
		float flgSsMax = pref.getInt("prefFlingMax", prefConst.FlingMax);
		float flgSsVel = pref.getInt("prefFlingVel", prefConst.FlingVelocity);	
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// dp is converted to pixels as dp * densityDpi / 160, rounded. For example, 50 dp at 480
		// dpi gives 50 * 480 / 160 + 0.5 = 150.5, which becomes 150.
		int wipeMin = (int) ((dm.densityDpi * flgSsMin) / 160f + 0.5);
		int wipeMax = (int) ((dm.densityDpi * flgSsMax) / 160f + 0.5);
		int vel = (int) ((dm.densityDpi * flgSsVel) / 160f + 0.5);

		Method orderClickMethod = null;
		Method orderFling = null;
		// If the lookup fails, the click method stays null without any log; a failed fling lookup
		// is logged below.
		try {
			orderClickMethod = FlignTestActivity.class.getMethod("onOrderClick",
					int.class);
		} catch (Exception e) {
		}
		try {
			orderFling = FlignTestActivity.class.getMethod("onRTLFling");
		} catch (Exception e) {
			Log.e("initListViewGesture", e.toString());
		}

		// The same orderFling method is passed for both fling callback parameters.
		mOrderGest = new MyGestureDetector(this, orderClickMethod,
				orderFling, orderFling, wipeMin, wipeMax, vel);
		
		mOrderGest.SetListView(mList);
		
		// Every touch on the list goes to a GestureDetector that wraps the custom listener, and
		// its result decides whether the touch is consumed.
		final GestureDetector gestureDetector = new GestureDetector(mOrderGest);
		View.OnTouchListener gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return (gestureDetector.onTouchEvent(event));
			}
		};
		mList.setOnTouchListener(gestureListener);		
	}
	
	/**
	 * Removes the row at the detector's current position. When the last row is removed, the four
	 * sample rows are added back, so the test can go on.
	 */
	public void onRTLFling() {
		int i = mOrderGest.GetCurPos();
		mData.remove(i);
		if ( mData.size() < 1 ) {
			for ( String d : mTestData )
				mData.add(d);			
		}
		mAdt.notifyDataSetChanged();
	}
	
	public void onOrderClick(int position) {
		Toast.makeText(this, "클릭되었습니다 ...", Toast.LENGTH_SHORT).show();
	}
}
