/*
 * Fills a ListView with record rows, each showing the record's date, time of day, track name and
 * brand. setRecordsData must be called before the list is drawn, and rows reuse their inflated
 * views through a holder kept in the tag.
 */
package com.soldanix.itracktouge.view.records;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldanix.itracktouge.records.IRecordModel;
import com.soldanix.itracktouge.view.MyApplication;
import com.soldanix.itracktouge_car.R;

import java.util.ArrayList;

public class RecordsAdapter extends BaseAdapter {
    private final int LAYOUT_RESOURCE = R.layout.item_records;
    private LayoutInflater mLayoutInflater;
    private ArrayList<IRecordModel.Data> mRecordList;

    public RecordsAdapter(Context context){
        super();
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Stores the caller's list itself, so later changes to it, including clears made elsewhere,
     * show up in the rows.
     */
    public void setRecordsData(ArrayList<IRecordModel.Data> list){
        mRecordList = list;
    }

    /**
     * Empties the shared list, then drops it; getCount needs new data before the next draw.
     */
    public void destroy(){
        if (mRecordList != null){
            mRecordList.clear();
            mRecordList = null;
        }
    }

    @Override
    public int getCount() {
        return mRecordList.size();
    }

    @Override
    public Object getItem(int i) {
        return mRecordList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHandler viewHandler = null;
        // Views are looked up only on first inflation; recycled rows reuse the holder from their
        // tag.
        if (view == null) {
            view = mLayoutInflater.inflate(LAYOUT_RESOURCE, viewGroup, false);
            viewHandler = new ViewHandler();
            viewHandler.mDate_txt = view.findViewById(R.id.item_records_date);
            viewHandler.mSpeedway_txt = view.findViewById(R.id.item_records_speedway);
            viewHandler.mTime_txt = view.findViewById(R.id.item_records_time);
            viewHandler.mBrand_txt = view.findViewById(R.id.item_records_brand);
            view.setTag(viewHandler);
        }else{
            viewHandler = (ViewHandler) view.getTag();
        }

        // One timestamp feeds two labels: the date as year/month/day, and the time on a 12-hour
        // clock with an AM/PM marker.
        long datetime = mRecordList.get(i).getDateTime();
        String date = MyApplication.getFormatTime("yyyy/MM/dd", datetime);
        String speedway = mRecordList.get(i).getSpeedwayName();
        String brand = mRecordList.get(i).getBrand();
        String time = MyApplication.getFormatTime("a hh:mm", datetime);

        viewHandler.mDate_txt.setText(date);
        viewHandler.mSpeedway_txt.setText(speedway);
        viewHandler.mTime_txt.setText(time);
        viewHandler.mBrand_txt.setText(brand);

        return view;
    }

    class ViewHandler{
        TextView mDate_txt, mSpeedway_txt, mTime_txt, mBrand_txt;
    }
}
