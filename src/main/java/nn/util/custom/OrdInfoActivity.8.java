package nn.util.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import nn.com.payState;
import nn.srv.Ord;
import nn.srv.nnCashProc;
import nn.srv.nnCdAuthInfo3;
import nn.srv.nnCdStoreInfo3;
import nn.srv.nnSee;
import nn.util.activityHelper;
import nn.util.logUtil;
import nn.util.msgUtil;
import ttt.htong.gs.Global;
import ttt.pay.isp2.GlobalPay;
import ttt.pay.van.udDbAuth;

public class OrdInfoActivity extends Activity
{
	public int SmartroTranno = 0;
	private Ord mOrd = null;
    private dlgType mHow = dlgType.none;
	private String strCollectAmount = "";
	private String mPaymentType;
	 
	private boolean mBizpayKeyin = false;
	private RadioButton mRdBizpayIc = null;
	private RadioButton mRdBizpayKeyin = null;
	private int mInstallMonth = 0;
	private Spinner mSpnInstall = null;
	
	private Button mBtnCashToStore;
	private Button mBtnCashToGs;

	private TextView mCashProcTitle;
	private TextView mCashProcValue;
    
	/**
	 * Lists each extra as "[key] = value" on its own line. Non-string extras print as null. A null
	 * intent, or any exception, returns "null".
	 */
	private String getResultExtraxx(Intent data) {
		String mm = "";
		try {
			if (data != null) {
				mm = "";
				Iterator<String> itr = data.getExtras().keySet().iterator();
				while (itr.hasNext()) {
					String key = itr.next();
					String val = data.getStringExtra(key);
					mm += "[" + key + "] = " + val + "\n";
				}
			} else
				mm = "null";
		} catch (Exception e) {
			mm = "null";
		}
		return mm;
	}

	/**
	 * Every character that is not a letter or digit in any script becomes a space, so the length
	 * is kept. Null or empty input is returned unchanged.
	 */
	private String printableString(String instr) {
		String os = "";
		if (instr != null && instr.length() > 0) {
			for (int i=0;i<instr.length();i++) {
				char ch = instr.charAt(i);
				if (Character.isLetterOrDigit(ch))
					os += ch;
				else
					os += " ";
			}
			return os;
		}
		return instr;
	}
  
	// 한글, 숫자, 영문 외의 문자는 공백으로 바꾼다.
	private String printableString2(String instr) {
		String os = "";
		if (instr != null && instr.length() > 0) {
			for (int i=0;i<instr.length();i++) {
				char ch = instr.charAt(i);
				if (ch >= 0xAC00 && ch <= 0xD7A3 ||		// 한글
					ch >= '0' && ch <= '9' ||
					ch >= 'a' && ch <= 'z' ||
					ch >= 'A' && ch <= 'Z')
					os += ch;
				else
					os += " ";
			}
			return os;
		}
		return instr;
	}

	/**
	 * Builds a 4-digit key from the minutes since midnight plus a counter that goes up on every
	 * call, so two calls in the same minute differ. At 23:59 (1439) with the counter at 9000 the
	 * sum is 10439, which wraps to 439.
	 */
	private int getMinuteKey() {
		Calendar cal = Calendar.getInstance(Locale.KOREA);
		int min = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
		min += SmartroTranno++;
		if (min > 9999)
			min %= 10000;
		return min;
	}
   
	// 13자리를 넘으면 앞 2자리를 뺀다.
	private String fixCancelAuthDate(String instr) {
		if (instr != null && instr.length() > 13)	
			instr = instr.substring(2);

		if (instr != null && instr.length() > 6)
			instr = instr.substring(0, 6);		// 6 바이트만 보낸다.
		return instr;
	}

