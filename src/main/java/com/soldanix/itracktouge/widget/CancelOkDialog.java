/*
 * Shows a two-button confirm dialog whose title, message and button labels come from the Bundle
 * that newInstance builds. onCreateView inflates mView and strips the window title and background.
 * onActivityCreated then looks up the views, wires both buttons to this fragment and fills in the
 * text, in that order because each step uses fields the one before set. A tap on either button
 * dismisses the dialog, and only the OK button first calls the registered OnClickOkListener.
 */
package com.soldanix.itracktouge.widget;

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

public class CancelOkDialog extends DialogFragment implements OnClickListener {

	private final int LAYOUT_RESOURCE = R.layout.dialog_cancel_ok;
	
	public interface OnClickOkListener {
		void onClickOk();
	}

	private TextView mTitle_txt, mSummary_txt, mCancel_txt, mOk_txt;
	private OnClickOkListener mListener;
	private View mView;

	/**
	 * Values go in the arguments Bundle so the framework can restore them if the fragment is
	 * recreated. A null title is stored as is and later hides the title view.
	 */
	public static CancelOkDialog newInstance(String title, String summary, String cancel, String ok) {
		CancelOkDialog fragment = new CancelOkDialog();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("summary", summary);
		bundle.putString("cancel", cancel);
		bundle.putString("ok", ok);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(LAYOUT_RESOURCE, container, true);
		// requestWindowFeature must run before the dialog gets its content, so it stays here
		// rather than in onActivityCreated. The transparent background lets the layout's own shape
		// show.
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
		mTitle_txt = (TextView)mView.findViewById(R.id.dialog_cancel_ok_title);
		mSummary_txt = (TextView) mView.findViewById(R.id.dialog_cancel_ok_summary);
		mCancel_txt = (TextView) mView.findViewById(R.id.dialog_cancel_ok_cancel);
		mOk_txt = (TextView) mView.findViewById(R.id.dialog_cancel_ok_ok);
	}
	
	private void setListeners() {
		mCancel_txt.setOnClickListener(this);
		mOk_txt.setOnClickListener(this);
	}
	
	private void init() {
		String title = getArguments().getString("title");
		String summary = getArguments().getString("summary");
		String cancel = getArguments().getString("cancel");
		String ok = getArguments().getString("ok");
		
		if(title == null) {
			mTitle_txt.setVisibility(View.GONE);
		} else {
			mTitle_txt.setText(title);
		}
		
		mSummary_txt.setText(summary);
		mCancel_txt.setText(cancel);
		mOk_txt.setText(ok);
	}

	@Override
	public void onClick(View v) {
		// Only the OK id has a case. The cancel view skips to the dismiss below with no callback,
		// and with no listener OK also just dismisses.
		switch(v.getId()) {
			case R.id.dialog_cancel_ok_ok:
				if(mListener != null) {
					mListener.onClickOk();
				}
				break;
		}
		dismiss();
	}
	
	public void setOnClickOkListener(OnClickOkListener l) {
		mListener = l;
	}
	
}
