package nn.util.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import nn.com.cdReaderType;
import nn.com.changeState;
import nn.com.comHelper;
import nn.com.payState;
import nn.srv.Ord;
import nn.srv.nnAssign;
import nn.srv.nnCancelDone;
import nn.srv.nnCardPay;
import nn.srv.nnDone;
import nn.srv.nnPickup;
import nn.srv.nnReceipt;
import nn.util.logUtil;

import ttt.bestcall.gs.Main;
import ttt.bestcall.gs.R;
import ttt.htong.gs.Global;
import ttt.pay.isp1.PapActivity;

/**
 * INST is a static handle to this activity.
 */
public class OrdInfoActivity extends Activity {
	public static OrdInfoActivity INST = null;
	
	private Ord mOrd = null;
	/**
	 * With none, no layer is removed and every button keeps its layout state.
	 */
	private dlgType mHow = dlgType.none;
	
	private TextView mTxtPrice = null;
	
	private cdReaderType mCurCdType = cdReaderType.none;
	
	private Thread mPwThrd = null;	// 포장대기 쓰레드
	private int mPackWait = 0;		// 포장대기 쓰레드  카운팅

	private Button mBtnHPay = null;		// 해피카드징수버튼 
	private Button mBtnKeyin2 = null;	// 카드입력버튼 
	private Button mBtnBizpay = null;	// 비즈페이 버튼
	private Button mBtnReceipt = null;// 명세서 받기
	
	private boolean mRequestAssign = false;

	private Button mBtnMPay=null;
	private Button mBtnBcPay=null;
	private Button mBtnStMsg=null;
	private Button mBtnCardAuthReport=null;
	private Button mBtnPickup=null;
	private Button mBtnDone=null;
	private Button mBtnEdit=null;

