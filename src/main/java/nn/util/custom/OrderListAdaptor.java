/*
 * getView picks a binder by layout id: v1_view for the column rows and gps_view for the layered
 * litem_ordv2 rows. Each binder reuses a row whose tag holds its own holder type; otherwise it
 * inflates a new row and styles it from Global.pref. It then fills the row from the Ord at that
 * position. An Ord with nSEQ above 0 is drawn as an order, and any other as a label row coloured
 * by ADDRSEQ. Both binders recompute ord.WAIT and store it on the shared Ord while binding.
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
import java.util.List;

import nn.com.changeState;
import nn.com.payState;
import nn.srv.Ord;
import nn.util.logUtil;
import nn.util.timeUtil;

import ttt.bestcall.gs.R;
import ttt.htong.gs.Global;

/**
 * Binds the rider's own orders (my calls) and done orders to list rows: orderlist_item_row, or
 * litem_ordv2 when Global.CrCfg.Version is gps. Unlike the new-call list no row is hidden.
 */
public class OrderListAdaptor extends ArrayAdapter<Ord> {

	private Context context;
	private int layoutResourceId;
	private List<Ord> data = null;

	public OrderListAdaptor(Context context, int layoutResourceId, List<Ord> ordData) {
		// A missing list is shown as an empty one; the same list is handed to the superclass so
		// that positions here index what the adapter counts.
		this(context, layoutResourceId, ordData != null ? ordData : new ArrayList<Ord>(), true);
	}

	/**
	 * Keeps its own reference to the list for getView. context must be an Activity, since both
	 * binders cast it to get a layout inflater.
	 */
	private OrderListAdaptor(Context context, int layoutResourceId, List<Ord> ordData, boolean checked) {
		super(context, layoutResourceId, ordData);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = ordData;
	}

	public int getResourceId() {
		return layoutResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = null;
		try {
			// The layout id the caller passed decides the binder; any id other than litem_ordv2
			// gets the column layout.
			if (layoutResourceId == R.layout.litem_ordv2) {
				result = gps_view(convertView, position, parent);
			} else {
				result = v1_view(convertView, position, parent);
			}
		} catch (Exception e) {
			logUtil.w(e);
			Log.e("OrderListAdaptor", "", e);
		}
		return result;
	}

	/**
	 * Mark of an order in the memo column: the store's delay, else "픽업" once an undelivered
	 * order has been picked up.
	 */
	private String memoOf(Ord ord) {
		// Store delays take precedence over the pickup mark: a storeDelay1 order shows 5분 even
		// after pickup. A done order, or one without PICKUPTIME, shows nothing.
		if (ord.READY == changeState.storeDelay1) return "5분";
		if (ord.READY == changeState.storeDelay2) return "10분";
		boolean done = ord.DONETIME != null && ord.DONETIME.length() > 0;
		if (!done && ord.PICKUPTIME != null && ord.PICKUPTIME.length() > 0) return "픽업";
		return "";
	}

	/** The store name, marked when the order belongs to another office. */
	private String storeOf(Ord ord) {
		// With HideSharePx set the tag is empty, so stores of other offices show unmarked.
		String tag = (Global.CrCfg.HideSharePx) ? "" : "(타)";
		// Without a login office no mark is added; an order whose mOfcSeq is null counts as
		// another office's.
		if (Global.Login.OfcSeq != null && !Global.Login.OfcSeq.equals(ord.mOfcSeq)) {
			return tag + ord.FROM;
		}
		return ord.FROM;
	}

