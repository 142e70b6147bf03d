package nn.util.custom;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import gps.daum.daumGeoResult;
import gps.daum.daumRun;
import gps.daum.daumService;

import nn.com.cdReaderType;
import nn.com.payState;
import nn.srv.Ord;
import nn.srv.nnAsCancel;
import nn.util.logUtil;
import ttt.bestcall.gs.R;
import ttt.htong.data.msgHistory;
import ttt.htong.gs.Global;
import ttt.htong.gs.OrdHelper;
import ttt.pay.isp1.BcActivity;

/**
 * Order detail screen: it shows one order's store, customer, times and payment, and wires the
 * call, map, cancel-assignment and cash actions for it.
 */
public class OrdInfoActivity extends Activity {
    public static final int ACTREQ_ANYCARD      = 2;
    public static final int ACTREQ_PAYJET       = 777;
    public static final int ACTREQ_HPAY         = 778;
    public static final int ACTREQ_UDBC         = 779;
    public static final int ACTREQ_RECEIPT      = 780;
    public static final int ACTREQ_RECEIPT_ONLY = 781;
    public static final int ACTREQ_PAPBC        = 782;
    public static final int ACTREQ_SMARTRO      = 800;
    public static final int ACTREQ_KICC_REQ     = 790;  // KICC 앱간연동
    /**
     * Derived from the request code so the KICC codes stay consecutive: 790 request, 791 cancel,
     * 792 last transaction. Keep 791 and 792 free of other request codes.
     */
    public static final int ACTREQ_KICC_CANCEL  = ACTREQ_KICC_REQ + 1; // KICC 취소 앱간연동
    public static final int ACTREQ_KICC_LASTTRAN= ACTREQ_KICC_CANCEL + 1; // KICC 마지막거래 앱간연동
    public static final int ACTREQ_BIZPAY       = 810;  // 비즈페이
    public static final int ACTREQ_CHAT         = 900;  // 오더별 채팅 요청

    public static final int OIA_SWIPE_AUTH   = 500;
    public static final int OIA_SWIPE_CANCEL = 501;

    /**
     * Static handle to the most recently created instance. It is set at the start of onCreate and
     * not cleared in this file.
     */
    public static OrdInfoActivity INST = null;
    public int SmartroTranno = 0;

    private Ord mOrd = null;
    private dlgType mHow = dlgType.none;
    private TextView mTxtPrice = null;
    private TextView mTxtPickupTime = null;
    private TextView mTxtPayDesc = null;   // 선결제시 해당 문구 표시.
    private TextView mTo = null;
    private TextView mStoreAddr = null;
    private TextView mTxtMsg = null;
    private cdReaderType mCurCdType = cdReaderType.none;

    private TextView txtPay = null;
    private TextView txtNewAddr = null;         // 현 주문에 새 주소가 있는경우, 새로 적었던 고객 주소 표시.
    private ViewGroup grpNewAddr = null;        // 새주소 있는경우 그룹레이어 표시.
    private int mRequestCode = 0;

    // 카드 단말기 앱 연동 정보
    private String mAppUriIntent = null;
    private String mAppUriClass = null;
    private String mAppParamBase = null;

    private msgHistory mMsgHistory = null;

    private Thread mPwThrd = null;
    private int mPackWait = 0;

    private TextView mCallInfo;

    private Button mBtnStoreAddr2 = null;
    private Button mBtnStoreHp2 = null;
    private Button mBtnStoreTel2 = null;
    private Button mBtnHPay = null;
    private Button mAsCancel;       // 배정취소.
    private Button mBtnCashToStore;
    private Button mBtnCashToGs;
    private TextView mCashProcTitle;
    private TextView mCashProcValue;

    private Button mBtnPickup5;
    private Button mBtnPickup10;
    private Button mBtnPickup15;
    private Button mBtnPickup20;

    private Button mBtnCancelDone;      // 콜완료취소 버튼.

    private TextView mTxtOffice = null;
    private ViewGroup mGrpOffice = null;

    private boolean mIsLookupData = false;
    private ViewGroup mHideBtnLayer = null; //  콜 표시현황에서 해당주문에 대한 작업버튼들 있는 레이어
    private ViewGroup mStoreLayer = null;   //  콜 표시현황에서 해당주문에 대한 업체정보 레이어

