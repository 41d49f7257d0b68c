/*
 * Edits one car-info text field. newInstance stores a title and a starting value, and init picks
 * the keyboard type, length cap and hint by comparing that title against fixed strings. The OK
 * button hands the typed text to OnClickOkListener. Because the title drives both setup and
 * validation, it is kept in mTitle for onClick. onAttach keeps the activity as the Context that
 * the error toast needs.
 */
package com.soldanix.itracktouge.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.soldanix.itracktouge_car.R;

public class CarInfoEditDialog extends DialogFragment implements OnClickListener {

	private final int LAYOUT_RESOURCE = R.layout.dialog_car_info_edit;
	
	public interface OnClickOkListener {
		void onClick(String value);
	}

	private Context mContext;
    private EditText mEditText;
	private OnClickOkListener mListener;
	private View mView;
	private String mTitle;

	public static CarInfoEditDialog newInstance(String title, String defaultValue) {
		CarInfoEditDialog fragment = new CarInfoEditDialog();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("value", defaultValue);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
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
        mEditText = (EditText)mView.findViewById(R.id.edittext);
	}
	
	private void setListeners() {
		mView.findViewById(R.id.ok).setOnClickListener(this);
	}
	
	private void init() {
		mTitle = getArguments().getString("title");
		// There are four branches, each an exact title match. The first allows up to 10 characters
		// and is also checked as alphanumeric on OK. The second allows digits only, up to 4. Three
		// titles share digits only, up to 3. Any other title allows up to 12 characters of any
		// kind.
		if("原廠型號".equals(mTitle)) {
			mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
			mEditText.setHint("英、數，10字元內");
		} else if("排氣量CC".equals(mTitle)) {
			mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
			mEditText.setHint("純數字，4字元內");
		} else if("預估馬力HP".equals(mTitle) || "前碟(mm)".equals(mTitle) || "後碟(mm)".equals(mTitle)) {
			mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
			mEditText.setHint("純數字，3字元內");
		} else {
			mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
			mEditText.setHint("中、英文，12字元內");
		}
		// The starting value is set after the filters, so TextView runs it through them too. A
		// 6-character value under the 4-character cap keeps only its first 4 characters.
		mEditText.setText(getArguments().getString("value"));
		((TextView)mView.findViewById(R.id.title)).setText(mTitle);
	}

	@Override
	public void onClick(View v) {
		// With no listener set, OK does nothing, not even dismiss. A failed check shows a toast
		// and leaves the dialog open with the text kept.
		if(mListener != null) {
			String value = mEditText.getText().toString();
			if("原廠型號".equals(mTitle) && (!isAlphaNumeric(value))) {
				Toast.makeText(mContext, "請輸入英文及數字", Toast.LENGTH_LONG).show();
			} else {
				mListener.onClick(value);
				dismiss();
			}
		}
	}
	
	private boolean isAlphaNumeric(String s) {
		// The * also matches an empty string, so an empty field passes. "AB12" passes and "AB-12"
		// fails on the hyphen.
		String pattern= "^[a-zA-Z0-9]*$";
		if(s.matches(pattern)) {
			return true;
		}
		return false;
	}
	
	public void setOnClickOkListener(OnClickOkListener l) {
		mListener = l;
	}
	
}
