/*
 * Binds product maps to grid cells of an image and three texts, recycling cells through the
 * ViewHolder in their tag. Each image is fetched through ImageLoader, which shows the loader
 * drawable until the bitmap arrives.
 */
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
 * Adapter for the product grid. Each row holds "First" to "Fifth": product id, "Brand (Name)",
 * model no, brand and image URL. The cell keeps the product id for the tap handler.
 */
public class ProductGridViewAdapter extends BaseAdapter {
    Activity activity;
    public ArrayList<HashMap> list;
    ImageLoader imageLoader;

    public ProductGridViewAdapter(Activity context, ArrayList<HashMap> list) {
        this.activity = context;
        this.list = list;
        // Each adapter builds its own ImageLoader, but the loader's cache, view map and
        // three-thread pool are static, so every adapter shares them.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        LayoutInflater inflater = activity.getLayoutInflater();

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.grid_product, null);
            holder = new ViewHolder();

            holder.ivImage = (ImageView) convertView.findViewById(R.id.item_image);
            holder.tvText = (TextView) convertView.findViewById(R.id.item_text);
            holder.tvModel = (TextView) convertView.findViewById(R.id.item_Model);
            holder.tvProductID = (TextView) convertView.findViewById(R.id.item_ProductID);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        // Keys "First", "Second", "Third" and "Fifth" must be present; a missing one gives null,
        // and toString throws.
        HashMap map = list.get(position);

        holder.tvProductID.setText(map.get("First").toString());
        holder.tvText.setText(map.get("Second").toString());
        holder.tvModel.setText(map.get("Third").toString());
        // Runs on every bind, recycled cells included. ImageLoader records this URL for the view,
        // so a slow load started for the cell's earlier product is dropped instead of replacing
        // this image. "Fourth", the brand, is not read.
        imageLoader.DisplayImage(map.get("Fifth").toString(), R.drawable.loader, holder.ivImage);

        return convertView;
    }

    private class ViewHolder {
        ImageView ivImage;
        TextView tvText, tvModel, tvProductID;
    }

}
