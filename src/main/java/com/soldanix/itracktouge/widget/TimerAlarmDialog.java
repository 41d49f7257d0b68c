/*
 * Shows a full-screen blinking alert whose look depends on one of three type codes. CAMERA keeps
 * the image and uses the extra-large text size. SECTION hides the image and shrinks part of the
 * summary. NO_DATA hides the image and shows the summary plainly at the larger size. newInstance
 * stores type, summary and colour in the arguments, onCreate sets the full-screen theme,
 * onCreateView inflates mView, and onActivityCreated looks up the views and applies the type.
 * There is no click handling here.
 */
package com.soldanix.itracktouge.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldanix.itracktouge_car.R;

public class TimerAlarmDialog extends DialogFragment {

	public static final int CAMERA = 0;
	public static final int SECTION = 1;
	public static final int NO_DATA = 2;

	private final int LAYOUT_RESOURCE = R.layout.dialog_timer_alarm;

	private View mView;
	private TextView mSummary_txt;
	private ImageView mImage;

	public static TimerAlarmDialog newInstance(int type, String summary, int textColor) {
		TimerAlarmDialog fragment = new TimerAlarmDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putString("summary", summary);
		bundle.putInt("textColor", textColor);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle only takes effect before the dialog is created, which happens after onCreate,
		// so it belongs here and not in onCreateView.
		setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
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
		init();
	}

	private void findViews() {
		mImage = (ImageView)mView.findViewById(R.id.image);
		mSummary_txt = (TextView) mView.findViewById(R.id.summary);
	}

	private void init() {
		int type = getArguments().getInt("type");
		String summary = getArguments().getString("summary");
		// textColor is a packed colour int, applied before the switch so every type gets it.
		mSummary_txt.setTextColor(getArguments().getInt("textColor"));

		// A type outside 0 to 2 matches no case, so the summary text is never set, yet the view
		// still blinks.
		switch(type) {
		case CAMERA:
			mSummary_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.xlarge_text_size_dp));
			mSummary_txt.setText(summary);
			break;
		case SECTION:
			mImage.setVisibility(View.GONE);
			mSummary_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.xxlarge_text_size_dp));
			// characters 7 to 10 of the summary are drawn at half size
			Spannable span = new SpannableString(summary);
			// The summary must be at least 11 characters long, or setSpan throws
			// IndexOutOfBoundsException.
			span.setSpan(new RelativeSizeSpan(0.5f), 7, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mSummary_txt.setText(span);
			break;
		case NO_DATA:
			mImage.setVisibility(View.GONE);
			mSummary_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.xxlarge_text_size_dp));
			mSummary_txt.setText(summary);
			break;
		}
		blink();
	}
	
	private void blink() {
        Log.e("timer alarm dialog", "blink");
        // Alpha runs from 0.1 to 1.0 in 300 ms and then back in reverse, endlessly, so one fade
        // out and in takes 600 ms. The animation is set on mView, so the whole layout blinks.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);  
        alphaAnimation.setDuration(300);  
        alphaAnimation.setRepeatCount(Animation.INFINITE);  
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        mView.setAnimation(alphaAnimation);  
        alphaAnimation.start();  
    }

}
