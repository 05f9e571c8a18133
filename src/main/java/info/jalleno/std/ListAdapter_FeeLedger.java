/*
 * Binds fee payment maps to rows of four text views. A row is inflated only when none can be
 * recycled, and its ViewHolder is kept in the view's tag so later binds skip findViewById. The
 * list field is public and is read on each getCount and getView, so a caller that changes it must
 * notify the adapter.
 */
package info.jalleno.std;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for fee payments. Each row holds "First" to "Fourth": serial no, transaction date,
 * voucher no and amount.
 */
public class ListAdapter_FeeLedger extends BaseAdapter {
    Activity activity;
    public ArrayList<HashMap> list;

    public ListAdapter_FeeLedger(Activity context, ArrayList<HashMap> list) {
        this.activity = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        LayoutInflater inflater = activity.getLayoutInflater();

        if (convertView == null) {

            // Inflated without a parent, so the row root's XML layout params are not applied.
            convertView = inflater.inflate(R.layout.listview_feeledger, null);
            holder = new ViewHolder();

            holder.tvSno = (TextView) convertView.findViewById(R.id.tvSno);
            holder.tvTransactionDate = (TextView) convertView.findViewById(R.id.tvTransactionDate);
            holder.tvVoucherNo = (TextView) convertView.findViewById(R.id.tvVoucherNo);
            holder.tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        // Each map needs all four keys: a missing key gives null from get, and toString then
        // throws.
        HashMap map = list.get(position);

        holder.tvSno.setText(map.get("First").toString());
        holder.tvTransactionDate.setText(map.get("Second").toString());
        holder.tvVoucherNo.setText(map.get("Third").toString());
        holder.tvAmount.setText(map.get("Fourth").toString());

        return convertView;
    }

    private class ViewHolder {
        TextView tvSno, tvTransactionDate, tvVoucherNo, tvAmount;
    }

}
