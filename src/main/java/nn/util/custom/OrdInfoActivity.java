/*
 * Shows one delivery order's details and runs every action a rider can take on it: accept, pick
 * up, complete, set delay flags, open maps or the dialer, move cash, view receipts and take card
 * payments through external terminal apps. onCreate looks the order up in the shared Global.Data
 * store, and the mode in mHow then decides which layers initButton and initView remove, hide or
 * wire. Card payments take several steps. A button sends a store-info request to the service, and
 * the reply reaches handleRequest on the UI thread, which picks the terminal app to launch. That
 * app's result comes back to onActivityResult, which reports the authorization to the service and
 * updates mOrd.CHARGE. Most other actions just queue a request object through
 * Global.Service.sendToService and then close the screen.
 */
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
import android.app.AlertDialog;
import android.app.Dialog;
import android.text.InputType;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import nn.com.changeState;
import nn.com.comHelper;
import nn.srv.nnAssign;
import nn.srv.nnCancelDone;
import nn.srv.nnCardPay;
import nn.srv.nnDone;
import nn.srv.nnPickup;
import nn.srv.nnReceipt;
import ttt.bestcall.gs.Main;
import ttt.pay.isp1.PapActivity;
import nn.srv.nnStateChange;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TableRow;
import nn.srv.nnCdAuthInfo;
import nn.srv.nnCdAuthInfo2;
import nn.srv.nnCdAuthInfo3;
import nn.srv.nnChkLastCd;
import nn.srv.nnMsg;
import nn.util.activityHelper;
import nn.util.cardHelper;
import ttt.htong.gs.listType;
import ttt.pay.van.cashType;
import ttt.pay.van.cashTypeHelper;
import ttt.pay.van.htIsp1;
import ttt.pay.van.requestType;
import ttt.pay.van.requestTypeHelper;
import ttt.pay.van.vanResponse;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import nn.srv.nnCdStoreInfo;
import nn.srv.nnCdStoreInfo3;
import nn.srv.nnOrdPrice;
import nn.srv.nrCdStoreInfo;
import ttt.pay.van.ispCallType;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.ClipboardManager;
import gps.daum.daumGeoItem;
import java.text.DecimalFormat;
import java.util.List;
import nn.srv.nnPpayCancel;
import nn.srv.nnSee;
import nn.srv.nrCashProc;
import nn.srv.nrCdStoreInfo3;
import nn.srv.nrData;
import nn.srv.nrPickup;
import nn.srv.nrReceipt;
import android.content.ComponentName;
import android.widget.AdapterView;
import android.widget.ListView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import nn.com.receipt;
import ttt.htong.gps.MapActivity;
import ttt.pay.isp1.ReceiptActivity;
import ttt.pay.isp2.GlobalPay;
import ttt.pay.util.cmUtil;
import ttt.pay.van.vanFrInfo;
import ttt.pay.van.vanType;
import ttt.pay.van.vanTypeHelper;
import android.content.pm.ApplicationInfo;
import java.util.Calendar;
import java.util.Iterator;
import nn.srv.nnCashProc;
import nn.srv.nnType;
import nn.util.msgUtil;
import ttt.pay.van.udDbAuth;

public class OrdInfoActivity extends Activity {
    /**
     * Request codes passed to startActivityForResult, which onActivityResult matches one by one.
     * They must stay distinct from each other, from OIA_SWIPE_AUTH/OIA_SWIPE_CANCEL, and from the
     * literal 0 used when PapActivity is launched, since 0 has no branch there.
     */
    public static final int ACTREQ_ANYCARD      = 2;
    public static final int ACTREQ_PAYJET       = 777;
    public static final int ACTREQ_HPAY         = 778;
    public static final int ACTREQ_UDBC         = 779;
    public static final int ACTREQ_RECEIPT      = 780;
    public static final int ACTREQ_RECEIPT_ONLY = 781;
    public static final int ACTREQ_PAPBC        = 782;
    public static final int ACTREQ_SMARTRO      = 800;
    public static final int ACTREQ_KICC_REQ     = 790;  // KICC 앱간연동
    public static final int ACTREQ_KICC_CANCEL  = ACTREQ_KICC_REQ + 1; // KICC 취소 앱간연동
    public static final int ACTREQ_KICC_LASTTRAN= ACTREQ_KICC_CANCEL + 1; // KICC 마지막거래 앱간연동
    public static final int ACTREQ_BIZPAY       = 810;  // 비즈페이
    public static final int ACTREQ_CHAT         = 900;  // 오더별 채팅 요청

    /**
     * Request codes for the swipe terminal app. callSwipe uses 500 when the payment type is "1"
     * and 501 for anything else. onActivityResult reports both through nnCdAuthInfo and sets
     * CHARGE to card or authCancel.
     */
    public static final int OIA_SWIPE_AUTH   = 500;
    public static final int OIA_SWIPE_CANCEL = 501;

    /**
     * Set at the start of onCreate and cleared in onDestroy so other code can reach the open
     * screen, for example to pass service replies to handleRequest. It holds only the most
     * recently created instance.
     */
    public static OrdInfoActivity INST = null;
    /**
     * Counter that getMinuteKey adds to the minute of the day. It grows by one on each call and is
     * never reset while the process lives.
     */
    public int SmartroTranno = 0;

    /**
     * The order on screen, fetched from Global.Data in onCreate. Writes to its fields (PRICE,
     * CHARGE, PICKUP, PICKUPTIME) therefore change the same object the lists read.
     */
    private Ord mOrd = null;
    /**
     * Screen mode taken from the "type" extra. Order, delivery and done each remove different
     * layers in initButton. The mode also decides whether assign-cancel is shown and whether see
     * requests are sent.
     */
    private dlgType mHow = dlgType.none;
    private TextView mTxtPrice = null;
    private TextView mTxtPickupTime = null;
    private TextView mTxtPayDesc = null;   // 선결제시 해당 문구 표시.
    private TextView mTo = null;
    private TextView mStoreAddr = null;
    private TextView mTxtMsg = null;
    /**
     * Reader branch chosen by the last payment button pressed. handleRequest reads it when the
     * store-info reply arrives to decide which terminal to launch. Values other than swipe and
     * hpay launch nothing there.
     */
    private cdReaderType mCurCdType = cdReaderType.none;

    private TextView txtPay = null;
    private TextView txtNewAddr = null;         // 현 주문에 새 주소가 있는경우, 새로 적었던 고객 주소 표시.
    private ViewGroup grpNewAddr = null;        // 새주소 있는경우 그룹레이어 표시.
    /**
     * Request code for the URI-launched card app configured in onCreate. callSwipe overwrites it
     * with a swipe code, so the value depends on the last launch.
     */
    private int mRequestCode = 0;

    // 카드 단말기 앱 연동 정보
    private String mAppUriIntent = null;
    /**
     * Package and activity class of the URI-launched card app. They are set only for the two
     * reader types in onCreate's switch and stay null for all other types.
     */
    private String mAppUriClass = null;
    private String mAppParamBase = null;

    private msgHistory mMsgHistory = null;

    /**
     * Countdown thread for pack orders. It decrements mPackWait once per second and posts label
     * updates to the UI thread, and onDestroy interrupts it.
     */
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

    /**
     * True when the order came from the lookup list instead of the live list. It selects which
     * Global.Data list onCreate reads and is passed to MapActivity as "LOOKUP".
     */
    private boolean mIsLookupData = false;
    private ViewGroup mHideBtnLayer = null; //  콜 표시현황에서 해당주문에 대한 작업버튼들 있는 레이어
    private ViewGroup mStoreLayer = null;   //  콜 표시현황에서 해당주문에 대한 업체정보 레이어

    private Button mBtnKeyin2 = null;
    private Button mBtnBizpay = null; // 비즈페이
    private Button mBtnReceipt = null;
    private ViewGroup mBtm1Layer = null;
    /**
     * Set once an assign request is sent, so onDestroy does not release the viewing flag for an
     * order the rider has just accepted.
     */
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

    /**
     * Last text the price watchers wrote. Comparing against it stops a watcher from reformatting
     * its own setText output again and again.
     */
    private String strCollectAmount = "";
    /**
     * "1" for an approval, "2" for a cancel. It is set before a store-info request and read again
     * when handleRequest receives the reply, so it must not change while that request is pending.
     */
    private String mPaymentType;
    private boolean mBizpayKeyin = false; // 비즈페이 키인모드: true, icmode: false
    private RadioButton mRdBizpayIc = null;
    private RadioButton mRdBizpayKeyin = null;
    /**
     * Installment months sent to the terminal apps. Spinner index 0 gives 0, index 1 gives 2 and
     * index 11 gives 12, because the list has no one-month entry.
     */
    private int mInstallMonth = 0;  // 비즈페이 결제용 할부개월: 0:일시불
    private Spinner mSpnInstall = null;


    /**
     * Spinner progress dialog. waitMsg creates it on first use, and stopWait cancels it at the
     * start of every handleRequest reply.
     */
    private android.app.ProgressDialog mWait = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            INST = this;
            // Clears the static seller record that callUdid hands to BcActivity, so a new screen
            // starts without the previous order's store data.
            BcActivity.SellerInfo = null;

            // The theme has to be set before super.onCreate and setContentView. Views inflated
            // first would keep the default theme.
            applyTheme();
            super.onCreate(savedInstanceState);
            setContentView(R.layout.ordinfodlg);
            // Only two reader types launch their app by URI and so need a scheme, package and
            // class. hpay only sets the request code. All other types leave mRequestCode at 0 and
            // the URI fields null.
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
            // The parsed extra is used only for its nSEQ. The order actually shown is fetched
            // again from the lookup or live list, so this screen works on the shared instance.
            Ord ord = OrdHelper.fromString(i.getStringExtra("order"));
            mIsLookupData = i.getBooleanExtra("lookup", false);
            if (ord != null) {
                if (mIsLookupData) {
                    mOrd = Global.Data.getLookup(ord.nSEQ);
                } else {
                    mOrd = Global.Data.getOrd(ord.nSEQ);
                }
                // A sequence number missing from the chosen list means the order is no longer
                // there, so the screen shows a toast and closes before any view is set up.
                if (mOrd == null) {
                    Toast.makeText(this, "존재하지 않는 오더입니다.", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
            }

            this.setTitle("오더 정보");
            // initButton must run before initView because it assigns mTxtPrice, which initView
            // fills. initView must run before checkCashProcButton because it looks up the two cash
            // buttons that method shows or hides.
            initButton();
            initView();
            checkCashProcButton();
            checkCallState();

        } catch (Exception e) {
            // Any failure during setup is only logged. The activity stays open with whatever views
            // were set up before the failure.
            logUtil.w(e);
            Log.e("OrdInfoActivity", "", e);
        }
    }

