/*
 * Runs a card payment screen that reads the card number and expiry from a card reader or from
 * manual entry, takes an amount and an installment choice, and sends an approval request through
 * the Payapp card controller. onCreate fills the order fields from the launching intent, binds the
 * views, and creates a ReaderHelper. That helper is stored both in mRH and in GlobalPay.RH, and a
 * receiver registered on it turns track-2 data into the card and expiry fields. The OK button runs
 * reqBc, which validates input in prepareReq, shows a blocking wait dialog and calls
 * approvePayapp. Results come back as messages to mPapHandler, which opens the receipt screen on
 * success or shows an error dialog. Returning from the receipt screen finishes this screen, and
 * onDestroy removes the receiver before closing the helper.
 */
package ttt.pay.isp1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import nn.srv.nrCdStoreInfo;
import nn.util.logUtil;

import ttt.bestcall.gs.R;
import ttt.htong.gs.Global;
import ttt.htong.gs.PapReceiptActivity;
import ttt.pay.isp2.GlobalPay;
import ttt.pay.payapp.PayappCardAccountController;
import ttt.pay.payapp.PayappData;
import ttt.pay.udid.OkcheckApprovalSource;
import ttt.pay.udid.OkcheckCommonResult;
import ttt.pay.udid.OkcheckModule;
import ttt.pay.udid.OkcheckModuleFactory;
import ttt.pay.util.cmUtil;
import ttt.pay.van.requestType;
import ttt.pay.van.vanFrInfo;
import ttt.pay.van.vanResponse;

public class PapActivity extends Activity {
	//-----------------------------------------------
	//필드정의부분
	//-----------------------------------------------
	private final static int BCATV_RECEIPT=100;
	//------------------------------
	//상수정의부분
	//------------------------------
	public final static int HEIGHT=64;
	public final static int WIDTH=128;
	private final static int M_SIGN_AUTO_COMMIT_TIME=2000; //자동 사인 2초 전송

	//클래스 멤버 변수=========================================================
	//UI필드
	private Button mBtnOk,mBtnClose=null;
	private EditText mEditCard,mEditMonth,mEditYear,mEditMoney;
	
	private TextView mTxtStoreName=null;
	private TextView mTxtTo;
	private Spinner mSpnHal;
	private RadioGroup mKinType;
	
	//내부 변수
	private EditText [] mKinEdits=null;
	private String mPapId=null;
	private String mTo=null;
	private String mStore=null;
	/**
	 * Order sequence from the ORDSEQ extra, sent to Payapp as var2; stays 0 when the extra is
	 * absent.
	 */
	private int mOrdSeq=0;
	/**
	 * Starts as the TOTAL extra for display, then prepareReq overwrites it with the amount typed
	 * in the money field, which is what gets sent.
	 */
	private int mTotal=0;
	private String mCmt=null;
	/**
	 * Spinner position used directly as installment months: 0 is lump sum, 1 to 12 are month
	 * counts.
	 */
	private int mHal=0;
	
	private String mCardNo;
	private String mTrack2;
	private int mExMonth,mExYear;		
	private vanFrInfo mFrInfo=null;	
	private boolean mIsDownloaded=false;
	
	/**
	 * Key returned by addRecv; onDestroy needs it to unregister exactly the receiver this screen
	 * added.
	 */
	private int mRecvKey=0;
	// the reader helper this screen made; a newer screen may have replaced it in GlobalPay.RH
	private ReaderHelper mRH=null;
	//텍스트 색상
	private final int KEIN_TEXT_COLOR=Color.BLACK;
	/**
	 * Text colour for the card and expiry fields while they are read-only in reader mode;
	 * KEIN_TEXT_COLOR is used when manual entry is enabled.
	 */
	private final int READER_TEXT_COLOR=Color.rgb(244,235, 0);
	