	/**
	 * Width 0 with a weight splits the row by the preference weights. Half the line height goes
	 * above and half below, for example 5 px each for a lineHeight of 10.
	 */
	private LinearLayout.LayoutParams colParams(float weight) {
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, weight);
		p.setMargins(0, Global.pref.lineHeight / 2, 0, Global.pref.lineHeight / 2);
		return p;
	}

	private View v1_view(View row, int position, ViewGroup parent) {
		OrdHolder holder;
		// A recycled row from the other layout carries an OrdHolderV2 tag, so it is not reused
		// here.
		if (row == null || !(row.getTag() instanceof OrdHolder)) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			// Sizes, colours and weights are set only when a row is inflated, so a preference
			// change shows only on rows made afterwards.
			holder = new OrdHolder();
			holder.txtTime = (TextView) row.findViewById(R.id.txtTime);
			holder.txtFrom = (TextView) row.findViewById(R.id.txtFrom);
			holder.txtTo = (TextView) row.findViewById(R.id.txtTo);
			holder.txtCnt = (TextView) row.findViewById(R.id.txtCnt);
			holder.txtMemo = (TextView) row.findViewById(R.id.txtMemo);
			holder.txtSep1 = (TextView) row.findViewById(R.id.txtSep21);
			holder.txtSep2 = (TextView) row.findViewById(R.id.txtSep22);
			holder.txtSep3 = (TextView) row.findViewById(R.id.txtSep23);
			holder.txtPay = (TextView) row.findViewById(R.id.txtPay2);
			holder.txtTimeNull = (TextView) row.findViewById(R.id.txtTimeNull2);

			// Sizes, colours and column weights follow the options, as in the new-call list.
			holder.txtTime.setTextSize(Global.pref.listTextSize);
			holder.txtTime.setTextColor(Global.pref.timeTextColor);
			holder.txtTime.setLayoutParams(colParams(Global.pref.OrdWidth.Wait));
			holder.txtTimeNull.setTextSize(Global.pref.listTextSize);

			holder.txtFrom.setTextSize(Global.pref.listTextSize);
			holder.txtFrom.setTextColor(Global.pref.listTextColor);
			holder.txtFrom.setLayoutParams(colParams(Global.pref.OrdWidth.From));
			holder.txtPay.setTextSize(Global.pref.listTextSize);

			holder.txtTo.setTextSize(Global.pref.listTextSize);
			holder.txtTo.setTextColor(Global.pref.listTextColor);
			holder.txtTo.setLayoutParams(colParams(Global.pref.OrdWidth.To));

			holder.txtCnt.setTextSize(Global.pref.listTextSize);
			holder.txtCnt.setTextColor(Global.pref.listTextColor);
			holder.txtCnt.setLayoutParams(colParams(Global.pref.OrdWidth.Cnt));

			holder.txtMemo.setTextSize(Global.pref.listTextSize);
			holder.txtMemo.setTextColor(Color.RED);

			// With no separator text, the separator columns get weight 0 and take no width.
			float sepWidth = Global.pref.OrdWidth.SepTxt != null ? Global.pref.OrdWidth.Sep : 0;
			TextView[] seps = { holder.txtSep1, holder.txtSep2, holder.txtSep3 };
			for (TextView sep : seps) {
				sep.setTextSize(Global.pref.listTextSize);
				sep.setTextColor(Global.pref.listTextColor);
				sep.setLayoutParams(colParams(sepWidth));
			}
			row.setTag(holder);
		} else {
			holder = (OrdHolder) row.getTag();
		}

		// A position outside the list returns the row unchanged, with whatever a recycled row
		// showed before.
		if (position < 0 || position >= data.size()) {
			return row;
		}
		Ord ord = data.get(position);
		if (ord == null) {
			return row;
		}

		String sep = Global.pref.OrdWidth.SepTxt != null ? "" + Global.pref.OrdWidth.SepTxt : "";

		if (ord.nSEQ > 0) {
			// A charge request that is pending or has failed adds (M) to the destination.
			boolean bDynamic = ord.CHARGE == payState.req || ord.CHARGE == payState.reqFail;

			holder.txtFrom.setText(storeOf(ord));
			holder.txtSep1.setText(sep);
			holder.txtTo.setText((ord.TO != null ? ord.TO : "") + (bDynamic ? "(M)" : ""));

			// Count, then the payment marks: "2 (카드)", "(선결제)".
			String strCNT = ord.CNT != null ? ord.CNT : "";
			// Prepaid takes precedence over card. Examples: a CNT of 2 on a card order gives "2
			// (카드)"; an empty CNT on a prepaid order gives "(선결제)".
			String mark = ord.mOnPay ? "(선결제)" : (ord.CARD ? "(카드)" : "");
			if (mark.length() > 0) {
				strCNT += (strCNT.length() > 0 ? " " : "") + mark;
			}
			// Each separator shows only when the column after it has text.
			holder.txtSep2.setText(strCNT.length() > 0 ? sep : "");
			holder.txtCnt.setText(strCNT);

			String memo = memoOf(ord);
			holder.txtSep3.setText(memo.length() > 0 ? sep : "");
			holder.txtMemo.setText(memo);

			holder.txtFrom.setBackgroundColor(Global.List.storeBack(ord));
			holder.txtTo.setBackgroundColor(Global.List.packBack(ord));

			// Minutes since the order came in, recomputed on each bind.
			ord.WAIT = Global.util.srvTimeDiff(ord);
			// A WAIT of 0 or less leaves the time blank.
			holder.txtTime.setText(ord.WAIT > 0 ? "" + timeUtil.toMin(ord.WAIT) : "");
			holder.txtTimeNull.setText(" ");
			// Before the first layout getWidth returns 0, so the blank spacer falls back to 60 px.
			int width = (holder.txtTime.getWidth() > 0) ? holder.txtTime.getWidth() : 60;
			holder.txtTimeNull.setWidth(width);

			// The pay and its spacer are shown and hidden together, because a recycled row may
			// hold either state.
			if (Global.pref.ShowPay && ord.PAY > 0) {
				holder.txtPay.setText(Global.util.toMoney(ord.PAY));
				holder.txtPay.setVisibility(View.VISIBLE);
				holder.txtTimeNull.setVisibility(View.VISIBLE);
			} else {
				holder.txtPay.setText("");
				holder.txtPay.setVisibility(View.GONE);
				holder.txtTimeNull.setVisibility(View.GONE);
			}
			// Clears a label row's colour when this row is recycled for an order.
			row.setBackgroundColor(Color.TRANSPARENT);
		} else {
			// A row without an order number is a label: FROM and CNT as text, ADDRSEQ as colour.
			holder.txtSep1.setText("");
			holder.txtSep2.setText("");
			holder.txtSep3.setText("");
			holder.txtMemo.setText("");
			holder.txtTime.setText("");
			holder.txtCnt.setText("");
			holder.txtFrom.setText(ord.FROM);
			holder.txtTo.setText(ord.CNT);
			holder.txtFrom.setBackgroundColor(Color.TRANSPARENT);
			holder.txtTo.setBackgroundColor(Color.TRANSPARENT);
			holder.txtTimeNull.setVisibility(View.GONE);
			holder.txtPay.setVisibility(View.GONE);
			// ADDRSEQ is used here as a packed colour, not as an address key.
			row.setBackgroundColor(ord.ADDRSEQ);
		}
		return row;
	}

	private View gps_view(View row, int position, ViewGroup parent) {
		OrdHolderV2 holder;
		if (row == null || !(row.getTag() instanceof OrdHolderV2)) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new OrdHolderV2();
			holder.txtStore = (TextView) row.findViewById(R.id.v2_store);
			holder.txtStore.setTextColor(Global.pref.listTextColor);
			// A storeTextSize of 0 or less keeps the size from the layout.
			if (Global.pref.storeTextSize > 0) {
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
			// The wait column takes the card colour, unlike the other text.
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
			holder = (OrdHolderV2) row.getTag();
		}

		if (position < 0 || position >= data.size()) {
			return row;
		}
		Ord ord = data.get(position);
		if (ord == null) {
			return row;
		}

		if (ord.nSEQ > 0) {
			boolean done = ord.DONETIME != null && ord.DONETIME.length() > 0;
			boolean bDynamic = ord.CHARGE == payState.req || ord.CHARGE == payState.reqFail;

			// The other branch hides these on rows that get recycled.
			holder.layer1.setVisibility(View.VISIBLE);
			holder.layer2.setVisibility(View.VISIBLE);
			holder.txtNewAddr.setVisibility(View.VISIBLE);

			holder.txtStore.setText(storeOf(ord));
			holder.txtReg.setText(Global.util.listDate(ord.REG));
			holder.txtAddr.setText((ord.TO != null ? ord.TO : "") + (ord.PACK ? "(묶음)" : "")
					+ (bDynamic ? "(M)" : ""));
			holder.txtNewAddr.setText(ord.mNewAddr != null ? ord.mNewAddr : "");

			String payType;
			// Prepaid takes precedence over card; a row with neither gets 현금.
			if (ord.mOnPay) {
				payType = "선결제";
			} else if (ord.CARD) {
				payType = "카드";
			} else {
				payType = "현금";
			}
			holder.txtPayType.setText(payType);

			// Stored on the Ord, as in the column layout.
			ord.WAIT = Global.util.srvTimeDiff(ord);
			holder.txtWait.setText(ord.WAIT > 0 ? "" + timeUtil.toMin(ord.WAIT) : "");

			// A done order shows when it was done; an open one when it should be.
			if (done) {
				holder.txtWill.setText(Global.util.listDate(ord.DONETIME));
			} else {
				// For an open order, the expected time is worked out from REG by the office
				// settings.
				holder.txtWill.setText(Global.util.listDate(Global.OfcCfg.calcWillTime(ord.REG)));
			}
			// The wanted time is REG plus the cook time that wantTime gives for CNT, followed by
			// its text in brackets.
			int cookTime = Global.Data.wantTime(ord.CNT);
			String time = Global.util.listDate(Global.util.timeAdd(ord.REG, cookTime));
			holder.txtWant.setText(time + "(" + Global.Data.wantTimeString(ord.CNT) + ")");
			holder.txtPrice.setText(Global.util.toMoney(ord.PRICE));
			holder.txtPay.setText(Global.util.toMoney(ord.PAY));

			// Even positions get dark grey and odd ones stay transparent, so neighbouring rows
			// differ. This is recomputed on each bind because rows are recycled.
			if (position % 2 == 0) {
				row.setBackgroundColor(Color.rgb(57, 57, 57));
			} else {
				row.setBackgroundColor(Color.TRANSPARENT);
			}
			// txtStore's colour is set to listTextColor at inflation and never changed afterwards.
			// It serves as the colour to restore when a row that was blue for a bundled order is
			// reused for one that is not bundled.
			int defColor = holder.txtStore.getTextColors().getDefaultColor();
			holder.txtAddr.setTextColor(ord.PACK ? Color.BLUE : defColor);
			holder.txtNewAddr.setTextColor(ord.PACK ? Color.BLUE : defColor);
			holder.txtStore.setBackgroundColor(Global.List.storeBack(ord));
		} else {
			// Label rows hide both detail layers and show FROM and CNT in the address line.
			holder.layer1.setVisibility(View.GONE);
			holder.layer2.setVisibility(View.GONE);
			holder.txtNewAddr.setVisibility(View.GONE);
			holder.txtStore.setText("");
			holder.txtReg.setText("");
			holder.txtAddr.setText(ord.FROM + " " + ord.CNT);
			holder.txtNewAddr.setText("");
			holder.txtPayType.setText("");
			holder.txtWait.setText("");
			holder.txtWill.setText("");
			holder.txtWant.setText("");
			holder.txtPrice.setText("");
			holder.txtPay.setText("");
			holder.txtStore.setBackgroundColor(Color.TRANSPARENT);
			row.setBackgroundColor(ord.ADDRSEQ);
		}
		return row;
	}

	/**
	 * Caches the row's views in its tag, so a reused row needs no findViewById calls.
	 */
	static class OrdHolder {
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
	 * Holder for litem_ordv2 rows; layer1 and layer2 group the detail views that label rows hide.
	 */
	static class OrdHolderV2 {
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
