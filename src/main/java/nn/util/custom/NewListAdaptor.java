/*
 * Turns a list of Ord entries into list rows, picking one of two row layouts from the global
 * configuration version. getView sends the gps version to gps_view and every other version to
 * v1_view; if building a row throws, it logs the error and returns null. Both builders ask
 * Global.Data whether the position is showable, force rows with negative nSEQ to show, and write
 * the outcome back into the Ord's mHide flag. A showable row reuses the holder kept in its view
 * tag, or inflates the adapter layout and caches a new holder there; a hidden row becomes the
 * untagged litem_null placeholder. Orders with positive nSEQ get their full details, while other
 * entries get a reduced form whose background colour is taken from ADDRSEQ.
 */
package nn.util.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import nn.com.changeState;
import nn.com.payState;
import nn.srv.Ord;
import nn.util.logUtil;
import nn.util.timeUtil;

import ttt.bestcall.gs.R;
import ttt.htong.gs.Global;

public class NewListAdaptor extends ArrayAdapter<Ord> {

	private Context context;
	private int layoutResourceId;
	/**
	 * The same list handed to the superclass; both builders read entries from it by position.
	 */
	private ArrayList<Ord> data = null;

	public NewListAdaptor(Context context, int layoutResourceId, ArrayList<Ord> ordData) {
		super(context, layoutResourceId, ordData);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = ordData;
	}

	/**
	 * Returns the layout id given at construction, which both builders inflate for visible rows.
	 */
	public int getResourceId() {
		return layoutResourceId;
	}

	/**
	 * Any exception from either builder is logged through logUtil and Log.e, and null is then
	 * returned in place of a row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		// stays null when building the row fails
		View result = null;

		try {
			switch (Global.CrCfg.Version) {
			case gps:
				result = gps_view(row, position, parent);
				break;
			default:
				result = v1_view(row, position, parent);
				break;
			}
		} catch (Exception e) {
			logUtil.w(e);
			Log.e("NewListAdapter", "", e);
		}
		return result;
	}

	/**
	 * Maps storeDelay1 to "5분" and storeDelay2 to "10분"; every other state gives an empty string,
	 * which leaves the memo column blank.
	 */
	private String fromState(changeState state) {
		String ret = "";
		switch (state) {
		case storeDelay1:
			ret = "5분";
			break;
		case storeDelay2:
			ret = "10분";
			break;
		}
		return ret;
	}

	/**
	 * Builds a row in the v1 layout: one line of weighted columns for wait time, origin,
	 * destination, count and memo, with separators between them.
	 */
	private View v1_view(View row, int position, ViewGroup parent) {
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		OrdHolder holder = null;
		Ord ord = data.get(position);

		boolean isShow = Global.Data.isNewOrdShowable(position);

		if (ord != null) {
			if (ord.nSEQ < 0) {
				isShow = true;
			}
			ord.mHide = !isShow;
		}

		// A recycled row with a null tag is the placeholder, so a showable position needs a
		// freshly inflated row. A hidden position keeps a recycled placeholder but swaps out a
		// recycled real row. When a real row is hidden, holder stays null.
		if (row == null
				|| (row.getTag() == null && isShow)) {
			// create a new row
			if (isShow) {
				row = inflater.inflate(layoutResourceId, parent, false);
				holder = new OrdHolder();

				holder.layer = (LinearLayout) row.findViewById(R.id.v1_root);
				holder.txtTime = (TextView) row.findViewById(R.id.txtTime1);
				holder.txtFrom = (TextView) row.findViewById(R.id.txtFrom1);
				holder.txtTo = (TextView) row.findViewById(R.id.txtTo1);
				holder.txtCnt = (TextView) row.findViewById(R.id.txtCnt1);
				holder.txtMemo = (TextView) row.findViewById(R.id.txtMemo1);
				holder.txtSep1 = (TextView) row.findViewById(R.id.txtSep1);
				holder.txtSep2 = (TextView) row.findViewById(R.id.txtSep2);
				holder.txtSep3 = (TextView) row.findViewById(R.id.txtSep3);
				holder.txtPay = (TextView) row.findViewById(R.id.txtPay1);
				holder.txtTimeNull = (TextView) row
						.findViewById(R.id.txtTimeNull);

				holder.txtTime.setTextSize(Global.pref.listTextSize);
				holder.txtTime.setTextColor(Global.pref.timeTextColor);
				// Width 0 plus a weight gives each column its share of the row from OrdWidth, and
				// every column gets half of lineHeight as top and bottom margin.
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
						Global.pref.OrdWidth.Wait);
				p.setMargins(0, Global.pref.lineHeight / 2, 0,
						Global.pref.lineHeight / 2);
				holder.txtTime.setLayoutParams(p);
				holder.txtTimeNull.setTextSize(Global.pref.listTextSize);

				holder.txtFrom.setTextSize(Global.pref.listTextSize);
				holder.txtFrom.setTextColor(Global.pref.listTextColor);
				p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
						Global.pref.OrdWidth.From);
				p.setMargins(0, Global.pref.lineHeight / 2, 0,
						Global.pref.lineHeight / 2);
				holder.txtFrom.setLayoutParams(p);
				holder.txtPay.setTextSize(Global.pref.listTextSize);

				holder.txtTo.setTextSize(Global.pref.listTextSize);
				holder.txtTo.setTextColor(Global.pref.listTextColor);
				p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
						Global.pref.OrdWidth.To);
				p.setMargins(0, Global.pref.lineHeight / 2, 0,
						Global.pref.lineHeight / 2);
				holder.txtTo.setLayoutParams(p);

