/*
 * Shows the done orders from the last lookup in a list, using the version-specific row layout and
 * OrderListAdaptor.
 */
package ttt.htong.gs;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;

import nn.srv.Ord;
import nn.srv.nrData;
import nn.util.custom.OrderListAdaptor;
import nn.util.custom.htVerType;

import ttt.bestcall.gs.R;

public class SearchDoneActivity extends Activity
{
	private ListView mList;
	private ArrayList<Ord> mData;
	private OrderListAdaptor mAdt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_done);
		
		try
		{
			getView();
		}
		catch(Exception e)
		{
			
		}
	}

	private void getView() throws Exception
	{
		mList = (ListView)findViewById(R.id.sb_list);
		// The GPS version uses the litem_ordv2 row, and every other version uses
		// orderlist_item_row.
		int layoutId = (Global.CrCfg.Version == htVerType.gps 
						? R.layout.litem_ordv2 
						: R.layout.orderlist_item_row);
		// the done calls that the last search by date found (Main's lookup tab, nrLookup)
		mData = new ArrayList<Ord>(Global.Data.mLookupData);
		// The adapter gets a copy of the list, so changes made to Global.Data.mLookupData after
		// this screen opens are not shown.
		mAdt = new OrderListAdaptor(this, layoutId,mData );
		mList.setAdapter(mAdt);
	}

	public void handleRequest(nrData msg) 
	{
		
	}
	
}
