/*
 * Binds a list of Ord records to list rows, each filled from one inflated layout with four text
 * fields for wait time, origin, destination and a name. Rows are recycled: a new row has its text
 * views looked up once and cached in an AsHolder stored as the row's tag, and a reused row reads
 * that holder back. getView only wraps v1_view, so any exception during binding is logged and a
 * null row is returned instead of being thrown.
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

import java.util.List;

import nn.srv.Ord;
import nn.util.logUtil;
import nn.util.timeUtil;

import ttt.bestcall.gs.R;
import ttt.htong.gs.Global;

public class AssignListAdaptor extends ArrayAdapter<Ord> {
    int layoutResourceId;  
    Context context;     
    /**
     * The list handed to the constructor; v1_view reads rows from it by position.
     */
    private List<Ord> data = null;

    public AssignListAdaptor(Context context, int layoutResourceId,
                                 List<Ord> ordData) {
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
        View r = null;
        try {
            r = v1_view(convertView, position, parent);
        } catch (Exception e) {
            logUtil.w(e);
            Log.e("", "", e);
        }
        return r;
    }

    private View v1_view(View convertView, int position, ViewGroup parent)
    {
        View row = convertView;
        AsHolder holder = null;
        if (row == null) {
            // The context must be an Activity; any other context throws here, and getView then
            // returns null.
            LayoutInflater inflater =
                    ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new AsHolder();
            holder.txtTime = (TextView) row.findViewById(R.id.las_txtTime);
            holder.txtFrom = (TextView) row.findViewById(R.id.las_txtFrom);
            holder.txtTo = (TextView) row.findViewById(R.id.las_txtTo);
            holder.txtGs = (TextView) row.findViewById(R.id.las_txtGs);
            row.setTag(holder);
        } else {
            holder = (AsHolder) row.getTag();
        }
        // A position past the end of the list leaves the row's views as they were (blank when new,
        // the old text when recycled).
        if (data.size() > position) {
            // Prefix marking an order from another office; with HideSharePx set it is empty, so
            // such orders look like local ones.
            String shPx = Global.CrCfg.HideSharePx ? "" : "(타)";
            Ord data0 = data.get(position);
            String ofcSeq = Global.Login.OfcSeq;
            String srcf = "";
            // The prefix is added only when a login office is known and differs from the order's;
            // for example, login office "A" and order office "B" shows the prefix before FROM,
            // while a null login office never adds it.
            if ((ofcSeq != null) && !ofcSeq.equals(data0.mOfcSeq)) {
                srcf = shPx + data0.FROM;
            } else {
                srcf = data0.FROM;
            }
            holder.txtFrom.setText(srcf);
            holder.txtTo.setText((data0.TO != null) ? data0.TO : "");
            holder.txtGs.setText((data0.CRNAME != null) ? data0.CRNAME : "");
            // A WAIT of zero or less shows a blank time; a positive value is shown as minutes
            // converted by timeUtil.toMin.
            holder.txtTime.setText((data0.WAIT > 0) ? "" + timeUtil.toMin(data0.WAIT) : "");
        }
        return row;
    }

    static class AsHolder {
        TextView txtTime;
        TextView txtFrom;
        TextView txtTo;
        TextView txtGs;
    }
}