    private Button mBtnKeyin2 = null;
    private Button mBtnBizpay = null; // 비즈페이
    private Button mBtnReceipt = null;
    private ViewGroup mBtm1Layer = null;
    private boolean mRequestAssign = false;
    private Button mAssignBtn;

    private Button mBtnMPay = null;
    private Button mBtnBcPay = null;

    private Button mBtnStMsg = null;        // 문자보내기.
    private Button mBtnCardAuthReport = null;
    private Button mBtnPickup = null;
    private Button mBtnDone = null;
    private Button mBtnEdit = null;

    // 테스트모드에서만 표시. 카드/없음 결제상태 전환.
    private Button mTogglePaystate;

    private String strCollectAmount = "";
    private String mPaymentType;
    private boolean mBizpayKeyin = false; // 비즈페이 키인모드: true, icmode: false
    private RadioButton mRdBizpayIc = null;
    private RadioButton mRdBizpayKeyin = null;
    private int mInstallMonth = 0;  // 비즈페이 결제용 할부개월: 0:일시불
    private Spinner mSpnInstall = null;


    private android.app.ProgressDialog mWait = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is logged and swallowed, so the screen stays open with
        // whatever was initialised before the failure.
        try {
            INST = this;
            // Seller info left over from an earlier payment is dropped before this order's screen
            // is built.
            BcActivity.SellerInfo = null;

            // The theme is applied before super.onCreate and setContentView, because a theme set
            // after the views are inflated does not apply to them.
            applyTheme();
            super.onCreate(savedInstanceState);
            setContentView(R.layout.ordinfodlg);
            // Only payjet and anycard set the external card-app link strings. hpay sets just its
            // request code, and every other reader type leaves the strings null and the request
            // code 0.
            switch (Global.CrCfg.CdType) {
                case payjet: {
                    mAppParamBase = "payjet://com.paynshop.delivery.smartro";
                    mAppUriIntent = "com.paynshop.delivery.smartro";
                    mAppUriClass = "com.paynshop.delivery.smartro.Main";
                    mRequestCode = ACTREQ_PAYJET;
                }
                break;
                case anycard: {
                    mAppParamBase = "paynshop2://kr.co.apers.paynshop";
                    mAppUriIntent = "kr.co.apers.paynshopbd";
                    mAppUriClass = "kr.co.apers.paynshop.ReceiveSchemeActivity";
                    mRequestCode = ACTREQ_ANYCARD;
                }
                break;

                case hpay: {
                    mRequestCode = ACTREQ_HPAY;
                }
                break;


            }



            Intent i = getIntent();
            mHow = dlgTypeHelper.fromString(i.getStringExtra("type"));
            Ord ord = OrdHelper.fromString(i.getStringExtra("order"));
            mIsLookupData = i.getBooleanExtra("lookup", false);
            // The order passed in the intent is used only for its nSEQ. The displayed order is
            // fetched again from the lookup list or the live order list, depending on the lookup
            // flag.
            if (ord != null) {
                if (mIsLookupData) {
                    mOrd = Global.Data.getLookup(ord.nSEQ);
                } else {
                    mOrd = Global.Data.getOrd(ord.nSEQ);
                }
                // An order that is no longer in the selected list closes the screen. The return
                // skips all view setup, which reads mOrd.
                if (mOrd == null) {
                    Toast.makeText(this, "존재하지 않는 오더입니다.", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
            }

            this.setTitle("오더 정보");
            initButton();
            initView();
            checkCashProcButton();
            checkCallState();

        } catch (Exception e) {
            logUtil.w(e);
            Log.e("OrdInfoActivity", "", e);
        }
    }

    private void applyTheme() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // A stored preference overrides the in-memory theme and is written back to it. When
        // nothing is stored, the current global value is kept.
        Global.pref.theme = pref.getString("pf_theme", Global.pref.theme);
        // Only the exact value "ThemeLight" selects the light theme. Any other value gives the
        // black theme.
        setTheme(Global.pref.theme.equals("ThemeLight") ? android.R.style.Theme_Light : android.R.style.Theme_Black);
    }

