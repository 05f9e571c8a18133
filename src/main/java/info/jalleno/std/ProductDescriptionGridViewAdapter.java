/*
 * Binds each product detail map to a cell of two text views, recycling cells through the
 * ViewHolder kept in their tag so the views are looked up once per cell. The first five keys
 * travel in the maps but are not shown here.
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
 * Adapter for a product's detail lines. Each row holds "First" to "Seventh"; the cell shows
 * "Sixth" (the label) and "Seventh" (the value).
 */
public class ProductDescriptionGridViewAdapter extends BaseAdapter {
    Activity activity;
    public ArrayList<HashMap> list;

    public ProductDescriptionGridViewAdapter(Activity context, ArrayList<HashMap> list) {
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

            // Inflated without a parent, so the cell root's XML layout params are not applied.
            convertView = inflater.inflate(R.layout.grid_product_description, null);
            holder = new ViewHolder();

            holder.tvColumnText = (TextView) convertView.findViewById(R.id.tvColumnText);
            holder.tvColumndtlText = (TextView) convertView.findViewById(R.id.tvColumndtlText);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        HashMap map = list.get(position);

        // Both keys must be present: a missing one gives null from get, and toString throws.
        holder.tvColumnText.setText(map.get("Sixth").toString());
        holder.tvColumndtlText.setText(map.get("Seventh").toString());

        return convertView;
    }

    private class ViewHolder {
        TextView tvColumnText, tvColumndtlText;
    }

}
