package info.jalleno.std;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for the attendance list and for the category and product type grids. Attendance rows
 * hold "First" to "Fourth" (serial no, subject, date, status); grid rows hold "First" to "Third"
 * (name, image URL, category), and the cell shows the image and the name.
 */
public class ListAdapter_Attendance extends BaseAdapter {
    /**
     * The activity gives the inflater.
     */
    Activity activity;
    public ArrayList<HashMap> list;
    ImageLoader imageLoader;

    public ListAdapter_Attendance(Activity context, ArrayList<HashMap> list) {
        this.activity = context;
        this.list = list;
        imageLoader = new ImageLoader(context);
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
        // The id is the position, so it changes when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        LayoutInflater inflater = activity.getLayoutInflater();

        // A new row is inflated once. Its views are found once and kept in the tag for reuse.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.listview_attendance, null);
            holder = new ViewHolder();

            holder.ivImage = (ImageView) convertView.findViewById(R.id.item_image);
            holder.tvText = (TextView) convertView.findViewById(R.id.item_text);
            holder.tvUrl = (TextView) convertView.findViewById(R.id.item_Url);
            holder.tvCategory = (TextView) convertView.findViewById(R.id.item_Category);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.item_Status);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        // "First" to "Third" must be present and non-null here, or toString throws.
        HashMap map = list.get(position);

        holder.tvText.setText(map.get("First").toString());
        holder.tvUrl.setText(map.get("Second").toString());
        holder.tvCategory.setText(map.get("Third").toString());
        // Only the presence of "Fourth" decides whether this is an attendance row or a grid cell.
        if (map.containsKey("Fourth")) {
            // An attendance row: all four values, no image.
            holder.ivImage.setVisibility(View.GONE);
            holder.tvStatus.setText(map.get("Fourth").toString());
        } else {
            // A grid cell: the URL and category stay hidden, for the tap handlers to read.
            holder.tvUrl.setVisibility(View.GONE);
            holder.tvCategory.setVisibility(View.GONE);
            holder.tvStatus.setVisibility(View.GONE);
            // "Second" is the image URL. The loader drawable shows until it arrives, and stays if
            // the load fails.
            imageLoader.DisplayImage(map.get("Second").toString(), R.drawable.loader, holder.ivImage);
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView ivImage;
        TextView tvText, tvUrl, tvCategory, tvStatus;
    }

}
