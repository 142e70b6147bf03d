/*
 * Shows a list of storeInf entries as rows holding a single name text view. Rows are recycled
 * through a cardStoreHolder kept in the row's tag, and any exception while binding is logged, with
 * the row still returned.
 */
package nn.util.custom;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import nn.com.storeInf;
import nn.util.logUtil;

import ttt.bestcall.gs.R;

public class CardStoreAdaptor extends ArrayAdapter<storeInf> {
    ArrayList<storeInf> mData = null;
    int layoutResourceId;
    Context context;

    public CardStoreAdaptor(Context context,
                            int layoutResourceId,
                            ArrayList<storeInf> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.mData = data;
    }

    public int getResourceId() {
        return layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        cardStoreHolder holder = null;
        try {
            if (row == null) {
                // The context must be an Activity; otherwise the cast throws, the exception is
                // logged, and a null row is returned for a new row.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);
                holder = new cardStoreHolder();
                holder.txtName = (TextView) row.findViewById(R.id.lcardstore_name);
                row.setTag(holder);
            } else {
                holder = (cardStoreHolder) row.getTag();
            }
            // A position past the end of the list leaves the row's previous text.
            if (mData.size() > position) {
                storeInf item = mData.get(position);
                // A null entry or a null name shows as blank.
                holder.txtName.setText(item != null && item.mName != null ? item.mName : "");
            }
        } catch (Exception e) {
            logUtil.w(e);
            Log.e("", "", e);
        }
        return row;
    }

    static class cardStoreHolder {
        TextView txtName;
    }
}
