/*
 * Binds message maps to rows of five text views, reusing recycled rows through the ViewHolder
 * stored in their tag so findViewById runs once per row. Rows read five of the seven keys. getItem
 * hands back the whole map, so code that handles a row can still reach the two ids.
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
 * Adapter for messages. Each row holds "First" to "Seventh": serial no, message type id, message
 * type, message id, subject, message and date; the row shows all but the two ids.
 */
public class ListAdapter_Message extends BaseAdapter {
    Activity activity;
    public ArrayList<HashMap> list;

    public ListAdapter_Message(Activity context, ArrayList<HashMap> list) {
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

        // Null only when no row is free to recycle; otherwise the tag holds the holder built here
        // earlier.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.listview_message, null);
            holder = new ViewHolder();

            holder.tvSno = (TextView) convertView.findViewById(R.id.tvSno);
            holder.tvMessageType = (TextView) convertView.findViewById(R.id.tvMessageType);
            holder.tvSubject = (TextView) convertView.findViewById(R.id.tvSubject);
            holder.tvMessage = (TextView) convertView.findViewById(R.id.tvMessage);
            holder.tvCreatedOn = (TextView) convertView.findViewById(R.id.tvCreatedOn);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        // "First", "Third", "Fifth", "Sixth" and "Seventh" must all be present: a missing key
        // gives null, and toString throws.
        HashMap map = list.get(position);

        holder.tvSno.setText(map.get("First").toString());
        holder.tvMessageType.setText(map.get("Third").toString());
        holder.tvSubject.setText(map.get("Fifth").toString());
        holder.tvMessage.setText(map.get("Sixth").toString());
        holder.tvCreatedOn.setText(map.get("Seventh").toString());

        return convertView;
    }

    private class ViewHolder {
        TextView tvSno, tvMessageType, tvSubject, tvMessage, tvCreatedOn;
    }

}
