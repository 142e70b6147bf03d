/*
 * Turns gestures over a ListView into reflective calls on an Activity. A tap, or a short slow
 * fling, calls the click method with the row position. A long fast horizontal fling calls the
 * right-to-left or left-to-right method with no arguments. SetListView must be called before any
 * gesture arrives.
 */
package nn.util.custom;

import android.app.Activity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.lang.reflect.Method;

import ttt.htong.gs.Global;

public class MyGestureDetector extends
GestureDetector.SimpleOnGestureListener {

	private Activity mInst;
	private ListView mListView;
	private Method mOnRL; 
	private Method mOnLR;
	private Method mOnClick;
	private int REL_SWIPE_MIN_DISTANCE;
	private int REL_SWIPE_MAX_OFF_PATH;
	private int REL_SWIPE_THRESHOLD_VELOCITY;
	private int mCurPos = 0;
		


	/**
	 * click takes one int; onRL and onLR take none and may be null to ignore that direction. min
	 * and max are pixel distances, and vel is a speed threshold.
	 */
	public MyGestureDetector(Activity inst, Method click, Method onRL, Method onLR , int min, int max, int vel){
		REL_SWIPE_MIN_DISTANCE = min;
		REL_SWIPE_MAX_OFF_PATH = max;
		REL_SWIPE_THRESHOLD_VELOCITY = vel;
		mOnRL = onRL;
		mOnLR = onLR;
		mOnClick = click;
		mInst = inst;

	}

	public void SetListView(ListView v){
		mListView = v;
	}    
	@Override
	public boolean onSingleTapUp(MotionEvent e){
		// pos is -1 when the tap hits no row and is still passed on. Any failure of the call is
		// ignored.
		int pos = mListView.pointToPosition((int)e.getX(), (int)e.getY());
		try{
			mOnClick.invoke(mInst, pos);
		}catch(Exception e1){
		}
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		try {

			mCurPos = mListView.pointToPosition((int)e1.getX(), (int)e1.getY());
			
			// Vertical drift beyond the max path rejects the fling. With min 100, a start at x=400
			// and end at x=250 counts as right to left if the speed passes the threshold.
			if(Math.abs(e1.getY() - e2.getY())> REL_SWIPE_MAX_OFF_PATH){
				Log.d("", "Fling off path.");
			}else if (e1.getX() - e2.getX() > REL_SWIPE_MIN_DISTANCE && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
				// right to left swipe
				Log.d("", "Fling RL detected.");
				
				if(mOnRL != null)
				{
					mOnRL.invoke(mInst);
					return true;
				}
				
			} else if (e2.getX() - e1.getX() > REL_SWIPE_MIN_DISTANCE && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
				// left to right swipe
				Log.d("", "Fling LR detected.");
				
				if(mOnLR != null)
				{
					mOnLR.invoke(mInst);
					return true;
				}
			
			}else{
				Log.d("", "Fling unknown.");

				View v = mListView.getAdapter().getView(mCurPos,null,mListView);
				if(v == null)
					return false;

				v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	            int itemHeight = v.getMeasuredHeight();

	            int dragHeight =  (int) Math.abs(e2.getY()-e1.getY());
	            int dragLength =  (int) Math.abs(e2.getX()-e1.getX());
	          
	            // A fling within TouchDistance on both axes counts as a tap. A TouchVelocity of 0
	            // drops the speed test; otherwise both speeds must stay below it.
	            if( (dragHeight <= Global.pref.TouchDistance) 
	            		&& (dragLength <= Global.pref.TouchDistance)
	            		&& ( Global.pref.TouchVelocity == 0 
	            		|| (Math.abs(velocityX) < Global.pref.TouchVelocity 
	            		&& Math.abs(velocityY) < Global.pref.TouchVelocity)))
	            {
	            	mOnClick.invoke(mInst, mCurPos);
	    			return true;
	            }
			}
		} catch (Exception e) {
			Log.e("", "", e);
		}
		return false;
	}

	public int GetCurPos()
	{
		return mCurPos;
	}

	
}
