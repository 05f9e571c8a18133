/*
 * Binds a list of test-result rows, each a HashMap of nine values, to a ListView using the
 * listview_testdetail layout and a ViewHolder cache. It also keeps a checked flag per position in
 * a SparseBooleanArray, which callers read and change through isChecked, setChecked and toggle.
 * The flags are keyed by position only, so they do not move when the list changes.
 */
package info.jalleno.std;

import android.app.Activity;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ListAdapter_ClassTest extends BaseAdapter {
    Activity activity;
    public ArrayList<HashMap> list;
    boolean[] itemChecked;
    /**
     * Positions that were never set read as false.
     */
    SparseBooleanArray mCheckStates;


    public ListAdapter_ClassTest(Activity context,
                                 ArrayList<HashMap> list_calendarDates) {
        this.activity = context;
        this.list = list_calendarDates;
        itemChecked = new boolean[list_calendarDates.size()];
        mCheckStates = new SparseBooleanArray(list_calendarDates.size());

    }


    public boolean isChecked(int position) {
        return mCheckStates.get(position, false);
    }

    public void setChecked(int position, boolean isChecked) {
        mCheckStates.put(position, isChecked);

    }

    public void toggle(int position) {
        // Flips the stored flag, so an unset position becomes true.
        setChecked(position, !isChecked(position));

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

        // Every row reports id 0, so the id cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        LayoutInflater inflater = activity.getLayoutInflater();

        // A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
        // run only when a new row is inflated.
        if (convertView == null) {

            // The row is inflated without a parent, so layout params on the row's root element are
            // not applied during inflation.
            convertView = inflater.inflate(R.layout.listview_testdetail, null);
            holder = new ViewHolder();

            holder.tvTestName = (TextView) convertView.findViewById(R.id.tvTestName);
            holder.tvSubject = (TextView) convertView.findViewById(R.id.tvSubject);
            holder.tvExamType = (TextView) convertView.findViewById(R.id.tvExamType);
            holder.tvResultStatus = (TextView) convertView.findViewById(R.id.tvStatus);
            holder.tvTestDate = (TextView) convertView.findViewById(R.id.tvTestDate);
            holder.tvAttendance = (TextView) convertView.findViewById(R.id.tvAttendance);
            holder.tvTotalMark = (TextView) convertView.findViewById(R.id.tvTotalMark);
            holder.tvPassingMark = (TextView) convertView.findViewById(R.id.tvPassingMark);
            holder.tvObtainMark = (TextView) convertView.findViewById(R.id.tvObjtainMarks);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        // Each map must hold non-null values under First through Seventh, then "Eight" and "Nine"
        // spelled exactly that way; a missing key throws a NullPointerException on toString.
        HashMap map = list.get(position);

        holder.tvTestName.setText(map.get("First").toString());
        holder.tvSubject.setText(map.get("Second").toString());
        holder.tvExamType.setText(map.get("Third").toString());
        holder.tvResultStatus.setText(map.get("Fourth").toString());
        holder.tvTestDate.setText(map.get("Fifth").toString());
        holder.tvAttendance.setText(map.get("Sixth").toString());
        holder.tvTotalMark.setText(map.get("Seventh").toString());
        holder.tvPassingMark.setText(map.get("Eight").toString());
        holder.tvObtainMark.setText(map.get("Nine").toString());

        return convertView;
    }

    private class ViewHolder {
        TextView tvTestName, tvSubject, tvExamType, tvResultStatus, tvTestDate,
                tvAttendance, tvTotalMark, tvPassingMark, tvObtainMark;
    }

}
