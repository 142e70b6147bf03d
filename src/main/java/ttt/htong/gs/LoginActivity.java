/*
 * Runs the login screen: it themes and brands the view from preferences and a bundled config,
 * restores saved credentials, checks the input and sends a login message to the data service.
 * Results come back later through handleMsg, handleRequest and handleEvent. Those callbacks go
 * through the static INST handle and post UI work with runOnUiThread. The login button's enabled
 * state and the mWait spinner are shared by all these paths, and stopWait always puts them back. A
 * successful login hands off to Main and closes this screen. Back closes the whole process. The
 * class also offers store links for card-reader payment apps, uploads error logs and requests
 * runtime permissions.
 */
package ttt.htong.gs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nn.cli.GsSrvInfo;
import nn.cli.cliEvent;
import nn.ncallui.MessageBox;
import nn.srv.nnCon;
import nn.srv.nnLogin;
import nn.srv.nrCon;
import nn.srv.nrData;
import nn.srv.nrLogin;
import nn.util.encoder;
import nn.util.logUtil;
import nn.util.webClient;

import ttt.bestcall.gs.Main;
import ttt.bestcall.gs.R;
import ttt.htong.data.config;
import ttt.htong.service.GsDataService;
import ttt.htong.service.NotiManager;
import ttt.htong.service.dsLogin;
import ttt.htong.webactivity.UpdateViewActivity;

public class LoginActivity extends Activity {

	/**
	 * Static handle to the live login screen. It is set in onCreate and set to null once a login
	 * succeeds. Callbacks and message boxes reach the screen through it, not through this.
	 */
	public static LoginActivity INST = null;
	/**
	 * Dismissed by the result handlers when it is non-null. Nothing in this class assigns it.
	 */
	private ProgressDialog mPg = null;
	
	private config mGlobalConfig = null;

	private ImageView mLoginTitle = null;
	private TextView  mLoginDesc2 = null;
	
	private EditText  mEdtId = null;
	private Button  mBtnHpay = null;
	private Button mBtnUpdateView = null;
	
	private String mSavedId = null;
	private CheckBox mChkSave = null;
	/**
	 * Counts checkbox toggles and is never reset. The listener uses it to unlock test mode.
	 */
	private int mTestMode = 0;
	
	/**
	 * Reads "pf_theme", falling back to the current Global.pref.theme. Only the exact value
	 * "ThemeLight" picks the light theme; any other value gives the black theme. It must run
	 * before the content view is inflated so the theme applies to it.
	 */
	private void applyTheme() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		Global.pref.theme = pref.getString("pf_theme", Global.pref.theme);
		int theme = Global.pref.theme.equals("ThemeLight") ? android.R.style.Theme_Light : android.R.style.Theme_Black;
		setTheme(theme);
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		applyTheme();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		INST = this;
		// The config parsed from the config.xml asset supplies the window title and the HeaderType
		// that picks the logo below.
		mGlobalConfig = config.fromAsset(this, "config.xml");
		
		setTitle(mGlobalConfig.HeaderName);
		// The encoder is built only on the first start in the process, because Global.IsStart is
		// set to true further down. A second onCreate keeps the encoder that already exists, and
		// the connection check later decodes with it.
		if (!Global.IsStart) {
			Global.enc = new encoder(Global.encKey);
		}
		mEdtId = (EditText)this.findViewById(R.id.txtid);
		EditText txtPw = (EditText)this.findViewById(R.id.txtpw);

		mLoginTitle = (ImageView)findViewById(R.id.pcLoginTitle); 
		mChkSave = (CheckBox) findViewById(R.id.login_chk_save);
		
