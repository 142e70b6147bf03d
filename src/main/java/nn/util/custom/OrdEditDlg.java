/*
 * Dialog over one Ord. It shows the order's TO as the current address, and OK always closes the
 * dialog, sending an nnAddrReq with the order's ADDRSEQ and the trimmed text first when both
 * exist.
 */
package nn.util.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import nn.srv.Ord;
import nn.srv.nnAddrReq;
import ttt.bestcall.gs.R;
import ttt.htong.gs.Global;

/**
 * Address correction of an order: shows the current destination and sends the typed address to
 * the office keyed by the order's ADDRSEQ, as the main screen's own address edit does. Empty
 * input sends nothing.
 */
public class OrdEditDlg extends Dialog {
	private Ord mOrd;

	public OrdEditDlg(Context context, Ord ord) {
		super(context);
		mOrd = ord;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which fixes the window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ordeditdlg);

		final EditText addr = (EditText) findViewById(R.id.oed_addr);
		((TextView) findViewById(R.id.oed_msg)).setText(mOrd != null ? mOrd.TO : "");
		((Button) findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String s = addr.getText().toString().trim();
				// A null order or blank text skips the request, but the dialog still closes.
				if (mOrd != null && s.length() > 0)
					Global.Service.sendToService(new nnAddrReq(mOrd.ADDRSEQ, s, null));
				dismiss();
			}
		});
	}
}