    /**
     * Cuts the value to its first 14 characters. Null and shorter values pass through.
     */
    private String cutStr4Pp(String instr) {
    	try {
	        if (instr != null && instr.length() > 14) {
	        	instr = instr.substring(0, 14);
	        }
    	} catch (Exception ex) {
    		logUtil.w(ex);
    		Log.e("OrdInfoActivity", "", ex);
    	}
        return instr;
    }
   
    private void callBizpay() {
    	final EditText edtPrice = new EditText(this);
    	edtPrice.setInputType(InputType.TYPE_CLASS_NUMBER);
    	if (mOrd.PRICE > 0) {
    		edtPrice.setText(Global.util.moneyFormat(mOrd.PRICE));
    	}
    	
    	LinearLayout lv = new LinearLayout(this);
    	lv.setOrientation(LinearLayout.VERTICAL);
    	lv.addView(edtPrice);
    	
    	// 리더기 or 수기 선택 버튼.
    	LinearLayout lvBizpay = new LinearLayout(this);
    	lvBizpay.setOrientation(LinearLayout.HORIZONTAL);
    	
    	mRdBizpayIc = new RadioButton(this);
    	mRdBizpayIc.setText("리더기결제");
    	mRdBizpayIc.setChecked(true);
    	// The two radio buttons are not in a RadioGroup, so each listener unchecks the other to
    	// keep them exclusive. mBizpayKeyin changes only when a button becomes checked.
    	mRdBizpayIc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mBizpayKeyin = false;
					mRdBizpayKeyin.setChecked(false);
				}
			}
		});
    	
    	mRdBizpayKeyin = new RadioButton(this);
    	mRdBizpayKeyin.setText("수기입력");
    	mRdBizpayKeyin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mBizpayKeyin = isChecked;
					mRdBizpayIc.setChecked(false);
				}
			}
		});
    	lvBizpay.addView(mRdBizpayIc);
    	lvBizpay.addView(mRdBizpayKeyin);
    	lv.addView(lvBizpay);
    	
    	ArrayList<String> arIntMons = new ArrayList<String>();
    	arIntMons.add("일시불");
    	arIntMons.add("2개월 할부");
    	arIntMons.add("3개월 할부");
    	arIntMons.add("4개월 할부");
    	arIntMons.add("5개월 할부");
    	arIntMons.add("6개월 할부");
    	arIntMons.add("7개월 할부");
    	arIntMons.add("8개월 할부");
    	arIntMons.add("9개월 할부");
    	arIntMons.add("10개월 할부");
    	arIntMons.add("11개월 할부");
    	arIntMons.add("12개월 할부");

    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arIntMons);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		mSpnInstall = new Spinner(this);
		mSpnInstall.setAdapter(adapter);
		
    	lv.addView(mSpnInstall);
    	
        edtPrice.addTextChangedListener(new TextWatcher(){
    		
    		   @Override
    		   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    		 
    		   }
    		 
    		   @Override
    		   public void onTextChanged(CharSequence s, int start, int before, int count) {
    			   // setText below fires this listener again. Comparing with the last formatted
    			   // text stops that loop, and the cursor is moved to the end after the rewrite.
    			   if(!s.toString().equals(strCollectAmount)){
    				   strCollectAmount = makeStringWithComma(s.toString().replace(",", ""), false);
    				   edtPrice.setText(strCollectAmount);

    				   Editable et = edtPrice.getText();
    				   Selection.setSelection(et, strCollectAmount.length());
    			   }
    		   }
    		 
    		   @Override
    		   public void afterTextChanged(Editable s) {}

    	});

        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setCancelable(true);
        bld.setMessage("금액을 입력해 주세요.");
        bld.setView(lv);
        bld.setPositiveButton("승인", new DialogInterface.OnClickListener() {
        	@Override
        	public void onClick(DialogInterface dlg, int id) {
        		String price = edtPrice.getText().toString();

        		int instIdx = 0;
        		if (mSpnInstall != null)
        			instIdx = mSpnInstall.getSelectedItemPosition();
        		// Spinner position 0 is a lump-sum payment and sends 0. Position n means n+1
        		// months, so position 1 sends 2.
        		mInstallMonth = (instIdx > 0 ? instIdx + 1 : 0);

        		if (price == null || price.trim().length() <= 0) {
            		Toast.makeText(OrdInfoActivity.this, "금액을 입력해야 결재를 진행 할 수 있습니다.", Toast.LENGTH_SHORT).show();
        		}
        		else {
        			// The entered text still holds commas, so it is parsed back to a number before
        			// the split.
        			int payPrice = (int)Global.util.fromMoneyFormat(price);
        			// VAT is one eleventh, rounded down, and the rest is the supply price. 11000
        			// gives 1000 VAT and 10000 supply, and 10000 gives 909 VAT and 9091 supply.
        			int vat = (int)Math.floor((float)payPrice / 11.0);
        			int amount = payPrice - vat;

        			Intent intent = new Intent();
        			intent.setClassName("kr.co.linkapp.swipe.bizpay", "kr.co.linkapp.swipe.bizpay.BizpayIspS1");
        			intent.putExtra("connectType", "MemberApp");        // 고정값
       				intent.putExtra("memberId", mOrd.mBizpayId);		   // 가맹점 아이디
       				intent.putExtra("paymentType", "CARD");        // 결제수단 구분값
       				intent.putExtra("installment", String.valueOf(mInstallMonth));   		//할부개월
        			intent.putExtra("splpc", String.valueOf(amount));    // 공급가
        			intent.putExtra("vat", String.valueOf(vat));    // 부가세
        			intent.putExtra("aditInfo", String.valueOf(mOrd.nSEQ));    // 부가정보 (주문 순번)
        			intent.putExtra("sugi", mBizpayKeyin ? "Y" : "N");
        			if (Global.CrCfg.DebugLog) {
        				logUtil.w("BIZPAY(2) call extra: " + activityHelper.getResultExtra(intent));
        			}
    				// The payment result comes back in onActivityResult under request code 810.
    				startActivityForResult(intent, 810); // 호출지점
    				
    				dlg.dismiss();
    			}
    		}
        });
        
        bld.setNeutralButton("승인 취소", new DialogInterface.OnClickListener() {
        	@Override
        	public void onClick(DialogInterface dlg, int id) {
					// Cancelling an approval marks the payment type as "2" and asks the service
					// for the store's card info for this order.
					mPaymentType = "2";
        			nnCdStoreInfo3 msg = new nnCdStoreInfo3(mOrd.FROM, mOrd.nSEQ);
        			Global.Service.sendToService(msg);
        		
        		dlg.dismiss();
        	}
        });
        bld.show();
    }

    private int save2LocDbxx(nnCdAuthInfo3 ci) {
        int localid = 0;
        udDbAuth db = GlobalPay.Db.getDb(this);
        if (db != null) {
            // Text values go through qV for quoting, but the order sequence and the total go in
            // unquoted. SENDED always starts as 'N'.
            String q =
                    String.format("insert into CDAUTHINFO" +
                                    "(STORESEQ, " +   // 1
                                    "ORDSEQ, " +      // 2
                                    "REQTYPE, " +     // 3
                                    "AUTHDATE, " +    // 4
                                    "AUTHNO, " +      // 5
                                    "ISNAME, " +      // 6
                                    "CARDNO, " +      // 7
                                    "ACNAME, " +      // 8
                                    "TRKEY, " +       // 9
                                    "VANMSG1, " +     // 10
                                    "VANMSG2, " +     // 11
                                    "CASHTYPE, " +    // 12
                                    "TOTAL, " +       // 13
                                    "RCPTNO, " +      // 14
                                    "PAYEDVAN, " +    // 15
                                    "SENDED)" +       // 16
                                    " values" +
                                    "(" +
                                    "%1$s,%2$d,%3$s,%4$s,%5$s," +   //~5
                                    "%6$s,%7$s,%8$s,%9$s,%10$s," +  //~10
                                    "%11$s,%12$s,%13$s,%14$s,%15$s,'N'" +
                                    ")",
                            qV(ci.mStoreSeq),
                            ci.mOrdSeq,
                            qV(ci.mReqType),
                            qV(ci.mAuthDate),
                            qV(ci.mAuthNo),
                            qV(ci.mIsName),
                            qV(ci.mCardNo),
                            qV(ci.mAcName),
                            qV(ci.mTrKey),
                            qV(ci.mVanMsg1),
                            qV(ci.mVanMsg2),
                            qV(ci.mCashType),
                            ci.mTotal,
                            qV(ci.mRcptNo),
                            qV(ci.mPayedVan)
                    );

            db.execute(q);
            // last_insert_rowid is read on the same connection before it is closed. If no database
            // is available the method returns 0.
            localid = db.qryInt("select last_insert_rowid()");
            db.close();

            logUtil.w("auth save locally. ord:" + ci.mOrdSeq + ", authno:" + ci.mAuthNo + ", localid:" + localid);
        }
        return localid;
    }

    // SQL 문자열 값으로 만든다. 작은따옴표는 이스케이프한다.
    private String qV(String instr) {
        // A null value becomes SQL NULL, and it's becomes 'it''s'.
        return instr != null ? "'" + instr.replace("'", "''") + "'" : "NULL";
    }

    /**
     * With GSREMAIN_TOT off, both cash buttons are always hidden. With it on, a button appears
     * only once the order has a done time. The store button shows when a card order is no longer
     * charged by card, and the GS button shows when a non-card order is now charged by card. If
     * neither case applies, the current visibility is left unchanged. The else branch expects both
     * buttons to exist.
     */
    private void checkCashProcButton() {
    	if (!Global.CrCfg.GSREMAIN_TOT) {
    		if (mBtnCashToStore != null)
    			mBtnCashToStore.setVisibility(View.GONE);
    		if (mBtnCashToGs != null)
    			mBtnCashToGs.setVisibility(View.GONE);
    	}
    	else {
		    if (mOrd != null) {
		    	boolean chg2card = false, chg2cash = false;
		    	chg2card = !mOrd.CARD && (mOrd.CHARGE == payState.card);	// 현금(원래 카드아니었다), 카드결제로 표시
		    	chg2cash = mOrd.CARD && (mOrd.CHARGE != payState.card);
		    	
		    	Log.d("cashproc", "cashproc"
		    			+". tocard:" + (chg2card ? "true" : "false")
		    			+", tocash:" + (chg2cash ? "true" : "false")
		    			);
		    	
		    	Log.d("cashproc", "cashproc. done-time:" + mOrd.DONETIME);
		    	
		    	if (mOrd.DONETIME != null && mOrd.DONETIME.length() > 0) {
			    	if (chg2card) {
			    		mBtnCashToStore.setVisibility(View.GONE);
			    		mBtnCashToGs.setVisibility(View.VISIBLE);
			    	}
			    	else if (chg2cash) {
			    		mBtnCashToStore.setVisibility(View.VISIBLE);
			    		mBtnCashToGs.setVisibility(View.GONE);
			    	}
		    	}
		    	else {
		    		mBtnCashToStore.setVisibility(View.GONE);
			    	mBtnCashToGs.setVisibility(View.GONE);
		    	}
		    }
    	}
    }
    
    private void showMsg(String title, String msg) {
    	AlertDialog.Builder bld = new AlertDialog.Builder(this);
    	bld.setMessage(msg);
    	bld.setTitle(title);
    	bld.setCancelable(true);
    	int appIcon;
    	// If the package lookup fails, the icon falls back to Global.AppIcon.
    	try {
        	ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), 0);
        	appIcon = ai.icon;
    	} catch (PackageManager.NameNotFoundException e1) {
    		appIcon = Global.AppIcon;
    	}
    	bld.setIcon(appIcon);
    	bld.setPositiveButton("확인", new DialogInterface.OnClickListener() { 
    		@Override 
    		public void onClick(DialogInterface dialog, int which)
    		{
    			dialog.dismiss();
    		}
    	});
    	bld.show();
    }

    private void confirmCashProc(final String type) {
    	AlertDialog.Builder bld = new AlertDialog.Builder(this);
    	// Only "TS" and "TG" set a title and message. The confirm button sends the request
    	// whatever the type.
    	if ("TS".equals(type)) {
    		bld.setTitle("캐쉬송금");
    		bld.setMessage("상점으로 " + Global.util.toMoney(mOrd.PRICE) + "원 캐쉬 송금하시겠습니까 ?");    		
    	}
    	else if ("TG".equals(type)) {
    		bld.setTitle("캐쉬입금");
    		bld.setMessage("상점에서 " + Global.util.toMoney(mOrd.PRICE) + "원 캐쉬 입금받으겠습니까 ?");
    	}
    	bld.setCancelable(true);
    	int appIcon;
    	try {
        	ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), 0);
        	appIcon = ai.icon;
    	} catch (PackageManager.NameNotFoundException e1) {
    		appIcon = Global.AppIcon;
    	}
    	bld.setIcon(appIcon);
    	bld.setPositiveButton("확인", new DialogInterface.OnClickListener() { 
    		@Override 
    		public void onClick(DialogInterface dialog, int which)
    		{
    			nnCashProc cpReq = new nnCashProc(mOrd.nSEQ, type, mOrd.PRICE, mOrd.FROMSEQ, mOrd.TO, null);
    			Global.Service.sendToService(cpReq);

    			dialog.dismiss();
    		}
    	});
    	bld.setNegativeButton("취소", new DialogInterface.OnClickListener() { 
    		@Override 
    		public void onClick(DialogInterface dialog, int which)
    		{
    			dialog.dismiss();
    		}
    	});
    	bld.show();
    }
    
	private void updateCashProc() {
    	if (mOrd.mGsCash == 0 && mOrd.mStoreCash == 0) {
    		mCashProcTitle.setVisibility(View.GONE);
    		mCashProcValue.setVisibility(View.GONE);
    	}
    	else {
    		mCashProcTitle.setVisibility(View.VISIBLE);
    		mCashProcValue.setVisibility(View.VISIBLE);
    		
    		// The shown amount is always mGsCash. A positive value is labelled as a deposit, and
    		// zero or a negative value as a withdrawal.
    		String s = mOrd.mGsCash > 0 ? " (입금)" : " (출금)";
    		mCashProcValue.setText(Global.util.toMoney(mOrd.mGsCash) + s);
    	}
    }

    /**
     * Only order dialogs report that the order was seen.
     */
    private void checkCallState() {
    	if (mHow == dlgType.order) {
    		nnSee seeReq = new nnSee(mOrd.nSEQ, true);
    		Global.Service.sendToService(seeReq);
    		
			if (Global.CrCfg.SeeMode && Global.CrCfg.SeeRelease > 0) {			// 보고 처리 관련
				String msg = "";
				// 90 seconds reads "1분30초", 120 reads "2분" and 45 reads "45초".
				if (Global.CrCfg.SeeRelease >= 60) {
					msg = (Global.CrCfg.SeeRelease / 60) + "분"
							+ (Global.CrCfg.SeeRelease % 60 > 0 ? (Global.CrCfg.SeeRelease % 60) + "초" : "");
				}
				else {
					msg = Global.CrCfg.SeeRelease + "초";
				}
				msg += "이내에 배정여부를 결정해 주세요.";
				msgUtil.showToast(this, msg, 0xFFFF0000, 0xFFFFFF00);
			}	    		
    	}
    }
}
