/*
 * Runs a card approval or approval-cancel screen. It reads its settings from intent extras,
 * attaches a card reader, and on OK or Cancel sends the swiped track 2, amount, installment count
 * and signature through a JtnVan request. A successful answer is tagged, sent to two servers,
 * saved in the local auth database, returned to the caller as XML, and followed by a receipt
 * screen; returning from that screen closes this one. A VAN failure whose message mentions a
 * merchant limit or an unregistered merchant is retried as a Payapp card payment, and m_papHandler
 * completes and stores the same response. State is shared through fields: the reader callback
 * fills mTrack2 and mCardNo, prepareReq fills the amount, installments and signature, and every
 * result path uses mFrInfo, which downloadStore sets.
 */
package ttt.pay.isp1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;


import nn.srv.nrCdStoreInfo;
import nn.util.logUtil;

import ttt.bestcall.gs.R;
import ttt.htong.gs.Global;
import ttt.htong.gs.PapReceiptActivity;
import ttt.pay.isp2.GlobalPay;
import ttt.pay.isp2.JtnVan;
import ttt.pay.isp2.PayCheck;
import ttt.pay.payapp.PayappCardAccountController;
import ttt.pay.payapp.PayappData;
import ttt.pay.udid.JtnetSignaturePad;
import ttt.pay.udid.OkcheckApprovalSource;
import ttt.pay.udid.OkcheckCommonResult;
import ttt.pay.udid.OkcheckModule;
import ttt.pay.udid.OkcheckModuleFactory;
import ttt.pay.util.cmUtil;
import ttt.pay.van.authBase;
import ttt.pay.van.authDone;
import ttt.pay.van.authStep;
import ttt.pay.van.cashCancelReason;
import ttt.pay.van.cashType;
import ttt.pay.van.inputType;
import ttt.pay.van.requestType;
import ttt.pay.van.requestTypeHelper;
import ttt.pay.van.udDbAuth;
import ttt.pay.van.vanFrInfo;
import ttt.pay.van.vanResponse;
import ttt.pay.van.vanType;
import ttt.pay.van.vanTypeHelper;

public class BcActivity extends Activity {
  public static final int WIDTH = 128;
  public static final int HEIGHT = 64;

  /**
   * Result code set when the cash button is tapped, so the caller can move to a cash flow; no
   * result data is attached.
   */
  public static final int RC_TOCASH = 777;
  /**
   * Request code used for both receipt screens; onActivityResult finishes this activity when
   * either one returns, whatever its result code.
   */
  private static final int BCATV_RECEIPT = 100;
  private static final int M_SIGN_AUTO_COMMIT_TIME = 2000;

  /**
   * Static store info that must be set before this activity starts. downloadStore reads its
   * business and terminal ids, and when it is null the exception is logged and mFrInfo stays null,
   * so prepareReq then refuses every request.
   */
  public static nrCdStoreInfo SellerInfo = null;


  private JtnetSignaturePad  mJtnPad = null;
  private TextView           mTxtStoreName = null;

  private vanType       mVanType = vanType.none;
  /**
   * Rebuilt by createVanReq on every prepareReq, so each attempt uses the current device id and
   * connection state.
   */
  private authBase  mReq = null;

  private String        mCatId = null;
  private String        mBizId = null;
  private String        mBizPw = null;
  private String        mTransKey = null;
  private String        mBizInfo = null;
  private String        mCmt1 = null;
  /**
   * The original approval number and date of the sale to cancel; cancelBc sends nothing unless
   * both came in the intent.
   */
  private String        mOrgAuthNo = null;
  private String        mOrgAuthDate = null;
  private String mPapId = null;
  /**
   * Goods name for the Payapp retry when present; otherwise the login phone is used.
   */
  private String mTo = null;
  private String        mCmt2 = null;
  private requestType   mReqType = requestType.none;
  /**
   * Total from the intent, used only to prefill the amount field.
   */
  private int           mTotal = 0;

  /**
   * Merchant record used by every request, server send and DB insert; null until downloadStore
   * succeeds.
   */
  private vanFrInfo     mFrInfo = null;

  private boolean       mIsDownloaded = false;
  /**
   * Key returned by addRecv, needed in onDestroy to detach the track callback this screen
   * registered.
   */
  private int           mRecvKey = 0;
  // the reader helper this screen made; a newer screen may have replaced it in GlobalPay.RH
  private ReaderHelper  mRH = null;

  private rhReaderReady mReaderReady = new rhReaderReady(){ @Override public void onReady() {} };


  	private EditText m_editCard;
    private EditText m_editMoney;
    private Button   m_btnOk;
    private Button   m_btnCancel;
    private EditText m_editCashNo;
    private Spinner  m_sp_hal;
    private TextView m_txtBcTo;
    private Button   m_btnToCash = null;
    private Button   m_btnClose = null;
    /**
     * Signature captured by prepareReq on each attempt; mSignBack stays 0 and is passed to the VAN
     * as it is.
     */
    private Bitmap mBmpSign = null;
    private int      mSignBack = 0;
    /**
     * Amount read from the field on each attempt; a value of 0 blocks the request.
     */
    private int    mReqTotal = 0;
    /**
     * Installment months, equal to the spinner position: 0 is the lump-sum entry and position 3
     * means 3 months.
     */
    private int      mHal = 0;
    /**
     * Results of srvData.sendToSrv and PayCheck.sendUdSrv for the last answer. They are written in
     * the VAN callback and read on the UI thread to decide which registration marks the saved row
     * gets.
     */
    private boolean  mRegSrv = false;
    private boolean  mRegPts = false;
    private Bitmap    mNiceSignImage = null;
    private ProgressDialog m_pProgressDialog = null;

