/*
 * Shows a card or cash receipt slip, then lets the user close it, share it or print it. The slip
 * comes from an XML receipt string or a stored authorization sequence passed in the launching
 * Intent. onCreate reads the extras, then loadData fills mData and mFrInfo, then getView binds the
 * views and fills them only when mData reports success. Sharing first tries a PNG capture of the
 * slip and falls back to a text version from getTextReceipt. Printing hands mData and mFrInfo to
 * PrinterActivity through its static setVan before starting it.
 */
package ttt.pay.isp1;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import nn.com.comHelper;
import nn.com.receipt;
import nn.util.logUtil;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import ttt.bestcall.gs.R;
import ttt.htong.gs.Global;
import ttt.pay.isp2.GlobalPay;
import ttt.pay.util.cmUtil;
import ttt.pay.van.cashType;
import ttt.pay.van.requestType;
import ttt.pay.van.udDbAuth;
import ttt.pay.van.vanFrInfo;
import ttt.pay.van.vanResponse;
import ttt.pay.van.vanType;

public class ReceiptActivity extends Activity {

	private TextView mTxtCardName = null;		//카드종류
	private TextView mTxtCardNo = null;			//카드번호
	private TextView mTxtFireDate = null;		//만료일자
	private TextView mTxtCustName = null;		//소유자명
	
	private TextView mTxtDate = null;			//매출일자
	private TextView mTxtCancelDate = null;		//취소일자
	private TextView mTxtNormal = null;			//거래구분
	private TextView mTxtInstall = null;		//할부개월
	private TextView mTxtAmount = null;			//공급가액
	private TextView mTxtState = null;			//거래상태
	private TextView mTxtAuthNo = null;			//승인번호
	private TextView mTxtAcName = null;			//매입사명
	private TextView mTxtVat = null;			//부가세
	private TextView mTxtService = null;		//봉사료
	private TextView mTxtTotal = null;			//합계금액

	private TextView mTxtStoreName = null;		//가맹점명
	private TextView mTxtBizId = null;			//사업자번호
	private TextView mTxtCeo = null;			//대표자명
	private TextView mTxtFrNo = null;			//가맹점번호
	private TextView mTxtTel = null;			//전화번호
	private TextView mTxtAddr = null;			//주소
	private TextView mTxtSign = null;			//전자서명
	
	private Button mBtnOk = null;				//확인
	private Button mBtnSms = null;				//SMS
	private Button mBtnPrint = null;			//인쇄(프린터)

	//카드사에서 카드발행시 판매점은 정보테이블
	private TextView mTxtSellerName = null;		//판매점명
	private TextView mTxtSellerBizId = null;	//사업자번호
	private TextView mTxtSellerTel = null;		//전화번호
	private TextView mTxtSellerAddr = null;		//주소
	/**
	 * Seller block, hidden unless the slip is a key-in or UDID transaction.
	 */
	private ViewGroup mSellerLayer = null;
	
	private static final String LF = "\n";		//줄바꿈
	
	/**
	 * Taken from the AUTHSEQ extra, which defaults to 0 when absent. It is used only when RCPTDATA
	 * is empty and the value is positive.
	 */
	private int mAuthSeq = 0;					//일련번호
	/**
	 * Stays null when neither source yields data, and getView then leaves every slip field at its
	 * layout default.
	 */
	private vanResponse mData = null;			//프린터용 자료

	/**
	 * Merchant details. For key-in or UDID slips they fill the seller block, and the store block
	 * comes from GlobalPay.getUdInfo instead.
	 */
	private vanFrInfo mFrInfo = null;			//정보
	
