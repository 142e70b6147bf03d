package nn.util.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import nn.com.comHelper;
import nn.srv.nnCdStoreInfo;
import nn.srv.nnCdStoreInfo3;
import nn.srv.nnOrdPrice;
import nn.srv.nrCdStoreInfo;
import ttt.htong.gs.Global;
import ttt.pay.van.ispCallType;

public class OrdInfoActivity extends Activity
{
	private nn.srv.Ord mOrd = null;
	private String mPaymentType;
	private TextView mTxtPrice = null;
	
	
	private int mRequestCode = 0;
	private String mAppUriIntent = null;
	private String mAppUriClass = null;
	private String mAppParamBase = null;
 
	private String strCollectAmount = "";	// 콤마포함 값을 넣는다.
	
	private boolean mBizpayKeyin = false;
	private RadioButton mRdBizpayIc = null;
	private RadioButton mRdBizpayKeyin = null;
	private int mInstallMonth = 0;
	private Spinner mSpnInstall = null;
	
	/**
	 * Shows the amount dialog. VAN-dependent controls are added to it, and the chosen button
	 * starts payment, cancellation or a last-payment check depending on CrCfg.CdType.
	 */
	private void doBcReader() throws Exception
	{
		mBizpayKeyin = false;
		mInstallMonth = 0;
		// Reset so a spinner from an earlier dialog is not read when this VAN has no installment
		// choice.
		mSpnInstall = null;
		// Cleared so the first change in a newly opened dialog is never taken as already
		// formatted.
		strCollectAmount = "";
		
		final EditText edtPrice = new EditText(this);
		edtPrice.setInputType(InputType.TYPE_CLASS_NUMBER);
		if (mOrd.PRICE > 0)
			edtPrice.setText(Global.util.moneyFormat(mOrd.PRICE));
		
		final LinearLayout lv = new LinearLayout(this);
		lv.setOrientation(LinearLayout.VERTICAL);
		lv.addView(edtPrice);
		if (comHelper.isBizpay(mOrd.mVanInfo))
		{
			LinearLayout lvBizpay = new LinearLayout(this);
			lvBizpay.setOrientation(LinearLayout.HORIZONTAL);
			mRdBizpayIc = new RadioButton(this);
			mRdBizpayIc.setText("리더기결제");
			mRdBizpayIc.setChecked(true);
			mRdBizpayIc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
					if (isChecked)
					{
						mBizpayKeyin = false;
						// These buttons are not in a RadioGroup, so each listener unchecks the
						// other by hand.
						mRdBizpayKeyin.setChecked(false);
					}
				}
			});
			mRdBizpayKeyin = new RadioButton(this);
			mRdBizpayKeyin.setText("수기입력");
			mRdBizpayKeyin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
					if (isChecked)
					{
						mBizpayKeyin = isChecked;
						mRdBizpayIc.setChecked(false);
					}
				}
			});
			
			lvBizpay.addView(mRdBizpayIc);
			lvBizpay.addView(mRdBizpayKeyin);
			lv.addView(lvBizpay);
		}
		if (comHelper.isIcVan(mOrd.mVanInfo))
		{
			java.util.ArrayList<String> arIntMons = new java.util.ArrayList<String>();
			arIntMons.add("일시불");
			arIntMons.add("2개월 할부");arIntMons.add("3개월 할부");
			arIntMons.add("4개월 할부");arIntMons.add("5개월 할부");
			arIntMons.add("6개월 할부");arIntMons.add("7개월 할부");
			arIntMons.add("8개월 할부");arIntMons.add("9개월 할부");
			arIntMons.add("10개월 할부");arIntMons.add("11개월 할부");
			arIntMons.add("12개월 할부");

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arIntMons);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpnInstall = new Spinner(this);
			mSpnInstall.setAdapter(adapter);
			lv.addView(mSpnInstall);
		}
		TextView txtDesc = new TextView(this);
		txtDesc.setText("- 결제어플이 실행되기전에 리더기를 꽂고 전원을 켜주세요.");
		txtDesc.setTextColor(0xffffff00);
		lv.addView(txtDesc);
		
		TextView txtDesc1 = new TextView(this);
		txtDesc1.setText("- 영수증화면에서 완료(확인)버튼을 터치해야 상점으로 알림이 전송됩니다.");
		txtDesc1.setTextColor(0xffffff00);
		lv.addView(txtDesc1);
		
		TextView txtDesc2 = new TextView(this);
		txtDesc2.setText("- 결제어플이 오류가 반복되면 폰을 껐다 켜주세요.");
		txtDesc2.setTextColor(0xffffff00);
		lv.addView(txtDesc2);

		
		edtPrice.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable arg0) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) { }
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// setText below fires this watcher again. The equality check against the last
				// formatted text is what stops that from looping forever.
				if ( !s.toString().equals( strCollectAmount ))
				{
					strCollectAmount = makeStringWithComma(s.toString().replace(",", ""),false);
					edtPrice.setText(strCollectAmount);
					Editable et = edtPrice.getText();
					// Rewriting the text resets the cursor, so it is put back at the end.
					Selection.setSelection(et, strCollectAmount.length());
				}
			}	
		});
		
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setCancelable(true).setMessage("금액을 입력해 주세요.")
           .setView(lv)
           .setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int id) {
				String price = edtPrice.getText().toString();
				android.util.Log.d("OrdInfoActivity", "Input price : " + price );
				int instIdx = 0;
				if (mSpnInstall != null)
				    instIdx = mSpnInstall.getSelectedItemPosition();
				// Index 0 is a single payment (0 months). Index n maps to n + 1 months, because
				// the list skips 1 month: index 1 gives 2 and index 11 gives 12.
				mInstallMonth = (instIdx > 0 ? (instIdx + 1) : 0);
				
				if (price != null && price.trim().length() > 0)
				{
					long payPrice = Global.util.fromMoneyFormat(price);
					
					switch(Global.CrCfg.CdType)
					{
					case payjet:
					case anycard:
						if( payPrice > 0 )
						{
							mOrd.PRICE = (int)payPrice;
							nnOrdPrice prReq = new nnOrdPrice(mOrd.nSEQ, payPrice);
							Global.Service.sendToService(prReq);
						}
						
						if( mTxtPrice != null )
						{
							if( mOrd.PRICE > 0 )
								mTxtPrice.setText(Global.util.moneyFormat(mOrd.PRICE) + "원");
						}
						
						// param3=0 requests a payment with the entered amount. The cancel button
						// sends param2=0 and param3=2.
						String param = mAppParamBase + "?param1=" + mOrd.BIZID + "&param2=" + payPrice + "&param3=0";
						android.util.Log.i("OrdInfoActivity", "Payjet param: " + param);
						final Uri uri = Uri.parse(param);
						Intent i1 = new Intent();
						i1.setAction(Intent.ACTION_VIEW);
						android.util.Log.i("OrdInfoActivity", "package name=" + mAppUriIntent + ", class name=" + mAppUriClass);
						i1.setClassName(mAppUriIntent, mAppUriClass);
						i1.setData(uri);
						OrdInfoActivity.this.startActivityForResult(i1, mRequestCode);
						break;
					case swipe:
					case hpay:
					case mix:
						// Uses the same codes as callSwipe's paymentType: "1" approves and "2"
						// cancels.
						mPaymentType = "1";
						mOrd.PRICE = (int)payPrice;

						if( mTxtPrice != null )
						{
							if( mOrd.PRICE > 0 )
								mTxtPrice.setText(Global.util.moneyFormat(mOrd.PRICE) + "원");
						}
						waitMsg("카드가맹점 정보를 다운받고 있습니다.");
						final nnCdStoreInfo cdStoreReq = new nnCdStoreInfo(mOrd.FROM, mOrd.nSEQ);
						Global.Service.sendToService(cdStoreReq);
						break;
					}
					
					dlg.dismiss();
				} else {
					Toast.makeText(OrdInfoActivity.this, "금액을 입력해야 결재를 진행 할 수 있습니다.", Toast.LENGTH_SHORT).show();
				}
			}
		}).setNeutralButton("승인 취소", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int id) {
				switch(Global.CrCfg.CdType)
				{
				case payjet:
				case anycard:
					String param = mAppParamBase + "?param1=" + mOrd.BIZID + "&param2=0&param3=2";
					android.util.Log.i("OrdInfoActivity", "Payjet param: " + param);
					final Uri uri = Uri.parse(param);
					Intent i1 = new Intent();
					i1.setAction(Intent.ACTION_VIEW);
					i1.setClassName(mAppUriIntent, mAppUriClass);
					i1.setData(uri);
					OrdInfoActivity.this.startActivityForResult(i1, mRequestCode);

					break;
				case swipe:
				case hpay:
				case mix:
					mPaymentType = "2";
					nnCdStoreInfo3 cdStoreReq = new nnCdStoreInfo3(mOrd.FROM, mOrd.nSEQ);
					Global.Service.sendToService(cdStoreReq);
					break;
				}
				dlg.dismiss();
			}
		}); 
		if (comHelper.isKicc(mOrd.mVanInfo))
		{
			bld.setNegativeButton("직전결제 확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dlg, int arg1) {
					switch(Global.CrCfg.CdType)
					{
					case swipe:
					case hpay:
					case mix:
						nrCdStoreInfo cdr = new nrCdStoreInfo();
						// Looks up the previous payment with van KICCBF, an empty business id and
						// amount 0.
						cdr.mVan = "KICCBF";
						cdr.mBizId = "";
						callIcIsp("", 0, cdr);
						break;
					}
					dlg.dismiss();
				}
			});
		}
	
       Dialog dlg = bld.create();
       dlg.show();		
	}

	private void doSwipe(String paymentType)
	{
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setCancelable(true).setMessage("결제 테스트")
           .setPositiveButton("승인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int id) {
				dlg.dismiss();
			}
		}).setNeutralButton("승인 취소", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int id) {
				dlg.dismiss();
			}
		});
		
       Dialog dlg = bld.create();
       dlg.show();		
	}
	
	/**
	 * Launches the Swipe ISP app. paymentType is "1" for approval or "2" for cancel, and money is
	 * the gross amount including tax.
	 */
	private void callSwipe(String paymentType, int money, nrCdStoreInfo store)
	{
		// Tax is one eleventh of the gross, rounded down, and supply is the remainder, so the two
		// always add up to money. Example: 11000 gives tax 1000 and supply 10000; 10000 gives tax
		// 909 and supply 9091.
		int tax = (int)java.lang.Math.floor((double)money / 11);
		int i = money - tax;
		String orderNo = String.valueOf(store.mOrdSeq);
		// Client key is "prefix-order-attempt", with the prefix part left out when CmdrPrefix is
		// null or empty. The attempt is mPrevTry + 1, so prefix "A", seq 42 and mPrevTry 0 give
		// "A-42-1".
		String cliKey = ( Global.CrCfg.CmdrPrefix != null && Global.CrCfg.CmdrPrefix.length() > 0 ? (Global.CrCfg.CmdrPrefix + "-") : "" ) + orderNo + "-" + String.valueOf(store.mPrevTry + 1);
		
		Intent intent = new Intent();
		intent.setClassName("kr.co.linkapp.swipemobileisp", "kr.co.linkapp.swipemobileisp.StartUp");
		intent.putExtra("connectType", "App");
		intent.putExtra("memberNumber",store.mSwipeMember);   // 회원사 아이디
		intent.putExtra("clientKeys", cliKey); //회원사(자체)결제번호
		Log.d("callSwipe", "cli-key: " + cliKey );
		intent.putExtra("paymentType", paymentType);         // 결제구분값 (1 : 승인, 2 : 취소)
		// Store and order details are sent only for approval. A cancel carries only member, client
		// key, type and return URL.
		if( "1".equals(paymentType))
		{
			intent.putExtra("storeNumber", store.mBizId);         // 사업자번호
			intent.putExtra("storeName", store.mName);    // 상호명
			intent.putExtra("storeCEO", store.mCeo);         // 대표자명
			intent.putExtra("storeTEL", store.mTel);         // 상점전화번호
			intent.putExtra("storeMobileNo", store.mHp);
			intent.putExtra("storeAddress", store.mAddr);
			
			intent.putExtra("storeVAN", store.mVan);
			intent.putExtra("storeCATID", store.mCatId);
			
			intent.putExtra("orderName", store.mOrderName);
			intent.putExtra("orderSupply", String.valueOf(i));    // 공급가액 
			intent.putExtra("orderTax", String.valueOf(tax));          // 부가세 
			intent.putExtra("orderMobileNo", store.mHp);   // 핸드폰번호
			intent.putExtra("optionInfo", orderNo);         // 주문번호
			intent.putExtra("clientUserID", "");
		}
		intent.putExtra("returnURL", "htongpay://swipereturn");
		// Request code is 500 for approval and 501 for any other type. startActivityForResult
		// reports it back along with the result.
		mRequestCode = paymentType.equals("1") ? 500: 501;
		startActivityForResult(intent, mRequestCode);
	}
	
	/**
	 * Calls htIsp1 using the store's secondary VAN and CAT ID. When store is null it returns
	 * without showing anything.
	 */
	private void callHtIsp(String paymentType, int money, nrCdStoreInfo store)
	{
		if (store == null)
			return;
		
		String dbName = "hpay";
		ispCallType callType = null;
		// Only "2" cancels. Every other value, including null, authorizes.
		if ( "2".equals(paymentType) )
			callType = ispCallType.cancel;
		else
			callType = ispCallType.auth;
		String van = null, catId = null;
		if (store.mVan2 != null && store.mVan2.length() > 0 )
			van = store.mVan2;
		if (store.mCatId2 != null && store.mCatId2.length() > 0)
			catId = store.mCatId2;
		// Both the secondary VAN and the secondary CAT ID must be non-empty, otherwise only a
		// toast is shown.
		if (van != null && catId != null)
		{
			ttt.pay.van.htIsp1.Param p = new ttt.pay.van.htIsp1.Param(
					dbName, 
					store.mName,
					store.mBizId,
					store.mCeo,
					store.mTel, 
					store.mAddr, 
					null,
					van, 
					catId, 
					money,
					0,
					0,
					callType,
					String.valueOf(store.mOrderName),
					null,
					null,
					Global.Login.User,
					((mOrd != null) ? mOrd.TO : null),
					String.valueOf(store.mOrdSeq),
					store.mAuthNo,
					store.mAuthDate
					);
			String callMsg = null;
			// A non-null return is an error message, and it is only logged. 778 is the request
			// code.
			if ((callMsg = ttt.pay.van.htIsp1.ispCall(this, 778, p)) != null)
				android.util.Log.e("Call htisp1", callMsg);
		} else {
			// Duration 1 is the value of Toast.LENGTH_LONG.
			Toast.makeText(this, "추가밴 정보가 지정되어 있지 않거나 지원되지 않는 카드리더기입니다.", 1).show();
		}
   	}
}