    private void initView() {
        TextView store = (TextView) findViewById(R.id.oid_store);
        TextView hp = (TextView) findViewById(R.id.oid_hp);
        TextView tel = (TextView) findViewById(R.id.oid_tel);
        mStoreAddr = (TextView) findViewById(R.id.oid_addr);
        mTo = (TextView) findViewById(R.id.oid_to);
        TextView totel = (TextView) findViewById(R.id.oid_totel);
        mTxtMsg = (TextView) findViewById(R.id.oid_msg);
        TextView regTime = (TextView) findViewById(R.id.oid_as_regtime);
        TextView asTime = (TextView) findViewById(R.id.oid_as_assign);
        mTxtPickupTime = (TextView) findViewById(R.id.oid_as_pickuptime);
        TextView doneTime = (TextView) findViewById(R.id.oid_as_done);
        txtPay = (TextView) findViewById(R.id.oid_dlpay);
        txtNewAddr = (TextView) findViewById(R.id.oid_newaddr);
        grpNewAddr = (ViewGroup) findViewById(R.id.oid_layer_newaddr);
        mTxtPayDesc = (TextView) findViewById(R.id.oid_paydesc);
        mBtnStoreAddr2 = (Button) findViewById(R.id.oid_btn_storeaddr2);
        mBtnStoreHp2 = (Button) findViewById(R.id.oid_btn_hp2);
        mBtnStoreTel2 = (Button) findViewById(R.id.oid_btn_tel3);

        mBtnHPay = (Button) findViewById(R.id.oid_btn_hpay);

        // 소속사무소 표시.
        mGrpOffice = (ViewGroup) findViewById(R.id.oid_layer_office);
        mTxtOffice = (TextView) findViewById(R.id.oid_office);

        // 체크 콜 업무 관련 뷰.
        mStoreLayer = (ViewGroup) findViewById(R.id.oid_layer_store);
        mHideBtnLayer = (ViewGroup) findViewById(R.id.oid_btn_layer2);
        mAsCancel = (Button) findViewById(R.id.oid_btn_ascancel);
        Button btnGuestTel = (Button) findViewById(R.id.oid_btn_guestcall);

        mCallInfo = (TextView) findViewById(R.id.oid_call_info);

        if (mTo != null) {
            mTo.setText(mOrd.TO);
        }
        if (totel != null) {
            totel.setText(mOrd.TOTEL);
            // The guest call button is shown only for a valid number. Both the button and the
            // underlined number open the dialer with the number filled in, and no call is placed
            // without the user.
            if (isTelNum(mOrd.TOTEL)) {
                btnGuestTel.setVisibility(View.VISIBLE);

                // 고객에게 전화걸기.
                final String number = "tel:" + mOrd.TOTEL;
                btnGuestTel.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(number));
                        startActivity(callIntent);
                    }
                });

                // The underline flag is ORed in so that existing paint flags are kept.
                totel.setPaintFlags(totel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                totel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(number));
                        startActivity(callIntent);
                    }
                });
            } else {
                btnGuestTel.setVisibility(View.GONE);
            }
        }

        store.setText(mOrd.FROM);
        hp.setText(mOrd.FROMHP);
        tel.setText(mOrd.FROMTEL);
        mStoreAddr.setText(mOrd.FROMADDR);
        // A null message shows as empty text. Phone links are added only when the message passes
        // isTelNum.
        mTxtMsg.setText(mOrd.MSG != null ? mOrd.MSG : "");
        if (isTelNum(mOrd.MSG)) {
            Linkify.addLinks(mTxtMsg, Linkify.PHONE_NUMBERS);
        }


        // 각 필드별 Null 체크
        if (regTime != null) {
            // A missing timestamp shows as empty instead of a formatted date.
            regTime.setText(mOrd.REG != null ? Global.util.listDate(mOrd.REG) : "");
        }
        if (asTime != null) {
            asTime.setText(mOrd.ASTIME != null ? Global.util.listDate(mOrd.ASTIME) : "");
        }
        if (mTxtPickupTime != null) {
            mTxtPickupTime.setText(mOrd.PICKUPTIME != null ? Global.util.listDate(mOrd.PICKUPTIME) : "");
        }
        if (doneTime != null) {
            doneTime.setText(mOrd.DONETIME != null ? Global.util.listDate(mOrd.DONETIME) : "");
        }
        if (mTxtPrice != null && mOrd.PRICE > 0) {
            mTxtPrice.setText(Global.util.moneyFormat(mOrd.PRICE) + (mOrd.PRICE > 0 ? "원" : ""));
        }
        if (txtPay != null) {
            // The "원" suffix is added only for a positive amount, so zero shows without a unit.
            txtPay.setText(Global.util.toMoney(mOrd.PAY) + (mOrd.PAY > 0 ? "원" : ""));
        }
        if (txtNewAddr != null) {
            if (mOrd.mNewAddr != null && mOrd.mNewAddr.length() > 0) {
                txtNewAddr.setText(mOrd.mNewAddr);
                // A longitude of 0 is treated as "no coordinates". The new address then stays
                // plain text with no map link.
                if (mOrd.mGstLon != 0) {
                    txtNewAddr.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                    txtNewAddr.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showMap(mOrd.mGstLat, mOrd.mGstLon, null, mOrd.TO);
                        }
                    });
                }
            } else {
                // With no new address, the whole new-address group is hidden, not only the text.
                if (grpNewAddr != null) {
                    grpNewAddr.setVisibility(View.GONE);
                }
            }
        }
        // 수신처 클릭하면 지도 보기 처리.
        if (mTo != null) {
            // Known coordinates open the map directly. Without them, each click geocodes the TO
            // text through daumService.
            if (mOrd.mGstLon != 0) {
                mTo.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                mTo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMap(mOrd.mGstLat, mOrd.mGstLon, null, mOrd.TO);
                    }
                });
            } else {
                final daumService daum = new daumService();
                mTo.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                mTo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        daum.getAddrLonLat(mOrd.TO, new daumRun() {
                            @Override
                            public void run(final daumGeoResult r) {
                                // The geocoding result is handed back through runOnUiThread before
                                // area2Map touches any views.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        area2Map(r, mOrd.TO);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        }
        // The second store-address button gets a map handler only when store coordinates exist.
        // Otherwise it has no click action.
        if (mStoreAddr != null && mOrd.mStoreLon != 0) {
            mStoreAddr.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            mStoreAddr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMap(mOrd.mStoreLat, mOrd.mStoreLon, "STORE", mOrd.FROM);
                }
            });
            mBtnStoreAddr2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMap(mOrd.mStoreLat, mOrd.mStoreLon, "STORE", mOrd.FROM);
                }
            });
        }
        // The phone buttons are wired only for non-empty numbers. An empty number leaves the
        // button without a handler.
        if (mBtnStoreHp2 != null && mOrd.FROMHP != null && mOrd.FROMHP.length() > 0) {
            mBtnStoreHp2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    call(mOrd.FROMHP);
                }
            });
        }
        if (mBtnStoreTel2 != null && mOrd.FROMTEL != null && mOrd.FROMTEL.length() > 0) {
            mBtnStoreTel2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    call(mOrd.FROMTEL);
                }
            });
        }

        // 선결제 여부 표시.
        if (mTxtPayDesc != null) {
            mTxtPayDesc.setText(mOrd.mOnPay ? "선결제" : "");
        }

        // 소속사무소 표시: 있는경우에만 보인다.
        if (mOrd.mOfcName != null) {
            mTxtOffice.setText(mOrd.mOfcName);
        } else {
            mGrpOffice.setVisibility(View.GONE);
        }

        if (Global.CrCfg.HideButton && mHideBtnLayer != null) {
            mHideBtnLayer.setVisibility(View.GONE);
        }
        if (Global.CrCfg.HideStore && mStoreLayer != null) {
            mStoreLayer.setVisibility(View.GONE);
        }

        // 배정취소 버튼. (다이얼로그로 확인 후 취소)
        if (mAsCancel != null) {
            mAsCancel.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // canCancel is checked when the dialog opens and again on confirm, because the
                    // allowed cancel window can run out while the dialog is open.
                    if (Global.OfcCfg.canCancel(mOrd)) {
                        final android.app.AlertDialog.Builder bld = new android.app.AlertDialog.Builder(OrdInfoActivity.this);
                        // The blocking warning is added only when CcAsTime is positive.
                        String msg = Global.OfcCfg.CcAsTime > 0 ? ("배정취소를 하면 " + Global.OfcCfg.CcAsTime + "초동안 콜을 잡을 수 없습니다. ") : "";
                        msg += "배정취소 하시겠습니까 ?";
                        bld.setMessage(msg)
                                .setPositiveButton("배정취소", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 배정취소 가능한 경우 전송처리.
                                        if (Global.OfcCfg.canCancel(mOrd)) {
                                            nnAsCancel ascReq = new nnAsCancel(mOrd.nSEQ);
                                            Global.Service.sendToService(ascReq);
                                            // The local cancel limit is updated right after the
                                            // request is sent, so later canCancel checks see this
                                            // attempt. The screen then closes.
                                            Global.OfcCfg.tryCancel(mOrd);  // 로컬 배정취소 제한시간 업데이트.
                                            dialog.dismiss();
                                            finish();
                                        } else {
                                            Toast.makeText(OrdInfoActivity.this, "배정 후 " + Global.OfcCfg.CancelTime+ "초이내에 취소해 주세요.", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                })
                                .setNegativeButton("닫기", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        bld.show();
                    } else {
                        final android.app.AlertDialog.Builder bld = new android.app.AlertDialog.Builder(OrdInfoActivity.this);
                        String msg = "배정 후 " + Global.OfcCfg.CancelTime+ "초이내에 취소해 주세요.";
                        bld.setMessage(msg)
                                .setNegativeButton("닫기", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        bld.show();
                    }
                }
            });

            // 배송 타입에서만 배정취소기능 표시.
            if (mHow == dlgType.delivery) {
                // 로컬옵션 기준으로 CancelTime 에 따라 표시여부 결정.
                mAsCancel.setVisibility(Global.OfcCfg.CancelTime < 0 ? View.GONE : View.VISIBLE);
            } else {
                mAsCancel.setVisibility(View.GONE);
            }
        }

        // 현금 청구/처리버튼: 각 버튼 클릭시 확인대화상 출력처리.
        mBtnCashToStore = (Button) findViewById(R.id.oid_btn_cashtostore);
        mBtnCashToGs = (Button) findViewById(R.id.oid_btn_cashtogs);
        mBtnCashToStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero or negative price is refused with a message before any confirmation, for
                // both cash directions.
                if (mOrd.PRICE <= 0) {
                    showMsg("캐쉬입출금", "금액이 0원이거나 올바르지 않습니다. 상점에 금액수정 요청해 주십시오.");
                } else {
                    // "TS" and "TG" are the direction codes passed to confirmCashProc. The two
                    // handlers differ only in this code.
                    confirmCashProc("TS");
                }
            }
        });
        mBtnCashToGs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOrd.PRICE <= 0) {
                    showMsg("캐쉬입출금", "금액이 0원이거나 올바르지 않습니다. 상점에 금액수정 요청해 주십시오.");
                } else {
                    confirmCashProc("TG");
                }
            }
        });

        //-----------------------------------------------------
        // 테스트모드에서 결제상태 토글버튼 표시 및 클릭 동작 설정.
        mTogglePaystate = (Button) findViewById(R.id.oid_btn_togglepaystate);
        mTogglePaystate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between card and none. Any other pay state becomes card on the first tap.
                mOrd.CHARGE = (mOrd.CHARGE == payState.card) ? payState.none : payState.card;
            }
        });
        // The toggle button is visible only in test mode.
        mTogglePaystate.setVisibility(Global.TestMode ? View.VISIBLE : View.GONE);

        //-----------------------------------------------------
        // 현금 처리정보 뷰.
        mCashProcTitle = (TextView) findViewById(R.id.oid_cashproc_title);
        mCashProcValue = (TextView) findViewById(R.id.oid_cashproc_value);

        // A null or empty CNT shows as blank call info.
        if (mOrd == null || mOrd.CNT == null || mOrd.CNT.length() <= 0) {
            mCallInfo.setText("");
        } else {
            mCallInfo.setText(mOrd.CNT);
        }

        // Runs last, after the cash process views above have been looked up.
        updateCashProc();
    }

    /**
     * Hides the given buttons. A null array and null entries are skipped, so views missing from
     * the layout can be passed as they are.
     */
    private void hideUi(Button[] btnViews) {
        if (btnViews != null) {
            for (Button btn : btnViews) {
                if (btn != null) {
                    btn.setVisibility(View.GONE);
                }
            }
        }
    }


}