	//외부에서 인텐트로 전달받음
	private String mRcptData = null;			//전표정보
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receipt);

		// Clearing the printer's data first means PrinterActivity holds nothing from an earlier
		// slip until the print button sets it again.
		try{
			//프린터 해제
			PrinterActivity.setVan(null, null);
			
			//인텐트 정보 받기
			Intent i = getIntent();
			mAuthSeq = i.getIntExtra("AUTHSEQ", 0);
			// A load failure is logged and swallowed, so getView still runs and the buttons work
			// even with mData null.
			mRcptData = i.getStringExtra("RCPTDATA");
			
			//전표데이터 불러오기 (실패해도 화면과 버튼은 만든다)
			try{ loadData(); }catch(Exception e){ Log.e("ReceiptActivity", "", e); logUtil.w(e); }
			
			//화면구성/이벤트
			getView();
		}catch(Exception e){
			Log.e("ReceiptActivity", "", e);
			logUtil.w(e);
		}
	}

	/**
	 * action_settings is consumed without doing anything; every other item goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * 화면구성 및 버튼 이벤트 설정
	 */
	private void getView() throws Exception{
		
		//전표에 출력될 항목
		mTxtCardName = (TextView)findViewById(R.id.rcpt_cardname);
		// Every later write goes through setText, which skips null views, so a text view missing
		// from the layout leaves its field unset.
		mTxtCardNo = (TextView)findViewById(R.id.rcpt_cardno);
		mTxtFireDate = (TextView)findViewById(R.id.rcpt_expire);
		mTxtCustName = (TextView)findViewById(R.id.rcpt_custname);		
		
		mTxtDate = (TextView)findViewById(R.id.rcpt_tradedate);
		mTxtCancelDate = (TextView)findViewById(R.id.rcpt_canceldate);
		mTxtNormal = (TextView)findViewById(R.id.rcpt_normal);
		mTxtInstall = (TextView)findViewById(R.id.rcpt_installment);
		mTxtAmount = (TextView)findViewById(R.id.rcpt_amount);
		mTxtState = (TextView)findViewById(R.id.rcpt_status);
		mTxtAuthNo = (TextView)findViewById(R.id.rcpt_authno);
		mTxtAcName = (TextView)findViewById(R.id.rcpt_acname);
		mTxtVat = (TextView)findViewById(R.id.rcpt_vat);
		mTxtService = (TextView)findViewById(R.id.rcpt_service);
		mTxtTotal = (TextView)findViewById(R.id.rcpt_total);

		mTxtStoreName= (TextView)findViewById(R.id.rcpt_store);			
		mTxtBizId = (TextView)findViewById(R.id.rcpt_bizid);					
		mTxtCeo = (TextView)findViewById(R.id.rcpt_ceo);					
		mTxtFrNo = (TextView)findViewById(R.id.rcpt_frno);					
		mTxtTel = (TextView)findViewById(R.id.rcpt_tel);					
		mTxtAddr = (TextView)findViewById(R.id.rcpt_addr);					
		mTxtSign = (TextView)findViewById(R.id.rcpt_sign);					
		
		mBtnOk =  (Button)findViewById(R.id.rcpt_ok);
		mBtnSms = (Button)findViewById(R.id.rcpt_sms);
		mBtnPrint = (Button)findViewById(R.id.rcpt_print);

		//판매점
		mTxtSellerName = (TextView)findViewById(R.id.rcpt_seller);			
		mTxtSellerBizId= (TextView)findViewById(R.id.rcpt_seller_bizid);			 		
		mTxtSellerTel = (TextView)findViewById(R.id.rcpt_seller_tel);					
		mTxtSellerAddr = (TextView)findViewById(R.id.rcpt_seller_addr);		
		mSellerLayer = (ViewGroup)findViewById(R.id.rcpt_seller_layer);
		
		//전표채우기
		if(mData != null && mData.mSuc){
			// The total includes VAT, and VAT is one eleventh of it, rounded down. For example,
			// 11000 gives vat 1000 and amount 10000; 10000 gives 909.09, floored to 909, and
			// amount 9091.
			int vat =(int)Math.floor(mData.mTotal / 11f);				//부가세
			int amount = mData.mTotal - vat;							//공급가액
			
			setText(mTxtCardName, mData.mIsName);						//카드종류
			setText(mTxtCardNo, mData.mCardNo);							//카드번호
			setText(mTxtFireDate, "");									//만료일자
			setText(mTxtCustName, "");									//소유자명			
			setText(mTxtDate, mData.mAuthDate);							//매출일자
			setText(mTxtCancelDate, "");								//취소일자
			setText(mTxtNormal, "");			 						//거래구분
			setText(mTxtInstall, getHal());				 				//할부개월
			setText(mTxtAmount, "" + amount);							//공급가액
			setText(mTxtState, getStatus());							//거래상태
			setText(mTxtAuthNo, mData.mAuthNo);		 					//승인번호
			setText(mTxtAcName, mData.mAcName);							//매입사명
			setText(mTxtVat, "" + vat);									//부가세
			setText(mTxtService, "");									//봉사료
			setText(mTxtTotal, "" + mData.mTotal);						//합계금액
			
			//서명인필
			setText(mTxtSign, 
					(mData.mReqType == requestType.bcRequest || 
					 mData.mReqType == requestType.bcCancel)?("[전자서명전표임]"):(""));
			
			//판매점 (카드사)
			boolean isUdid = false;
			// A key-in slip is one whose card number is the literal "키인결제" or whose van is UDID.
			// It shows mFrInfo as the seller and the card-customer store looked up by
			// mData.mCatId.
			isUdid = ("키인결제".equals(mData.mCardNo) || mData.mVan == vanType.UDID);
				
			if(isUdid){
				// With no merchant info, both the seller and store blocks keep their layout
				// defaults.
				if(mFrInfo != null){				
					
					setText(mTxtSellerName, mFrInfo.mName);
					setText(mTxtSellerBizId, mFrInfo.mBizId);
					setText(mTxtSellerTel, mFrInfo.mTel);
					setText(mTxtSellerAddr, mFrInfo.mAddr);		
					
					//카드고객업소
					vanFrInfo udInfo = GlobalPay.getUdInfo(mData.mCatId);
					
					setText(mTxtStoreName, udInfo.mName);
					setText(mTxtBizId, udInfo.mBizId);
					setText(mTxtCeo, udInfo.mCeo);
					setText(mTxtFrNo, udInfo.mFrNo);
					setText(mTxtTel, udInfo.mTel);
					setText(mTxtAddr, udInfo.mAddr);		
				}
			}else{
				// Ordinary slips drop the seller block and show mFrInfo as the store itself.
				if(mSellerLayer != null){
					mSellerLayer.setVisibility(View.GONE);
				}
				
				setText(mTxtStoreName, mFrInfo.mName);
				setText(mTxtBizId, mFrInfo.mBizId);
				setText(mTxtCeo, mFrInfo.mCeo);
				setText(mTxtFrNo, mFrInfo.mFrNo);
				setText(mTxtTel, mFrInfo.mTel);
				setText(mTxtAddr, mFrInfo.mAddr);
			}
			
		}
	 
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mBtnSms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// saveScreen returns null on any failure, which routes sharing to the plain-text
				// slip.
				String path = saveScreen();
				
				if(path != null){
					//그림파일있을시
					Intent it = new Intent(android.content.Intent.ACTION_SEND);
					// The share URI is the absolute PNG path with a file scheme prefix.
					Uri dataUri = Uri.parse("file:///" + path);
					
					it.putExtra(Intent.EXTRA_STREAM, dataUri);
					it.setType("image/*");
					startActivity(Intent.createChooser(
							it, "보내기"));					
				}
				else{
					//그림파일없을시
					String txtReceipt = getTextReceipt();
					Intent it = new Intent(android.content.Intent.ACTION_SEND);
					it.putExtra(Intent.EXTRA_TEXT, txtReceipt);
					it.setType("text/plain");
					startActivity(Intent.createChooser(
							it, "보내기"));
				}
			}
		});
	
		mBtnPrint.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes whatever loadData produced, including null, so the printer screen always
				// reflects this slip.
				PrinterActivity.setVan(mData, mFrInfo);
				
				Intent i = new Intent(ReceiptActivity.this, PrinterActivity.class);
				startActivity(i);
			}
		});
	}

	/**
	 * Captures the rcpt_top view into a PNG named by the current time to the second. The file goes
	 * in a tttpay folder on external storage, and the method returns its path, or null on failure.
	 */
	private String saveScreen(){
		String s = null;
		
		try{
			//화면 캡쳐
			View rootView = findViewById(R.id.rcpt_top);			
		    rootView.setDrawingCacheEnabled(true);
		    // The drawing cache must be enabled before getDrawingCache, or no bitmap is built from
		    // the view.
		    Bitmap bmp = rootView.getDrawingCache();
		    
		    //이미지파일명
		    String fn = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".png";
		    
		    //저장할 폴더
		    String receiptDir = "" + Environment.getExternalStorageDirectory() + "/tttpay";

		    //폴더 생성하기
		    File fdir = new File(receiptDir);
		    
		    // mkdir creates only the last folder level, so the second exists check skips writing
		    // when creation failed.
		    if(!fdir.exists()){ fdir.mkdir(); }
		    
		    if(fdir.exists()){
			    //이미지 파일 저장
			    FileOutputStream fos;

				File fImg = new File(receiptDir + "/" + fn );
				fos = new FileOutputStream(fImg);
				// The finally block closes the stream even when compress throws; that exception
				// then reaches the outer catch and the method returns null.
				try{
					bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);

					fos.flush();
				}finally{
					fos.close();
				}

				// A path is returned only if the file really exists after writing.
				if(fImg.exists()){
					s = fImg.getAbsolutePath();
				}
			}
		}
		catch(Exception e){
			Log.e("ReceiptActivity", "", e);
			logUtil.w(e);
		}
				
		return s;
	}

	/**
	 * RCPTDATA takes precedence over AUTHSEQ. When neither is present, mData and mFrInfo stay null
	 * and the database is only opened and closed.
	 */
	private void loadData() throws Exception{
		
		udDbAuth db = GlobalPay.Db.getDb(this);
		
		//문자열 전표이면
		if(mRcptData != null && mRcptData.length() > 0){
			StringReader s = new StringReader(mRcptData);
			
			Serializer dsr = new Persister();
			// Simple XML's Persister maps the string onto the receipt class.
			receipt rcpt = dsr.read(receipt.class, s);
			
			if(rcpt != null){
				//가맹점
				mFrInfo = new vanFrInfo();
				mFrInfo.mAddr = rcpt.mStAddr;								//주소
				mFrInfo.mBizId = rcpt.mStBizId;								//사업자번호
				// Terminal id and merchant number are kept apart: mMmCat goes to mCatId and mMmNo
				// to mFrNo.
				mFrInfo.mCatId = rcpt.mMmCat;								//가맹점번호
				mFrInfo.mCeo = rcpt.mStCeo;									//대표자명
				mFrInfo.mFrNo = rcpt.mMmNo;									//가맹점번호
				mFrInfo.mMsg = null;										//알림
				mFrInfo.mName = rcpt.mStName;								//가맹점명
				mFrInfo.mPw = null;											//가맹점암호
				mFrInfo.mTel = rcpt.mStTel;									//가맹점전화번호
				mFrInfo.mUdId = rcpt.mUdId;									//판매점아이디
				
				mData = new vanResponse();									//프린터용 자료
				mData.mAcName = rcpt.mAcName;								//매입사명
				mData.mAuthNo = rcpt.mAuthNo;								//승인번호
				// The raw authorization time is converted by cmUtil.v2NmDate before display.
				mData.mAuthDate = cmUtil.v2NmDate(rcpt.mAuthTime);			//거래일시
				mData.mBizId = rcpt.mStBizId;								//사업자번호
				mData.mCardNo = rcpt.mCardNo;								//카드번호
				mData.mIsName = rcpt.mIsName;								//발행사명
				mData.mCatId = rcpt.mMmCat;									//가맹점번호
				mData.mHal = rcpt.mHal;										//할부개월
				mData.mTotal = rcpt.mTotal;									//승인금액				
				// A payment of "2" marks a cancel; any other value, including null, is a credit
				// request, so this path never yields cash types.
				mData.mReqType = "2".equals(rcpt.mPayment)?requestType.bcCancel:requestType.bcRequest;
				// mVan is set only for UDID payments and otherwise keeps vanResponse's default.
				if(comHelper.isUdPay(rcpt.mVanInfo)){
					mData.mVan = vanType.UDID;
				}
				// Without this flag getView would skip filling the slip.
				mData.mSuc = true;
				
				// The string path reports RESULT_CANCELED to any caller waiting on a result.
				setResult(RESULT_CANCELED);
			}
		}
		//정수로 전달된경우
		else if(mAuthSeq > 0){
			//전표번호로 자료 얻기
			mData = db.getAuth(mAuthSeq);
			
			//가맹점정보
			mFrInfo = db.getBiz(mAuthSeq);
		}
		
		db.close();
	}
	
	/**
	 * Null views are ignored and null values show as empty text.
	 */
	private void setText(TextView t, String v){
		if(t != null){ t.setText(v == null?(""):(v)); }
	}
	
	/**
	 * 거래상태
	 * @return
	 */
	private String getStatus(){
		// Cash types build a label from three parts. For example, cashCancel with personal gives
		// "현금영수증(소득공제)취소", and any other cash type adds no bracketed part. The result is null when
		// mData is null or the type matches no case.
		if(mData != null){
			switch(mData.mReqType){
			case bcRequest:
				return "신용승인";
			case bcCancel:
				return "신용취소";
			case cashRequest:
			case cashCancel:
				String cashType = "";
				
				switch(mData.mCashType){
				case personal:
					cashType = "(소득공제)";
					break;
				case company:
					cashType = "(지출증빙)";
					break;
				}
				
				return	"현금영수증" +	cashType + 
						((mData.mReqType == requestType.cashCancel)?("취소"):(""));
			}
		}
		
		return null;
	}

	/**
	 * 할부개월 얻기
	 * @return
	 */
	private String getHal(){
		// Only credit slips get an installment value. Null, "0" or "00" mean a lump-sum payment
		// and show "일시불"; anything else, such as "03", is shown unchanged. Cash slips get null, so
		// the field stays blank.
		if(mData != null && 
		   (mData.mReqType == requestType.bcRequest || 
			mData.mReqType == requestType.bcCancel)){
			return 
			(mData.mHal == null || 
			 "0".equals(mData.mHal) ||
			 "00".equals(mData.mHal))
			?("일시불"):(mData.mHal);
		}
		
		return null;
	}
	
	/**
	 * 전표 만들기
	 * @return
	 */
	private String getTextReceipt(){
		// Builds the shareable text slip. mData and mFrInfo must both be non-null, as every branch
		// dereferences them.
		String title = "";
		String trade = "";
		String hal = "";
		// Any cash type other than company is labelled as an income deduction.
		String cashTrade = "소득공제";
		
		//현금영수증 구분
		if(mData.mCashType == cashType.company){
			cashTrade = "지출증빙";
		}
		
		//전표 제목 얻기
		switch(mData.mReqType){
		case bcRequest:
			title = "신용카드매출전표";
			trade = "신용승인";
			break;
		case bcCancel:
			title = "신용카드매출전표";
			trade = "신용취소";
			break;
		case cashRequest:
			title = "현금매출전표";
			trade = "현금(" + cashTrade + ")승인";
			break;
		case cashCancel:
			title = "현금매출전표";
			trade = "현금(" + cashTrade + ")취소";
			break;
		}
		
		//할부개월
		if(mData.mHal != null && mData.mHal.length() > 0
				&& !"0".equals(mData.mHal) && !"00".equals(mData.mHal)){
			hal = mData.mHal + "개월";
		}
		else{
			hal = "일시불";
		}

		//부가세
		int vat = (int)Math.floor(mData.mTotal / 11f);
		
		//판매점 (카드사)
		boolean isUdid = false;
		isUdid = ("키인결제".equals(mData.mCardNo) || mData.mVan == vanType.UDID);
		
		String text = title + LF + LF;
		
		//신용승인, 신용취소가 아니면
		if(mData.mReqType != requestType.bcRequest &&
				mData.mReqType != requestType.bcCancel){
			text += "단 말 번 호: " + mData.mCatId + LF;
			text += "거 래 일 시: " + mData.mAuthDate + LF; 
			text += "카 드 번 호: " + mData.mCardNo + LF; 
			text += "거 래 유 형: " + trade + LF; 
			// Amount and tax are formatted by toMoney, while the total is printed as a raw
			// integer.
			text += "금       액: " + Global.util.toMoney((mData.mTotal  - vat)) + "원" + LF;
			text += "세       금: " + Global.util.toMoney(vat) + "원" + LF;
			text += "봉  사   료: 0원" + LF;
			text += "합       계: " + mData.mTotal + "원" + LF;
			text += "승 인 번 호: " + mData.mAuthNo + LF;
			text += "가 맹 점 명: " + mFrInfo.mName + LF;
			text += "사업자 번호: " + mFrInfo.mBizId + " " + mFrInfo.mCeo + LF;
			text += "가맹점 번호: " + mFrInfo.mCatId + LF;
			text += "가맹점 전화: " + mFrInfo.mTel + LF;
			text += "주       소: " + mFrInfo.mAddr + LF;
		}
		else{
			text += "단 말 번 호: " + mData.mCatId + LF;
			text += "거 래 일 시: " + mData.mAuthDate + LF; 
			text += "카 드 번 호: " + mData.mCardNo + LF; 
			text += "카 드 종 류: " + mData.mIsName + LF;
			// The expiry is always masked; the real date is never part of the text.
			text += "유 효 기 간: **/**" + LF;
			text += "거 래 유 형: " + trade + LF; 
			text += "할 부 기 간: " + hal + LF; 
			text += "전표 매입사: " + mData.mAcName + LF;
			
			text += "금       액: " + Global.util.toMoney((mData.mTotal  - vat)) + "원" + LF;
			text += "세       금: " + Global.util.toMoney(vat) + "원" + LF;
			text += "봉  사   료: 0원" + LF;
			text += "합       계: " + mData.mTotal + "원" + LF;
			text += "승 인 번 호: " + mData.mAuthNo + LF;
			
			// Key-in or UDID slips print the seller block from mFrInfo, then the card-customer
			// store from GlobalPay.getUdInfo, matching what getView shows.
			if(isUdid){
				text += LF;
				
				text += "판 매 점 명: " + mFrInfo.mName + LF;
				text += "판매점사업자번호: " + mFrInfo.mBizId + " " + mFrInfo.mCeo + LF;
				text += "판매점 전화: " + mFrInfo.mTel + LF;
				text += "판매점 주소: " + mFrInfo.mAddr + LF;
				
				text += LF;
				
				//카드고객업소
				vanFrInfo udInfo = GlobalPay.getUdInfo(mData.mCatId);
								
				text += "가 맹 점 명: " + udInfo.mName + LF;
				text += "사업자 번호: " + udInfo.mBizId + " " + udInfo.mCeo + LF;
				text += "가맹점 번호: " + udInfo.mFrNo + LF;
				text += "가맹점 전화: " + udInfo.mTel + LF;
				text += "주       소: " + udInfo.mAddr + LF;
			}
			else{				
				text += "가 맹 점 명: " + mFrInfo.mName + LF;
				text += "사업자 번호: " + mFrInfo.mBizId + " " + mFrInfo.mCeo + LF;
				text += "가맹점 번호: " + mFrInfo.mCatId + LF;
				text += "가맹점 전화: " + mFrInfo.mTel + LF;
				text += "주       소: " + mFrInfo.mAddr + LF;
			}
		}
		
		// Every text slip ends with the customer-copy footer and the thank-you line.
		text += "(고 객 용)" + LF;
		text += "* 감사합니다 *";
		
		return text;
	}
}
