/*
 * Holds one server-info reply and acts on it. getPort rotates among the listening ports and keeps
 * the last index in a small file. openDownMsg2 shows an update dialog whose install button calls
 * openDown. The six-argument constructor leaves mVerCode, mMarketUrl and mListenCount at 0 or
 * null, so getPort returns mPort until mListenCount is set above 1.
 */
package nn.cli;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import nn.util.logUtil;

/**
 * The dispatch server a rider connects to, with the app version the server asks for, as read
 * from the server-info page (GsCli2.getSrv, getSrvMs, getSrvMs2).
 */
public class GsSrvInfo {
	public String mAddr;
	public int mPort;
	public String mVer;
	public int mVerCode;
	public String mNewPkgUrl;
	public String mMarketUrl;
	public String mMsg;
	public boolean mSuc;
	/**
	 * The server listens on this many ports, from mPort on. 0 or 1 means mPort only.
	 */
	public int mListenCount;

	public GsSrvInfo() {
	}

	/**
	 * suc is the page's text: "suc" means the rider may connect.
	 */
	public GsSrvInfo(String addr, int port, String ver, String newPkg, String suc, String msg) {
		mAddr = addr;
		mPort = port;
		mVer = ver;
		mNewPkgUrl = newPkg;
		// Only the exact, case-sensitive text "suc" sets mSuc; null gives false.
		mSuc = "suc".equals(suc);
		mMsg = msg;
	}

	/**
	 * Port for the next connect. With several listening ports, each call takes the next one in
	 * turn; the last index used is kept in the file seqPath so the turn goes on across restarts.
	 */
	public int getPort(String seqPath) {
		// With 0 or 1 listening ports, or no path, the file is neither read nor written.
		if (mListenCount <= 1 || seqPath == null)
			return mPort;

		// The file holds the index used last, and the next index is that plus one, wrapping to 0.
		// With mListenCount 3, a file holding 2 gives 3, which wraps to 0, so mPort is returned
		// and 0 is written; a missing file also starts at 0.
		int seq = 0;
		File f = new File(seqPath);
		try {
			if (f.exists()) {
				BufferedReader rd = new BufferedReader(new FileReader(f));
				try {
					String l = rd.readLine();
					if (l != null)
						seq = Integer.parseInt(l.trim()) + 1;
				} finally {
					rd.close();
				}
			}
		} catch (Exception e) {
			// An unreadable file or a line that is not a number restarts the turn at 0.
			Log.e("GsSrvInfo.getPort", "", e);
			seq = 0;
		}
		if (seq < 0 || seq >= mListenCount)
			seq = 0;

		try {
			// The file is overwritten with the index now in use. If the write fails, the port is
			// still returned, but the next call starts again from the old content.
			FileWriter wr = new FileWriter(f, false);
			try {
				wr.write(String.valueOf(seq));
			} finally {
				wr.close();
			}
		} catch (Exception e) {
			Log.e("GsSrvInfo.getPort", "", e);
			logUtil.w(e);
		}
		return mPort + seq;
	}

	/**
	 * Asks the rider to install the new version, under the given title. Install opens the market page (mMarketUrl) or else the package address (mNewPkgUrl).
	 */
	public void openDownMsg2(final Activity act, String title, boolean cancelable) {
		// A non-empty mMsg wins. Otherwise a fixed Korean notice is used, with mVer inserted in
		// parentheses when known, so "2.1" adds "(2.1)".
		String msg = mMsg != null && mMsg.length() > 0 ? mMsg
				: "새 버전" + (mVer != null ? "(" + mVer + ")" : "") + "이 있습니다. 업데이트 후 사용해 주세요.";
		AlertDialog.Builder bld = new AlertDialog.Builder(act);
		bld.setTitle(title);
		bld.setMessage(msg);
		// Decides whether the back key can dismiss the dialog; either button always dismisses it.
		bld.setCancelable(cancelable);
		bld.setPositiveButton("설치", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int which) {
				openDown(act);
				dlg.dismiss();
			}
		});
		bld.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int which) {
				dlg.dismiss();
			}
		});
		// Shows on act, so this must run on act's UI thread while act is alive.
		bld.show();
	}

	private void openDown(Activity act) {
		try {
			Uri uri = null;
			// A market value containing "://" is used as a full URI. Otherwise it is taken as a
			// package id and appended to a market details prefix, so "a.b.c" ends in id=a.b.c.
			// mNewPkgUrl is used only when mMarketUrl is empty.
			if (mMarketUrl != null && mMarketUrl.length() > 0)
				uri = Uri.parse(mMarketUrl.contains("://") ? mMarketUrl : "market://details?id=" + mMarketUrl);
			else if (mNewPkgUrl != null && mNewPkgUrl.length() > 0)
				uri = Uri.parse(mNewPkgUrl);

			if (uri != null)
				act.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (Exception e) {
			// A failure to start a viewer, such as no app handling the URI, is only logged, so the
			// button then shows nothing.
			Log.e("GsSrvInfo.openDown", "", e);
			logUtil.w(e);
		}
	}
}
