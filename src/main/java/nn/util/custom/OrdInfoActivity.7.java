package nn.util.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import gps.daum.daumGeoItem;
import gps.daum.daumGeoResult;
import gps.daum.daumRun;
import gps.daum.daumService;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import nn.com.changeState;
import nn.com.receipt;
import nn.srv.Ord;
import nn.srv.nnStateChange;
import nn.srv.nrCdStoreInfo;
import nn.srv.nrCdStoreInfo3;
import nn.srv.nrReceipt;
import nn.util.activityHelper;
import nn.util.logUtil;
import ttt.bestcall.gs.R;
import ttt.htong.gps.MapActivity;
import ttt.htong.gs.Global;
import ttt.pay.isp1.BcActivity;
import ttt.pay.isp1.ReceiptActivity;
import ttt.pay.isp2.GlobalPay;
import ttt.pay.util.cmUtil;
import ttt.pay.van.ispCallType;
import ttt.pay.van.requestType;
import ttt.pay.van.requestTypeHelper;
import ttt.pay.van.vanFrInfo;
import ttt.pay.van.vanType;
import ttt.pay.van.vanTypeHelper;

/**
 * 주문상세정보
 */
public class OrdInfoActivity extends Activity{
	/**
	 * Most methods use mOrd without a null check, so it must be set before they run.
	 */
	private Ord mOrd = null;
	
	private boolean mIsLookupData = false; // 데이터조회를 했는지 여부
	private boolean mBizpayKeyin = false;   // Bizpay 수기 결제를 한다면
	private int mInstallMonth = 0;   // 할부개월
	
	private String mPaymentType = null;

	public void showMap(double lat, double lng, String mode, String searchAddr) {
		if(Global.pref.OtherMap) {
			// 매장 모드가 아니면 도착지 주소로 검색한다.
			String q=null;
			// In STORE mode no query is added, so the map centres on the coordinates only.
			// Otherwise the destination address becomes the search term.
			if(!"STORE".equals(mode))
				q = mOrd.fullDestAddr();
			if(q!=null) 
				q="?q="+q;
			else
				q = "";
			
			Uri geoLocation = Uri.parse(String.format("geo:%f,%f"+q, lat, lng));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(geoLocation);
			// Starting without a resolving activity would throw, so nothing happens when no map
			// app can handle geo: URIs.
			if (intent.resolveActivity(getPackageManager()) != null) {
			    startActivity(intent);
			}
		} else {
			// The built-in map gets the order sequence, the coordinates, the search address and
			// whether data was looked up. MODE is added only when non-null.
			Intent i = new Intent(OrdInfoActivity.this, MapActivity.class);
			i.putExtra("ORD", mOrd.nSEQ);
			i.putExtra("LON", lng);
			i.putExtra("LAT", lat);
			i.putExtra("SEARCH", searchAddr);
			i.putExtra("LOOKUP", mIsLookupData);

			if(mode!=null)
				i.putExtra("MODE", mode);
			startActivity(i);
		}
	}
	