	/**
	 * Builds the button set for mHow and wires the listeners. mOrd and mHow must already be set.
	 * Order mode, delivery mode and done mode each remove different layers, and buttons nulled
	 * here get no listener.
	 */
	private void initButton() {
		ViewGroup vgLayer1 = (ViewGroup)findViewById(R.id.oid_btn_layer);
		ViewGroup vgLayer2 = (ViewGroup)findViewById(R.id.oid_btn_layer2);
		ViewGroup vgLayer3 = (ViewGroup)findViewById(R.id.oid_btn_layer3);
		TextView txtTitle = (TextView)findViewById(R.id.oid_tit_guest);
		ViewGroup vgAddr = (ViewGroup)findViewById(R.id.oid_layer_guestaddr);
		ViewGroup vgTel = (ViewGroup)findViewById(R.id.oid_layer_guesttel);
		ViewGroup vgTop = (ViewGroup)findViewById(R.id.oid_layer_top);
		ViewGroup vgAssign = (ViewGroup)findViewById(R.id.oid_asn_layer);
		ViewGroup vgOrder = (ViewGroup)findViewById(R.id.oid_layer_order);
		ViewGroup vgStoreHp = (ViewGroup)findViewById(R.id.layer_oid_storehp);
		ViewGroup vgStoreTel = (ViewGroup)findViewById(R.id.layer_oid_storetel);
		ViewGroup vgPickupDelay = (ViewGroup)findViewById(R.id.oid_pikcupdelay_layer);
		
		// buttonState() runs before the button fields are looked up.
		buttonState();
		
		mBtnDone = (Button)findViewById(R.id.oid_btn_done);
		mBtnEdit = (Button)findViewById(R.id.oid_btn_edit);
		mBtnMPay = (Button)findViewById(R.id.oid_btn_card);
		Button btnGsDelay1 = (Button)findViewById(R.id.oid_btn_gsDelay1);
		Button btnGsDelay2 = (Button)findViewById(R.id.oid_btn_gsDelay2);
		Button btndlDelay1= (Button)findViewById(R.id.oid_btn_dlDelay1);
		Button btndlDelay2 = (Button)findViewById(R.id.oid_btn_dlDelay2);
		mAssignBtn = (Button)findViewById(R.id.oid_btn_ok2);	// 주문확인/배정수락
		Button btnClose2 = (Button)findViewById(R.id.oid_btn_cancel2);
		mBtnBcPay = (Button)findViewById(R.id.oid_btn_pjet);
		mTxtPrice = (TextView)findViewById(R.id.oid_price);
		mBtnPickup = (Button)findViewById(R.id.oid_btn_pickup);
		mBtnCardAuthReport = (Button)findViewById(R.id.oid_cardauth_report);  
		mBtnStMsg = (Button)findViewById(R.id.oid_btn_stmsg);
		ViewGroup vgAssignLayer = (ViewGroup)findViewById(R.id.oid_layer_assign);
		mBtnHPay = (Button)findViewById(R.id.oid_btn_hpay);
		mBtnKeyin2 = (Button)findViewById(R.id.oid_btn_keyin);
		mBtnReceipt = (Button)findViewById(R.id.oid_btn_receipt);

		// 픽업딜레이 버튼.
		mBtnPickup5 = (Button)findViewById(R.id.oid_btn_pkdelay5);
		mBtnPickup10 = (Button)findViewById(R.id.oid_btn_pkdelay10);
		mBtnPickup15 = (Button)findViewById(R.id.oid_btn_pkdelay15);
		mBtnPickup20 = (Button)findViewById(R.id.oid_btn_pkdelay20);

		// 완료취소.
		mBtnCancelDone = (Button)findViewById(R.id.oid_btn_canceldone);
		
		if(mHow == dlgType.order) {
			hideUi(new Button[] {mBtnDone, mBtnEdit, mBtnPickup});
			vgTop.removeView(vgLayer2);
			// The delay layer is gone, so these locals are nulled and their listeners below are
			// skipped.
			btnGsDelay2 = btnGsDelay1 = btndlDelay1 = btndlDelay2 = null;
			hideUi(new Button[] {mBtnCardAuthReport, mBtnMPay, mBtnBcPay, mBtnStMsg, mBtnHPay});
			vgTop.removeView(vgTel);
			vgTel = null;
			vgTop.removeView(vgOrder);
			vgTop.removeView(vgAssignLayer);
			if(mBtnReceipt != null) mBtnReceipt.setVisibility(View.GONE);
			if(vgPickupDelay != null) vgPickupDelay.setVisibility(View.GONE);

		} else if(mHow == dlgType.delivery) {
			vgTop.removeView(vgAssign);
			// mAssignBtn stays null in this mode, so every later use of it is guarded by a null
			// check.
			btnClose2 = mAssignBtn = null;
			hideUi(new Button[] {mBtnEdit});
			if(!Global.CrCfg.Dunchon) hideUi(new Button[] {mBtnCardAuthReport});
			if(vgPickupDelay != null) vgPickupDelay.setVisibility(Global.CrCfg.ShowTimePickup ? View.VISIBLE : View.GONE);

		} else if(mHow == dlgType.done) {
			vgTop.removeView(vgAssign);
			btnClose2 = mAssignBtn = null;
			hideUi(new Button[] {mBtnDone, mBtnPickup});
			vgTop.removeView(vgLayer2);
			btnGsDelay2 = btnGsDelay1 = btndlDelay1 = btndlDelay2 = null;
			if(!Global.CrCfg.Dunchon) hideUi(new Button[] {mBtnCardAuthReport});
			if(vgPickupDelay != null) vgPickupDelay.setVisibility(View.GONE);

		}
		
		// vgTel is null in order mode because that layer was already removed. Otherwise it is
		// hidden when there is no customer phone.
		if(vgTel != null && (mOrd.TOTEL == null || mOrd.TOTEL.length() <= 0))
			vgTel.setVisibility(View.GONE);
			
		// 카드리더 종류(enum 선언 순서)에 따라 결제 버튼 표시
		switch(Global.CrCfg.CdType.ordinal()) {
			// Case numbers are enum positions, not names: in case 5 only the barcode button is
			// hidden and the card-pay button keeps its layout visibility, while every reader type
			// other than 5 and 6 hides the card-pay button.
			case 5:
				mBtnBcPay.setVisibility(View.GONE);
			break;
			case 6:
				mBtnHPay.setVisibility(View.VISIBLE); mBtnBcPay.setVisibility(View.VISIBLE);
			break;
			default:
				mBtnHPay.setVisibility(View.GONE);
			break;
		}

		// A final copy so the anonymous listeners can read and update the order's delay state.
		final Ord thisOrd = mOrd;
		
		if(btnClose2 != null) btnClose2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		if(mAssignBtn != null) {
			// Bundle-order wait: the accept button stays disabled and counts down once per second
			// from PackWait. For example, with PackWait 3 the label shows 2 and then 1, and after
			// about three seconds it becomes "예" and is enabled again.
			if(mOrd.PACK && Global.CrCfg.PackWait > 0 && mHow == dlgType.order) {
				mAssignBtn.setEnabled(false);
				mPwThrd = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							mPackWait = Global.CrCfg.PackWait;
							while(mPackWait > 0) {
								Thread.sleep(1000);
								mPackWait--;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// mPackWait is read when this runnable runs, which may
										// already be lower than the value that scheduled it, so
										// the label can skip a number.
										mAssignBtn.setText("묶음오더 대기 " + mPackWait + "초");
										if(mPackWait <= 0) {
											mAssignBtn.setText("예");
											mAssignBtn.setEnabled(true);
										}
									}
								});
							}
						} catch (Exception e) { Log.e("OrdInfoActivity", "", e); logUtil.w(e); }
					}
				});
				mPwThrd.start();
			}
			
			mAssignBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Assigning is refused during the cooldown after a cancel. The dialog shows
					// both the configured wait and the seconds still remaining.
					if(Global.OfcCfg.canAssign()) {
						nnAssign req = new nnAssign(mOrd.nSEQ, Global.Login.User);
						Global.Service.sendToService(req);
						Main.INST.waitMsg(null);
						// This is recorded before finish() so the pending assign request is noted
						// when the screen closes.
						mRequestAssign = true;
						finish();
					} else {
						AlertDialog.Builder bld = new AlertDialog.Builder(OrdInfoActivity.this);
						bld.setMessage("배정 취소 후 " + Global.OfcCfg.CcAsTime + "초 후에 배정받을 수 있습니다. (" + Global.OfcCfg.canAssignAfter() + "초 후 배정가능)");
						bld.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
							@Override public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
						});
						bld.show();
					}
				}
			});		
		}
				
		if(mBtnDone != null) mBtnDone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int PRICE = mOrd.PRICE;
				// One request object is built and sent either at once or from the confirm dialog,
				// depending on AskDoneMore.
				final nnDone req = new nnDone(mOrd.nSEQ, Global.Login.User);
				if(!Global.pref.AskDoneMore) {
					Global.Service.sendToService(req);
					Main.INST.waitMsg(null);
					finish();
				} else {
					AlertDialog.Builder bld = new AlertDialog.Builder(OrdInfoActivity.this);
					bld.setMessage("완료하시겠습니까 ?");
					bld.setPositiveButton("완료", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Global.Service.sendToService(req);
							Main.INST.waitMsg(null);
							dialog.dismiss();
							finish();
						}
					});
					
					bld.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});		
					bld.show();
				}
			}
		});		
		
		if(mBtnEdit != null) mBtnEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddrEdit();
			}
		});

		if(mOrd != null) {
			if(!comHelper.isVanPay(mOrd.mVanInfo) && !comHelper.isUdPay(mOrd.mVanInfo)) {
			}
		} 

		if(mBtnMPay != null) {
			// This can only hide a visible button for non-PAYORD orders. It never shows a button
			// the layout hid.
			if(mBtnMPay.getVisibility() == View.VISIBLE)
				mBtnMPay.setVisibility(mOrd.PAYORD ? View.VISIBLE : View.GONE);	// mOrd.PAYORD 확인하여, 기존에 보이던 버튼 안보이게.
			mBtnMPay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						mCurCdType = Global.CrCfg.CdType;
						doBcReader();
					} catch (Exception e) {
						logUtil.w(e);
						Log.e("", "", e);
					}
				}
			});
		}

		if(mBtnBcPay != null) {
			// Outside PAYORD orders, the barcode button works only when BIZID is non-empty.
			if(!mOrd.PAYORD) {
				mBtnBcPay.setEnabled(mOrd.BIZID != null && mOrd.BIZID.length() > 0);
			} else {	// PAYORD 주문은 바코드 버튼을 숨긴다.
				mBtnBcPay.setVisibility(View.GONE);
			}
			
			mBtnBcPay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// For swipe, hpay and mix readers the barcode button forces the swipe
						// type. For any other reader, mCurCdType keeps whatever it was last set
						// to.
						if(Global.CrCfg.CdType == cdReaderType.swipe ||
							Global.CrCfg.CdType == cdReaderType.hpay ||
							Global.CrCfg.CdType == cdReaderType.mix) {
						
							mCurCdType = cdReaderType.swipe;
						}
						
						doBcReader();

					} catch (Exception e) { Log.e("btnPayJet.onClick", "", e); logUtil.w(e); }									
				}
			});
		}	
		
		if(mBtnHPay != null) {
			if(!mOrd.PAYORD) {
				mBtnHPay.setEnabled(mOrd.BIZID != null && mOrd.BIZID.length() > 0);
			} else {	// PAYORD 주문은 하이카드 버튼을 숨긴다.
				mBtnHPay.setVisibility(View.GONE);
			}
			
			mBtnHPay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// For any reader type other than these three, the click does nothing.
						if(Global.CrCfg.CdType == cdReaderType.swipe ||
								Global.CrCfg.CdType == cdReaderType.hpay ||
								Global.CrCfg.CdType == cdReaderType.mix) {
								
							mCurCdType = cdReaderType.hpay;
							doBcReader();
						}
						
					} catch (Exception e) { Log.e("btnHPay.onClick", "", e); logUtil.w(e); }									
				}
			});
		}		
		
		// 픽업 지연 딜레이.
		final Button btnGsDelay1f = btnGsDelay1, btnGsDelay2f = btnGsDelay2,
					  btndlDelay1f = btndlDelay1, btndlDelay2f = btndlDelay2;
		
		if(btnGsDelay1 != null)	btnGsDelay1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The flag is computed before PICKUP flips, so it is true when the delay is being
				// switched on. For example, from none a press sends (gsDelay1, true) and sets the
				// label to "빠른취소"; a second press sends false and returns to none.
				sendDelay(changeState.gsDelay1, thisOrd.PICKUP != changeState.gsDelay1);
				btnGsDelay1f.setText(thisOrd.PICKUP != changeState.gsDelay1 ? "빠른취소" : "빠른");
				btnGsDelay2f.setText("지연");
				// Switching from gsDelay2 straight to gsDelay1 sends no cancel for gsDelay2; the
				// state is simply replaced.
				thisOrd.PICKUP = thisOrd.PICKUP == changeState.gsDelay1 ? changeState.none : changeState.gsDelay1;
			}
		});

		if(btnGsDelay2 != null) btnGsDelay2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				sendDelay(changeState.gsDelay2, thisOrd.PICKUP != changeState.gsDelay2);	
				btnGsDelay1f.setText("빠른");
				btnGsDelay2f.setText(thisOrd.PICKUP != changeState.gsDelay2 ? "지연취소" : "지연");
				thisOrd.PICKUP = thisOrd.PICKUP == changeState.gsDelay2 ? changeState.none : changeState.gsDelay2;
			}
		});

		if(btndlDelay1 != null) btndlDelay1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Same toggle as the pickup delays, but on DELIVERY. Pressing one button resets
				// the other button's label.
				sendDelay(changeState.dlDelay1, thisOrd.DELIVERY != changeState.dlDelay1);
				btndlDelay1f.setText(thisOrd.DELIVERY != changeState.dlDelay1 ? "완료5분전 취소" : "완료5분전");
				btndlDelay2f.setText("완료10분전");
				thisOrd.DELIVERY = thisOrd.DELIVERY == changeState.dlDelay1 ? changeState.none : changeState.dlDelay1;
			}
		});

		if(btndlDelay2 != null)	btndlDelay2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				sendDelay(changeState.dlDelay2, thisOrd.DELIVERY != changeState.dlDelay2);
				btndlDelay1f.setText("완료5분전");
				btndlDelay2f.setText(thisOrd.DELIVERY != changeState.dlDelay2 ? "지연취소" : "완료10분전");
				thisOrd.DELIVERY = thisOrd.DELIVERY == changeState.dlDelay2 ? changeState.none : changeState.dlDelay2;
			}
		});
		
		if(mBtnPickup != null) mBtnPickup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With PickupNoAsk set, the local pickup time is stamped and the request is sent
				// without a prompt.
				if(Global.CrCfg.PickupNoAsk) {
					try {
						mOrd.PICKUPTIME = Global.util.nowTime();
						nnPickup pkReq = new nnPickup(mOrd.nSEQ);
						Global.Service.sendToService(pkReq);
						Toast.makeText(OrdInfoActivity.this, "픽업완료 지정했습니다.", Toast.LENGTH_SHORT).show();
						finish();
					} catch (Exception e) {
						logUtil.w(e);
						Log.e("", "", e);
					}
				} else
					askPickup();
			}
		});

		if(mBtnCardAuthReport != null) mBtnCardAuthReport.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText edtPrice = new EditText(OrdInfoActivity.this);
				edtPrice.setText(Global.util.moneyFormat(mOrd.PRICE));
				edtPrice.setInputType(InputType.TYPE_CLASS_NUMBER);
				
				LinearLayout lv = new LinearLayout(OrdInfoActivity.this); lv.setOrientation(LinearLayout.VERTICAL);
				lv.addView(edtPrice);
				AlertDialog.Builder bld = new AlertDialog.Builder(OrdInfoActivity.this);
				Dialog dlg = bld.setCancelable(true).setTitle("카드결재를 상점에 알림").setIcon(Global.AppIcon).setMessage("금액을 확인 승인타입을 선택해 주세요.")
					.setView(lv).setPositiveButton("승인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int id) {
						// The formatted amount is parsed back and truncated to int. The local
						// order and the price label are updated before the request is sent.
						int price = (int)Global.util.fromMoneyFormat(edtPrice.getText().toString());
						mOrd.PRICE = price;
						mTxtPrice.setText("" + price);
						nnCardPay cpReq = new nnCardPay(payState.card, mOrd.nSEQ, mOrd.TOTEL, price); 
						Global.Service.sendToService(cpReq);
						dlg.dismiss();
					}
				}).setNeutralButton("승인취소", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dlg, int id) {
						// Cancelling sends the edited amount but leaves mOrd.PRICE unchanged.
						nnCardPay cpReq = new nnCardPay(payState.authCancel, mOrd.nSEQ, mOrd.TOTEL, (int)Global.util.fromMoneyFormat(edtPrice.getText().toString())); 
						Global.Service.sendToService(cpReq);
						dlg.dismiss();
					}
				}).create();
				dlg.show();
				
			}
		});

		if(mBtnStMsg != null) mBtnStMsg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMsg2Store();
			}
		});

		if(mBtnKeyin2 != null) {
			if(mOrd != null) {

				if(comHelper.isUdPay(mOrd.mVanInfo) || comHelper.isBizpay(mOrd.mVanInfo)) {
				}
			}

			// papId is captured once here. The button is shown only when it is non-empty, and the
			// click checks it again.
			final String papId = mOrd.mPapId;
			mBtnKeyin2.setVisibility(papId != null && papId.length() > 0 ? View.VISIBLE : View.GONE); 
			mBtnKeyin2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if(papId != null && papId.length() > 0) {
							Intent i = new Intent(OrdInfoActivity.this, PapActivity.class);
							i.putExtra("STORE", mOrd.FROM);
							i.putExtra("ORDSEQ", mOrd.nSEQ);
							// The comment text is the shortened destination followed by "(" + Cmdr
							// + order sequence + ")".
							i.putExtra("CMT", cutStr4Pp(mOrd.TO) + "(" + Global.Login.Cmdr + mOrd.nSEQ + ")");
							i.putExtra("TO", mOrd.TO);
							i.putExtra("PAPID", papId);
							i.putExtra("TOTAL", mOrd.PRICE);

							// Request code 0.
							startActivityForResult(i, 0);
						}
					} catch (Exception e) { Log.e("", "", e); logUtil.w(e); }
				}
			});
		}

		mBtnBizpay = (Button) findViewById(R.id.oid_btn_bizpay);
		if(mBtnBizpay != null) {
			// Only null hides this button; an empty id still shows it.
			boolean bizpayAvailable = mOrd != null && mOrd.mBizpayId != null;
			final String mBizpayId = mOrd.mBizpayId;
			mBtnBizpay.setVisibility(bizpayAvailable ? View.VISIBLE : View.GONE); 
			mBtnBizpay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						callBizpay();
					} catch (Exception e) { Log.e("", "", e); logUtil.w(e); }
				}
			});
		}
		
		if(mBtnReceipt != null) mBtnReceipt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mOrd != null) {
					nnReceipt rcptReq = new nnReceipt(mOrd.nSEQ);
					Global.Service.sendToService(rcptReq);
				}
			}
		});
		
		// Each button passes its minutes together with the matching pickup-delay state, for
		// example 5 with gsPickupDelay5.
		if(mBtnPickup5 != null) mBtnPickup5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chageTimePickup(5, changeState.gsPickupDelay5);
			}
		});
		
		if(mBtnPickup10 != null) mBtnPickup10.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chageTimePickup(10, changeState.gsPickupDelay10);
			}
		});

		if(mBtnPickup15 != null) mBtnPickup15.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chageTimePickup(15, changeState.gsPickupDelay15);
			}
		});

		if(mBtnPickup20 != null) mBtnPickup20.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chageTimePickup(20, changeState.gsPickupDelay20);
			}
		});

		if(mBtnCancelDone != null) {
			// Undoing completion is offered only when DONETIME is set and non-blank, and only if
			// the CancelDone config allows it.
			if(mOrd.DONETIME == null || mOrd.DONETIME.trim().length() <= 0) mBtnCancelDone.setVisibility(View.GONE);
			else mBtnCancelDone.setVisibility(Global.CrCfg.CancelDone ? View.VISIBLE : View.GONE);
			
			mBtnCancelDone.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					nnCancelDone cdReq = new nnCancelDone(mOrd.nSEQ);
					Global.Service.sendToService(cdReq);
					finish();
				}
			});
		}
		
	}
	
	private Button mAssignBtn;
	private Button mBtnPickup5;
	private Button mBtnPickup10;
	private Button mBtnPickup15;
	private Button mBtnPickup20;
	private Button mBtnCancelDone;
}