	ProgressDialog m_ppProgressDialog;
	// the VAN's answer to the request retried through Payapp; Payapp's approval completes it
	private vanResponse mPapVr = null;
	/**
	 * Set only by the reader callback when a track is accepted and cleared on a bad read;
	 * prepareReq refuses to send without mTrack2.
	 */
	private String mCardNo;
	private String mTrack2;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        
        
        setContentView(R.layout.activity_udidbc);

        try {
        	// The reader type comes from preferences. When none is set, the screen shows a toast
        	// and closes before any view, request or reader is set up.
        	GlobalPay.mReaderType = Global.pref.Reader;
        	if (GlobalPay.mReaderType == cardReader.none)
        	{
        		Toast.makeText(this, "설정에서 카드리더기를 선택해하고 기사어플을 다시 시작해 주세요", Toast.LENGTH_SHORT).show();
        		this.finish();        		
        	}
        	else
        	{
        		initData();
        		getView();
        		showData();
        		
        		// Needs the activity to be created, because the device id and connectivity lookups
        		// use its system services.
        		createVanReq();
        		
        		if (GlobalPay.mReaderType != cardReader.none)
        		{
        			// Any helper an earlier screen left in GlobalPay.RH has its callbacks removed
        			// and is closed before the new one is opened and stored both globally and in
        			// mRH.
        			if (GlobalPay.RH != null)
        			{
        				GlobalPay.RH.removeAllRecv();
        				GlobalPay.RH.close();
        				GlobalPay.RH = null;
        			}
	        		GlobalPay.RH = mRH = new ReaderHelper(this, mReaderReady, true);
	        		GlobalPay.RH.start();
        		}
        		
	        	// Track reads arrive here. A track 2 that is null or shorter than 37 characters
	        	// after trimming is rejected: both card fields and the card box are cleared and
	        	// the user is asked to swipe again, so a partial swipe cannot be sent. A
	        	// 37-character track is kept, and its card number is shown.
	        	mRecvKey = GlobalPay.RH.addRecv(new rhMsrRecv() {					
						@Override
						public void onRecv(String track2, String cardNo) {
							if (m_editCard != null)
							{
								boolean valid = false;
								if (track2 != null && track2.trim().length() >= 37) valid = true;
								if (valid)
								{
									mTrack2 = track2;
									mCardNo = cardNo;
									m_editCard.setText(mCardNo);
								}
								else
								{
									mCardNo = mTrack2 = null;
									m_editCard.setText("");
			    					Toast.makeText(BcActivity.this, "카드를 다시 읽혀 주세요", Toast.LENGTH_SHORT).show();
								}
							}
							
						}				
        		});
	        	
	    		// Runs last, after the views exist; a failure here only logs and leaves mFrInfo
	    		// null.
	    		downloadStore();
        	}
        } catch (Exception e) { Log.e("", "", e); logUtil.w(e); }
    }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // A return from either receipt screen ends this activity and passes on whatever result
    // saveReturnData already set.
    switch(requestCode)
    {
      case BCATV_RECEIPT:
           finish();
           break;
    }//end of switch

    switch(resultCode)
    {
    }//end of switch
  }//end of onActivityResult

  private void createVanReq() throws Exception
  {
    // The device id and connection type are fixed when the request is built; isCheckConnect shows
    // an offline toast at this point if nothing is connected.
    mReq = new JtnVan(this.getUniqueId(), isCheckConnect());
  }

    private void getView() throws Exception {
        ViewGroup jtnPadLayer = (ViewGroup) findViewById(R.id.jtnetSignLayer);
        m_editCard  = (EditText)findViewById(R.id.udbc_editCard);
        m_editMoney = (EditText)findViewById(R.id.udbc_editMoney);
        m_btnOk 	= (Button) 	  findViewById(R.id.udbc_btnOk);
        m_btnCancel = (Button)	  findViewById(R.id.udbc_btnCancel);
        m_sp_hal    = (Spinner)   findViewById(R.id.udbc_sp_hal);


        m_txtBcTo       	 = (TextView) findViewById(R.id.udbc_txtBcTo);
        mTxtStoreName   = (TextView) findViewById(R.id.udbc_txtStoreName);
        m_btnToCash     = (Button) findViewById(R.id.udbc__btn_cash);
        m_btnClose     = (Button) findViewById(R.id.udbc__btn_close);
        mJtnPad = (JtnetSignaturePad) findViewById(R.id.udbc_jtnetpad);


        // The position matches the month count: index 0 is the lump-sum entry and index n is n
        // months, which checkHal relies on.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[]{"일시불", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"});
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.m_sp_hal.setAdapter(adapter);

        // Cancel requests show only the cancel button and a cancel title; every other request type
        // shows only OK.
        switch (mReqType) {

            case bcCancel: {
                m_btnOk.setVisibility(Button.GONE);
                this.setTitle("승인취소");
            }
            break;
            default: {
                m_btnCancel.setVisibility(Button.GONE);
            }
        }//end of switch

        switch (this.mVanType) {
            default: break;
        }//end of switch

        jtnPadLayer.setVisibility(View.VISIBLE);

        // Exceptions from the click handlers are only logged, so a failed click leaves the screen
        // as it was.
        m_btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    reqBc();
                } catch (Exception e) {
                    Log.e("BcActivity", "", e);
                    logUtil.w(e);
                }
            }
        });

        m_btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    cancelBc();
                } catch (Exception e) {
                    Log.e("BcActivity", "", e);
                    logUtil.w(e);
                }
            }
        });

        m_btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        m_btnToCash.setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {
                // Ends the screen with RC_TOCASH and no intent data; nothing has been sent to the
                // VAN at this point.
                BcActivity.this.setResult(BcActivity.RC_TOCASH);
                BcActivity.this.finish();
            }
        });
    }

  private void updateUi() {
    if (mFrInfo!=null) {
      mTxtStoreName.setText(mFrInfo.mName);
    }//end of if
  }//end of updateUi


  private boolean prepareReq() throws Exception
  {
    // Returns true only with store info, a read track 2 and a nonzero amount. Each failing check
    // shows its own message, and nothing is sent.
    boolean  rc = false;

    // A fresh request is built before validation, even when validation then fails.
    this.createVanReq();
    if(mFrInfo==null) {
      alertAuthMsg(null, "가맹점정보를 확인할 수 없습니다.", true);
    }else{

      switch(this.mVanType){
        case JTNET:  mBmpSign = mJtnPad.getSignatureBitmap(); break;
        default   :  mBmpSign = mJtnPad.getSignatureBitmap(); break;
      }//end of switch

      // The amount and installment are re-read from the views on every attempt, so edits made
      // after a failed try are picked up.
      mReqTotal = cmUtil.toAbsInt(m_editMoney.getText().toString());
      mHal      = checkHal();

      if(mTrack2 != null && mTrack2.length() > 0)
      {
        if(mReqTotal == 0) {
          Toast.makeText(this, "금액을 입력해 주세요", Toast.LENGTH_SHORT).show();
        }else{
          rc = true;
        }
      }else {
        Toast.makeText(this, "카드를 읽혀 주세요", Toast.LENGTH_SHORT).show();
      }
    }//end of if
    return rc;
  }//end of prepareReq

  private int checkHal()
  {
    // getSelectedItemPosition gives -1 when nothing is selected; that value is mapped to 0, the
    // lump-sum entry.
    int hal = this.m_sp_hal.getSelectedItemPosition();
    if(hal<0) hal = 0;
    return hal;
  }


    private boolean prepareCash()
    {
      boolean rc = false;
      mReqTotal =cmUtil.toInt(m_editMoney.getText().toString());
      mTrack2 = m_editCashNo.getText().toString();
      mReqTotal = cmUtil.toInt(m_editMoney.getText().toString());
      mHal = checkHal();
      if(mTrack2 != null && mTrack2.length() > 0){
        if(mReqTotal == 0)
        {
          Toast.makeText(this, "금액을 입력해 주세요", Toast.LENGTH_SHORT).show();
        }else{
          mTrack2 = mTrack2.trim();
          rc = true;
        }
      }else{
        Toast.makeText(this, "현금영수증 번호를 입력해 주세요", Toast.LENGTH_SHORT).show();
      }

      return rc;
    }

	private void downloadStore()
	{
		try 
		{						
			// A local record for this business and terminal is used if one exists. Otherwise a
			// record is built from SellerInfo, with mCatId2 as mUdId, and inserted so the next
			// lookup finds it.
			udDbAuth d = GlobalPay.Db.getDb(this);						
			vanFrInfo bizInfo = d.getBizById(SellerInfo.mBizId, SellerInfo.mCatId);
			if (bizInfo != null)
			{
				mFrInfo = bizInfo;
			}
			else
			{
				mFrInfo = new vanFrInfo();
				mFrInfo.mName  = SellerInfo.mName;
				mFrInfo.mBizId = SellerInfo.mBizId;
				mFrInfo.mCeo   = SellerInfo.mCeo;
				mFrInfo.mAddr  = SellerInfo.mAddr;
				mFrInfo.mTel   = SellerInfo.mTel;
				mFrInfo.mCatId = SellerInfo.mCatId;
				mFrInfo.mUdId  = SellerInfo.mCatId2;
				d.insert(mFrInfo);				
			}
			
			// If a step above throws, close is skipped and the exception is only logged.
			d.close();

		} catch (Exception e) { 
			Log.e("BacActivity", "", e); 
			logUtil.w(e);
		}				
	}


  private void reqBc()
  {
    try {


      if(this.prepareReq()) {

        // Shows a blocking dialog and disables OK until a result arrives; stopWait turns OK back
        // on only for failures.
        this.waitMsg("승인 요청중입니다 ...", false);
        if (Global.CrCfg.DebugLog) { logUtil.w("Okcheck step 1. mBizId:" + mBizId + ", mCatId:" + mCatId + ", fi-bizid:" + mFrInfo.mBizId + ", fi-catid:" + mFrInfo.mCatId); }
        // The answer comes back through authDone. The flags and server sends are handled in that
        // callback, and all UI work is posted to the UI thread.
        mReq.requestBc(inputType.card, mBizInfo, mTransKey, mBizId, mCatId, mReqTotal, mHal, mTrack2, mBmpSign, mSignBack,mCardNo, mCmt1, mCmt2, new authDone() {
                         @Override
                         public void onDone(authStep step, vanResponse vr) {
                           if (Global.CrCfg.DebugLog) { logUtil.w("Okcheck fin. " + ((vr == null || vr.mSuc) ? "" : vr.getMsg())); }
                           mRegSrv = false;
                           // On success the response is marked as UDID, given the login phone and
                           // user, and sent to both servers before it is saved. The two send
                           // results decide which registrations the saved row is marked done for.
                           if (vr != null && vr.mSuc) {
                             vr.mVan = vanType.UDID;	
                             vr.mHpInfo = Global.Login.Hp;                                         
                             vr.mClerk  = Global.Login.User; 
                             mRegSrv = srvData.sendToSrv(vr, mFrInfo); 
                             mRegPts = PayCheck.sendUdSrv(vr, mFrInfo);
                           } else if (isRetryFail(vr)) {
                         	  if (Global.CrCfg.DebugLog) { logUtil.w("Okcheck. Ok to payapp"); }
                         	  mPapVr = vr;
                             	approvePayapp(mFrInfo.mUdId, mCmt2, mTrack2, mHal, Global.Login.Hp, mReqTotal, "http://feedback.example");  
                             	return;
                 		   }
                           
                           runOnUiThread(new Runnable() {
                                           public void run() {
                                             try {
                                               if (Global.CrCfg.DebugLog) { logUtil.w("Okcheck result."); }
                                               // OK stays disabled after a success, because the
                                               // receipt screen follows and ends this one.
                                               stopWait(vr == null || vr.mSuc == false);
                                               if (vr != null) {
                                                 Log.d("", vr.toString());
                                                 if (vr.mSuc) {
                                                 	 if (Global.CrCfg.DebugLog) { logUtil.w("Okcheck suceed."); }
                                                   saveReturnData(vr);
                                                   udDbAuth db = GlobalPay.Db.getDb(BcActivity.this);
                                                   // insert returns the row seq; regDone and regUdDone
                                                   // mark the row only when the matching send
                                                   // succeeded, and the receipt screen reads the row by
                                                   // that seq.
                                                   int seq = db.insert(vr, mFrInfo);
                                                   if(mRegSrv){
                                                     db.regDone(seq);
                                                   }//end of if
                                                   if(mRegPts){
                                                     db.regUdDone(seq);
                                                   }//end of if
                                                   db.close();
                                                   showReceipt(seq);
                                                 }else{
                                                 	if (Global.CrCfg.DebugLog) { logUtil.w("Okcheck fail result. van-msg:" + vr.getMsg()); }									
                                                   alertAuthMsg("승인실패", vr.getMsg() + " ", false);
                                                 }//end of if
                                               }else{
                                                 Log.d("", "no result");
                                                 alertAuthMsg("승인실패", "신용카드 승인을 실패했습니다.", false);
                                               }//end of if
                                             }catch(Exception e){
                                               Log.e("BcActivity", "", e);
                                               logUtil.w(e);
                                             }//end of try
                                           }
                                         });

                         }
                       });
      }//end of if
    }catch(Exception e){
      Log.e("", "", e);
      logUtil.w(e);
    }//end of try
  }//end of reqBc

    private void cancelBc()
    {
      try{
        if(this.prepareReq()){
          // Without both original approval values the cancel is skipped after validation, with no
          // wait dialog or message.
          if(mOrgAuthNo!=null&&mOrgAuthDate!=null){
            waitMsg("승인취소 요청중입니다 ...", false);
            // Follows the same flow as reqBc but without the Payapp retry, so a failed cancel is
            // always shown to the user.
            mReq.cancelBc(inputType.card, mBizInfo, mTransKey, mBizId, mCatId, mReqTotal, mHal, mTrack2, mOrgAuthNo, mOrgAuthDate, mBmpSign, mSignBack,mCardNo, mCmt1, mCmt2, new authDone(){
                          public void onDone(authStep step, vanResponse vr)
                          {    	
                        	mRegSrv = false;
                  		    if(vr != null && vr.mSuc)
                  		    {                  		      		              
                                vr.mVan = vanType.UDID;
                                vr.mHpInfo = Global.Login.Hp;
                                vr.mClerk  = Global.Login.User; 
                                mRegSrv = srvData.sendToSrv(vr, mFrInfo);
                                mRegPts = PayCheck.sendUdSrv(vr, mFrInfo);
                  		    }//end of if

                            runOnUiThread(new Runnable() {
                                       public void run() {
                                         try {
                                           stopWait(vr == null || vr.mSuc == false);
                                           if(vr!=null){
                                             Log.d("", vr.toString());
                                             if(vr.mSuc){
                                               saveReturnData(vr);
                                               udDbAuth db = GlobalPay.Db.getDb(BcActivity.this);
                                               int seq = db.insert(vr, mFrInfo);
                                               if(mRegSrv){
                                                 db.regDone(seq);                                                 
                                               }//end of if
                                               if(mRegPts){
                                                 db.regUdDone(seq);                                                 
                                               }//end of if
                                               db.close();
                                               showReceipt(seq);
                                             }else{
                                               alertAuthMsg("승인취소 실패", vr.getMsg(), false);
                                             }//end of if
                                           }else{
                                             Log.d("", "no result");
                                             alertAuthMsg("승인취소 실패", "승인취소를 실패했습니다.", false);
                                           }//end of if
                                         } catch(Exception e) {
                                           Log.e("BcActivity", "", e);
                                           logUtil.w(e);
                                         }//end of try
                                       }
                                     });
                          }
                        });
          }//end of if
        }//end of if

      } catch (Exception e) {
        Log.e("", "", e);
        logUtil.w(e);
      }//end of try
    }//end of cancelBc

  private void reqCash()
  {
    try {
      if(this.prepareCash()) {
        mTrack2 = m_editCard.getText().toString();
          mReq.requestCash(cashType.personal, inputType.card, mTransKey, mBizId, mCatId, mReqTotal, mTrack2, mCardNo, mCmt1, mCmt2, new authDone(){
                         public void onDone(authStep step, final vanResponse vr) {
                           runOnUiThread(new Runnable() {

                                           public void run() {
                                             try {
                                               if(vr != null){
                                                 Log.d("", vr.toString());
                                                 if(vr.mSuc){
                                                   udDbAuth db = GlobalPay.Db.getDb(BcActivity.this);
                                                   db.insert(vr, mFrInfo);
                                                   db.close();
                                                   alertAuthMsg("현금영수증 발급", "현금영수증 발급을 성공했습니다.", true);
                                                 }else{
                                                   alertAuthMsg("현금영수증 발급실패", vr.getMsg(), false);
                                                 }//end of if
                                               }else{
                                                 Log.d("", "no result");
                                                 alertAuthMsg("현금영수증 발급실패", "현금영수증 발급을 실패했습니다.", false);
                                               }//end of if
                                             } catch (Exception e) {

                                               Log.e("BcActivity", "", e);
                                               logUtil.w(e);
                                             }
                                           }
                                         });

                         }
                       });
      }//end of if
    } catch (Exception e) {
      Log.e("", "", e);
      logUtil.w(e);
    }//end of try
  }//end of reqCash

  private void cancelCash()
  {
    try {
      if(this.prepareCash()) {
        mTrack2 = m_editCard.getText().toString();
        mReq.cancelCash(cashType.personal, inputType.card, cashCancelReason.tradeCancel, mTransKey, mBizId, mCatId
                        , mReqTotal, mTrack2, "196489187", "141003",mCardNo, mCmt1, mCmt2, new authDone() {
                          public void onDone(authStep step, final vanResponse vr) {
                            runOnUiThread(new Runnable() {

                                            public void run() {
                                              try {
                                                if (vr != null) {
                                                  Log.d("", vr.toString());
                                                  if (vr.mSuc) {
                                                    udDbAuth db = GlobalPay.Db.getDb(BcActivity.this);
                                                    db.insert(vr, mFrInfo);
                                                    db.close();
                                                    alertAuthMsg("현금영수증 발급취소", "현금영수증 발급취소를 성공했습니다.", true);
                                                  } else {
                                                    alertAuthMsg("현금영수증 발급취소 실패", vr.getMsg(), false);
                                                  }//end of if
                                                } else {
                                                  alertAuthMsg("현금영수증 발급취소 실패", "현금영수증 발급취소를 실패했습니다.", false);
                                                }//end of if
                                              } catch (Exception e) {
                                                Log.e("BcActivity", "", e);
                                                logUtil.w(e);
                                              }//end of try
                                            }
                                          });

                          }
                        });
      }//end of if
    } catch (Exception e) {
      Log.e("", "", e);
      logUtil.w(e);
    }//end of try
  }//end of cancelCash

  /**
   * This screen's own reader helper is closed; while it is GlobalPay.RH it is left there non-null,
   * and the next onCreate detaches and closes it again before replacing it. A newer screen's
   * helper in GlobalPay.RH is left to that screen.
   */
  @Override
  public void onDestroy() {
        try
        {
        	// Removing the key first drops this screen's track callback before the helper is
        	// closed.
        	if (mRH != null) { mRH.removeRecv(mRecvKey); mRH.close(); }
        }
        catch(Exception e) { logUtil.w(e); Log.e("BcActivity", "", e); }
    super.onDestroy();
  }

    @Override
    public boolean dispatchKeyEvent (KeyEvent event)
    {        	
      	// Key events go to the current global reader helper first; events it reports as handled
      	// never reach the views.
      	if (GlobalPay.RH != null && GlobalPay.RH.dispatchKeyEvent(event)) return true; 
    	else return super.dispatchKeyEvent(event);
    }


    private void initData() throws Exception {
    // Missing string extras stay null and a missing TOTAL becomes 0. REQ chooses between approval
    // and cancel mode, and ORGAUTHNO and ORGAUTHDATE matter only in cancel mode.
    Intent i = getIntent();

    mVanType      = vanTypeHelper.fromDb(i.getStringExtra("VAN"));
    mCatId   = i.getStringExtra("CATID");
    mTransKey     = i.getStringExtra("TRKEY");
    mBizInfo      = i.getStringExtra("BIZINFO");
    mCmt1         = i.getStringExtra("CMT1");
    mCmt2         = i.getStringExtra("CMT2");
    mReqType      = requestTypeHelper.fromStr(i.getStringExtra("REQ"));
    mBizId   = i.getStringExtra("BIZID");
    mBizPw   = i.getStringExtra("BIZPW");
    mTotal        = i.getIntExtra("TOTAL", 0);

    mOrgAuthNo    = i.getStringExtra("ORGAUTHNO");
    mOrgAuthDate  = i.getStringExtra("ORGAUTHDATE");

    mPapId = i.getStringExtra("PAPID");
    mTo = i.getStringExtra("TO");
  }


    private void selectHal(String item)
    {
      int hal = 0;

      try
      {
        if(item!=null&&item.length()>0) {
          hal = cmUtil.toInt(item);
        }else{
          hal = 0;
        }//end of if
      } catch(Exception ex) {
      }//end of try

      this.m_sp_hal.setSelection(hal);
    }//end of selectHal


  private void showData() {

    if (SellerInfo!= null) {
      mTxtStoreName.setText(SellerInfo.mName);
    }//end of if

    switch(mReqType) {
      // Cancel mode prefills the negative total, so 15000 is shown as -15000; a total of zero
      // leaves the field empty for the user to type.
      case bcCancel: m_editMoney.setText(mTotal!=0?"-"+String.valueOf(mTotal):""); break;
      default      : m_editMoney.setText(mTotal!=0?String.valueOf(mTotal):""); break;
    }//end of switch

    if(this.mCmt1!=null) {
      // CMT1 is shown as the target line here and is also sent with every request.
      this.m_txtBcTo.setText(mCmt1);
    }//end of if

  }



    private void saveReturnData(vanResponse res)
    {
        // Sets RESULT_OK with the response XML under DATA, so the caller still receives it after
        // the receipt screen finishes this one.
        Intent iret = new Intent();
        if (res != null && iret != null) {
            iret.putExtra("DATA", res.toXml());
            BcActivity.this.setResult(RESULT_OK, iret);
        }
    }

    private void alertAuthMsg(String title, String msg, final boolean finish)
    {
      AlertDialog.Builder bld = new AlertDialog.Builder(this);
      // A title is set only when it is non-empty; when finish is true, the activity closes once
      // the user taps OK.
      if(title!=null&& title.length()>0) {
        bld.setTitle(title);
      }//end of if
      bld.setMessage(msg);
      bld.setIcon(Global.AppIcon);
      bld.setPositiveButton("확인", new DialogInterface.OnClickListener(){
      	public void onClick(DialogInterface dlg, int id){
      		dlg.dismiss();
      		if (finish) BcActivity.this.finish();
      	}
      });
      bld.show();
    }

    private void waitMsg(String message, boolean cancelable) {
        try {
            m_pProgressDialog = new ProgressDialog(this);
            m_pProgressDialog.setMessage(message);
            m_pProgressDialog.setIndeterminate(true);
            m_pProgressDialog.setCancelable(cancelable);
            m_pProgressDialog.show();
            // Disabling OK keeps a second tap from sending another request while one is in flight.
            m_btnOk.setEnabled(false);
        } catch(Exception ex) { }
	}


    private void stopWait(boolean enableBtn) {
          // Always dismisses the wait dialog; OK is re-enabled only when the caller passes true,
          // which the result paths do on failure.
          if(m_pProgressDialog != null){
             m_pProgressDialog.dismiss();
             m_pProgressDialog = null;
          }
          if(enableBtn){
             m_btnOk.setEnabled(true);
          }
    }


    private void showReceipt(int dbSeq) throws Exception
    {
      Intent i = new Intent(this, ReceiptActivity.class);
      // The receipt screen looks up the saved row by AUTHSEQ; its return is handled in
      // onActivityResult.
      i.putExtra("AUTHSEQ", dbSeq);
      startActivityForResult(i, this.BCATV_RECEIPT);
    }


    private String getUniqueId() {
        String devid = "";
        try
        {
            // Any exception from the lookup is logged, and the empty default is returned instead.
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                devid = tm.getDeviceId();

        }
        catch(Exception e)  { logUtil.w(e); }
        return devid;
    }    


    //UDID
    private boolean sendUdSrvxx(vanResponse vres, nrCdStoreInfo cdi) 
    {
    	vanFrInfo fi = new vanFrInfo(cdi.mName,cdi.mBizId,cdi.mCatId,cdi.mCeo,cdi.mCatId,cdi.mTel,cdi.mAddr,null);
    	fi.mUdId = cdi.mCatId2;
    	return sendUdSrvxx(vres, fi);
    }

    
    private boolean sendUdSrvxx(vanResponse vres, vanFrInfo fi) 
    {
        boolean  rc = false;
        if(vres != null && fi != null) {
          try {
            OkcheckApprovalSource sourceData = new OkcheckApprovalSource();
            sourceData.setUserID(fi.mUdId);
            sourceData.setUserName(Global.Login.Name);
            String bizid = fi.mBizId!=null?fi.mBizId.replace("-", ""):"";
            sourceData.setRegNum(bizid);
            sourceData.setTid(fi.mCatId);
            String hp = Global.Login.Hp!=null?Global.Login.Hp.replace("-", ""):"";
            sourceData.setApprovalMobile(hp);
            sourceData.setApprovalDate(vres.mAuthDate);
            sourceData.setIssueComName(vres.mIsName);
            sourceData.setBuyerName(vres.mAcName);
            sourceData.setApprovalNum(vres.mAuthNo);
            sourceData.setCardNum(vres.mCardNo);
            sourceData.setHalbu(vres.mHal);
            //
            int reqVat = Math.round(vres.mTotal/new Float(11));
            sourceData.setReqPrice(vres.mTotal-reqVat);
            sourceData.setReqVat(reqVat);
            sourceData.setReqTotal(vres.mTotal);
            if(vres.mReqType == requestType.bcCancel) {
              sourceData.setKindInfo("043010"); //43010:취소
            }else{
              sourceData.setKindInfo("021010"); // 21010: 승인
            }//end of if
            //
            OkcheckModule okModule = OkcheckModuleFactory.createOkcheckModule("YOUR_ACCOUNT_ID", "YOUR_OKCHECK_KEY");
            OkcheckCommonResult result = okModule.registApprovalSource(sourceData);
            if(result != null && result.isSuccess()) { 
            	logUtil.w("Okcheck reg success. authno:" + vres.mAuthNo + ", authdate:" + vres.mAuthDate); 
            	rc = true; 
            } else { logUtil.w("OkcheckModule.registApprovalSource fail. err:" + (result!=null?result.getMessage():"")); }
          } catch(Exception e) {
            logUtil.w(e);
          }//end of try
        }//end of if
        return rc;        
    }

    public int isCheckConnect() {
        int con = 0;                   // 0 : 연결되지 않음,  1 : WIFI,  2 : MOBILE
        //
        Log.d("isCheckConnect", "통신연결체크");

        ConnectivityManager connectivityManager    = (ConnectivityManager) this
                .getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo         mobileNetwork          = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo         wifiNetwork            = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo         lte_4gNetwork          = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);



        boolean blte_4g          = false;
        if(lte_4gNetwork!=null)  {
            blte_4g          = lte_4gNetwork.isConnected();
        }
        // Wi-Fi wins over mobile, and mobile wins over WiMAX. With Wi-Fi and mobile both up the
        // result is 1, WiMAX alone gives 3, and with nothing connected a toast is shown and 0 is
        // returned.
        boolean bwifi          = wifiNetwork != null && wifiNetwork.isConnected();
        //
        if(bwifi) {
            con = 1;
        } else {
            boolean bmobile = mobileNetwork != null && mobileNetwork.isConnected();
            if(bmobile) {
                con = 2;
            } else if (blte_4g) {
                con = 3;
            } else {
                String txt = "네트워크가 연결되지 않았습니다. ";
                Toast.makeText(this, txt, Toast.LENGTH_SHORT).show();
                con = 0;
            }
        }
        return con;     // 0 : 연결되지 않음,  1 : WIFI,  2 : MOBILE
    }
     


    
    private void approvePayapp(String papTid, String ordSeq, String track2, int installment, String productName, int totalPrice, final String fdUrl) 
    {
	  // Track 2 is split at '='. The part before it is the card number, and the first four
	  // characters after it are the expiry. A track without a second part of at least four
	  // characters is reported as invalid card data, and OK is re-enabled.
	  final String[] cardInfo = track2.split("=");
	  if(cardInfo!=null && cardInfo.length>1&&cardInfo[1].length()>=4) 
	  {
		String cardNo     = cardInfo[0];
		// track2 expiry is YYMM; Payapp expects MMYY
		String strExpire4 = cardInfo[1].substring(0, 4);
		// For an expiry field starting with 2512, the halves swap: "12" + "25" gives "1225".
		String cardExpire = strExpire4.substring(2, strExpire4.length()) + strExpire4.substring(0, strExpire4.length() - 2);
		if (Global.CrCfg.DebugLog) { logUtil.w("payapp start. expire:" + cardExpire); }
		// Payapp fields: the goods name is mTo or the login phone, the price is the requested
		// total, var1 is the login Cmdr value, and var2 is the order value passed in, which reqBc
		// sets from mCmt2.
		final PayappData requestAccountData = new PayappData(papTid, "YOUR_ACCOUNT_ID");
		requestAccountData.setGoodname(mTo!=null?mTo:Global.Login.Hp);
		requestAccountData.setPrice(String.valueOf(totalPrice));
		requestAccountData.setRecvphone("");
		requestAccountData.setVar1(Global.Login.Cmdr);
		requestAccountData.setVar2(ordSeq);
		requestAccountData.setFeedbackUrl(fdUrl);
		// The VAN wait dialog is closed without re-enabling OK, and a Payapp progress dialog takes
		// its place until m_papHandler dismisses it.
		runOnUiThread(new Runnable() {
			  public void run() {
				stopWait(false);
				m_ppProgressDialog = ProgressDialog.show(BcActivity.this, "카드승인중", "카드승인중");
			  }
		});

		final PayappCardAccountController pactrl = new PayappCardAccountController();	    
		// The result arrives later as a message on m_papHandler, not as a return value.
		pactrl.requestCardAccount(requestAccountData, cardNo, cardExpire, installment, m_papHandler);
	  } 
	  else 
	  {
	    runOnUiThread(new Runnable() {
		      public void run() {
		        stopWait(true);
		        showMsgDlg("승인실패", "카드정보가 올바르지 않습니다.");
		        if (Global.CrCfg.DebugLog) { logUtil.w("Payapp fail. Card information is invalid"); }
		      }
		    });
	  }//end of if
	}
	
	/**
	 * Created with the no-argument constructor while the activity is being built, so its messages
	 * run on the main thread and may touch views.
	 */
	private Handler m_papHandler = new Handler(){
		  @Override
		  public void handleMessage(Message msg) {

		    // The Payapp dialog is closed for every message, whatever its code.
		    if (m_ppProgressDialog != null) { m_ppProgressDialog.dismiss(); m_ppProgressDialog = null; }

		    /**
		     * 성공
		     */
		    if(msg.what == 10012) 
		    {
		      PayappCardAccountController.CardAccountResult result = (PayappCardAccountController.CardAccountResult)msg.obj;
		      // An empty error code means the payment was approved; any other code is shown to the
		      // user, and OK is re-enabled for another try.
		      if(result.getErrorCode().equals("")) 
		      {
				String receiptURL = result.getCSTURL();
		        String mulNo = result.getMul_no();
		        // the retried request, approved: the caller's result and the phone's record
		        mPapVr.mSuc = true;
		        // Payapp's mul_no becomes the approval number, and the current time, passed
		        // through cmUtil.v2NmDate, becomes the approval date. The row is stored without
		        // any regDone or regUdDone mark.
		        mPapVr.mAuthNo = mulNo;
		        mPapVr.mAuthDate = cmUtil.v2NmDate(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		        mPapVr.mHpInfo = Global.Login.Hp;
		        mPapVr.mClerk  = Global.Login.User;
		        saveReturnData(mPapVr);
		        udDbAuth db = GlobalPay.Db.getDb(BcActivity.this);
		        db.insert(mPapVr, mFrInfo);
		        db.close();
		        	
				// Payapp's receipt URL is shown next; returning from that screen finishes this one
				// through BCATV_RECEIPT.
				Intent i = new Intent(BcActivity.this, PapReceiptActivity.class);
				i.putExtra("URL", receiptURL);
				BcActivity.this.startActivityForResult(i, BCATV_RECEIPT);
		      } else {
		        String errorMsg = result.getErrorMessage();
		        m_btnOk.setEnabled(true);
		        showMsgDlg("승인실패", errorMsg);
		        if (Global.CrCfg.DebugLog) { logUtil.w("Payapp error. " + errorMsg); }
		      }
		    }
		    /**
		     * 실패
		     */
		    else if(msg.what == 10013) {
		    	 // A failure message re-enables OK so the user can try again; mPapVr is left
		    	 // unchanged and nothing is saved.
		    	 m_btnOk.setEnabled(true);
		    	 showMsgDlg("승인실패", "카드 결제가 실패되었습니다");
			        if (Global.CrCfg.DebugLog) { logUtil.w("Payapp fail. " ); }
		    }
		  }//end of handleMessage


		};	
	
    
	private void showMsgDlg(String title, String msg) 
	{
	  // Unlike alertAuthMsg, this dialog can be cancelled and never closes the activity.
	  AlertDialog.Builder bld = new AlertDialog.Builder(this);
	  bld.setTitle(title);
	  bld.setMessage(msg);
	  bld.setCancelable(true);
	  bld.setPositiveButton("확인", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
	      dialog.dismiss();
	    }
	  });
	  bld.show();
	}
    
	
	// merchant limit or unregistered merchant failures are retried through Payapp
	private boolean isRetryFail(vanResponse vr) {
		// Matches when either message line contains one of three phrases. Because the generic
		// limit phrase is part of the merchant-limit phrase, any line containing the generic
		// phrase qualifies. A null response or null lines never match.
		return 
		
		(vr != null && vr.mMsg1 != null && (vr.mMsg1.contains("가맹점 한도 초과") || vr.mMsg1.contains("미등록 가맹점") || vr.mMsg1.contains("한도 초과")))
			  ||
		(vr != null && vr.mMsg2 != null && (vr.mMsg2.contains("가맹점 한도 초과") || vr.mMsg2.contains("미등록 가맹점") || vr.mMsg2.contains("한도 초과")))
		; 
	}
}
