/*
 * Shows the flattened car-info list as rows of a label and its value, or as a black header for
 * title rows. It starts with an empty list so the screen can draw before data arrives, and setData
 * swaps in the list and redraws.
 */
package com.soldanix.itracktouge.view.ranking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldanix.itracktouge_car.R;

import java.util.ArrayList;

public class RankingCarInfoAdapter extends BaseAdapter {
    private ArrayList<RankingCarDataReceiver.Data> mCarInfo;
    private LayoutInflater mLayoutInflater;
    private Context   mContext;
    private final int LAYOUT_RESOURCE = R.layout.item_car_info;

    public RankingCarInfoAdapter(Context context) {
        mCarInfo = new ArrayList<RankingCarDataReceiver.Data>();
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    public void setData(ArrayList<RankingCarDataReceiver.Data> carInfo) {
        // Keeps the passed list itself, the one cached inside MyCarData, and notifies the view so
        // it asks again for the count and rows.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHandler viewholder ;
        if( convertView == null ) {
            convertView = mLayoutInflater.inflate(LAYOUT_RESOURCE, parent, false);
            viewholder = new ViewHandler();
            viewholder.mContent_txt   = (TextView) convertView.findViewById(R.id.content);
            viewholder.mValue_txt = (TextView) convertView.findViewById(R.id.value);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHandler) convertView.getTag();
        }
        String contentC = mCarInfo.get(position).getContextC() ;
        viewholder.mContent_txt.setText(contentC);
        boolean isTitle = mCarInfo.get(position).isTitle() ;
        
        // Both branches set the background and the value's visibility, because a recycled row may
        // switch between a header and an entry.
        if( isTitle ) {
            viewholder.mContent_txt.setBackgroundResource(R.color.black);
            // GONE takes the value view out of the layout for headers.
            viewholder.mValue_txt.setVisibility(View.GONE);
        } else {
        	viewholder.mContent_txt.setBackgroundResource(R.color.transparent);
	        String value = mCarInfo.get(position).getValue() ;
	        // "nodata" is the marker Data.getValue returns for a null or empty value. It is
	        // replaced with the car_info_message string, so the literal marker is never shown.
	        if( "nodata".equals(value) ) {
	            viewholder.mValue_txt.setText(mContext.getString(R.string.car_info_message));
	        } else {
	            viewholder.mValue_txt.setText(value);
	        }
	        viewholder.mValue_txt.setVisibility(View.VISIBLE);
        }
        
        return convertView;
    }
    /**
     * Holds a row's two text views so recycled rows skip the findViewById lookups.
     */
    class ViewHandler {
        TextView mContent_txt ;
        TextView mValue_txt ;
    }
}
