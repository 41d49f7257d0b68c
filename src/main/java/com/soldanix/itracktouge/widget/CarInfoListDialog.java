/*
 * Shows a titled list of strings in a dialog with a transparent, title-less window and reports the
 * tapped string back. newInstance stores the title and the list in the arguments. Once the
 * activity exists, onActivityCreated finds the list view, attaches the click handler and fills an
 * adapter from those arguments, so the dialog must be built through newInstance. A tap passes the
 * string at that position to the listener, if one is set, and then always dismisses.
 */
package com.soldanix.itracktouge.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldanix.itracktouge_car.R;

import java.util.ArrayList;

/**
 * Lists the choices of one car-info field under its title. A tap hands the chosen text to the
 * listener and closes the dialog.
 */
public class CarInfoListDialog extends DialogFragment implements OnItemClickListener {

	private final int LAYOUT_RESOURCE = R.layout.dialog_car_info_list;
	private final int ITEM_LAYOUT_RESOURCE = R.layout.item_car_info_list;

	public interface OnClickItemListener {
		void onClickItem(String value);
	}

	private ListView mList;
	private OnClickItemListener mListener;
	private View mView;
	private ArrayList<String> mData;

	public static CarInfoListDialog newInstance(String title, ArrayList<String> data) {
		CarInfoListDialog fragment = new CarInfoListDialog();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putStringArrayList("data", data);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(LAYOUT_RESOURCE, container, true);
		// Both window calls go through getDialog(), so this view works only when the fragment is
		// shown as a dialog.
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
		mList = (ListView) mView.findViewById(R.id.list);
	}

	private void setListeners() {
		mList.setOnItemClickListener(this);
	}

	private void init() {
		// mData is the same list the adapter shows, so a click position indexes it directly.
		mData = getArguments().getStringArrayList("data");
		((TextView) mView.findViewById(R.id.title)).setText(getArguments().getString("title"));
		mList.setAdapter(new ArrayAdapter<String>(getActivity(), ITEM_LAYOUT_RESOURCE, mData));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With no listener set, a tap still closes the dialog but reports no value.
		if (mListener != null) {
			mListener.onClickItem(mData.get(position));
		}
		dismiss();
	}

	public void setOnClickItemListener(OnClickItemListener l) {
		mListener = l;
	}

}
