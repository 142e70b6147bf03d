/*
 * Binds a list of Ord records to rows of a given layout, one row per record. Each row gets eight
 * text fields: origin, destination, three formatted times, price, payment and count. Rows are
 * reused through a holder kept in the view tag, and their backgrounds are striped by position.
 */
package nn.util.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import nn.srv.Ord;

import ttt.bestcall.gs.R;
import ttt.htong.gs.Global;

public class LookupListAdaptor extends ArrayAdapter<Ord> {
	int layoutResourceId;
	/**
	 * Must be an Activity, since bindRow casts it to get a layout inflater.
	 */
	Context context;
	ArrayList<Ord> data = null;

	public LookupListAdaptor(Context context, int layoutResourceId, ArrayList<Ord> ordData){
		super(context, layoutResourceId, ordData);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = ordData;
	}
	public int getResourceId(){

		return this.layoutResourceId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		View row = convertView;

		row = bindRow(row, position, parent);
		return row;
	}

	private View bindRow(View row, int position, ViewGroup parent){

		lookupHolder holder = null;
		// A new row looks up its eight text views once and stores them in its tag; a reused row
		// gets them back from the tag without searching again.
		if (row == null){
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new lookupHolder();
			holder.txtStore = (TextView)row.findViewById(R.id.lookup_txt_store);
			holder.txtTo = (TextView)row.findViewById(R.id.lookup_txt_to);
			holder.txtReg = (TextView)row.findViewById(R.id.lookup_txt_reg);
			holder.txtAssign = (TextView)row.findViewById(R.id.lookup_txt_assign);
			holder.txtDone = (TextView)row.findViewById(R.id.lookup_txt_done);
			holder.txtPrice = (TextView)row.findViewById(R.id.lookup_txt_price);
			holder.txtCnt = (TextView)row.findViewById(R.id.lookup_txt_cnt);
			holder.txtPay = (TextView) row.findViewById(R.id.lookup_txt_pay);
			row.setTag(holder);	
		} else {
			holder = (lookupHolder)row.getTag();
		}

		// A position past the end of the list returns the row without binding any data to it.
		if(data.size() > position){

			// When HideSharePx is set the suffix is empty, so no row is marked. With no logged-in
			// office seq, no row gets the suffix either.
			String gong = Global.CrCfg.HideSharePx ? "" : "(타)";
			
			Ord ord = data.get(position);

			// The suffix marks an order of another office than the logged-in one.
			String str_from = ord.FROM + (Global.Login.OfcSeq != null && !Global.Login.OfcSeq.equals(ord.mOfcSeq) ? gong : "");
			
			holder.txtStore.setText(str_from);
			holder.txtTo.setText(ord.TO);
			holder.txtReg.setText(Global.util.listDate(ord.REG));
			holder.txtAssign.setText(Global.util.listDate(ord.ASTIME));
			holder.txtDone.setText(Global.util.listDate(ord.DONETIME));
			holder.txtPrice.setText(Global.util.toMoney(ord.PRICE));
			holder.txtPay.setText(Global.util.toMoney(ord.PAY));
			holder.txtCnt.setText(ord.CNT);

			// Both branches set a color because a reused row keeps its last one: even positions
			// get dark gray (57,57,57) and odd positions transparent.
			if(position%2 == 0)
				row.setBackgroundColor(Color.rgb(57, 57, 57));
			else
				row.setBackgroundColor(Color.TRANSPARENT);
		}

		return row;
	}
	static class lookupHolder{
		TextView txtStore;
		TextView txtTo;
		TextView txtReg;
		TextView txtAssign;
		TextView txtDone;
		TextView txtPrice;
		TextView txtCnt;
		TextView txtPay;
	}
}
