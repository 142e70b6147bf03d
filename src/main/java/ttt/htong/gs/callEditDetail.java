/*
 * Shows one edited call as a before-and-after table, taken from the shared
 * Global.Data.mEditHistory list of EditPair entries (mPrev is the old version, mLast the new).
 * onCreate binds the views first and then fills them. Rows for fields that did not change are
 * hidden. For changed fields, the first column gets the old value and the second column the new
 * one. Unless alarms are disabled, an edit sound plays once the table is filled. dismiss and
 * cancel both stop the sound and close through super.dismiss.
 */
package ttt.htong.gs;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import nn.util.logUtil;
import nn.util.osUtil;

import ttt.bestcall.gs.R;

public class callEditDetail extends Dialog {
	/**
	 * Matched against pair.mLast.nSEQ to choose which history entry to show.
	 */
	private int mOrdSeq;
	private TextView mTxtStore, mTxtTo1, mTxtTo2, mTxtPrice1, mTxtPrice2, mTxtCooktime1,
		mTxtCooktime2, mTxtCard1, mTxtCard2, mTxtPack1, mTxtPack2,
		mTxtMsg1, mTxtMsg2;
	private Button mBtnOk;
	private MediaPlayer mMP = null;
	private Context mCtx = null;
	private volatile boolean mClose = false;
	/**
	 * Selects the short arrow-style header instead of the full sentence, and turns off the sound;
	 * callEditList always passes true.
	 */
	private boolean mDisableAlarm = false;
	
