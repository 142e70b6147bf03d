/*
 * A full-screen dialog listing edited calls. From Global.Data.mEditHistory it copies each pair
 * whose order Global.Data.getOrd still finds, then shows the copies through callEditAdaptor.
 * Tapping an item opens callEditDetail for that pair's sequence with the alarm turned off. With no
 * pairs left it shows a toast and closes itself.
 */
package ttt.htong.gs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import nn.util.logUtil;

import ttt.bestcall.gs.R;

public class callEditList extends Dialog {
	private ListView mList = null;
	private callEditAdaptor mAdpt = null;
	/**
	 * Kept for the toast, the adapter and the detail dialogs opened from item taps.
	 */
	private Context mCtx = null;
	private Button mBtnOk = null;
	
	/**
	 * Built once in getView and never refreshed, so edits added while the dialog is open do not
	 * appear; list positions index straight into it.
	 */
	private ArrayList<EditPair> mData = new ArrayList<EditPair>(); 
	public callEditList(Context context) {
		super(context);
		mCtx = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calledit);
		getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT,
				android.view.WindowManager.LayoutParams.MATCH_PARENT);
		setTitle("콜수정 리스트");
		
		try {
			getView();
		} catch (Exception e) {
			logUtil.w(e);
			Log.e("callEditList", "", e);
		}
	}

	private void getView() throws Exception {
		// keep only edits whose order still exists
		if (Global.Data.mEditHistory != null) {
			if (Global.Data.mEditHistory.size() > 0) {
				for(EditPair pair : Global.Data.mEditHistory) {
					if (Global.Data.getOrd(pair.mLast.nSEQ) != null)
						mData.add(pair);
				}
			}
		} 
		
		mBtnOk = (Button) findViewById(R.id.calledit_ok);
		mBtnOk.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		
		// With nothing to show, a toast appears and the dialog dismisses itself once shown (a
		// dismiss during onCreate, before show() ends, does nothing). The list has no adapter.
		if (mData.size() < 1) {
			Toast.makeText(mCtx, "수정된 콜이 없습니다.", Toast.LENGTH_SHORT).show();
			mBtnOk.post(new Runnable() {
				public void run() {
					dismiss();
				}
			});
		}
		
		mList = (ListView) findViewById(R.id.calledit_list);
		if (mData.size() > 0) {
			mAdpt = new callEditAdaptor(mCtx, R.layout.calledititem, mData);
			mList.setAdapter(mAdpt);
			mList.setOnItemClickListener(new ListView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Positions at or beyond the size of mData are ignored.
					if (position < mData.size()) {
						EditPair pair = mData.get(position);
						// Passing true makes the detail use the short arrow header and play no
						// sound, since this opens an edit that was already seen.
						callEditDetail edDlg = new callEditDetail(mCtx, pair.mLast.nSEQ, true);
						edDlg.show();
					}
				}
			});
		}
	}
}
