/*
 * Edits five column widths held in one preference as a comma-separated string, through a dialog
 * with one labelled SeekBar per width. parseVal splits a stored string into the five int fields,
 * and the SeekBar listeners overwrite those fields as the user drags. When the positive button is
 * pressed, valueChanged joins the fields back into a string, persists it and passes it to the
 * change listener. The constructor and onSetInitialValue fill the fields from the default or
 * stored value, and onCreateDialogView and onBindDialogView copy them onto the bars.
 */
package nn.util.seekbar;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import ttt.htong.gs.Global;

public class OrdWidPref extends DialogPreference {
    private Context mCtx ;
    private static final String androidns="http://schemas.android.com/apk/res/android";
    /**
     * One bar per width, in the same order as the five values of the stored string.
     */
    private SeekBar mWait,mFrom, mTo, mCnt,mSep ;
    private TextView mWaitTxt,mFromTxt,mToTxt,mCntTxt,mSepTxt ;
    /**
     * Current widths; each bar's listener writes its field, so these hold unsaved edits until the
     * dialog is confirmed or rebuilt.
     */
    private int mWaitWid,mFromWid,mToWid,mCntWid,mSepWid;

    private String mDlgMsg ;
    /**
     * Read from the unprefixed min attribute, with 1 as the default.
     */
    private int mMin ;
    private int mMax ;
    private String mDefault ;

    public OrdWidPref(Context context, AttributeSet attrs) {
        super(context,attrs);
        mCtx 		= context ;

        mDefault = Global.pref.OrdWidth.Def ;
        // The message text comes from android:dialogMessage in the preference XML.
        mDlgMsg = attrs.getAttributeValue(androidns,"dialogMessage") ;
        mMin = attrs.getAttributeIntValue(null, "min", 1);
        // The XML android:defaultValue replaces the earlier assignment and is the string parseVal
        // uses here.
        mDefault = attrs.getAttributeValue(androidns,"defaultValue") ;
        parseVal(mDefault) ;
        // All five bars share this maximum, taken from android:max, or 100 if the attribute is
        // absent.
        mMax = attrs.getAttributeIntValue(androidns, "max", 100);
    }