	public callEditDetail(Context context, int ordSeq, boolean disableAlarm) {
		super(context);
		
		mOrdSeq = ordSeq;
		mCtx = context;
		mDisableAlarm = disableAlarm;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calleditdetail);
		getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT,
				android.view.WindowManager.LayoutParams.WRAP_CONTENT);
		setTitle("콜정보 수정");
		
		// Any failure while binding or filling views is logged, and the dialog still shows
		// whatever was set before it.
		try {
			getView();
			setView();
		} catch (Exception e) {
			logUtil.w(e);
			Log.e("callEditDetail.onCreate", "", e);
		}
	}
	
	private void getView() throws Exception {
		mTxtStore = (TextView) findViewById(R.id.calledit_detail_store);
		mTxtTo1 = (TextView) findViewById(R.id.calledit_item_to);
		mTxtTo2 = (TextView) findViewById(R.id.calledit_to2);
		
		mTxtPrice1= (TextView) findViewById(R.id.calledit_price);
		mTxtPrice2= (TextView) findViewById(R.id.calledit_price2);
		
		mTxtCooktime1 = (TextView) findViewById(R.id.calledit_cooktime);
		mTxtCooktime2 = (TextView) findViewById(R.id.calledit_cooktime2);
		
		mTxtCard1 = (TextView) findViewById(R.id.calledit_detail_card);
		mTxtCard2 = (TextView) findViewById(R.id.calledit_detail_card2);
		
		mTxtPack1 = (TextView) findViewById(R.id.calledit_detail_pack);
		mTxtPack2 = (TextView) findViewById(R.id.calledit_detail_pack2);
		
		mTxtMsg1 = (TextView) findViewById(R.id.calledit_detail_msg);
		mTxtMsg2 = (TextView) findViewById(R.id.calledit_detail_msg2);
		
		mBtnOk = (Button) findViewById(R.id.calledit_detailok);
		
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}
	
	private void setView() throws Exception {
		// With an empty history nothing is filled in, so every row keeps its layout defaults and
		// no sound plays.
		if (Global.Data.mEditHistory.size() <= 0)
			return;
		
		TableRow row;
		String cardString;
		
		// Only the first pair whose latest version has this sequence is shown, because of the
		// break below. If no pair matches, the views keep their defaults and no sound plays.
		for(EditPair pair : Global.Data.mEditHistory) {
			if (pair.mLast.nSEQ == mOrdSeq) {
				String strTmp;
				if (mDisableAlarm) {
					// The header pairs the new FROM with the old TO, so it names the destination
					// as it was before the edit.
					strTmp = 
							"<b><big>"
									+ pair.mLast.FROM
									+ "</big><b><small>"
									+ " ==> </small>"
									+ " <b><big>"
									+ pair.mPrev.TO
									+ "</big><b>";
				} else {
					strTmp = 
						"<b><big>"
								+ pair.mLast.FROM
								+ "</big><b><small>에서</small>"
								+ " <b><big>"
								+ pair.mPrev.TO
								+ "</big><b><small>로(으로) 가는 콜이 수정되었습니다</small>";
				}
					
				mTxtStore.setText(osUtil.fromHtml(strTmp));
					
				// A null new TO counts as unchanged, so the first label gets the no-change text
				// and the second is cleared.
				if (pair.mLast.TO == null || pair.mLast.TO.equals(pair.mPrev.TO)) {
					mTxtTo1.setText("변동사항 없음");
					mTxtTo2.setText("");
				} else {
					mTxtTo1.setText(pair.mPrev.TO);
					mTxtTo2.setText(pair.mLast.TO);
				}
				
				// CNT counts as unchanged only when each side is null or equal to the other. For
				// example, with prev "10" and last null, the first test passes, but
				// "10".equals(null) fails, so the row shows "10" and "".
				if ( (pair.mLast.CNT == null || pair.mLast.CNT.equals(pair.mPrev.CNT)) &&
						( pair.mPrev.CNT == null || pair.mPrev.CNT.equals(pair.mLast.CNT) ) ) {
					row = (TableRow) findViewById(R.id.calledit_detail_row3);
					row.setVisibility(View.GONE);
				} else {
					mTxtCooktime1.setText(pair.mPrev.CNT != null ? pair.mPrev.CNT : "");
					mTxtCooktime2.setText(pair.mLast.CNT != null ? pair.mLast.CNT : "");					
				}
				
				if (pair.mLast.PRICE == pair.mPrev.PRICE) {
					row = (TableRow) findViewById(R.id.calledit_detail_row4);
					row.setVisibility(View.GONE);
				} else {
					// Prices of zero or below show as blank instead of a formatted amount.
					mTxtPrice1.setText(pair.mPrev.PRICE > 0 ? Global.util.toMoney(pair.mPrev.PRICE) : "");
					mTxtPrice2.setText(pair.mLast.PRICE > 0 ? Global.util.toMoney(pair.mLast.PRICE) : "");
				}

				// The payment row appears when either the card flag or the prepaid flag changed.
				// Each label is an optional prepaid prefix plus card or cash text. Cash text is
				// used only when neither flag is set, so prepaid without card shows the prefix
				// alone.
				if (pair.mLast.CARD == pair.mPrev.CARD && pair.mPrev.mOnPay == pair.mLast.mOnPay) {
					row = (TableRow) findViewById(R.id.calledit_detail_row5);
					row.setVisibility(View.GONE);
				} else {
					cardString = pair.mPrev.mOnPay ? "선결제 " : "";
					cardString += (pair.mPrev.CARD ? "카드" : !pair.mPrev.mOnPay ? "현금" : "");
					mTxtCard1.setText(cardString);

					cardString = pair.mLast.mOnPay ? "선결제 " : "";
					cardString += (pair.mLast.CARD ? "카드" : !pair.mLast.mOnPay ? "현금" : "");
					mTxtCard2.setText(cardString);
				}

				if (pair.mLast.PACK == pair.mPrev.PACK) {
					row = (TableRow) findViewById(R.id.calledit_detail_row6);
					row.setVisibility(View.GONE);
				} else {
					// Only a true PACK flag gets a label; the false side stays blank.
					mTxtPack1.setText(pair.mPrev.PACK ? "묶음" : "");
					mTxtPack2.setText(pair.mLast.PACK ? "묶음" : "");
				}

				// Same null-or-equal rule as CNT: both null, or equal strings, hides the row.
				if ( (pair.mLast.MSG == null || pair.mLast.MSG.equals(pair.mPrev.MSG)) &&
						( pair.mPrev.MSG == null || pair.mPrev.MSG.equals(pair.mLast.MSG) ) ) {
					row = (TableRow) findViewById(R.id.calledit_detail_row7);
					row.setVisibility(View.GONE);
				} else {
					mTxtMsg1.setText(pair.mPrev.MSG != null ? pair.mPrev.MSG : "");
					mTxtMsg2.setText(pair.mLast.MSG != null ? pair.mLast.MSG : "");			
				}

				playSound();					
				break;				
			}
		}		
	}

	/**
	 * Creates a new MediaPlayer on each call, which releases itself when playback completes.
	 * Nothing plays when alarms are disabled or there is no context.
	 */
	private void playSound() {
		try {
			if (!mDisableAlarm && mCtx != null) {
				mMP = MediaPlayer.create(mCtx, R.raw.calledit);
				mMP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mMP.start();
			}
		} catch (Exception e) {
			logUtil.w(e);
			Log.e("callEditDetail.playSound", "", e);
		}
	}

	private void stopSound() {
		try {
			// Acts only when the EditAlarmOnce preference is off and the player exists and is
			// looping. It then stops the player, releases it and clears mMP.
			if (!Global.pref.EditAlarmOnce) {
				if (mMP != null) {
					if (mMP.isLooping()) {
						mMP.stop();
						mMP.release();
						mMP = null;
					}
				}
			}
		} catch (Exception e) {
			logUtil.w(e);
			Log.e("callEditDetail.stopSound", "", e);
		}
	}

	@Override
	public void dismiss() {
		mClose = true;
		stopSound();

		super.dismiss();
	}

	@Override
	public void cancel() {
		mClose = true;
		stopSound();

		// Calls super.dismiss rather than super.cancel, so any OnCancelListener set on this dialog
		// is not run; a cancel ends the same way as a dismiss.
		super.dismiss();
	}
}