	private boolean mRegSrv=false;
	private boolean mRegPts=false;
	private Bitmap mNiceSignImage=null;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ppay_reader);
		try{
			// The reader type must be copied from preferences before anything else, because every
			// later step depends on it; with no reader selected the screen shows a toast and
			// closes without binding any views.
			GlobalPay.mReaderType=Global.pref.Reader;
			//초기화 가장 처음
			if(GlobalPay.mReaderType==cardReader.none){
				Toast.makeText(this, "설정에서 카드리더기를 선택해하고 기사어플을 다시 시작해 주세요", Toast.LENGTH_SHORT).show();
				finish();
			}else {
				initData();
				getView();
				showData();
				createVanReq();							
				//초기화
				//cardreader
				if(GlobalPay.mReaderType!=cardReader.none){
					// The inner check repeats the outer condition, so here it always holds; the
					// helper goes into GlobalPay.RH so dispatchKeyEvent can reach it, and into mRH
					// so onDestroy closes only this screen's instance.
					GlobalPay.RH=mRH=new ReaderHelper(PapActivity.this,mReaderReady,true);
					GlobalPay.RH.start();
				}
				mRecvKey=GlobalPay.RH.addRecv(new rhMsrRecv() {
					@Override
					public void onRecv(String trk2, String cardNo) {
						// Track-2 data counts as usable only when its trimmed length is at least
						// 37 characters. Shorter or null data clears mTrack2 and passes an empty
						// string to setCardNExpire, which then changes no field, so the previously
						// shown card stays on screen.
						boolean bExpire=(trk2!=null && trk2.trim().length()>=37);
						if(bExpire){
							mTrack2=trk2;
							setCardNExpire(mTrack2);
						}else{
							mTrack2=null;
							setCardNExpire("");
							Toast.makeText(PapActivity.this, "카드를 다시 읽혀 주세요", Toast.LENGTH_SHORT).show();							
						}
					}
				});
				//업데이트 요청		
				downloadStore();				
			}									
		}catch(Exception e){
			Log.e("",""	,e);
			logUtil.w(e);
		}
	}
	/**
	 * Splits track-2 text at '=': the part before is the card number, and the first four
	 * characters after it are read as YYMM. For example, "1234567890123456=2712..." gives card
	 * 1234567890123456, year 27 and month 12. The fields are set before the UI thread is asked to
	 * copy them into the edit boxes.
	 */
	private void setCardNExpire(String data){
		if(data!=null){
			String [] args=data.split("=");
			if(args!=null && args.length>1 && args[1].length()>=4){
				mCardNo=args[0];
				mExMonth=Global.util.toInt(args[1].substring(2, 4));
				mExYear=Global.util.toInt(args[1].substring(0,2));
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {						
						mEditCard.setText(mCardNo);
						mEditMonth.setText(String.format("%02d", mExMonth));
						mEditYear.setText(String.format("%02d", mExYear));
					}
				});
				
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		// Any return from the receipt screen ends the payment flow; the resultCode switch has no
		// effect.
		switch(requestCode){
		case BCATV_RECEIPT:
			finish();
			break;
		}
		switch(resultCode){
		case RESULT_OK:
			break;
		}
	}
	private void createVanReq() throws Exception {
	}
	private void getView() throws Exception {
		ViewGroup signLayer=(ViewGroup)findViewById(R.id.jtnetSignLayer);
		mEditCard=(EditText)findViewById(R.id.papr_cardno);
		mEditYear=(EditText)findViewById(R.id.papr_year);
		mEditMonth=(EditText)findViewById(R.id.papr_month);
		mEditMoney=(EditText)findViewById(R.id.papr_money);
		mTxtStoreName=(TextView)findViewById(R.id.papr_store);
		mTxtTo=(TextView)findViewById(R.id.papr_to);
		mBtnOk=(Button)findViewById(R.id.papr_req);
		mSpnHal=(Spinner)findViewById(R.id.papr_hal);
		mBtnClose=(Button)findViewById(R.id.papr_close);
		mKinType=(RadioGroup)findViewById(R.id.papr_keyintype);
		
		// Card, year and month are grouped so the radio listener can switch them together; they
		// start read-only in reader colours.
		mKinEdits=new EditText[]{mEditCard,mEditYear,mEditMonth};		
		for(EditText txt:mKinEdits){
			txt.setEnabled(false);
			txt.setTextColor(READER_TEXT_COLOR);
		}
		// The list order must stay as it is: position 0 is lump sum and positions 1 to 12 equal
		// their month counts, because checkHal sends the position itself.
		ArrayAdapter spnAdt=new ArrayAdapter(this,android.R.layout.simple_spinner_item,new String[]{"일시불","1","2","3","4","5","6","7","8","9","10","11","12"});
		spnAdt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpnHal.setAdapter(spnAdt);
		mKinType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Reader mode locks the three fields; any other checked button unlocks them for
				// typing, with black text.
				if(checkedId==R.id.papr_type_reader){
					for(EditText txt:mKinEdits){
						txt.setEnabled(false);
						txt.setTextColor(READER_TEXT_COLOR);
					}					
				}else{
					for(EditText txt:mKinEdits){
						txt.setEnabled(true);
						txt.setTextColor(KEIN_TEXT_COLOR);
					}
				}
			}
		});
		mBtnOk.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				try{
					reqBc();					
				}catch(Exception e){
					Log.e("PapActivity","",e);
					logUtil.w(e);
				}
			}
		});
		mBtnClose.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}	
	private void updateUi() {
		
	}
	/**
	 * Checks the card, then the amount, then the expiry, stopping at the first failure with a
	 * toast and returning false. mHal, mCardNo, mTotal and the expiry fields are overwritten even
	 * when validation fails. The month is not range-checked: "13" passes, while "00" or blank is
	 * rejected because it parses to a value of 0 or less.
	 */
	private boolean prepareReq() throws Exception {
		boolean bRet=false;
		mHal=checkHal();
		mCardNo=mEditCard.getText().toString();
		mCardNo=(mCardNo!=null)?mCardNo.trim():mCardNo;
		if(mCardNo!=null && mCardNo.length()>0){
		}else{
			Toast.makeText(this, "카드번호를 입력해 주세요.",Toast.LENGTH_SHORT).show();
			return false;
		}		
		mTotal=cmUtil.toAbsInt(mEditMoney.getText().toString());				
		if(mTotal<=0){
			Toast.makeText(this, "금액을 입력해 주세요",Toast.LENGTH_SHORT).show();
			return false;
		}
		mExMonth=Global.util.toInt(mEditMonth.getText().toString());		
		mExYear =Global.util.toInt(mEditYear.getText().toString());
		if(mExMonth<=0 || mExYear<=0){
			Toast.makeText(this, "유효기간을 입력해 주세요",Toast.LENGTH_SHORT).show();
			return false;
		}
		bRet=true;
		return bRet;
	}
	private int checkHal(){
		// getSelectedItemPosition gives -1 when nothing is selected; that case is clamped to 0,
		// meaning lump sum.
		int ret=mSpnHal.getSelectedItemPosition();
		ret=ret<0?0:ret;
		return ret;
	}

	
	private void downloadStore(){		
	}
	
	private void reqBc(){
		try{
			if(prepareReq()){
				String authUrl="http://ppay.example";
				// The wait dialog cannot be cancelled and disables OK, so a second request cannot
				// start until stopWait(true) re-enables it.
				waitMsg("승인 요청중입니다 ...",false);
				approvePayapp(mPapId, mOrdSeq, mCardNo, mExMonth, mExYear, mHal, Global.Login.Hp, mTotal, authUrl);
			}
		}catch(Exception e){
			Log.e("",""	,e);
			logUtil.w(e);
		}
	}
	
	private void cancelBc(){		
		
	}
	//돌렸던 스레드 종료와 메모리 해제
	@Override
	public void onDestroy(){
		try {
			if(mRH!=null){
				// The receiver registered in onCreate is removed before this screen's reader
				// helper is closed; a newer screen's helper in GlobalPay.RH is left to it.
				mRH.removeRecv(mRecvKey);
				mRH.close();
			}
		} catch (Exception e) {
			logUtil.w(e);
			Log.e("PapActivity","",e);
		}
		super.onDestroy();
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Key events go to the reader helper first; when it reports them as consumed, the
		// activity's normal key handling never sees them.
		if(GlobalPay.RH!=null && GlobalPay.RH.dispatchKeyEvent(event)){
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	//---------------------------------------------------------------------------
	private rhReaderReady mReaderReady=new rhReaderReady() {
		@Override
		public void onReady() {			

		}
	};
	private void initData() throws Exception {		
		Intent i=getIntent();
		// Missing extras leave numbers at 0 and strings null; a TOTAL of 0 makes showData leave
		// the money field blank.
		if(i!=null){
			mOrdSeq=i.getIntExtra("ORDSEQ", 0);
			mTotal=i.getIntExtra("TOTAL", 0);
			mPapId=i.getStringExtra("PAPID");
			mTo=i.getStringExtra("TO");
			mStore=i.getStringExtra("STORE");
			mCmt=i.getStringExtra("CMT");  
		}					
	}	
	private void selectHal(String hal){
		int idx=0;
		try{
			idx=(hal!=null && hal.length()>0)?cmUtil.toInt(hal):0;
		}catch(Exception e){
			
		}
		mSpnHal.setSelection(idx);
	}
	private void showData(){
		mTxtStoreName.setText(mStore);
		mEditMoney.setText((mTotal>0)?String.valueOf(mTotal):"");
		mTxtTo.setText(mTo);
	}
	private void saveReturnData(vanResponse vr){
		Intent i=new Intent();
		if(vr!=null && i!=null){
			String xml=vr.toXml();
			i.putExtra("DATA", xml);
			setResult(RESULT_OK,i);
		}
	}
	private void alertAuthMsg(String title,String msg,boolean bback){
		AlertDialog.Builder bld=new AlertDialog.Builder(this);
		if(title!=null && title.length()>0){
			bld.setTitle(title);
		}
		bld.setMessage(msg);
		bld.setIcon(Global.AppIcon);
		bld.setPositiveButton("확인", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dlg, int which) {
				dlg.dismiss();
				if(bback){
					finish();
				}
			}
		});
		bld.show();
	}