		// Each known HeaderType maps to its own title image. Any other value falls through to the
		// default logo.
		switch (mGlobalConfig.HeaderType) {
		case bedalo:
			mLoginTitle.setImageResource(R.drawable.logo_ncall_bedalo);	
			break;
		case wncall:
			mLoginTitle.setImageResource(R.drawable.logo_ncall_wncall);
			break;
		case rcab:
			mLoginTitle.setImageResource(R.drawable.logo_ncall_rc);
			break;
		case bab114:
			mLoginTitle.setImageResource(R.drawable.logo_ncall_bab114);
			break;
		case bestcall:
			mLoginTitle.setImageResource(R.drawable.bestcall_carrier_title);
			break;
		case baedalmon:
			mLoginTitle.setImageResource(R.drawable.baedalmon_carrier_title);
			break;
		case dalse:
			mLoginTitle.setImageResource(R.drawable.dalse_gs_title);
			break;
		case lemon:
			mLoginTitle.setImageResource(R.drawable.lemon_gs_title);
			break;
		case bsvc:
			mLoginTitle.setImageResource(R.drawable.bsvc_gs_title);
			break;	
			
		default:
			mLoginTitle.setImageResource(R.drawable.logo_ncall_kr_gr);
			break;
		}

		ViewGroup grp = (ViewGroup)findViewById(R.id.layerAppDesc);
		grp.setBackgroundColor(0xFF0000FF);
		
		
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Defaults to true when the preference has never been written. onDoLogin writes it from
		// the checkbox.
		Global.pref.saveLogin = pref.getBoolean("pf_loginsave", true);
		mChkSave.setChecked(Global.pref.saveLogin);
		// Credentials are prefilled only when saving is on. Each value is read from its own file
		// under the app's files directory, and tryLogin writes those files.
		if (Global.pref.saveLogin) {
			mSavedId = Global.util.readFileText(
					getApplicationContext().getFilesDir() + Global.pref.idfile, true);
			mEdtId.setText(mSavedId);
			txtPw.setText(Global.util.readFileText(
					getApplicationContext().getFilesDir() + Global.pref.pwfile, true));
		}
		
