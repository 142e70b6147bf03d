/*
 * Dialog that shows one store's name, phone numbers and address, and opens a map when the
 * underlined address is tapped. The constructor only stores the context, layout id and store;
 * views are bound in onCreate. showMap either starts the in-app MapActivity with the store's name,
 * coordinates and GPS address as extras, or, when Global.pref.OtherMap is set, hands a geo: URI to
 * any app that can view it.
 */
package ttt.htong.gs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import nn.com.storeInf;

import ttt.bestcall.gs.R;
import ttt.htong.gps.MapActivity;

public class StoreInfoDlg extends Dialog 
{
	private Context mCtx;
	private int mThemeId;
	private storeInf mStore; 
	
	
	private TextView mTxtName;
	private TextView mTxtTel;
	private TextView mTxtHp;
	private TextView mTxtAddr;
	private Button mOk;

	public StoreInfoDlg(Context context, int themeResId, storeInf store ) 
	{
		super(context, themeResId);
		this.mCtx = context;
		this.mThemeId = themeResId;
		mStore = store;
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState); 
		
		// Window features must be requested before setContentView, or the platform throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// the resource id passed as theme is also used as the content layout
		setContentView(mThemeId);
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		mTxtName = (TextView) findViewById(R.id.storeinfo_name);
		mTxtTel = (TextView) findViewById(R.id.storeinfo_tel);
		mTxtHp = (TextView) findViewById(R.id.storeinfo_hp);
		mTxtAddr = (TextView) findViewById(R.id.storeinfo_addr);
		
		mTxtName.setText(mStore.mName);
		// Missing phone numbers or a missing address show as empty text.
		mTxtTel.setText((mStore.mTel != null ? mStore.mTel : ""));
		mTxtHp.setText((mStore.mHp != null ? mStore.mHp : ""));
		mTxtAddr.setText((mStore.mAddr != null ? mStore.mAddr : ""));
		mOk = (Button) findViewById(R.id.storeinfo_ok);
		
		mTxtAddr.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		mTxtAddr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// A zero latitude or longitude is taken as no coordinates, and only a toast is
				// shown.
				if ( mStore.mLat != 0.0 && mStore.mLon != 0.0 )
				{
					showMap(mStore);
				}
				else
					Toast.makeText(mCtx,"정식주소(좌표) 정보가 없습니다.",Toast.LENGTH_SHORT).show();
			}
		});
		
		mOk.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				dismiss();
			}
		});
	}
	
	public void showMap(storeInf store)
    {
		
    	
        String gpsAddr = store.mGpsAddr1+ " " + store.mGpsAddr2; 
        if ( Global.pref.OtherMap == false ) {

	        Intent intent = new Intent(mCtx, MapActivity.class);
	    	
	    	intent.putExtra("NAME", store.mName);
	    	intent.putExtra("LON", store.mLon);
	    	intent.putExtra("LAT", store.mLat);
	    	intent.putExtra("ADDR", gpsAddr);
	    	
	    	intent.putExtra("MODE", "STORELONLAT");
	    	mCtx.startActivity(intent);	
        }
        else {

        	// open an external map app via a geo: URI
        	String query = "?q=" + gpsAddr;
        	// With latitude 37.5 and longitude 127 this gives geo:37.500000,127.000000 followed by
        	// the query, since %f prints six decimals.
        	Uri geoLocation = Uri.parse(String.format("geo:%f,%f" + query, store.mLat, store.mLon));

        	Intent intent = new Intent(Intent.ACTION_VIEW);
        	intent.setData(geoLocation);
        	// If no installed app can handle the URI, nothing is started and no message is shown.
        	if (intent.resolveActivity(mCtx.getPackageManager()) != null) {
            	mCtx.startActivity(intent);
        	}        	
        }
    }	
}
