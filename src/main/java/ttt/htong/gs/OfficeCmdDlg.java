/*
 * Modal dialog that asks the user to accept or deny a request on an order, while a looping sound
 * plays. Both constructors fill mOrd, make the window full width, run init, and then send an
 * nnCheckRecv to the service for the assign and gschg types. OK sends nnAssign or nnGsChange
 * depending on the type, and Deny sends nnAnswer(false, ...). dismiss and cancel stop the player
 * and release it once, then clear the static INST that points at this dialog.
 */
package ttt.htong.gs;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import nn.com.askType;
import nn.srv.Ord;
import nn.srv.checkType;
import nn.srv.nnAnswer;
import nn.srv.nnAssign;
import nn.srv.nnCheckRecv;
import nn.srv.nnGsChange;
import nn.util.logUtil;

import ttt.bestcall.gs.R;

public class OfficeCmdDlg extends Dialog {

	/**
	 * Set by each constructor, so a newer dialog replaces an older one here; set back to null on
	 * dismiss or cancel.
	 */
	public static OfficeCmdDlg INST = null;
	
	private Ord mOrd;
	private askType mType = askType.none;
	private boolean mStop = false;
	private Context mCtx;
	private int mSound = 0;
	private int mSndId = 0;
	private boolean mIsPlaying = false;
	/**
	 * Set by whichever path releases mMP first (completion, dismiss or cancel), so later paths
	 * skip stop and release.
	 */
	private boolean mIsReleased = false;
	private MediaPlayer mMP = null;
	private int mAsSeq;
	private int mFromGs;
	private int mToGs;
	
	/**
	 * Builds the Ord from its parts. asSeq, fromGs and toGs are used only by the gschg accept
	 * path, and the other constructor leaves them at 0.
	 */
	public OfficeCmdDlg(Context context, int asSeq, int ordSeq, String from, String to, int fromGs, int toGs, askType t) {
		super(context);
		INST = this;
		setContentView(R.layout.officecmd);
		mCtx = context;
		mOrd = new Ord();
		mOrd.FROM = from;
		mOrd.TO = to;
		mOrd.nSEQ = ordSeq;
		mAsSeq = asSeq;
		mType = t;
		mFromGs = fromGs;
		mToGs = toGs;
		
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		init();
		sendCheck();
	}
	
	public OfficeCmdDlg(Context context, Ord o, askType t ) {
		super(context);
		INST = this;
		setContentView(R.layout.officecmd);
		mCtx = context;
		mOrd = o;
		mType = t;
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		init();
		sendCheck();
	}
	
	/**
	 * Any type other than assign or gschg sends no check.
	 */
	private void sendCheck() {
		nnCheckRecv chk;
		switch ( mType ) {
		case assign:
			chk = new nnCheckRecv(checkType.askAssign, mOrd.nSEQ);
			Global.Service.sendToService(chk);
			break;
			
		case gschg:
			chk = new nnCheckRecv(checkType.askGsChange, mOrd.nSEQ);
			Global.Service.sendToService(chk);
			break;
			
		default:
			return;
		}
	}
	
	private void init() {
		// Together with onKeyDown swallowing Back, this leaves the two buttons as the only way to
		// close the dialog.
		setCancelable(false);
		TextView txtFrom = (TextView)findViewById(R.id.txt_cmd_from);
		TextView txtTo = (TextView)findViewById(R.id.txt_cmd_to);
		TextView txtAsk = (TextView)findViewById(R.id.txt_cmd_question);
		Button btnOk = (Button)findViewById(R.id.btn_cmd_ok);
		Button btnDeny = (Button)findViewById(R.id.btn_cmd_deny);
		
		// Any type other than assign gets the change title, sound and question.
		setTitle(mType == askType.assign?"기사배정 요청":"기사변경 요청");
		mSndId = mType==askType.assign?R.raw.ofc_cmd_assign2:R.raw.ofc_cmd_change;
		txtAsk.setText(mType==askType.assign?"기사배정을 수락하시겠습니까?":"기사변경을 수락하시겠습니까?");
		txtTo.setText(mOrd.TO != null ? mOrd.TO : "");
		txtFrom.setText(mOrd.FROM != null ? mOrd.FROM : "");
		btnOk.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				switch ( mType ) {
				case assign: {
					// Assignment is requested only if the order is still in local data. Otherwise
					// a toast is shown, and the dialog is still dismissed without sending
					// anything.
					Ord o = Global.Data.getOrd(mOrd.nSEQ);
					if ( o != null ) {
						nnAssign req = new nnAssign(mOrd.nSEQ, Global.Login.User);
						Global.Service.sendToService(req);
					}
					else {
						Toast.makeText(mCtx, 
								"다른 기사에게 배정요청되었거나 오더가 존재하지 않아서 배정을 요청할 수 없습니다.", 
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
				
				case gschg: {
					nnGsChange chReq = new nnGsChange(mAsSeq, mFromGs, mToGs);
					Global.Service.sendToService(chReq);
				} break;
				}
				// Runs for every type, including types that have no case above.
				dismiss();
			}
		});
		
		btnDeny.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Deny sends the dialog's own type and order sequence, whatever that type is.
				nnAnswer ansReq = new nnAnswer(false, mType, mOrd.nSEQ);
				Global.Service.sendToService(ansReq);
				dismiss();				
			}
		});		
		
		// MediaPlayer.create returns a player that is already prepared, so start() can follow
		// directly. With looping set, the completion listener does not fire while the loop runs,
		// so the sound normally ends in dismiss or cancel.
		mMP = MediaPlayer.create(mCtx, mSndId);
		mMP.setLooping(true);
		mMP.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				try {
					mp.release();
				}
				catch(Exception ex ) {
					logUtil.w(ex);
					Log.e("OfficeCmdDlg", "", ex);
				}
				mIsReleased = true;
			}			
		});	
		mMP.start();		
	}
	
	private synchronized boolean isStop() {
		return mStop;
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Returns true to consume Back, so the dialog stays open.
		case KeyEvent.KEYCODE_BACK: return true;
		default: return super.onKeyDown(keyCode, event);
		}	
	}
	
	@Override
	public void dismiss() {
		try {
			// The mIsReleased check stops an already-released player from being stopped or
			// released again.
			if ( !mIsReleased ) {
				mMP.stop();
				mMP.release();
				mIsReleased = true;
			}
		}
		catch( Exception ex ) {
			logUtil.w(ex);
			Log.e("OfficeCmdDlg", "", ex);
		}
		INST = null;
		super.dismiss();
	}

	@Override
	public void cancel() {
		try {
			// Same release path as dismiss, for when the dialog is cancelled instead of dismissed.
			if ( !mIsReleased ) {
				mMP.stop();
				mMP.release();
				mIsReleased = true;
			}
		}
		catch( Exception ex ) {
			logUtil.w(ex);
			Log.e("OfficeCmdDlg", "", ex);
		}
		INST = null;
		super.cancel();
	}
}
