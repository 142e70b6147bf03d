/*
 * Renders each EditPair as a list row: the FROM value of the last entry, the TO value of the
 * previous entry, and, when the destination changed, an arrow with the new TO. It also shows a
 * registration time taken from the previous entry's REG field, formatted by Global.util.listDate.
 * Rows are recycled through a holder in the view tag, and alternate rows are striped.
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

import ttt.bestcall.gs.R;

public class callEditAdaptor extends ArrayAdapter<EditPair> {
    Context context;
    int layoutResourceId;
    ArrayList<EditPair> mData = null;

    public callEditAdaptor(Context context, int layoutResourceId, ArrayList<EditPair> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        mData = data;
    }

    public int getResourceId() {
        return layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        storeHolder holder = null;

        // A new row is inflated only when none is recycled; the holder keeps the five text views
        // so reuse skips the lookups.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new storeHolder();
            holder.txtName = (TextView)row.findViewById(R.id.calledit_name);
            holder.txtTo = (TextView)row.findViewById(R.id.calledit_item_to);
            holder.txtTo2 = (TextView)row.findViewById(R.id.calledit_item_to2);
            holder.txtSep = (TextView)row.findViewById(R.id.calledit_item_sep);
            holder.txtReg = (TextView)row.findViewById(R.id.calledit_item_reg);

            row.setTag(holder);
        }
        else {
            holder = (storeHolder)row.getTag();
        }

        // A position past the end of mData leaves the row unfilled.
        if(mData.size()>position)
        {
            EditPair d = mData.get(position);

            holder.txtName.setText(d.mLast.FROM);

            holder.txtTo.setText(d.mPrev.TO);

            // If prev TO is A and last TO is B, the row reads A ==> B; when they are equal or prev
            // TO is null, the arrow and second value are set to GONE so they take no space, and
            // visibility is set in both branches because recycled rows keep their earlier state.
            if(d.mPrev.TO!=null && !d.mPrev.TO.equals(d.mLast.TO)) {
                holder.txtTo2.setVisibility(View.VISIBLE);
                holder.txtSep.setVisibility(View.VISIBLE);

                holder.txtTo2.setText(d.mLast.TO);
                holder.txtSep.setText(" ==> ");
            } else {
                holder.txtTo2.setVisibility(View.GONE);
                holder.txtSep.setVisibility(View.GONE);
            }

            // The time shown comes from the previous entry's REG, not from the last entry.
            holder.txtReg.setText("등록시간 : " + Global.util.listDate(d.mPrev.REG));

            // Even rows get gray 50,50,50 and odd rows are transparent; both are set because a
            // recycled row keeps its old color.
            if(position % 2 ==0)
                row.setBackgroundColor(Color.rgb(50,50,50));
            else
                row.setBackgroundColor(Color.TRANSPARENT);
        }

        return row;
    }

    static class storeHolder {
        TextView txtName;
        TextView txtTo;
        TextView txtTo2;
        TextView txtSep;
        TextView txtReg;
    }

}