		mChkSave.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// toggling the checkbox repeatedly switches on test mode
				if (mTestMode++ > 5) {
					Global.TestMode = true;
					Toast.makeText(LoginActivity.this, "...", Toast.LENGTH_SHORT).show();
					Global.Gps.doTest();
				}

				
			}
		});
		
		// Focus moves from the id field to the password field and then to the login button. The
		// Done key on the password field starts tryLogin directly.
		mEdtId.requestFocus();
		mEdtId.setNextFocusDownId(R.id.txtpw);
		txtPw.setNextFocusDownId(R.id.btnLoginOk);
		txtPw.setImeOptions(EditorInfo.IME_ACTION_DONE);
		txtPw.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// login
				try {
					if (actionId == EditorInfo.IME_ACTION_DONE)
						tryLogin();
				} catch (Exception e) {
					Log.e("LoginActivity.onEditorAction","Fail to try login.", e);
				}
				// Returning false leaves the event unconsumed, so the keyboard still performs its
				// default Done handling after the login attempt.
				return false;
			}
		});
		Global.IsStart = true;
		
		mLoginDesc2 = (TextView)findViewById(R.id.txt_login_desc2);
		if (mLoginDesc2 != null) {
			String cmdr = getResources().getString(R.string.app_cmdr);
			if (cmdr != null) {
				String old = mLoginDesc2.getText().toString();
				if (old != null) {
					// Swaps the fixed placeholder word in the layout's description text for the
					// app_cmdr string resource.
					String dual = old.replace("예시콜", cmdr);
					mLoginDesc2.setText(dual);
				}
			}
		}
		
		mBtnHpay = (Button) findViewById(R.id.btnInstallHpay);
		mBtnHpay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openIspDialog();
			}
		});
		
		
		mBtnUpdateView = (Button) findViewById(R.id.btnUpdateView);
		mBtnUpdateView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				String id = mEdtId.getText().toString();
				if(id != null)
					id = id.trim();
				
				// Only a non-blank, trimmed id opens the update view, and that id is passed as the
				// "ID" extra. A blank id only shows a toast.
				if(id != null && id.length() > 0)
				{
					Intent i = new Intent(LoginActivity.this, UpdateViewActivity.class);
					i.putExtra("ID", id);
					LoginActivity.this.startActivity(i);
				}
				else
				{
					Toast.makeText(LoginActivity.this, "아이디를 입력한 후에 업데이트정보를 보실 수 있습니다.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		checkPermission();
	}

	/**
	 * Tries the store app's market scheme first. If no activity handles it, it falls back to the
	 * web store page and ignores any error from that second attempt.
	 */
	private void openAppStore(String url) {
		try {
			Intent it = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + url));
			startActivity(it);
		} catch (android.content.ActivityNotFoundException anfe) {
			try {
				Intent it = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id="
								+ url));
				startActivity(it);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Back is always handled here through onCancel, which ends the process. For that key, super
	 * never sees the event.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onCancel(null);
			res = true;
			break;
		}
		if (!res)
			res = super.onKeyDown(keyCode, event);
		return res;
	}

	/**
	 * Builds a message with what 200 whose object is a dsLogin carrying the user, password and
	 * device id. It sends the message to the service and returns at once. The answer arrives later
	 * through handleMsg, where stopWait enables the button again.
	 */
	private void initLogin() throws Exception {
		
		Button btn = (Button)this.findViewById(R.id.btnLoginOk);
		btn.setEnabled(false);

		// 200: login request to the data service
		Message msg = Message.obtain(null, 200, 0, 0,
				new dsLogin(Global.Login.User, Global.Login.Pw, Global.util
						.getDeviceId(this)));

		Global.Service.sendToService(msg);
	}
	
	/**
	 * Every incoming message first dismisses the dialogs and re-enables the login button, then
	 * acts on what. 200 means the server could not be reached, 302 offers an update, 303 shows the
	 * server's text and 304 is a plain connection failure. For 300, only dataType 1 is passed on
	 * to handleRequest. The value 200 is the outgoing request code in initLogin but means failure
	 * when it comes back here.
	 */
	public void handleMsg(Message msg) {
		
		logUtil.w("LoginAtivity.handleMsg, what: "+msg.what);
		if (mPg != null)
			mPg.dismiss();
		stopWait();
		switch(msg.what) {
		case 200: //서버접속실패
			MessageBox.show(this, Global.appName, "서버에 접속할 수 없습니다. 인터넷 접속 상태를 확인해 주세요.", "확인", null);
			break;
		case 302: // update available
			((GsSrvInfo)msg.obj).openDownMsg2(this, "업데이트 설치", true);
			break;
		case 303:
			GsSrvInfo gsSrv = (GsSrvInfo)msg.obj;
			MessageBox.show(this, Global.appName, gsSrv.mMsg, "확인", null);
			break;
			
		case 304:
			MessageBox.show(this, Global.appName, "서버에 접속할 수 없습니다.", "확인", null);
			break;
		case 300: // data received from the server
			nrData data = (nrData)msg.obj;
			switch(data.dataType) {				
			case 1:
				INST.handleRequest(data);
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Created on first use and reused for every later login attempt.
	 */
	ProgressDialog mWait = null;
	private void waitMsg(String msg) {
		if (mWait == null)
			mWait = new ProgressDialog(this);
		mWait.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mWait.setMessage(msg);
		mWait.show();
	}

	/**
	 * Always re-enables the login button, even when no spinner was ever shown. Both the message
	 * handler and the failure path of the login result depend on this.
	 */
	public void stopWait() {
		if (mWait != null)
			mWait.cancel();
		Button btn = (Button)this.findViewById(R.id.btnLoginOk);
		btn.setEnabled(true);
	}

	/**
	 * Trims both fields into Global.Login. It checks the id first and then the password, so only
	 * one error shows and focus moves to the field at fault. It saves the credentials to files
	 * only when the checkbox is ticked, then shows the spinner and hands off to initLogin. The
	 * button is disabled here and again inside initLogin.
	 */
	private void tryLogin() throws Exception {

		TextView txtId = (TextView)this.findViewById(R.id.txtid);
		TextView txtPw = (TextView)this.findViewById(R.id.txtpw);

		Global.Login.User = txtId.getText().toString().trim();
		Global.Login.Pw = txtPw.getText().toString().trim();

		if (Global.Login.User == null || Global.Login.User.length() <= 0) {
			MessageBox.show(LoginActivity.INST, "로그인 오류", "아이디를 입력하지 않았습니다.",
					"확인", null);
			txtId.requestFocus();
			return;
		} else if (Global.Login.Pw == null || Global.Login.Pw.length() <= 0) {
			MessageBox.show(LoginActivity.INST, "로그인 오류", "비밀번호를 입력하지 않았습니다.",
					"확인", null);
			txtPw.requestFocus();
			return;
		}
		Global.pref.saveLogin = mChkSave.isChecked();
		if (Global.pref.saveLogin) {
			Global.util.saveFileText(getApplicationContext().getFilesDir()
					+ Global.pref.idfile, Global.Login.User, true);
			Global.util.saveFileText(getApplicationContext().getFilesDir()
					+ Global.pref.pwfile, Global.Login.Pw, true);
		}
		
		waitMsg("로그인 처리중입니다.");
		
		Button btn = (Button)this.findViewById(R.id.btnLoginOk);
		btn.setEnabled(false);
		initLogin();
	}

	/**
	 * Stores the checkbox state as "pf_loginsave" so the next onCreate knows whether to prefill.
	 * It uses commit, which writes synchronously, before starting the login.
	 */
	public void onDoLogin(View v) throws Exception {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		if (pref != null) {
			Editor editor = pref.edit();
			if (editor != null) {
				editor.putBoolean("pf_loginsave", mChkSave.isChecked());
				editor.commit();
			}
		}
		tryLogin();
	}

	/**
	 * Shuts the app down in this order: stop the data service, finish this screen, close Main's
	 * notifications, cancel all notifications, finish Main, then end the process. System.exit must
	 * stay last, because nothing placed after it runs. Main.INST must be set before this is
	 * called.
	 */
	public void onCancel(View v) {
		stopService(new Intent(Main.INST, GsDataService.class));
		Log.i("LoginActivity.onCancel", "Stop service");
		
		finish();
		Main.INST.closeNM();
		
		NotiManager nm = new NotiManager(this, "");
		nm.cancelAll();
		Main.INST.finish();
		System.exit(0);
	}

	/**
	 * Moves server results onto the UI thread. dataType 1 is the login result and is cast to
	 * nrLogin. dataType 10 is the connection check and is cast to nrCon. Other types are ignored.
	 */
	public void handleRequest(nrData nd) {
		switch (nd.dataType) {
		case 1: { // login result
			runOnUiThread(new Runnable() {
				public synchronized void run() {

					nrLogin l = (nrLogin) nd;

					try {
						// On success, procInfo stores the server's login data, including TimeDiff,
						// which is logged. Main then asks for all lists and the spinner stops.
						// INST is set to null and this screen finishes. Any error log that exists
						// is uploaded in the background.
						if (l.RESULT) {
							Toast.makeText(LoginActivity.INST, "로그인 성공했습니다.", Toast.LENGTH_SHORT).show();
							
							Global.Login.procInfo(l);
							Log.d("LoginActiviy", "Srv time diff:"+Global.Login.TimeDiff+", srv time:"+l.Time);
							
							Main.INST.requestAllList();
							LoginActivity.INST.stopWait();
							LoginActivity.INST = null;
							finish();

							if (logUtil.errExists())
								sendErr2(logUtil.mPath);


						} else {
							// On failure, the spinner stops, IsLogin is set to false and the
							// server's own message l.Msg is shown. The button is enabled again so
							// the user can retry.
							LoginActivity.INST.stopWait();
							Global.Login.IsLogin = false;
							MessageBox.show(LoginActivity.INST, "로그인 실패", l.Msg,
									"확인", null);
							Button btn = (Button)findViewById(R.id.btnLoginOk);
							btn.setEnabled(true);
						}

					} catch (Exception e) {
						Log.e("LoginActivity", "", e);
					}

				}
			});

			break;
		}

		case 10: { // connection check
			runOnUiThread(new Runnable() {
				public synchronized void run() {
					Button btn = (Button)findViewById(R.id.btnLoginOk);
					nrCon c = (nrCon) nd;
					if (mPg != null)
						mPg.dismiss();

					// The server's encrypted value is decoded with Global.enc and compared with
					// the plain value sent alongside it. If they match, login is allowed. If they
					// differ, the button stays disabled and a connection failure message is shown.
					String p = Global.enc.de(c.mEncTry);
					if (!p.equals(c.mEncTryPlain)) {
						btn.setEnabled(false);
						MessageBox.show(LoginActivity.INST, Global.appName,
								"서버접속 실패했습니다.", "확인", null);
					} else {
						btn.setEnabled(true);
					}
				}
			});
			break;
		}
		}
	}

	/**
	 * CONNECTED builds an nnLogin from the current Global.Login credentials and device id, plus an
	 * nnCon, on the UI thread. Neither object is kept here. CONNFAILED disables login and reports
	 * the failure. Every other event is ignored.
	 */
	public void handleEvent(final cliEvent type) {
		
		switch (type) {
		case CONNECTED:

			runOnUiThread(new Runnable() {
				public synchronized void run() {
					new nnLogin(Global.Login.User, Global.Login.Pw,
							Global.util.getDeviceId(LoginActivity.INST));
					new nnCon();
				}
			});
			 
			break;
		case CONNFAILED:
			runOnUiThread(new Runnable() {
				public synchronized void run() {
					Button btn = (Button)findViewById(R.id.btnLoginOk);
					btn.setEnabled(false);
					MessageBox.show(LoginActivity.INST, Global.appName,
							"서버접속 실패했습니다.", "확인", null);
					if (mPg != null)
						mPg.dismiss();
				}
			});
			break;
		}
	}

	
	/**
	 * Offers three choices for the error file at path: send it by email, delete it, or dismiss the
	 * dialog. Deleting only happens when the file exists.
	 */
	private void askErrEmail(final String path) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage("오류정보가 있습니다. 개발사로 보내시겠습니까 ? 이 메시지를 다시 보지 않으려면 지우기를 터치하세요.");
		bld.setPositiveButton("보내기", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendEmail(LoginActivity.this, path);
				dialog.dismiss();
			}
		});
		bld.setNeutralButton("지우기", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				File f = new File(path);
				if (f.exists())
					f.delete();
			}
		});
		bld.setNegativeButton("취소", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		bld.show();
	}
	

	/**
	 * Uses ACTION_SENDTO with a mailto address and attaches the log as a file URI.
	 * FLAG_ACTIVITY_NEW_TASK lets a non-activity Context start it. Any failure, such as no mail
	 * app, is only logged.
	 */
	public static void sendEmail(Context ctx, String path) {
		try {
			Intent intent=new Intent(Intent.ACTION_SENDTO);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "hpay error log");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+path));
			intent.putExtra(Intent.EXTRA_TEXT, "Hpay error log");
			intent.setData(Uri.parse("mailto:help@support.example"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intent);
		} catch(Exception e) {
			Log.e("","",e);
		}
	}
	
	/**
	 * Uploads the file on a new background thread, and only when it exists and is not empty. The
	 * server response is only logged.
	 */
	public void sendErr(final String path) {
		try {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						File f = new File(path);
						if (f.exists() && f.length() > 0) {
							String url = "http://errors.example/err/do";
							String res = webClient.postFile(url, path, null);
							Log.d("sendErr", "Response: "+res);
						}
					} catch(Exception e) {
						Log.e("","",e);
					}
				}
			});
			t.start();
		} catch(Exception e) {
			Log.e("","",e);
		}
	}
	

	/**
	 * Builds a cancelable dialog with a scrolling column of buttons, each opening the store page
	 * of one card-reader payment app, followed by three usage notes in yellow. One button only
	 * shows a toast instead of opening a store page.
	 */
	public void openIspDialog() {
		final Dialog dlg;
		
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setCancelable(true);
		bld.setMessage("사용하시는 카드리더기 결제어플을 설치해 주십시요. 모두 설치하셔도 됩니다.");
		
		final Button btnKicc = new Button(this);
		final Button btnSmartroSalt = new Button(this);
		final Button btnSmartroFpay = new Button(this);
		final Button btnJtnet = new Button(this);
		final Button btnHpay = new Button(this);
		final Button btnBizpay = new Button(this);
		final Button btnKsnetIc = new Button(this);
		
		
		btnKicc.setText("EasyCheck (KICC)");
		btnSmartroSalt.setText("SWIPE CHIP (스마트로 솔트)");
		btnSmartroFpay.setText("SWIPE CHIP (스마트로 프리페이보안)");
		btnJtnet.setText("SWIPE CHIP (제이티넷)");
		btnHpay.setText("마그네틱리더기 (핸드페이)");
		btnBizpay.setText("비즈페이");
		btnKsnetIc.setText("SWIPE CHIP (KSNET)");

		
		ScrollView sv = new ScrollView(this); 
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(btnKicc);
		ll.addView(btnSmartroSalt);
		ll.addView(btnSmartroFpay);
		ll.addView(btnJtnet);
		ll.addView(btnHpay);
		ll.addView(btnBizpay);
		ll.addView(btnKsnetIc);
		
		

		TextView txtDesc = new TextView(this);
		txtDesc.setText("- 결제어플이 실행되기전에 리더기를 꼽고 전원을 켜주세요.");
		txtDesc.setTextColor(Color.YELLOW);
		ll.addView(txtDesc); 
		
		TextView txtDesc1 = new TextView(this);
		txtDesc1.setText("- 영수증화면에서 완료(확인)버튼을 터치해야 상점으로 알림이 전송됩니다.");
		txtDesc1.setTextColor(Color.YELLOW);
		ll.addView(txtDesc1);
		
		TextView txtDesc2 = new TextView(this);
		txtDesc2.setText("- 결제어플이 오류가 반복되면 결제어플을 강제종료하거나 휴대폰을 껐다 켜주세요.");
		txtDesc2.setTextColor(Color.YELLOW);
		ll.addView(txtDesc2);
		
		sv.addView(ll);
		bld.setView(sv);
		
		btnKicc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent it = new Intent(Intent.ACTION_VIEW);
					it.setData(Uri.parse("market://details?id=kr.co.kicc.ecm"));
					startActivity(it);
				} catch(Exception e) {
					Log.e("","",e);
				}
			}
		});
		
		btnSmartroSalt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(
							Intent.ACTION_VIEW, Uri.parse("market://details?id=com.smartro.saltmobile"));
					startActivity(intent);
				} catch (Exception e) {
					Log.e("GsSRvInfo","",e);
				}
			}
		});
		
		btnSmartroFpay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(
							Intent.ACTION_VIEW, Uri.parse("market://details?id=com.smartro.secapps.freepay"));
					startActivity(intent);
				} catch (Exception e) {
					Log.e("GsSRvInfo","",e);
				}
			}
		});
		
		btnSmartroFpay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(
							Intent.ACTION_VIEW, Uri.parse("market://details?id=com.smartro.secapps.freepay"));
					startActivity(intent);
				} catch (Exception e) {
					Log.e("GsSRvInfo","",e);
				}
			}
		});
		
		btnJtnet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Toast.makeText(LoginActivity.this, "아직 JTNET결제어플이 출시되지 않았습니다", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Log.e("GsSRvInfo","",e);
				}
			}
		});
		
		btnHpay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(
							Intent.ACTION_VIEW, Uri.parse("market://details?id=ttt.pay.isp1"));
					startActivity(intent);
				} catch (Exception e) {
					Log.e("GsSRvInfo","",e);
				}
			}
		});
		
		btnBizpay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(
							Intent.ACTION_VIEW, Uri.parse("market://details?id=kr.co.linkapp.swipe.bizpay"));
					startActivity(intent);
				} catch (Exception e) {
					Log.e("GsSRvInfo","",e);
				}
			}
		});
		
		btnKsnetIc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(
							Intent.ACTION_VIEW, Uri.parse("market://details?id=kr.co.firstpayment.app.ksnet"));
					startActivity(intent);
				} catch (Exception e) {
					Log.e("GsSRvInfo","",e);
				}
			}
		});
		
		bld.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int id) {
				dlg.cancel();
			}
		});
		dlg = bld.create();
		dlg.show();
	}
	
	/**
	 * Uploads the error log on a background thread under a name made from the office sequence and
	 * the user. For example, OfcSeq "12" and user "abc" give "12_abc". An empty or null OfcSeq
	 * gives just "abc". The local log is cleared once postFile returns, whatever the response is.
	 */
	public void sendErr2(final String path) {
		try {
			Thread pt = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String upName = (Global.Login.OfcSeq!=null&&Global.Login.OfcSeq.length()>0?Global.Login.OfcSeq+"_":"")+
							Global.Login.User;
						String url = "http://errors.example/err/upload";
						String res = webClient.postFile(url, path, upName);
						logUtil.clear();
						Log.d("sendErr2", res);
					} catch(Exception e) {
						Log.e("sendErr2", "", e);
						logUtil.w(e); 
					}
				}				
			});
			pt.start();
		} catch (Exception e) {
			Log.e("sendErr2","", e);
			logUtil.w(e);
		}
	}


	/**
	 * Request code that links the permission request below to its result callback.
	 */
	public final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 100;

	/**
	 * Runs only on API 23 and later. It collects every listed permission not yet granted and asks
	 * for all of them in one request. READ_PHONE_STATE is added only when both it and READ_SMS are
	 * ungranted, and READ_SMS itself is never asked for. Nothing is requested when every
	 * permission is already granted.
	 */
	public void checkPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			try {
				String[] permission = {
						Manifest.permission.INTERNET,
						Manifest.permission.CALL_PHONE,
						Manifest.permission.KILL_BACKGROUND_PROCESSES,
						Manifest.permission.ACCESS_NETWORK_STATE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.WAKE_LOCK,
						Manifest.permission.RECORD_AUDIO,
						Manifest.permission.VIBRATE,
						Manifest.permission.WRITE_SETTINGS,
						Manifest.permission.ACCESS_WIFI_STATE,
						Manifest.permission.BLUETOOTH,
						Manifest.permission.BLUETOOTH_ADMIN,
				};

				List<String> arrPer = new ArrayList<String>();
				for (String p : permission) {
					if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
						arrPer.add(p);
					}
				}

				if (ContextCompat.checkSelfPermission(this,
						Manifest.permission.READ_PHONE_STATE)
						!= PackageManager.PERMISSION_GRANTED &&
						ContextCompat.checkSelfPermission(this,
								Manifest.permission.READ_SMS)
								!= PackageManager.PERMISSION_GRANTED
						) {
					arrPer.add(Manifest.permission.READ_PHONE_STATE);
				}

				if (arrPer.size() > 0)
					ActivityCompat.requestPermissions(this,
							arrPer.toArray(new String[arrPer.size()]),
							MY_PERMISSIONS_REQUEST_READ_CONTACTS);
			} catch (Exception e) {
				logUtil.w("", e);
				Log.e("", "", e);
			}
		}
	}

	/**
	 * Only the first entry of grantResults is checked. A cancelled request gives an empty array,
	 * and that case or a first-entry denial shows the warning toast. Denials of the other
	 * permissions do not trigger the toast.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_READ_CONTACTS: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				} else {
					Toast.makeText(this, "권한을 허용하지 않으면 오작동할 수 있습니다.", Toast.LENGTH_SHORT).show();
				}
				return;
			}
		}
	}
}
