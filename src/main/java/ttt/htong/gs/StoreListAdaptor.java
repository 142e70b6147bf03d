/*
 * Renders each store as one list row with name, phone, mobile and address, reusing recycled rows
 * through a holder stored in the view tag and striping alternate rows with a dark background.
 */
package ttt.htong.gs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import nn.com.storeInf;

import ttt.bestcall.gs.R;

public class StoreListAdaptor   extends ArrayAdapter<storeInf> {
    Context context;
    int layoutResourceId;
    /**
     * This is the caller's own list, so changes the caller makes show after notifyDataSetChanged.
     */
    ArrayList<storeInf> data = null;

    public StoreListAdaptor(Context context, int layoutResourceId, ArrayList<storeInf> storeData) {
        super(context, layoutResourceId, storeData);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = storeData;
    }

    public int getResourceId() {
        return layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        storeHolder holder = null;

        // A row is inflated only when there is no recycled view; the holder caches the four view
        // lookups so reuse skips findViewById.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new storeHolder();
            holder.txtName = (TextView)row.findViewById(R.id.stlist_item_name);
            holder.txtTel = (TextView)row.findViewById(R.id.stlist_item_tel);
            holder.txtHp = (TextView)row.findViewById(R.id.stlist_item_hp);
            holder.txtAddr = (TextView)row.findViewById(R.id.stlist_item_addr);

            row.setTag(holder);
        }
        else {
            holder = (storeHolder)row.getTag();
        }

        // A position past the end of the list leaves the row unfilled and returns it as is.
        if(data.size()>position) {
            storeInf store = data.get(position);

            holder.txtName.setText(store.mName);
            // Null phone, mobile or address values show as empty text, so a recycled row never
            // keeps the previous store's value.
            holder.txtTel.setText((store.mTel!=null)? store.mTel : "");
            holder.txtHp.setText((store.mHp!=null)? store.mHp : "");
            holder.txtAddr.setText((store.mAddr!=null)? store.mAddr : "");

            // Even positions get gray 50,50,50 and odd ones are transparent; both branches set a
            // color because recycled rows keep their old background.
            if(position % 2 ==0)
                row.setBackgroundColor(Color.rgb(50,50,50));
            else
                row.setBackgroundColor(Color.TRANSPARENT);
        }

        return row;
    }

    static class storeHolder {
        TextView txtName;
        TextView txtTel;
        TextView txtHp;
        TextView txtAddr;
    }

}
