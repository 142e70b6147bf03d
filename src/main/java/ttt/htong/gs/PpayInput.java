/*
 * Full-screen dialog for requesting a mobile payment on one order: it shows the order's TO and
 * FROM, prefills the price, and sends requests through Global.Service. The auth button validates
 * the typed amount and sends an nnPpayReq with the order's nSEQ. The cancel-auth button sends an
 * nnPpayCancel for the same order, and the close button only dismisses.
 */
package ttt.htong.gs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import nn.ncallui.MessageBox;
import nn.srv.Ord;
import nn.srv.nnPpayCancel;
import nn.srv.nnPpayReq;

import ttt.bestcall.gs.R;

public class PpayInput extends Dialog 
{
	private Context mCtx;
	

	private Button mBtnCancel = null;
	private Button mBtnAuth = null;
	private Button mBtnClose = null;
	private TextView mTxtPrice = null;
	
	private Ord mOrd;
		
	public PpayInput(Context context, Ord ord) 
	{
		super(context, android.R.style.Theme_Black);

		setContentView(R.layout.ppay_input);
		mCtx = context;
		mOrd = ord;
		setTitle("모바일결재 요청");
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		init();
	}

	private void init()
	{
		TextView to = (TextView)findViewById(R.id.ppay_input_to);
		TextView from = (TextView)findViewById(R.id.ppay_input_from);
		mBtnAuth = (Button)findViewById(R.id.ppay_input_ok);
		mBtnClose = (Button)findViewById(R.id.ppay_input_cancel);
		mBtnCancel = (Button)findViewById(R.id.ppay_input_authcancel);
		mTxtPrice = (EditText)findViewById(R.id.ppay_input_price);
		
		to.setText(mOrd.TO);
		from.setText(mOrd.FROM);
		
		if( mBtnAuth != null)
		{
			mBtnAuth.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
				String strMoney = mTxtPrice.getText().toString();
				int price = 0;
				// Text that does not parse as an int, such as "12a", leaves price at 0, so the
				// minimum check below rejects it instead of an exception escaping.
				if ( strMoney != null && strMoney.length() > 0 )
				{
					try {
						price = Integer.parseInt(strMoney);
					} catch (NumberFormatException e) {
						price = 0;
					}
				}
				
				
				// An empty field gets its own message; non-empty input continues to the amount
				// check.
				if ( strMoney == null || strMoney.length() <= 0 )
				{
					MessageBox.show(mCtx, "모바일결재 요청", "금액을 입력하지 않았습니다.", "확인", null);  
					mTxtPrice.requestFocus();
				}
				else
				{
					// minimum payment amount is 1,000
					if (price < 1000) {
						MessageBox.show(mCtx, "모바일결재 요청", "금액은 1,000원이상 입력하셔야 됩니다.", "확인", null);  
						mTxtPrice.requestFocus();				
					}
					else
					{
						// For example "1500" passes and sends price 1500, while "999" keeps the
						// dialog open with focus back on the field.
						nnPpayReq ppReq = new nnPpayReq(mOrd.nSEQ,null,price);
						Global.Service.sendToService(ppReq);
						dismiss();
					}
				}
				}					
			}
			);
		}
		
		if( mBtnClose != null)
		{
			mBtnClose.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					dismiss();
				}
			}
			);
		}
		
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nnPpayCancel ppReq = new nnPpayCancel(mOrd.nSEQ);
				Global.Service.sendToService(ppReq);
				dismiss();
			}
		});
		
		if ( mTxtPrice != null && mOrd != null )
		{
			// A price of zero or less leaves the field blank so the user must type one.
			mTxtPrice.setText(mOrd.PRICE > 0 ? String.valueOf(mOrd.PRICE) : "");
		}
	}

}