    private void applyTheme() {
        // Reads the saved "pf_theme" value, falling back to the current Global value, and writes
        // it back to Global.pref so other screens use the same theme. Only "ThemeLight" gives the
        // light theme; any other value gives the black one.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        Global.pref.theme = pref.getString("pf_theme", Global.pref.theme);
        setTheme(Global.pref.theme.equals("ThemeLight") ? android.R.style.Theme_Light : android.R.style.Theme_Black);
    }

    /**
     * Fills the text views from mOrd and wires the map, phone, assign-cancel, cash and test-mode
     * actions. Views used behind a null check may be missing from the layout. Views used without
     * one, such as the store fields and the cash buttons, must exist.
     */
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
            // Only a number made entirely of digits and dashes gets the dial button and the
            // underlined, clickable number. Any other value hides the button.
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
        mTxtMsg.setText(mOrd.MSG != null ? mOrd.MSG : "");
        // Linkify runs only when the whole message passes isTelNum. A message that mixes words
        // with a number is therefore left unlinked.
        if (isTelNum(mOrd.MSG)) {
            Linkify.addLinks(mTxtMsg, Linkify.PHONE_NUMBERS);
        }


        // 각 필드별 Null 체크
        if (regTime != null) {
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
        // mTxtPrice was assigned in initButton. A zero or negative price leaves the layout's own
        // text in place.
        if (mTxtPrice != null && mOrd.PRICE > 0) {
            mTxtPrice.setText(Global.util.moneyFormat(mOrd.PRICE) + (mOrd.PRICE > 0 ? "원" : ""));
        }
        if (txtPay != null) {
            txtPay.setText(Global.util.toMoney(mOrd.PAY) + (mOrd.PAY > 0 ? "원" : ""));
        }
        if (txtNewAddr != null) {
            if (mOrd.mNewAddr != null && mOrd.mNewAddr.length() > 0) {
                txtNewAddr.setText(mOrd.mNewAddr);
                // A longitude of exactly 0 means the order has no coordinates, so the new address
                // becomes clickable only when the order carries a geocoded customer position.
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
                if (grpNewAddr != null) {
                    grpNewAddr.setVisibility(View.GONE);
                }
            }
        }
        // 수신처 클릭하면 지도 보기 처리.
        if (mTo != null) {
            // With coordinates the map opens at once. Without them, each tap first sends the
            // destination text to the geocoder.
            if (mOrd.mGstLon != 0) {
                mTo.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                mTo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMap(mOrd.mGstLat, mOrd.mGstLon, null, mOrd.TO);
                    }
                });
            } else {
                // The geocoder result is handed to area2Map through runOnUiThread, because
                // area2Map may open dialogs and those must be built on the UI thread.
                final daumService daum = new daumService();
                mTo.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                mTo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        daum.getAddrLonLat(mOrd.TO, new daumRun() {
                            @Override
                            public void run(final daumGeoResult r) {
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
        // The store address and the second address button get map listeners only when the store
        // has a non-zero longitude. Otherwise neither responds to taps.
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
        // The store phone buttons are wired only for non-empty numbers. call() opens the dialer
        // and ignores any failure.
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

        // These config flags hide the action-button layer and the store layer for the whole
        // screen, whatever the mode.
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
                    // canCancel is checked both before opening the dialog and again inside its
                    // confirm button. The allowed window may run out while the dialog is open, and
                    // in that case the second check shows a toast instead of sending.
                    if (Global.OfcCfg.canCancel(mOrd)) {
                        final android.app.AlertDialog.Builder bld = new android.app.AlertDialog.Builder(OrdInfoActivity.this);
                        // With CcAsTime 30 the question is preceded by a warning that calls cannot
                        // be taken for 30 seconds after cancelling. With 0 or less, only the
                        // question is shown.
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
                // A price of zero or less cannot be settled in cash, so the user is told to ask
                // the store to correct it. Otherwise confirmCashProc asks for confirmation with
                // "TS" (cash to the store) or "TG" (cash from the store).
                if (mOrd.PRICE <= 0) {
                    showMsg("캐쉬입출금", "금액이 0원이거나 올바르지 않습니다. 상점에 금액수정 요청해 주십시오.");
                } else {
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
                // Test-only switch between card and none. It changes only the shared local order
                // and sends nothing to the service.
                mOrd.CHARGE = (mOrd.CHARGE == payState.card) ? payState.none : payState.card;
            }
        });
        mTogglePaystate.setVisibility(Global.TestMode ? View.VISIBLE : View.GONE);

        //-----------------------------------------------------
        // 현금 처리정보 뷰.
        mCashProcTitle = (TextView) findViewById(R.id.oid_cashproc_title);
        mCashProcValue = (TextView) findViewById(R.id.oid_cashproc_value);

        // A missing or empty CNT clears the call info text instead of leaving the layout's
        // placeholder.
        if (mOrd == null || mOrd.CNT == null || mOrd.CNT.length() <= 0) {
            mCallInfo.setText("");
        } else {
            mCallInfo.setText(mOrd.CNT);
        }

        updateCashProc();
    }

    /**
     * Hides each button given. Null entries are skipped because some layouts lack a button or
     * earlier code set the reference to null.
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

	/**
	 * Looks up every action view. Then, per mode, it removes layers and sets to null the local
	 * references of buttons inside removed layers, so the listener setup below skips them.
	 * Afterwards each remaining button is wired to a service request, a dialog or a payment flow.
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
		
		// buttonState looks the delay buttons up itself, so it can run before the locals below are
		// assigned.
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
		
		// Confirm-order mode keeps only the accept and close buttons. It removes the delay layer,
		// the guest phone row, the order layer and the assign layer.
		if(mHow == dlgType.order) {
			hideUi(new Button[] {mBtnDone, mBtnEdit, mBtnPickup});
			// Removing a layer takes its buttons with it, so the delay-button locals are set to
			// null and no listener is attached to them further down.
			vgTop.removeView(vgLayer2);
			btnGsDelay2 = btnGsDelay1 = btndlDelay1 = btndlDelay2 = null;
			hideUi(new Button[] {mBtnCardAuthReport, mBtnMPay, mBtnBcPay, mBtnStMsg, mBtnHPay});
			vgTop.removeView(vgTel);
			vgTel = null;
			vgTop.removeView(vgOrder);
			vgTop.removeView(vgAssignLayer);
			if(mBtnReceipt != null) mBtnReceipt.setVisibility(View.GONE);
			if(vgPickupDelay != null) vgPickupDelay.setVisibility(View.GONE);

		} else if(mHow == dlgType.delivery) {
			// Delivery mode drops the accept layer. The card-report button survives only under the
			// Dunchon option, and ShowTimePickup decides whether the pickup-delay row appears.
			vgTop.removeView(vgAssign);
			btnClose2 = mAssignBtn = null;
			hideUi(new Button[] {mBtnEdit});
			if(!Global.CrCfg.Dunchon) hideUi(new Button[] {mBtnCardAuthReport});
			if(vgPickupDelay != null) vgPickupDelay.setVisibility(Global.CrCfg.ShowTimePickup ? View.VISIBLE : View.GONE);

		} else if(mHow == dlgType.done) {
			// Done mode hides completion and pickup, removes the delay layer and hides the
			// pickup-delay row. The card-report button again depends on Dunchon.
			vgTop.removeView(vgAssign);
			btnClose2 = mAssignBtn = null;
			hideUi(new Button[] {mBtnDone, mBtnPickup});
			vgTop.removeView(vgLayer2);
			btnGsDelay2 = btnGsDelay1 = btndlDelay1 = btndlDelay2 = null;
			if(!Global.CrCfg.Dunchon) hideUi(new Button[] {mBtnCardAuthReport});
			if(vgPickupDelay != null) vgPickupDelay.setVisibility(View.GONE);

		}
		
		// vgTel is null in order mode, so this only hides the guest phone row on the other screens
		// when the order has no phone number.
		if(vgTel != null && (mOrd.TOTEL == null || mOrd.TOTEL.length() <= 0))
			vgTel.setVisibility(View.GONE);
			
		// 카드리더 종류(enum 선언 순서)에 따라 결제 버튼 표시
		switch(Global.CrCfg.CdType.ordinal()) {
			// Case numbers are enum positions, not names: in case 5 only the barcode button is
			// hidden and the card-pay button keeps its layout visibility, case 6 shows both except
			// on the order-confirm screen, and every other reader type hides the card-pay button.
			case 5:
				mBtnBcPay.setVisibility(View.GONE);
			break;
			case 6:
				if(mHow != dlgType.order) { mBtnHPay.setVisibility(View.VISIBLE); mBtnBcPay.setVisibility(View.VISIBLE); }
			break;
			default:
				mBtnHPay.setVisibility(View.GONE);
			break;
		}

		// Same object as mOrd. The delay listeners capture it to read and flip the PICKUP and
		// DELIVERY states.
		final Ord thisOrd = mOrd;
		
		if(btnClose2 != null) btnClose2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		if(mAssignBtn != null) {
			// The wait applies only to pack orders on the confirm screen. With PackWait 3 the
			// button starts disabled and, one second apart, shows "묶음오더 대기 2초", then 1초, then 0초.
			// The last update replaces that text with "예" and enables the button.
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
					// canAssign is false while the cooldown after an assign cancel is still
					// running. The dialog then shows the configured CcAsTime and the seconds left
					// from canAssignAfter.
					if(Global.OfcCfg.canAssign()) {
						nnAssign req = new nnAssign(mOrd.nSEQ, Global.Login.User);
						Global.Service.sendToService(req);
						// The wait indicator shown belongs to the main screen, so it stays visible
						// after this screen closes. mRequestAssign keeps onDestroy from sending
						// the release request.
						Main.INST.waitMsg(null);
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
				final nnDone req = new nnDone(mOrd.nSEQ, Global.Login.User);
				// When AskDoneMore is off, completion is sent immediately. When it is on, a
				// confirm dialog sends the same prebuilt request.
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

		// This can only narrow visibility. A button the layout or mode already hid stays hidden,
		// and a visible one is hidden when the order is not PAYORD.
		if(mBtnMPay != null) {
			if(mBtnMPay.getVisibility() == View.VISIBLE)
				mBtnMPay.setVisibility(mOrd.PAYORD ? View.VISIBLE : View.GONE);	// mOrd.PAYORD 확인하여, 기존에 보이던 버튼 안보이게.
			mBtnMPay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The configured reader type is recorded before doBcReader, so the later
						// store-info reply in handleRequest takes that reader's branch.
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
			// Orders that are not PAYORD need a business id to pay by this button. Without one the
			// button is disabled rather than hidden.
			if(!mOrd.PAYORD) {
				mBtnBcPay.setEnabled(mOrd.BIZID != null && mOrd.BIZID.length() > 0);
			} else {	// PAYORD 주문은 바코드 버튼을 숨긴다.
				mBtnBcPay.setVisibility(View.GONE);
			}
			
			mBtnBcPay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// For the three swipe-capable reader types this button forces the swipe
						// branch in handleRequest. For other types mCurCdType keeps its previous
						// value, which starts as none.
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
						// Unlike the barcode button, this one does nothing for other reader types.
						// It forces the hpay branch, where the VAN fields choose the actual
						// terminal.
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
				// Each delay button is a toggle. "On" is sent when the order is not already in
				// that state. Starting from PICKUP none, a press sends on, sets the label to
				// "빠른취소" and stores gsDelay1; a second press sends off and restores "빠른". Labels
				// are computed before PICKUP changes, so the statement order matters.
				sendDelay(changeState.gsDelay1, thisOrd.PICKUP != changeState.gsDelay1);
				btnGsDelay1f.setText(thisOrd.PICKUP != changeState.gsDelay1 ? "빠른취소" : "빠른");
				// Pressing one button of a pair resets the other's label, because PICKUP holds
				// only one state at a time.
				btnGsDelay2f.setText("지연");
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

		// The same toggle applied to the delivery state. The two completion-time buttons share
		// DELIVERY the way the pickup pair shares PICKUP.
		if(btndlDelay1 != null) btndlDelay1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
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
				// PickupNoAsk sends the pickup at once and stamps PICKUPTIME locally before
				// closing. Otherwise askPickup asks first.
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
				// Opens a dialog prefilled with the current price. Approve parses the edited
				// amount, rewrites PRICE and the label, and sends the card state. The cancel
				// button sends authCancel with the typed amount but leaves PRICE unchanged.
				final EditText edtPrice = new EditText(OrdInfoActivity.this);
				edtPrice.setText(Global.util.moneyFormat(mOrd.PRICE));
				edtPrice.setInputType(InputType.TYPE_CLASS_NUMBER);
				
				LinearLayout lv = new LinearLayout(OrdInfoActivity.this); lv.setOrientation(LinearLayout.VERTICAL);
				lv.addView(edtPrice);
				AlertDialog.Builder bld = new AlertDialog.Builder(OrdInfoActivity.this);
				Dialog dlg = bld.setCancelable(true).setTitle("카드결재를 상점에 알림").setIcon(Global.AppIcon).setMessage("금액을 확인 승인타입을 선택해 주세요.")
					.setView(lv).setPositiveButton("승인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int id) {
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

			// The key-in button appears only when the order has a non-empty mPapId. PapActivity is
			// started with request code 0, which has no branch in onActivityResult.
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
							// The comment text is the destination cut to 14 characters by
							// cutStr4Pp, followed by Cmdr and the sequence in parentheses. For a
							// seq of 42 with an empty Cmdr it ends in "(42)".
							i.putExtra("CMT", cutStr4Pp(mOrd.TO) + "(" + Global.Login.Cmdr + mOrd.nSEQ + ")");
							i.putExtra("TO", mOrd.TO);
							i.putExtra("PAPID", papId);
							i.putExtra("TOTAL", mOrd.PRICE);

							startActivityForResult(i, 0);
						}
					} catch (Exception e) { Log.e("", "", e); logUtil.w(e); }
				}
			});
		}

		mBtnBizpay = (Button) findViewById(R.id.oid_btn_bizpay);
		if(mBtnBizpay != null) {
			// The Bizpay button shows whenever mBizpayId is non-null, even if it is an empty
			// string.
			boolean bizpayAvailable = mOrd != null && mOrd.mBizpayId != null;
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
				// The receipt request's reply arrives as RECEIPT in handleRequest, which opens one
				// receipt directly or a list to choose from.
				if(mOrd != null) {
					nnReceipt rcptReq = new nnReceipt(mOrd.nSEQ);
					Global.Service.sendToService(rcptReq);
				}
			}
		});
		
		if(mBtnPickup5 != null) mBtnPickup5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each pickup-delay button passes its minutes for the confirm text and its
				// matching state for the service request.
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
			// The undo-completion button shows only for completed orders (non-blank DONETIME) with
			// the CancelDone option on. Pressing it sends the request and closes the screen
			// without asking.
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

	// 상태 변경 요청을 서비스로 보낸다.
	private void sendDelay(changeState state, boolean onoff)	{
		// Sends the order's delay state switched on or off. The local PICKUP or DELIVERY value is
		// updated separately by the caller.
		nnStateChange stReq = new nnStateChange( mOrd.nSEQ, state, onoff);
		Global.Service.sendToService( stReq );
	}

	// 주소 변경 다이얼로그를 열엇다.
	private void showAddrEdit() {
		// The edit dialog gets the shared order object, so edits made there show up in this
		// screen's data.
		OrdEditDlg dlg = new OrdEditDlg(this, mOrd);
		dlg.show();
	}

	// 이미 설정된 빠름/지연 상태의 버튼은 취소 문구로 바꾼다.
	private void buttonState() {
		// Shows the cancel wording on any delay button whose state is already set. For example,
		// PICKUP at gsDelay2 relabels the second pickup button "지연취소" before the toggle listeners
		// are attached.
		Button btnGsDelay1 = (Button)findViewById(R.id.oid_btn_gsDelay1);
		Button btnGsDelay2 = (Button)findViewById(R.id.oid_btn_gsDelay2);
		Button btndlDelay1 = (Button)findViewById(R.id.oid_btn_dlDelay1);
		Button btndlDelay2 = (Button)findViewById(R.id.oid_btn_dlDelay2);

		if(mOrd != null) if(mOrd.PICKUP != null && mOrd.PICKUP == changeState.gsDelay1) if(btnGsDelay1 != null) btnGsDelay1.setText("빠름취소");
		if(mOrd != null) if(mOrd.PICKUP != null && mOrd.PICKUP == changeState.gsDelay2) if(btnGsDelay2 != null) btnGsDelay2.setText("지연취소");
		if(mOrd != null) if(mOrd.DELIVERY != null && mOrd.DELIVERY == changeState.dlDelay1) if(btndlDelay1 != null) btndlDelay1.setText("완료5분전 취소");
		if(mOrd != null) if(mOrd.DELIVERY != null && mOrd.DELIVERY == changeState.dlDelay2) if(btndlDelay2 != null) btndlDelay2.setText("지연취소");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Handles each request code in its own branch. Most branches report the authorization to
		// the service and set mOrd.CHARGE to card or authCancel. Any exception is only logged, so
		// a failed branch leaves the order unchanged from that point on.
		super.onActivityResult(requestCode, resultCode, intent);

		try {
			// Working variables shared by the two swipe branches, which read the same extras.
			String clientKeys = null, optionInfo = null, paymentType = null, cashReceiptType = null, vanReqCardNumber = null, vanReqMonth = null, vanReqAuth = null, vanReqIssueName = null, vanReqAcquireName = null, cashReceiptCancelReason = null;
			int orderSupply = 0;
			int orderTax = 0;

			if (requestCode == ACTREQ_PAYJET || requestCode == ACTREQ_ANYCARD) { // AnyCard
				Log.d("OrdInfoActivity.onActivityResult", "Result code=" + resultCode);
				if (resultCode == RESULT_OK) {
					Bundle extra = intent.getExtras();
					if (extra != null) {
						// The URI-launched card app returns its status in extra "8022" and the
						// amount in "8023". "010" maps to card, "020" to authCancel, and any other
						// status is ignored entirely.
						String str = extra.getString("8022");
						String tmpPay = extra.getString("8023");

						payState result = payState.none;
						if ("010".equals(str)) {
							result = payState.card;
						} else if ("020".equals(str)) {
							result = payState.authCancel;
						}

						int pay = Global.util.toInt(tmpPay, "원");

						Log.d("OrdInfoActivity.onActivityResult", "Card reader pay. result :" + str + ", pay:" + tmpPay);
						if (result != payState.none) {
							if (result == payState.card && requestCode == ACTREQ_ANYCARD) {
								parseAnyCardResult(intent);
							}
							// Both approval and cancel are reported. CHARGE and PRICE take the
							// returned values, the label changes only for a positive amount, and
							// the main list refreshes the complete list on the done screen and the
							// delivery list otherwise.
							Global.Service.sendToService(new nnCardPay(result, mOrd.nSEQ, mOrd.TOTEL, pay));
							mOrd.CHARGE = result;
							mOrd.PRICE = pay;
							if (pay > 0 && mTxtPrice != null)
								mTxtPrice.setText(Global.util.moneyFormat(pay) + "원");
							Main.INST.refreshList(mHow == dlgType.done ? listType.complete : listType.delivery);
						}
					}
				}
			} else if (requestCode == OIA_SWIPE_AUTH) { // 카드 승인
				// Swipe results are handled whenever an intent comes back, whatever the
				// resultCode. CHARGE becomes card even when no auth number was returned.
				if (intent != null) {
					clientKeys = intent.getStringExtra("clientKeys");
					optionInfo = intent.getStringExtra("optionInfo");
					paymentType = intent.getStringExtra("paymentType");
					cashReceiptType = intent.getStringExtra("cashReceiptType");
					vanReqCardNumber = intent.getStringExtra("vanReqCardNumber");
					vanReqMonth = intent.getStringExtra("vanReqMonth");
					vanReqAuth = intent.getStringExtra("vanReqAuth");
					vanReqIssueName = intent.getStringExtra("vanReqIssueName");
					vanReqAcquireName = intent.getStringExtra("vanReqAcquireName");
					cashReceiptCancelReason = intent.getStringExtra("cashReceiptCancelReason");

					// Supply and tax come back as strings, and a missing or non-numeric value
					// counts as 0. "10000" and "1000" give a PRICE of 11000, the reverse of
					// callSwipe's split.
					String tmp = intent.getStringExtra("orderSupply");
					try {
						orderSupply = Integer.valueOf(tmp);
					} catch (Exception e) {
					}

					tmp = intent.getStringExtra("orderTax");
					try {
						orderTax = Integer.valueOf(tmp);
					} catch (Exception e) {
					}

					mOrd.PRICE = (orderSupply + orderTax);

					Log.i("swipe return", String.format("clientKeys:%s, optionInfo:%s, paymentType:%s, cashReceiptType:%s, vanReqCardNumber:%s, vanReqMonth:%s, vanReqAuth:%s, vanReqAuth:%s, vanReqIssueName:%s, vanReqAcquireName:%s, cashReceiptCancelReason:%s", clientKeys, optionInfo, paymentType, cashReceiptType, vanReqCardNumber, vanReqMonth, vanReqAuth, vanReqAuth, vanReqIssueName, vanReqAcquireName, cashReceiptCancelReason));

					Global.Service.sendToService(new nnCdAuthInfo(mOrd.FROM, mOrd.nSEQ, //
							clientKeys, paymentType, optionInfo, null, //
							null, vanReqAuth, null, vanReqIssueName, //
							vanReqCardNumber, null, vanReqAcquireName, null, //
							null, null, cashReceiptCancelReason, null, orderSupply, orderTax));

					if (vanReqAuth != null && vanReqAuth.trim().length() > 0)
						Toast.makeText(this, "카드승인 되었습니다.", Toast.LENGTH_SHORT).show();

					mOrd.CHARGE = payState.card;
				}
			} else if (requestCode == OIA_SWIPE_CANCEL) { // 승인취소
				if (intent != null) {
					clientKeys = intent.getStringExtra("clientKeys");
					optionInfo = intent.getStringExtra("optionInfo");
					paymentType = intent.getStringExtra("paymentType");
					cashReceiptType = intent.getStringExtra("cashReceiptType");
					vanReqCardNumber = intent.getStringExtra("vanReqCardNumber");
					vanReqMonth = intent.getStringExtra("vanReqMonth");
					vanReqAuth = intent.getStringExtra("vanReqAuth");
					vanReqIssueName = intent.getStringExtra("vanReqIssueName");
					vanReqAcquireName = intent.getStringExtra("vanReqAcquireName");
					cashReceiptCancelReason = intent.getStringExtra("cashReceiptCancelReason");

					String tmp = intent.getStringExtra("orderSupply");
					try {
						orderSupply = Integer.valueOf(tmp);
					} catch (Exception e) {
					}

					tmp = intent.getStringExtra("orderTax");
					try {
						orderTax = Integer.valueOf(tmp);
					} catch (Exception e) {
					}

					mOrd.PRICE = (orderSupply + orderTax);

					Log.i("swipe return", String.format("clientKeys:%s, optionInfo:%s, paymentType:%s, cashReceiptType:%s, vanReqCardNumber:%s, vanReqMonth:%s, vanReqAuth:%s, vanReqAuth:%s, vanReqIssueName:%s, vanReqAcquireName:%s, cashReceiptCancelReason:%s", clientKeys, optionInfo, paymentType, cashReceiptType, vanReqCardNumber, vanReqMonth, vanReqAuth, vanReqAuth, vanReqIssueName, vanReqAcquireName, cashReceiptCancelReason));

					Global.Service.sendToService(new nnCdAuthInfo(mOrd.FROM, mOrd.nSEQ, //
							clientKeys, paymentType, optionInfo, null, //
							null, vanReqAuth, null, vanReqIssueName, //
							vanReqCardNumber, null, vanReqAcquireName, null, //
							null, null, cashReceiptCancelReason, null, orderSupply, orderTax));

					if (vanReqAuth != null && vanReqAuth.trim().length() > 0)
						Toast.makeText(this, "승인취소 되었습니다.", Toast.LENGTH_SHORT).show();

					mOrd.CHARGE = payState.authCancel;
				}
			} else if (requestCode == ACTREQ_CHAT) { // 상점 메시지
				// The chat screen returns the typed text in "MSG". Blank or missing text sends
				// nothing; otherwise the trimmed message goes to the store for this order.
				String msg = null;

				if (intent != null)
					msg = intent.getStringExtra("MSG");

				if (msg != null && msg.length() > 0) {
					Global.Service.sendToService(new nnMsg(mOrd.nSEQ, 0, null, msg.trim()));
					Toast.makeText(this, mOrd.FROM + "에 메시지를 전송했습니다.", Toast.LENGTH_SHORT).show();
				}
			} else if (requestCode == ACTREQ_HPAY) {
				if (resultCode == RESULT_OK) {
					vanResponse vr = htIsp1.getReturn(intent);

					// Only an approval number makes the result count. The order sequence is read
					// from the response's mCmt2 rather than from mOrd.
					if (vr.mAuthNo != null && vr.mAuthNo.length() > 0) {
						int ordSeq = Global.util.toInt(vr.mCmt2);
						Global.Service.sendToService(new nnCdAuthInfo2(null, //
								ordSeq, requestTypeHelper.toStr(vr.mReqType), //
								vr.mAuthDate, vr.mAuthNo, vr.mIsName, //
								vr.mCardNo, vr.mAcName, vr.mTrKey, vr.mMsg1, //
								vr.mMsg2, cashTypeHelper.toStr(vr.mCashType), //
								"none", vr.mTotal, null));

						// Request types other than approval and cancel leave CHARGE untouched.
						if (vr.mReqType == requestType.bcRequest)
							mOrd.CHARGE = payState.card;
						else if (vr.mReqType == requestType.bcCancel)
							mOrd.CHARGE = payState.authCancel;
					}
				} else
					htIsp1.switchScreen(this, requestCode, resultCode);	// card <-> cash receipt screen
			} else if (requestCode == ACTREQ_UDBC) {
				if (resultCode == RESULT_OK && intent != null) {
					// BcActivity returns XML in "DATA", and fromXml may yield null, which is
					// checked. The sequence comes from mCmt2, which callUdid sends as the "CMT2"
					// extra.
					vanResponse vr = vanResponse.fromXml(intent.getStringExtra("DATA"));

					if (vr != null && vr.mAuthNo != null && vr.mAuthNo.length() > 0) {
						int ordSeq = Global.util.toInt(vr.mCmt2);
						nnCdAuthInfo3 authReq3 = new nnCdAuthInfo3(null, //
								ordSeq, requestTypeHelper.toStr(vr.mReqType), //
								vr.mAuthDate, vr.mAuthNo, vr.mIsName, //
								vr.mCardNo, vr.mAcName, vr.mTrKey, vr.mMsg1, //
								vr.mMsg2, cashTypeHelper.toStr(vr.mCashType), //
								"none", vr.mTotal, null, "PAYAPP", 0);

						Global.Service.sendToService(authReq3);

						if (vr.mReqType == requestType.bcRequest)
							mOrd.CHARGE = payState.card;
						else if (vr.mReqType == requestType.bcCancel)
							mOrd.CHARGE = payState.authCancel;
					}
				}
			} else if (requestCode == ACTREQ_PAPBC) {
				if (resultCode == RESULT_OK)
					finish();
			} else if (requestCode == ACTREQ_RECEIPT) {
				if (resultCode == RESULT_OK)
					finish();
			} else if (requestCode == ACTREQ_RECEIPT_ONLY) {
				if (resultCode == RESULT_OK)
					finish();
			} else if ((requestCode == ACTREQ_KICC_REQ || requestCode == ACTREQ_KICC_CANCEL) && intent != null) { // KICC
				// Success needs RESULT_CODE "0000" plus an approval number that cardHelper
				// accepts. The order sequence is the ORDER_NUM value callIcIsp put in the launch
				// extras.
				String resCode = intent.getStringExtra("RESULT_CODE");
				boolean suc = "0000".equals(resCode);
				String authNo = intent.getStringExtra("APPROVAL_NUM");

				if (Global.CrCfg.DebugLog)
					logUtil.w("KICC result extra.\n" + activityHelper.getResultExtra(intent));

				if (suc && authNo != null && authNo.length() > 0 && cardHelper.isValidAuthNo(authNo)) {
					String trNo = intent.getStringExtra("TRAN_NO");
					String trType = intent.getStringExtra("TRAN_TYPE");
					String cardNo = intent.getStringExtra("CARD_NUM");
					String cardName = intent.getStringExtra("CARD_NAME");
					int total = Global.util.toInt(intent.getStringExtra("TOTAL_AMOUNT"));
					int tax = Global.util.toInt(intent.getStringExtra("TAX"));
					int tip = Global.util.toInt(intent.getStringExtra("TIP"));
					String installment = intent.getStringExtra("INSTALLMENT");
					String resMsg = intent.getStringExtra("RESULT_MSG");
					String authDate = intent.getStringExtra("APPROVAL_DATE");
					String orgAuthNo = intent.getStringExtra("ORG_APPROVAL_NUM");
					String acName = intent.getStringExtra("ACQUIRER_NAME");
					int ordSeq = Global.util.toInt(intent.getStringExtra("ORDER_NUM"));

					requestType reqType = requestType.none;
					// The request code, not the returned transaction type, decides approval versus
					// cancel here.
					if (requestCode == ACTREQ_KICC_CANCEL)
						reqType = requestType.bcCancel;
					else
						reqType = requestType.bcRequest;
					cashType cash = cashType.none;
					// TRAN_TYPE "p_cash" or "c_cash" marks a personal or company cash receipt. Any
					// other value means no cash receipt.
					if ("p_cash".equals(trType))
						cash = cashType.personal;
					else if ("c_cash".equals(trType))
						cash = cashType.company;
					
					nnCdAuthInfo3 authReq = new nnCdAuthInfo3(null, //
								ordSeq, //
								requestTypeHelper.toStr(reqType), //
								authDate, authNo, cardName, cardNo, //
								acName, trNo, resMsg, resCode, //
								cashTypeHelper.toStr(cash), "none", total, null, "KICC", 0);

					// The record is saved to the local database first and its row id kept in
					// mLocalSeq before sending, so the local copy exists even if sending fails.
					authReq.mLocalSeq = cardHelper.save2LocDb(authReq, this);
					Global.Service.sendToService(authReq);

					if (reqType == requestType.bcRequest)
						mOrd.CHARGE = payState.card;
					else if (reqType == requestType.bcCancel)
						mOrd.CHARGE = payState.authCancel;
				}
			} else if (requestCode == ACTREQ_KICC_LASTTRAN && intent != null) { // KICC 직전결제 확인
				String resCode = intent.getStringExtra("RESULT_CODE");
				boolean suc = "0000".equals(resCode);
				String authNo = intent.getStringExtra("APPROVAL_NUM");

				if (Global.CrCfg.DebugLog)
					logUtil.w("KICC result extra.\n" + activityHelper.getResultExtra(intent));

				if (suc && authNo != null && authNo.length() > 0 && cardHelper.isValidAuthNo(authNo)) {
					String trNo = intent.getStringExtra("TRAN_NO");
					String trType = intent.getStringExtra("TRAN_TYPE");
					String cardNo = intent.getStringExtra("CARD_NUM");
					String cardName = intent.getStringExtra("CARD_NAME");
					int total = Global.util.toInt(intent.getStringExtra("TOTAL_AMOUNT"));
					int tax = Global.util.toInt(intent.getStringExtra("TAX"));
					int tip = Global.util.toInt(intent.getStringExtra("TIP"));
					String installment = intent.getStringExtra("INSTALLMENT");
					String resMsg = intent.getStringExtra("RESULT_MSG");
					String authDate = intent.getStringExtra("APPROVAL_DATE");
					String orgAuthNo = intent.getStringExtra("ORG_APPROVAL_NUM");
					String acName = intent.getStringExtra("ACQUIRER_NAME");
					int ordSeq = Global.util.toInt(intent.getStringExtra("ORDER_NUM"));
					// The last-transaction reply may lack ORDER_NUM. A value below 1 falls back to
					// the open order's sequence.
					if (ordSeq < 1)
						ordSeq = mOrd.nSEQ;

					requestType reqType = requestType.none;
					// Here the type comes from TRAN_TYPE. A value other than the two credit
					// strings leaves requestType.none, and the dialog then labels it an approval.
					if ("credit".equals(trType))
						reqType = requestType.bcRequest;
					else if ("credit_cancel".equals(trType))
						reqType = requestType.bcCancel;
					cashType cash = cashType.none;
					if ("p_cash".equals(trType))
						cash = cashType.personal;
					else if ("c_cash".equals(trType))
						cash = cashType.company;

					nnCdAuthInfo2 authReq = new nnCdAuthInfo2(null, //
								ordSeq, //
								requestTypeHelper.toStr(reqType), //
								authDate, authNo, cardName, cardNo, //
								acName, trNo, resMsg, resCode, //
								cashTypeHelper.toStr(cash), "none", total, null);

					
					// Asks before reporting the previous transaction and shows the route and the
					// card, amount and type in red. Only the send button wraps the record in
					// nnChkLastCd; closing discards it.
					AlertDialog.Builder bld = new AlertDialog.Builder(this);
					bld.setTitle("직전결제 확인") //
					.setMessage("직전결제가 확인되었습니다. 상점/목적지/카드종류/금액를 확인해 주세요. 직전결제 승인정보를 전송하시겠습니까 ?");
					
					TableRow.LayoutParams params = new TableRow.LayoutParams(//
							TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0);
					
					LinearLayout lv = new LinearLayout(this);
					lv.setOrientation(LinearLayout.VERTICAL);
					lv.setLayoutParams(params);
					
					TextView descTxt = new TextView(this);
					descTxt.setLayoutParams(params);
					descTxt.setGravity(Gravity.CENTER);
					descTxt.setText(mOrd.FROM + " ==> " + mOrd.TO);
					descTxt.setTextAppearance(this, android.R.style.TextAppearance_Medium);
					descTxt.setTypeface(null, Typeface.BOLD);
					
					TextView descAuth = new TextView(this);
					descAuth.setLayoutParams(params);
					descAuth.setGravity(Gravity.CENTER);
					descAuth.setTextAppearance(this, android.R.style.TextAppearance_Medium);
					descAuth.setTextColor(Color.RED);
					descAuth.setText(cardName + " / " + Global.util.toMoney(total) + "원 / " + (reqType == requestType.bcCancel ? "승인취소" : "승인"));
					
					
					lv.addView(descTxt);
					lv.addView(descAuth);

					// 확인 시 직전결제 승인정보를 전송
					DialogInterface.OnClickListener clsten = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							nnChkLastCd clc = new nnChkLastCd(authReq);
							Global.Service.sendToService(clc);
							
							dialog.dismiss();
						}
					};

					bld.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					
					bld.setPositiveButton("승인정보 전송", clsten).setView(lv).show();
				} else
					Toast.makeText(this, "직전 결제여부를 확인할 수 없습니다", Toast.LENGTH_SHORT).show();
			} else if (requestCode == ACTREQ_SMARTRO && intent != null) { // Smartro
				// "resultval" "0" means success. usordernum, ustotal and uspaytype are the values
				// callIcIsp added to the launch URI, echoed back so the reply can be tied to the
				// order.
				Log.d("smatro", "Smartro result extra.\n" + activityHelper.getResultExtra(intent));

				if (Global.CrCfg.DebugLog)
					logUtil.w("Smartro result extra.\n" + activityHelper.getResultExtra(intent));

				String resCode = intent.getStringExtra("resultval");
				if ("0".equals(resCode)) {
					// printableString replaces punctuation and control characters in the
					// terminal's message with spaces before it is sent on.
					String resMsg = printableString(intent.getStringExtra("outmessage"));
					String authNo = intent.getStringExtra("approvalno");
					String authDate = intent.getStringExtra("approvaldate");
					String cardNo = intent.getStringExtra("cardno");
					String cardName = intent.getStringExtra("issuername");
					String trNo = intent.getStringExtra("tranno");
					String installment = intent.getStringExtra("installment");
					String ordNo = intent.getStringExtra("usordernum");
					String trType = intent.getStringExtra("uspaytype");
					int total = Global.util.toInt(intent.getStringExtra("ustotal"));
					String acName = intent.getStringExtra("acquiername");
					int ordSeq = Global.util.toInt(ordNo);

					requestType reqType = requestType.none;
					if ("card".equals(trType))
						reqType = requestType.bcRequest;
					else if ("card_cancel".equals(trType))
						reqType = requestType.bcCancel;
					cashType cash = cashType.none;

					Global.Service.sendToService(new nnCdAuthInfo2(null, //
							ordSeq, requestTypeHelper.toStr(reqType), //
							authDate, authNo, cardName, cardNo, //
							acName, trNo, resMsg, resCode, //
							cashTypeHelper.toStr(cash), "none", total, null));

					if (reqType == requestType.bcRequest)
						mOrd.CHARGE = payState.card;
					else if (reqType == requestType.bcCancel)
						mOrd.CHARGE = payState.authCancel;
				}
			} else if (requestCode == ACTREQ_BIZPAY) { // BizPay
				if (Global.CrCfg.DebugLog)
					logUtil.w("BIZPAY result extra.\n" + activityHelper.getResultExtra(intent));
				if (resultCode == RESULT_OK) {
					String receiptNo = intent.getStringExtra("seqnNmbr"); // 일련번호

					intent.getStringExtra("cardCashSe");

					String delngSe = intent.getStringExtra("delngSe"); // 거래구분(0:취소)
					String authNo = intent.getStringExtra("confmNo"); // 승인번호
					String confmDe = intent.getStringExtra("confmDe"); // 승인일자
					String confmTime = intent.getStringExtra("confmTime"); // 승인시간
					// Date and time are joined as returned. The total is supply plus VAT, so
					// "13637" and "1363" give 15000, the reverse of the split made at launch.
					String authDate = confmDe + confmTime;
					String cardNo = intent.getStringExtra("cardNo"); // 카드번호
					String cardMonth = intent.getStringExtra("instlmtMonth"); // 할부개월
					String cardName = intent.getStringExtra("issuCmpnyNm"); // 발급사
					String acName = intent.getStringExtra("puchasCmpnyNm"); // 매입사
					String splpc = intent.getStringExtra("splpc"); // 공급가액
					String vat = intent.getStringExtra("vat");
					int total = Global.util.toInt(splpc) + Global.util.toInt(vat);

					int ordSeq = Global.util.toInt(intent.getStringExtra("aditInfo"));
					// Any delngSe other than "0" is treated as an approval. The order sequence is
					// the aditInfo value sent at launch.
					requestType reqType = requestType.bcRequest;
					if ("0".equals(delngSe))
						reqType = requestType.bcCancel;

					nnCdAuthInfo3 authReqLite = new nnCdAuthInfo3(null, //
							ordSeq, requestTypeHelper.toStr(reqType), //
							authDate, authNo, cardName, cardNo, //
							acName, null, null, null, //
							"none", "none", total, //
							receiptNo, "BIZPAY", 0);
					authReqLite.mLocalSeq = cardHelper.save2LocDb(authReqLite, this);
					Global.Service.sendToService(authReqLite);

					if (reqType == requestType.bcRequest)
						mOrd.CHARGE = payState.card;
					else if (reqType == requestType.bcCancel)
						mOrd.CHARGE = payState.authCancel;
				}
			}
		} catch (Exception e) {
			logUtil.w(e);
			Log.e("OrdInfoActivity", "", e);
		}
	}
	
	/**
	 * Opens the amount dialog for the configured reader. Approve either launches the URI card app
	 * directly or asks the service for store info, and the reply then continues in handleRequest.
	 * Cancel does the same through the cancel paths, and a third button may check the previous
	 * terminal transaction.
	 */
	private void doBcReader() throws Exception
	{
		// Clears the state left by an earlier payment dialog, so the key-in flag, installment and
		// price text start fresh.
		mBizpayKeyin = false;
		mInstallMonth = 0;
		mSpnInstall = null;
		strCollectAmount = "";
		
		final EditText edtPrice = new EditText(this);
		edtPrice.setInputType(InputType.TYPE_CLASS_NUMBER);
		if (mOrd.PRICE > 0)
			edtPrice.setText(Global.util.moneyFormat(mOrd.PRICE));
		
		final LinearLayout lv = new LinearLayout(this);
		lv.setOrientation(LinearLayout.VERTICAL);
		lv.addView(edtPrice);
		// The two radio buttons are not in a RadioGroup, so each listener unchecks the other by
		// hand and sets mBizpayKeyin.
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
		// The installment spinner appears only for IC VANs. Otherwise mSpnInstall stays null and
		// the installment resolves to 0.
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

				// Strips commas, reformats and writes the text back. That setText calls this
				// method again with text equal to strCollectAmount, which ends the cycle. Typing
				// 12345 shows "12,345" with the cursor at the end.
				if ( !s.toString().equals( strCollectAmount ))
				{
					strCollectAmount = makeStringWithComma(s.toString().replace(",", ""),false);
					edtPrice.setText(strCollectAmount);
					Editable et = edtPrice.getText();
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
				// Index 0 is lump sum (0). Any other index i means i+1 months.
				mInstallMonth = (instIdx > 0 ? (instIdx + 1) : 0);
				
				if (price != null && price.trim().length() > 0)
				{
					long payPrice = Global.util.fromMoneyFormat(price);
					
					switch(Global.CrCfg.CdType)
					{
					case payjet:
					case anycard:
						// Only a positive amount updates PRICE and sends nnOrdPrice. The app is
						// still launched with param1 the business id, param2 the amount and param3
						// 0, and its result returns under mRequestCode.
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
						// Records an approval, overwrites PRICE even with 0, shows the wait dialog
						// and asks for store info. The reply reaches handleRequest's CDSTOREINFO
						// branch.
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
				// The URI app's cancel sends amount 0 and param3 2. The other readers record "2"
				// and request the version-3 store info, handled in CDSTOREINFO3. Any other reader
				// type launches nothing.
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
		// For KICC-type VAN info, this builds a minimal store record whose mVan sends callIcIsp to
		// the last-transaction call. mBizId is set to empty because callIcIsp calls replace on it.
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
	
	private void callSwipe(String paymentType, int money, nrCdStoreInfo store)
	{
		// VAT is one eleventh of the total, rounded down. For 11000 the tax is 1000 and the supply
		// 10000; for 15000 it is 1363 and 13637.
		int tax = (int)java.lang.Math.floor((double)money / 11);
		int supply = money - tax;
		String orderNo = String.valueOf(store.mOrdSeq);
		// Client key is the optional prefix and dash, then the order sequence, a dash and the try
		// count plus one. Sequence 123 with mPrevTry 0 and no prefix gives "123-1", so each retry
		// gets a new key.
		String cliKey = ( Global.CrCfg.CmdrPrefix != null && Global.CrCfg.CmdrPrefix.length() > 0 ? (Global.CrCfg.CmdrPrefix + "-") : "" ) + orderNo + "-" + String.valueOf(store.mPrevTry + 1);
		
		Intent intent = new Intent();
		intent.setClassName("kr.co.linkapp.swipemobileisp", "kr.co.linkapp.swipemobileisp.StartUp");
		intent.putExtra("connectType", "App");
		intent.putExtra("memberNumber",store.mSwipeMember);   // 회원사 아이디
		intent.putExtra("clientKeys", cliKey); //회원사(자체)결제번호
		Log.d("callSwipe", "cli-key: " + cliKey );
		intent.putExtra("paymentType", paymentType);         // 결제구분값 (1 : 승인, 2 : 취소)
		// Store details and amounts go only with approvals. A cancel sends just the member, key,
		// payment type and return URL.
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
			intent.putExtra("orderSupply", String.valueOf(supply));    // 공급가액 
			intent.putExtra("orderTax", String.valueOf(tax));          // 부가세 
			intent.putExtra("orderMobileNo", store.mHp);   // 핸드폰번호
			intent.putExtra("optionInfo", orderNo);         // 주문번호
			intent.putExtra("clientUserID", "");
		}
		intent.putExtra("returnURL", "htongpay://swipereturn");
		mRequestCode = paymentType.equals("1") ? OIA_SWIPE_AUTH: OIA_SWIPE_CANCEL;
		startActivityForResult(intent, mRequestCode);
	}
	
	private void callHtIsp(String paymentType, int money, nrCdStoreInfo store)
	{
		// Uses only the store's second VAN and CAT id, and both must be non-empty. Otherwise the
		// user gets a toast and nothing launches.
		if (store == null)
			return;
		
		String dbName = "hpay";
		ispCallType callType = null;
		if ( "2".equals(paymentType) )
			callType = ispCallType.cancel;
		else
			callType = ispCallType.auth;
		String van = null, catId = null;
		if (store.mVan2 != null && store.mVan2.length() > 0 )
			van = store.mVan2;
		if (store.mCatId2 != null && store.mCatId2.length() > 0)
			catId = store.mCatId2;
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
			// ispCall returns a message when it cannot launch. That message is only logged, and no
			// result will come back under ACTREQ_HPAY.
			if ((callMsg = ttt.pay.van.htIsp1.ispCall(this, ACTREQ_HPAY, p)) != null)
				android.util.Log.e("Call htisp1", callMsg);
		} else {
			Toast.makeText(this, "추가밴 정보가 지정되어 있지 않거나 지원되지 않는 카드리더기입니다.", Toast.LENGTH_LONG).show();
		}
   	}

    private void askPickup() {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setCancelable(true).setIcon(Global.AppIcon).setTitle("픽업완료").setMessage("픽업완료 하시겠습니까 ?")
                .setPositiveButton("예", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int id) {
                        // PICKUPTIME is stamped locally before sending, so lists that read the
                        // shared order see it at once.
                        mOrd.PICKUPTIME = Global.util.nowTime();
                        nnPickup pkReq = new nnPickup(mOrd.nSEQ);
                        Global.Service.sendToService(pkReq);
                        dlg.dismiss();
                        OrdInfoActivity.this.finish();
                    }
                }).setNegativeButton("아니요", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int id) {
                        dlg.cancel();
                    }
                });

        Dialog dlg = bld.create();
        dlg.show();
    }

    /**
     * Entry point for service replies, run on the UI thread. It closes the wait dialog and then
     * dispatches on the reply type. Store-info replies continue the payment flow started by
     * doBcReader or callBizpay, using the mPaymentType and mCurCdType saved then.
     */
    public void handleRequest(final nrData data) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every reply closes the wait dialog first, even one unrelated to the pending
                // request.
                stopWait();
                switch (data.dataType) {
                    case nnType.PICKUP: {
                        // pickup result
                        nrPickup puRes = (nrPickup) data;
                        if (puRes.Suc) {
                            mTxtPickupTime.setText(Global.util.listDate(puRes.PickupTime));
                        }
                        break;
                    }
                    case nnType.CDSTOREINFO: {
                        // card store info
                        nrCdStoreInfo cdStoreRes = (nrCdStoreInfo) data;
                        // A store-info reply for another order is ignored, so a late reply from an
                        // earlier screen cannot start a payment here.
                        if (mOrd.nSEQ == cdStoreRes.mOrdSeq) {
                            switch (mCurCdType) {
                                case swipe:
                                    OrdInfoActivity.this.callSwipe(mPaymentType, mOrd.PRICE, cdStoreRes);
                                    break;
                                case hpay: {
                                    // fdk holds when the second VAN is "FDK". UDID in either VAN
                                    // field selects BcActivity. A "키인결제" member marks stores whose
                                    // payments the server can cancel without the customer's card.
                                    boolean fdk = ((mCurCdType == cdReaderType.hpay && "FDK".equals(cdStoreRes.mVan2)) ? true : false);
                                    boolean isUdid = (("UDID".equals(cdStoreRes.mVan) || "UDID".equals(cdStoreRes.mVan2)) ? true : false);
                                    boolean authMode = (isUdid == true);
                                    boolean hasKeyinPay = "키인결제".equals(cdStoreRes.mSwipeMember);
                                    // An approval attempt on an order the server reports as
                                    // already paid is stopped, and the server's message (or a
                                    // default) is shown.
                                    if ("1".equals(mPaymentType) && cdStoreRes.mPayed) {
                                        AlertDialog.Builder bld = new AlertDialog.Builder(OrdInfoActivity.this);
                                        bld.setMessage((cdStoreRes.mMsg != null && cdStoreRes.mMsg.length() > 0) ? cdStoreRes.mMsg : "이미 결제된 콜입니다. 승인취소후 다시 결제할 수 있습니다.").setTitle("중복결제시도");
                                        bld.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                                    } else {
                                        if (authMode) {
                                            ispCallType callType;
                                            if ("2".equals(mPaymentType)) {
                                                callType = ispCallType.cancel;
                                            } else {
                                                callType = ispCallType.auth;
                                            }
                                            // A cancel for a key-in store is offered as a direct
                                            // server cancel through nnPpayCancel. Anything else
                                            // goes to BcActivity through callUdid.
                                            if ("2".equals(mPaymentType) && hasKeyinPay && mOrd != null) {
                                                AlertDialog.Builder bld = new AlertDialog.Builder(OrdInfoActivity.this);
                                                bld.setMessage("고객카드 없이 바로 승인취소 할수 있습니다. 취소하시겠습니까 ?").setTitle("승인취소");
                                                bld.setPositiveButton("승인취소", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        nnPpayCancel ppReq = new nnPpayCancel(mOrd.nSEQ);
                                                        Global.Service.sendToService(ppReq);
                                                    }
                                                }).setNegativeButton("닫기", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                }).show();
                                            } else {
                                                callUdid(callType, mOrd.PRICE, cdStoreRes);
                                            }
                                        } else {
                                            // PAYORD orders never reach a terminal. A cancel is
                                            // offered as a direct server cancel, and an approval
                                            // opens PapActivity with request code 0.
                                            if (mOrd.PAYORD) {
                                                if ("2".equals(mPaymentType)) {
                                                    AlertDialog.Builder bld = new AlertDialog.Builder(OrdInfoActivity.this);
                                                    bld.setMessage("고객카드 없이 바로 승인취소 할수 있습니다. 취소하시겠습니까 ?").setTitle("승인취소");
                                                    bld.setPositiveButton("승인취소", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            nnPpayCancel ppReq = new nnPpayCancel(mOrd.nSEQ);
                                                            Global.Service.sendToService(ppReq);
                                                        }
                                                    }).setNegativeButton("닫기", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    }).show();
                                                } else {
                                                    Intent i = new Intent(OrdInfoActivity.this, PapActivity.class);
                                                    i.putExtra("STORE", mOrd.FROM);
                                                    i.putExtra("ORDSEQ", mOrd.nSEQ);
                                                    i.putExtra("CMT", cutStr4Pp(mOrd.TO) + "(" + Global.Login.Cmdr + String.valueOf(mOrd.nSEQ) + ")");
                                                    i.putExtra("TO", mOrd.TO);
                                                    i.putExtra("PAPID", mOrd.mPapId);
                                                    i.putExtra("TOTAL", mOrd.PRICE);
                                                    startActivityForResult(i, 0);
                                                }
                                            } else {
                                                // The four VAN strings go to callIcIsp. Otherwise a
                                                // second VAN of "FDK" uses the swipe app and
                                                // everything else goes through callHtIsp.
                                                boolean isKicc = "JTNET".equals(cdStoreRes.mVan) || "KICC".equals(cdStoreRes.mVan) || "Smartro".equals(cdStoreRes.mVan) || "BIZPAY".equals(cdStoreRes.mVan);
                                                boolean isSiaisp = isKicc;
                                                if (isSiaisp) {
                                                    OrdInfoActivity.this.callIcIsp(mPaymentType, mOrd.PRICE, cdStoreRes);
                                                } else {
                                                    if (!fdk) {
                                                        OrdInfoActivity.this.callHtIsp(mPaymentType, mOrd.PRICE, cdStoreRes);
                                                    } else {
                                                        OrdInfoActivity.this.callSwipe(mPaymentType, mOrd.PRICE, cdStoreRes);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    case nnType.CDSTOREINFO3: {
                        // card store info, version 3
                        nrCdStoreInfo3 storeInfo = (nrCdStoreInfo3) data;
                        boolean hasKeyinPay = "키인결제".equals(storeInfo.mSwipeMember);
                        // For a cancel, a positive server total replaces PRICE, so the amount sent
                        // to the terminal matches the original charge.
                        if ("2".equals(mPaymentType) && storeInfo.mTotal > 0) {
                            mOrd.PRICE = storeInfo.mTotal;
                        }
                        // A cancel of a payment made through Bizpay goes through callIcIsp3, which
                        // picks the VAN that was used for payment.
                        if ( "BIZPAY".equals(storeInfo.mPayedVan) && "2".equals(mPaymentType)) {
                            callIcIsp3(mPaymentType, mOrd.PRICE, storeInfo);
                        } else {
                            if (hasKeyinPay && "2".equals(mPaymentType)) {
                                AlertDialog.Builder bld = new AlertDialog.Builder(OrdInfoActivity.this);
                                bld.setMessage("고객카드 없이 바로 승인취소 할수 있습니다. 취소하시겠습니까 ?").setTitle("승인취소");
                                bld.setPositiveButton("승인취소", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        nnPpayCancel ppReq = new nnPpayCancel(mOrd.nSEQ);
                                        Global.Service.sendToService(ppReq);
                                    }
                                }).setNegativeButton("닫기", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                            } else {
                                boolean isKicc = "JTNET".equals(storeInfo.mVan) || "KICC".equals(storeInfo.mVan) || "Smartro".equals(storeInfo.mVan) || "BIZPAY".equals(storeInfo.mVan);
                                boolean isSiaisp = isKicc;
                                if (isSiaisp) {
                                    // toVer1 converts the version-3 record so the same launch
                                    // methods can be reused.
                                    OrdInfoActivity.this.callIcIsp(mPaymentType, mOrd.PRICE, storeInfo.toVer1());
                                } else {
                                    OrdInfoActivity.this.callHtIsp(mPaymentType, mOrd.PRICE, storeInfo.toVer1());
                                }
                            }
                        }
                        break;
                    }
                    case nnType.RECEIPT: {
                        // receipt result
                        nrReceipt rcptRes = (nrReceipt) data;
                        // An empty or missing item list shows a toast, so showReceipt always gets
                        // at least one item.
                        if (rcptRes.mItems != null && rcptRes.mItems.size() > 0) {
                            showReceipt(rcptRes);
                        } else {
                            Toast.makeText(OrdInfoActivity.this, "카드결제 정보가 없습니다.", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                    case nnType.CALLEDIT:
                        // An edited call can change the payment type or completion, so the cash
                        // buttons are evaluated again.
                        checkCashProcButton();
                        break;
                    case nnType.CASHPROC: {
                        // cash deposit/withdrawal result
                        nrCashProc cpRes = (nrCashProc) data;
                        // Shows success or the server's message, then refreshes the cash row from
                        // the order's mGsCash and mStoreCash.
                        if (cpRes.mSuc) {
                            OrdInfoActivity.this.showMsg("캐쉬입출금", "캐쉬 입출금처리를 완료했습니다.");
                        } else {
                            OrdInfoActivity.this.showMsg("캐쉬입출금", cpRes.mMsg);
                        }

                        updateCashProc();
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Interrupting the countdown wakes its sleep with an exception, which ends the loop.
        if (mPwThrd != null) {
            try {
                mPwThrd.interrupt();
            } catch (Exception e) {
                Log.e("OrdInfoActivity", "", e);
            }
        }

        super.onDestroy();
        INST = null;
        // Releases the viewing flag that checkCallState set when the screen opened. This happens
        // only in SeeMode on the confirm screen, and not after an assign request.
        if (!mRequestAssign && Global.CrCfg.SeeMode && mHow == dlgType.order) {
            nnSee seeReq = new nnSee(mOrd.nSEQ, false);
            Global.Service.sendToService(seeReq);
        }
    }

    /**
     * Can be called from any thread. The dialog object is created on the calling thread and shown
     * on the UI thread, and a null message shows the default text.
     */
    public void waitMsg(final String msg) {
        if (mWait == null) {
            mWait = new ProgressDialog(this);
        }

        this.runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                mWait.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mWait.setMessage(msg != null ? msg : "처리중입니다.");
                mWait.show();
            }
        });
    }

    private void stopWait() {
        if (mWait != null) {
            mWait.cancel();
        }
    }

    private String makeStringWithComma(String string, boolean allowStringZero) {
        // Empty input returns an empty string. Text with a dot keeps two decimals, so "1234.5"
        // gives "1,234.50"; plain digits give "12,345" for "12345". Input that fails to parse is
        // returned unchanged, and a true flag turns a zero value into "".
        if (string.length() == 0) {
            return new String();
        }
        try {
            if (string.indexOf(".") >= 0) {
                double value = Double.parseDouble(string);
                if (allowStringZero && value == 0) {
                    return "";
                }
                DecimalFormat myFormatter = new DecimalFormat("###,##0.00");
                return myFormatter.format(value);
            } else {
                long value = Long.parseLong(string);
                if (allowStringZero && value == 0) {
                    return "";
                }
                DecimalFormat myFormatter = new DecimalFormat("###,###");
                return myFormatter.format(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return string;
        }
    }

    private boolean checkSwipeApp() {
        boolean app_installed;

        try {
            Intent intent = new Intent();
            intent.setClassName("kr.co.linkapp.swipemobileisp", "kr.co.linkapp.swipemobileisp.StartUp");

            // The swipe app counts as installed when the package manager resolves its start
            // activity. Any failure counts as not installed.
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            app_installed = (list.size() > 0) ? true : false;
        } catch (Exception e) {
            app_installed = false;
            logUtil.w(e);
            Log.e("OrdInfoActivity", "", e);
        }

        if (!app_installed) {

            AlertDialog.Builder bld = new AlertDialog.Builder(this);

            // When the app is missing, the dialog offers the store page, or copies a search phrase
            // to the clipboard, and still returns false.
            bld.setCancelable(true).setIcon(Global.AppIcon).setTitle("카드리더기 어플 설치").setMessage("카드리더기 어플이 설치되어 있지 않습니다. 지금 설치하시겠습니까 ?");

            bld.setPositiveButton("예", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dlg, int id) {

                    OrdInfoActivity.this.openSwipeAppStore();
                }
            }).setNegativeButton("아니요", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dlg, int id) {

                    dlg.cancel();
                }
            }).setNeutralButton("설치검색어 복사", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setClipData("install text", "swipe isp s1");
                }
            });

            Dialog dlg = bld.create();
            dlg.show();
        }

        return app_installed;
    }

    private void openSwipeAppStore() {
        String appPackageName = "kr.co.linkapp.swipemobileisp";

        try {
            // Tries the market scheme first and falls back to the web page when no app handles it.
            // A failure of the fallback is ignored.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
            } catch (Exception e) {
            }
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void setClipData(String context, String text) {
        try {
            // Below Honeycomb the old text clipboard is used. Later versions store a labelled
            // plain-text clip.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

                clipboard.setText(text);
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

                ClipData clip_data = ClipData.newPlainText(context, text);

                clipboard.setPrimaryClip(clip_data);
            }
        } catch (Exception e) {
            logUtil.w(e);
            Log.e("OrdInfoActivity", "", e);
        }
    }

    private void sendMsg2Store() {
        // The chat screen's result returns under ACTREQ_CHAT, where any typed text is sent to the
        // store.
        Intent i = new Intent(this, CrChatActivity.class);

        i.putExtra("STORE", mOrd.FROM);
        i.putExtra("TO", mOrd.TO);
        i.putExtra("ORD", mOrd.nSEQ);

        startActivityForResult(i, ACTREQ_CHAT);
    }

    private void parseAnyCardResult(Intent i) {
        Bundle b = i.getExtras();
        if (b != null) {
            b.getString("매입사명");
            b.getString("승인번호");
            b.getString("발급사명");
        }
    }

    public void showMap(daumGeoItem di, String searchAddr) {
        // Convenience form for a geocoder result, shown without a mode so destination search
        // applies.
        showMap(di.lat, di.lng, null, searchAddr);
    }

	public void showMap(double lat, double lng, String mode, String searchAddr) {
		// With OtherMap the device's map app gets a geo URI at the coordinates, plus the full
		// destination as a query except in STORE mode. It starts only if some app can handle it.
		// Otherwise the in-app map receives the order, coordinates, search text, lookup flag and
		// optional mode.
		if(Global.pref.OtherMap) {
			// 매장 모드가 아니면 도착지 주소로 검색한다.
			String q=null;
			if(!"STORE".equals(mode))
				q = mOrd.fullDestAddr();
			if(q!=null) 
				q="?q="+q;
			else
				q = "";
			
			Uri geoLocation = Uri.parse(String.format("geo:%f,%f"+q, lat, lng));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(geoLocation);
			if (intent.resolveActivity(getPackageManager()) != null) {
			    startActivity(intent);
			}
		} else {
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
		// No result opens the re-search dialog. One result opens the map directly. Several results
		// offer their addresses to choose from, leaving out items without an address.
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

	/**
	 * Lets the user edit the address and geocode it again. The result goes back through area2Map,
	 * so repeated misses reopen this dialog.
	 */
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
                    			runOnUiThread(new java.lang.Runnable() {
									@Override
									public void run() {
										area2Map(r, addr);
									}
                    			});
							}
                    	});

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
		// Any failure to open the dialer is swallowed, so the tap simply does nothing.
		try {
        	Intent callIntent = new Intent(Intent.ACTION_DIAL);
    		callIntent.setData(Uri.parse("tel:"+tel));
    		startActivity(callIntent);
		} catch(Exception e) {}
	}
	
	// 유디아이디 결제
	private void callUdid(ispCallType callType, int price, nrCdStoreInfo cdInfo) {
		// Launches BcActivity for the order. The store record is passed through the static
		// SellerInfo, and the other fields go as extras. The result returns under ACTREQ_UDBC with
		// the order sequence in CMT2.
		requestType reqType = requestType.bcRequest;
		if(callType==ispCallType.cancel)
			reqType = requestType.bcCancel;
		BcActivity.SellerInfo = cdInfo;
		// The CAT id and business id come from GlobalPay's record for the store's CAT id, not from
		// the store record itself.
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
		
		// When mOrd is missing, TO falls back to the login's phone number.
		i.putExtra("TO", mOrd!=null? mOrd.TO+"("+Global.Login.Cmdr+mOrd.nSEQ+")": Global.Login.Hp);

		startActivityForResult(i, ACTREQ_UDBC);
	}
	
	private String getDateKey() {
		// Twelve digits, from year to second. The kk pattern gives hours 1 to 24, so midnight hour
		// appears as 24.
		SimpleDateFormat fmt = new SimpleDateFormat("yyMMddkkmmss", Locale.KOREA);
		return fmt.format(new Date());
	}
	
	private void showReceipt(nrReceipt rcptRes) {
		// Several receipts open a list whose lines show characters 5 to 15 of the formatted auth
		// time and the amount. Payment "2" is labelled a cancel. A single receipt opens directly.
		if(rcptRes.mItems.size()>1) {
			AlertDialog.Builder bld = new AlertDialog.Builder(this);
			android.view.LayoutInflater inflater = getLayoutInflater();
	        View convertView = inflater.inflate(R.layout.receipt_list, null);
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
						startActivityForResult(i, ACTREQ_RECEIPT_ONLY);
					}
				}
		    });
		    dlg.show();
		    
		} else {
			receipt r = rcptRes.mItems.get(0);
			Intent i = new Intent(OrdInfoActivity.this, ReceiptActivity.class);
			i.putExtra("RCPTDATA", r.toString());
			startActivityForResult(i, ACTREQ_RECEIPT_ONLY);
		}
	}

	/**픽업지연 지정
	 * @param min
	 * @param state
	 */
	private void chageTimePickup(final int min, final changeState state) {
		// After confirmation this sets the state locally, sends it switched on and closes the
		// screen. There is no off path here, unlike the delay toggles.
		if(mOrd!=null) {
			AlertDialog.Builder bld = new AlertDialog.Builder(this);
			bld.setMessage("픽업"+min+"분 지정하시겠습니까 ?").setTitle("픽업지연 지정")
			.setIcon(Global.AppIcon)
		    .setPositiveButton("확인", 
		    		new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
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
	
	private boolean isTelNum(String v) {
		// True only for non-empty text made entirely of digits and dashes. "12-34" passes, while
		// "12 34", an empty string and null give false.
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
	
	
	private void callIcIsp(final String paymentType, int money, nrCdStoreInfo store) {
		// Cancels carry the original auth number and date, with the date cut by fixCancelAuthDate.
		// Dashes are removed from the business id. VAT is one eleventh rounded down, so 15000
		// gives 1363 VAT and 13637 supply. Each branch below targets one VAN string, and an
		// unknown value launches nothing.
		try{
			String orgAuthNo = "2".equals(paymentType)? store.mAuthNo: "";
			String orgAuthDate = "2".equals(paymentType)? store.mAuthDate: "";
			orgAuthDate = fixCancelAuthDate(orgAuthDate);
			String bizNo = store.mBizId.replace("-", "");
			
			int vat = (int)Math.floor((float)money/11.0);
			int amount = money-vat;
			final int requestCode;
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

				// Launched with startActivity, so no result reaches onActivityResult. The order
				// sequence is left in AuthHostActivity.sPayOrdSeq for whatever handles the
				// callback URL.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				AuthHostActivity.sPayOrdSeq = mOrd.nSEQ;
				startActivity(intent); 

			} else if("KICC".equals(store.mVan)) {
			    ComponentName compName = new ComponentName("kr.co.kicc.ecm", "kr.co.kicc.ecm.SmartCcmsMain");
				Intent intent = new Intent("android.intent.action.MAIN");
				
				// Sends the full total with tax separately. ORDER_NUM comes back in the result and
				// ties the reply to the order.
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
		        
		        requestCode = "2".equals(paymentType)? ACTREQ_KICC_CANCEL: ACTREQ_KICC_REQ;
		        startActivityForResult(intent, requestCode);
			} 
			else if("KICCBF".equals(store.mVan)) {
				ComponentName compName = new ComponentName("kr.co.kicc.ecm", "kr.co.kicc.ecm.SmartCcmsMain");
				Intent intent = new Intent("android.intent.action.MAIN");
				
				// Asks the terminal only for its previous transaction. The reply is handled under
				// the last-transaction request code, which shows a confirm dialog before
				// reporting.
				intent.putExtra("TRAN_TYPE", "lasttran");

		        intent.addCategory(Intent.CATEGORY_LAUNCHER);
		        intent.setComponent(compName);
		        if(Global.CrCfg.DebugLog)
		        	logUtil.w("KICC call extra: " + activityHelper.getResultExtra(intent));
		        
		        requestCode = ACTREQ_KICC_LASTTRAN;
		        startActivityForResult(intent, requestCode);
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

                   // The transaction number comes from getMinuteKey, so repeated calls within the
                   // same minute still differ.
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
                   startActivityForResult(intentTerm, ACTREQ_SMARTRO);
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
				// The original slip number is sent only for cancels. aditInfo carries the order
				// sequence, which comes back in the result.
				if("2".equals(paymentType))
					intent.putExtra("receiptNo", store.mRcptNo);  // 원 전표번호
				intent.putExtra("aditInfo", String.valueOf(mOrd.nSEQ));     // 주문번호
				// 수기결제여부: KEY-IN 승인 "Y", 단말기 승인 "N"
				intent.putExtra("sugi", mBizpayKeyin? "Y": "N");
				
				if(Global.CrCfg.DebugLog)
					logUtil.w("BIZPAY call extra: " + activityHelper.getResultExtra(intent));
				startActivityForResult(intent, ACTREQ_BIZPAY);
			} 
		} catch(Exception e) { logUtil.w(e); Log.e("OrdInfoActivity", "", e); }
	}

	private void callIcIsp3( final String paymentType, int money, nrCdStoreInfo3 store) {
		try{
			String orgAuthNo = "2".equals(paymentType)? store.mAuthNo: "";
			String orgAuthDate = "2".equals(paymentType)? store.mAuthDate: "";
			orgAuthDate = fixCancelAuthDate(orgAuthDate);
			String bizNo = store.mBizId.replace("-", "");
			
			int vat = (int)Math.floor((float)money/11.0);
			int amount = money-vat;
			// 취소시에는 결제했던 VAN 으로 호출한다.
			String van = "2".equals(paymentType)? store.mPayedVan: store.mVan;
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
				startActivityForResult(intent, ACTREQ_BIZPAY);
			} 
		} catch(Exception e) { logUtil.w(e); Log.e("OrdInfoActivity", "", e); }
	}
    
	private String getResultExtraxx(Intent data) {
		// Lists every extra as a "[key] = value" line. It returns "null" for a null intent or when
		// reading fails, for example when there are no extras.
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

	private String printableString(String instr) {
		// Each character that is not a letter or digit becomes a space, so the length is kept:
		// "OK-01!" gives "OK 01 ". Null and empty input are returned as given.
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
				// Stricter than printableString. Letters outside ASCII and the precomposed Hangul
				// block, such as accented letters or standalone jamo, also become spaces.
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

	private int getMinuteKey() {
		// Minutes since midnight plus the counter. At 14:30 with the counter at 3 the result is
		// 873. Values past 9999 wrap, so 1439 plus 9000 gives 439.
		Calendar cal = Calendar.getInstance(Locale.KOREA);
		int min = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
		min += SmartroTranno++;
		if (min > 9999)
			min %= 10000;
		return min;
	}
   
	// 13자리를 넘으면 앞 2자리를 뺀다.
	private String fixCancelAuthDate(String instr) {
		// A value longer than 13 characters loses its first two, and the result is cut to six.
		// "ABCDEFGHIJKLMN" becomes "CDEFGH". Shorter values only get the six-character cut.
		if (instr != null && instr.length() > 13)	
			instr = instr.substring(2);

		if (instr != null && instr.length() > 6)
			instr = instr.substring(0, 6);		// 6 바이트만 보낸다.
		return instr;
	}

    private String cutStr4Pp(String instr) {
    	try {
	        // Strings longer than 14 characters are cut to their first 14. Null and shorter
	        // strings pass through.
	        if (instr != null && instr.length() > 14) {
	        	instr = instr.substring(0, 14);
	        }
    	} catch (Exception ex) {
    		logUtil.w(ex);
    		Log.e("OrdInfoActivity", "", ex);
    	}
        return instr;
    }
   
    /**
     * Opens a Bizpay-only payment dialog that does not depend on the reader type. Approve launches
     * the Bizpay app directly with the order's Bizpay id. Cancel asks for version-3 store info,
     * and handleRequest continues the cancel with the VAN that was used for payment.
     */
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
        		mInstallMonth = (instIdx > 0 ? instIdx + 1 : 0);

        		if (price == null || price.trim().length() <= 0) {
            		Toast.makeText(OrdInfoActivity.this, "금액을 입력해야 결재를 진행 할 수 있습니다.", Toast.LENGTH_SHORT).show();
        		}
        		else {
        			// VAT is one eleventh of the typed amount, rounded down, and the remainder is
        			// supply. Typing 22,000 sends supply 20000 and VAT 2000.
        			int payPrice = (int)Global.util.fromMoneyFormat(price);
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
    				startActivityForResult(intent, ACTREQ_BIZPAY); // 호출지점
    				
    				dlg.dismiss();
    			}
    		}
        });
        
        bld.setNeutralButton("승인 취소", new DialogInterface.OnClickListener() {
        	@Override
        	public void onClick(DialogInterface dlg, int id) {
					// Marks the pending request as a cancel so the CDSTOREINFO3 reply takes the
					// cancel paths and uses the server's total.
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
        // Builds the insert with positional format arguments. Strings are quoted through qV, the
        // order sequence and total are written raw, and SENDED starts at 'N'. last_insert_rowid is
        // read before close because it belongs to that connection; without a database the id stays
        // 0.
        udDbAuth db = GlobalPay.Db.getDb(this);
        if (db != null) {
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
            localid = db.qryInt("select last_insert_rowid()");
            db.close();

            logUtil.w("auth save locally. ord:" + ci.mOrdSeq + ", authno:" + ci.mAuthNo + ", localid:" + localid);
        }
        return localid;
    }

    // SQL 문자열 값으로 만든다. 작은따옴표는 이스케이프한다.
    private String qV(String instr) {
        // Wraps a value in single quotes and doubles any quote inside, so a'b becomes 'a''b'. Null
        // becomes the bare NULL keyword.
        return instr != null ? "'" + instr.replace("'", "''") + "'" : "NULL";
    }

    private void checkCashProcButton() {
    	// Without GSREMAIN_TOT both cash buttons are hidden. Otherwise, and only for completed
    	// orders, a cash order later marked card offers cash from the store, and a card order no
    	// longer marked card offers cash to the store. When neither applies, the buttons keep
    	// their current visibility.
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
    	try {
        	// Uses the application's own icon and falls back to Global.AppIcon when the package
        	// info cannot be read.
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
    	// "TS" asks about sending the price to the store and "TG" about receiving it. Any other
    	// type leaves the dialog without a title or message. The result returns as CASHPROC in
    	// handleRequest.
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
    	// The row is hidden only when both cash values are zero. The shown amount is always
    	// mGsCash, labelled deposit when positive and withdrawal otherwise, even when only
    	// mStoreCash is non-zero.
    	if (mOrd.mGsCash == 0 && mOrd.mStoreCash == 0) {
    		mCashProcTitle.setVisibility(View.GONE);
    		mCashProcValue.setVisibility(View.GONE);
    	}
    	else {
    		mCashProcTitle.setVisibility(View.VISIBLE);
    		mCashProcValue.setVisibility(View.VISIBLE);
    		
    		String s = mOrd.mGsCash > 0 ? " (입금)" : " (출금)";
    		mCashProcValue.setText(Global.util.toMoney(mOrd.mGsCash) + s);
    	}
    }

    private void checkCallState() {
    	// On the confirm screen the order is marked as viewed on open. In SeeMode a toast then
    	// states the time limit: 90 seconds shows "1분30초", 120 shows "2분" and 45 shows "45초".
    	if (mHow == dlgType.order) {
    		nnSee seeReq = new nnSee(mOrd.nSEQ, true);
    		Global.Service.sendToService(seeReq);
    		
			if (Global.CrCfg.SeeMode && Global.CrCfg.SeeRelease > 0) {			// 보고 처리 관련
				String msg = "";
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