//===================================================================================================	
	private ProgressDialog mWaitDlg=null;
	private void waitMsg(String msg,boolean bCancelable){
		try{
			// Each call creates a new dialog and replaces the reference, so stopWait only
			// dismisses the most recent one.
			mWaitDlg=new ProgressDialog(this);
			mWaitDlg.setMessage(msg);
			mWaitDlg.setIndeterminate(true);
			mWaitDlg.setCancelable(bCancelable);
			mWaitDlg.show();
			mBtnOk.setEnabled(false);
		}catch(Exception e){}
	}
	private void stopWait(boolean bEnable){
		if(mWaitDlg!=null){
			mWaitDlg.dismiss();
			mWaitDlg=null;
		}
		// Callers pass false on success, so OK stays disabled while the receipt screen opens and
		// this screen is about to finish.
		if(bEnable){
			mBtnOk.setEnabled(true);
		}
	}
//=======================================================================================================
	private void showReceipt(int seq) throws Exception {
		Intent i=new Intent(this,ReceiptActivity.class);
		i.putExtra("AUTHSEQ", seq);
		startActivityForResult(i,BCATV_RECEIPT);
	}
//=======================================================================================================	
	private String getUniqueId(){
		String rev="";	
		try{
			TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			rev=telephonyManager.getDeviceId();
		}catch(Exception e){logUtil.w(e);}
		
		return rev;		
	}
	private boolean sendUdSrvxx(vanResponse res,nrCdStoreInfo cdInfo){
		vanFrInfo fi=new vanFrInfo(cdInfo.mName, cdInfo.mBizId, cdInfo.mCatId, cdInfo.mCeo, cdInfo.mCatId, cdInfo.mTel, cdInfo.mAddr,null);
		fi.mUdId=cdInfo.mCatId2;
		return sendUdSrvxx(res,fi);
	}
	private boolean sendUdSrvxx(vanResponse response,vanFrInfo fi){
		boolean bResult=false;
		if(response!=null && fi!=null){
			try {
				OkcheckApprovalSource sourceData = new OkcheckApprovalSource();
				//아이디 등록
				sourceData.setUserID(fi.mUdId);
				sourceData.setUserName(Global.Login.Name);
				String bizno=(fi.mBizId!=null)?fi.mBizId.replace("-", ""):"";
				sourceData.setRegNum(bizno);
				sourceData.setTid(fi.mCatId);
				String phone=(Global.Login.Hp!=null)?Global.Login.Hp.replace("-", ""):"";
				sourceData.setApprovalMobile(phone);
				sourceData.setApprovalDate(response.mAuthDate);
				sourceData.setIssueComName(response.mIsName);
				sourceData.setBuyerName(response.mAcName);
				sourceData.setApprovalNum(response.mAuthNo);
				sourceData.setCardNum(response.mCardNo);
				sourceData.setHalbu(response.mHal);
				int vat=Math.round((float)response.mTotal/(float)11);
				sourceData.setReqPrice((response.mTotal-vat));
				sourceData.setReqVat(vat);				
				sourceData.setReqTotal(response.mTotal);
				if(response.mReqType==requestType.bcCancel){//취소
					sourceData.setKindInfo("043010");
				}
				else{// 승인
					sourceData.setKindInfo("021010");
				}
				OkcheckModule okModule = OkcheckModuleFactory.createOkcheckModule(
						"YOUR_PARTNER_ID", "YOUR_API_KEY");
				OkcheckCommonResult result = okModule.registApprovalSource(sourceData);
				if(result!=null && result.isSuccess()){
					bResult=true;
					logUtil.w("Okcheck reg success. authno:"+response.mAuthNo+", authdate:"+response.mAuthDate);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setResult(RESULT_OK);
						}
					});
				}else{
					logUtil.w("OkcheckModule.registApprovalSource fail. err:"+((result!=null)?result.getMessage():""));
				}
			} catch (Exception e) {
				logUtil.w(e);
			}
		}
		return bResult;
	}
	
	public int isCheckConnect() {
		Log.d("isCheckConnect", "통신연결체크");
		// 반환값 1: 와이파이, 2: 모바일, 3: 와이맥스, 0: 네트워크가 연결되지 않았습니다.
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// 3G 상태처리
		String szMsg = null;
		// Connections are checked in order Wi-Fi, mobile, WiMAX, so a device with both Wi-Fi and
		// mobile connected returns 1. Only the no-connection case shows a toast.
		NetworkInfo mobile = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo lte_4g = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
		boolean bLte_4g = false;

		if (lte_4g != null) {
			bLte_4g = lte_4g.isConnected();
		}

		if (wifi != null && wifi.isConnected()) {
			return 1;
		} else if (mobile != null && mobile.isConnected()) {
			return 2;
		} else if (bLte_4g) {
			return 3;
		} else {
			szMsg = "네트워크가 연결되지 않았습니다. ";
			Toast.makeText(this, szMsg, Toast.LENGTH_SHORT).show();
		}
		return 0;
	}
	//=============================================================================================================
	private void approvePayapp(String papId,int ordSeq, String cardNo,int exMon,int exYear,int hal,String buyer,int price,String authUrl){
		//입력 정보가 하나라도 빠지면 에러처리
		if(cardNo!=null && cardNo.length()>1 && exMon>0 && exYear>0){
			//승인요청
			String cardExpire=String.format("%02d%02d",exMon,exYear);		
			//판매자 아이디, 연동 SDK
			PayappData requestAccountData = new PayappData(papId, "YOUR_PARTNER_ID");
			//제품이름
			requestAccountData.setGoodname((mCmt!=null)?mCmt:Global.Login.Hp);
			//가격
			requestAccountData.setPrice(String.valueOf(price));
			//구매자 연락처
			requestAccountData.setRecvphone("");
			// cardExpire above is built as two-digit month then year, so month 3 and year 27 give
			// "0327", the reverse of the YYMM order read from track 2. The goods name falls back
			// to the login phone when the CMT extra was absent. var1 and var2 carry the login's
			// Cmdr value and the order sequence as text.
			requestAccountData.setVar1(Global.Login.Cmdr);
			requestAccountData.setVar2(String.valueOf(ordSeq));
			// Feedback URL
			requestAccountData.setFeedbackUrl(authUrl);
			//카드결제 승인 요청 컨트롤러
			PayappCardAccountController pactrl=new PayappCardAccountController();
			// The controller reports back through mPapHandler with message code 10012 for an
			// approval result or 10013 for a failure; this method itself returns nothing about the
			// outcome.
			pactrl.requestCardAccount( requestAccountData,cardNo,cardExpire,hal, mPapHandler);
		}else
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// When the card data fails the check, the wait dialog is dismissed and OK
					// re-enabled before the error dialog appears, so the user can correct the data
					// and retry.
					stopWait(true);
					showMsgDlg("승인실패","카드정보가 올바르지 않습니다.");					
				}
			});

	}
	/**
	 * A Handler built without an explicit Looper binds to the thread that constructs it; this
	 * field is initialized with the activity, so messages are handled on the UI thread and may
	 * touch views directly.
	 */
	private Handler mPapHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==10012){//승인결과
				PayappCardAccountController.CardAccountResult result=(PayappCardAccountController.CardAccountResult)msg.obj;
				// An empty error code means approval succeeded; any other code shows the
				// controller's error message and re-enables OK.
				if(result.getErrorCode().equals("")){
					String URL = result.getCSTURL();
					result.getMul_no();
					Intent i=new Intent(PapActivity.this,PapReceiptActivity.class);
					i.putExtra("URL", URL);
					// The receipt screen uses the BCATV_RECEIPT request code, so when it returns,
					// onActivityResult finishes this payment screen as well.
					startActivityForResult(i,BCATV_RECEIPT);
					stopWait(false);					
				}else{
					stopWait(true);
					showMsgDlg("승인실패",result.getErrorMessage());
				}
			}
			else if(msg.what==10013){
				// Failure code 10013 carries no detail here, so a fixed message is shown and OK is
				// re-enabled for another attempt.
				showMsgDlg("승인실패","카드 결제가 실패되었습니다");
				stopWait(true);
			}
		}
	};	
	private void showMsgDlg(String title,String msg){
		// A cancellable dialog whose only button dismisses it; unlike finish-based flows, the user
		// stays on this screen to retry.
		AlertDialog.Builder bld=new AlertDialog.Builder(PapActivity.this);
		bld.setTitle(title);
		bld.setMessage(msg);
		bld.setCancelable(true);	
		bld.setPositiveButton("확인", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();					
			}
		});
		bld.show();
	}
	private  boolean isRetryFail(vanResponse vr){
		return ((vr!=null && vr.mMsg1!=null && 
				(vr.mMsg1.contains("가맹점 한도 초과") || 
				vr.mMsg1.contains("미등록 가맹점")||
				vr.mMsg1.contains("한도 초과")))
				||
				(vr!=null && vr.mMsg2!=null && 
						(vr.mMsg2.contains("가맹점 한도 초과") || 
						vr.mMsg2.contains("미등록 가맹점") ||
						vr.mMsg2.contains("한도 초과"))));
	}
}
