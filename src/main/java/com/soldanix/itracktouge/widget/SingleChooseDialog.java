/*
 * Shows a message dialog with a single action text and an optional progress bar, all read from the
 * Bundle that newInstance builds. After onCreateView has inflated mView and removed the window
 * title and background, onActivityCreated looks up the views, wires the action text to this
 * fragment and fills them in. Tapping the action calls OnClickSingleChooseListener when one is
 * set, and dismisses in every case.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldanix.itracktouge_car.R;

public class SingleChooseDialog extends DialogFragment implements OnClickListener {

	private final int LAYOUT_RESOURCE = R.layout.dialog_singal_choose;
	
	public interface OnClickSingleChooseListener {
		void onClick();
	}

	private TextView mTitle_txt, mSummary_txt, mClick_txt;
	private OnClickSingleChooseListener mListener;
	private View mView;
	private ProgressBar mProgressBar;

	/**
	 * The progress flag is kept in the arguments with the texts. The listener is not, so it must
	 * be set on each instance through setOnClickSingleChooseListener.
	 */
	public static SingleChooseDialog newInstance(String title, String summary, String click, boolean showProgressBar) {
		SingleChooseDialog fragment = new SingleChooseDialog();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("summary", summary);
		bundle.putString("click", click);
		bundle.putBoolean("show_progressbar", showProgressBar);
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
		mProgressBar = (ProgressBar)mView.findViewById(R.id.dialog_single_choose_progressbar);
		mTitle_txt = (TextView)mView.findViewById(R.id.dialog_single_choose_title);
		mSummary_txt = (TextView) mView.findViewById(R.id.dialog_single_choose_summary);
		mClick_txt = (TextView) mView.findViewById(R.id.dialog_single_choose_click);
	}
	
	private void setListeners() {
		mClick_txt.setOnClickListener(this);
	}
	
	private void init() {
		boolean showProgressBar = getArguments().getBoolean("show_progressbar");
		String title = getArguments().getString("title");
		String summary = getArguments().getString("summary");
		String click = getArguments().getString("click");
		
		// The bar is only ever made visible here, never hidden, so with false it keeps whatever
		// visibility the layout gives it.
		if(showProgressBar) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
		
		// A null title sets the title view to GONE so it takes no space in the layout.
		if(title == null) {
			mTitle_txt.setVisibility(View.GONE);
		} else {
			mTitle_txt.setText(title);
		}
		
		mSummary_txt.setText(summary);
		mClick_txt.setText(click);
	}

	@Override
	public void onClick(View v) {
		if(mListener != null) {
			mListener.onClick();
		}
		// dismiss runs whether or not a listener is set.
		dismiss();
	}
	
	public void setOnClickSingleChooseListener(OnClickSingleChooseListener l) {
		mListener = l;
	}
	
}
