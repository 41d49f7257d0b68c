/*
 * Lets the user pick one string from a list on a scroll wheel and returns it through
 * OnClickWheelListener when OK is tapped. init reads the list into mDataList, and the inner
 * adapter uses it for item count and text, so it must be set before setViewAdapter. mSelectContent
 * holds the picked string: setDefaultValue seeds it with the first item, and onChanged replaces it
 * as the wheel turns. Either button dismisses the dialog, and only OK reports the choice.
 */
package com.soldanix.itracktouge.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.soldanix.itracktouge_car.R;

import java.io.Serializable;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelDialog extends DialogFragment implements OnClickListener, OnWheelChangedListener {

	private final int LAYOUT_RESOURCE = R.layout.dialog_wheel;
	
	public interface OnClickWheelListener {
		void onClickWheel(String content);
	}

	private WheelView mWheelView;
	private TextView mCancel_txt, mOk_txt;
	private OnClickWheelListener mListener;
	private View mView;
	private String mSelectContent;
	private List<String> mDataList;

	/**
	 * The list is cast to Serializable, so it must be a serializable List such as ArrayList, or
	 * the cast throws ClassCastException. It must also be non-empty, since setDefaultValue reads
	 * index 0.
	 */
	public static WheelDialog newInstance(List<String> list) {
		WheelDialog fragment = new WheelDialog();
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", (Serializable)list);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(LAYOUT_RESOURCE, container, true);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViews();
		setListeners();
		init();
	}
	
	private void findViews() {
		mWheelView = (WheelView) mView.findViewById(R.id.dialog_wheel);
		mCancel_txt = (TextView) mView.findViewById(R.id.dialog_wheel_cancel);
		mOk_txt = (TextView) mView.findViewById(R.id.dialog_wheel_ok);
	}
	
	private void setListeners() {
		mWheelView.addChangingListener(this);
		mCancel_txt.setOnClickListener(this);
		mOk_txt.setOnClickListener(this);
	}
	
	private void init() {
		mDataList = (List<String>) getArguments().getSerializable("data");
		
        mWheelView.setVisibleItems(5);
        mWheelView.setShadowColor(Color.BLACK, 0x88000000, 0);
        
        mWheelView.setViewAdapter(new WheelAdapter(getActivity()));
        // Setting item 0 and then reading it straight back means that OK without scrolling returns
        // the first string. For ["A","B","C"] that is "A".
        mWheelView.setCurrentItem(0);
        setDefaultValue();
	}
	
	private void setDefaultValue() {
		int index = mWheelView.getCurrentItem();
		mSelectContent = mDataList.get(index);
	}
	
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// newValue indexes the same list that the adapter counts, so it stays within the bounds of
		// mDataList.
		mSelectContent = mDataList.get(newValue);
	}

	@Override
	public void onClick(View v) {
		// Cancel has no case and only reaches dismiss. OK with no listener also just dismisses.
		switch(v.getId()) {
			case R.id.dialog_wheel_ok:
				if(mListener != null) {
					mListener.onClickWheel(mSelectContent);
				}
				break;
		}
		dismiss();
	}
	
	public void setOnClickWheelListener(OnClickWheelListener l) {
		mListener = l;
	}
	
	private class WheelAdapter extends AbstractWheelTextAdapter {

        protected WheelAdapter(Context context) {
            // Each row is built from item_wheel_text, and the next line names the view inside it
            // that receives the item text.
            super(context, R.layout.item_wheel_text, NO_RESOURCE);
            setItemTextResource(R.id.wheel_text);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            return mDataList.size();
        }
        
        @Override
        protected CharSequence getItemText(int index) {
            return mDataList.get(index);
        }
	}

}