    @Override
    protected View onCreateDialogView() {
        LinearLayout.LayoutParams params ;
        LinearLayout layout = new LinearLayout(mCtx) ;
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(6, 6, 6, 6);

        // Seek bar Setting
        mWaitTxt = new TextView(mCtx);
        mWaitTxt.setGravity(Gravity.LEFT);
        mWaitTxt.setTextSize(17);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(mWaitTxt, params);

        mWait = new SeekBar(mCtx);
        // Each listener shows the current number after its label and records it, so the field
        // tracks the bar both on user drags and on setProgress calls.
        mWait.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mWaitTxt.setText("경과시간 폭 : "+ progress) ;
                mWaitWid    = progress ;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        }) ;
        layout.addView(mWait, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT)) ;

        // Store Name
        mFromTxt = new TextView(mCtx);
        mFromTxt.setGravity(Gravity.LEFT);
        mFromTxt.setTextSize(17);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT) ;
        layout.addView(mFromTxt, params);

        mFrom = new SeekBar(mCtx);
        mFrom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mFromTxt.setText("상점명 폭 : "+ progress) ;
                mFromWid    = progress ;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        layout.addView(mFrom, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT)) ;

        // Target Store Name
        mToTxt = new TextView(mCtx);
        mToTxt.setGravity(Gravity.LEFT);
        mToTxt.setTextSize(17);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT) ;
        layout.addView(mToTxt, params);

        mTo = new SeekBar(mCtx);
        mTo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mToTxt.setText("목적지 폭 : "+ progress) ;
                mToWid  = progress ;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        }) ;
        layout.addView(mTo, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT)) ;

        // Order content
        mCntTxt = new TextView(mCtx);
        mCntTxt.setGravity(Gravity.LEFT);
        mCntTxt.setTextSize(17);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT) ;
        layout.addView(mCntTxt, params);

        mCnt = new SeekBar(mCtx);
        mCnt.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mCntTxt.setText("주문내용 폭 : "+ progress) ;
                mCntWid = progress ;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        }) ;
        layout.addView(mCnt, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT)) ;

        // Order separator
        mSepTxt = new TextView(mCtx);
        mSepTxt.setGravity(Gravity.LEFT);
        mSepTxt.setTextSize(17);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT) ;
        layout.addView(mSepTxt, params);

        mSep = new SeekBar(mCtx);
        mSep.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mSepTxt.setText("분리문자 폭 : "+ progress) ;
                mSepWid = progress ;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        }) ;
        layout.addView(mSep, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT)) ;

        // The maximum is set before any setProgress below, because a progress above the maximum
        // would be clamped.
        SeekBar[]       wid ;
        wid = new SeekBar[]{mWait,mFrom, mTo, mCnt, mSep};
        for (int i =0 ; i < wid.length ; i++)
            wid[i].setMax(mMax) ;

        // The stored string is reloaded on each dialog build, so widths dragged in an earlier
        // dialog that was not confirmed are replaced by the saved ones.
        if (shouldPersist()) {
            parseVal(getPersistedString(mDefault));
        }
        // These are bare labels. The setProgress calls that follow replace them with label plus
        // number through the listeners, except for a width of 0, where the bar's progress does not
        // change and no callback fires.
        mWaitTxt.setText("경과시간 폭") ;
        mFromTxt.setText("상점명 폭") ;
        mToTxt.setText("목적지 폭") ;
        mCntTxt.setText("주문내용 폭") ;
        mSepTxt.setText("분리문자 폭") ;

        mWait.setProgress(mWaitWid);
        mFrom.setProgress(mFromWid);
        mTo.setProgress(mToWid);
        mCnt.setProgress(mCntWid);
        mSep.setProgress(mSepWid);

        return layout ;

    }
    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        // Keeps the max-then-progress order on bind; a value larger than mMax ends up clamped and,
        // through the listener, the field takes the clamped value.
        mWait.setMax(mMax);
        mWait.setProgress(mWaitWid);
        mFrom.setMax(mMax);
        mFrom.setProgress(mFromWid);
        mTo.setMax(mMax);
        mTo.setProgress(mToWid);
        mCnt.setMax(mMax);
        mCnt.setProgress(mCntWid);
        mSep.setMax(mMax);
        mSep.setProgress(mSepWid);
    }
    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        super.onSetInitialValue(restore, defaultValue);
        // When restore is true, the stored value is read if persisting is enabled, with mDefault
        // as the fallback when nothing is stored; otherwise the widths start from mDefault.
        if (restore) {
            parseVal(shouldPersist() ? getPersistedString(mDefault) : mDefault);
        } else {
            parseVal(mDefault) ;
        }
    }
    /**
     * Takes entries 0 to 4 of Global.pref.OrdWidth.parseWidth's result as the widths for mWait,
     * mFrom, mTo, mCnt and mSep, in that order.
     */
    private void parseVal(String v) {
        int[]           vals ;
        vals    = Global.pref.OrdWidth.parseWidth(v) ;
        mWaitWid    = vals[0] ;
        mFromWid    = vals[1] ;
        mToWid      = vals[2] ;
        mCntWid     = vals[3] ;
        mSepWid     = vals[4] ;
    }
    private void valueChanged() {
        String          v ;
        Object[] oFmt = new Object[5] ;

        oFmt[0] = mWaitWid ;
        oFmt[1] = mFromWid ;
        oFmt[2] = mToWid ;
        oFmt[3] = mCntWid ;
        oFmt[4] = mSepWid ;

        // Joins the widths in bar order; for example 10, 25, 25, 40 and 2 become "10,25,25,40,2",
        // the form parseVal reads back.
        v = String.format("%d,%d,%d,%d,%d", oFmt) ;
        if (shouldPersist()) {
            persistString(v);
        }
        // The change listener is told of the new string even when persisting is off.
        callChangeListener(v);
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button saves; for any other button the dragged widths stay in the
        // fields unsaved.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            valueChanged() ;
            dialog.dismiss(); //Dismiss the dialog at the end
        }
    }
}