				holder.txtCnt.setTextSize(Global.pref.listTextSize);
				holder.txtCnt.setTextColor(Global.pref.listTextColor);
				p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
						Global.pref.OrdWidth.Cnt);
				p.setMargins(0, Global.pref.lineHeight / 2, 0,
						Global.pref.lineHeight / 2);
				holder.txtCnt.setLayoutParams(p);

				holder.txtMemo.setTextSize(Global.pref.listTextSize);
				holder.txtMemo.setTextColor(Color.RED);

				holder.txtSep1.setTextSize(Global.pref.listTextSize + 0);
				holder.txtSep1.setTextColor(Global.pref.listTextColor);
				holder.txtSep2.setTextSize(Global.pref.listTextSize + 0);
				holder.txtSep2.setTextColor(Global.pref.listTextColor);
				holder.txtSep3.setTextSize(Global.pref.listTextSize + 0);
				holder.txtSep3.setTextColor(Global.pref.listTextColor);

				// Separator columns take weight only when a separator text is configured;
				// otherwise they get weight 0 and take up no share of the row.
				int width = Global.pref.OrdWidth.SepTxt != null ? Global.pref.OrdWidth.Sep
						: 0;
				p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, width);
				p.setMargins(0, Global.pref.lineHeight / 2, 0,
						Global.pref.lineHeight / 2);
				// One LayoutParams object is shared by all three separators, so a change to p here
				// changes all three.
				holder.txtSep1.setLayoutParams(p);
				holder.txtSep2.setLayoutParams(p);
				holder.txtSep3.setLayoutParams(p);

				row.setTag(holder);
			} else {
				Log.d("NewListAdapter.getView", "Hide row 1");
				row = inflater.inflate(R.layout.litem_null, parent, false);
			}
		} else {
			if (isShow) {
				holder = (OrdHolder)row.getTag();
			} else {
				if(row.getTag() != null ) {
					row = inflater.inflate(R.layout.litem_null, parent, false);
					Log.d("NewListAdapter.getView", "Hide row 2");
				}
			}
		}

		String width_sep = "";

		if (Global.pref.OrdWidth.SepTxt != null) {
			width_sep = "" + Global.pref.OrdWidth.SepTxt;
		}
		// Hidden positions and positions past the end of the list return the row as it is, with no
		// text set.
		if (data.size() <= position || !isShow) {

		} else {
			if (ord.nSEQ > 0) {
				// Orders whose mOfcSeq differs from the logged-in office get the "(타)" prefix on
				// their origin, unless HideSharePx blanks the prefix.
				String tag = (Global.CrCfg.HideSharePx) ? "" : "(타)";
				// A charge state of req or reqFail adds "(M)" after the destination.
				boolean bDynamic = ord.CHARGE == payState.req
						|| ord.CHARGE == payState.reqFail;

				String FROM;
				if (Global.Login.OfcSeq != null
						&& !Global.Login.OfcSeq.equals(ord.mOfcSeq)) {
					FROM = tag + ord.FROM;
				} else {
					FROM = ord.FROM;
				}
				holder.txtFrom.setText(FROM);
				holder.txtSep1.setText((width_sep != null) ? width_sep : "");
				holder.txtTo.setText(ord.TO + (bDynamic ? "(M)" : ""));

				String strCNT = "";

				if (ord.CNT != null) {
					strCNT = ord.CNT;
				}

				// For example, CNT "2" on a prepaid order gives "2 (선결제)". With no CNT and no
				// prepay the text stays empty and separator 2 is cleared.
				strCNT += (strCNT.length() > 0) ? " " : "";
				strCNT += ord.mOnPay ? "(선결제)" : "";

				if (strCNT.length() > 0) {
					holder.txtSep2.setText((width_sep != null) ? width_sep : "");
				} else {
					holder.txtSep2.setText("");
				}

				holder.txtCnt.setText(strCNT);

				// The memo column and its separator show only when READY is set and is not none;
				// otherwise both are cleared so a recycled row loses its old memo.
				if (ord.READY != null && ord.READY != changeState.none) {
					holder.txtSep3
							.setText((width_sep != null) ? width_sep : "");
					holder.txtMemo.setText(fromState(ord.READY));
				} else {
					holder.txtSep3.setText("");
					holder.txtMemo.setText("");
				}

				holder.txtFrom.setBackgroundColor(Global.List
						.storeBack(ord));

				// WAIT is recomputed from the server time on every bind and stored back into the
				// Ord. Zero or a negative value leaves the time column empty.
				ord.WAIT = Global.util.srvTimeDiff(ord);

				String time = "";

				if (ord.WAIT > 0) {
					time = "" + timeUtil.toMin(ord.WAIT);
				}

				holder.txtTime.setText(time);
				holder.txtTimeNull.setText(" ");
				// Before the row has been laid out, getWidth returns 0, so the spacer falls back
				// to 60 pixels. After layout it matches the time column, which keeps the pay line
				// under the following columns.
				int width = (holder.txtTime.getWidth() > 0) ? holder.txtTime
						.getWidth() : 60;
				holder.txtTimeNull.setWidth(width);

				// The pay line and its spacer appear only when ShowPay is on and PAY is positive.
				// Otherwise both are GONE, which also hides values left on a recycled row.
				if (Global.pref.ShowPay && ord.PAY > 0) {
					holder.txtPay.setText(Global.util.toMoney(ord.PAY));
					holder.txtPay.setVisibility(View.VISIBLE);
					holder.txtTimeNull.setVisibility(View.VISIBLE);
				} else {
					holder.txtPay.setText("");
					holder.txtPay.setVisibility(View.GONE);
					holder.txtTimeNull.setVisibility(View.GONE);
				}
				holder.txtTo.setBackgroundColor(Global.List.packBack(ord));

				row.setBackgroundColor(Color.TRANSPARENT);

			} else {
				// Entries whose nSEQ is not positive show only FROM in the origin column and CNT
				// in the destination column. ADDRSEQ is used directly as the row's background
				// colour.
				holder.txtSep1.setText("");
				holder.txtSep2.setText("");
				holder.txtSep3.setText("");
				holder.txtMemo.setText("");

				holder.txtTime.setText("");
				holder.txtCnt.setText("");
				holder.txtFrom.setText(ord.FROM);
				holder.txtTo.setText(ord.CNT);

				holder.txtTimeNull.setVisibility(View.GONE);
				holder.txtPay.setVisibility(View.GONE);

				row.setBackgroundColor(ord.ADDRSEQ);
			}
		}
		return row;
	}

	/**
	 * Builds a row in the gps layout: two sub-layers with store, times, address, payment type and
	 * amounts. A position outside the list returns null, and getView passes that null on.
	 */
	private View gps_view(View row, int position, ViewGroup parent) {
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		OrdHolderV2 holder = null;

		if (position < 0 || position >= data.size()) {
			return null;
		}

		Ord ord = data.get(position);

		boolean isShow = Global.Data.isNewOrdShowable(position);

		if (ord != null) {
			if (ord.nSEQ < 0) {
				isShow = true;
			}
			ord.mHide = !isShow;
		}

		if (row == null
				|| ((row.getTag() == null) && isShow)) {

			// create a new row
			if (isShow) {
				row = inflater.inflate(layoutResourceId, parent, false);
				holder = new OrdHolderV2();

				holder.layer = (LinearLayout) row.findViewById(R.id.v2_root);
				holder.txtStore = (TextView) row.findViewById(R.id.v2_store);
				holder.txtStore.setTextColor(Global.pref.listTextColor);
				// The store text size is applied only when storeTextSize is positive; otherwise
				// the size from the layout stays.
				if (holder.txtStore != null && Global.pref.storeTextSize > 0) {
					holder.txtStore.setTextSize(Global.pref.storeTextSize);
				}
				holder.txtReg = (TextView) row.findViewById(R.id.v2_reg);
				holder.txtReg.setTextColor(Global.pref.listTextColor);
				holder.txtAddr = (TextView) row.findViewById(R.id.v2_addr);
				holder.txtAddr.setTextColor(Global.pref.listTextColor);
				holder.txtNewAddr = (TextView) row.findViewById(R.id.v2_newaddr);
				holder.txtNewAddr.setTextColor(Global.pref.listTextColor);
				holder.txtPayType = (TextView) row.findViewById(R.id.v2_paytype);
				holder.txtPayType.setTextColor(Global.pref.listTextColor);
				holder.txtWait = (TextView) row.findViewById(R.id.v2_wait);
				holder.txtWait.setTextColor(Global.pref.cardColor);
				holder.txtWill = (TextView) row.findViewById(R.id.v2_will);
				holder.txtWill.setTextColor(Global.pref.listTextColor);
				holder.txtWant = (TextView) row.findViewById(R.id.v2_want);
				holder.txtWant.setTextColor(Global.pref.listTextColor);
				holder.txtPrice = (TextView) row.findViewById(R.id.v2_price);
				holder.txtPrice.setTextColor(Global.pref.listTextColor);
				holder.txtPay = (TextView) row.findViewById(R.id.v2_pay);
				holder.txtPay.setTextColor(Global.pref.listTextColor);

				holder.layer1 = (ViewGroup) row.findViewById(R.id.v2_layer1);
				holder.layer2 = (ViewGroup) row.findViewById(R.id.v2_layer2);

				row.setTag(holder);
			} else {
				row = inflater.inflate(R.layout.litem_null, parent, false);
			}

		} else {
			if (isShow) {
				holder = (OrdHolderV2)row.getTag();
			} else if (row.getTag() != null) {
				row = inflater.inflate(R.layout.litem_null, parent, false);
			}
		}

		// holder is null for hidden positions and for the placeholder row, so those rows return
		// without any text set.
		if (data.size() <= position || holder == null) {

		} else {
			if (ord.nSEQ > 0) {
				String tag = (Global.CrCfg.HideSharePx) ? "" : "(타)";
				boolean bDynamic = ord.CHARGE == payState.req
						|| ord.CHARGE == payState.reqFail;

				// The layers and the new-address line are made visible again because a recycled
				// row may have had them hidden by the reduced branch below.
				holder.layer1.setVisibility(View.VISIBLE);
				holder.layer2.setVisibility(View.VISIBLE);
				holder.txtNewAddr.setVisibility(View.VISIBLE);
				String STORE;
				if (Global.Login.OfcSeq != null
						&& !Global.Login.OfcSeq.equals(ord.mOfcSeq)) {
					STORE = tag + ord.FROM;
				} else {
					STORE = ord.FROM;
				}
				holder.txtStore.setText(STORE);
				holder.txtReg.setText(Global.util.listDate(ord.REG));
				String addr = ord.TO;
				holder.txtAddr.setText(addr + (ord.PACK ? "(묶음)" : ""));
				holder.txtNewAddr.setText("신주소:");
				String payType = "";
				// Prepaid takes priority over card, and card takes priority over cash.
				if (ord.mOnPay) {
					payType = "선결제";
				} else if (ord.CARD) {
					payType = "카드";
				} else {
					payType = "현금";
				}
				holder.txtPayType.setText(payType);
				ord.WAIT = Global.util.srvTimeDiff(ord);
				String wait = "";
				if (ord.WAIT > 0) {
					wait = "" + timeUtil.toMin(ord.WAIT);
				}
				holder.txtWait.setText(wait);
				holder.txtWill.setText(Global.util.listDate(Global.OfcCfg
						.calcWillTime(ord.REG)));
				// The wanted time is REG shifted by the value wantTime returns for CNT, followed
				// by the wantTimeString text in parentheses.
				int cookTime = Global.Data.wantTime(ord.CNT);
				String time = Global.util.listDate(Global.util.timeAdd(
						ord.REG, cookTime));
				String want = time + "(" + Global.Data.wantTimeString(ord.CNT)
						+ ")";
				holder.txtWant.setText(want);
				holder.txtPrice.setText(Global.util.toMoney(ord.PRICE));
				holder.txtPay.setText(Global.util.toMoney(ord.PAY));

				holder.txtNewAddr.setText((ord.mNewAddr != null) ? ord.mNewAddr
						: "");

				// Rows at even positions get a dark grey background and rows at odd positions a
				// transparent one, giving alternating stripes.
				if (position % 2 == 0) {
					row.setBackgroundColor(Color.rgb(57, 57, 57));
				} else {
					row.setBackgroundColor(Color.TRANSPARENT);
				}
				// The store text colour was set to listTextColor when the holder was created.
				// Reading it back lets non-packed addresses drop the blue left by an earlier
				// packed order on a recycled row.
				int default_Color = holder.txtStore.getTextColors()
						.getDefaultColor();
				holder.txtAddr.setTextColor(ord.PACK ? Color.BLUE
						: default_Color);
				holder.txtNewAddr.setTextColor(ord.PACK ? Color.BLUE
						: default_Color);
				holder.txtStore.setBackgroundColor(Global.List
						.storeBack(ord));
			} else {
				// The reduced form hides both layers and the new-address line, clears the detail
				// fields, and puts FROM and CNT together in the address column.
				if (holder.layer1 != null)
					holder.layer1.setVisibility(View.GONE);
				if (holder.layer2 != null)
					holder.layer2.setVisibility(View.GONE);
				if (holder.txtNewAddr != null)
					holder.txtNewAddr.setVisibility(View.GONE);
				if (holder.txtReg != null)
					holder.txtReg.setText("");
				if (holder.txtAddr != null)
					holder.txtAddr.setText(ord.FROM + " " + ord.CNT);
				if (holder.txtNewAddr != null)
					holder.txtNewAddr.setText("");
				if (holder.txtPayType != null)
					holder.txtPayType.setText("");
				if (holder.txtWait != null)
					holder.txtWait.setText("");
				if (holder.txtWant != null)
					holder.txtWant.setText("");
				if (holder.txtPrice != null)
					holder.txtPrice.setText("");
				if (holder.txtPay != null)
					holder.txtPay.setText("");
				if (holder.txtWill != null)
					holder.txtWill.setText("");
				if (holder.txtWant != null)
					holder.txtWant.setText("");
				if (row != null) {
					row.setBackgroundColor(ord.ADDRSEQ);
				}
			}
		}

		return row;
	}

	/**
	 * View references for a v1 row, found once when the row is inflated and then kept as its tag
	 * so reuse needs no further view lookups.
	 */
	static class OrdHolder {
		View nullRow;
		LinearLayout layer;
		TextView txtFrom;
		TextView txtTo;
		TextView txtCnt;
		TextView txtMemo;
		TextView txtTime;
		TextView txtTimeNull;
		TextView txtPay;
		TextView txtSep1;
		TextView txtSep2;
		TextView txtSep3;
	}

	/**
	 * View references for a gps row, kept as the row tag like OrdHolder. The two layer groups are
	 * toggled between the full form and the reduced form.
	 */
	static class OrdHolderV2 {
		View nullRow;
		LinearLayout layer;
		TextView txtStore;
		TextView txtReg;
		TextView txtAddr;
		TextView txtNewAddr;
		TextView txtPayType;
		TextView txtWait;
		TextView txtWill;
		TextView txtWant;
		TextView txtPrice;
		TextView txtPay;
		ViewGroup layer1;
		ViewGroup layer2;
	}
}
