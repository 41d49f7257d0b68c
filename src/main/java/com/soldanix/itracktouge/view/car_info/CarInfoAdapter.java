/*
 * Renders the car's detail rows as a list. Title rows show only their label, on black, with the
 * value hidden. Other rows show a label and a value, with "nodata" replaced by a placeholder
 * string. Each row view keeps a ViewHandler in its tag so recycled views skip findViewById, and
 * setData swaps in a list and redraws.
 */
package com.soldanix.itracktouge.view.car_info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldanix.itracktouge.view.personal.MyCarDataReceiver;
import com.soldanix.itracktouge_car.R;

import java.util.ArrayList;

public class CarInfoAdapter extends BaseAdapter{
    private final int LAYOUT_RESOURCE = R.layout.item_car_info;
    private ArrayList<MyCarDataReceiver.Data> mCarInfo = new ArrayList<>();
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public CarInfoAdapter(Context context) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    /**
     * Keeps the caller's list itself, not a copy; later changes to it show after the next
     * notifyDataSetChanged. A null list makes getCount throw.
     */
    public void setData(ArrayList<MyCarDataReceiver.Data> carInfo) {
        mCarInfo = carInfo;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCarInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return mCarInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the ID, so IDs are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHandler viewHandler;
        // Only new views are inflated and looked up; recycled views reuse the holder stored in
        // their tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(LAYOUT_RESOURCE, parent, false);
            viewHandler = new ViewHandler();
            viewHandler.mContent_txt = (TextView) convertView.findViewById(R.id.content);
            viewHandler.mValue_txt = (TextView) convertView.findViewById(R.id.value);
            convertView.setTag(viewHandler);
        } else {
            viewHandler = (ViewHandler) convertView.getTag();
        }
        String contentC = mCarInfo.get(position).getContextC();
        viewHandler.mContent_txt.setText(contentC);
        boolean isTitle = mCarInfo.get(position).isTitle();
        // Both branches set the background and value visibility, because a recycled view may last
        // have shown the other kind of row.
        if (isTitle) {
            viewHandler.mContent_txt.setBackgroundResource(R.color.black);
            viewHandler.mValue_txt.setVisibility(View.GONE);
        } else {
            viewHandler.mContent_txt.setBackgroundResource(R.color.transparent);
            String value = mCarInfo.get(position).getValue();
            if ("nodata".equals(value))
                viewHandler.mValue_txt.setText(mContext.getString(R.string.car_info_message));
            else
                viewHandler.mValue_txt.setText(value);
            viewHandler.mValue_txt.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Holds the two text views of one row so getView can reach them without searching the layout
     * again.
     */
    class ViewHandler {
        TextView mContent_txt, mValue_txt;
    }
}
