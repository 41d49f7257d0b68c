/*
 * A list adapter that shows each message's date and text. A "new" marker appears only on the first
 * row, and only when setData was given true. Each inflated row keeps its three TextViews in a
 * ViewHandler stored as the view's tag, so recycled rows skip the findViewById lookups.
 */
package com.soldanix.itracktouge.view.new_message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldanix.itracktouge_car.R;

import java.util.ArrayList;
import java.util.List;

public class NewMessageAdapter extends BaseAdapter {
    private final int LAYOUT_RESOURCE = R.layout.item_new_message;

    private LayoutInflater mLayoutInflater;

    /**
     * Starts empty, so getCount returns 0 and the list draws nothing before setData is called.
     */
    private List<NewMessageReceiver.MessageData> mDatas = new ArrayList<>();

    private boolean mIsNew;

    public NewMessageAdapter(Context context) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keeps the caller's list reference rather than a copy, then notifyDataSetChanged makes the
     * ListView redraw.
     */
    public void setData(List<NewMessageReceiver.MessageData> datas, boolean isNew) {
        mDatas = datas;
        mIsNew = isNew;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int index) {
        return mDatas.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        ViewHandler viewHandler;
        if (view == null) {
            view = mLayoutInflater.inflate(LAYOUT_RESOURCE, viewGroup, false);

            viewHandler = new ViewHandler();

            viewHandler.mDate_txt = (TextView) view.findViewById(R.id.date);
            viewHandler.mNew_txt = (TextView) view.findViewById(R.id.new_message);
            viewHandler.mContent_txt = (TextView) view.findViewById(R.id.content);

            view.setTag(viewHandler);
        } else {
            viewHandler = (ViewHandler) view.getTag();
        }

        viewHandler.mDate_txt.setText(mDatas.get(index).getDate());
        viewHandler.mContent_txt.setText(mDatas.get(index).getInfo());
        // INVISIBLE rather than GONE keeps the marker's space, so rows with and without it line
        // up.
        if (index == 0) {
            viewHandler.mNew_txt.setVisibility(mIsNew ? View.VISIBLE : View.INVISIBLE);
        } else {
            viewHandler.mNew_txt.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    class ViewHandler {
        TextView mDate_txt;
        TextView mNew_txt;
        TextView mContent_txt;
    }
}