	private void area2Map(daumGeoResult r, final String searchAddr) {
		// No candidates opens the re-search dialog, and exactly one goes straight to the map.
		// Several candidates are offered as a single-choice list of their non-null addresses.
		if(r==null || r.item==null || r.item.size()<=0) {
			reSearchMap(searchAddr);
		} else if(r.item.size()==1) {
			daumGeoItem di = r.item.get(0);
			showMap(di, searchAddr);
		} else if(r.item.size()>1) {
			ArrayList<String> list = new ArrayList<String>();
			for(daumGeoItem di: r.item) {
				String addr = di.getAddr();
				if(addr!=null)
					list.add(addr);
			}
			
			if(list.size()>0) {
				String []ar = list.toArray(new String[list.size()]);
				AlertDialog.Builder dlg = new AlertDialog.Builder(this);
				
				dlg.setSingleChoiceItems(ar, 0, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int pos) {
						// Choosing an item opens the map at once. No confirm button is needed.
						if(pos>-1) {
							daumGeoItem di = r.item.get(pos);
							showMap(di, searchAddr);
						}
		            	dialog.dismiss();
		            }
				});
				
	            dlg.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	            
	            dlg.show();
			}
		}
	}

	private void reSearchMap(final String inialAddr) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		final EditText edtAddr = new EditText(this);
		edtAddr.setText(inialAddr);
		bld.setView(edtAddr);
		bld.setIcon(Global.AppIcon);
		bld.setTitle("지도 재조회");
		bld.setMessage("위치를 찾을수 없습니다. 주소를 수정하시고 재조회 버튼을 터치하세요.");
        bld.setPositiveButton("재조회", 
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	String addr = edtAddr.getText().toString();
                    	daumService daum = new daumService();
                    	daum.getAddrLonLat(addr, new daumRun() {
							@Override
							public void run(final daumGeoResult r) {
                    			// area2Map builds dialogs, so the geocode result is handed back to
                    			// the UI thread.
                    			runOnUiThread(new java.lang.Runnable() {
									@Override
									public void run() {
										area2Map(r, addr);
									}
                    			});
							}
                    	});

            			// The dialog closes as soon as the lookup is requested, without waiting
            			// for its result.
            			dialog.dismiss();
                    }
                }
            );
        
        bld.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
    			dialog.dismiss();
            }
        });
        bld.show();
	}
	
	private void call(String tel) {
		try {
        	// ACTION_DIAL only opens the dialer with the number filled in, and the user still has
        	// to place the call. Any failure is ignored.
        	Intent callIntent = new Intent(Intent.ACTION_DIAL);
    		callIntent.setData(Uri.parse("tel:"+tel));
    		startActivity(callIntent);
		} catch(Exception e) {}
	}
	
	// 유디아이디 결제
	private void callUdid(ispCallType callType, int price, nrCdStoreInfo cdInfo) {
		requestType reqType = requestType.bcRequest;
		if(callType==ispCallType.cancel)
			reqType = requestType.bcCancel;
		// BcActivity reads the seller info from this static field, so it must be set before the
		// activity starts.
		BcActivity.SellerInfo = cdInfo;
		vanFrInfo udInfo = GlobalPay.getUdInfo(cdInfo.mCatId);
		Intent i = new Intent(this, BcActivity.class);
		i.putExtra("VAN", vanTypeHelper.toDb(vanType.UDID));
		i.putExtra("CATID", udInfo.mCatId);
		
		i.putExtra("CMT1", mOrd.TO);
		i.putExtra("CMT2", String.valueOf(mOrd.nSEQ));
		
		i.putExtra("TRKEY", getDateKey());
		i.putExtra("BIZINFO", "");
		i.putExtra("BIZID", udInfo.mBizId);
		i.putExtra("BIZPW", "");
		i.putExtra("CALL", true);
		
		i.putExtra("TOTAL", price);
		i.putExtra("ORGAUTHNO", cdInfo.mAuthNo);
		i.putExtra("ORGAUTHDATE", cdInfo.mAuthDate);
		
		i.putExtra("PAPID", cdInfo.mCatId2);
		
		i.putExtra("REQ", requestTypeHelper.toStr(reqType));
		
		// If there is an order, the text is its TO value plus the login Cmdr and the order
		// sequence. Otherwise it is the login phone number.
		i.putExtra("TO", mOrd!=null? mOrd.TO+"("+Global.Login.Cmdr+mOrd.nSEQ+")": Global.Login.Hp);

		startActivityForResult(i, 779);
	}
	
	private String getDateKey() {
		// This gives 12 digits at one-second resolution. The hour field kk runs 1-24, and two
		// calls within the same second give the same key.
		SimpleDateFormat fmt = new SimpleDateFormat("yyMMddkkmmss", Locale.KOREA);
		return fmt.format(new Date());
	}
	
	private void showReceipt(nrReceipt rcptRes) {
		// With more than one receipt a picker list is shown. Otherwise the first item opens
		// directly, so mItems must not be empty.
		if(rcptRes.mItems.size()>1) {
			AlertDialog.Builder bld = new AlertDialog.Builder(this);
			android.view.LayoutInflater inflater = getLayoutInflater();
	        View convertView = (View)inflater.inflate(R.layout.receipt_list, null);
	        bld.setView(convertView);
			bld.setTitle("카드매출 전표");
			bld.setMessage("항목을 선택하시면 영수증을 보실 수 있습니다.");
			bld.setPositiveButton("닫기", 
			        new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			            	dialog.dismiss();
			            }
			        }
			);
			final AlertDialog dlg = bld.create();
		    ListView lv = (ListView)convertView.findViewById(R.id.receipt_list); 
		    ArrayList<String> items = new ArrayList<String>();
		    for(receipt r: rcptRes.mItems) {
		    	String authDate = cmUtil.v2NmDate(r.mAuthTime);
		    	// subSequence(5, 16) needs the formatted date to have at least 16 characters.
		    	items.add(authDate.subSequence(5, 16)+" " + "금액:"+Global.util.toMoney(r.mTotal) + ("2".equals(r.mPayment)?"원 (승인취소)":"원 (승인)"));
		    }
		    ArrayAdapter<String> adapter = new ArrayAdapter<String>(OrdInfoActivity.this, R.layout.receipt_list_item, items);
		    lv.setAdapter(adapter);
		    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					receipt r = rcptRes.mItems.get(position);
					if(r!=null) {
						Intent i = new Intent(OrdInfoActivity.this, ReceiptActivity.class);
						i.putExtra("RCPTDATA", r.toString());
						startActivityForResult(i, 781);
					}
				}
		    });
		    dlg.show();
		    
		} else {
			receipt r = rcptRes.mItems.get(0);
			Intent i = new Intent(OrdInfoActivity.this, ReceiptActivity.class);
			i.putExtra("RCPTDATA", r.toString());
			startActivityForResult(i, 781);
		}
	}

	/**픽업지연 지정
	 * @param min
	 * @param state
	 */
	private void chageTimePickup(final int min, final changeState state) {
		if(mOrd!=null) {
			AlertDialog.Builder bld = new AlertDialog.Builder(this);
			bld.setMessage("픽업"+min+"분 지정하시겠습니까 ?").setTitle("픽업지연 지정")
			.setIcon(Global.AppIcon)
		    .setPositiveButton("확인", 
		    		new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
	                		// The local order is updated before the state change is sent, then the
	                		// detail screen closes.
	                		mOrd.PICKUP = state;
	                		
		                	Global.Service.sendToService(new nnStateChange(mOrd.nSEQ, state, true));
		                	
		                	dialog.dismiss();
		                	finish(); // 주문 상세정보 화면을 닫는다.
		                }
		            }
		    ).setNegativeButton("취소", 
		    		new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                	dialog.dismiss();
		                }
		            }
		    ).show();        
		}
	}
	
	/**
	 * Only digits and '-' are accepted, so "010-1234-5678" is true and "+82 10" is false. Null or
	 * empty input returns false.
	 */
	private boolean isTelNum(String v) {
		try{
			 if(v!=null && v.length()>0) {
				 boolean is = true;
				 for(int i=0; i<v.length(); i++) {
					 if(!Character.isDigit(v.charAt(i)) && v.charAt(i)!='-') {
						 is = false;
						 break;
					 }
				 }
				 return is;
			 }
		} catch(Exception e) { logUtil.w(e); Log.e("OrdInfoActivity", "", e); }
		return false;
	}
	
	
	/**
	 * paymentType "2" means cancel, and any other value is treated as an approval. A VAN name
	 * matching no branch launches nothing. Exceptions are logged and swallowed, so callers get no
	 * failure signal.
	 */
	private void callIcIsp(final String paymentType, int money, nrCdStoreInfo store) {
		try{
			// The original approval number and date are filled only for a cancel ("2"). For an
			// approval they are empty strings.
			String orgAuthNo = "2".equals(paymentType)? store.mAuthNo: "";
			String orgAuthDate = "2".equals(paymentType)? store.mAuthDate: "";
			orgAuthDate = fixCancelAuthDate(orgAuthDate);
			// Hyphens are stripped from the business number, so "123-45-67890" becomes
			// "1234567890".
			String bizNo = store.mBizId.replace("-", "");
			
			// VAT is taken as one eleventh of the gross, rounded down, and the rest is the supply
			// amount. For example, 11000 gives vat 1000 and amount 10000, and 10000 gives vat 909
			// and amount 9091. The two parts always add back up to money.
			int vat = (int)Math.floor((float)money/11.0);
			int amount = money-vat;
			final int nResultCode;
			// JTNET is started with startActivity, so no request code comes back. Its result
			// returns through the callbackAppUrl scheme instead.
			if("JTNET".equals(store.mVan)) { 
				String cardCashSe = "CARD";
				String callbackAppUrl = "tttschmauthdata://default";
				String delngSe = "2".equals(paymentType)? "0": "1"; // 승인: 1, 승인취소: 0
				String schmHost = "fpispjtnet://default";
				
				String url = schmHost + "?"
						   +"bizrno="+bizNo
						   +"&trmnlNo="+store.mCatId
						   +"&cardCashSe="+cardCashSe
						   +"&delngSe="+delngSe
						   +"&splpc="+amount
						   +"&vat="+vat
						   +"&taxxpt="+"0"
						   +"&callbackAppUrl="+callbackAppUrl
						   +"&aditInfo="+mOrd.nSEQ
						   +"&srcConfmNo="+orgAuthNo // 원승인번호
						   +"&srcConfmDe="+orgAuthDate // 원승인일자
						   +"&srcInstlmtMonth="+String.valueOf(mInstallMonth);
						   		   
				if(Global.CrCfg.DebugLog)
					logUtil.w("JTNET call query: " + url);

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent); 

			} else if("KICC".equals(store.mVan)) {
			    ComponentName compName = new ComponentName("kr.co.kicc.ecm", "kr.co.kicc.ecm.SmartCcmsMain");
				Intent intent = new Intent("android.intent.action.MAIN");
				
				intent.putExtra("TRAN_TYPE", "2".equals(paymentType)? "credit_cancel": "credit");
				intent.putExtra("TOTAL_AMOUNT", String.valueOf(money));
				intent.putExtra("TAX", String.valueOf(vat));
				intent.putExtra("TIP", "0");
				
				intent.putExtra("APPROVAL_NUM",  orgAuthNo); // 원승인 번호
				intent.putExtra("APPROVAL_DATE", orgAuthDate); // 원승인 일자
				intent.putExtra("ORDER_NUM", String.valueOf(mOrd.nSEQ)); // 주문번호
				intent.putExtra("CUSTOMER_CODE", "");
				intent.putExtra("RECEIPT_EMAIL", "");
				intent.putExtra("RECEIPT_SMS", "");
				intent.putExtra("INSTALLMENT", String.valueOf(mInstallMonth)); //할부
				
				intent.putExtra("SHOP_TID", store.mCatId);
				intent.putExtra("SHOP_BIZ_NUM", bizNo);
				intent.putExtra("SHOP_NAME", store.mName);
				intent.putExtra("SHOP_OWNER", store.mCeo);
				intent.putExtra("SHOP_ADDRESS", store.mAddr);
				intent.putExtra("SHOP_TEL", store.mTel);
				
		        intent.addCategory("android.intent.category.LAUNCHER");
		        intent.setComponent(compName);
		        if(Global.CrCfg.DebugLog)
		        	logUtil.w("KICC call extra: " + activityHelper.getResultExtra(intent));
		        
		        // Results come back through onActivityResult under the request code. The codes are
		        // 790 for a KICC approval, 791 for a KICC cancel, 792 for lasttran, 800 for
		        // Smartro and 810 for Bizpay. Keep them distinct from one another and from 779 and
		        // 781.
		        nResultCode = "2".equals(paymentType)? 791: 790;
		        startActivityForResult(intent, nResultCode);
			} 
			else if("KICCBF".equals(store.mVan)) {
				ComponentName compName = new ComponentName("kr.co.kicc.ecm", "kr.co.kicc.ecm.SmartCcmsMain");
				Intent intent = new Intent("android.intent.action.MAIN");
				
				// lasttran sends no amount or approval data, only the transaction type.
				intent.putExtra("TRAN_TYPE", "lasttran");

		        intent.addCategory(Intent.CATEGORY_LAUNCHER);
		        intent.setComponent(compName);
		        if(Global.CrCfg.DebugLog)
		        	logUtil.w("KICC call extra: " + activityHelper.getResultExtra(intent));
		        
		        nResultCode = 792;
		        startActivityForResult(intent, nResultCode);
			} 
		       else if("Smartro".equals(store.mVan)) {
                   Intent intentTerm = new Intent(Intent.ACTION_VIEW);
                   String qry = "", trType, uriCall = null;
                   qry += "dongletype=1";
                   qry += "&receiptmode=0";
                   qry += "&mode=normal";
                   qry += "&totalamount="+ money;
                   qry += "&amount="+ amount;
                   qry += "&surtax="+ vat;

                   trType = "2".equals(paymentType)? "card_cancel": "card";
                   if("1".equals(paymentType)) {
                       qry += "&trantype=card";
                       uriCall = "smartroapp://freepaylink?"+qry;
                   } else if("2".equals(paymentType)) {
                       qry += "&trantype=card_cancel";
                       qry += "&authedno=" + (orgAuthNo==null? "": orgAuthNo);
                       qry += "&autheddate=" + (orgAuthDate==null? "": orgAuthDate);
                       uriCall = "smartroapp://freepaylink?"+qry;
                   }

                   uriCall += "&tranno=" + getMinuteKey();
                   uriCall += "&businessno=" + bizNo;
                   uriCall += "&catid=" + store.mCatId;
                   uriCall += "&usordernum=" + mOrd.nSEQ;
                   uriCall += "&ustotal=" + money;
                   uriCall += "&uspaytype=" + trType;

                   Log.d("smartro", "Call query: " + uriCall);
                   if(Global.CrCfg.DebugLog)
                   	logUtil.w("Smartro call query: " + uriCall);

                   intentTerm.addCategory(Intent.CATEGORY_BROWSABLE);
                   intentTerm.addCategory(Intent.CATEGORY_DEFAULT);

                   intentTerm.setData(Uri.parse( uriCall));
                   startActivityForResult(intentTerm, 800);
		    }
		    else if("BIZPAY".equals(store.mVan)) {
				// Bizpay 동글 호출
				Intent intent = new Intent();
				intent.setClassName("kr.co.linkapp.swipe.bizpay",
						"kr.co.linkapp.swipe.bizpay.BizpayIspS1");

				intent.putExtra("connectType", "MemberApp");
				intent.putExtra("memberId", store.mCatId);
				intent.putExtra("paymentType", "2".equals(paymentType)? "CANCEL": "CARD"); //CARD: 결재  CANCEL:취소

				// 할부개월
				intent.putExtra("installment", String.valueOf(mInstallMonth));
				// 공급가액
				intent.putExtra("splpc", String.valueOf(amount));
				// V.A.T
				intent.putExtra("vat", String.valueOf(vat));
				// The original slip number is sent only when cancelling.
				if("2".equals(paymentType))
					intent.putExtra("receiptNo", store.mRcptNo);  // 원 전표번호
				intent.putExtra("aditInfo", String.valueOf(mOrd.nSEQ));     // 주문번호
				// 수기결제여부: KEY-IN 승인 "Y", 단말기 승인 "N"
				intent.putExtra("sugi", mBizpayKeyin? "Y": "N");
				
				if(Global.CrCfg.DebugLog)
					logUtil.w("BIZPAY call extra: " + activityHelper.getResultExtra(intent));
				startActivityForResult(intent, 810);
			} 
		} catch(Exception e) { logUtil.w(e); Log.e("OrdInfoActivity", "", e); }
	}

	/**
	 * Only the BIZPAY VAN is handled here. Any other value of van launches nothing.
	 */
	private void callIcIsp3( final String paymentType, int money, nrCdStoreInfo3 store) {
		try{
			String orgAuthNo = "2".equals(paymentType)? store.mAuthNo: "";
			String orgAuthDate = "2".equals(paymentType)? store.mAuthDate: "";
			orgAuthDate = fixCancelAuthDate(orgAuthDate);
			String bizNo = store.mBizId.replace("-", "");
			
			// Same split as in callIcIsp: floor(money/11) is the VAT and the remainder is the
			// supply amount. For example, 11000 gives 1000 and 10000.
			int vat = (int)Math.floor((float)money/11.0);
			int amount = money-vat;
			// 취소시에는 결제했던 VAN 으로 호출한다.
			String van = "2".equals(mPaymentType)? store.mPayedVan: store.mVan;
			if("BIZPAY".equals(van)) {
				// Bizpay 동글 호출
				Intent intent = new Intent();
				intent.setClassName("kr.co.linkapp.swipe.bizpay",
						"kr.co.linkapp.swipe.bizpay.BizpayIspS1");

				intent.putExtra("connectType", "MemberApp");
				intent.putExtra("memberId", store.mCatId);
				intent.putExtra("paymentType", "2".equals(paymentType)? "CANCEL": "CARD"); //CARD: 결재  CANCEL:취소

				// 할부개월
				intent.putExtra("installment", String.valueOf(mInstallMonth));
				// 공급가액
				intent.putExtra("splpc", String.valueOf(amount));
				// V.A.T
				intent.putExtra("vat", String.valueOf(vat));
				if("2".equals(paymentType))
					intent.putExtra("receiptNo", store.mRcptNo);  // 원 전표번호
				intent.putExtra("aditInfo", String.valueOf(mOrd.nSEQ));     // 주문번호
				// 수기결제여부: KEY-IN 승인 "Y", 단말기 승인 "N"
				intent.putExtra("sugi", mBizpayKeyin? "Y": "N");
				
				if(Global.CrCfg.DebugLog)
					logUtil.w("BIZPAY call extra: " + activityHelper.getResultExtra(intent));
				startActivityForResult(intent, 810);
			} 
		} catch(Exception e) { logUtil.w(e); Log.e("OrdInfoActivity", "", e); }
	}


}
